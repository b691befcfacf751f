#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, generate-sources) with BASE and TARGET set: puts the AARs'
# classes on the class path, compiles the resources with aapt 1 into R classes and resources.ap_,
# and tells Robolectric where they are.
set -euo pipefail
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$FRAMEWORK" ]; then
    echo "build-res.sh: aapt and $FRAMEWORK are needed: apt-get install -y aapt android-framework-res unzip" >&2
    exit 1
fi

res_dirs=()
unpack() { # $1: list file of AAR paths, $2: folder that gets their classes
    local aar name
    mkdir -p "$2"
    IFS=':' read -r -a aars < "$1" || true
    for aar in "${aars[@]}"; do
        [ -n "$aar" ] || continue
        name=$(basename "$aar" .aar)
        rm -rf "$TARGET/aar/$name" && mkdir -p "$TARGET/aar"
        unzip -q -o "$aar" -d "$TARGET/aar/$name"
        for jar in "$TARGET/aar/$name/classes.jar" "$TARGET/aar/$name"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
        done
        if [ -d "$TARGET/aar/$name/res" ]; then
            find "$TARGET/aar/$name/res" -path '*/values*/*.xml' -exec sed -i -E \
                -e 's/<id name="([^"]*)"[[:space:]]*\/>/<item type="id" name="\1"\/>/g' \
                -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
            res_dirs+=(-S "$TARGET/aar/$name/res")
        fi
    done
}
unpack "$TARGET/aar-main.txt" "$TARGET/classes"
main_res=("${res_dirs[@]}")
unpack "$TARGET/aar-test.txt" "$TARGET/test-classes"

mkdir -p "$TARGET/generated-sources/aapt"
aapt package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" -I "$FRAMEWORK" \
    -J "$TARGET/generated-sources/aapt" -F "$TARGET/resources.ap_" -S "$BASE/src/main/res" "${main_res[@]}" \
    --extra-packages androidx.appcompat:androidx.fragment:androidx.appcompat.resources:androidx.savedstate:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.core:androidx.constraintlayout.widget

mkdir -p "$TARGET/test-classes/com/android/tools"
cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$TARGET/resources.ap_
android_custom_package=burda.flowtronic
EOF
