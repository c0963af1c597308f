#!/usr/bin/env bash
# Called by the pom (generate-sources): unpacks the AARs that Maven copied, puts their classes on
# the class path (target/classes) and makes R and the resource table with Debian's aapt.
# Usage: aapt.sh <folder of the .aar files> <folder for R.java> <target folder>
set -euo pipefail
aars=$1 rdir=$2 target=$3
top=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$rdir" "$target/classes"
res=() packages=()
for aar in "$aars"/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes"
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"; done
    # The androidx AARs' res clashes with the support library's: only these groups go to aapt.
    case ${aar##*/} in
        com.android.support.*|android.arch.*|com.journeyapps.*|com.google.maps.android.*) ;;
        *) continue ;;
    esac
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$rdir" -M "$top/src/main/AndroidManifest.xml" \
    -S "$top/src/main/res" "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" -F "$target/smilekidschoolbus.ap_"
# Robolectric reads the resource table and the manifest through this file.
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/smilekidschoolbus.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=com.evronia.smilekidschoolbus
EOF
