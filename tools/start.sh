#!/usr/bin/env bash
# The start: builds the app and runs it under Robolectric, playing Unity's part from standard
# input (see README). --consent shows the privacy layer at start instead of skipping it.
set -euo pipefail
cd "$(dirname "$0")/.."
opts=()
[ "${1:-}" = "--consent" ] && opts+=(-Dconsent=ask)
mvn -q -B test-compile >&2 </dev/null
mvn -q -B dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/classpath.txt >&2 </dev/null
exec java -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" \
  -Drobolectric.usePreinstrumentedJars=false "${opts[@]}" org.zenlatec.start.UnityHost
