#!/usr/bin/env bash
# Unpacks each AAR (classes into target/classes, test-only ones into target/test-classes, res into
# target/aar-res) and runs Debian's aapt over the app's res and the AARs' res to make R and app.ap_.
set -euo pipefail
target=$1; framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
main=$root/001_app/src/main
gen=$target/generated-sources/r
mkdir -p "$target/classes" "$target/test-classes" "$target/aar-res" "$gen"
stamp=$target/aar-res/.stamp
unpack() { # aar, classes dir
  local aar=$1 out=$2 name; name=$(basename "$aar" .aar)
  local dir=$target/aar-res/$name
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -x 'META-INF/*' -d "$out" 2>/dev/null
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$out" 2>/dev/null; done
  if [ -d "$dir/res" ]; then
    grep -rl '<id name=' "$dir/res" 2>/dev/null | xargs -r sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' || true
    # aapt v1 takes a format on an android: attribute in a styleable as its redefinition (constraintlayout).
    grep -rl '<attr format="[^"]*" name="android:' "$dir/res" 2>/dev/null | xargs -r sed -i -E 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' || true
  fi
  return 0
}
if [ ! -f "$stamp" ] || [ -n "$(find "$target/aar" "$target/aar-test" -newer "$stamp" -name '*.aar' 2>/dev/null)" ]; then
  for aar in "$target"/aar/*.aar; do unpack "$aar" "$target/classes"; done
  for aar in "$target"/aar-test/*.aar; do [ -f "$aar" ] && unpack "$aar" "$target/test-classes"; done
  touch "$stamp"
fi
args=(); pkgs=()
for aar in "$target"/aar/*.aar; do
  dir=$target/aar-res/$(basename "$aar" .aar)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    args+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
[ -d "$main/assets" ] && args+=(-A "$main/assets")
aapt package -f -m --auto-add-overlay -J "$gen" -M "$main/AndroidManifest.xml" -S "$main/res" "${args[@]}" \
  --extra-packages "$extra" -I "$framework" -F "$target/app.ap_" >/dev/null
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/app.ap_
android_merged_manifest=$main/AndroidManifest.xml
android_custom_package=com.melrizo.player
PROPS
