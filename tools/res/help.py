"""The help and about pages of DownloadScreen (NAMEMAP section 7, "Segment format"):
/mth.da/mth.he/1, the 13 help pages (type 5; DownloadScreen.initState picks the page from the calling
screen: 1 main menu and LessonCanvas, 2 options, 3 Quran reader, 4 recitation, 5 translation notes,
6 translation/tafsir readers, 7 searches, 8 bookmarks), and /mth.da/mth.he/2, the one about page (type 6,
main menu item 1).

Segment layout as ContentStore.readSegment / ResourceReader2.readSegment read it: int count, count ints
= offsets from the end of the table with offset[0] = 0, then the bodies; page i (1..count-1) is
[offset[i-1], offset[i]). SAMPLE DATA: plain English placeholder text in the app's glyph codes (NAMEMAP
"Encoding", as ByteCodec.toBytes draws text: Latin letters and digits, -33 space, -32 line break), long
enough that the line moves have something to scroll."""
from common import write, segments

SYMBOLS = " \n.,?!@'-_():;&/%*#+<=>\"${}[]"
CODES = [-33, -32, -51, -53, -42, -65, -41, -59, -52, -37, -58, -57, -48, -47, -60, -50, -61, -56,
         -63, -55, -46, -45, -44, -64, -62, -36, -35, -40, -38]


def text(s):
    """Plain text as the app's glyph codes (ByteCodec.toBytes' table; '\\n' is the line break -32)."""
    b = bytearray()
    for c in s:
        if '0' <= c <= '9':
            v = -85 + ord(c) - ord('0')
        elif 'A' <= c <= 'Z':
            v = 119 + ord(c) - ord('A')
        elif 'a' <= c <= 'z':
            v = -111 + ord(c) - ord('a')
        else:
            v = CODES[SYMBOLS.index(c)] if c in SYMBOLS else -33
        b.append(v & 0xFF)
    return bytes(b)


def pages(files):
    """A segment file of these pages: an empty first part makes offset[0] = 0, so page i is part i."""
    return segments([b''] + [text(p) for p in files])


def sample(title, n):
    lines = [title, ''] + ['Sample line %d of %s.' % (k, title.lower()) for k in range(1, n + 1)]
    return '\n'.join(lines)


HELP = ['Main menu', 'Options', 'Quran reader', 'Recitation', 'Translation notes', 'Translation reader',
        'Searches', 'Bookmarks', 'Word index', 'Settings', 'Book', 'News', 'About the keys']

if __name__ == '__main__':
    write('/mth.da/mth.he/1', pages([sample('Help page %d: %s' % (i + 1, t), 24) for i, t in enumerate(HELP)]))
    write('/mth.da/mth.he/2', pages([sample('About HablolMatin', 30)]))
