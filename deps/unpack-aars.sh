#!/bin/bash
# Unpacks each AAR in $1/aars: classes.jar and libs/*.jar into $1/classes, res/ into $1/aar-res/<name>/res,
# with the AAR's package name in $1/aar-res/<name>/package.
set -e
target="$1"
cd "$target"
rm -rf aar-res aar-tmp && mkdir -p classes aar-res aar-tmp
for aar in aars/*.aar; do
  name=$(basename "$aar" .aar)
  tmp="aar-tmp/$name"
  mkdir -p "$tmp" && unzip -qo "$aar" -d "$tmp"
  for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -qo "$jar" -d classes -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' || [ $? -eq 11 ]; }
  done
  if [ -d "$tmp/res" ] && [ -n "$(ls -A "$tmp/res")" ]; then
    mkdir -p "aar-res/$name"
    cp -r "$tmp/res" "aar-res/$name/res"
    cp "$tmp/R.txt" "aar-res/$name/R.txt" 2>/dev/null || true
    sed -n 's/.*package="\([^"]*\)".*/\1/p' "$tmp/AndroidManifest.xml" | head -1 > "aar-res/$name/package"
  fi
done
rm -rf aar-tmp
