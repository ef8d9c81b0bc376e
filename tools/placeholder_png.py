#!/usr/bin/env python3
"""Dev-time: writes the plain placeholder art of src/main/res (one solid shape each).
usage: placeholder_png.py OUT.png WIDTH HEIGHT RRGGBB [circle|rect|pill]"""
import struct, sys, zlib
out, w, h, rgb, shape = sys.argv[1], int(sys.argv[2]), int(sys.argv[3]), sys.argv[4], (sys.argv[5:] or ["rect"])[0]
r, g, b = (int(rgb[i:i + 2], 16) for i in (0, 2, 4))
def inside(x, y):
    if shape == "circle":
        return (x - w / 2 + .5) ** 2 + (y - h / 2 + .5) ** 2 <= (min(w, h) / 2) ** 2
    if shape == "pill":
        rad = h / 2
        cx = min(max(x + .5, rad), w - rad)
        return (x + .5 - cx) ** 2 + (y + .5 - rad) ** 2 <= rad ** 2
    return True
rows = b"".join(b"\0" + b"".join(bytes((r, g, b, 255 if inside(x, y) else 0)) for x in range(w)) for y in range(h))
chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
open(out, "wb").write(b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 6, 0, 0, 0))
                      + chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b""))
