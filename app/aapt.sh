#!/bin/bash
# Links the app's resources with those of the AARs: writes R.java for the app's packages and each AAR
# package to <target>/generated-sources/r and the resource apk that Robolectric reads to <target>/resources.ap_.
# Debian's aapt 1 needs a few text rewrites of newer AAR resources first.
set -e
root="$1"; target="$2"; aars="$3"
fixed="$target/aar-res"
rm -rf "$fixed" "$target/generated-sources/r" && mkdir -p "$fixed" "$target/generated-sources/r"
args=(); packages="ru.pelraro.android.optimum.core:ru.pelraro.android.optimum.baseui:ru.pelraro.android.optimum.logic:ru.pelraro.android.optimum.sync"
for dir in "$aars"/*/; do
  name=$(basename "$dir")
  cp -r "$dir/res" "$fixed/$name"
  find "$fixed/$name" -path '*/values*/*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e '/<attr [^>]*name="android:/ s#<attr format="[^"]*" #<attr #; /<attr name="android:/ s# format="[^"]*"##' {} +
  find "$fixed/$name" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
  args+=(-S "$fixed/$name")
done
# The app's assets (the printing font) and the AARs' (pdfbox-android's cmaps and fonts) go into the resource apk as well.
rm -rf "$target/assets" && mkdir -p "$target/assets"
for aar in "$aars"/../aars/*.aar; do unzip -qo "$aar" 'assets/*' -d "$target" 2>/dev/null || true; done
[ -d "$root/src/main/assets" ] && cp -r "$root/src/main/assets/." "$target/assets"
args+=(-A "$target/assets")
aapt package -f -m --auto-add-overlay --no-crunch --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" --extra-packages "$packages" -F "$target/resources.ap_"
# Each AAR package gets an R with only the symbols of its own R.txt, with the app's ids.
python3 "$(dirname "$0")/library-r.py" "$target/generated-sources/r" "$aars"
# The first commit holds the app's Manifest class (its permission constant) itself.
rm -f "$target/generated-sources/r/ru/pelraro/android/optimum/Manifest.java"
