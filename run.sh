#!/usr/bin/env bash
# Starts the app as its users run it: builds when needed, starts the stubs server (stubs/relay),
# and opens MicroEmulator's window with the built JAD, on $DISPLAY or on an Xvfb display it starts.
# The phone's record stores and files live under $PHONE_HOME (default: ./phone).
set -euo pipefail
cd "$(dirname "$0")"
JAD=target/messenger-midlet-1.0.0.jad
if [ ! -f "$JAD" ] || [ -n "$(find src stubs pom.xml -newer "$JAD" -print -quit)" ]; then
  mvn -B -q package -DskipTests
fi
PHONE_HOME=${PHONE_HOME:-$PWD/phone}
mkdir -p "$PHONE_HOME/.microemulator/filesystem/root1"
HOSTS=-Djdk.net.hosts.file=$PWD/stubs/hosts
CP="target/messenger-midlet-1.0.0-stubs.jar:target/emulator/*" # the stubs' media Manager and file connector before the emulator's
if [ -f stubs/relay/RelayServer.java ]; then
  java $HOSTS -cp "$CP" relay.RelayServer <&0 & # its operator console reads this script's standard input
  SERVER=$!
  trap 'kill $SERVER 2>/dev/null' EXIT
fi
if [ -z "${DISPLAY:-}" ]; then
  command -v Xvfb >/dev/null || { apt-get update && apt-get install -y xvfb; }
  Xvfb :99 -screen 0 1024x768x24 &
  XVFB=$!
  trap 'kill ${SERVER:-} $XVFB 2>/dev/null' EXIT
  export DISPLAY=:99
  sleep 1
fi
# the built jar on the MIDlet class loader, its JAD as the app's properties; the phone reports a
# camera (stubs/javax/microedition/media/CapturePlayer.java) taking JPEGs
java $HOSTS -Duser.home="$PHONE_HOME" -Dvideo.snapshot.encodings=encoding=jpeg -cp "$CP" org.microemu.app.Main \
  --impl org.microemu.cldc.file.FileSystem --rms file \
  --appclasspath target/messenger-midlet-1.0.0.jar shm.mobile.shMessengerPlatinum.Main --propertiesjad "$JAD"
