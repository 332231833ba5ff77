#!/usr/bin/env bash
# Unpacks every AAR that Maven copied to TARGET/aars, puts its classes on the class path
# (TARGET/classes), makes R for the app and for every AAR package with aapt, and tells
# Robolectric where the compiled resources and the manifest are.
set -euo pipefail
target=$1
unpacked=$target/aar
generated=$target/generated-sources/r
rm -rf "$unpacked" "$generated"
mkdir -p "$unpacked" "$generated" "$target/classes" "$target/test-classes/com/android/tools"
resources=(-S src/main/res)
packages=""
for aar in $(cd "$target/aars" && find * -name '*.aar' | sort); do
    dir=$unpacked/${aar%.aar}
    mkdir -p "$dir"
    unzip -q -o "$target/aars/$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$target/classes"; fi
    done
    if [ -d "$dir/res" ]; then resources+=(-S "$dir/res"); fi
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
done
aapt package -f -m --auto-add-overlay --extra-packages "${packages#:}" \
    -M src/main/AndroidManifest.xml "${resources[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$generated" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.dalbeto.callrecorder
PROPERTIES
