#!/usr/bin/env bash
# Unpacks the AARs copied to target/aars (classes into target/classes, res/ for aapt), then has
# Debian's aapt make R for the app and for every library package, and the resource table that
# Robolectric reads through com/android/tools/test_config.properties.
set -e
framework=$1
t=target
mkdir -p $t/classes $t/unpacked $t/generated-sources/r $t/test-classes/com/android/tools
res=() packages=()
for aar in $t/aars/*.aar; do
  dir=$t/unpacked/$(basename "$aar" .aar)
  # Robolectric's own AARs (androidx.test) only give their classes.jar to the tests (surefire).
  case "$aar" in */androidx.test.*)
    [ -d "$dir" ] || { mkdir -p "$dir" && unzip -qo "$aar" classes.jar -d "$dir"; }
    continue;;
  esac
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -qo "$aar" classes.jar 'res/*' AndroidManifest.xml -d "$dir" 2>/dev/null || [ $? -eq 11 ]
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -x 'META-INF/*' -d $t/classes
  fi
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets --extra-packages "$extra" -I "$framework" -F $t/resources.ap_ -J $t/generated-sources/r
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.jalnotor.acr.android
EOF
