#!/usr/bin/env python3
"""Writes res/values/public.xml and res/values/ids.xml: every resource that src/main/res defines, pinned to its
number in the committed R.java, so that aapt gives the resources the ids the code was compiled against.
Run it after adding or removing a resource; with --check it compares the R.txt that aapt writes (it needs -J DIR beside --output-text-symbols target) against R.java."""
import os, re, sys

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
res = os.path.join(root, "src/main/res")
rjava = open(os.path.join(root, "src/main/java/com/norvivel/flycat/R.java"), encoding="utf-8").read()
numbers = {}
for block in re.finditer(r"static final class (\w+) \{(.*?)\}", rjava, re.S):
    for name, num in re.findall(r"int (\w+) ?= ?(0x[0-9a-f]+);", block.group(2)):
        numbers[(block.group(1), name)] = num

if "--check" in sys.argv:
    bad = []
    for line in open(os.path.join(root, "target/R.txt"), encoding="utf-8"):
        kind, typ, name, num = line.split(None, 3)
        if kind == "int" and numbers.get((typ, name)) != num.strip():
            bad.append(f"{typ}/{name} {num.strip()} (R.java: {numbers.get((typ, name))})")
    print("\n".join(bad) or "R.txt agrees with R.java")
    sys.exit(1 if bad else 0)

defined, ids = set(), set()
VALUE_TYPES = {"string": "string", "color": "color", "dimen": "dimen", "style": "style", "string-array": "array",
               "integer-array": "array", "array": "array"}
for d in sorted(os.listdir(res)):
    typ = d.split("-")[0]
    for f in sorted(os.listdir(os.path.join(res, d))):
        path = os.path.join(res, d, f)
        text = open(path, encoding="utf-8", errors="replace").read()
        if typ == "values":
            if f in ("public.xml", "ids.xml"):
                continue
            for tag, name in re.findall(r"<([\w-]+)\s+name=\"([^\"]+)\"", text):
                if tag in VALUE_TYPES:
                    defined.add((VALUE_TYPES[tag], name))
                elif tag == "item" and 'type="id"' in text:
                    ids.add(name)
        else:
            defined.add((typ, f.split(".")[0]))
        ids.update(re.findall(r"@\+id/(\w+)", text))

missing = sorted(f"{t}/{n}" for t, n in defined if (t, n.replace(".", "_")) not in numbers)
missing += sorted(f"id/{n}" for n in ids if ("id", n) not in numbers)
if missing:
    sys.exit("not in R.java (numbers must come from R.java): " + ", ".join(missing))
out = ['<?xml version="1.0" encoding="utf-8"?>', "<resources>"]
for t, n in sorted(defined) + sorted(("id", n) for n in ids):
    out.append(f'    <public type="{t}" name="{n}" id="{numbers[(t, n.replace(".", "_"))]}"/>')
open(os.path.join(res, "values/public.xml"), "w", encoding="utf-8").write("\n".join(out + ["</resources>", ""]))
idx = ['<?xml version="1.0" encoding="utf-8"?>', "<resources>"] + [f'    <item type="id" name="{n}"/>' for n in sorted(ids)]
open(os.path.join(res, "values/ids.xml"), "w", encoding="utf-8").write("\n".join(idx + ["</resources>", ""]))
print(f"public.xml: {len(defined)} resources, {len(ids)} ids")
