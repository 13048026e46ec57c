#!/usr/bin/env bash
# Paso de compilación (generate-sources): descomprime las AAR que copia dependency:copy,
# pone sus clases en target/classes (las de pruebas en target/test-classes), compila los
# recursos de la app y de las AAR con aapt (R.java y target/recursos.apk) y deja a
# Robolectric la configuración que busca en com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"

recursos=(-S src/main/res)
paquetes=()
for aar in "$T"/aars/*.aar "$T"/aars-test/*.aar; do
    d=$T/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    destino=$T/classes
    [[ $aar == */aars-test/* ]] && destino=$T/test-classes
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$destino"
    done
    if [[ $aar == */aars/* && -d $d/res ]]; then
        # aapt 1 no admite <id name="..."/> en values
        find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
        recursos+=(-S "$d/res")
    fi
    if [[ $aar == */aars/* && -s $d/R.txt ]]; then
        paquetes+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${recursos[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${paquetes[*]}")" \
    -J "$T/generated-sources/r" -F "$T/recursos.apk"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/recursos.apk
android_custom_package=es.renleza.elmaravillasandroid
EOF
