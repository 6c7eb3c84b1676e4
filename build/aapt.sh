#!/usr/bin/env bash
# Called by Maven (antrun) with the target folder: unzips each aar that copy-dependencies put in
# target/aars, puts its classes.jar on the classpath (main aars into target/classes, test aars into
# target/test-classes), then runs aapt over the app's and the aars' resources, writing R.java for
# every package and the resource package target/app.ap_ that Robolectric reads.
set -euo pipefail
target=$1
root=$(dirname "$target")
res=()
pkgs=()
for kind in main test; do
    dest=$target/classes
    [ "$kind" = test ] && dest=$target/test-classes
    mkdir -p "$dest"
    for aar in "$target"/aars/$kind/*.aar; do
        [ -f "$aar" ] || continue
        dir=${aar%.aar}
        [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$dest" -x 'META-INF/*'
        [ "$kind" = main ] || continue
        [ -d "$dir/res" ] && res+=(-S "$dir/res")
        pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    done
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
    -F "$target/app.ap_" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
