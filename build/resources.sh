#!/bin/sh
# Build step run by Maven in generate-sources: unpacks the AARs that copy-dependencies left in
# target/aars (main ones into target/classes, test-only ones into target/test-classes), then has
# Debian's aapt make com.talrator.mysdk.core.R and the resource package Robolectric loads.
set -e
T=target
mkdir -p $T/aars/x $T/classes $T/test-classes $T/generated-sources/r
res=""
packages=""
for kind in main test; do
    out=$T/classes
    [ $kind = test ] && out=$T/test-classes
    for aar in $T/aars/$kind/*.aar; do
        [ -f "$aar" ] || continue
        dir=$T/aars/x/$(basename "$aar" .aar)
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir"
            (cd "$dir" && jar xf "$OLDPWD/$aar")
        fi
        [ -f "$dir/classes.jar" ] && (cd $out && jar xf "$OLDPWD/$dir/classes.jar")
        if [ $kind = main ] && [ -d "$dir/res" ] && [ -n "$(ls "$dir/res")" ]; then
            res="$res -S $dir/res"
            pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
            packages="$packages${packages:+:}$pkg"
        fi
    done
done
rm -f $T/generated-sources/resources.ap_
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    ${packages:+--extra-packages $packages} \
    -J $T/generated-sources/r -F $T/generated-sources/resources.ap_
test -f $T/generated-sources/resources.ap_
