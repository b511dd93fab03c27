#!/usr/bin/env bash
# Unpacks the fetched AARs onto the class paths and links the app's and the libraries'
# resources with Debian's aapt into R classes and target/resources.ap_ for Robolectric.
set -euo pipefail
T=${1:-target}
AARS=$T/aars
OUT=$T/aar
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $OUT

unpack() { # aar, class folder
  local aar=$1 dest=$2 name
  name=$(basename "$aar" .aar)
  rm -rf "$OUT/$name" && mkdir -p "$OUT/$name"
  unzip -qo "$aar" -d "$OUT/$name"
  [ -f "$OUT/$name/classes.jar" ] && unzip -qo "$OUT/$name/classes.jar" -d "$dest" -x 'META-INF/*'
  for j in "$OUT/$name"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$dest" -x 'META-INF/*'; done
  return 0
}
for a in $AARS/*.aar; do unpack "$a" $T/classes; done
for a in $AARS/test/*.aar; do unpack "$a" $T/test-classes; done

# aapt v1 needs a few rewrites of the libraries' resources.
RES_ARGS=()
PKGS=()
IDS=$T/aar-ids/res/values
mkdir -p $IDS
for a in $AARS/*.aar; do
  d=$OUT/$(basename "$a" .aar)
  [ -d "$d/res" ] || continue
  rm -rf "$d"/res/*-v3[0-9]*
  find "$d/res" -name '*.xml' -path '*values*' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
    -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' \
    -e 's#<dimen name="([^"]*)">([0-9.]+)%</dimen>#<item type="dimen" format="fraction" name="\1">\2%</item>#g'
  RES_ARGS+=(-S "$d/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -n "$pkg" ] && [ -f "$d/classes.jar" ] && unzip -p "$d/classes.jar" | grep -a "${pkg//.//}/R\\$" >/dev/null; then
    PKGS+=("$pkg")
  fi
done
# Every id the libraries list, declared once (their layouts use @id/x without @+id).
{
  echo '<?xml version="1.0" encoding="utf-8"?><resources>'
  cat $OUT/*/R.txt 2>/dev/null | awk '$2=="id"{print $3}' | sort -u | sed 's#.*#<item type="id" name="&"/>#'
  echo '</resources>'
} > $IDS/ids.xml

ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay --min-sdk-version 21 --target-sdk-version 30 \
  -I $FRAMEWORK -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" -S $T/aar-ids/res \
  "${ASSETS[@]}" --extra-packages "$EXTRA" -J $T/generated-sources/r -F $T/resources.ap_

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd $T && pwd)/resources.ap_
android_custom_package=music.bassbooster.equalizer
PROPS
