#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AndroidX AARs' classes into target/classes,
# links the app's resources with theirs through Debian's aapt and writes the R classes.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# R packages the code imports; R for com.example.adtesttool is never generated (its R$*.java are given).
CODE_R_PACKAGES="com.dueeeke.videocontroller:com.dueeeke.videoplayer:com.lanlatra.video.modules_index:com.lanlatra.video.modules_player:com.lanlatra.video.modules_user"
# packages that have a given top-level R$anim.java: their generated R loses its nested anim class
GIVEN_ANIM_PACKAGES=$(cd src/main/java && ls */*/*/R\$anim.java */*/*/*/R\$anim.java 2>/dev/null | xargs -n1 dirname | tr / .)

rm -rf "$T/aar-res" "$T/generated-sources/r"
mkdir -p "$T/classes" "$T/aar-res" "$T/generated-sources/r"
res_args=()
packages=()
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar-res/$name"
  mkdir -p "$dir"
  unzip -q -o "$aar" 'classes.jar' 'AndroidManifest.xml' 'res/*' -d "$dir" 2>/dev/null || true
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -x 'META-INF/MANIFEST.MF' -d "$T/classes"
  if [ -d "$dir/res" ]; then
    # aapt v1 knows <id name="x"/> only as <item type="id" name="x"/>
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}"):$CODE_R_PACKAGES
mkdir -p src/main/res
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/resources.apk"
for p in $GIVEN_ANIM_PACKAGES; do
  r="$T/generated-sources/r/${p//.//}/R.java"
  [ -f "$r" ] && perl -0pi -e 's/\n\s*public static final class anim \{.*?\n\s*\}\n/\n/s' "$r"
done
true
