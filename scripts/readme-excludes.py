#!/usr/bin/env python3
"""Writes the pom's compiler excludes into README.md's "Files not yet in the build" section."""
import re
pom = open("pom.xml", encoding="utf-8").read()
files = re.findall(r"<exclude>([^<]+)</exclude>", pom.partition("</excludes>")[0])
readme = open("README.md", encoding="utf-8").read()
head, sep, _ = readme.partition("## Files not yet in the build\n")
body = ("The pom's compiler `excludes` list holds the files that do not compile yet; it only shrinks.\n"
        f"{len(files)} files:\n\n" + "".join(f"- `{f}`\n" for f in files))
open("README.md", "w", encoding="utf-8").write(head + sep + body)
