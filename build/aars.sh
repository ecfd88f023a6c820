#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied,
# puts their classes on the class paths, writes BuildConfig, and runs Debian's aapt over the app's
# resources and the libraries' ones, making R for every package and the resource file Robolectric loads.
# Arguments: build directory, build type, version code, version name, server URL.
set -euo pipefail
build=$1 build_type=$2 version_code=$3 version_name=$4 server_url=$5
root=$(cd "$(dirname "$0")/.." && pwd)
app_package=au.com.tellatro.visualizerpro
gen=$build/generated-sources/r
mkdir -p "$gen" "$build/classes" "$build/test-classes/com/android/tools" "$build/tmp"

res_args=()
packages=()
# unpack <aar> <classes dir>: once per AAR (a marker file; zip entry dates make timestamp checks lie).
unpack() {
    local aar=$1 classes=$2 dir
    dir=$build/aars/unpacked/${aar#"$build"/aars/*/}
    dir=${dir%.aar}
    if [ ! -f "$dir/.unpacked" ]; then
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
        done
        touch "$dir/.unpacked"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
}

while IFS= read -r aar; do
    unpack "$aar" "$build/classes"
done < <(find "$build/aars/main" -name '*.aar' 2>/dev/null | sort)
while IFS= read -r aar; do
    # Test scope lists the compile-scope AARs too; only the test-only ones go to test-classes.
    [ -f "$build/aars/main/${aar#"$build"/aars/test/}" ] && continue
    unpack "$aar" "$build/test-classes"
done < <(find "$build/aars/test" -name '*.aar' 2>/dev/null | sort)

debug=false
[ "$build_type" = debug ] && debug=true
mkdir -p "$gen/au/com/tellatro/visualizerpro"
cat > "$gen/au/com/tellatro/visualizerpro/BuildConfig.java" <<EOF
/**
 * Automatically generated file. DO NOT MODIFY
 */
package $app_package;

public final class BuildConfig {
  public static final boolean DEBUG = $debug;
  public static final String APPLICATION_ID = "$app_package";
  public static final String BUILD_TYPE = "$build_type";
  public static final int VERSION_CODE = $version_code;
  public static final String VERSION_NAME = "$version_name";
  // Field from build type: $build_type
  public static final String SERVER_URL = "$server_url";
}
EOF

extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx "$app_package" | paste -sd: -)
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" \
    -S "$root/src/main/res" "${res_args[@]}" \
    -A "$root/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$gen" --extra-packages "$extra" \
    -F "$build/resources.ap_"

cat > "$build/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$build/resources.ap_
android_custom_package=$app_package
EOF
