#!/usr/bin/env bash
# Starts the app as a device would, under Robolectric (its host here): the backend stand-in as its
# own process and the chat server (ejabberd), the app's settings pointed at them, then the launcher
# activity. Writes target/start.png and prints the screen's texts. Needs what README says.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/cp.txt
bash stubs/ejabberd/stop.sh target/chat >/dev/null 2>&1 || true
bash stubs/ejabberd/start.sh stubs/backend/resources/backend-seed.json target/chat
rm -f target/backend.url
java -cp "target/test-classes:target/classes:$(cat target/cp.txt)" com.obrato.stubs.backend.Backend \
  --url-file=target/backend.url > target/backend.log 2>&1 &
backend=$!
trap 'kill $backend; bash stubs/ejabberd/stop.sh target/chat' EXIT
for _ in $(seq 1 100); do [ -s target/backend.url ] && break; sleep 0.2; done
mvn -B -q surefire:test -Dtest=StartAppTest -Dsurefire.failIfNoSpecifiedTests=false \
  -Dobrato.backend="$(cat target/backend.url)" -Dobrato.chat="$PWD/target/chat" \
  -Dobrato.screenshot="$PWD/target/start.png"
sed -n '/^Screen:/,/^Screenshot:/p' target/surefire-reports/TEST-com.obrato.app.main.StartAppTest.xml
