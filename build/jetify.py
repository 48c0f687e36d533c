#!/usr/bin/env python3
"""Jetifies a jar of classes, as the Android build's jetifier does for this app: the old support-library
names it uses (class references, descriptors, and class names in string constants) are rewritten to their
androidx names. Used for the ARouter annotation processor and arouter-api, which predate androidx.
Usage: jetify.py <in.jar> <out.jar>

Only CONSTANT_Utf8 entries of the constant pool change. A class file refers to its pool by index, never
by byte offset, so an entry may change length."""
import struct
import sys
import zipfile

MAPPING = {
    "android/support/v4/app/ActivityCompat": "androidx/core/app/ActivityCompat",
    "android/support/v4/app/ActivityOptionsCompat": "androidx/core/app/ActivityOptionsCompat",
    "android/support/v4/app/Fragment": "androidx/fragment/app/Fragment",
    "android/support/annotation/NonNull": "androidx/annotation/NonNull",
    "android/support/annotation/Nullable": "androidx/annotation/Nullable",
    "android/support/annotation/RequiresApi": "androidx/annotation/RequiresApi",
}
# the same names in dotted form, as string constants give them
MAPPING.update({k.replace("/", "."): v.replace("/", ".") for k, v in list(MAPPING.items())})

# constant-pool tags and the size of their bodies (Utf8, tag 1, is handled apart)
SIZES = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}


def rewrite(text):
    for old, new in MAPPING.items():
        # whole names only: the next character must end the name
        start = 0
        while True:
            i = text.find(old, start)
            if i < 0:
                break
            end = i + len(old)
            if end == len(text) or text[end] in ";<$.":
                text = text[:i] + new + text[end:]
                end = i + len(new)
            start = end
    return text


def jetify(data):
    count = struct.unpack(">H", data[8:10])[0]
    out = bytearray(data[:10])
    pos, index = 10, 1
    while index < count:
        tag = data[pos]
        if tag == 1:
            length = struct.unpack(">H", data[pos + 1:pos + 3])[0]
            raw = data[pos + 3:pos + 3 + length]
            text = raw.decode("utf-8", "surrogatepass")
            new = rewrite(text)
            if new != text:
                raw = new.encode("utf-8", "surrogatepass")
            out += bytes([1]) + struct.pack(">H", len(raw)) + raw
            pos += 3 + length
        else:
            size = SIZES[tag]
            out += data[pos:pos + 1 + size]
            pos += 1 + size
        index += 2 if tag in (5, 6) else 1
    out += data[pos:]
    return bytes(out)


def main(source, target):
    with zipfile.ZipFile(source) as jar_in, zipfile.ZipFile(target, "w", zipfile.ZIP_DEFLATED) as jar_out:
        for item in jar_in.infolist():
            data = jar_in.read(item.filename)
            if item.filename.endswith(".class"):
                data = jetify(data)
            jar_out.writestr(item, data)


if __name__ == "__main__":
    main(sys.argv[1], sys.argv[2])
