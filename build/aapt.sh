#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes into target/classes, resources into aapt's run), then makes the R classes
# of the app and of each library package, and the resources apk that Robolectric reads. The support library's
# classes are there only for the video player library; its resources would clash with androidx's and stay out.
set -e
res=""; pk="$1"
mkdir -p target/classes target/generated-sources/r
for a in target/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d target/classes
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
  case "$p" in android.support.*) continue ;; esac
  [ ! -d "$d/res" ] || res="$res -S $d/res"
  pk="$pk:$p"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res --extra-packages "$pk" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F target/resources.ap_
