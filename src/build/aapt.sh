#!/bin/bash
# Android resources and library classes for a Gradle-less Maven build (run by exec-maven-plugin
# in generate-sources, after dependency:copy-dependencies has put every AAR in target/aar-files/):
# 0) unzip each AAR to target/aar/<artifactId>-<version>/; 1) unzip its classes.jar (and libs/*.jar)
# into target/classes, so javac and surefire see them; 2) patch AAR res that aapt v1 with an API 29
# framework can't read; 3) aapt -> target/app.ap_ and R.java for the app's packages (all ids) and
# for each library package (its R.txt symbols); 4) com/android/tools/test_config.properties.
set -euo pipefail
APP_PKG=br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera
EXTRA=br.com.ralratro.mobitsplaza.integradoreasypromo:br.com.ralratro.mobitsplaza.integradorestacionamento
FW=/usr/share/android-framework-res/framework-res.apk
B=$(pwd); T=$(realpath -m "${1:-target}"); A=$T/aar
command -v aapt >/dev/null && [ -f $FW ] || { echo "need: apt-get install -y aapt android-framework-res" >&2; exit 1; }
mkdir -p $A $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
# 4) Robolectric's build-system config (read by RobolectricTestRunner)
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/app.ap_
android_custom_package=$APP_PKG
P
# nothing changed since the last run: keep R.java as is, so javac's incremental check holds
[ -f $T/app.ap_ ] && [ -z "$(find src/main/res $(ls -d src/main/assets 2>/dev/null) src/main/AndroidManifest.xml $0 pom.xml $T/aar-files -newer $T/app.ap_ | head -1)" ] && exit 0

# 0) unpack AARs (again only when the .aar is newer)
for f in $T/aar-files/*.aar; do
  d=$A/$(basename $f .aar)
  if [ ! -d $d ] || [ $f -nt $d ]; then
    rm -rf $d; unzip -qo $f -d $d
  fi
done

# 1) library classes
for j in $A/*/classes.jar $A/*/libs/*.jar; do
  [ -f "$j" ] && unzip -qo "$j" -d $T/classes
done
rm -rf $T/classes/module-info.class $T/classes/META-INF/versions

# 2) res fixes (idempotent). API 30+ qualified dirs need a newer framework: drop them.
find $A -depth -type d -regextype posix-extended -regex '.*/res/[^/]*-v[3-9][0-9]' -exec rm -rf {} +
# AAPT2-only <macro>: inline @macro/x, drop the definitions
grep -rhoE '<macro name="[^"]+">[^<]*</macro>' $A/*/res/values* 2>/dev/null \
  | sed -E 's#<macro name="([^"]+)">([^<]*)</macro>#s|@macro/\1\\b|\2|g#' > $T/macros.sed || true
[ -s $T/macros.sed ] && grep -rlE '@macro/|<macro ' $A/*/res | xargs -r sed -i -E -f $T/macros.sed -f $T/macros.sed -e 's#<macro name="[^"]+">[^<]*</macro>##g'
# values: <id/> shorthand, format= on android: attrs, N% dimens, android:lStar (API 31)
find $A -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
  -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
  -e 's#<dimen name="([^"]+)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' \
  -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g'
# layouts etc.: aapt v1 wants @+id for forward references
find $A -path '*/res/*' ! -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g' -e 's# android:lStar="[^"]*"##g'

# 3) aapt: full R (constant ids) for the app's own packages; for each library package an
#    R with only the symbols of its R.txt (as Gradle does), with the app's ids
S=(); P=$EXTRA; mkdir -p $T/rtxt
for d in $A/*/; do
  [ -d $d/res ] && S+=(-S $d/res)
  [ -f $d/AndroidManifest.xml ] || continue
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
  [ -n "$p" ] || continue
  if [ -f $d/R.txt ]; then [ -s $d/R.txt ] && cat $d/R.txt >> $T/rtxt/$p; else P=$P:$p; fi
done
rm -rf $T/generated-sources/r/*
[ -d src/main/assets ] && S+=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  -I $FW -J $T/generated-sources/r --extra-packages $P --output-text-symbols $T -F $T/app.ap_
for f in $T/rtxt/*; do
  p=$(basename $f); o=$T/generated-sources/r/${p//.//}; mkdir -p $o
  awk -v pkg=$p 'NR==FNR { v[$2" "$3]=$0; next }
    !(($2" "$3) in done) { k=$2" "$3; done[k]=1; if (!($2 in seen)) { seen[$2]=1; types[++n]=$2 }
      # a symbol the app lacks (e.g. only in a dropped -v31 dir) gets id 0, so no NoSuchFieldError
      body[$2]=body[$2] ((k in v) ? v[k] : ($2=="styleable" ? $0 : $1" "$2" "$3" 0")) "\n" }
    END { print "package " pkg ";\npublic final class R {"
      for (i=1;i<=n;i++) { t=types[i]; print "  public static final class " t " {"
        m=split(body[t], L, "\n"); for (j=1;j<m;j++) { split(L[j], F, " "); val=L[j]; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", val)
          print "    public static final " F[1] " " F[3] " = " val ";" }
        print "  }" }
      print "}" }' $T/R.txt $f > $o/R.java
done
rm -rf $T/rtxt
