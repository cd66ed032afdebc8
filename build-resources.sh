#!/bin/bash
# Run by Maven in generate-sources: unpacks the aar libraries' classes into target/classes and
# makes R (for the app and each library) and target/resources.ap_ (read by Robolectric) with aapt2.
set -e
cd "$(dirname "$0")/target"
rm -rf aar flat generated-sources/r
mkdir -p aar flat classes generated-sources/r
links=()
packages=()
for file in aars/*.aar; do
    name=$(basename "$file" .aar)
    unzip -qo "$file" -d "aar/$name"
    for jar in "aar/$name"/classes.jar "aar/$name"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d classes
    done
    if [ -n "$(ls -A "aar/$name/res" 2>/dev/null)" ]; then
        aapt2 compile --dir "aar/$name/res" -o "flat/$name.zip"
        links+=(-R "flat/$name.zip")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "aar/$name/AndroidManifest.xml")")
    fi
done
aapt2 compile --dir ../src/main/res -o flat/app.zip
aapt2 link -I /usr/share/android-framework-res/framework-res.apk --manifest ../src/main/AndroidManifest.xml \
    "${links[@]}" -R flat/app.zip --auto-add-overlay --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    --java generated-sources/r -o resources.ap_
