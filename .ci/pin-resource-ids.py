#!/usr/bin/env python3
"""Keeps the resource numbers of R.java: writes src/main/res/values/public.xml, pinning every
resource that res/ defines to the id R.java gives it, and values/ids.xml, declaring the ids that
layouts and menus create with @+id (aapt1 pins no id that only a layout defines).
Run from the project root after adding or removing a resource."""
import os
import re

RES = "src/main/res"
R_JAVA = "src/main/java/normerio/app/dating/R.java"

r_ids = {}
kind = None
for line in open(R_JAVA, encoding="utf-8"):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r"\s*public static final int (\w+) = (0x[0-9a-fA-F]+);", line)
    if m and kind != "styleable":
        r_ids[(kind, m.group(1))] = m.group(2)

VALUE_TAGS = {"string": "string", "string-array": "array", "integer-array": "array", "array": "array",
              "color": "color", "dimen": "dimen", "style": "style", "attr": "attr", "bool": "bool",
              "integer": "integer"}
defined = set()
layout_ids = set()
for folder in sorted(os.listdir(RES)):
    kind = folder.split("-")[0]
    for name in sorted(os.listdir(os.path.join(RES, folder))):
        path = os.path.join(RES, folder, name)
        text = open(path, encoding="utf-8", errors="ignore").read() if name.endswith(".xml") else ""
        if kind == "values":
            if name in ("public.xml", "ids.xml"):
                continue
            for tag, res_name in re.findall(r"<([\w-]+)\s+name=\"([^\"]+)\"", text):
                if tag in VALUE_TAGS:
                    defined.add((VALUE_TAGS[tag], res_name))
            for res_name in re.findall(r"<item\s+type=\"id\"\s+name=\"([^\"]+)\"", text):
                defined.add(("id", res_name))
        else:
            defined.add((kind, name.split(".")[0]))
        layout_ids.update(re.findall(r"@\+id/(\w+)", text))

ids = sorted(i for i in layout_ids if ("id", i) in r_ids)
defined.update(("id", i) for i in ids)

with open(os.path.join(RES, "values", "ids.xml"), "w", encoding="utf-8") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for i in ids:
        out.write('    <item type="id" name="%s"/>\n' % i)
    out.write("</resources>\n")

with open(os.path.join(RES, "values", "public.xml"), "w", encoding="utf-8") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- The ids of R.java, written by .ci/pin-resource-ids.py -->\n<resources>\n')
    for (kind, name) in sorted(defined):
        if (kind, name.replace(".", "_")) in r_ids:
            out.write('    <public type="%s" name="%s" id="%s"/>\n' % (kind, name, r_ids[(kind, name.replace(".", "_"))]))
    out.write("</resources>\n")
