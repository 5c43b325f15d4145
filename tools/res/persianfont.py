"""The two Persian text font sets /mth.fo/mth.nf/nf1/ and nf2/ (PageRenderer: nf<AppConfig.orientation + 1>,
chosen in settings > Persian font; the size is PageRenderer.pageIndex).

Per set (PageRenderer.loadConfig, loadPage; drawn by TextRenderer):
- mth.set: byte n, then n x (u8 glyph cell height = lineOffsets, u8 row height - 2 = rowHeights, u8 adjustment).
- mth_f.nf<p>, mth_en.nf<p>, mth_e.nf<p> (p = size + 1): glyph strips one cell high. Codes 0..118 come from mth_f at
  x = t[c], 119..232 from mth_en at t[c] - t[119], 233..240 (verse marks) from mth_e at t[c]. Rows are rowHeights + 2
  apart and a cell is lineOffsets high; the readers lift the text by (cell - row) / 2, so the ink sits in the middle.
  Placeholders: one opaque band of the row height in the middle of a clear cell; f and en black
  (PageRenderer.tintColor 0 = untinted), e red (defaultTint 0xFF0000 = untinted).
- mth.info: n equal sections of 256 shorts, a cumulative x table t: width(c) = t[c+1] - t[c] (t[242] is read).
- mth.erab: n equal sections of 512 bytes, mark x offsets after glyph c (c, and c + 256 for codes 236/238);
  all 3 here (adjustX adds value - 3, or value + 3 for 236/238).
Set 1 is the narrow face, set 2 the wide one; each has three sizes."""
from common import png_raw, write, u8, i16

BLACK, RED = (0, 0, 0, 255), (255, 0, 0, 255)
# set -> sizes as (cell height, row height, narrowest glyph, word gap)
SETS = {1: [(26, 14, 6, 4), (32, 18, 8, 5), (38, 22, 10, 6)],
        2: [(27, 15, 8, 5), (33, 19, 10, 6), (39, 23, 12, 7)]}


def strip(path, w, cell, row, rgba):
    """w x cell, clear, with an opaque band row high in the middle."""
    top = (cell - row) // 2
    clear, ink = b'\0' + b'\0\0\0\0' * w, b'\0' + bytes(rgba) * w
    raw = b''.join(ink if top <= y < top + row else clear for y in range(cell))
    png_raw(path, w, cell, raw)


def table(height, w0, gap):
    t = [0]
    for c in range(255):
        if c in (224, 241, 242, 243, 246) or c > 240:
            w = 0
        elif c == 223:
            w = gap
        elif c >= 233:
            w = height // 2                       # verse marks
        else:
            w = w0 + c % 3
        t.append(t[-1] + w)
    return t


for s, sizes in SETS.items():
    F = '/mth.fo/mth.nf/nf%d/' % s
    info = erab = b''
    for p, (cell, row, w0, gap) in enumerate(sizes, 1):
        t = table(row, w0, gap)
        info += i16(*t)
        erab += bytes([3]) * 512
        strip(F + 'mth_f.nf%d' % p, t[-1], cell, row, BLACK)
        strip(F + 'mth_en.nf%d' % p, t[-1], cell, row, BLACK)
        strip(F + 'mth_e.nf%d' % p, t[-1], cell, row, RED)
    write(F + 'mth.set', u8(len(sizes), *[v for cell, row, _, k in sizes for v in (cell, row, k // 2)]))
    write(F + 'mth.info', info)
    write(F + 'mth.erab', erab)
