#!/usr/bin/env bash
# The start: builds the app, brings up the replacement gateway and runs the app under Robolectric,
# printing each screen it reaches and saving screenshots under target/screens.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/test.cp -Dmdep.includeScope=test
G=target/gateway
exec java -Djdk.net.hosts.file=$G/hosts -Djavax.net.ssl.trustStore=$G/trust.p12 -Djavax.net.ssl.trustStorePassword=changeit \
  -Dgateway.keystore=$G/server.p12 -Drobolectric.usePreinstrumentedJars=false \
  -cp "target/test-classes:target/classes:$(cat target/test.cp)" com.th.supcom.hlwyy.start.AppStart
