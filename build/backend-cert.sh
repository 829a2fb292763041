#!/bin/bash
# Makes the TLS key of the backend stand-in (wss://test.example:7443/) and a trust store holding its
# certificate, which the test JVM uses (javax.net.ssl.trustStore). Made at build time, never committed.
set -eu
T=${1:-target}
mkdir -p "$T"
[ -s "$T/backend-trust.p12" ] && exit 0
rm -f "$T/backend.p12" "$T/backend.crt"
keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=test.example \
  -ext SAN=dns:test.example,dns:localhost,ip:127.0.0.1 -keystore "$T/backend.p12" -storetype PKCS12 \
  -storepass changeit -keypass changeit
keytool -exportcert -alias backend -keystore "$T/backend.p12" -storepass changeit -rfc -file "$T/backend.crt"
keytool -importcert -noprompt -alias backend -file "$T/backend.crt" -keystore "$T/backend-trust.p12" \
  -storetype PKCS12 -storepass changeit
