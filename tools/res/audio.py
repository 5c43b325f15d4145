"""Recitation audio (NAMEMAP section 7, "Audio"): verse-by-verse AMR for a few sample surahs, for the reciter that
/mth.da/infoS.info lists first (styleNamesB[0] = Menshavi), in both places AudioPlayer reads:

- the jar (VerseDataReader, /mth.set stepCount != 1): /mth.da/Tartil/Menshavi/Coding and <surah>.MTH;
- the memory card (VerseReader, stepCount == 1): tools/card/HablolMatin_Data/Tartil/Menshavi/<surah>.MTH, with the
  folder's inf.info for the card scan (FileScanner).

SAMPLE DATA. Each verse is valid AMR-NB holding silence: the "#!AMR\\n" header, then frames of mode 7 (12.2 kbit/s:
header byte FT<<3 | Q = 0x3C, then 31 payload bytes of zero), 20 ms each, so a verse's length is exact in frames.

<surah>.MTH: (count + 1) big-endian ints = absolute file offsets, then the AMR chunks; chunk k = [off[k-1], off[k]),
count = verses + 1. AudioPlayer reads chunk v + 1 for verse v (0 = the Bismillah, which every sample surah has).
Coding: lists of big-endian shorts, each ended by -1, list s-1 for surah s; an empty list (the only form here) means
one file <surah>.MTH whose table size comes from the verse count. All 114 lists must be present (readChunk indexes
list s-1 with no check).
com: the reciter's notes page (ReadingCanvas menu, DownloadScreen type 19, page 1), in the segment layout (int count,
count int offsets with offsets[0] = 0, page i = [off[i-1], off[i])), in both places. Its text is Latin in the UI font's
glyph codes, each line stored reversed (the app's right-to-left strings keep Latin runs so) and ended by -32.
"""
import os
from common import ROOT, write, i8, i16, i32, utf

RECITER, GLYPH_NAME = 'Menshavi', [21, 25, 69, 1, 26, 30]  # as /mth.da/infoS.info (tools/res/ui.py)
VERSES = {112: 4, 113: 5, 114: 6}                           # sample surahs; 78 has text (quran.py) but no audio
CARD = os.path.join(ROOT, 'tools', 'card')
FRAME = bytes([7 << 3 | 0x04]) + bytes(31)                  # one 20 ms frame of mode 7


def frames(s, v):
    """Frames in verse v of surah s: 0.4 s to 0.7 s, different from verse to verse. 112:1 is 17 s: its sample text
    (quran.py) is 16 lines, longer than the recitation view's 9, and the view scrolls one line per
    duration / lines = 1 s once a page of lines has played (PagerController.scheduleAdvance)."""
    return 850 if (s, v) == (112, 1) else 20 + 5 * ((s + v) % 4)


def amr(n):
    return b'#!AMR\n' + FRAME * n


def mth(s):
    chunks = [amr(frames(s, v)) for v in range(VERSES[s] + 1)]
    offsets = [4 * (len(chunks) + 1)]
    for c in chunks:
        offsets.append(offsets[-1] + len(c))
    return i32(*offsets) + b''.join(chunks)


write('/mth.da/Tartil/%s/Coding' % RECITER, i16(*[-1] * 114))
for s in VERSES:
    write('/mth.da/Tartil/%s/%d.MTH' % (RECITER, s), mth(s))
    write('HablolMatin_Data/Tartil/%s/%d.MTH' % (RECITER, s), mth(s), base=CARD)


def glyphs(lines):
    out = []
    for line in lines:
        for ch in reversed(line):
            out.append(-85 + int(ch) if ch.isdigit() else 119 + ord(ch) - 65 if 'A' <= ch <= 'Z'
                       else -111 + ord(ch) - 97 if 'a' <= ch <= 'z' else {' ': -33, '.': -51, ':': -48, '(': -58, ')': -57}[ch])
        out.append(-32)
    return bytes(b & 0xff for b in out)


notes = glyphs(['Reciter: %s (sample notes page).' % RECITER, 'Sample audio: surahs 112 to 114.'])
com = i32(2, 0, len(notes)) + notes
write('/mth.da/Tartil/%s/com' % RECITER, com)
write('HablolMatin_Data/Tartil/%s/com' % RECITER, com, base=CARD)
# inf.info: byte, byte, short + ASCII name, short + glyph name (NAMEMAP 7, "Card").
write('HablolMatin_Data/Tartil/%s/inf.info' % RECITER,
      i8(0, 0) + utf(RECITER) + i16(len(GLYPH_NAME)) + i8(*GLYPH_NAME), base=CARD)
