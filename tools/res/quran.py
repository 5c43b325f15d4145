"""Quran text resources (NAMEMAP section 7): sample surahs /mth.da/mth.qu/MTH.<s>, the Quran font sets
/mth.fo/mth.qf/qf1..qf3, the guide to signs /mth.da/mth.qu/mth.qv and the notes /mth.da/mth.tz/1.

SAMPLE DATA. The surah text is placeholder glyph codes (a few base glyphs per word, one record per verse, with the
real verse counts of ByteCodec.countFor); it is no real text. All 114 surahs ship: the reader, its surah moves,
the go-to and istikhara reach every surah, and PageReader2 has no path for a missing one.

MTH.<s> (PageReader2): int count, count int offsets (offsets[0] = 0), then the records; record p = [off[p-1],
off[p]) counted from the end of the table. readPage(s, p) reads record p+1 unless s is 1 or 9, so every other surah
starts with its Bismillah (verse 0, no ornament) as record 1. A record is words of base glyphs (<= 157) joined by the
space 146, then the verse-end ornament 143 (TextLayout draws overlay 215 on it with the verse number) and a space.
The verse after the Bismillah (1:2 in surah 1) opens with 0xAA, a hard line end (ReadingCanvas drops it when it shows
one record). Verse 112:1 is made longer than a screen for the recitation's scroll.

Font set qf<k> (TextLayout.loadLevelConfig/loadPage/setMode): mth.set = byte n, n x (u8 cell height = fontSizes,
u8 baseHeights, u8 extraWidths); mth.info = n sections of 256 big-endian shorts, a cumulative x table
(width(c) = t[c+1] - t[c]); mth.erab = n sections of 512 bytes (mark offsets, read at c and c + 256);
mth.qf<i> / mth_e.qf<i> = glyph / mark strips as wide as the table and one cell high. The cell height equals the
plain line height minus 2, so plain opaque strips show one solid block per glyph with a 2 px gap between lines.
"""
from common import png, write, segments, i16, u8

SURAHS = range(1, 115)
VERSES = [7, 286, 200, 176, 120, 165, 206, 75, 129, 109, 123, 111, 43, 52, 99, 128, 111, 110, 98, 135, 112, 78, 118,
          64, 77, 227, 93, 88, 69, 60, 34, 30, 73, 54, 45, 83, 182, 88, 75, 85, 54, 53, 89, 59, 37, 35, 38, 29, 18, 45,
          60, 49, 62, 55, 78, 96, 29, 22, 24, 13, 14, 11, 11, 18, 12, 12, 30, 52, 52, 44, 28, 28, 20, 56, 40, 31, 50,
          40, 46, 42, 29, 19, 36, 25, 22, 17, 19, 26, 30, 20, 15, 21, 11, 8, 8, 19, 5, 8, 8, 11, 11, 8, 3, 9, 5, 4, 7,
          3, 6, 3, 5, 4, 5, 6]                              # verses per surah (ByteCodec.countFor)
SPACE, ORNAMENT, HARD_END = 146, 143, 0xAA
# Base glyphs used by the sample words: plain letters, none of TextLayout.findBreakPoint's joining codes (so lines
# stay ragged, with no kashida padding) and none of 143, 146, 150..157.
SHORT = {10, 11, 16, 17, 20, 21, 24, 26, 28, 30, 32, 34, 36, 38, 40, 42, 44, 46, 51, 53, 55, 57, 59, 61, 63, 65, 67,
         68, 71, 73, 75, 77, 79, 81, 84, 85, 88, 89, 91, 93, 95, 97, 99, 101, 103, 105, 117, 118, 119, 120, 121}
GLYPHS = [c for c in range(1, 143) if c not in SHORT]


def word(seed, n):
    return [GLYPHS[(seed * 7 + i * 13) % len(GLYPHS)] for i in range(n)]


def verse(s, v, first=False):
    n = 120 if (s, v) == (112, 1) else 3 + (s * 3 + v) % 6
    words = [word(s * 1000 + v * 10 + (w % 6 if n == 120 else w), 2 + (s + v + w) % 3) for w in range(n)]
    body = [HARD_END] if first else []
    for w in words:
        body += w + [SPACE]
    return bytes(body + ([ORNAMENT, SPACE] if v else []))   # the Bismillah (v 0) has no ornament


def surah(s):
    records = [verse(0, 0)] if s not in (1, 9) else []      # the Bismillah (verse 0)
    records += [verse(s, v, first=(v == 1 and s not in (1, 9)) or (s, v) == (1, 2))
                for v in range(1, VERSES[s - 1] + 1)]
    return segments([b''] + records)                         # offsets[0] = 0: record p = [off[p-1], off[p])


for s in SURAHS:
    write('/mth.da/mth.qu/MTH.%d' % s, surah(s))

# ---- Quran font sets: 4 sizes each; qf<k> is font style k (AppConfig.alignment + 1; qf3 is also the alt set) ---
HEIGHTS = [14, 18, 22, 26]                                 # cell height = plain line height - 2
GLYPH_C, MARK_C = (0, 0, 0, 255), (255, 0, 0, 255)         # black glyphs (TextLayout tints them), red marks


def widths(size, style):
    base = 5 + 2 * size + style                            # base glyph width
    w = []
    for c in range(256):
        if c in (ORNAMENT, 215):
            w.append(HEIGHTS[size] + 8)                    # ornament + overlay, wide enough for 3 digits
        elif c == SPACE:
            w.append(3 + size)
        elif c <= 157:
            w.append(base)
        elif 165 <= c <= 214:
            w.append(4 + size)                             # marks (171 = kashida, must not be 0)
        else:
            w.append(0)
    return w


for k in (1, 2, 3):
    info, erab = b'', b''
    for i, h in enumerate(HEIGHTS):
        t = [0]
        for w in widths(i, k - 1)[:255]:
            t.append(t[-1] + w)
        info += i16(*t)
        erab += u8(*([h // 2] * 512))
        png('/mth.fo/mth.qf/qf%d/mth.qf%d' % (k, i + 1), t[-1], h, GLYPH_C)
        png('/mth.fo/mth.qf/qf%d/mth_e.qf%d' % (k, i + 1), t[-1], h, MARK_C)
    write('/mth.fo/mth.qf/qf%d/mth.set' % k, u8(len(HEIGHTS), *[v for h in HEIGHTS for v in (h, h, 0)]))
    write('/mth.fo/mth.qf/qf%d/mth.info' % k, info)
    write('/mth.fo/mth.qf/qf%d/mth.erab' % k, erab)


# ---- UI glyph pages (ContentStore.readSegment: int count, count offsets with offsets[0] = 0, page i = [off[i-1],
# off[i]) for i in 1..count-1). Text is Latin in the UI font's codes (ByteCodec.toBytes), each line stored reversed
# as the app's right-to-left strings keep Latin runs; lines end with -32.
SYM = {' ': -33, '.': -51, ',': -53, ':': -48, '(': -58, ')': -57, '-': -52}


def glyph_text(lines):
    out = []
    for line in lines:
        for ch in reversed(line):
            if ch.isdigit():
                out.append(-85 + int(ch))
            elif 'A' <= ch <= 'Z':
                out.append(119 + ord(ch) - 65)
            elif 'a' <= ch <= 'z':
                out.append(-111 + ord(ch) - 97)
            else:
                out.append(SYM[ch])
        out.append(-32)
    return bytes(b & 0xff for b in out)


write('/mth.da/mth.qu/mth.qv', segments([b'', glyph_text(['Guide to the signs (sample page).',
                                                   'Verse end: the ornament with its number.',
                                                   'Stop signs: sample marks over a letter.',
                                                   'Sajda: a sample sign at the verse.'])]))
write('/mth.da/mth.tz/1', segments([b''] + [glyph_text(['Notes on surah %d (sample page).' % s,
                                             'Sample note text, verses 1-%d.' % c])
                                 for s, c in enumerate(VERSES, 1)]))
