#!/usr/bin/env bash
# Packs the app's resources and assets with those of Capacitor (first argument) and of each AAR
# that Maven copied to target/aar: Debian's aapt writes target/resources.ap_, the resource APK
# that Robolectric loads, and an R class for each library package. The AARs' classes go to
# target/classes. The hand-written com.sellato.rlife.R stays the app's R.
set -euo pipefail
cap=$1
t=target
rm -rf "$t/aar-unpacked" "$t/assets" "$t/generated-sources/r"
mkdir -p "$t/aar-unpacked" "$t/assets" "$t/generated-sources/r" "$t/classes"
res=(-S src/main/res -S "$cap/res")
packages=com.getcapacitor.android
for aar in "$t"/aar/*.aar; do
  dir="$t/aar-unpacked/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$t/classes"
  if [ -d "$dir/res" ]; then
    # aapt v1 reads no <id name="x"/> shorthand in values files.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's|<id name="([^"]+)" */>|<item type="id" name="\1"/>|g' {} +
    res+=(-S "$dir/res")
    packages+=":$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  fi
done
cp -r "$cap/assets/." "$t/assets/"
[ -d src/main/assets ] && cp -r src/main/assets/. "$t/assets/"
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  --extra-packages "$packages" -m -J "$t/generated-sources/r" -A "$t/assets" -F "$t/resources.ap_"
rm "$t/generated-sources/r/com/sellato/rlife/R.java"
