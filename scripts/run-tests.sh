#!/usr/bin/env bash
# Installs Debian's aapt + framework-res when missing, then builds and runs the tests
# (AAR unpack, aapt, compile, Robolectric).
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res
fi
exec mvn -B test "$@"
