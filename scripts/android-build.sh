#!/bin/bash
# Prepares the Android parts Maven can't: puts the classes of each AAR on the class path,
# and builds the resources (.ap_) and the R classes with aapt2 against Debian's framework-res.apk.
# Called by exec-maven-plugin at generate-sources: android-build.sh <basedir> <framework-res.apk>
set -euo pipefail
base="$1"; framework="$2"
target="$base/target"; work="$target/android"; gen="$target/generated-sources/r"
mkdir -p "$work/flat" "$gen" "$target/classes" "$target/test-classes/com/android/tools"

# unpack <aar-dir> <classes-dir>: each AAR's classes.jar and libs/*.jar into classes-dir
unpack() {
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    [ -d "$work/aar/$name" ] && continue
    mkdir -p "$work/aar/$name"
    unzip -qo "$aar" -d "$work/aar/$name"
    for jar in "$work/aar/$name/classes.jar" "$work/aar/$name"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d "$2"
    done
  done
  find "$2" -name module-info.class -delete
}
unpack "$target/aars/main" "$target/classes"
unpack "$target/aars/test" "$target/test-classes"

# Resources: every AAR with res/, then the app's own, last, so that it wins.
links=(); packages="com.bradanor.velocityweather:com.sybemex.forecastsdk:com.google.android.libraries.places"
for dir in "$work"/aar/*/; do
  name=$(basename "$dir")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    [ -e "$work/flat/$name.zip" ] || aapt2 compile --dir "$dir/res" -o "$work/flat/$name.zip"
    links+=(-R "$work/flat/$name.zip")
  fi
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
  fi
done
aapt2 compile --dir "$base/src/main/res" -o "$work/flat/app.zip"
links+=(-R "$work/flat/app.zip")
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt2 link -o "$target/resources.ap_" --manifest "$base/src/main/AndroidManifest.xml" -I "$framework" \
  --auto-add-overlay "${links[@]}" "${assets[@]}" --java "$gen" --extra-packages "$packages"

# Robolectric reads where the manifest and the resources are from this file on the class path.
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.bradanor.mobilemet
PROPS
