"""Word index of the Quran word search (NAMEMAP section 7, "Quran"): /mth.da/mth.qu/Items, info.inf and search.inf,
made from the surah files that quran.py writes (/mth.da/mth.qu/MTH.1..114), so the index agrees with the text.
make.sh runs the makers in name order, quran.py before this one.

SAMPLE DATA: the words are quran.py's placeholder glyph words.
- A word is a run of glyph codes between spaces (146) in a verse record. The hard line end (0xAA) before a first verse and
  the verse-end ornament (143) are no words; the Bismillah record (verse 0) is not indexed.
- Items (PageDecoder.loadPages): int word count; 33 shorts, the 1-based index of the first word of letter group g
  (0: no word), g = PageDecoder.indexMap[first glyph]; then every word followed by 0xAA. The words go group by group;
  words whose first glyph has no group (indexMap 0, or past its end) come last.
- info.inf (RangeMerger.readRangeInfo): record i, 8 bytes at 8i = int offset, int length in search.inf of word i.
- search.inf (RangeMerger.loadSearchTable): per word, (short surah, short verse) of each verse holding it, in order.
"""
import os
import re
import struct
from common import write, i16, i32, RES, ROOT

SPACE, ORNAMENT, HARD_END, SEP = 146, 143, 0xAA, 0xAA
JAVA = os.path.join(ROOT, 'src', 'main', 'java', 'Prilavel', 'com', 'HablolMatin', 'PageDecoder.java')
INDEX_MAP = [int(x) for x in re.search(r'indexMap = \{(.*?)\}', open(JAVA).read()).group(1).split(',')]


def verses(s):
    """(verse, record bytes) of MTH.<s>: int count, count ints offsets (offsets[0] = 0), records [off[p-1], off[p])."""
    data = open(os.path.join(RES, 'mth.da', 'mth.qu', 'MTH.%d' % s), 'rb').read()
    n = struct.unpack('>i', data[:4])[0]
    off = struct.unpack('>%di' % n, data[4:4 + 4 * n])
    body = data[4 + 4 * n:]
    first = 1 if s in (1, 9) else 0            # the other surahs open with the Bismillah record, verse 0
    return [(p - 1 + first, body[off[p - 1]:off[p]]) for p in range(1, n)]


def group(word):
    g = INDEX_MAP[word[0]] if word[0] < len(INDEX_MAP) else 0
    return g if g else 34


where = {}                                      # word -> [(surah, verse)]
for s in range(1, 115):
    for v, record in verses(s):
        if v == 0:
            continue
        for w in record.split(bytes([SPACE])):
            w = w.lstrip(bytes([HARD_END]))
            if w and w != bytes([ORNAMENT]) and (not where.get(w) or where[w][-1] != (s, v)):
                where.setdefault(w, []).append((s, v))

words = sorted(where, key=lambda w: (group(w), w))
starts = [0] * 33
for i, w in enumerate(words):
    g = group(w)
    if g <= 33 and not starts[g - 1]:
        starts[g - 1] = i + 1
write('/mth.da/mth.qu/Items', i32(len(words)) + i16(*starts) + b''.join(w + bytes([SEP]) for w in words))

info, table = b'', b''
for w in words:
    pairs = b''.join(i16(s, v) for s, v in where[w])
    info += i32(len(table), len(pairs))
    table += pairs
write('/mth.da/mth.qu/info.inf', info)
write('/mth.da/mth.qu/search.inf', table)
