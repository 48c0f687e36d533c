#!/usr/bin/env python3
"""Jetifies an annotation-processor jar, as the Android build's jetifier does for this app: the class
names of the old support library that the jar names in string constants are rewritten to their androidx
names. Usage: jetify.py <in.jar> <out.jar>

A class file refers to its constant pool by index, never by byte offset, so a CONSTANT_Utf8 entry
(tag 1, u2 length, bytes) can be replaced by one of another length."""
import struct
import sys
import zipfile

MAPPING = {
    "android.support.v4.app.Fragment": "androidx.fragment.app.Fragment",
}


def utf8_entry(text):
    data = text.encode("utf-8")
    return b"\x01" + struct.pack(">H", len(data)) + data


def jetify(data):
    for old, new in MAPPING.items():
        data = data.replace(utf8_entry(old), utf8_entry(new))
    return data


def main(source, target):
    with zipfile.ZipFile(source) as jar_in, zipfile.ZipFile(target, "w", zipfile.ZIP_DEFLATED) as jar_out:
        for item in jar_in.infolist():
            data = jar_in.read(item.filename)
            if item.filename.endswith(".class"):
                data = jetify(data)
            jar_out.writestr(item, data)


if __name__ == "__main__":
    main(sys.argv[1], sys.argv[2])
