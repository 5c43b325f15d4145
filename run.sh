#!/bin/bash
# Starts the MIDlet in MicroEmulator's window, from the jar and JAD that `mvn package` writes. The jar is on the
# system class path (--appclassloader system): MicroEmulator's own MIDlet class loader swaps java.util.Timer for a
# timer that undoes a TimerTask.cancel() made inside run(), which a phone's Timer does not.
# Needs a display (DISPLAY; Xvfb here). TARGET is the build folder (default target). HOME_DIR (default $TARGET/phone) is the phone's home: its
# RecordStores live in .microemulator/ and its memory card in .microemulator/filesystem/e/, beside the outboxes
# of the SMS and mail stand-ins.
cd "$(dirname "$0")"
T=${TARGET:-target}
[ -f $T/HablolMatin.jar ] || mvn -B -q package -DskipTests -DbuildDir="$(realpath -m "$T")"
M=${M2_REPO:-$HOME/.m2/repository}/org/microemu
PHONE=${HOME_DIR:-$(realpath -m "$T")/phone}
mkdir -p "$PHONE/.microemulator/filesystem/e"
# The stand-ins of the app's two web services: the news server is the phone's HTTP proxy and hands every other
# request (the mail service) on to the mail relay.
PIDS="$(TARGET=$T HOME_DIR=$PHONE stubs/mailrelay/run-relay.sh) $(TARGET=$T HOME_DIR=$PHONE stubs/newsserver/run-news.sh)"
trap 'kill $PIDS 2>/dev/null' EXIT
java -Duser.home="$PHONE" -Dfile.encoding=UTF-8 -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=${NEWS_PORT:-18081} \
  -cp "$T/HablolMatin-stubs.jar:$T/HablolMatin.jar:$M/microemulator/2.0.4/microemulator-2.0.4.jar:$M/microemu-jsr-75/2.0.4/microemu-jsr-75-2.0.4.jar:$M/microemu-jsr-120/2.0.3/microemu-jsr-120-2.0.3.jar" \
  org.microemu.app.Main --resizableDevice 240 320 --impl org.microemu.cldc.file.FileSystem \
  --appclassloader system --propertiesjad $T/HablolMatin.jad \
  Prilavel.com.HablolMatin.HablolMatin "$@"
