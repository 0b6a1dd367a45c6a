#!/bin/sh
# Run by Maven at generate-sources: unpacks the AARs that maven-dependency-plugin copied to target/aar,
# puts their classes into target/classes and runs Debian's aapt to make R and target/res.apk.
set -e
cd target/aar
for f in *.aar; do rm -rf "${f%.aar}"; unzip -qo "$f" -d "${f%.aar}"; done
for j in */classes.jar; do unzip -qo "$j" -d ../classes; done
# aapt v1 does not know the short <id> tag.
sed -i 's/<id name=/<item type="id" name=/' */res/values*/*.xml
res=""; pkgs=""
for d in */res; do
    res="$res -S $d"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d%/res}/AndroidManifest.xml")"
done
mkdir -p ../generated-sources/r
aapt package -f -m --auto-add-overlay -M ../../src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S ../../src/main/res $res \
    --extra-packages "${pkgs#:}" -J ../generated-sources/r -F ../res.apk
