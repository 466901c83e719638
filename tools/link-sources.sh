#!/bin/bash
# Builds target/sources: one tree, in package layout, of the source folders that are in the build
# (links to src/main/java/com/teltedex/<area>), so that kotlinc and javac find the Java classes by package.
# usage: link-sources.sh <basedir> <build dir> <area> ...
set -euo pipefail
B=$1; T=$2; shift 2
rm -rf "$T/sources"
for a in "$@"; do
  mkdir -p "$(dirname "$T/sources/com/teltedex/$a")"
  ln -s "$B/src/main/java/com/teltedex/$a" "$T/sources/com/teltedex/$a"
done
