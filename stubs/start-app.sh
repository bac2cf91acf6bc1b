#!/usr/bin/env bash
# Starts the stand-in servers (stubs/serve.py), then the app under Robolectric, its host here
# (src/test/java/com/syvodex/appstore/StartApp.kt), pointed at them; stops them when it is done.
#   bash stubs/start-app.sh                      the launcher: the Apps tab
#   bash stubs/start-app.sh PACKAGE [install]    a deep link to PACKAGE's detail; install taps Install
#   bash stubs/start-app.sh --sign-in            signs in, then shows Account and the Library
set -euo pipefail
cd "$(dirname "$0")/.."
port=${PORT:-8765}
python3 stubs/serve.py --port "$port" &
stub=$!
trap 'kill $stub' EXIT
package=${1:-}
action=${2:-}
if [ "$package" = "--sign-in" ]; then package=""; action=sign-in; fi
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false \
  -Dstore.base.url="http://127.0.0.1:$port/" -Dkeycloak.issuer="http://127.0.0.1:$port/realms/paps" \
  -Dstart.package="$package" -Dstart.action="$action"
