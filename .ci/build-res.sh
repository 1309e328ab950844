#!/bin/sh
# Builds R.java and the resource package that Robolectric loads, with the resources of the aar libraries.
set -e
base=$(cd "$(dirname "$0")/.." && pwd)
cd "$1"
mkdir -p generated-sources/r classes
for a in roundedimageview-2.3.0 circleimageview-2.1.0 monitor-1.8.0 wechat-sdk-android-6.8.0; do
  mkdir -p aar/$a && unzip -qo aar/$a.aar -d aar/$a
done
(cd classes && for a in roundedimageview-2.3.0 circleimageview-2.1.0 wechat-sdk-android-6.8.0; do unzip -qo ../aar/$a/classes.jar; done)
cp aar/monitor-1.8.0/classes.jar aar/monitor.jar
aapt package -f -m --auto-add-overlay --extra-packages com.makeramen.roundedimageview:de.hdodenhof.circleimageview \
  -J generated-sources/r -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  -S aar/roundedimageview-2.3.0/res -S aar/circleimageview-2.1.0/res \
  -I /usr/share/android-framework-res/framework-res.apk -F resources.ap_
