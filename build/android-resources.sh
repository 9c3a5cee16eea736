#!/usr/bin/env bash
# Android resource + AAR glue for a Maven build (no Android SDK, no Gradle).
# usage: android-resources.sh main|test BASEDIR TARGETDIR FRAMEWORK_RES_APK
#  main: AAR classes.jar/libs/*.jar -> target/classes; aapt (Debian, v1) compiles
#        src/main/res + every AAR's res/ -> target/generated-sources/r/**/R.java
#        (app package + --extra-packages for each library package, same ids),
#        target/android/resources.ap_ (binary resource APK read by Robolectric),
#        and target/test-classes/com/android/tools/test_config.properties.
#  test: test-only AARs (e.g. androidx.test:monitor) classes -> target/test-classes
set -euo pipefail
mode=$1 base=$2 target=$3 fw=$4

unjar() { # jar dest ; unzip exit 11 = "nothing matched" (empty jar)
  local rc=0
  unzip -qo "$1" -d "$2" || rc=$?
  [ $rc -eq 0 ] || [ $rc -eq 11 ] || { echo "unzip $1 failed ($rc)" >&2; exit $rc; }
}

explode() { # dir-of-.aar-files -> dir-of-exploded-aars
  mkdir -p "$2"
  local a n d
  for d in "$2"/*/; do   # drop exploded AARs that are no longer dependencies
    n=$(basename "$d"); [ -e "$1/$n.aar" ] || rm -rf "$d"
  done
  for a in "$1"/*.aar; do
    n=$(basename "$a" .aar)
    [ -d "$2/$n" ] && [ "$2/$n" -nt "$a" ] && continue
    rm -rf "$2/$n"; mkdir -p "$2/$n"
    unzip -qo "$a" -d "$2/$n"
    sanitize_res "$2/$n/res"
  done
}
sanitize_res() { # down-level aapt2-era AAR res/ for aapt v1 (see sanitize_res.py)
  [ -d "$1" ] || return 0
  python3 "$(dirname "$0")/sanitize_res.py" "$1"
}
shopt -s nullglob

if [ "$mode" = test ]; then
  mkdir -p "$target/test-classes"
  explode "$target/aar-files/test" "$target/test-aars"
  for d in "$target"/test-aars/*/; do
    n=$(basename "$d")
    [ -f "$target/aar-files/main/$n.aar" ] && continue      # already on the main class path
    [ -f "$d/classes.jar" ] && unjar "$d/classes.jar" "$target/test-classes"
    for j in "$d"/libs/*.jar; do unjar "$j" "$target/test-classes"; done
  done
  exit 0
fi

aars=$target/aars
gen=$target/generated-sources/r
out=$target/android
rm -rf "$gen" "$out"
mkdir -p "$gen" "$out" "$target/classes" "$target/test-classes/com/android/tools" "$target/tmp"

# AARs still built against the old support library (android.support.*) are rewritten to AndroidX
# with Jetifier (jetifier-processor from Maven Central, copied to target/jetifier-lib by the pom).
needs_jetify() { # aar
  local tmp; tmp=$(mktemp)
  unzip -p "$1" classes.jar > "$tmp" 2>/dev/null || true
  local r=1
  if [ -s "$tmp" ] && unzip -p "$tmp" 2>/dev/null | grep -aE 'android/support/(annotation|design|v7|v13|v14|v4/(app|content|graphics|util|view|widget|text|os))/' >/dev/null; then r=0; fi
  rm -f "$tmp"; return $r
}
jet=$target/aar-files/jetified
mkdir -p "$jet"
pairs=()
for a in "$target"/aar-files/main/*.aar; do
  n=$(basename "$a")
  [ -f "$jet/$n" ] && [ "$jet/$n" -nt "$a" ] && continue
  case "$n" in androidx.*|com.google.*) continue;; esac   # already AndroidX (AIDL keeps android.support.v4 names)
  if needs_jetify "$a"; then pairs+=("$a" "$jet/$n"); fi
done
if [ ${#pairs[@]} -gt 0 ]; then
  "${JAVA_BIN:-java}" -cp "$target/jetifier-lib/*" "$base/build/Jetify.java" "${pairs[@]}"
fi
# the aar set to explode: jetified copy where there is one
mkdir -p "$target/aar-files/effective"
rm -f "$target"/aar-files/effective/*.aar
for a in "$target"/aar-files/main/*.aar; do
  n=$(basename "$a")
  if [ -f "$jet/$n" ]; then ln -s "$jet/$n" "$target/aar-files/effective/$n"; else ln -s "$a" "$target/aar-files/effective/$n"; fi
done
explode "$target/aar-files/effective" "$aars"
res_args=(-S "$base/src/main/res")
pkgs=()
for d in "$aars"/*/; do
  [ -f "$d/classes.jar" ] && unjar "$d/classes.jar" "$target/classes"
  for j in "$d"/libs/*.jar; do unjar "$j" "$target/classes"; done
  [ -d "$d/res" ] && res_args+=(-S "${d%/}/res")
  if [ -s "$d/R.txt" ] || [ -d "$d/res" ]; then
    pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$pkg" ] && pkgs+=("$pkg")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

# assets merged as Android's build merges them: every library's assets/, the app's own over them
# (aapt v1 takes one -A; Iconics' icon fonts, among others, are library assets)
mkdir -p "$out/assets"
for d in "$aars"/*/assets/; do cp -R "$d". "$out/assets/"; done
[ -d "$base/src/main/assets" ] && cp -R "$base/src/main/assets/." "$out/assets/"
assets_args=(-A "$out/assets")

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" \
  "${res_args[@]}" "${assets_args[@]}" \
  -I "$fw" \
  -J "$gen" --extra-packages "$extra" \
  --output-text-symbols "$out" \
  -F "$out/resources.ap_"

# styleable index alias for the dropped android:lStar (library code still reads that field; app:lStar carries the value)
{ grep -rl 'ColorStateListItem_lStar' "$gen" || true; } | xargs -r perl -0pi -e 's/(public static (?:final )?int ColorStateListItem_lStar\s*=\s*(\d+);)/$1\n    public static final int ColorStateListItem_android_lStar=$2;/ unless /ColorStateListItem_android_lStar\s*=/'
cp "$base/src/main/AndroidManifest.xml" "$out/AndroidManifest.xml"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$out/AndroidManifest.xml
android_custom_package=com.goptt.ptt
PROPS
rm -f "$target/classes/META-INF/MANIFEST.MF"
echo "aapt: $(( ${#res_args[@]} / 2 )) res dirs, R for app + $(echo "$extra" | tr ':' '\n' | wc -l) library packages"
