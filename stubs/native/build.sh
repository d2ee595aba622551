#!/usr/bin/env bash
# Builds the native stand-ins of this folder with gcc: build.sh [out-dir] [jdk-home] [work-dir]
# (mvn runs it with ${buildDir}/native, the JDK running Maven and ${buildDir}/workdir).
# libecgprocessor.so is also copied into work-dir, the tests' working folder, from which
# TECGProcessor loads it.
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
out="${1:-$here/build}"
jdk="${2:-${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}}"
mkdir -p "$out"
for lib in ecgprocessor holterprocessor esnmonitoringprocessor bplib; do
    gcc -shared -fPIC -O2 -Wall -Wno-unused-function -I"$jdk/include" -I"$jdk/include/linux" \
        -o "$out/lib$lib.so" "$here/$lib.c" -lm
done
if [ -n "${3:-}" ]; then
    mkdir -p "$3"
    cp -f "$out/libecgprocessor.so" "$3/"
fi
