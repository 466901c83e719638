#!/bin/bash
# Generates R.java (all needed packages) + a binary resource APK for Robolectric, with Debian's aapt (v1).
# usage: aapt-r.sh <basedir> <build dir> <app package> <extra packages, colon separated>
set -euo pipefail
B=$1; T=$2; APP_PKG=$3; EXTRA=$4
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
RES_ARGS=(-S "$B/src/main/res")
PKGS="$EXTRA"
for d in "$T"/aars/*/; do
  d=${d%/}
  [ -f "$d/AndroidManifest.xml" ] || continue
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # androidx 1.0.0 (brought by Play services and Firebase) repeats the support library's resources
  # in incompatible formats: its R classes are made from the support library's copies
  case $(basename "$d") in androidx.*) ;; *) if [ -d "$d/res" ]; then RES_ARGS+=(-S "$d/res"); fi ;; esac
  # every library whose R.txt is non-empty has code that refers to <its package>.R
  if [ -s "$d/R.txt" ] && [ -n "$p" ]; then PKGS="$PKGS:$p"; fi
done
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" "${RES_ARGS[@]}" \
  -I "$FW" \
  -J "$T/generated-sources/r" \
  --extra-packages "${PKGS#:}" \
  -F "$T/resources.ap_"
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_merged_resources=$B/src/main/res
android_merged_assets=$B/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
