#!/usr/bin/env bash
# Android build steps that Maven cannot do by itself. Called by maven-antrun-plugin:
#   android.sh main BASEDIR BUILDDIR   (generate-sources)
#     unpacks target/aar/main/*.aar (copied there by maven-dependency-plugin), runs Debian's aapt (v1)
#     on the app's res/ plus every AAR's res/ to write R.java (app + each library package) and the
#     resource APK that Robolectric loads, and unzips the AARs' classes into target/classes
#   android.sh test BASEDIR BUILDDIR   (generate-test-sources)
#     unzips the classes of test-scope AARs (androidx.test:monitor, ...) into target/test-classes
set -euo pipefail
mode=$1; base=$2; out=$3
framework=/usr/share/android-framework-res/framework-res.apk   # apt-get install aapt android-framework-res

extract() { # extract ZIP DIR
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}

# unpack each AAR into its own folder: target/aar/<mode>/<file name without .aar>/
unpack_all() { # unpack_all MODE -> prints the unpacked folders, sorted
  local d=$out/aar/$1 f
  [ -d "$d" ] || return 0
  for f in $(find "$d" -maxdepth 1 -name '*.aar' | LC_ALL=C sort); do
    rm -rf "${f%.aar}"
    extract "$f" "${f%.aar}"
    echo "${f%.aar}"
  done
}

classes_into() { # classes_into DEST DIR... : classes.jar and libs/*.jar of each AAR
  local dest=$1 d j; shift
  for d in "$@"; do
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && extract "$j" "$dest"
    done
  done
  rm -f "$dest/META-INF/MANIFEST.MF"
}

case $mode in
main)
  mapfile -t dirs < <(unpack_all main)
  res_args=(-S "$base/src/main/res")   # first -S wins over the later ones (the libraries)
  pkgs=()
  for d in "${dirs[@]}"; do
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
    if [ -s "$d/R.txt" ]; then # the library's code uses its own R class: generate it too
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
  done
  extra=()
  [ ${#pkgs[@]} -gt 0 ] && extra=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")")
  assets=()
  [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
  gen=$out/generated-sources/aapt
  rm -rf "$gen"; mkdir -p "$gen"
  aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    "${res_args[@]}" "${assets[@]}" \
    -J "$gen" "${extra[@]}" \
    -F "$out/resources.ap_"
  classes_into "$out/classes" "${dirs[@]}"
  ;;
test)
  mapfile -t dirs < <(unpack_all test)
  classes_into "$out/test-classes" "${dirs[@]}"
  ;;
*) echo "usage: $0 main|test BASEDIR BUILDDIR" >&2; exit 2 ;;
esac
