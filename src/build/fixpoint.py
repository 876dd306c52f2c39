#!/usr/bin/env python3
"""Recomputes compile-excludes.txt: everything that compiles goes in, only what does not stays listed.

The lines above the marker (comments and patterns that stay out for good) are kept as they are. Below it,
every file is tried again: the build compiles, each file with a Kotlin or javac error is listed, and that is
repeated until the rest compiles. Run from the project's root: python3 src/build/fixpoint.py [mvn args]
"""
import re
import shutil
import subprocess
import sys

MARKER = "# Not compiling yet (recomputed by src/build/fixpoint.py):"
ERROR = re.compile(r"included-sources/([^:\[\s]+\.(?:kt|java))")


def main():
    with open("compile-excludes.txt") as f:
        lines = f.read().splitlines()
    keep = lines[:lines.index(MARKER)] if MARKER in lines else lines
    failing = set()
    for round_no in range(1, 60):
        with open("compile-excludes.txt", "w") as f:
            f.write("\n".join(keep + [MARKER] + sorted(failing)) + "\n")
        for stale in ("target/kotlin-classes", "target/classes/ch/abacus", "target/classes/io/zerocopy"):
            shutil.rmtree(stale, ignore_errors=True)  # classes of files left out in this round must not be seen
        run = subprocess.run(["mvn", "-o", "compile", *sys.argv[1:]], capture_output=True, text=True)
        if run.returncode == 0:
            print(f"round {round_no}: compiles, {len(failing)} files left out")
            return
        new = {m.group(1) for line in run.stdout.splitlines() if "ERROR" in line for m in ERROR.finditer(line)}
        new -= failing
        if not new:
            sys.stdout.write(run.stdout[-5000:])
            sys.exit("the build fails outside the sources (see above)")
        failing |= new
        print(f"round {round_no}: {len(new)} more files left out ({len(failing)} in all)", flush=True)
    sys.exit("no fixpoint")


if __name__ == "__main__":
    main()
