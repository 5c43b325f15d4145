/*
 * Draws a touch keyboard into an offscreen Image and maps screen points back to key codes. open
 * chooses the mode from the requested kind, rebuild redraws the whole bitmap for the current mode
 * and flipped state, and paint copies it to the screen at offsetX/offsetY. hitTest turns a point
 * into a row and column. It handles the flip key (301) and, for kind 3, the mode key (302) by
 * rebuilding and repainting. Otherwise it returns the code from the same table drawKeys used.
 * Every glyph goes through the shared AppConfig.mainApp.textScreen, whose graphics target, line
 * limit and text each rebuild overwrites.
 */
package Prilavel.com.HablolMatin;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageOverlay
{

    /**
     * Public static colours shared by every overlay, set in the static block at the end; a change
     * shows only after the next rebuild.
     */
    public static int lineColor;
    public static int backgroundColor;
    public static int buttonColor;
    public static int highlightColor;

    private int rows;
    private int cols;
    /**
     * Caps the cell height; the constructor replaces the initial 29 with the text line height so
     * one glyph row fits in a cell.
     */
    private int cellSize;
    private int cellWidth;
    private int cellHeight;
    /**
     * Width used for fills and horizontal grid lines; open resets it to the screen width and the
     * 12-column rebuild trims it to whole cells.
     */
    private int boardWidth;
    private Image bitmap;
    /**
     * 1 selects the 4x3 pad, 2 the main 12x5 layout and any other value the alternative 12x5
     * layout; drawKeys, drawGrid, rebuild and hitTest all branch on it.
     */
    private byte mode;
    /**
     * The value given to open; only kind 3 lets row 4, columns 2 and 3 switch mode between 2 and
     * 0.
     */
    private byte kind;
    private int offsetX;
    private int offsetY;
    private int bitmapWidth;
    private int bitmapHeight;
    /**
     * When true the flipped tables replace the normal ones and the key at row 4, columns 0 and 1
     * is filled with highlightColor.
     */
    private boolean flipped;
    /**
     * Repainted by hitTest after a toggle, since a rebuilt bitmap appears only at the next paint.
     */
    private Canvas canvas;

    /**
     * Requires AppConfig.mainApp.textScreen to exist already, because cellSize is read from its
     * lineHeight.
     */
    public ImageOverlay()
    {
        rows = 5;
        cols = 12;
        cellSize = 29;
        mode = 2;
        offsetX = 0;
        offsetY = 0;
        bitmapWidth = 0;
        bitmapHeight = 0;
        flipped = false;
        cellSize = AppConfig.mainApp.textScreen.lineHeight;
    }

    /**
     * Kinds 2 and 3 both start in mode 2. The order matters because rebuild needs boardWidth and
     * mode, and offsetY needs the bitmapHeight that rebuild sets. Example: screen height 320,
     * footer 20 and bitmap height 90 place the board at y 210, just above the footer.
     */
    public final void open(byte byte0, Canvas canvas1)
    {
        boardWidth = AppConfig.screenWidth;
        if (byte0 == 3 || byte0 == 2) {
            mode = 2;
        } else {
            mode = byte0;
        }
        kind = byte0;
        offsetX = 0;
        canvas = canvas1;
        flipped = false;
        rebuild();
        offsetY = AppConfig.screenHeight - ScreenRenderer2.footerHeight - bitmapHeight;
    }

    private void rebuild()
    {
        // Mode 1 is a 4x3 pad of square cells; its backspace glyph sits in row 3, column 1, the
        // first of the two 314 cells.
        if (mode == 1)
        {
            rows = 4;
            cols = 3;
            cellWidth = cellSize;
            cellHeight = cellSize;
            bitmap = Image.createImage(cellWidth * cols, cellHeight * rows);
            Graphics g = bitmap.getGraphics();
            g.setColor(backgroundColor);
            g.fillRect(0, 0, boardWidth, rows * cellHeight);
            drawGrid(g);
            drawTitleBar(g);
            drawKeys(g);
            // draw backspace key
            int i = 1 * cellWidth;
            int j = 0 + 3 * cellHeight;
            g.setColor(lineColor);
            // With cellWidth 28, quarter is 8 and height is 5, so the glyph body starts 16 pixels
            // into the cell and the arrow tip 8 pixels in.
            int quarter = 2 * cellWidth / 7;
            int height = cellHeight / 5;
            g.fillRect(i + quarter * 2, j + height, quarter * 4, height * 3);
            g.fillTriangle(i + quarter, j + height * 2 + height / 2, i + quarter * 2, j + height, i + quarter * 2, j + height * 4 - 1);
            g.setColor(0xffffff);
            g.drawLine(i + quarter * 3, j + height * 2, i + quarter * 5, j + height * 3);
            g.drawLine(i + quarter * 3, j + height * 3, i + quarter * 5, j + height * 2);
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
        } else
        {
            // The caller's fullScreen value is saved, forced true while drawing and restored once
            // the bitmap is finished.
            boolean flag = AppConfig.fullScreen;
            AppConfig.fullScreen = true;
            rows = 5;
            cols = 12;
            cellWidth = boardWidth / cols;
            // Example: screen width 240 gives cellWidth 20; with cellSize 18 the cell height is 18
            // and boardWidth becomes 241.
            cellHeight = cellWidth <= cellSize ? cellWidth : cellSize;
            // trim the board to whole cells plus one pixel for the closing line
            boardWidth = cols * cellWidth + 1;
            bitmap = Image.createImage(boardWidth, cellHeight * rows);
            Graphics g = bitmap.getGraphics();
            g.setColor(backgroundColor);
            g.fillRect(0, 0, boardWidth, rows * cellHeight);
            drawTitleBar(g);
            // draw enter key
            int j = 0 + 2 * cellHeight;
            // The enter key spans column 11 of rows 2 and 3, matching the code repeated there in
            // every 12-column table; j1 splits that two-cell height into eighths.
            int j1 = (cellHeight * 2) / 8;
            int i = 11 * cellWidth;
            int part = cellWidth / 6;
            g.setColor(buttonColor);
            g.fillRect((cols - 1) * cellWidth, 2 * cellHeight, cellWidth, cellHeight * 2);
            g.setColor(0);
            g.fillRect(i + 4 * part, j + j1, part, j1 * 4);
            g.fillRect(i + 3 * part, j + j1 * 5, part * 2, j1);
            g.fillTriangle(i + part, j + j1 * 5 + j1 / 2, i + 3 * part, j + j1 * 4 + j1 / 2, i + 3 * part, j + j1 * 7 - j1 / 2);
            // draw keys
            drawKeys(g);
            // draw flip key
            i = 0;
            j = 0 + 4 * cellHeight;
            // The flip key covers row 4, columns 0 and 1, the cells whose code 301 hitTest treats
            // as the flip toggle.
            if (flipped) {
                g.setColor(highlightColor);
            } else {
                g.setColor(buttonColor);
            }
            g.fillRect(i, j, 2 * cellWidth, cellHeight);

            // draw flip key symbol
            byte abyte0[] = {
                -92, -106, -103, -104, -119
            };
            AppConfig.mainApp.textScreen.setGraphics(g);
            AppConfig.mainApp.textScreen.setMaxLines(1);
            AppConfig.mainApp.textScreen.setStartIndex(2 * cellWidth);
            AppConfig.mainApp.textScreen.setText(abyte0);
            AppConfig.mainApp.textScreen.layoutText();
            // Centres the label horizontally in the two-cell key by halving the space left after
            // its measured width.
            i += (2 * cellWidth - ByteCodec.measureWidth(abyte0, 0, abyte0.length)) / 2;
            // Both branches start from the top of row 4 and subtract half the gap between line
            // height and cell height; with cellHeight 18 and lineHeight 14 the result is 70.
            j = AppConfig.mainApp.textScreen.lineHeight <= cellHeight ? 4 * cellHeight - (cellHeight - AppConfig.mainApp.textScreen.lineHeight) / 2 : 4 * cellHeight - (AppConfig.mainApp.textScreen.lineHeight - cellHeight) / 2;
            AppConfig.mainApp.textScreen.setDisplayParams(-i, j);
            AppConfig.mainApp.textScreen.draw();
            // end of draw flip key symbol
            // end of draw flip key
            // draw alt key
            i = 0 + 2 * cellWidth + 1;
            // This key covers row 4, columns 2 and 3, the cells holding 302.
            j = 0 + 4 * cellHeight;
            g.setColor(buttonColor);
            g.fillRect(i, j, 2 * cellWidth - 1, cellHeight);
            // draw alt key symbol
            byte abyte1[] = {
                119, 124
            };
            byte abyte2[] = {
                -124, 123
            };
            // The label differs between mode 2 and the other modes.
            byte abyte3[] = mode != 2 ? abyte1 : abyte2;
            AppConfig.mainApp.textScreen.setGraphics(g);
            AppConfig.mainApp.textScreen.setMaxLines(1);
            AppConfig.mainApp.textScreen.setStartIndex(2 * cellWidth);
            AppConfig.mainApp.textScreen.setText(abyte3);
            AppConfig.mainApp.textScreen.layoutText();
            i = (2 * cellWidth - ByteCodec.measureWidth(abyte3, 0, abyte3.length)) / 2;
            j = AppConfig.mainApp.textScreen.lineHeight <= cellHeight ? 4 * cellHeight - (cellHeight - AppConfig.mainApp.textScreen.lineHeight) / 2 : 4 * cellHeight - (AppConfig.mainApp.textScreen.lineHeight - cellHeight) / 2;
            AppConfig.mainApp.textScreen.setDisplayParams(-i + 2 * cellWidth, j);
            AppConfig.mainApp.textScreen.draw();
            // end of draw alt key symbol
            // end of draw alt key
            // draw up key
            g.setColor(buttonColor);
            int i2 = cellWidth / 5;
            int j2 = 10 * cellWidth;
            int k1 = cellHeight / 6;
            // Fills row 4 from column 9 and row 3, column 10 in the button colour; the up arrow
            // goes in row 3 and the down arrow in row 4, both in column 10, matching codes 310 and
            // 312.
            g.fillRect((cols - 3) * cellWidth, 4 * cellHeight, 4 * cellWidth, cellHeight);
            g.fillRect((cols - 2) * cellWidth, 3 * cellHeight, cellWidth, cellHeight);
            g.setColor(0);
            g.fillRect(j2 + 2 * i2, 0 + 3 * cellHeight + k1 * 3, i2, k1 * 2);
            g.fillTriangle(j2 + 2 * i2 + i2 / 2, 0 + 3 * cellHeight + k1, j2 + 1 * i2, 0 + 3 * cellHeight + k1 * 3, j2 + 4 * i2, 0 + 3 * cellHeight + k1 * 3);
            // draw down key
            j = 0 + 4 * cellHeight;
            g.fillRect(j2 + 2 * i2, j + k1 * 1, i2, k1 * 2);
            g.fillTriangle(j2 + 2 * i2 + i2 / 2, j + k1 * 5, j2 + 1 * i2, j + k1 * 3, j2 + 4 * i2, j + k1 * 3);
            // end of draw down key
            // end of draw up key
            // draw left arrow key
            j = 0 + 4 * cellHeight;
            i2 = cellWidth / 6;
            // Left and right arrows sit in row 4, columns 9 and 11, where the tables hold 313 and
            // 311; i2 and l1 divide a cell into sixths and fifths.
            i = 9 * cellWidth;
            int l1 = cellHeight / 5;
            g.fillRect(i + 3 * i2, j + 2 * l1, (i2) << 1, l1);
            g.fillTriangle(i + i2, j + 2 * l1 + l1 / 2, i + 3 * i2, j + 1 * l1, i + 3 * i2, j + 4 * l1);
            // end of draw left arrow key
            // draw right arrow key
            i = 11 * cellWidth;
            g.fillRect(i + i2, j + 2 * l1, (i2) << 1, l1);
            g.fillTriangle(i + 5 * i2, j + 2 * l1 + l1 / 2, i + 3 * i2, j + 1 * l1, i + 3 * i2, j + 4 * l1);
            // end of draw right arrow key
            // draw backspace key
            int k = 2 * cellWidth / 7;
            int l = 7 * cellWidth;
            j1 = cellHeight / 5;
            j = 0 + 4 * cellHeight;
            g.setColor(buttonColor);
            // Backspace fills row 4, columns 7 and 8, the two 314 cells.
            g.fillRect((cols - 5) * cellWidth, 4 * cellHeight, 2 * cellWidth, cellHeight);
            g.setColor(0);
            g.fillRect(l + 2 * k, j + j1 * 1, k * 4, j1 * 3);
            g.fillTriangle(l + k, j + j1 * 2 + j1 / 2, l + 2 * k, j + j1 * 1, l + 2 * k, j + j1 * 4 - 1);
            g.setColor(0xffffff);
            g.drawLine(l + 3 * k, j + j1 * 2, l + 5 * k, j + j1 * 3);
            g.drawLine(l + 3 * k, j + j1 * 3, l + 5 * k, j + j1 * 2);
            // end of draw backspace key
            // draw grid
            drawGrid(g);
            // The grid is drawn after the keys so its lines lie on top of the filled key
            // backgrounds.
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
            AppConfig.fullScreen = flag;
        }
    }

    public final void paint(Graphics g)
    {
        g.drawImage(bitmap, offsetX, offsetY, 0);
    }

    /**
     * Horizontal lines go on each row boundary, the bottom one moved up a pixel to stay inside the
     * bitmap of height rows*cellHeight. Lines left short join cells into wide keys. In the
     * 12-column layout the row 3 line stops before column 11, the two-row key. The vertical lines
     * at columns 1, 3, 5, 6 and 8 stop one row early, merging the bottom-row pairs 0–1, 2–3 and
     * 7–8 and the triple 4–6.
     */
    private void drawGrid(Graphics g)
    {
        int i = 0;
        int j = 0;
        g.setColor(lineColor);
        for (int k = 0; k <= rows; k++)
        {
            if (mode == 1)
            {
                g.drawLine(i, k == rows ? j - 1 : j, boardWidth, k == rows ? j - 1 : j);
                j += cellHeight;
                continue;
            }
            if (k == 3)
            {
                g.drawLine(i, j, 11 * cellWidth, j);
            } else
            {
                if (k == rows)
                {
                    g.drawLine(i, j - 1, boardWidth, j - 1);
                } else
                {
                    g.drawLine(i, j, boardWidth, j);
                }
            }
            j += cellHeight;
        }

        j = 0;
        for (int l = 0; l <= cols; l++)
        {
            if (mode == 1)
            {
                // In mode 1 the line at column 2 stops one row early, merging row 3, columns 1 and
                // 2; the right edge is moved a pixel left to stay inside the bitmap.
                if (l == 2)
                {
                    g.drawLine(i, j, i, j + cellHeight * rows - cellHeight);
                } else
                {
                    if (l == cols)
                    {
                        g.drawLine(i - 1, j, i - 1, j + cellHeight * rows);
                    } else
                    {
                        g.drawLine(i, j, i, j + cellHeight * rows);
                    }
                }
            } else
            if (l == 1 || l == 3 || l == 5 || l == 6 || l == 8)
            {
                g.drawLine(i, j, i, j + cellHeight * rows - cellHeight);
            } else
            {
                g.drawLine(i, j, i, j + cellHeight * rows);
            }
            i += cellWidth;
        }

    }

    /**
     * Draws a 10-pixel bar centred in row 4, columns 4 to 6. A background rectangle 3 pixels
     * higher and 3 pixels narrower on each side then covers it, leaving an outline 3 pixels thick
     * along the bottom and sides. With cellWidth 20 and cellHeight 18 the bar spans x 90 to 130 at
     * y 76.
     */
    private void drawTitleBar(Graphics g)
    {
        int i = 0 + 4 * cellHeight + (cellHeight - 10) / 2;
        int j = 4 * cellWidth + (3 * cellWidth - 2 * cellWidth) / 2;
        g.setColor(lineColor);
        g.fillRect(j, i, 2 * cellWidth, 10);
        g.setColor(backgroundColor);
        g.fillRect(j + 3, i - 3, 2 * cellWidth - 6, 10);
    }

    /**
     * Chooses the table as hitTest does: mode 2 takes the main layout, mode 1 the pad and any
     * other mode the alternative one. While flipped is set, the flipped tables replace it in every
     * mode. Each non-special code is drawn as one glyph. l starts at the offset that centres a
     * text line vertically in row 0 and grows by one cell per row.
     */
    private void drawKeys(Graphics g)
    {
        AppConfig.mainApp.textScreen.setGraphics(g);
        AppConfig.mainApp.textScreen.setMaxLines(1);
        AppConfig.mainApp.textScreen.setStartIndex(cellWidth);
        short aword0[][] = mode != 2 ? altLayout() : mainLayout();
        short aword1[][] = mode != 1 ? aword0 : modeLayout();
        int i = mode;
        int j;
        int k = AppConfig.mainApp.textScreen.lineHeight;
        int l = cellHeight / 2 - k / 2;
        if (flipped)
        {
            aword1 = mode != 2 ? altFlippedLayout() : flippedLayout();
        }
        j = -cellWidth / 2;
        for (k = 0; k < rows; k++)
        {
            for (int i1 = 0; i1 < cols; i1++)
            {
                byte abyte0[] = {
                    0
                };
                short word0 = word0 = aword1[k][i1];
                boolean flag = true;
                // special key codes have no glyph of their own
                if (word0 == 301 || word0 == 302 || word0 == 314 || word0 == 313 || word0 == 311 || word0 == 310 || word0 == 312 || word0 == -32 || word0 == -33 || word0 == 300)
                {
                    flag = false;
                }
                if (flag)
                {
                    // Every table value left after the special codes lies in the byte range, so
                    // the cast keeps it unchanged.
                    abyte0[0] = (byte) word0;
                    AppConfig.mainApp.textScreen.setText(abyte0);
                    AppConfig.mainApp.textScreen.layoutText();
                    int i2 = ByteCodec.measureWidth(abyte0, 0, abyte0.length) / 2;
                    AppConfig.mainApp.textScreen.setDisplayParams(j + i2, l);
                    AppConfig.mainApp.textScreen.draw();
                }
                j += cellWidth;
            }

            l += cellHeight;
            j = -cellWidth / 2;
        }

    }

    private static short[][] mainLayout()
    {
        short aword0[][] = {
            {
                -74, -73, -72, -71, -70, -69, -68, -67, -66, -75, 
                -52, -45
            }, {
                74, 70, 42, 96, 93, 89, 85, 28, 56, 52, 
                7, 48
            }, {
                67, 65, 30, 35, 108, 0, 4, 23, 20, 100, 
                104, -32
            }, {
                82, 78, 61, 12, 59, 10, 116, 26, 63, 38, 
                310, -32
            }, {
                301, 301, 302, 302, -33, -33, -33, 314, 314, 313, 
                312, 311
            }
        };
        return aword0;
    }

    private static short[][] flippedLayout()
    {
        short aword0[][] = {
            {
                -65, -41, -63, -62, -61, 300, -60, -56, -58, -57, 
                -37, -55
            }, {
                300, 300, 300, -46, -44, 300, -54, -29, -40, -38, 
                300, 300, 300
            }, {
                300, 300, 300, 300, 300, 34, 300, 300, -59, -48, 
                -64, -32
            }, {
                300, 300, 300, 300, -25, -27, 115, -31, -51, -43, 
                310, -32
            }, {
                301, 301, 302, 302, -33, -33, -33, 314, 314, 313, 
                312, 311
            }
        };
        return aword0;
    }

    private static short[][] altLayout()
    {
        short aword0[][] = {
            {
                -84, -83, -82, -81, -80, -79, -78, -77, -76, -75, 
                -52, -45
            }, {
                -95, -89, -107, -94, -92, -87, -91, -103, -97, -96, 
                -40, -38
            }, {
                -111, -93, -108, -106, -105, -104, -102, -101, -100, -47, 
                -59, -32
            }, {
                -86, -88, -109, -90, -110, -98, -99, -53, -51, -50, 
                310, -32
            }, {
                301, 301, 302, 302, -33, -33, -33, 314, 314, 313, 
                312, 311
            }
        };
        return aword0;
    }

    private static short[][] altFlippedLayout()
    {
        short aword0[][] = {
            {
                -65, -41, -63, -62, -61, 300, -60, -56, -58, -57, 
                -37, -55
            }, {
                -121, -115, 123, -120, -118, -113, -117, 127, -123, -122, 
                -36, -35
            }, {
                119, -119, 122, 124, 125, 126, -128, -127, -126, -48, 
                -64, -32
            }, {
                -112, -114, 121, -116, 120, -124, -125, -46, -44, -42, 
                310, -32
            }, {
                301, 301, 302, 302, -33, -33, -33, 314, 314, 313, 
                312, 311
            }
        };
        return aword0;
    }

    private static short[][] modeLayout()
    {
        short aword0[][] = {
            {
                -74, -73, -72
            }, {
                -71, -70, -69
            }, {
                -68, -67, -66
            }, {
                -75, 314, 314
            }
        };
        return aword0;
    }

    /**
     * A point exactly on a cell boundary belongs to the cell before it: with offsetX 0 and
     * cellWidth 20, x 40 gives column 1 and x 41 gives column 2. Rows work the same way, and
     * points outside the bitmap return 300.
     */
    public final int hitTest(int x, int y)
    {
        if ((x >= offsetX) && (x < offsetX + bitmapWidth) && (y >= offsetY) && (y < offsetY + bitmapHeight))
        {
            int i = y;
            int j = x;
            if (j == offsetX) {
                j = 0;
            } else if ((j - offsetX) % cellWidth == 0) {
                j = (j - offsetX) / cellWidth - 1;
            } else {
                j = (j - offsetX) / cellWidth;
            }
            if (i == offsetY) {
                i = 0;
            } else if ((i - offsetY) % cellHeight == 0) {
                i = (i - offsetY) / cellHeight - 1;
            } else {
                i = (i - offsetY) / cellHeight;
            }
            // Only kind 3 toggles mode 2 and 0 here; for other kinds these cells fall through and
            // return the table's 302 without a toggle.
            if ((kind == 3) && (i == 4) && ((j == 2) || (j == 3)))
            {
                mode = (mode == 2 ? (byte) 0 : (byte) 2);
                rebuild();
                canvas.repaint();
                return 302;
            }
            // The flip toggle rebuilds with the flipped tables and returns 301.
            if ((i == 4) && ((j == 0) || (j == 1)))
            {
                flipped = (!flipped);
                rebuild();
                canvas.repaint();
                return 301;
            }
            short aword0[][] = mode != 2 ? altLayout() : mainLayout();
            if (mode == 1) {
                aword0 = modeLayout();
            }
            if (flipped) {
                aword0 = mode != 2 ? altFlippedLayout() : flippedLayout();
            }
            // In mode 1 every code except 314 is shifted by 123 (135 − 12), so -74 is returned as
            // 49.
            if ((mode == 1) && (aword0[i][j] != 314)) {
                return (short) (aword0[i][j] + 135 - 12);
            }
            return aword0[i][j];
        }
        return 300;
    }

    public final int getBitmapHeight()
    {
        return bitmapHeight;
    }

    public final void setOffsetX(int i)
    {
        offsetX = i;
    }

    public final void setOffsetY(int i)
    {
        offsetY = i;
    }

    /**
     * Switches to mode 0 and redraws the bitmap without repainting the canvas, so nothing changes
     * on screen until the next paint.
     */
    public final void resetMode()
    {
        mode = 0;
        rebuild();
    }

    /**
     * Initial colours, used at the next rebuild; other code can reassign them since the fields are
     * public.
     */
    static
    {
        lineColor = 9284179;
        backgroundColor = 14277241;
        buttonColor = 11654482;
        highlightColor = 14937169;
    }
}
