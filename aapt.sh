#!/usr/bin/env bash
# Makes R.java and the resource apk that Robolectric reads, with Debian's aapt, from
# src/main/res and the res/ of every AAR that Maven unpacked into target/aars; puts each
# AAR's classes on the class path: target/classes for javac and the tests, target/aar-classes.jar for kotlinc.
set -e
fw=$1; t=target
mkdir -p $t/classes $t/generated-sources/r
res=(); pkgs=()
for a in $t/aars/*.aar; do
  d=${a%.aar}/; rm -rf "$d"; unzip -qo "$a" -d "$d"
  for j in "$d"classes.jar "$d"libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $t/aar-classes -x "META-INF/*" 2>/dev/null || true; done
  if [ -d "$d"res ] && [ -n "$(ls -A "$d"res)" ]; then
    res+=(-S "$d"res)
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml | head -1)")
  fi
done
# (see pom.xml for why kotlinc reads them from a jar)
jar cf $t/aar-classes.jar -C $t/aar-classes . && cp -r $t/aar-classes/. $t/classes/
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  "${assets[@]}" -I "$fw" -J $t/generated-sources/r -F $t/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
