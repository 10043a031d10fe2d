#!/usr/bin/env python3
"""Prints a public.xml that pins each resource defined in a res folder to the id its name has in
the R.java files of a source tree (the first commit's R classes keep their values).

Usage: public_xml.py RES_DIR JAVA_DIR
"""
import os
import re
import sys
import xml.etree.ElementTree as ET

res_dir, java_dir = sys.argv[1], sys.argv[2]

# type -> {R field name -> resource name}
defined = {}


def define(rtype, name):
    defined.setdefault(rtype, {})[name.replace('.', '_')] = name


VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style',
              'bool': 'bool', 'integer': 'integer', 'array': 'array', 'string-array': 'array',
              'integer-array': 'array', 'plurals': 'plurals', 'attr': 'attr', 'drawable': 'drawable',
              'fraction': 'fraction'}
ID_REF = re.compile(r'@\+id/([A-Za-z0-9_.]+)')

if os.path.isdir(res_dir):
    for folder in sorted(os.listdir(res_dir)):
        path = os.path.join(res_dir, folder)
        rtype = folder.split('-')[0]
        for fname in sorted(os.listdir(path)):
            fpath = os.path.join(path, fname)
            if rtype == 'values':
                for el in ET.parse(fpath).getroot():
                    tag, name = el.tag, el.get('name')
                    if name is None:
                        continue
                    if tag == 'item':
                        define(el.get('type'), name)
                    elif tag == 'declare-styleable':
                        for attr in el.iter('attr'):
                            if not attr.get('name', '').startswith('android:'):
                                define('attr', attr.get('name'))
                    elif tag in VALUE_TAGS:
                        define(VALUE_TAGS[tag], name)
                continue
            define(rtype, fname.split('.')[0])
            if fname.endswith('.xml'):
                with open(fpath, encoding='utf-8') as f:
                    for name in ID_REF.findall(f.read()):
                        define('id', name)

FIELD = re.compile(r'public static final int (\w+) = (-?\d+|0x[0-9a-fA-F]+);')
CLASS = re.compile(r'public static final class (\w+) \{')
pins = {}
used = set()
type_byte = {}
for root, _, files in sorted(os.walk(java_dir)):
    if 'R.java' not in files:
        continue
    rtype = None
    with open(os.path.join(root, 'R.java'), encoding='utf-8') as f:
        for line in f:
            m = CLASS.search(line)
            if m:
                rtype = m.group(1)
                continue
            m = FIELD.search(line)
            if not m or rtype not in defined or m.group(1) not in defined[rtype]:
                continue
            rid = int(m.group(2), 0) & 0xFFFFFFFF
            key = (rtype, defined[rtype][m.group(1)])
            # One id per name, one name per id, one type byte per type.
            if key in pins or rid in used or type_byte.setdefault(rtype, rid >> 16) != rid >> 16:
                continue
            pins[key] = rid
            used.add(rid)

print('<?xml version="1.0" encoding="utf-8"?>')
print('<resources>')
for (rtype, name), rid in sorted(pins.items(), key=lambda kv: kv[1]):
    print('    <public type="%s" name="%s" id="0x%08x" />' % (rtype, name, rid))
print('</resources>')
