#!/bin/bash
# Run by Maven in generate-sources, after the AARs are copied to target/aar: puts each AAR's
# classes.jar on the class path (target/classes), makes the R classes and the resource package
# with Debian's aapt from res/ and each AAR's res/, and writes the test_config.properties through
# which Robolectric loads that package.
set -e
root=$PWD
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p target/classes target/generated-sources/r target/test-classes/com/android/tools
res=(-S src/main/res)
packages=()
for aar in target/aar/*.aar; do
    dir=target/aar-unpacked/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf "$root/$aar")
    [ -f "$dir/classes.jar" ] && (cd target/classes && jar xf "$root/$dir/classes.jar")
    if [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I "$framework" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J target/generated-sources/r \
    -F target/resources.ap_
cat > target/test-classes/com/android/tools/test_config.properties <<PROPERTIES
android_resource_apk=$root/target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=rocks.jolt.joltclient
PROPERTIES
