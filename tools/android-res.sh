#!/usr/bin/env bash
# Resource step of the Maven build (run in 'initialize'):
#  1. unpacks each AAR that maven-dependency-plugin copied to target/aar, its classes into target/classes;
#  2. compiles src/main/res with the AARs' resources by Debian's aapt (Android 10) into target/resources.ap_;
#  3. writes the libraries' R classes to target/generated-sources/r. The app's own R.java is the committed one;
#     src/main/res/values/public.xml pins its numbers.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "android-res: aapt is missing (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$framework" ] || { echo "android-res: $framework is missing (apt-get install android-framework-res)" >&2; exit 1; }

mkdir -p "$target/classes" "$target/generated-sources/r"
res_args=() packages=()
for aar in "$target"/aar/*.aar; do
  dir="${aar%.aar}"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    # aapt 10 knows neither <id name="x"/> nor the API 31 attribute android:lStar
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' {} + 2>/dev/null || true
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
  done
  if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
# aapt 10 has no android:dataExtractionRules (API 31): it reads a copy without that line
sed '/android:dataExtractionRules/d' src/main/AndroidManifest.xml > "$target/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay -0 webp \
  -M "$target/AndroidManifest.xml" -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -I "$framework" -F "$target/resources.ap_" -J "$target/generated-sources/r" \
  ${extra:+--extra-packages "$extra"}
# the committed R.java stays the one source of the app's ids
rm -f "$target/generated-sources/r/com/example/androidemptyproject/R.java"
