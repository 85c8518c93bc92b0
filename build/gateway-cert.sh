#!/usr/bin/env bash
# Build step (run by Maven in generate-test-resources): makes the replacement gateway's TLS keystore,
# the trust store the app's JVM uses, and the hosts file that maps the code's host names to this machine.
set -euo pipefail
cd "$(dirname "$0")/.."
G=$(realpath -m "${1:-target}")/gateway
mkdir -p "$G"
HOSTS="gateway.example api.hospital.example app-server.example"
printf '%s %s\n127.0.0.1 localhost\n' "${2:-127.0.0.1}" "$HOSTS" > "$G/hosts"
[ -e "$G/server.p12" ] && [ -e "$G/trust.p12" ] && exit 0
rm -f "$G/server.p12" "$G/trust.p12" "$G/server.cer"
SAN=$(printf 'dns:%s,' $HOSTS)dns:localhost
keytool -genkeypair -alias gateway -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=gateway.example" \
  -ext "SAN=$SAN" -keystore "$G/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
keytool -exportcert -alias gateway -keystore "$G/server.p12" -storepass changeit -file "$G/server.cer" >/dev/null 2>&1
keytool -importcert -noprompt -alias gateway -file "$G/server.cer" -keystore "$G/trust.p12" -storetype PKCS12 \
  -storepass changeit >/dev/null 2>&1
