#!/usr/bin/env python3
"""Rewrites src/main/res/values/public.xml and values/ids.xml from the committed R.java.

R.java is the one source of the app's resource numbers. public.xml pins each resource that res/
defines to R.java's number; ids.xml declares each R.java id that the code or a layout uses, since
aapt pins only ids that a values file declares. Run it after adding or removing a resource.
"""
import pathlib
import re

root = pathlib.Path(__file__).resolve().parent.parent
res = root / "src/main/res"
r_java = (root / "src/main/java/com/example/androidemptyproject/R.java").read_text()

numbers = {}  # (type, name as in R.java) -> id
for block in re.finditer(r"class (\w+) \{(.*?)\n    \}", r_java, re.S):
    for name, value in re.findall(r"int (\w+) = (0x[0-9a-f]+);", block.group(2)):
        numbers[(block.group(1), name)] = value

defined = set()  # (type, name as in res/)
for path in res.rglob("*.xml"):
    kind = path.parent.name.split("-")[0]
    text = path.read_text(encoding="utf-8")
    if kind == "values":
        if path.name in ("public.xml", "ids.xml"):
            continue
        for tag, name in re.findall(r'<(color|dimen|string|style)\s+name="([^"]+)"', text):
            defined.add((tag, name))
    else:
        defined.add((kind, path.stem))
for path in res.glob("*/*.png"):
    defined.add((path.parent.name.split("-")[0], path.name.split(".")[0]))

used_ids = set()
for path in list((root / "src/main/java").rglob("*.kt")) + list(res.rglob("*.xml")):
    text = path.read_text(encoding="utf-8")
    used_ids.update(re.findall(r"R\.id\.(\w+)", text))
    used_ids.update(re.findall(r"@\+?id/(\w+)", text))
ids = sorted(n for n in used_ids if ("id", n) in numbers)
defined.update(("id", n) for n in ids)

(res / "values/ids.xml").write_text(
    '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n'
    + "".join(f'    <item type="id" name="{n}" />\n' for n in ids)
    + "</resources>\n", encoding="utf-8")

rows = []
for kind, name in sorted(defined):
    number = numbers.get((kind, name.replace(".", "_")))
    if number:
        rows.append(f'    <public type="{kind}" name="{name}" id="{number}" />\n')
(res / "values/public.xml").write_text(
    '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' + "".join(rows) + "</resources>\n",
    encoding="utf-8")
print(f"public.xml: {len(rows)} resources pinned, ids.xml: {len(ids)} ids")
