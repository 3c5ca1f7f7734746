#!/bin/sh
# Android resource step for a plain-Maven build (run by exec-maven-plugin in generate-sources).
# Needs Debian packages: aapt android-framework-res unzip.
# Input : target/aar-main/*.aar (compile scope) and target/aar-test/*.aar (test scope),
#         copied there by maven-dependency-plugin:copy-dependencies (includeTypes=aar).
# Output: every AAR unpacked next to its .aar; each AAR's classes.jar (and libs/*.jar) unzipped
#         into target/classes (main) or target/test-classes (test);
#         target/generated-sources/r/**/R.java for the app package and every main AAR package;
#         target/app-res.ap_ (compiled resources + manifest + assets) for Robolectric;
#         target/test-classes/com/android/tools/test_config.properties pointing Robolectric at it.
set -eu
cd "${1:-.}"
BASE=$(pwd)
T=target
FW=/usr/share/android-framework-res/framework-res.apk
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -n 1)

res_args="-S src/main/res"     # app first: with several -S the first match wins
pkgs=""
for kind in main test; do
  if [ $kind = main ]; then out=$T/classes; else out=$T/test-classes; fi
  mkdir -p "$out"
  for aar in $T/aar-$kind/*.aar; do
    [ -f "$aar" ] || continue
    d=${aar%.aar}
    rm -rf "$d"
    unzip -q -o "$aar" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$out"; fi
    done
    if [ $kind = main ]; then
      if [ -d "$d/res" ]; then res_args="$res_args -S $d/res"; fi
      pkgs="$pkgs $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
    fi
  done
done
extra=$(for p in $pkgs; do echo "$p"; done | sort -u | paste -sd: -)

asset_args=""
if [ -d src/main/assets ]; then asset_args="-A src/main/assets"; fi

rm -rf $T/generated-sources/r
mkdir -p $T/generated-sources/r
# shellcheck disable=SC2086
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml $res_args $asset_args \
  -I $FW \
  -J $T/generated-sources/r \
  --extra-packages "$extra" \
  -F $T/app-res.ap_

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$BASE/$T/app-res.ap_
android_custom_package=$APP_PKG
PROPS
