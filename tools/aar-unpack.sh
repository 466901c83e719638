#!/bin/bash
# Unpacks every AAR that maven-dependency-plugin copied to target/aar-files/{main,test}:
#  target/aars/<name>/{classes.jar,res,AndroidManifest.xml,R.txt,...}  (main AARs; aapt-r.sh reads these)
#  target/test-aars/<name>/...                                         (test AARs)
#  classes of main AARs   -> target/classes       (so kotlinc, javac and surefire see them)
#  classes of test AARs   -> target/test-classes
# Uses only the JDK's `jar` tool (no unzip needed).
set -euo pipefail
T=$1
JAR=${JAVA_HOME:+$JAVA_HOME/bin/}jar
for kind in main test; do
  [ -d "$T/aar-files/$kind" ] || continue
  if [ $kind = main ]; then out="$T/classes"; ad="$T/aars"; else out="$T/test-classes"; ad="$T/test-aars"; fi
  mkdir -p "$out"
  for f in "$T"/aar-files/$kind/*.aar; do
    [ -e "$f" ] || continue
    n=$(basename "$f" .aar); d="$ad/$n"
    rm -rf "$d"; mkdir -p "$d"
    (cd "$d" && "$JAR" xf "$f")
    # androidx.fragment (brought by Play services) goes on the run-time class path only: where the compiler
    # sees androidx.fragment.app.Fragment, the android-extensions plugin gives synthetic views to it
    # instead of to the support library's Fragment that the code extends
    o=$out; case $n in androidx.fragment.*) o="$T/test-classes"; mkdir -p "$o" ;; esac
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] || continue
      (cd "$o" && "$JAR" xf "$j")
    done
    rm -rf "$out/META-INF/MANIFEST.MF"
  done
done
