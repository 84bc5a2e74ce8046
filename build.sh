#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the support library's AARs (Maven puts none on a class
# path) into target/classes, links src/main/res with their resources into target/mlm_app.ap_ for
# Robolectric, and compiles the R classes that aapt writes.
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf aar gen && mkdir -p aar gen classes
res=(-S ../src/main/res)
pkgs=()
for aar in aars/*.aar; do
  dir=aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d classes; fi
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" -J gen -F mlm_app.ap_
javac -nowarn -d classes $(find gen -name R.java)
