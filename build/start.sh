#!/usr/bin/env bash
# Starts the program: the stand-in content server (stubs/server, port 8085, unless one is already
# listening there), then App and MainActivity under Robolectric for the given seconds (default 20),
# printing the app's log and writing PNGs of the screen to target/screens/.
# Usage: build/start.sh [seconds] [shot seconds, comma-separated]
set -euo pipefail
cd "$(dirname "$0")/.."
seconds=${1:-20}; shots=${2:-}
if ! (exec 3<>/dev/tcp/127.0.0.1/8085) 2>/dev/null; then
  mkdir -p target
  node stubs/server/server.js > target/server.log 2>&1 &
  server=$!
  trap 'kill $server 2>/dev/null' EXIT
  for _ in $(seq 50); do (exec 3<>/dev/tcp/127.0.0.1/8085) 2>/dev/null && break; sleep 0.1; done
fi
mvn -q -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false -Dstart.seconds="$seconds" \
  -Dstart.shots="$shots" -Drobolectric.logging=stdout -DtrimStackTrace=false \
  -Dsurefire.useFile=false -DredirectTestOutputToFile=false -DbuildDir="${BUILD_DIR:-$PWD/target}" || true
[ -f target/server.log ] && { echo "--- stand-in server log"; cat target/server.log; }
