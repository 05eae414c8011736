#!/usr/bin/env bash
# Starts the program: App and MainActivity under Robolectric for the given seconds (default 20),
# printing the app's log and writing PNGs of the screen to target/screens/.
# Usage: build/start.sh [seconds] [shot seconds, comma-separated]
set -euo pipefail
cd "$(dirname "$0")/.."
seconds=${1:-20}; shots=${2:-}
mvn -q -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false -Dstart.seconds="$seconds" \
  -Dstart.shots="$shots" -Drobolectric.logging=stdout -DtrimStackTrace=false \
  -Dsurefire.useFile=false -DredirectTestOutputToFile=false
