#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources) after
# maven-dependency-plugin has copied every AAR to target/aar-files/<groupId>.<artifactId>.aar.
#  0. unpacks each AAR to target/aar/<groupId>.<artifactId>/;
#  1. copies each AAR's classes.jar (and libs/*.jar) into target/classes, so the
#     library classes are on the compile and the test class path;
#  2. runs Debian's aapt over the app's res + every AAR's res, writing R.java for
#     the app and for every AAR package, and the binary resource apk Robolectric loads.
# Usage: android-res.sh <project.basedir> <project.build.directory> <app package> [extra R packages, colon-separated]
set -euo pipefail
BASE=${1:?basedir}; OUT=${2:?build dir}; APP_PKG=${3:?package}; EXTRA_PKGS=${4:-}
AARS=$OUT/aar
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install -y android-framework-res" >&2; exit 1; }

# 0. unpack the AARs (once per AAR; again only when the .aar is newer)
mkdir -p "$AARS"
for aar in "$OUT"/aar-files/*.aar; do
  [ -f "$aar" ] || continue
  dir=$AARS/$(basename "$aar" .aar)
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
  fi
done

# 1. AAR classes -> target/classes
mkdir -p "$OUT/classes"
for jar in "$AARS"/*/classes.jar "$AARS"/*/libs/*.jar; do
  [ -f "$jar" ] || continue
  unzip -qo "$jar" -d "$OUT/classes"
done

# 2. resources: app res first (it wins), then each AAR's res as an overlay
res_args=(-S "$BASE/src/main/res")
extra=(${EXTRA_PKGS//:/ })
for dir in "$AARS"/*/; do
  dir=${dir%/}
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  # an R class is needed only for libraries whose code uses resources (non-empty R.txt)
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
    [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ] && extra+=("$pkg")
  fi
done

GEN=$OUT/generated-sources/r
rm -rf "$GEN"; mkdir -p "$GEN"
args=(package -f -m --auto-add-overlay --no-crunch
      -M "$BASE/src/main/AndroidManifest.xml"
      -I "$FRAMEWORK"
      "${res_args[@]}"
      -J "$GEN"
      -F "$OUT/app-resources.apk")
[ -d "$BASE/src/main/assets" ] && args+=(-A "$BASE/src/main/assets")
if [ ${#extra[@]} -gt 0 ]; then
  args+=(--extra-packages "$(printf '%s\n' "${extra[@]}" | sort -u | paste -sd:)")
fi
aapt "${args[@]}"
# the app declares its C2D permission, so aapt writes a Manifest class; the sources already hold it
rm -f "$GEN/${APP_PKG//.//}/Manifest.java"
