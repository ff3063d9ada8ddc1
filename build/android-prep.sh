#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin copied every
# AAR and apklib dependency into TARGET/aar-files/ (named groupId.artifactId.aar/.apklib).
#  1. unzip each; classes.jar (+ libs/*.jar) of an AAR -> TARGET/classes (compile + test class path);
#     src/ of an apklib -> TARGET/generated-sources/apklib (compiled with the app)
#  2. aapt: R.java for the app package, the extra packages and every library package
#           -> TARGET/generated-sources/r ; resource apk -> TARGET/android/resources.ap_
#  3. TARGET/test-classes/com/android/tools/test_config.properties for Robolectric
# Usage: android-prep.sh BASEDIR TARGET APP_PACKAGE [EXTRA_PACKAGES colon-separated]
# Needs: apt-get install -y aapt android-framework-res unzip
set -euo pipefail
base=$1 target=$2 pkg=$3 extra=${4:-}
libs=$target/aars classes=$target/classes gen=$target/generated-sources/r
apksrc=$target/generated-sources/apklib out=$target/android
framework=/usr/share/android-framework-res/framework-res.apk
manifest=$base/src/main/AndroidManifest.xml
for t in aapt unzip; do
  command -v $t >/dev/null || { echo "missing $t: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f "$framework" ] || { echo "missing $framework: apt-get install -y android-framework-res" >&2; exit 1; }

rm -rf "$gen" "$apksrc" "$libs"
mkdir -p "$gen" "$apksrc" "$libs" "$classes" "$out" "$target/test-classes/com/android/tools"

libres=() libpkgs=()
for f in "$target"/aar-files/*; do
  name=$(basename "$f"); d=$libs/${name%.*}
  unzip -q -o "$f" -d "$d"
  case $f in
    *.aar)
      [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$classes"
      for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$classes"; done
      needs_r=$([ -s "$d/R.txt" ] && echo y || echo n) ;;   # empty R.txt: its code reads no R
    *.apklib)
      [ -d "$d/src" ] && cp -r "$d/src/." "$apksrc/"
      needs_r=$([ -d "$d/res" ] && echo y || echo n) ;;
  esac
  [ -d "$d/res" ] && libres+=(-S "$d/res")
  if [ "$needs_r" = y ]; then
    libpkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
rm -f "$classes/META-INF/MANIFEST.MF"   # from the classes.jars; the jar plugin writes its own
pkgs=$(IFS=:; echo "${extra:+$extra:}${libpkgs[*]}")

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
# -S: the left-most wins, so the app's res first; --auto-add-overlay lets later dirs add new names.
# --extra-packages: the same R (all resources, final ids) is written in each of these packages.
aapt package -f -m --auto-add-overlay \
  -M "$manifest" -I "$framework" \
  -S "$base/src/main/res" "${libres[@]}" "${assets[@]}" \
  -J "$gen" --extra-packages "$pkgs" \
  -F "$out/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$out/resources.ap_
android_custom_package=$pkg
PROPS
