#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the support library and Volley AARs into
# target/classes (the test-only ones into target/test-classes), then runs Debian's aapt over the
# app's res and the libraries' res. It gives R for the app and for each library, and the resource
# package that Robolectric loads through com/android/tools/test_config.properties.
set -euo pipefail
alvo=$1
base=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$alvo/classes" "$alvo/test-classes/com/android/tools" "$alvo/generated-sources/r"
res=(-S "$base/src/main/res")
pacotes=()
for a in "$alvo"/aars/main/*.aar "$alvo"/aars/test/*.aar; do
  d="$alvo/aar/$(basename "$a" .aar)"
  classes="$alvo/classes"
  case "$a" in */aars/test/*) classes="$alvo/test-classes" ;; esac
  rm -rf "$d" && mkdir -p "$d" && (cd "$d" && jar xf "$a")
  if [ -f "$d/classes.jar" ]; then (cd "$classes" && jar xf "$d/classes.jar" && rm -rf META-INF); fi
  if [ -d "$d/res" ] && [ "$classes" = "$alvo/classes" ]; then
    res+=(-S "$d/res")
    pacotes+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$alvo/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${pacotes[*]}")" -F "$alvo/app.ap_"
cat > "$alvo/test-classes/com/android/tools/test_config.properties" <<FIM
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$alvo/app.ap_
android_custom_package=br.com.teldazo.artf
FIM
