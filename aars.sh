#!/usr/bin/env bash
# Build step, run by Maven in generate-sources with the target folder: unpacks the AARs that the
# dependency plugin listed, puts their classes on the class path (test-only ones on the test class
# path) and has aapt build R and the resource package (with the assets) from src/main/res and the
# AARs' res, in Maven's order.
set -euo pipefail
target=$1
cd "$(dirname "$0")"
gen=$target/generated-sources/r
mkdir -p "$gen" "$target/classes" "$target/test-classes"
args=() pkgs=com.braveren.coloringlib
for aar in $(tr ':' ' ' < "$target/aar/test.txt"); do
  dir=$target/aar/$(basename "$aar" .aar)
  out=$target/test-classes
  grep -qF "$aar" "$target/aar/main.txt" && out=$target/classes
  if [ ! -d "$dir" ]; then
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
  fi
  [ "$out" = "$target/classes" ] || continue
  [ -d "$dir/res" ] && args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  if [ -s "$dir/R.txt" ] && [ "$pkg" != androidx.cardview ]; then pkgs=$pkgs:$pkg; fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${args[@]}" \
  -A src/main/assets -J "$gen" --extra-packages "$pkgs" -F "$target/resources.ap_"
