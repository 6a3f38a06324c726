#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar (main) and target/aar-test (tests),
# puts their classes into target/classes and target/test-classes, then runs aapt over
# src/main/res and the AARs' res to make R (app package and each AAR package) and
# target/resources.ap_ for Robolectric.
# Usage: aar-resources.sh TARGET_DIR FRAMEWORK_RES_APK
set -euo pipefail
target=$1
framework=$2
base=$(cd "$target/.." && pwd)

unpack() { # $1 = folder of .aar files, $2 = class output folder
    local aar dir jar
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir=${aar%.aar}
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir"
            unzip -q -o "$aar" -d "$dir"
            # aapt 1 over an API-29 framework: old-style id items, and a local lStar attribute.
            if [ -d "$dir/res/values" ]; then
                find "$dir/res" -name '*.xml' -path '*/values*' -print0 | xargs -0 -r sed -i -E \
                    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
                    -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g'
                # A styleable that redeclares a framework attribute's format, and macros
                # (inlined where they are used), are newer than aapt 1.
                find "$dir/res" -name '*.xml' -path '*/values*' -print0 | xargs -0 -r sed -i -E \
                    -e 's#<attr format="[^"]*" name="(android:[^"]*)"[[:space:]]*/>#<attr name="\1"/>#g' \
                    -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item type="dimen" name="\1" format="fraction">\2</item>#g'
                cat "$dir"/res/values*/*.xml 2>/dev/null | sed -n -E \
                    's#.*<macro name="([^"]+)">([^<]*)</macro>.*#s|@macro/\1"|\2"|g; s|@macro/\1<|\2<|g#p' > "$dir/macros.sed"
                # Resources for API 30 and later need a newer framework than aapt's.
                find "$dir/res" -maxdepth 1 -type d -regex '.*-v3[0-9]' -exec rm -rf {} +
                # Ids that a layout uses before the line that declares them.
                comm -23 <(grep -rhoE '@\+id/[A-Za-z0-9_]+' "$dir/res" | sed 's#@+id/##' | sort -u) \
                         <(grep -rhoE 'type="id" name="[^"]+"' "$dir/res/values" | sed -E 's#.*name="([^"]+)"#\1#' | sort -u) \
                    | sed -E 's#.*#    <item type="id" name="&"/>#' > "$dir/ids.txt"
                { echo '<resources>'; cat "$dir/ids.txt"; echo '</resources>'; } > "$dir/res/values/aar_ids.xml"
                if [ -s "$dir/macros.sed" ]; then
                    find "$dir/res" -name '*.xml' -print0 | xargs -0 -r sed -i -E -f "$dir/macros.sed" -e '/<macro /d'
                fi
            fi
        fi
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then
                unzip -q -o "$jar" -d "$2" -x 'META-INF/*' 2>/dev/null || unzip -q -o "$jar" -d "$2"
            fi
        done
    done
    return 0
}

unpack "$target/aar" "$target/classes"
unpack "$target/aar-test" "$target/test-classes"

args=(package -f -m --auto-add-overlay --no-version-vectors
      -M "$base/src/main/AndroidManifest.xml" -I "$framework"
      -S "$base/src/main/res")
[ -d "$base/src/main/assets" ] && args+=(-A "$base/src/main/assets")
packages=()
for dir in "$target"/aar/*/; do
    dir=${dir%/}
    [ -d "$dir/res" ] && args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt "${args[@]}" -J "$target/generated-sources/r" --extra-packages "$extra" -F "$target/resources.ap_"
