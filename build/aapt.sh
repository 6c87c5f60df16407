#!/bin/bash
# Run by the build (pom.xml) before compiling. $1 = target directory, where the build copied the AARs
# (aar-files/). It unpacks each AAR, puts its classes on the class path (target/classes, or target/test-classes
# for androidx.test), makes R (app, com.telvanix.wstmeeting.international and each AAR package) and the
# resource apk with Debian's aapt, and writes Robolectric's test_config.properties.
set -e
T="$1"
cd "$(dirname "$0")/.."
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/res-out"
RES=(-S src/main/res)
for f in "$T"/aar-files/*.aar; do
  d="$T/aar/$(basename "$f" .aar)"
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
    rm -rf "$d"; unzip -q -o "$f" 'classes.jar' 'libs/*' 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true
    out="$T/classes"; case "$d" in */androidx.test*) out="$T/test-classes";; esac
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && { unzip -q -o "$j" -x 'META-INF/*' -d "$out" || [ $? -eq 11 ]; }; done
  fi
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && RES+=(-S "$d/res")
done
PKGS=com.telvanix.wstmeeting.international:android.support.compat:android.support.mediacompat:android.support.design
PKGS=$PKGS:android.support.v7.appcompat:android.support.transition:android.support.v7.recyclerview
PKGS=$PKGS:android.support.v7.cardview:android.support.coordinatorlayout
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${RES[@]}" "${ASSETS[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$PKGS" \
  -J "$T/generated-sources/r" -F "$T/res-out/resources.ap_"
B="$(pwd)"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/res-out/resources.ap_
android_merged_assets=$B/src/main/assets
android_custom_package=com.welrobex.meeting
PROPS
