#!/usr/bin/env python3
# Writes a plain placeholder PNG: one solid rounded shape in one colour.
# usage: png.py OUT.png RRGGBB [WIDTH HEIGHT]
import struct, sys, zlib
out, colour = sys.argv[1], sys.argv[2]
w = int(sys.argv[3]) if len(sys.argv) > 3 else 48
h = int(sys.argv[4]) if len(sys.argv) > 4 else w
r, g, b = (int(colour[i:i + 2], 16) for i in (0, 2, 4))
rad = min(w, h) // 4
def inside(x, y):
    cx = min(max(x, rad), w - 1 - rad)
    cy = min(max(y, rad), h - 1 - rad)
    return (x - cx) ** 2 + (y - cy) ** 2 <= rad * rad
raw = b''.join(b'\0' + b''.join(bytes((r, g, b, 255 if inside(x, y) else 0)) for x in range(w)) for y in range(h))
def chunk(t, d):
    return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
with open(out, 'wb') as f:
    f.write(b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))
