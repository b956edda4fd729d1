#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the unpacked AARs' classes on the class path,
# links the resources with Debian's aapt (R for the app, adacore and each library) and builds
# Glide's generated API from the app's @GlideModule, then points Robolectric at the linked apk.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/generated-sources/r $T/generated-sources/glide $T/glide $T/test-classes/com/android/tools

res=(-S src/main/res)
pkgs=(gable.sto.adacore)
for a in $T/aar-files/*.aar; do
  d=$T/aar/$(basename "$a" .aar)/
  [ -d "$d" ] && [ "$d" -nt "$a" ] || { rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
    # this aapt reads ids only in their <item type="id"> form
    find "$d" -path '*/res/values*' -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +; }
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
  for j in "$d"libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
  case "$d" in *support-compat*) continue;; esac # only its classes are needed; androidx core holds its resources
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I $FRAMEWORK \
  -J $T/generated-sources/r -F $T/app.ap_ --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
find $T/generated-sources/r -name R.java > $T/r-sources.txt
javac -nowarn -d $T/classes @$T/r-sources.txt

CP="$T/classes:$(cat $T/classpath.txt)"
MODULE=src/main/java/gable/sto/adaarchitecture/ADAGlideModule.java
javac -nowarn -proc:only -processorpath "$(ls $T/glide-compiler/*.jar | tr '\n' ':')" -cp "$CP" \
  -s $T/generated-sources/glide -d $T/glide $MODULE
javac -nowarn -proc:none -cp "$CP" -d $T/classes $MODULE $(find $T/generated-sources/glide -name '*.java')

B=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$B/$T/app.ap_
android_custom_package=gable.sto.adaarchitecture
PROPS
