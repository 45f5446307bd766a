#!/usr/bin/env bash
# Build step run by Maven (generate-sources), from the project's root:
#  1. puts the classes of every AAR that Maven fetched into target/aars on the classpath (target/classes, which it
#     empties first);
#  2. stages src/main/java less the pom's exclusion list (argument 1) in target/staged/java, which Kotlin and javac compile;
#  3. builds the bundled app database from its SQL;
#  4. runs Debian's aapt over the app's res and the AARs' res: R for the app and each library package, and the
#     resource apk that Robolectric loads through com/android/tools/test_config.properties.
set -euo pipefail
root=$(pwd)
target=$root/target
classes=$target/classes
mkdir -p "$target/aar" "$target/aar-classes"

packages=()
res_dirs=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$target/aar/$name
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/aar-classes" -x 'META-INF/*'
    done
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_dirs+=(-S "$dir/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages+=("$pkg")
done

# every build compiles the app's classes anew over the AARs' classes, so no class of an excluded file lingers
rm -rf "$classes" && cp -r "$target/aar-classes" "$classes"

rm -rf "$target/staged"
mkdir -p "$target/staged"
cp -as "$root/src/main/java" "$target/staged/java"
for f in ${1:-}; do
  rm -f "$target/staged/java/$f"
done

# assets: src/main/assets, with the bundled app database built from its SQL (databases/tumbleweed.sql)
rm -rf "$target/assets" && cp -r "$root/src/main/assets" "$target/assets"
rm -f "$target/assets/databases/tumbleweed.sqlite3" "$target/assets/databases/tumbleweed.sql"
sqlite3 "$target/assets/databases/tumbleweed.sqlite3" < "$root/src/main/assets/databases/tumbleweed.sql"

gen=$target/generated-sources/r
rm -rf "$gen" && mkdir -p "$gen"
extra=$(printf '%s\n' "${packages[@]}" androidx.appcompat com.cvent.analytics | grep -vx com.pelnenix.bearing | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_dirs[@]}" \
  -A "$target/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" -F "$target/resources.ap_" --extra-packages "$extra"

mkdir -p "$classes/com/android/tools"
cat > "$classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.pelnenix.bearing
EOF
