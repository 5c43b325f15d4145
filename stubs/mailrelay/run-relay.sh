#!/bin/bash
# Starts the mail relay (stand-in for the app's e-mail service) on 127.0.0.1:${RELAY_PORT:-18082}, in the
# background, writing each mail it accepts to $HOME_DIR/.microemulator/mail-outbox.txt ("sender TAB recipient
# TAB text"). The phone's JVM reaches it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=${RELAY_PORT:-18082}
# (run.sh); with the news stand-in in front (stubs/newsserver, proxy port 18081), the phone's proxy is the news
# server, which hands every request that is not news on to 127.0.0.1:18082, this relay's default port. It decodes
# glyph text with the app's own PersianTextDecoder and /mth.fo/mth.nf/mth.uni, from the app jar. Prints its pid.
# Usage: TARGET=<build folder> HOME_DIR=<phone home> stubs/mailrelay/run-relay.sh
cd "$(dirname "$0")/../.."
T=${TARGET:-target}
PHONE=${HOME_DIR:-$(realpath -m "$T")/phone}
mkdir -p "$PHONE/.microemulator"
java -cp "$T/HablolMatin-stubs.jar:$T/HablolMatin.jar" mailrelay.MailRelay "${RELAY_PORT:-18082}" \
  "$PHONE/.microemulator/mail-outbox.txt" > "$PHONE/.microemulator/mail-relay.log" 2>&1 &
echo $!
