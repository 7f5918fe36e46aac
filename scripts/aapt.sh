#!/bin/sh
# Build step (run by Maven in generate-sources): unpacks the AARs that copy-dependencies put in
# $T/aar, puts their classes.jar on the class path (target/classes), and runs Debian's aapt over the
# app's resources and the libraries' ones, making R for each package and the table Robolectric loads
# (with the app's assets, src/main/assets, packed in beside it).
set -e
T=${1:-target}
mkdir -p "$T/aar-x" "$T/classes" "$T/generated-sources/r" "$T/res"
S="-S src/main/res"
P="com.pelmetro.homecloud:com.solvivo.chat.comment"
for a in "$T"/aar/*.aar; do
  [ -f "$a" ] || continue
  d="$T/aar-x/$(basename "$a" .aar)"
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes"
  fi
  [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ] && S="$S -S $d/res"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && P="$P:$pkg"
done
A=""
[ -d src/main/assets ] && A="-A src/main/assets"
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml $S $A \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$P" -F "$T/res/resources.ap_"
