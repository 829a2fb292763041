#!/bin/bash
# Points the test environment's host names (BuildConfig.ENVIRONMENT = 1, UrlConfig, assets/oss.properties)
# at this machine, where the backend stand-in listens.
set -eu
for h in test.example cp-test1.example xb-test.example oss-test.example saasops.oss-test.example; do
  grep -qE "^127\.0\.0\.1[[:space:]]+$h\$" /etc/hosts || echo "127.0.0.1 $h" >> /etc/hosts
done
