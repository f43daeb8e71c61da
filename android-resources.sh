#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied, puts their
# classes on the class path, and compiles the app's and the AARs' resources with Debian's aapt
# into R sources and target/resources.ap_, which Robolectric reads as the app's resources.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/generated-sources/r $T/classes $T/test-classes/com/android/tools

res=()
packages=()
for aar in $T/aars/*.aar $T/test-aars/*.aar; do
    name=$(basename "$aar" .aar)
    # Every AAR of the app is among the test ones too; the first copy wins.
    [ -d $T/aar/"$name" ] && continue
    unzip -qo "$aar" -d $T/aar/"$name"
    case "$aar" in
        $T/aars/*) out=$T/classes ;;
        *) out=$T/test-classes ;;
    esac
    for jar in $T/aar/"$name"/classes.jar $T/aar/"$name"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $out
    done
    [ "$out" = $T/classes ] || continue
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $T/aar/"$name"/AndroidManifest.xml | head -n 1)")
    if [ -d $T/aar/"$name"/res ]; then
        # aapt 1 rejects <id name="…"/> in values files; <item type="id"> says the same.
        find $T/aar/"$name"/res -path '*/values*' -name '*.xml' -exec \
            sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
        res+=(-S $T/aar/"$name"/res)
    fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK \
    -S src/main/res "${res[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J $T/generated-sources/r -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
PROPS
