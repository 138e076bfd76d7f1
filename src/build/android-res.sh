#!/usr/bin/env bash
# Unpacks each AAR (copied to target/aar by Maven) into target/classes and builds the resources with
# Debian's aapt: target/app.apk for Robolectric, and target/r with the R classes of the libraries.
# com.lt.mhzy.R is committed, so none is written for the app's own package.
set -e
cd "$(dirname "$0")/../.."
mkdir -p target/classes target/r target/aar-x
res=()
pkgs=()
for aar in target/aar/*.aar; do
    dir=target/aar-x/$(basename "$aar" .aar)
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d target/classes
    done
    if [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt package -f --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --custom-package androidx.appcompat --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -m -J target/r -F target/app.apk
