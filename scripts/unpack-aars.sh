#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): Maven puts no AAR on a class path, so this unpacks
# each AAR that the dependency plugin copied, puts its classes.jar on the class path (target/classes,
# or target/aar-test/classes for the test-only ones) and runs Debian's aapt over the app's resources
# and the AARs' (and apklibs') resources: it writes R.java for the app and each AAR package, and the resource
# package, with the app's assets, that Robolectric loads.
set -euo pipefail
target=$1
framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
gen="$target/generated-sources/r"
mkdir -p "$target/classes" "$target/aar-test/classes" "$gen"

unpack() { # aar, destination of its classes
    local dir="${1%.aar}"
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$1" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$2"; fi
}

res_args=()
packages=""
for aar in "$target"/aar/*.aar; do
    [ -e "$aar" ] || continue
    unpack "$aar" "$target/classes"
    dir="${aar%.aar}"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        packages="${packages:+$packages:}$package"
    fi
done
# An apklib holds sources and res: its sources join the build, its res go to aapt like an AAR's.
for apklib in "$target"/apklib/*.apklib; do
    [ -e "$apklib" ] || continue
    dir="${apklib%.apklib}"
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$apklib" -d "$dir"
    mkdir -p "$target/generated-sources/apklib" && cp -r "$dir/src/." "$target/generated-sources/apklib/"
    res_args+=(-S "$dir/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    packages="${packages:+$packages:}$package"
done
for aar in "$target"/aar-test/*.aar; do
    [ -e "$aar" ] || continue
    unpack "$aar" "$target/aar-test/classes"
done

aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" \
    -S "$root/src/main/res" "${res_args[@]}" \
    -A "$root/src/main/assets" \
    -I "$framework" \
    -J "$gen" \
    ${packages:+--extra-packages "$packages"} \
    -F "$target/app.ap_"
