#!/usr/bin/env bash
# Generate-sources step: unpacks the AARs Maven copied to target/aar (classes into target/classes,
# res/ kept for aapt), then runs Debian's aapt over the app's and the AARs' resources to make the
# R classes and the resource package Robolectric loads (target/resources.ap_).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aars" "$T/classes" "$T/generated-sources/r"

res_dirs=()
packages=(com.brarara.mundo com.valbetia.mundo net.sourceforge.ralsario com.brarara.library
          com.brarara.service com.brarara.share com.brarara.wcs.scan com.zallalor.androidlame
          com.qiyukf.unicorn)
for aar in "$T"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aars/$name"
    if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
        rm -rf "$dir"; mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && { unzip -qo "$jar" -x "META-INF/*" -d "$T/classes" 2>/dev/null || true; }
        done
        touch "$dir/.done"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        packages+=("$pkg")
        # The support library's resources are the same as androidx's under the same names: its R
        # classes are made from androidx's, which would clash with them.
        case "$pkg" in android.support.*) ;; *) res_dirs+=(-S "$dir/res") ;; esac
    fi
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" "${assets[@]}" \
    -I "$FRAMEWORK" --extra-packages "$extra" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"
