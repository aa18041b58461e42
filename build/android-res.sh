#!/bin/bash
# Makes what the Android build tools would: takes each AAR's classes.jar into target/classes,
# links the AARs' res with src/main/res through Debian's aapt into R.java for every package and
# one resource apk, and writes the test_config.properties that Robolectric reads.
set -e
BASE="$1"; T="$BASE/target"; FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes/com/android/tools" "$T/generated-sources/r"
RES=""; PKGS=""
for f in "$T"/aar/*.aar; do
  d="${f%.aar}"; rm -rf "$d"; mkdir -p "$d"; (cd "$d" && unzip -q "$f")
  [ -f "$d/classes.jar" ] && (cd "$T/classes" && unzip -q -o "$d/classes.jar")
  [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ] || continue
  # Debian's aapt is older than these AARs: <id> tags, android: attrs given a format, and lStar
  find "$d/res" -path '*values*' -name '*.xml' -print0 | xargs -0 perl -0pi -e '
    s#<id name="([^"]+)"\s*/>#<item type="id" name="$1"/>#g;
    s#<id name="([^"]+)">\s*</id>#<item type="id" name="$1"/>#g;
    s#<attr format="[^"]*" name="(android:[^"]+)"\s*/>#<attr name="$1"/>#g;
    s#\s*<attr name="android:lStar"\s*/>##g'
  RES="$RES -S $d/res"
  PKGS="$PKGS:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)"
done
aapt package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" -S "$BASE/src/main/res" $RES \
  -I "$FW" -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "ru.ralveto.sdk$PKGS"
# lStar was left out above; the core library reads its index, which the app's lStar attr serves
find "$T/generated-sources/r" -name R.java -print0 | xargs -0 perl -pi -e \
  's#^(\s*public static (?:final )?int ColorStateListItem_lStar\s*=\s*(\d+);)#$1 public static final int ColorStateListItem_android_lStar = $2;#'
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=ru.bridafen.mobile_v7
PROPS
