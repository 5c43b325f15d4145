#!/bin/bash
# Starts the news server (stand-in for http://quran-news.example/HablolMatin/news_quran.php) on
# 127.0.0.1:${NEWS_PORT:-18081}, in the background, serving the items of ${NEWS_FILE:-stubs/newsserver/news.txt}
# and passing any other request on to the stand-in on ${FORWARD_PORT:-18082} (the mail relay), since the phone's
# JVM has one proxy: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=${NEWS_PORT:-18081} (run.sh). Log:
# $HOME_DIR/.microemulator/news-server.log. Prints the server's pid.
# Usage: TARGET=<build folder> HOME_DIR=<phone home> stubs/newsserver/run-news.sh
cd "$(dirname "$0")/../.."
T=${TARGET:-target}
PHONE=${HOME_DIR:-$(realpath -m "$T")/phone}
mkdir -p "$PHONE/.microemulator"
java -cp "$T/HablolMatin-stubs.jar" newsserver.NewsServer "${NEWS_PORT:-18081}" "${NEWS_FILE:-stubs/newsserver/news.txt}" \
  "${FORWARD_PORT:-18082}" > "$PHONE/.microemulator/news-server.log" 2>&1 &
echo $!
