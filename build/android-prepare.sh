#!/bin/sh
# Unpacks the AAR/apklib libraries into the class output and runs aapt to make R and the resource table.
# $1: the build directory (default target).
set -e
out=$(cd "${1:-target}" && pwd)
cd "$out/aar"
for a in *.aar *.apklib; do mkdir -p "${a%.*}" && (cd "${a%.*}" && jar xf "../$a"); done
mkdir -p ../classes ../generated-sources/r ../generated-sources/vpi/com/viewpagerindicator
for a in *.aar; do
  for j in "${a%.aar}/classes.jar" "${a%.aar}"/libs/*.jar; do [ -f "$j" ] && (cd ../classes && jar xf "../aar/$j"); done
done
cp library-2.4.1/src/com/viewpagerindicator/CirclePageIndicator.java library-2.4.1/src/com/viewpagerindicator/PageIndicator.java ../generated-sources/vpi/com/viewpagerindicator/
cd - >/dev/null
aapt package -f -m --auto-add-overlay --extra-packages com.viewpagerindicator:com.google.android.gms \
  -M src/main/AndroidManifest.xml -S src/main/res -S "$out/aar/library-2.4.1/res" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out/generated-sources/r" -F "$out/resources.ap_"
