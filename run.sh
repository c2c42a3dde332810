#!/bin/sh
# Starts the stand-in data server (stubs/) and the MIDlet in MicroEmulator; builds first if needed.
# Without a display it runs under Xvfb on :99 (screenshot: import -display :99 -window root shot.png).
# Extra arguments go to MicroEmulator, e.g. ./run.sh --rms memory
cd "$(dirname "$0")"
[ -f target/worldclock-1.5.jar ] || mvn -q -DskipTests package || exit 1
java stubs/DataServer.java 8765 &
server=$!
trap 'kill $server $xvfb 2>/dev/null' EXIT INT TERM
if [ -z "$DISPLAY" ]; then
  Xvfb :99 -screen 0 800x600x24 >/dev/null 2>&1 &
  xvfb=$!
  export DISPLAY=:99
  sleep 1
fi
java -cp target/microemulator.jar:target/worldclock-1.5.jar org.microemu.app.Main \
  WorldMate --propertiesjad src/main/jad/worldclock.jad "$@"
