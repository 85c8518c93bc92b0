#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AAR dependencies, puts their classes on the
# class paths, and links the app's resources with theirs through Debian's aapt into R.java (final ids)
# and the resource apk that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$(realpath -m "${1:-target}")
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r

unpack() { # $1 = aar dir, $2 = classes output
  for a in "$1"/*.aar; do
    [ -e "$a" ] || continue
    d=$T/aar/$(basename "$a" .aar)
    if [ ! -e "$d/.done" ]; then
      rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"; touch "$d/.done"
    fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -e "$j" ]; then unzip -qqo "$j" -d "$2" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; fi
    done
  done
}
unpack $T/aars/main $T/classes
unpack $T/aars/test $T/test-classes

args=(-S src/main/res)
pkgs=com.th.supcom.hlwyy.lib:com.xuexiang.xui
for a in $T/aars/main/*.aar; do
  d=$T/aar/$(basename "$a" .aar)
  if [ -d "$d/res" ]; then args+=(-S "$d/res"); fi
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  if [ -n "$p" ]; then pkgs="$pkgs:$p"; fi
done
if [ -d src/main/assets ]; then args+=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${args[@]}" -I $FRAMEWORK \
  --extra-packages "$pkgs" -J $T/generated-sources/r -F $T/app-res.apk

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$T/app-res.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.th.supcom.hlwyy.syh.doctor
PROPS
