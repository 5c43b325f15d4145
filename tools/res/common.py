"""Shared helpers of the resource makers: plain PNG placeholders and big-endian binary data.

Every maker writes under src/main/resources (the jar's root) or, for the sample memory card, under
tools/card. Run tools/res/make.sh to remake them all."""
import os, struct, zlib

ROOT = os.path.normpath(os.path.join(os.path.dirname(__file__), '..', '..'))
RES = os.path.join(ROOT, 'src', 'main', 'resources')


def out(path, base=RES):
    p = os.path.join(base, path.lstrip('/'))
    os.makedirs(os.path.dirname(p), exist_ok=True)
    return p


def png(path, w, h, rgba=(200, 200, 200, 255), base=RES, lower=None):
    """A plain image of one colour, w x h, written as PNG at the jar path (no extension, as the code names it).
    lower: the colour of the bottom half, for the two-state images the code draws half of."""
    w, h = max(1, int(w)), max(1, int(h))
    raw = (b'\0' + bytes(rgba) * w) * (h // 2 if lower else h)
    if lower:
        raw += (b'\0' + bytes(lower) * w) * (h - h // 2)
    png_raw(path, w, h, raw, base)


def png_raw(path, w, h, raw, base=RES):
    """raw (h rows, each a 0 filter byte and w RGBA pixels) written as PNG at the jar path."""
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    data = (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))
    with open(out(path, base), 'wb') as f:
        f.write(data)


def write(path, data, base=RES):
    with open(out(path, base), 'wb') as f:
        f.write(bytes(data))


def u8(*v):
    return b''.join(struct.pack('>B', x & 0xff) for x in v)


def i8(*v):
    return b''.join(struct.pack('>b', x) for x in v)


def i16(*v):
    return b''.join(struct.pack('>h', x) for x in v)


def i32(*v):
    return b''.join(struct.pack('>i', x) for x in v)


def utf(s):
    """DataOutputStream.writeUTF for plain ASCII: a short length, then the bytes."""
    b = s.encode('utf-8')
    return struct.pack('>H', len(b)) + b


def boolean(v):
    return b'\1' if v else b'\0'


def segments(parts):
    """The app's segment file: int count, count ints = end offsets from the end of the table, then the bodies
    (segment i = [off[i-1], off[i]) with off[-1] = 0)."""
    body, ends = b'', []
    for p in parts:
        body += bytes(p)
        ends.append(len(body))
    return i32(len(parts)) + i32(*ends) + body
