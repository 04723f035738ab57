#!/usr/bin/env bash
# Android part of the Maven build; exec-maven-plugin runs it in generate-sources:
#   android-res.sh BASEDIR BUILDDIR
# maven-dependency-plugin (copy-dependencies, repository layout, includeTypes=aar) has already
# copied every AAR dependency, transitive ones included, to
#   BUILDDIR/aar/main/<group path>/<a>/<v>/<a>-<v>.aar   compile/provided scope
#   BUILDDIR/aar/test/<group path>/<a>/<v>/<a>-<v>.aar   test scope (androidx.test:monitor, ...)
# This script
#   0. explodes each AAR next to itself (<a>-<v>/: AndroidManifest.xml, classes.jar, res/, R.txt)
#      and its classes.jar + libs/*.jar into <a>-<v>/classes/ (only when the .aar is newer);
#   1. copies those classes into BUILDDIR/classes (main AARs) or BUILDDIR/test-classes
#      (test AARs): javac sees target/classes on its class path, surefire sees both;
#   2. runs aapt once over src/main/res + every library res/: R.java for the app package and for
#      each library package whose code reads <package>.R (--extra-packages) into
#      BUILDDIR/generated-sources/r, and the binary resource APK BUILDDIR/resources.ap_
#      (with src/main/assets);
#   3. writes com/android/tools/test_config.properties into BUILDDIR/test-classes, which
#      Robolectric (binary resources mode) reads to find the manifest and resource APK.
# Needs: aapt + android-framework-res (Debian packages), a JDK; unzip if present (else `jar`).
set -euo pipefail

BASEDIR=$(cd "$1" && pwd)
mkdir -p "$2"
BUILD=$(cd "$2" && pwd)
MAIN_SRC="$BASEDIR/src/main"
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
APP_PACKAGE=$(grep -o 'package="[^"]*"' "$MAIN_SRC/AndroidManifest.xml" | head -1 | cut -d'"' -f2)

command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES not found: apt-get install -y android-framework-res" >&2; exit 1; }

extract() { # zip-file dest-dir
  mkdir -p "$2"
  if command -v unzip >/dev/null && [ -z "${ANDROID_RES_USE_JAR:-}" ]; then
    unzip -qqo "$1" -d "$2"
  else
    (cd "$2" && jar xf "$1")
  fi
}

# 0. explode
for f in $(find "$BUILD/aar" -name '*.aar' 2>/dev/null | sort); do
  d="${f%.aar}"
  if [ ! -f "$d/.exploded" ] || [ "$f" -nt "$d/.exploded" ]; then
    rm -rf "$d"
    extract "$f" "$d"
    mkdir -p "$d/classes"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && extract "$j" "$d/classes"
    done
    rm -f "$d/classes/META-INF/MANIFEST.MF"
    touch "$d/.exploded"
  fi
done

aar_dirs() { # exploded AAR roots under $1
  [ -d "$1" ] || return 0
  find "$1" -name .exploded -printf '%h\n' | sort
}

# 1. library classes onto the class paths
for d in $(aar_dirs "$BUILD/aar/main"); do mkdir -p "$BUILD/classes"; cp -a "$d/classes/." "$BUILD/classes/"; done
for d in $(aar_dirs "$BUILD/aar/test"); do mkdir -p "$BUILD/test-classes"; cp -a "$d/classes/." "$BUILD/test-classes/"; done

# 2. aapt: R.java + resource APK
RES_ARGS=(-S "$MAIN_SRC/res")   # first -S wins: app resources override library ones
EXTRA_PACKAGES=()
for d in $(aar_dirs "$BUILD/aar/main"); do
  if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f -print -quit)" ]; then
    RES_ARGS+=(-S "$d/res")
  fi
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  # library code compiled against its own non-final <package>.R needs that class at run time
  if [ -s "$d/R.txt" ] && [ "$pkg" != "$APP_PACKAGE" ] && grep -rqaF "${pkg//.//}/R\$" "$d/classes"; then
    EXTRA_PACKAGES+=("$pkg")
  fi
done
ASSET_ARGS=()
[ -d "$MAIN_SRC/assets" ] && ASSET_ARGS=(-A "$MAIN_SRC/assets")
EXTRA=$( (( ${#EXTRA_PACKAGES[@]} )) && printf '%s\n' "${EXTRA_PACKAGES[@]}" | sort -u | paste -sd: - || true)

R_DIR="$BUILD/generated-sources/r"
rm -rf "$R_DIR"
mkdir -p "$R_DIR"
CMD=(aapt package -f -m --auto-add-overlay
  -M "$MAIN_SRC/AndroidManifest.xml"
  "${RES_ARGS[@]}" "${ASSET_ARGS[@]}"
  -I "$FRAMEWORK_RES"
  -J "$R_DIR"
  ${EXTRA:+--extra-packages "$EXTRA"}
  -F "$BUILD/resources.ap_")
echo "android-res.sh: ${CMD[*]}" >&2
"${CMD[@]}"

# 3. Robolectric build-system API (RobolectricTestRunner reads it from the test class path)
CFG_DIR="$BUILD/test-classes/com/android/tools"
mkdir -p "$CFG_DIR"
cat > "$CFG_DIR/test_config.properties" <<EOF
android_merged_manifest=$MAIN_SRC/AndroidManifest.xml
android_resource_apk=$BUILD/resources.ap_
android_custom_package=$APP_PACKAGE
EOF
