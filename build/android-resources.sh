#!/usr/bin/env bash
# Puts the AARs that Maven copied into target/aars on the class path (their classes.jar and
# libs/*.jar unpacked into target/classes, test-only ones into target/test-classes), then runs
# aapt once to write every R.java and target/resources.ap_ (the resources Robolectric loads).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar/main" "$T/aar/test" "$T/classes" "$T/test-classes" "$T/generated-sources/r"

unpack() { # $1: folder of AARs, $2: where the AARs go, $3: class output folder
    for aar in "$1"/*.aar; do
        [ -f "$aar" ] || continue
        d="$2/$(basename "$aar" .aar)"
        unzip -qo "$aar" -d "$d"
        for jar in "$d/classes.jar" "$d"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$3" -x 'META-INF/*'
        done
    done
    return 0
}
unpack "$T/aars/main" "$T/aar/main" "$T/classes"
unpack "$T/aars/test" "$T/aar/test" "$T/test-classes"

# A library's R.txt lists its dependencies' resources too: longest first puts consumers first.
args=(); pkgs=()
for d in $(for d in "$T"/aar/main/*; do
        echo "$( [ -f "$d/R.txt" ] && wc -l < "$d/R.txt" || echo 0) $d"; done | sort -rn | cut -d' ' -f2); do
    pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    if [ -d "$d/res" ]; then args+=(-S "$d/res"); fi
    if [ -d "$d/res" ] || [ -s "$d/R.txt" ]; then pkgs+=("$pkg"); fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${args[@]}" \
    -J "$T/generated-sources/r" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -F "$T/resources.ap_"
