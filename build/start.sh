#!/usr/bin/env bash
# Starts the program: the stand-in content server (stubs/server, port $PORT or 8085, unless one is
# already listening there; SOCKET=off leaves its socket.io side out), then App and MainActivity under
# Robolectric for the given seconds (default 20), pointed at that port, printing the app's log and
# writing PNGs of the screen to target/screens/. CARD=<folder>: its files are on an SD card.
# Usage: [PORT=8085] [SOCKET=off] [CARD=dir] build/start.sh [seconds] [shot seconds, comma-separated]
set -euo pipefail
cd "$(dirname "$0")/.."
seconds=${1:-20}; shots=${2:-}; port=${PORT:-8085}
[ -d stubs/server/node_modules ] || npm ci --prefix stubs/server
if ! (exec 3<>/dev/tcp/127.0.0.1/$port) 2>/dev/null; then
  mkdir -p target
  PORT=$port node stubs/server/server.js > target/server.log 2>&1 &
  server=$!
  trap 'kill $server 2>/dev/null' EXIT
  for _ in $(seq 50); do (exec 3<>/dev/tcp/127.0.0.1/$port) 2>/dev/null && break; sleep 0.1; done
fi
mvn -q -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false -Dstart.seconds="$seconds" \
  -Dstart.shots="$shots" -Dstart.card="${CARD:-}" -Dstart.server="http://127.0.0.1:$port" -Drobolectric.logging=stdout -DtrimStackTrace=false \
  -Dsurefire.useFile=false -DredirectTestOutputToFile=false -DbuildDir="${BUILD_DIR:-$PWD/target}" || true
[ -f target/server.log ] && { echo "--- stand-in server log"; cat target/server.log; }
