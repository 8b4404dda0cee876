#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (target/aars for the app, target/test-aars adds the tests' own),
# puts their classes into target/classes (target/test-classes for test-only ones), and runs Debian's
# aapt over the app's and the app AARs' resources: R sources for the app and for each AAR's package,
# and the resource package that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes" "$t/generated-sources/r"
res=() pkgs=()
for a in "$t"/test-aars/*.aar; do
    n=$(basename "$a" .aar) d="$t/aar/$n" out="$t/classes"
    [ -f "$t/aars/$n.aar" ] || out="$t/test-classes"
    unzip -qo "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out"
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out"; done
    rm -rf "$out/META-INF"
    if [ -d "$d/res" ] && [ "$out" = "$t/classes" ]; then
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    ${extra:+--extra-packages "$extra"} \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" -F "$t/gstech.ap_"
