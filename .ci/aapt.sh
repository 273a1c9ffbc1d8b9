#!/usr/bin/env bash
# Unpacks the AARs, puts their classes where javac and Robolectric find them (javac cannot read an AAR),
# and makes R.java for the app and for each AAR, and the resource apk that Robolectric reads.
# Called by the pom (generate-sources): aapt.sh <dir of the copied .aar files> <target dir> <framework-res.apk>
set -euo pipefail
aars=$1 target=$2 framework=$3
cd "$(dirname "$0")/.."
args=() packages=()
mkdir -p "$target/classes"
for aar in "$aars"/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
    [ -f "$dir/classes.jar" ] && (cd "$target/classes" && jar xf "$dir/classes.jar")
    [ -d "$dir/res" ] && args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -J "$target/generated-sources/r" -M src/main/AndroidManifest.xml \
    -S src/main/res "${args[@]}" -A src/main/assets -I "$framework" \
    --auto-add-overlay --extra-packages "$extra" -F "$target/resources.ap_"
