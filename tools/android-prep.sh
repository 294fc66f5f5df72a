#!/usr/bin/env bash
# Puts the AndroidX AARs on the class path and builds the resource table and R classes with
# Debian's aapt (Maven knows neither). Run by exec-maven-plugin in generate-sources.
set -euo pipefail
T=target
X=$T/aar-x
R=$T/generated-sources/r
rm -rf "$X" "$R" && mkdir -p "$X" "$R" $T/classes $T/test-classes
res=() pkgs=()
for scope in main all; do
  dest=$T/classes; [ $scope = all ] && dest=$T/test-classes
  for aar in $T/aars/$scope/*.aar; do
    name=$(basename "$aar" .aar)
    [ $scope = all ] && [ -e $T/aars/main/$name.aar ] && continue
    d=$X/$name
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"; done
    [ $scope = all ] && continue
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      { grep -rl '<id name=' "$d/res" || true; } | xargs -r sed -i 's#<id name="\([^"]*\)"[^/]*/>#<item type="id" name="\1"/>#g'
      res+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
  done
done
find $T/classes $T/test-classes -name module-info.class -delete

# android:lStar (API 31) is missing from Debian's framework-res: a tiny apk that defines it.
L=$X/lstar && mkdir -p $L/res/values
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > $L/AndroidManifest.xml
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' > $L/res/values/values.xml
aapt package -f -x -M $L/AndroidManifest.xml -S $L/res -F $L/lstar.apk

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f --auto-add-overlay --non-constant-id -m \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I $L/lstar.apk -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" \
  -J $R -F $T/resources.ap_ 2> >(grep -v "^ResourceType W" >&2)
# The app's own R.java is given in src/main/java with pinned ids.
rm -f $R/sl/fisheries/collector/R.java
mkdir -p $T/test-classes/com/android/tools
echo "android_resource_apk=$(pwd)/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
