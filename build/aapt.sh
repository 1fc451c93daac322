#!/bin/bash
# Generates R.java (the app's package, the front-ends' packages and every library's package) and the
# resources file Robolectric reads, with Debian's aapt. Run by Maven in generate-sources.
# It also puts each unpacked AAR's classes.jar on the class path, since Maven puts no AAR there:
# its classes go to target/classes (androidx.test's, which only tests need, to target/test-classes).
# Usage: aapt.sh <framework-res.apk> <folder of the copied AARs> <target dir>
set -euo pipefail
FRAMEWORK="$1"; AARS="$2"; TARGET="$3"
ROOT="$(cd "$(dirname "$0")/.." && pwd)"
RES_ARGS=(-S "$ROOT/src/main/res" -S "$ROOT/stubs/leanback/res")
PACKAGES="com.tordanor.android.core:com.tordanor.android.mobile:com.tordanor.android.stb:com.tordanor.android.stb16:android.support.v17.leanback"
mkdir -p "$TARGET/classes" "$TARGET/test-classes"
for file in "$AARS"/*.aar; do
    dir="${file%.aar}"
    [ -d "$dir" ] || unzip -q -o "$file" -d "$dir"
done
for aar in "$AARS"/*/; do
    case "$(basename "$aar")" in androidx.test*) CLASSES="$TARGET/test-classes" ;; *) CLASSES="$TARGET/classes" ;; esac
    if [ -f "$aar/classes.jar" ] && [ ! -f "$aar/.extracted" ]; then
        # Exit code 11: nothing to extract (an AAR whose classes.jar is empty).
        unzip -q -o "$aar/classes.jar" -x 'META-INF/*' -d "$CLASSES" || [ $? -eq 11 ]
        touch "$aar/.extracted"
    fi
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        RES_ARGS+=(-S "$aar/res")
        PACKAGES="$PACKAGES:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)"
    fi
done
mkdir -p "$TARGET/generated-sources/r" "$TARGET/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay --non-constant-id -M "$ROOT/src/main/AndroidManifest.xml" \
    "${RES_ARGS[@]}" -I "$FRAMEWORK" -J "$TARGET/generated-sources/r" -F "$TARGET/resources.ap_" \
    --extra-packages "$PACKAGES"
cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$TARGET/resources.ap_
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_custom_package=com.tordanor.android
PROPS
