#!/usr/bin/env bash
# Resource step of the Maven build (run by exec-maven-plugin in `initialize`): unpacks the AARs that
# maven-dependency-plugin copied, puts their classes on the class path, links the app's and the
# libraries' resources with aapt2 into target/resources.ap_ plus R.java, and writes the file that
# tells Robolectric where the manifest and the resources are.
set -euo pipefail
cd "$(dirname "$0")"
base=$(pwd)
t=$base/target
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$t/aar" "$t/aar-classes" "$t/classes" "$t/res-flat" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/aar-classes" "$t/classes" "$t/res-flat" "$t/generated-sources/r" \
  "$t/test-classes/com/android/tools"

libs=() packages=()
for aar in "$t"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar/$name
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$t/aar-classes"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    aapt2 compile --dir "$dir/res" -o "$t/res-flat/$name.zip"
    libs+=(-R "$t/res-flat/$name.zip")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
cp -r "$t/aar-classes/." "$t/classes/"

aapt2 compile --dir src/main/res -o "$t/res-flat/app.zip"
extra=$(IFS=:; echo "${packages[*]}")
aapt2 link -o "$t/resources.ap_" -I "$framework" \
  --manifest src/main/AndroidManifest.xml \
  --auto-add-overlay "${libs[@]}" -R "$t/res-flat/app.zip" -A src/main/assets \
  --java "$t/generated-sources/r" --custom-package com.syvalio.enableapp --extra-packages "$extra"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.syvalio.enableapp
EOF
