#!/bin/bash
# Unpacks the AndroidX AARs' classes into target/classes and links the project's resources with
# theirs through Debian's aapt (R for tv.belsario and each library package), then writes the
# properties Robolectric reads to load them.
set -e
cd "$(dirname "$0")"
mkdir -p target/classes target/generated-sources/r target/test-classes/com/android/tools src/main/res
S=""; P=""
for a in target/aars/*.aar; do
  d=${a%.aar}; mkdir -p $d
  (cd $d && jar xf ../$(basename $a) classes.jar res AndroidManifest.xml 2>/dev/null || true)
  [ -f $d/classes.jar ] && (cd target/classes && jar xf ../../$d/classes.jar)
  case $d in *material*) continue;; esac
  [ -d $d/res ] && S="$S -S $d/res" && P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
done
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $S \
  --extra-packages ${P#:} -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=tv.belsario\n' "$PWD/target/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > target/test-classes/com/android/tools/test_config.properties
