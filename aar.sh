#!/usr/bin/env bash
# Run by Maven (generate-sources). Maven puts no AAR on a class path, so this unpacks the AARs
# that copy-dependencies left in target/aar: their classes go to target/classes (androidx.test's,
# which Robolectric brings, to target/test-classes), and their resources are linked with the
# app's by Debian's aapt into R sources and a resource apk holding the assets, which Robolectric
# reads through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
top=$PWD
res=()
packages=()
for aar in target/aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -q "$aar" -d "$dir"
    case $(basename "$dir") in
        androidx.test.*) classes=target/test-classes ;;
        *) classes=target/classes ;;
    esac
    mkdir -p "$classes"
    if [ -f "$dir/classes.jar" ]; then unzip -qq -o "$dir/classes.jar" -d "$classes"; fi
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    fi
done
mkdir -p target/generated-sources/r target/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F target/resources.ap_
cat > target/test-classes/com/android/tools/test_config.properties <<END
android_resource_apk=$top/target/resources.ap_
android_merged_assets=$top/src/main/assets
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=com.syroren.lalaiegarg
END
