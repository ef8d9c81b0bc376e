#!/usr/bin/env bash
# Helper for pom.xml: turns the AARs 
# (copied by maven-dependency-plugin to target/aar-files/) into class-path jars, a merged+filtered resource set, R.java files and a Robolectric test config.
# usage: aar.sh <basedir> <targetdir> <app.package> [local-maven-repo]
set -euo pipefail
BASE=$1 T=$2 PKG=$3 M2=${4:-}
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aar.sh: aapt missing (apt-get install aapt android-framework-res)" >&2; exit 1; }
rm -rf "$T/aar-jars" "$T/aar-res" "$T/aapt-out" "$T/generated-sources/aapt" "$T/public-res"
mkdir -p "$T/aar-jars" "$T/aar-res" "$T/aapt-out" "$T/generated-sources/aapt" "$T/public-res/values" \
         "$T/test-classes/com/android/tools"

# the app's own R.java ships with pinned ids (kept, not regenerated); the library R.java files that
# the first commit ships stay out of the build (pom.xml) and aapt generates those classes
SHIPPED=$PKG
# libraries whose manifest entries the app's jobs need (Picasso sets itself up in its provider)
MERGED_LIBS=com.squareup.picasso

RES_ARGS=() PKGS=()
rm -rf "$T/aars"; mkdir -p "$T/aars"; : > "$T/lib-entries.xml"
for f in "$T"/aar-files/*.aar; do
  n=$(basename "$f" .aar); d="$T/aars/$n"
  unzip -q -o "$f" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' -d "$d" 2>/dev/null || true
  [ -f "$d/classes.jar" ] && cp "$d/classes.jar" "$T/aar-jars/$n.jar"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && cp "$j" "$T/aar-jars/$n-$(basename "$j")"; done
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" 2>/dev/null | head -1)
  if [ -n "$p" ] && [ "$p" != "$PKG" ] && ! grep -qx "$p" <<<"$SHIPPED"; then PKGS+=("$p"); fi
  grep -qx "$p" <<<"$MERGED_LIBS" && perl -0ne 'print $1 if m#<application[^>]*>(.*?)</application>#s' "$d/AndroidManifest.xml" >> "$T/lib-entries.xml"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    cp -r "$d/res" "$T/aar-res/$n"
    RES_ARGS+=(-S "$T/aar-res/$n")
  fi
done
# pre-AndroidX libraries (parse-android 1.17.3) call android.support.v4.app.NotificationCompat, which is
# not served: rewrite those references to androidx.core (on the class path) with ASM (tools/Jetify.java).
if [ -n "$M2" ] && [ -f "$BASE/tools/Jetify.java" ]; then
  ASM_CP="$M2/org/ow2/asm/asm/9.11.1/asm-9.11.1.jar:$M2/org/ow2/asm/asm-commons/9.11.1/asm-commons-9.11.1.jar"
  for j in "$T"/aar-jars/*.jar; do
    case "$(basename "$j")" in androidx.*|org.jetbrains.*|com.google.*) continue;; esac
    if { unzip -p "$j" '*.class' 2>/dev/null || true; } | grep -aq 'android/support/'; then  # (|| true: SIGPIPE under pipefail)
      java -cp "$ASM_CP" "$BASE/tools/Jetify.java" "$j" "$j.tmp" 2>/dev/null && mv "$j.tmp" "$j"
    fi
  done
fi
# aapt v1 (API 29) does not know attributes added after API 29: drop resource dirs qualified -v30+
# and the few references to newer framework attributes in the unqualified ones.
find "$T/aar-res" -mindepth 2 -maxdepth 2 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?$' -exec rm -rf {} +
# aapt v1 also lacks aapt2's <id name="x"/> shorthand rejects a format on a framework attr
# reference and a percentage written as <dimen>.
{ grep -rlE 'android:lStar|<id name=|format="[^"]*" name="android:|>[0-9.]+%</dimen>' "$T/aar-res" || true; } | xargs -r sed -i -E \
  -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
  -e 's#<attr name="android:lStar"\s*/>##g' -e 's#\s+android:lStar="[^"]*"##g' \
  -e 's#<id name="([^"]*)"\s*/>#<item name="\1" type="id"/>#g' -e 's#<id name="([^"]*)">\s*</id>#<item name="\1" type="id"/>#g'
# aapt2 lets a layout name an id (@id/x) before it is declared; aapt v1 wants @+id/x there.
{ grep -rl '"@id/' "$T/aar-res" --include='*.xml' || true; } | { grep -v '/values[^/]*/' || true; } | xargs -r sed -i 's#"@id/#"@+id/#g'

# pin the ids of the app's shipped R.java with a public.xml. Only the app package: aapt v1 insists that
# attr is type 0x01, so aapt2-made ids of shipped library R files (attr = 0x04) cannot be reproduced.
perl -ne '
  if (/static final class (\w+)/) { $t = $1; }
  elsif ($t ne "styleable" && /static final int (\w+) = (0x[0-9a-fA-F]+);/) {
    ($n, $id) = ($1, $2); $n =~ s/_/./g if $t eq "style";
    print qq(  <public type="$t" name="$n" id="$id"/>\n) unless $seen{"$t/$n"}++;
  }' $(ls "$BASE/src/main/java/${PKG//.//}/R.java" 2>/dev/null) /dev/null > "$T/public-entries.txt"
{ echo '<resources>'; cat "$T/public-entries.txt"; echo '</resources>'; } > "$T/public-res/values/public.xml"

# the manifest merger's part: those entries join the app's manifest, ${applicationId} filled in; aapt
# puts it in the resource APK, from which Robolectric takes the app's components
PKG=$PKG perl -0pe 'BEGIN { local $/; open F, "<", shift; ($e = <F>) =~ s/\$\{applicationId\}/$ENV{PKG}/g }
  s#(\s*</application>)#$e$1#' "$T/lib-entries.xml" "$BASE/src/main/AndroidManifest.xml" > "$T/AndroidManifest.xml"
APP_RES=(); [ -d "$BASE/src/main/res" ] && APP_RES=(-S "$BASE/src/main/res")
EXTRA=$(IFS=:; echo "${PKGS[*]:-}")
run_aapt() {
  aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$T/AndroidManifest.xml" -I "$FW" \
    -S "$T/public-res" "${APP_RES[@]}" "${RES_ARGS[@]}" \
    ${EXTRA:+--extra-packages "$EXTRA"} \
    -J "$T/aapt-out" -F "$T/resources.ap_"
}
if ! run_aapt 2> "$T/aapt.log"; then
  # public.xml entries for names that no res defines: drop them and retry once
  undefined=$(sed -n 's/.*Public symbol \([a-z]*\)\/\(.*\) declared here is not defined.*/\1\/\2/p' "$T/aapt.log" | sort -u)
  if [ -n "$undefined" ]; then
    echo "aar.sh: dropping $(wc -l <<<"$undefined") pinned ids that no resource defines" >&2
    grep -vF -f <(sed 's#\(.*\)/\(.*\)#type="\1" name="\2"#' <<<"$undefined") "$T/public-entries.txt" > "$T/public-entries2.txt" || true
    { echo '<resources>'; cat "$T/public-entries2.txt"; echo '</resources>'; } > "$T/public-res/values/public.xml"
    run_aapt 2> "$T/aapt.log" || { cat "$T/aapt.log" >&2; exit 1; }
  else cat "$T/aapt.log" >&2; exit 1; fi
fi
# compile only the R classes the project does not ship
(cd "$T/aapt-out" && find . -name R.java) | while read -r r; do
  p=$(dirname "${r#./}" | tr / .)
  grep -qx "$p" <<<"$SHIPPED" && continue
  mkdir -p "$T/generated-sources/aapt/$(dirname "$r")"; cp "$T/aapt-out/$r" "$T/generated-sources/aapt/$r"
done
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOP
android_custom_package=$PKG
android_resource_apk=$T/resources.ap_
android_merged_manifest=$T/AndroidManifest.xml
EOP
echo "aar.sh: $(ls "$T/aar-jars" | wc -l) jars, ${#RES_ARGS[@]} res args, ${#PKGS[@]} R packages"
