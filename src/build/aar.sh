#!/bin/sh
# Unpacks the AARs that dependency:copy left in target/aar: their classes go on the class path (androidx.test's
# on the tests' only), and aapt compiles the app's resources with theirs into target/resources.ap_ and R.
set -e
cd target
for aar in aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
  case $dir in aar/monitor-*) out=test-classes ;; *) out=classes ;; esac
  mkdir -p $out && unzip -qo "$dir/classes.jar" -d $out -x 'META-INF/*'
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res \
  -S aar/facebook-android-sdk-3.23.1/res -S aar/play-services-basement-8.4.0/res \
  -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r \
  --extra-packages com.facebook.android:com.google.android.gms -F resources.ap_
