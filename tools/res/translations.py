"""Translation and tafsir data (NAMEMAP section 7, "Translation/tafsir, jar", "Card", "Segment format") for the lists
that ui.py writes (/mth.da/infoT.info: Foladvand, Ayati; infoTF.info: Nemoneh), in the jar and on the sample memory
card tools/card/HablolMatin_Data/.

SAMPLE DATA, no real text. Glyph-coded entries (keyA/keyB 0: ChapterSession, PageRenderer's font) hold placeholder
glyph codes: the entry's glyph name, the verse number in parentheses, a few filler words, a line break. The Unicode
entry (keyA 1: PageController, TextPager) holds plain ASCII sample sentences, stored as the app stores Unicode text:
UTF-8 with every byte complemented (ContentStore.decodeUtf8). ASCII keeps a record's byte offset equal to its char
offset, which PageController's go-to-verse uses (getIndexValue) on the decoded text.

Jar, /mth.da/{Tarjomeh/<name>|Tafsir/<name>}/ (ContentStore + BlockFile):
- <surah>.dat, surahs 1..114: int n, n x (int offset from the file start, int size), the bodies in order;
  translation: one record per verse; tafsir: one record per verse, the verses of a passage share its offset and size.
- Tafsir info.txt: (int chapter, int records per part..., -1)..., 0; part i >= 1 is the file <chapter><i+10>.dat
  (surah 2: 2.dat verses 1-143, 211.dat verses 144-286).
- com: the translator's notes (DownloadScreen 19, segment 1 of a segment file, glyph codes).
Card, HablolMatin_Data/{Tarjomeh|Tafsir}/<name>/ (FileScanner, PageReader):
- inf.info: byte keyA/keyB, byte keyC/keyD, short + ASCII name (= the folder name), short + glyph name.
- pinf.inf: ints, blocks (surahs) per data file; data<i>.dat: int n, n offsets (from the end of the table,
  offsets[0] = 0), block j = [off[j-1], off[j]) = int c, c x (int start, int length), the bodies.
  Files whose surahs are not in SURAHS are left out, so those surahs meet the code's "not found" message.
- The card also holds Makarem, a translation only the card has: settings' "update" adds it to the list.
/mth.set: byte stepMode 0 (translations and tafsir from the jar, which holds every surah: the readers, and the
searches that scan surahs 1..114, find each one), byte stepCount 1 (audio from the card, as without the file). To
read translations from the card instead, write 1 1 (or delete the file) and rebuild: the card holds only SURAHS, so the
other surahs meet the code's "not found" message there, as does a phone with no HablolMatin_Data folder.
"""
import os
from common import write, i32, i16, ROOT

CARD = os.path.join(ROOT, 'tools', 'card')
SURAHS = [1, 2, 9, 78, 112, 113, 114]        # on the card: quran.py's sample surahs plus 2 (a two-part tafsir)
VERSES = [7, 286, 200, 176, 120, 165, 206, 75, 129, 109, 123, 111, 43, 52, 99, 128, 111, 110, 98, 135, 112, 78, 118,
          64, 77, 227, 93, 88, 69, 60, 34, 30, 73, 54, 45, 83, 182, 88, 75, 85, 54, 53, 89, 59, 37, 35, 38, 29, 18, 45,
          60, 49, 62, 55, 78, 96, 29, 22, 24, 13, 14, 11, 11, 18, 12, 12, 30, 52, 52, 44, 28, 28, 20, 56, 40, 31, 50,
          40, 46, 42, 29, 19, 36, 25, 22, 17, 19, 26, 30, 20, 15, 21, 11, 8, 8, 19, 5, 8, 8, 11, 11, 8, 3, 9, 5, 4, 7,
          3, 6, 3, 5, 4, 5, 6]
VERSES = dict(enumerate(VERSES, 1))          # ByteCodec.countFor
# card data files: (first surah, last surah); only those holding SURAHS are written
CARD_FILES = [(1, 2), (3, 8), (9, 9), (10, 77), (78, 78), (79, 111), (112, 112), (113, 113), (114, 114)]
SPACE, BREAK, OPEN, CLOSE, DASH = -33, -32, -57, -58, -48
FILLER = [[1, 12, 24], [21, 27, 12, 10], [5, 13, 8], [32, 1, 18, 41], [2, 113], [24, 17, 13, 22]]

# name, keyA/keyB, keyC/keyD, glyph name (ui.py's lists), unicode, where
TRANSLATIONS = [('Foladvand', 0, 1, [18, 27, 19, 1, 10, 26, 24, 11], False, 'jar card'),
                ('Ayati', 1, 0, [34, 32, 6, 31], True, 'jar card'),
                ('Makarem', 0, 0, [21, 13, 9, 27, 15], False, 'card')]
TAFSIRS = [('Nemoneh', 0, 1, [24, 22, 27, 24, 113], False, 'jar card')]


def digits(n):
    """Persian digits (-75 = 0), units first: the stored order of numbers in RTL text."""
    return [-75 + int(d) for d in reversed(str(n))]


def glyph_text(name, label, s, v):
    words = []
    for k in range(2 + (s * 7 + v * 3) % 5):
        words += [SPACE] + FILLER[(s + v + k) % len(FILLER)]
    return bytes(b & 0xff for b in name + [SPACE, OPEN] + label + [CLOSE] + words + [BREAK])


def uni_text(name, label, s, v):
    words = ' '.join(['sample'] * (2 + (s * 7 + v * 3) % 5))
    t = '(%s) %s, sample text of surah %d, verse %d: %s.\n' % (label, name, s, v, words)
    return bytes(~b & 0xff for b in t.encode('utf-8'))


def records(name, glyphs, unicode, tafsir, s, first=1, last=None):
    """(body list, index list): one index entry per verse; a tafsir passage covers 1 verse, then 3 at a time."""
    last = last or VERSES[s]
    text = uni_text if unicode else glyph_text
    bodies, index = [], []
    v = first
    while v <= last:
        n = 1 if (not tafsir or v == first) else min(3, last - v + 1)
        label = (digits(v) if n == 1 else digits(v + n - 1) + [DASH] + digits(v)) if not unicode else \
            (str(v) if n == 1 else '%d-%d' % (v, v + n - 1))
        bodies.append(text(glyphs if not unicode else name, label, s, v))
        index += [len(bodies) - 1] * n
        v += n
    return bodies, index


def dat(bodies, index):
    """Jar <surah>.dat: int n, n x (absolute offset, size), bodies."""
    head = 4 + 8 * len(index)
    starts, pos = [], head
    for b in bodies:
        starts.append(pos)
        pos += len(b)
    return i32(len(index)) + b''.join(i32(starts[k], len(bodies[k])) for k in index) + b''.join(bodies)


def block(bodies, index):
    """Card block: int c, c x (start, length) counted from the first body, bodies."""
    starts, pos = [], 0
    for b in bodies:
        starts.append(pos)
        pos += len(b)
    return i32(len(index)) + b''.join(i32(starts[k], len(bodies[k])) for k in index) + b''.join(bodies)


def segments(parts):
    """Segment file as ContentStore.readSegment/PageReader.readEntry read it: segment i = [off[i-1], off[i])."""
    ends, body = [0], b''
    for p in parts:
        body += p
        ends.append(len(body))
    return i32(len(ends)) + i32(*ends) + body


def notes(name, glyphs):
    lines = []
    for k in range(6):
        lines += glyphs + [SPACE] + digits(k + 1) + [SPACE] + FILLER[k % len(FILLER)] + [SPACE] + FILLER[(k + 2) % 6] + [BREAK]
    return bytes(b & 0xff for b in lines)


def make(kind, entries, tafsir):
    for name, key_a, key_c, glyphs, unicode, where in entries:
        jar = '/mth.da/%s/%s/' % (kind, name)
        card = 'HablolMatin_Data/%s/%s/' % (kind, name)
        split = {2: 143} if tafsir else {}
        if 'jar' in where:
            for s in range(1, 115):
                if s in split:
                    write(jar + '%d.dat' % s, dat(*records(name, glyphs, unicode, True, s, 1, split[s])))
                    write(jar + '%d11.dat' % s, dat(*records(name, glyphs, unicode, True, s, split[s] + 1)))
                else:
                    write(jar + '%d.dat' % s, dat(*records(name, glyphs, unicode, tafsir, s)))
            if tafsir:
                write(jar + 'info.txt', b''.join(i32(s, split[s], VERSES[s] - split[s], -1) for s in split) + i32(0))
            write(jar + 'com', segments([notes(name, glyphs)]))
        if 'card' in where:
            write(card + 'inf.info', bytes([key_a, key_c]) + i16(len(name)) + name.encode('ascii') + i16(len(glyphs))
                  + bytes(g & 0xff for g in glyphs), base=CARD)
            write(card + 'pinf.inf', b''.join(i32(b - a + 1) for a, b in CARD_FILES), base=CARD)
            for i, (a, b) in enumerate(CARD_FILES):
                if any(a <= s <= b for s in SURAHS):
                    blocks = [block(*records(name, glyphs, unicode, tafsir, s)) for s in range(a, b + 1)]
                    write(card + 'data%d.dat' % (i + 1), segments(blocks), base=CARD)
            write(card + 'com', segments([notes(name, glyphs)]), base=CARD)


make('Tarjomeh', TRANSLATIONS, False)
make('Tafsir', TAFSIRS, True)
write('/mth.set', bytes([0, 1]))
