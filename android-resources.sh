#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AARs that copy-dependencies left in
# target/dependency/<scope>/<artifact>/, puts their classes on the class path (test-scope ones on
# the test class path) and compiles the app's and the AARs' resources with Debian's aapt into the
# R classes and target/telbenor.apk, which Robolectric loads.
set -euo pipefail
target=$PWD/target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r" src/main/assets
res=()
packages=()
for aar in "$target"/dependency/*/*/*.aar; do
    scope=$(basename "$(dirname "$(dirname "$aar")")")
    dir=$target/aar/$(basename "$aar" .aar)
    rm -rf "$dir"
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    classes=$target/classes
    [ "$scope" = test ] && classes=$target/test-classes
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && (cd "$classes" && jar xf "$jar" && rm -rf META-INF)
    done
    if [ "$scope" != test ] && [ -d "$dir/res" ]; then
        # Debian's aapt refuses <id name="..."/> in values files.
        find "$dir/res" -path '*/values*' -name '*.xml' \
            -exec sed -i 's/<id /<item type="id" /g; s#</id>#</item>#g' {} +
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I "$framework" -J "$target/generated-sources/r" \
    --extra-packages "$extra" -F "$target/telbenor.apk"
