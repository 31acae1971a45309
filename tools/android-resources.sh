#!/bin/sh
# Build step run by Maven (generate-sources): unpacks the AAR dependencies that Maven copied to $1/aars, puts their
# classes on the class path (target/classes), and runs Debian's aapt over the app's resources and those of the AARs.
# It writes R for the app, com.alrozo.intelligentlock and each AAR package, the resource package that Robolectric
# loads in its binary mode, and the test_config.properties that points Robolectric at it.
set -e
B="$1"
ROOT="$(pwd)"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$B/aar" "$B/classes" "$B/generated-sources/r" "$B/test-classes/com/android/tools"
RES="-S src/main/res"
PKGS="com.alrozo.intelligentlock"
for f in "$B"/aars/*.aar; do
    n=$(basename "$f" .aar)
    d="$B/aar/$n"
    if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
        rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"
        for j in "$d/classes.jar" "$d"/libs/*.jar; do
            # exit code 1 is unzip's warning, e.g. for Bugly's empty classes.jar
            if [ -f "$j" ]; then unzip -q -o "$j" -d "$B/classes" || [ $? -eq 1 ]; fi
        done
    fi
    if [ -d "$d/res" ]; then RES="$RES -S $d/res"; fi
    if [ -s "$d/R.txt" ]; then
        PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES -I "$FRAMEWORK" \
    -J "$B/generated-sources/r" --extra-packages "$PKGS" -F "$B/resources.ap_"
cat > "$B/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$B/resources.ap_
android_custom_package=com.alrozo.renthouse
PROPS
