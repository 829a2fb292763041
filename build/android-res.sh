#!/bin/bash
# Called by exec-maven-plugin in generate-sources, after dependency:build-classpath wrote
#   target/aar-main.txt  (AARs of scopes compile+runtime, Maven classpath order)
#   target/aar-all.txt   (AARs of every scope, incl. test)
# 1. unzips each AAR into target/aar/<file-name>/
# 2. merges classes.jar (+ libs/*.jar) of main AARs into target/classes, of test-only AARs into target/test-classes
# 3. runs Debian aapt: R.java for the app package + every AAR package, and the resource apk for Robolectric
# 4. writes com/android/tools/test_config.properties for Robolectric
set -euo pipefail
BASE=$(cd "${1:-.}" && pwd)
T=$BASE/target
APP_PKG=${2:-com.milevia.callcenter}
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
GEN=$T/generated-sources/aapt
FILTERED=$T/aar-res        # copies of AAR res/ folders, filtered for aapt v1
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$GEN" "$FILTERED"

split() { { tr ':' '\n' < "$1"; echo; } | sed '/^$/d'; }   # build-classpath output -> one path a line

unpack() { # $1 = .aar path -> echoes unpacked dir
  local d="$T/aar/$(basename "$1" .aar)"
  if [ ! -f "$d.done" ] || [ "$1" -nt "$d.done" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$1" -d "$d"; touch "$d.done"
  fi
  echo "$d"
}

[ -s "$T/framework-res.txt" ] || aapt dump resources "$FRAMEWORK" | sed -n 's#^ *spec resource 0x[0-9a-f]* android:\([a-z]*/[A-Za-z0-9_.]*\):.*#\1#p' | sort -u > "$T/framework-res.txt"
SARGS=(); PKGS=()
while read -r aar; do
  d=$(unpack "$aar")
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"   # keep META-INF/*.kotlin_module (kotlinc needs them)
  done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  PKGS+=("$pkg")   # every AAR package gets an R class (its bytecode may read R fields even without res/)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    f="$FILTERED/$(basename "$d")"
    if [ ! -f "$f.done" ]; then
      rm -rf "$f"; cp -r "$d/res" "$f"
      bash "$(dirname "$0")/aapt1-filter.sh" "$f" "$T/framework-res.txt"
      touch "$f.done"
    fi
    SARGS+=(-S "$f")
  fi
done < <(split "$T/aar-main.txt")

# test-only AARs (e.g. androidx.test:monitor from Robolectric): classes only
comm -13 <(split "$T/aar-main.txt" | sort) <(split "$T/aar-all.txt" | sort) | while read -r aar; do
  d=$(unpack "$aar")
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/test-classes"
done
rm -f "$T/classes/module-info.class" "$T/test-classes/module-info.class"

if [ ! -f "$MANIFEST" ]; then echo "WARNING: no $MANIFEST: aapt skipped, no R classes generated"; exit 0; fi
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | grep -vx "$APP_PKG" | paste -sd: -)
APPRES=(); [ -d "$BASE/src/main/res" ] && APPRES=(-S "$BASE/src/main/res")
[ -d "$BASE/stubs/res" ] && APPRES+=(-S "$BASE/stubs/res")   # resources of the library stand-ins
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
aapt package -f -m --auto-add-overlay --no-crunch \
  -M "$MANIFEST" -I "$FRAMEWORK" \
  "${APPRES[@]}" "${SARGS[@]}" "${ASSETS[@]}" \
  --custom-package "$APP_PKG" --extra-packages "$EXTRA" \
  -J "$GEN" -F "$T/resources.ap_"

printf '%s\n' "$EXTRA" "${SARGS[*]}" > "$T/aapt-args.txt"   # for quick R builds outside Maven

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
EOF

# check: every R field an AAR's own bytecode may read (its R.txt) exists in the generated R (else NoSuchFieldError at run time)
while read -r aar; do
  d="$T/aar/$(basename "$aar" .aar)"; [ -s "$d/R.txt" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  perl -e 'my ($rtxt, $rjava, $pkg) = @ARGV; my (%have, $cls);
    open my $j, "<", $rjava or do { print "WARNING: no R.java for $pkg\n"; exit }; while (<$j>) {
      $cls = $1 if /public static final class (\w+)/; $have{"$cls $1"} = 1 if /public static (?:final )?int(?:\[\])? (\w+)\s*=/ }
    my @miss; open my $r, "<", $rtxt or die; while (<$r>) { my (undef, $t, $n) = split; push @miss, "$t.$n" unless $have{"$t $n"} }
    printf "WARNING: %s: %d R fields of R.txt missing (%s)\n", $pkg, scalar @miss, join(" ", @miss[0..($#miss < 4 ? $#miss : 4)]) if @miss' \
    "$d/R.txt" "$GEN/${pkg//.//}/R.java" "$pkg"
done < <(split "$T/aar-main.txt")
