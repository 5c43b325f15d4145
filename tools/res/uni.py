"""/mth.fo/mth.nf/mth.uni: the glyph -> Unicode table of PersianTextDecoder.decodeText (NAMEMAP section 7):
one big-endian short per unsigned glyph code 0..255. The SMS, e-mail and text-file paths read it.

Mapped as NAMEMAP "Encoding" documents the codes: space, the break (224: decodeText adds '\\n' after its entry,
so the entry is '\\r' and a break becomes CR LF), Latin and Persian digits, A-Z, a-z, and the keyboard symbols in
the glyphs ByteCodec.toBytes draws them with (its symbolChars/symbolCodes), so a typed or decoded text goes
both ways. SAMPLE DATA: the true mapping of the Persian base glyph codes 0..118 is unknown; they map to a plain
sequential placeholder, U+FE80 + code (Arabic presentation forms, one distinct letter form per code), and every
other undocumented code to '?'."""
from common import write, i16

table = [ord('?')] * 256
for code in range(119):                       # Persian base glyphs: placeholder, see above
    table[code] = 0xFE80 + code
for i in range(26):
    table[119 + i] = ord('A') + i             # 119..144
    table[(-111 + i) & 0xFF] = ord('a') + i   # -111..-86
for d in range(10):
    table[(-85 + d) & 0xFF] = ord('0') + d    # Latin digits -85..-76
    table[(-75 + d) & 0xFF] = 0x06F0 + d      # Persian digits -75..-66
# ByteCodec.toBytes' keyboard symbols (it also draws '\n' as -32, handled above, and ' ' as -33)
SYMBOLS = " .,?!@'-_():;&/%*#+<=>\"${}[]"
CODES = [-33, -51, -53, -42, -65, -41, -59, -52, -37, -58, -57, -48, -47, -60, -50, -61, -56,
         -63, -55, -46, -45, -44, -64, -62, -36, -35, -40, -38]
for c, code in zip(SYMBOLS, CODES):
    table[code & 0xFF] = ord(c)
table[-32 & 0xFF] = ord('\r')                 # break: "\r" + the decoder's "\n"

write('/mth.fo/mth.nf/mth.uni', b''.join(i16(v - 0x10000 if v > 0x7FFF else v) for v in table))
