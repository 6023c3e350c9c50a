#!/usr/bin/env bash
# Takes each unpacked AAR's classes.jar into target/classes and compiles the app's resources with
# the libraries' ones through Debian's aapt into R classes and target/res.ap_ (read by Robolectric).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
packages=()
res=()
for file in $T/aar/*.aar; do
  name=$(basename "$file" .aar)
  aar=$T/aar/$name/
  rm -rf "$aar" && unzip -qo "$file" 'classes.jar' 'libs/*' 'res/*' AndroidManifest.xml -d "$aar" 2>/dev/null || true
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes
  done
  pkg=$(grep -o 'package="[^"]*"' "$aar"AndroidManifest.xml | cut -d'"' -f2)
  packages+=("$pkg")
  [ -d "$aar"res ] && res+=(-S "$aar"res)
done
# aapt 1 predates some of the libraries' resource syntax: <id> tags, <macro>, formats given to
# framework attributes, percentages as dimensions and attributes repeated in one styleable are rewritten into forms it reads.
# Folders and attributes for API levels past Debian's framework (29) are left out, and ids are declared where used.
python3 - $T/aar/*/res <<'PY'
import re, sys, pathlib, shutil
for res in sys.argv[1:]:
    for d in pathlib.Path(res).iterdir():
        m = re.search(r'-v(\d+)$', d.name)
        if m and int(m.group(1)) > 29: shutil.rmtree(d)
    files = list(pathlib.Path(res).rglob("*.xml"))
    texts = {f: f.read_text(encoding="utf-8") for f in files}
    macros, fractions = {}, set()
    for f, t in texts.items():
        for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', t):
            macros[name] = value.strip()
        fractions.update(re.findall(r'<dimen name="([^"]+)">[-\d.]+%</dimen>', t))
    for f, t in texts.items():
        new = re.sub(r'<macro name="[^"]+">[^<]*</macro>', '', t)
        new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
        new = new.replace('"@id/', '"@+id/').replace('<attr name="android:lStar"/>', '')
        new = re.sub(r'<dimen name="([^"]+)">([-\d.]+%)</dimen>', r'<fraction name="\1">\2</fraction>', new)
        new = re.sub(r'@dimen/([\w.]+)', lambda m: ('@fraction/' if m.group(1) in fractions else '@dimen/') + m.group(1), new)
        new = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', new)
        new = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], new)
        def dedupe(m):
            seen = set()
            def once(a):
                if a.group(1) in seen: return ''
                seen.add(a.group(1)); return a.group(0)
            return re.sub(r'<attr name="([^"]+)"\s*/>', once, m.group(0))
        new = re.sub(r'<declare-styleable.*?</declare-styleable>', dedupe, new, flags=re.S)
        if new != t: f.write_text(new, encoding="utf-8")
PY
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors --extra-packages "$extra" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -I $FRAMEWORK \
  -J $T/generated-sources/r -F $T/res.ap_
# The libraries' code reads android:lStar (API 31) from ColorStateListItem, which was left out
# above: it reads the library's own lStar there instead.
sed -i -E 's/^( *)public static final int ColorStateListItem_lStar = ([0-9]+);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/' \
  $(grep -rl ColorStateListItem_lStar $T/generated-sources/r)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/res.ap_
android_custom_package=com.taltanor
PROPS
