#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar-files (classes onto target/classes) and links
# the app's resources with the AARs' resources by Debian's aapt into R classes and target/resources.ap_.
set -e
cd "$(dirname "$0")/.."
T=$(realpath -m "${1:-$PWD/target}")
mkdir -p "$T/aar" "$T/classes/com/android/tools" "$T/generated-sources/r"
RES_ARGS=()
PKGS=()
for aar in "$T"/aar-files/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar/$name"
    if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes" -x 'META-INF/*' 2> /dev/null || true
        done
        touch "$dir/.done"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        RES_ARGS+=(-S "$dir/res")
        PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" \
    -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$EXTRA" -F "$T/resources.ap_"
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.zensarix.recoder
PROPS
