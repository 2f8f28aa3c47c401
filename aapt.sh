#!/usr/bin/env bash
# Run by Maven (pom.xml, generate-sources): unpacks the AARs that copy-dependencies put in
# target/dependency, puts their classes on the class path and compiles src/main/res with their
# resources into the R classes and target/resources.ap_ that Robolectric loads.
set -e
cd "$(dirname "$0")"
T=target
U=$T/aar
rm -rf "$U" "$T/generated-sources/r"
mkdir -p "$U/ids/values" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
packages=()
resources=()
for scope in compile runtime test; do
    for aar in "$T"/dependency/$scope/*.aar; do
        [ -e "$aar" ] || continue
        dir=$U/$(basename "$aar" .aar)
        unzip -qo "$aar" -d "$dir"
        out=$T/classes
        [ $scope = test ] && out=$T/test-classes
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qo "$jar" -d "$out"
        done
        [ $scope = test ] && continue
        if [ -d "$dir/res" ]; then
            # aapt 1 reads neither <id name="x"/> nor a format on an android: attribute
            find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E \
                -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
                -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
            resources+=(-S "$dir/res")
        fi
        if [ -f "$dir/R.txt" ]; then
            package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -n 1 | cut -d'"' -f2)
            # androidx.cardview.R is a source file of the app
            [ "$package" != androidx.cardview ] && packages+=("$package")
            awk '$2 == "id" { print $3 }' "$dir/R.txt" >> "$U/ids.txt"
        fi
    done
done
{
    echo '<resources>'
    sort -u "$U/ids.txt" | sed 's#.*#    <item type="id" name="&"/>#'
    echo '</resources>'
} > "$U/ids/values/ids.xml"
aapt package -f -m --auto-add-overlay \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -M src/main/AndroidManifest.xml -S src/main/res "${resources[@]}" -S "$U/ids" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"
