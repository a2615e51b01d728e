#!/bin/sh
# Unzips each AAR of target/aar-files into target/aars/<name>/ and its classes.jar into
# target/classes (with its Kotlin module file), and rewrites <id name="x"/> (which Debian's aapt v1 rejects) as
# <item type="id" name="x"/>.
set -e
target=$1
mkdir -p "$target/aars" "$target/classes"
for aar in "$target"/aar-files/*.aar; do
  dir="$target/aars/$(basename "$aar" .aar)"
  rm -rf "$dir"
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
  # Kotlin finds top-level functions and extension properties (viewModelScope, ...) only
  # through each library's META-INF/*.kotlin_module, so those are kept.
  [ -f "$dir/classes.jar" ] && { unzip -qo "$dir/classes.jar" 'META-INF/*.kotlin_module' -d "$target/classes" 2>/dev/null || true; }
  for values in "$dir"/res/values*/*.xml; do
    [ -f "$values" ] && sed -i 's/<id name="\([^"]*\)"[[:space:]]*\/>/<item type="id" name="\1"\/>/g' "$values"
  done
done
exit 0
