#!/usr/bin/env bash
# Starts the local server stand-in and MicroEmulator's window with the app (after `mvn -B verify` or
# `mvn -B package`). Every http request of the emulator goes to the local server through the proxy setting.
# PIM_CONTACTS=<vcard file> puts those contacts in the phone's contact book; PORT sets the server's port.
set -euo pipefail
cd "$(dirname "$0")"
[ -f target/aouu.jad ] && [ -f target/classpath.txt ] || mvn -B -q package -DskipTests
PORT=${PORT:-8765}
java -cp "target/classes:$(cat target/classpath.txt)" localserver.Main "$PORT" &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
[ -n "$(fc-list :lang=zh 2>/dev/null)" ] || { apt-get update -q && apt-get install -y -q fonts-wqy-microhei; }
if [ -z "${DISPLAY:-}" ]; then
  command -v Xvfb >/dev/null || { apt-get update -q && apt-get install -y -q xvfb; }
  Xvfb :77 -screen 0 800x700x24 >/dev/null 2>&1 &
  trap 'kill $SERVER 2>/dev/null; kill $! 2>/dev/null' EXIT
  export DISPLAY=:77
  sleep 1
fi
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" ${PIM_CONTACTS:+-Dpim.contacts="$PIM_CONTACTS"} \
  -cp "target/classes:$(cat target/classpath.txt)" org.microemu.app.Main --propertiesjad target/aouu.jad dadi.aouu.MIDletAouu
