#!/bin/bash
# Test tool: after a first start in MicroEmulator's window (which shows the registration screen), sets the
# phone's settings record as a registered phone has it, so the next ./run.sh opens the main menu.
# Usage: tools/phone/registered.sh [HOME_DIR]   (default target/phone, as run.sh)
cd "$(dirname "$0")/../.."
T=${TARGET:-target}
[ -d $T/test-classes ] || mvn -B -q test-compile -DbuildDir="$(realpath -m "$T")"
M=${M2_REPO:-$HOME/.m2/repository}/org/microemu
exec java -cp "$T/test-classes:$T/classes:$M/microemulator/2.0.4/microemulator-2.0.4.jar" \
  Prilavel.com.HablolMatin.Registered "${1:-$(realpath -m "$T")/phone}"
