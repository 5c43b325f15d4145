"""The bundled book of PuzzleCanvas (main menu item 6; NAMEMAP section 7 "Book"), which MenuCanvas opens
at page 1 of 3:
- /mth.da/1/info: ints, the pages held by each book file /mth.da/1/<k> (ResourceReader2.loadOffsets; their
  sum is AppConfig.totalSize). Here file 1 holds pages 1-2 and file 2 page 3, so the file walk is used.
- /mth.da/1/<k>: the pages of file k in the segment format (help.pages: offset[0] = 0, page i = part i).
- /mth.da/1/PAL: one flag byte per page position inside a file; 1 would mark a left-to-right page
  (AppConfig.notifyEnabled: no reordering, no scroll-bar column). All 0 here.
- Pictures (SaveState; PageRenderer.setLineInfo/layoutPage): /mth.da/mth.pt/ct/1 = one short per page, the
  number of pictures on it; st/1 = one int per page, its first record in dt/1; dt/1 = three ints per
  picture (start row, filled in by the layout; width; height in pixels). The picture of record r (0-based)
  is the image /mth.da/mth.pt/mth<r+1>.pt, placed where the page text has the byte -15 (on a line of its own,
  after a blank line: PageRenderer.draw starts a picture one row above the rows it reserves).
SAMPLE DATA: placeholder English text in the app's glyph codes; the pictures are blank images."""
from common import write, png, i16, i32, segments
from help import text

PAGES = 3
PER_FILE = [2, 1]
PICTURES = {2: [(120, 60)], 3: [(160, 40)]}          # page -> [(width, height)]
PICTURE = -15 & 0xFF


def page(n):
    lines = ['Sample book, page %d' % n, ''] + ['Line %d of page %d of the sample book.' % (k, n)
                                                for k in range(1, 31)]
    body = text('\n'.join(lines[:6]) + '\n')
    for _ in PICTURES.get(n, []):                      # a blank line, then the picture's own line
        body += text('\n') + bytes([PICTURE]) + text('\n')
    return body + text('\n'.join(lines[6:]))


if __name__ == '__main__':
    write('/mth.da/1/info', i32(*PER_FILE))
    write('/mth.da/1/PAL', bytes(max(PER_FILE)))
    n = 1
    for k, count in enumerate(PER_FILE, 1):
        write('/mth.da/1/%d' % k, segments([b''] + [page(n + i) for i in range(count)]))
        n += count
    counts, starts, records = [], [], []
    for p in range(1, PAGES + 1):
        counts.append(len(PICTURES.get(p, [])))
        starts.append(len(records))
        records += PICTURES.get(p, [])
    write('/mth.da/mth.pt/ct/1', i16(*counts))
    write('/mth.da/mth.pt/st/1', i32(*starts))
    write('/mth.da/mth.pt/dt/1', b''.join(i32(0, w, h) for w, h in records))
    for r, (w, h) in enumerate(records, 1):
        png('/mth.da/mth.pt/mth%d.pt' % r, w, h, (190, 215, 235, 255))
