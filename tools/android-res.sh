#!/usr/bin/env bash
# Runs in generate-sources (exec-maven-plugin), after maven-dependency-plugin copied the AARs to
# target/aars/{main,test}/*.aar. Puts each AAR's classes.jar (and libs/*.jar) into target/classes
# (main; also kept in target/aar-classes for kapt, whose class path leaves target/classes out) or
# target/test-classes (test); runs aapt over src/main/res + every main AAR's res/ to make
# R.java for the three libraries and each AAR package (target/generated-sources/r) and target/resources.ap_;
# writes Robolectric's com/android/tools/test_config.properties.
set -euo pipefail
base=$(cd "$1" && pwd); target="$base/target"
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$framework" ] || bash "$base/tools/install-android-tools.sh"

mkdir -p "$target/classes" "$target/aar-classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res_args=(); pkgs=()
for scope in main test; do
  out="$target/aar-classes"; [ "$scope" = test ] && out="$target/test-classes"
  for aar in "$target/aars/$scope"/*.aar; do
    [ -f "$aar" ] || continue
    dir="${aar%.aar}"; rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
    done
    [ "$scope" = main ] || continue
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
    if [ -d "$dir/res" ]; then
      # Two rewrites for aapt v1, whose framework-res is API 29:
      # - <id name="x"/> (aapt2 shorthand, in lifecycle, savedstate, activity) -> <item name="x" type="id"/>
      # - android:lStar (API 31) in androidx.core >= 1.7's ColorStateListItem styleable becomes a local
      #   attr android_lStar, so R.styleable.ColorStateListItem_android_lStar still exists for core's code.
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item name="\1" type="id"/>#g' \
        -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' {} +
      res_args+=(-S "$dir/res")
    fi
  done
done

cp -a "$target/aar-classes/." "$target/classes/"

pkgs+=(com.allalin.articlelibrary com.allalin.pageslibrary com.allalin.pdflibrary)
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -I "$framework" --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.imo.stmp
PROPS
