#!/usr/bin/env bash
# Build step run by Maven (generate-sources), given the build folder and framework-res.apk: unpacks
# the aar libraries (their classes go to the build's classes, their res/ to aapt), has Debian's aapt
# make R and the resource apk, and writes the test_config.properties through which Robolectric
# finds that apk and the manifest.
set -euo pipefail
cd "$(dirname "$0")"
build=$1
framework=${2:-/usr/share/android-framework-res/framework-res.apk}
mkdir -p "$build/classes" "$build/generated-sources/r" "$build/test-classes/com/android/tools"
res=(-S src/main/res)
packages=()
for aar in "$build"/aars/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$build/classes"
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I "$framework" \
  -J "$build/generated-sources/r" -F "$build/resources.ap_" --extra-packages "$(IFS=:; echo "${packages[*]}")"
cat > "$build/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$build/resources.ap_
android_custom_package=com.daltetia.example
PROPS
