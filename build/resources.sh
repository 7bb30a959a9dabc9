#!/usr/bin/env bash
# The resource step: unpacks the AAR libraries, runs Debian's aapt over the app's and the libraries'
# resources, writes R for the app and for each library package, and Robolectric's test_config.
# Usage: resources.sh BUILD_DIR AAR_LIST_MAIN AAR_LIST_TEST
set -euo pipefail
shopt -s inherit_errexit
root=$(cd "$(dirname "$0")/.." && pwd)
out=$1; main_list=$2; test_list=$3
framework=/usr/share/android-framework-res/framework-res.apk
aars=$out/aar; gen=$out/generated-sources/r; android=$out/android
mkdir -p "$aars" "$gen" "$android" "$out/classes" "$out/test-classes"

split() { tr ':' '\n' < "$1" | grep . || true; }
mapfile -t main_aars < <(split "$main_list")
mapfile -t test_aars < <(split "$test_list")

# A changed AAR set leaves old classes behind: start the unpacked classes anew then.
stamp=$(printf '%s\n' "${main_aars[@]}" "${test_aars[@]}" | md5sum | cut -d' ' -f1)
if [ "$(cat "$aars/.stamp" 2>/dev/null)" != "$stamp" ]; then
  rm -rf "$aars" "$out/classes" "$out/test-classes"
  mkdir -p "$aars" "$out/classes" "$out/test-classes"
fi

unpack() { # $1 aar, $2 classes dir
  local dir=$aars/$(basename "$1" .aar)
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"; unzip -q -o "$1" -d "$dir"
    if [ -d "$dir/res" ]; then # forms aapt v1 does not read
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
        -e 's#<attr[[:space:]]+format="[^"]*"[[:space:]]+(name="android:[^"]*")#<attr \1#g' {} +
      find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qq -o "$jar" -x 'META-INF/*' -d "$2" 2>/dev/null
  done
  [ -d "$dir/res" ] && echo "$dir/res" >> "$android/res-dirs" || true
}
: > "$android/res-dirs"
for a in "${main_aars[@]}"; do unpack "$a" "$out/classes"; done
for a in "${test_aars[@]}"; do
  printf '%s\n' "${main_aars[@]}" | grep -qxF "$a" || unpack "$a" "$out/test-classes"
done
echo "$stamp" > "$aars/.stamp"

args=()
while read -r r; do args+=(-S "$r"); done < "$android/res-dirs"
mkdir -p "$root/src/main/assets"
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$root/src/main/res" "${args[@]}" -A "$root/src/main/assets" -J "$gen" \
  --output-text-symbols "$android" -F "$android/resources.ap_"

# Each library package gets an R with its own symbols and the app's ids.
for a in "${main_aars[@]}"; do
  dir=$aars/$(basename "$a" .aar)
  [ -s "$dir/R.txt" ] || continue
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ "$pkg" = com.galretec.buckle ] && continue
  f=$gen/${pkg//.//}/R.java; mkdir -p "$(dirname "$f")"
  awk -v pkg="$pkg" '
    FNR == NR { v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[$2 " " $3] = v; typ[$2 " " $3] = $1; next }
    { k = $2 " " $3; if (k in val && !(k in seen)) { seen[k] = 1; n[$2]++; body[$2] = body[$2] "    public static " typ[k] " " $3 " = " val[k] ";\n" } }
    END { print "package " pkg ";\npublic final class R {"
          for (t in body) print "  public static final class " t " {\n" body[t] "  }"
          print "}" }' "$android/R.txt" "$dir/R.txt" > "$f"
done

cfg=$out/test-classes/com/android/tools
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<CFG
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_resources=$root/src/main/res
android_merged_assets=$root/src/main/assets
android_resource_apk=$android/resources.ap_
android_custom_package=com.galretec.buckle
CFG
