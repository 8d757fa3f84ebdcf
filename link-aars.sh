#!/usr/bin/env bash
# Unpacks the AARs in target/aar: their classes go to target/classes; aapt links their res/ with the app's into
# target/faa.apk, read by Robolectric, and writes their R classes to target/r. The app's R.java is committed.
set -e
cd target
res=(-S ../src/main/res) pkgs=()
for a in aar/*.aar; do
  d=${a%.aar}
  rm -rf "$d" && unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d classes
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
mkdir -p r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  "${res[@]}" -J r -F faa.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
rm r/com/galnoto/faa/R.java
