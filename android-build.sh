#!/usr/bin/env bash
# Does for the Maven build what it cannot do itself: unpacks the AARs that copy-dependencies left
# in target/aar (their classes onto the main or test class path), compiles the app's resources
# together with theirs into the R sources and the resource package that Robolectric loads, and
# builds the native game stand-in from stubs/native.
# Usage: android-build.sh TARGET_DIR JAVA_HOME
set -euo pipefail
base=$(cd "$(dirname "$0")" && pwd)
target=$1
javahome=$2

res=()
packages=()
for scope in main test; do
    if [ "$scope" = main ]; then classes=$target/classes; else classes=$target/test-classes; fi
    mkdir -p "$classes"
    for aar in "$target"/aar/$scope/*.aar; do
        [ -e "$aar" ] || continue
        dir=${aar%.aar}
        rm -rf "$dir"
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        if [ -f "$dir/classes.jar" ]; then
            unzip -qo "$dir/classes.jar" -d "$classes" -x 'META-INF/*'
        fi
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            res+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
done

rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_" \
    --extra-packages "$extra"

mkdir -p "$target/native"
gcc -shared -fPIC -O2 -Wall -Werror \
    -I"$javahome/include" -I"$javahome/include/linux" \
    "$base"/stubs/native/*.c -o "$target/native/libgame.so"
