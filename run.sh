#!/bin/bash
# Starts the MIDlet in MicroEmulator's window, from the jar and JAD that `mvn package` writes.
# Needs a display (DISPLAY; Xvfb here). TARGET is the build folder (default target). HOME_DIR (default $TARGET/phone) is the phone's home: its
# RecordStores live in .microemulator/ and its memory card in .microemulator/filesystem/.
cd "$(dirname "$0")"
T=${TARGET:-target}
[ -f $T/HablolMatin.jar ] || mvn -B -q package -DskipTests -DbuildDir="$(realpath -m "$T")"
M=${M2_REPO:-$HOME/.m2/repository}/org/microemu
PHONE=${HOME_DIR:-$(realpath -m "$T")/phone}
mkdir -p "$PHONE/.microemulator/filesystem"
exec java -Duser.home="$PHONE" \
  -cp "$T/HablolMatin-stubs.jar:$M/microemulator/2.0.4/microemulator-2.0.4.jar:$M/microemu-jsr-75/2.0.4/microemu-jsr-75-2.0.4.jar:$M/microemu-jsr-120/2.0.3/microemu-jsr-120-2.0.3.jar" \
  org.microemu.app.Main --resizableDevice 240 320 --impl org.microemu.cldc.file.FileSystem \
  --appclasspath $T/HablolMatin.jar --propertiesjad $T/HablolMatin.jad \
  Prilavel.com.HablolMatin.HablolMatin "$@"
