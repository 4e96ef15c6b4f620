#!/usr/bin/env bash
# Builds what the Android Gradle plugin would, for Robolectric as the host (run by Maven in
# generate-sources, after the AARs are copied into target/aar-files):
#  - each AAR's classes.jar (and libs/*.jar) into target/classes, where javac and surefire read them;
#  - Debian's aapt2 compiles the libraries' and the app's res/ and links them against
#    framework-res.apk into the R classes (target/generated-sources/r) and the resource APK;
#  - com/android/tools/test_config.properties tells Robolectric where the APK and manifest are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
AARS=$T/aars
APP=com.selnefen.snackmerchant
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

rm -rf "$AARS" && mkdir -p "$AARS"
for aar in $T/aar-files/*.aar; do
  unzip -qo "$aar" -d "$AARS/$(basename "$aar" .aar)"
done
mkdir -p $T/classes
for d in "$AARS"/*/; do
  for jar in "$d"classes.jar "$d"libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes
  done
done

rm -rf $T/res-flat $T/generated-sources/r
mkdir -p $T/res-flat $T/generated-sources/r $T/assets
inputs=()
packages=()
for d in "$AARS"/*/; do
  name=$(basename "$d")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml | head -n 1)
  # androidx.recyclerview's R is the first commit's own, with fixed ids (build/stable-ids.txt)
  [ -n "$pkg" ] && [ "$pkg" != androidx.recyclerview ] && packages+=("$pkg")
  if [ -d "$d"res ] && [ -n "$(ls -A "$d"res)" ]; then
    aapt2 compile --dir "$d"res -o $T/res-flat/"$name".zip
    inputs+=(-R $T/res-flat/"$name".zip)
  fi
done
# the view binding of video_player_control_view reads the exo_ ids from this package's R
packages+=(com.google.android.exoplayer2)
aapt2 compile --dir src/main/res -o $T/res-flat/app.zip

aapt2 link -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml \
  --auto-add-overlay "${inputs[@]}" -R $T/res-flat/app.zip \
  --stable-ids build/stable-ids.txt \
  --java $T/generated-sources/r --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -o $T/resources.ap_

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$T/assets
android_custom_package=$APP
EOF
