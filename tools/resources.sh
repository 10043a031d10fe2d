#!/usr/bin/env bash
# Resource step of the build (run by Maven in generate-sources, argument: the target folder).
# 1. Unpacks each AAR that copy-dependencies put in target/aars (apklibs: target/apklibs): its classes go to target/classes
#    (androidx.test ones, Robolectric's own, to target/test-classes), its res folder to aapt.
# 2. Writes target/generated-res/values/public.xml, which pins each resource of src/main/res to
#    the id its name has in a first-commit R.java (tools/public_xml.py).
# 3. Runs Debian's aapt: R classes into target/generated-sources/r, resources and src/main/assets into resources.ap_.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target=${1:-$base/target}
aars=$target/aars
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/generated-res/values"

res_args=()
packages=()
for aar in "$aars"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$aars/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
    fi
    out=$target/classes
    case "$name" in androidx.test*) out=$target/test-classes ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -e "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

# Each apklib (a library's sources and res): unpacked beside it; its src is a source root of the build.
for apklib in "$target"/apklibs/*.apklib; do
    [ -e "$apklib" ] || continue
    dir=${apklib%.apklib}
    [ -d "$dir" ] || unzip -q -o "$apklib" -d "$dir"
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done

# R packages the code imports or names, less those whose R.java the first commit holds.
own=$(cd "$base/src/main/java" && find . -name R.java | sed 's|^\./||;s|/R\.java$||;s|/|.|g' | sort -u)
named=$( (grep -rhoE '\b[a-z][a-z0-9_]*(\.[a-z0-9_]+)+\.R\b' --include=*.java --include=*.kt \
    "$base/src/main/java" "$base/stubs/src/main/java" 2>/dev/null || true) | sed 's/\.R$//' | sort -u)
manifest_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$base/src/main/AndroidManifest.xml" | head -1)
extra=$(printf '%s\n' $named "${packages[@]}" | sort -u | grep -vxF -f <(printf '%s\n' $own "$manifest_package") | paste -sd: -)

python3 "$base/tools/public_xml.py" "$base/src/main/res" "$base/src/main/java" > "$target/generated-res/values/public.xml"

rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$target/generated-res" -S "$base/src/main/res" "${res_args[@]}" \
    -A "$base/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
