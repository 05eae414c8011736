#!/usr/bin/env python3
"""Rewrites the compiler excludes in pom.xml: every first-commit Java file not named in the include list."""
import re, subprocess, sys
inc = [l.strip() for l in open(sys.argv[1]) if l.strip()]
first = subprocess.run(["git", "rev-list", "--max-parents=0", "HEAD"], capture_output=True, text=True).stdout.split()[-1]
files = subprocess.run(["git", "ls-tree", "-r", "--name-only", first, "001_app/src/main/java", "002_app/src/main/java"], capture_output=True, text=True).stdout.split()
rel = sorted(re.sub(r"^00._app/src/main/java/", "", f) for f in files if f.endswith(".java"))
ex = [r for r in rel if not any(r == i or (i.endswith("/") and r.startswith(i)) for i in inc)]
pom = open("pom.xml").read()
body = "".join(f"            <exclude>{r}</exclude>\n" for r in ex)
pom = re.sub(r"(<excludes>\n\s*<!-- files not in the build yet -->\n)(.*?)(\s*</excludes>)", lambda m: m.group(1) + body + "          </excludes>", pom, flags=re.S)
open("pom.xml", "w").write(pom)
print(len(ex), "excluded")
