#!/bin/sh
# Makes the R classes (target/generated-sources/r) and the resource package (target/resources.ap_)
# with Debian's aapt from src/main/res and the res/ folders of the unzipped AARs.
# Usage: make-r.sh <project root> <app target folder>
set -e
root=$1
target=$2
aars=$root/android-libs/target/aars
# The code's own packages that use R, then the package of every AAR.
packages=com.zoho.creator.ui.base:com.zoho.creator.ui.form:com.zoho.creator.framework:com.zoho.creator.ui.report.base:com.zoho.creator.ui.page:com.zoho.creator.zml.android
res=""
for dir in "$aars"/*/; do
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$package" ] && packages=$packages:$package
  [ -d "$dir/res" ] && res="$res -S $dir/res"
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M "$root/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$packages" \
  -A "$root/src/main/assets" -S "$root/src/main/res" $res
