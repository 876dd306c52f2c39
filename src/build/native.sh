#!/bin/sh
# Builds the app's native libraries for this machine into target/native: libnative (SymSpell from
# src/main/cpp, the homography stand-in from stubs/native) and the stand-ins libopencv_java4 and
# libcardrecognizer; then the scanner's lookup database into target/generated-assets.
set -e
cd "$(dirname "$0")/../.."
out=target/native
mkdir -p "$out"
jh=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
[ -f "$jh/include/jni.h" ] || jh=$(dirname "$(dirname "$(ls /usr/lib/jvm/*/include/jni.h | head -1)")")
cc="gcc -O2 -shared -fPIC -I$jh/include -I$jh/include/linux -Istubs/native"
$cc -o "$out/libnative.so" src/main/cpp/symspell.c stubs/native/homography.c -lm
$cc -o "$out/libopencv_java4.so" stubs/native/opencv_java4.c
$cc -o "$out/libcardrecognizer.so" stubs/native/cardrecognizer.c

# The scanner's lookup database, from its SQL text, into target/generated-assets (an aapt -A folder).
db=target/generated-assets/databases/docscan.db
mkdir -p "$(dirname "$db")"
rm -f "$db"
if command -v sqlite3 >/dev/null; then
  sqlite3 "$db" < src/main/sql/docscan.sql
else
  python3 -c 'import sqlite3,sys; c=sqlite3.connect(sys.argv[1]); c.executescript(open(sys.argv[2],encoding="utf-8").read()); c.commit()' "$db" src/main/sql/docscan.sql
fi
