#!/usr/bin/env bash
# Android part of the Maven build, run by exec-maven-plugin at generate-sources.
#   $1 = ${project.build.directory}; maven-dependency-plugin has already copied
#        the compile-scope AARs to $1/aar/<artifactId>.aar and the test-only AARs to $1/aar-test/
#   $2 = what aapt links against (-I): Debian's framework-res.apk
# Produces:
#   $1/aar*/<artifactId>/            every AAR exploded
#   $1/classes/, $1/test-classes/    classes.jar (+ libs/*.jar) of every main / test AAR, unpacked:
#                                    Maven never puts an .aar on a class path, but javac and surefire
#                                    always have these two directories on theirs
#   $1/generated-sources/r/          R.java for the app package and for each AAR package with resources
#   $1/resources.ap_                 compiled resources + binary manifest (Robolectric's android_resource_apk)
set -euo pipefail
cd "$(dirname "$0")/.."
T=$1
FW=$2
GEN=$T/generated-sources/r
JAR=${JAVA_HOME:+$JAVA_HOME/bin/}jar

res_args=()
# the library com.prilaren.library is part of this app: its R comes from the app's res
packages=(com.prilaren.library)
explode() { # $1 = directory of *.aar, $2 = where their classes go
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -f "$aar" ] || continue
    local dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && "$JAR" xf "$aar")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then (cd "$2" && "$JAR" xf "$jar"); fi
    done
    rm -f "$2/META-INF/MANIFEST.MF"
    if [ "$2" = "$T/classes" ] && [ -n "$(find "$dir/res" -type f -print -quit 2>/dev/null)" ]; then
      res_args+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)")
    fi
  done
}
explode "$T/aar" "$T/classes"
explode "$T/aar-test" "$T/test-classes"

assets=()
if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
extra=()
if [ ${#packages[@]} -gt 0 ]; then extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")"); fi

rm -rf "$GEN" && mkdir -p "$GEN"
set -x
"${AAPT:-aapt}" package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" \
  "${assets[@]}" \
  -I "$FW" \
  -J "$GEN" \
  "${extra[@]}" \
  -F "$T/resources.ap_"
