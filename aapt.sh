#!/bin/sh
# Unpacks every AAR dependency, puts its classes beside the app's, and compiles the app's
# resources with those of every AAR into one resource package, making R for each package.
set -e
T=${1:-$(pwd)/target}
mkdir -p $T/classes $T/generated-sources/r
# com.viewpagerindicator: this R (made here) takes the place of the served jar's R, whose ids
# point at no resources; values/*_ui.xml hold the resources its CirclePageIndicator reads.
S="-S src/main/res"; P="com.viewpagerindicator"
for f in $T/aar-files/*.aar; do
  d=$T/aar/$(basename $f .aar)
  if [ ! -d $d ]; then mkdir -p $d; (cd $d && jar xf $f); fi
  (cd $T/classes && jar xf $d/classes.jar && rm -rf META-INF)
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
  # androidx.* repeats the support library's attributes in another format: its R takes theirs.
  case $pkg in androidx.*) ;; *) [ -d $d/res ] && S="$S -S $d/res";; esac
  [ -n "$pkg" ] && P="$P:$pkg"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $S -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r --extra-packages "$P" -F $T/resources.ap_
