#!/usr/bin/env bash
# Build step run by Maven in generate-sources: unpacks the support AARs copied to target/aar, puts
# their classes on the class path (target/classes), and compiles the resources with Debian's aapt
# into the R classes (target/generated-sources/r) and the resource package that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
t=target
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=() pkgs=()
for aar in "$t"/aar/*.aar; do
  d="$t/aar/$(basename "$aar" .aar)"
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$t/classes" -x 'META-INF/*'
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$t/resources.ap_"
# The project's own android/support/v7/recyclerview/R$dimen stands for the generated nested class.
sed -i '/class dimen {/,/^    }/d' "$t/generated-sources/r/android/support/v7/recyclerview/R.java"
root=$(pwd)
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=obravo.android.appsshare\n' \
  "$root/$t/resources.ap_" "$root/src/main/AndroidManifest.xml" > "$t/test-classes/com/android/tools/test_config.properties"
