#!/usr/bin/env bash
# Maven puts no AAR on a class path: this extracts the classes.jar of each AAR that pom.xml here
# names into one jar and installs it as local.android:android-libs:1, which the project's pom uses.
set -euo pipefail
cd "$(dirname "$0")"
out=../target/aar
mvn -q -f pom.xml dependency:copy-dependencies -DincludeTypes=aar -DoutputDirectory="$out"
rm -rf "$out/classes" && mkdir -p "$out/classes"
for aar in "$out"/*.aar; do
  unzip -qo "$aar" classes.jar -d "$out/x" && unzip -qo "$out/x/classes.jar" -d "$out/classes"
done
jar cf "$out/android-libs.jar" -C "$out/classes" .
# AppCompat and androidx.startup read their libraries' R at run time: their resources are compiled here, and the
# pom's aapt2 step links them with the app's.
for lib in core appcompat-resources appcompat startup-runtime; do
  rm -rf "$out/x" && unzip -qo "$out/$lib"-[0-9]*.aar 'res/*' -d "$out/x"
  aapt2 compile --dir "$out/x/res" -o "$out/$lib-res.zip"
done
mvn -q install:install-file -Dfile="$out/android-libs.jar" -DpomFile=pom.xml
