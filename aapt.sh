#!/bin/sh
# Unpacks the classes of the AARs named in $1 (Maven puts no AAR on a class path) into target/classes,
# then has aapt make R (target/r) and the resource APK that Robolectric reads (target/res.apk).
set -e
cd "$(dirname "$0")"
rm -rf target/r target/aar
mkdir -p target/r target/classes
res=""
packages=""
IFS=:
for aar in $1; do
    dir=target/aar/$(basename "$aar" .aar)
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d target/classes; fi
    if [ -d "$dir/res" ]; then res="$res -S $dir/res"; fi
    if [ -s "$dir/R.txt" ]; then
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
    fi
done
unset IFS
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk \
    --custom-package com.raldator.educationofficialdoc.ui --extra-packages "${packages#:}" \
    -J target/r -F target/res.apk
