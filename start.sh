#!/usr/bin/env bash
# The start command (README): boots the app under Robolectric and plays Unity's part, one call per
# line of standard input. ADS_CONFIG_URL points the app at its backend (the replacement in stubs/server).
set -euo pipefail
cd "$(dirname "$0")"
mvn -q test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test.classpath < /dev/null
exec java -Drobolectric.usePreinstrumentedJars=false -Dads.config.url="${ADS_CONFIG_URL:-http://127.0.0.1:8080/}" \
  -cp "target/test-classes:target/classes:$(cat target/test.classpath)" com.unity3d.player.Start
