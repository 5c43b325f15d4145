"""Resources of the MIDlet's start and shared UI (NAMEMAP section 7): splash, main menu, the three theme folders
with their T mth.sc colours, the UI bitmap font /mth.fo/mth.tf/, the digit font /mth.fo/mth.nuf/, the colour
palettes /mth.fo/mth.cbs|cbb and the lists /mth.da/infoT|infoTF|infoS.info.

Every image is a plain placeholder of the size the code needs (one light colour per kind; the palettes are
swatches, since ColorPicker samples them). This maker writes no /mth.set (HablolMatin:185): without one, stepMode =
stepCount = 1 (card data); the jar-data switch belongs to the maker of the jar data.
Sizes: S = mth.s/ (176..240 px screens), B = mth.b/ (wider screens), about 1.5 x S."""
import colorsys
from common import png, png_raw, write, i16, i32, u8, boolean

# ---- helpers -------------------------------------------------------------------------------------------------

def rgb(h, l, s):
    """A colour from hue/lightness/saturation in 0..1, as an (r, g, b, 255) tuple."""
    return tuple(int(round(c * 255)) for c in colorsys.hls_to_rgb(h, l, s)) + (255,)


def hexrgb(t):
    return (t[0] << 16) | (t[1] << 8) | t[2]


def swatches(path, w, h, colours, cols):
    """A palette image: len(colours)/cols rows of cols equal swatches (ColorPicker reads single pixels)."""
    rows = len(colours) // cols
    raw = b''
    for y in range(h):
        r = min(y * rows // h, rows - 1)
        raw += b'\0' + b''.join(bytes(colours[r * cols + min(x * cols // w, cols - 1)]) for x in range(w))
    png_raw(path, w, h, raw)


def sized(folder, table, colour):
    """table: name -> (w, h) at size S, or (w, h, wB, hB); writes folder+'mth.s/'+name and folder+'mth.b/'+name
    (by default 1.5x)."""
    for name, size in table.items():
        w, h = size[:2]
        wb, hb = size[2:] or (w * 3 // 2, h * 3 // 2)
        c = colour(name)
        lower = c[1] if isinstance(c[0], tuple) else None
        c = c[0] if lower else c
        png(folder + 'mth.s/' + name, w, h, c, lower=lower)
        png(folder + 'mth.b/' + name, wb, hb, c, lower=lower)


# ---- splash /mth.sp/ (TransitionCanvas.setupScreen) -------------------------------------------------------------
# bg<i> tiled over the screen; hab (screen 1) / log (screen 2) centred; cr<i> split in 2x2 corner quadrants;
# bes centred in the top corner band (screen 1).
png('/mth.sp/mth.bg1', 16, 16, rgb(0.12, 0.94, 0.45))
png('/mth.sp/mth.bg2', 16, 16, rgb(0.62, 0.94, 0.45))
SPLASH = {'mth.hab': (160, 100), 'mth.log': (160, 100), 'mth.bes': (120, 18), 'mth.cr1': (60, 60), 'mth.cr2': (60, 60)}
SPLASH_C = {'mth.hab': rgb(0.58, 0.80, 0.5), 'mth.log': rgb(0.75, 0.82, 0.4), 'mth.bes': rgb(0.08, 0.72, 0.5),
            'mth.cr1': rgb(0.10, 0.82, 0.35), 'mth.cr2': rgb(0.66, 0.84, 0.35)}
sized('/mth.sp/', SPLASH, SPLASH_C.get)

# ---- main menu /mth.mm/ (MenuCanvas.loadImages, drawMenu, paint) ------------------------------------------------
# Items mth.i1..i11: 4 frames of itemSize x itemSize side by side (the centre item shows frame 3), itemSize =
# height. Banner sb (width = itemWidth) and tiles ss (width = itemSpacing) share a height; a scroll moves by
# itemWidth - 10, which lands the neighbour on the centre when itemSpacing = itemWidth - 20. ta and fl are
# 2-half arrow pairs; titles t1..t11 are centred under the banner (t4's width spaces the ta arrows).
png('/mth.mm/mth.bgt', 16, 16, rgb(0.55, 0.95, 0.35))
MENU = {'mth.sb': (72, 26), 'mth.ss': (52, 26, 88, 39), 'mth.ta': (24, 14), 'mth.fl': (16, 10), 'mth.tz': (150, 100)}
MENU_C = {'mth.sb': rgb(0.58, 0.78, 0.45), 'mth.ss': rgb(0.58, 0.88, 0.35), 'mth.ta': rgb(0.02, 0.70, 0.55),
          'mth.fl': rgb(0.02, 0.70, 0.55), 'mth.tz': rgb(0.13, 0.82, 0.55)}
for n in range(1, 12):
    MENU['mth.i%d' % n] = (4 * 44, 44)
    MENU['mth.t%d' % n] = (100, 16)
    MENU_C['mth.i%d' % n] = rgb((n - 1) / 11.0, 0.78, 0.55)
    MENU_C['mth.t%d' % n] = rgb((n - 1) / 11.0, 0.86, 0.45)
sized('/mth.mm/', MENU, MENU_C.get)

# ---- theme folders /mth.th/<t>/ ---------------------------------------------------------------------------------
# Same sizes in every theme; theme 1 blue, 2 green, 3 sand. Lightness per kind: tiles/backgrounds very light,
# frames and handles medium, markers darker.
THEME_HUE = {1: 0.60, 2: 0.33, 3: 0.09}
LIGHT = {'bg': 0.95, 'box': 0.89, 'frame': 0.80, 'cap': 0.72, 'mark': 0.60, 'sel': 0.86}

# name -> (kind, w, h); flat files (no size folders)
FLAT = {
    'mth.al/mth.bg': ('box', 8, 8),       # MessageBox: tiled background
    'mth.al/mth.ud': ('frame', 8, 8),     # top/bottom edge, half height each (endCapHalf 4)
    'mth.al/mth.lr': ('frame', 8, 8),     # left/right edge, half width each (sideCapHalf 4)
    'mth.al/mth.cr': ('cap', 16, 16),     # 2x2 corner quadrants
    'mth.al/mth.ai': ('mark', 20, 20),    # icon, mode 1
    'mth.al/mth.ii': ('mark', 20, 20),    # icon, mode 2
    'mth.cn/mth.od': ('cap', 48, 48),     # SpinnerView image, drawn over the arc (diameter 48 + 10 - margin)
    'mth.cn/mth.bgt': ('bg', 16, 16),     # MenuCanvas.getBackground: screens' tiled background
    'mth.cn/mth.ud': ('cap', 8, 12),      # ScrollBarView end caps (2 halves), width -> itemWidth
    'mth.cn/mth.sc': ('mark', 6, 4),      # ScrollBarView thumb tile
    'mth.cn/mth.l': ('frame', 4, 4),      # ScrollBarView track tile
    'mth.fh/mth.ar': ('mark', 16, 10),    # footer arrows (2 halves)
    'mth.op/mth.tr': ('sel', 16, 16),     # options tray, tiled over the screen
    'mth.op/mth.bg': ('bg', 8, 8),        # ListPanel background tile
}
# name -> (kind, w, h) at size S, also written 1.5x at size B
SIZED = {
    # cnPath: fontFamily = handle width / 2; rows are oct high (rowHeight), osd is 2 border halves
    'mth.cn/': {'mth.h': ('cap', 10, 10), 'mth.blt': ('sel|mark', 8, 16), 'mth.osd': ('cap', 12, 20),
                'mth.oct': ('sel', 8, 20), 'mth.tbt': ('bg', 8, 20), 'mth.tbts': ('cap', 12, 20),
                'mth.plti': ('frame', 8, 8)},
    # ScreenRenderer2: hs height -> headerHeight (2 end halves), ht tile, ft height -> footerHeight,
    # fs 2 corner halves, arh 2 selector halves
    'mth.fh/': {'mth.hs': ('cap', 40, 24), 'mth.ht': ('frame', 8, 24), 'mth.ft': ('frame', 8, 24),
                'mth.fs': ('cap', 12, 24), 'mth.arh': ('mark', 16, 16)},
    # ListPanel (resourceRoot = opPath): ud/lr frame halves, h handle halves, cr quadrants, osdo/osdf row
    # ends (cornerSize = half width), octo/octf row tiles (rowHeight), bu grid item (2 states), blt/blto dots
    # (2 states); ScrollPanel rd and BoardCanvas ch checks (2 states)
    'mth.op/': {'mth.ud': ('frame', 16, 8), 'mth.lr': ('frame', 8, 16), 'mth.h': ('cap', 60, 16),
                'mth.cr': ('cap', 16, 16), 'mth.osdo': ('cap', 12, 20), 'mth.octo': ('bg', 8, 20),
                'mth.osdf': ('mark', 12, 20), 'mth.octf': ('sel', 8, 20), 'mth.bu': ('mark|sel', 160, 44),
                'mth.blt': ('sel|mark', 8, 16), 'mth.blto': ('sel|mark', 8, 16), 'mth.rd': ('sel|mark', 12, 24),
                'mth.ch': ('sel|mark', 12, 24)},
    # GameCanvas2 frame: lr/ud edges (halves), h centred header, es decoration, cr quadrants
    'mth.es/': {'mth.lr': ('frame', 8, 8), 'mth.ud': ('frame', 8, 8), 'mth.h': ('cap', 120, 30),
                'mth.es': ('mark', 30, 30), 'mth.cr': ('cap', 16, 16)},
}


def sc(hue):
    """T mth.sc, InfoLoader.a: boolean cacheEnabled, then 32 ints in its read order (3 are not colours)."""
    c = lambda l, s=0.45: hexrgb(rgb(hue, l, s))
    vals = [-14,                                  # SpinnerView.margin: arc diameter = image width + 10 + 14, so
                                                  # the progress arc shows as a ring around the plain mth.od
            c(0.80),                              # MessageBox.backColor (VolumeBar frame)
            0, 0,                                 # MessageBox.flags, MenuCanvas.frameCounter (never read)
            c(0.90),                              # MenuCanvas.backgroundColor (spinner, screen backgrounds)
            0xF3E98C,                             # PageRenderer.highlightColor (light yellow)
            0xFFFFFF, 0x000000, c(0.30, 0.6),     # MenuList background, text, border
            c(0.35, 0.6), c(0.93), 0,             # ProgressBar progress, back, default (never read)
            c(0.55), c(0.85), c(0.75),            # ScrollPanel colorBack, colorFront, colorAccent
            c(0.70), c(0.88), c(0.45),            # SoftKeyBar selected, normal, border
            c(0.45), c(0.92), c(0.80), c(0.70),   # ImageOverlay line, background, button, highlight
            c(0.94), 0xFFFFFF, c(0.40), 0xFFFFFF, 0x000000,  # ListScreen background, spacing (field fill),
                                                  # markerColor (field border), fillColor, accentColor (cursor)
            c(0.45, 0.7),                         # SpinnerView.arcColor
            c(0.35, 0.7), c(0.60), 0xF3E98C, c(0.35, 0.7)]  # PagerController active, inactive, highlight, border
    assert len(vals) == 32
    return boolean(True) + i32(*vals)


for t, hue in THEME_HUE.items():
    T = '/mth.th/%d/' % t
    col = lambda kind: tuple(rgb(hue, LIGHT[k], 0.45) for k in kind.split('|')) if '|' in kind \
        else rgb(hue, LIGHT[kind], 0.45)
    for name, (kind, w, h) in FLAT.items():
        png(T + name, w, h, col(kind))
    for folder, tab in SIZED.items():
        sized(T + folder, {n: (w, h) for n, (k, w, h) in tab.items()}, lambda n: col(tab[n][0]))
    write(T + 'mth.sc', sc(hue))

# ---- UI font /mth.fo/mth.tf/ (FontTextRenderer, TextRenderer) ---------------------------------------------------
# mth.set: byte N, N x (glyph height g -> lineHeight g + 2, and two bytes no code reads: written g + 2, 0).
# mth.info: N sections of 256 shorts (512 bytes, skipped per set), a cumulative x table: width(c) = t[c+1]-t[c].
# Codes 0..118 come from mth_f at x = t[c]; 119..232 from mth_en at x = t[c] - t[119]; 233..240 (icons) from
# mth_e at x = t[c]. 223 is the word gap; 224, 241..243, 246 and codes > 240 have no width. Strips are as wide as
# the whole table and one glyph high; opaque, in the text colour (nothing tints the UI font).
TEXT = (0x22, 0x22, 0x44, 255)
FONTS = [(13, 7, 4), (19, 11, 6)]                 # (glyph height, narrowest glyph, word gap) for sets 1, 2


def table(height, w0, gap):
    widths = []
    for c in range(255):
        if c in (224, 241, 242, 243, 246) or c > 240:
            w = 0
        elif c == 223:
            w = gap
        elif c >= 233:
            w = height                              # icons, square
        else:
            w = w0 + c % 3                          # 7..9 px (set 1), 11..13 px (set 2)
        widths.append(w)
    t = [0]
    for w in widths:
        t.append(t[-1] + w)
    return t


info = b''
for k, (h, w0, gap) in enumerate(FONTS, 1):
    t = table(h, w0, gap)
    info += i16(*t)
    for strip in ('mth_f.tf', 'mth_en.tf', 'mth_e.tf'):
        png('/mth.fo/mth.tf/%s%d' % (strip, k), t[-1], h, TEXT)
write('/mth.fo/mth.tf/mth.set', u8(len(FONTS), *[v for h, _, _ in FONTS for v in (h, h + 2, 0)]))
write('/mth.fo/mth.tf/mth.info', info)

# ---- digit font /mth.fo/mth.nuf/ (NumberTextDrawer): 22 columns (digit d at d+10, ':' 20, '/' 21) x 3 rows
# (the anchor argument 0..2), cells 7x11 (set 1) and 12x17 (set 2) ----------------------------------------------
for k, (w, h) in enumerate([(7, 11), (12, 17)], 1):
    png('/mth.fo/mth.nuf/mth.nf%d' % k, 22 * w, 3 * h, TEXT)

# ---- colour palettes /mth.fo/mth.cbs, mth.cbb (ColorPicker): centred under the header, sampled per pixel;
# two rows of 10 swatches, dark tints on top (black first), medium below --------------------------------------
PAL = [(0, 0, 0, 255)] + [rgb(i / 9.0, 0.25, 0.8) for i in range(9)] + \
      [(96, 96, 96, 255)] + [rgb(i / 9.0, 0.42, 0.8) for i in range(9)]
swatches('/mth.fo/mth.cbs', 200, 40, PAL, 10)
swatches('/mth.fo/mth.cbb', 300, 60, PAL, 10)

# ---- lists /mth.da/infoT.info, infoTF.info, infoS.info (InfoLoader.b/c/d) -------------------------------------
# short n, n x (byte, byte, short + ASCII name, short + glyph name); the entries and glyph names are AppConfig's
# defaults (styleNamesA/C/B, keyA/keyC, keyB/keyD, cipherTableA/C/B).
def lst(entries):
    body = i16(len(entries))
    for a, b, name, glyphs in entries:
        body += bytes([a & 0xff, b & 0xff]) + i16(len(name)) + name.encode('ascii') + i16(len(glyphs)) \
            + bytes(g & 0xff for g in glyphs)
    return body


write('/mth.da/infoT.info', lst([(0, 1, 'Foladvand', [18, 27, 19, 1, 10, 26, 24, 11]),
                                 (1, 0, 'Ayati', [34, 32, 6, 31])]))
write('/mth.da/infoTF.info', lst([(0, 1, 'Nemoneh', [24, 22, 27, 24, 113])]))
write('/mth.da/infoS.info', lst([(0, 0, 'Menshavi', [21, 25, 69, 1, 26, 30])]))
