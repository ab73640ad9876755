#!/bin/bash
# Unpacks the AARs that Maven copied, links the app's resources with theirs through Debian's aapt
# (R.java with final ids and a resource APK that Robolectric reads), and makes the stand-in server's
# certificate.
set -e
cd "$(dirname "$0")"
T=target; rm -rf $T/aar; mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
S=""; P=""
for f in $T/aars/*.aar; do
  n=$(basename "$f" .aar); mkdir -p $T/aar/$n; unzip -q -o "$f" -d $T/aar/$n
  dest=$T/classes; case $n in *monitor-*) dest=$T/test-classes;; esac
  [ -f $T/aar/$n/classes.jar ] && { unzip -q -o $T/aar/$n/classes.jar -d $dest -x 'META-INF/*' || [ $? -eq 11 ]; }
  if [ -d $T/aar/$n/res ]; then S="$S -S $T/aar/$n/res"; P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $T/aar/$n/AndroidManifest.xml | head -1)"; fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "${P#:}"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $T/test-classes/com/android/tools/test_config.properties
[ -f $T/stub.p12 ] || keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
  -ext SAN=dns:localhost,ip:127.0.0.1,ip:127.0.0.2,ip:127.0.0.3,ip:127.0.0.4,ip:127.0.0.5,ip:127.0.0.6,ip:127.0.0.7,ip:127.0.0.8 -storetype PKCS12 -keystore $T/stub.p12 -storepass changeit -keypass changeit >/dev/null 2>&1
