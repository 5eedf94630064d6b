#!/usr/bin/env bash
# Does what the Android Gradle plugin would: puts each AAR's classes on the class path
# (target/classes), links the app's resources with the AARs' resources by Debian's aapt into R
# classes and a resource apk, and tells Robolectric where they are (test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
APP=com.ralbenia.unebpastpapers
rm -rf "$T/aars" "$T/generated-sources/r"
mkdir -p "$T/aars" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"

res_args=()
packages=()
for aar in $(tr ':' '\n' < "$T/classpath.txt" | grep '\.aar$'); do
  d="$T/aars/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes"
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done

# aapt2-only syntax that Debian's aapt rejects.
python3 - "$T/aars" <<'PY'
import glob, re, sys
files = glob.glob(sys.argv[1] + '/*/res/**/*.xml', recursive=True)
text = {p: open(p, encoding='utf-8').read() for p in files}
macros, fractions = {}, set()
for s in text.values():
    macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', s))
    fractions.update(re.findall(r'<dimen name="([^"]+)">[0-9.]+%</dimen>', s))
def fix_attr(m):
    tag = m.group(0)
    return re.sub(r'\s+format="[^"]*"', '', tag) if 'name="android:' in tag else tag
for p, s in text.items():
    t = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), m.group(0)), s)
    t = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', t)
    t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)
    t = t.replace('"@id/', '"@+id/')
    t = re.sub(r'<attr [^>]*>', fix_attr, t)
    t = re.sub(r'<dimen name="([^"]+)">([0-9.]+)%</dimen>',
               r'<item name="\1" type="fraction" format="fraction">\2%</item>', t)
    t = re.sub(r'@dimen/([A-Za-z0-9_]+)', lambda m: '@fraction/' + m.group(1) if m.group(1) in fractions else m.group(0), t)
    if t != s:
        open(p, 'w', encoding='utf-8').write(t)
PY

# The framework table: android-all 14's resources.arsc (Debian's framework-res lacks the newer
# attributes and colours that these libraries name).
fw="$T/framework"
if [ ! -f "$T/framework.apk" ]; then
  rm -rf "$fw" && mkdir -p "$fw"
  unzip -q -o "$T/android-all-14.jar" resources.arsc AndroidManifest.xml -d "$fw"
  (cd "$fw" && jar cfM0 ../framework.apk resources.arsc AndroidManifest.xml)
fi

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$T/framework.apk" -J "$T/generated-sources/r" -F "$T/resources.ap_"

# One R per library package, whose inner classes extend the app's.
r="$T/generated-sources/r/${APP//.//}/R.java"
sed -i 's/public static final class/public static class/' "$r"
inner=$(sed -n 's/^    public static class \([a-z]*\) .*/\1/p' "$r")
for p in $(printf '%s\n' "${packages[@]}" | sort -u); do
  [ "$p" = "$APP" ] && continue
  dir="$T/generated-sources/r/${p//.//}"; mkdir -p "$dir"
  { echo "package $p;"; echo "public final class R {"
    for c in $inner; do echo "  public static class $c extends $APP.R.$c {}"; done
    echo "}"; } > "$dir/R.java"
done

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$APP
EOF
