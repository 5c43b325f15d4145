/*
 * Implements multi-tap character entry on digit keys for a host screen, and draws a strip of cells
 * showing the characters of the current key with the selected one highlighted. attach binds the
 * host object and a hostType code, which selects how commitKey and repaintHost cast and call it.
 * In modes 0 and 2, onKeyPress advances cycleIndex on repeated presses and schedules an
 * IdleTimeoutTask that commits the key one second after the last press. In mode 1 it commits at
 * once. BlinkTask and IdleTimeoutTask reach the private state through the static accessors at the
 * end.
 */
package Prilavel.com.HablolMatin;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;

public final class SoftKeyBar {

    /**
     * Supplies glyph widths, the offset table and the glyph images for each cell; it is read from
     * AppConfig at construction, as are cellHeight and cellY below.
     */
    private FontTextRenderer metrics = AppConfig.mainApp.textScreen;
    private Timer timer = new Timer();
    private BlinkTask blinkTask;
    private IdleTimeoutTask idleTask;
    private boolean repaintPending;
    /**
     * True while a multi-tap key awaits commit; the idle task, resetInput and attach clear it.
     */
    private boolean keyHeld;
    private boolean blinkState;
    /**
     * Position in the current key's character row; onKeyPress wraps it to 0 after the row's last
     * entry.
     */
    private int cycleIndex;
    /**
     * Key code being cycled, or Integer.MAX_VALUE when nothing is pending.
     */
    private int lastKey;
    private byte inputMode;
    private Object host;
    private byte hostType;
    private short cellHeight = metrics.widthValues[FontTextRenderer.currentFontSet];
    /**
     * Centres the strip vertically: a 320-pixel screen with 20-pixel cells gives (320 - 20) / 2 =
     * 150.
     */
    private short cellY = (short) ((AppConfig.screenHeight - cellHeight) / 2);

    /** type 0 */
    private byte[][] charTableA = { new byte[]{-33, -75, -32},//0
            new byte[]{-37, -48, -50, -41, -58, -57, -52, -74, -64, -59, -65, -43, -54, -51, -47, -63, -62, -61, -60, -56, -55, -46, -45, -44, -42}, //1
            new byte[]{35, 38, 4, 42, -29, -73}, //2
            new byte[]{0, -27, -25, 34, -31, 116, 115, -72}, //3
            new byte[]{65, 67, 70, 74, -71}, //4
            new byte[]{10, 59, 12, 61, 63, -70}, //5
            new byte[]{7, 48, 52, 56, -69}, //6
            new byte[]{23, 26, 28, 30, -68}, //7
            new byte[]{93, 96, 100, 104, 108, 20, -67}, //8
            new byte[]{78, 82, 85, 89, -66} //9
    };

    /** type 1 */
    private byte[][] charTableB = { new byte[]{-33, -75, -32}, //0
            new byte[]{-51, -54, -52, -43, -65, -59, -41, -48, -47, -50, -58, -57, -37, -74}, //1
            new byte[]{7, 48, 52, 56, -73}, //2
            new byte[]{0, -27, -25, 34, 35, 38, 4, 42, -72}, //3
            new byte[]{78, 82, 85, 89, -71}, //4
            new byte[]{65, 67, 70, 74, -70}, //5
            new byte[]{10, 59, 12, 61, 63, -69}, //6
            new byte[]{26, 30, 116, 115, -31, -29, -68}, //7
            new byte[]{20, 23, 28, -67}, //8
            new byte[]{93, 96, 100, 104, 108, -66} //9
    };

    /**
     * Rows indexed by digit, used by countChars and paint whenever inputMode is not 2, and by
     * getChar in mode 0; paint maps negative entries to 0-255.
     */
    private byte[][] charTableC = { {-33, -85, -32},
            {-51, -53, -42, -65, -84, -41, -59, -52, -37, -58, -57, -48, -47, -60, -50, -61, -56, -63, -55, -46, -45, -44, -64, -62, -36, -35, -43},
            {-111, -110, -109, -83},
            {-108, -107, -106, -82},
            {-105, -104, -103, -81},
            {-102, -101, -100, -80},
            {-99, -98, -97, -79},
            {-96, -95, -94, -93, -78},
            {-92, -91, -90, -77},
            {-89, -88, -87, -86, -76}
    };

    /**
     * Row length for a digit: from charTableA or charTableB, chosen by the static tableType, in
     * mode 2, otherwise from charTableC; in mode 2 a tableType other than 0 or 1 gives 0.
     */
    private byte countChars(byte index) {
        int count = 0;

        if (inputMode == 2) {
            switch (tableType) {
                case 0:
                    count = charTableA[index].length;
                    break;

                case 1:
                    count = charTableB[index].length;
                    break;
            }
        } else {
            count = charTableC[index].length;
        }
        return (byte) count;
    }

    /**
     * Forwards lastKey with a false flag to the host for hostType 3, 14, 15 or 17; code 4 and any
     * other code do nothing.
     */
    private void commitKey() {
        switch (hostType) {
            case 3:
                ((ListScreen) host).handleKey(lastKey, false);
                break;

            case 4:
                break;

            case 14:
                ((ContentsScreen) host).sendKey(lastKey, false);
                break;

            case 15:
                ((GameCanvas) host).handlePointerHit(lastKey, false);
                break;

            case 17:
                ((BoardCanvas) host).dispatchKey(lastKey, false);
                break;
        }
    }

    /**
     * Repaints the host using the same hostType dispatch as commitKey.
     */
    private void repaintHost() {
        switch (hostType) {
            case 3:
                ((ListScreen) host).repaint();
                break;

            case 4:
                break;

            case 14:
                ((ContentsScreen) host).repaint();
                break;

            case 15:
                ((GameCanvas) host).repaint();
                break;

            case 17:
                ((BoardCanvas) host).repaint();
                break;
        }
    }

    /** Commits a pending key, then cycles the input mode 0 → 1 → 2 → 0 when mode is -1,
     *  or sets it to mode when mode is 0, 1 or 2. */
    private void resetInput(byte mode) {
        // A held key is committed first, because the cycle state is cleared below.
        if (keyHeld) {
            commitKey();
            keyHeld = false;
        }
        if (mode == -1) {
            switch (inputMode) {
                case 0:
                    inputMode = 1;
                    break;

                case 1:
                    inputMode = 2;
                    break;

                case 2:
                    inputMode = 0;
                    break;
            }
        } else if (mode == 0 || mode == 2 || mode == 1) {
            inputMode = mode;
        }
        // Any other mode value leaves inputMode unchanged but still clears the cycle and the
        // pending key.
        cycleIndex = 0;
        lastKey = Integer.MAX_VALUE;
    }

    public final void stopBlink() {
        if (blinkTask != null) {
            blinkTask.cancel();
            blinkTask = null;
        }
    }

    /**
     * Restarts blinking with a new task, first after 1000 ms and then every 1000 ms; a cancelled
     * TimerTask cannot be scheduled again, hence the new instance.
     */
    public final void startBlink() {
        stopBlink();
        if (blinkTask == null) {
            blinkTask = new BlinkTask(this);
            timer.schedule(blinkTask, 1000L, 1000L);
        }
    }

    public final void stopIdle() {
        if (idleTask != null) {
            idleTask.cancel();
            idleTask = null;
        }
    }

    /**
     * Key 35 ('#') cycles the input mode; digit keys 48 to 57 are handled below, and other codes
     * are ignored.
     */
    public final void onKeyPress(int keyCode) {
        switch (keyCode) {
            case 35:
                resetInput((byte) -1);
                break;

            default:
                byte digit = (byte) (keyCode - 48);
                if (digit >= 0 && digit <= 9) {
                    // A digit press stops the blink and cancels the note screen's task before the
                    // cycle is updated.
                    stopBlink();
                    AppConfig.mainApp.noteScreen.cancelTask();
                    if (inputMode == 2 || inputMode == 0) {
                        // Modes 0 and 2: repeating the held key advances cycleIndex with
                        // wraparound, so a 5-entry row goes 0, 1, 2, 3, 4, 0; a different key
                        // commits the held one and starts the new key at 0.
                        if (keyHeld) {
                            if (lastKey == keyCode) {
                                cycleIndex = cycleIndex < countChars(digit) - 1 ? cycleIndex + 1 : 0;
                            } else {
                                commitKey();
                                cycleIndex = 0;
                                lastKey = keyCode;
                            }
                        } else {
                            cycleIndex = 0;
                            lastKey = keyCode;
                        }
                        // Each press replaces the idle task, so the commit happens 1000 ms after
                        // the last press rather than the first.
                        stopIdle();
                        if (idleTask == null) {
                            idleTask = new IdleTimeoutTask(this);
                            timer.schedule(idleTask, 1000L);
                        }
                        keyHeld = true;
                    } else if (inputMode == 1) {
                        switch (tableType) {
                            case 0:
                                if (digit == 0) {
                                    cycleIndex = 1;
                                } else if (digit == 1) {
                                    cycleIndex = 7;
                                } else {
                                    cycleIndex = charTableA[digit].length - 1;
                                }
                                break;

                            case 1:
                                if (digit == 0) {
                                    cycleIndex = 1;
                                } else {
                                    cycleIndex = charTableB[digit].length - 1;
                                }
                                break;
                        }
                        lastKey = keyCode;
                        commitKey();
                        cycleIndex = 0;
                        lastKey = Integer.MAX_VALUE;
                    }
                    repaintHost();
                }
        }
    }

    public final void setCellY(short y) {
        cellY = y;
    }

    /**
     * Expects lastKey to be a digit key code, since it indexes the tables. Cell i shows row entry
     * maxCells - 1 - i + startIdx, so the row reads right to left with startIdx in the rightmost
     * cell.
     */
    public final void paint(Graphics g) {
        byte index = (byte) (lastKey - 48);
        byte nChar = countChars(index);
        byte[] measureBuf = {70};
        ByteCodec enc = AppConfig.mainApp.painter;
        // Cell width is the measured width of a fixed one-byte sample plus 5 pixels; maxCells is
        // how many cells fit in the screen width minus twice AppConfig.fontFamily.
        byte measuredWidth = (byte) (ByteCodec.measureWidth(measureBuf, 0, 1) + 5);
        byte maxCells = (byte) ((short) (AppConfig.screenWidth - (AppConfig.fontFamily << 1)) / measuredWidth);

        // step is the cell holding the selected entry: with every entry shown, entry cycleIndex
        // sits at cell nChar - 1 - cycleIndex, so 5 entries with cycleIndex 1 give step 3.
        byte step = (byte) (nChar - (cycleIndex + 1));
        byte startIdx = 0;

        // A row longer than the strip scrolls so the selection stays visible. With nChar 8,
        // maxCells 5 and cycleIndex 6: step = -2 and startIdx = 3, and 3 + 5 does not exceed 8, so
        // step = 1, where cell 1 shows entry 6. With cycleIndex 7: startIdx 4 overflows, drops to
        // 3, and step = 0 shows entry 7.
        if (nChar > maxCells) {
            step = (byte) (maxCells - (cycleIndex + 1));
            if (step <= 0) {
                startIdx = (byte) (Math.abs(step) + 1);
                if (startIdx + maxCells > nChar) {
                    startIdx--;
                    step = 0;
                } else {
                    step = 1;
                }
            }
        } else {
            maxCells = nChar;
        }

        // Centres the strip horizontally: startX = (screenWidth - cells * cellWidth) / 2.
        short totalWidth = (short) (measuredWidth * maxCells);
        short startX = (short) ((AppConfig.screenWidth - totalWidth) / 2);
        short pos = 0;
        g.setStrokeStyle(0);

        for (int i = 0; i < maxCells; i++) {
            int drawX = startX + i * measuredWidth;
            int charIdx = (maxCells - (i + 1)) + startIdx;
            int fillColor;

            if (i == step) {
                g.setColor(COLOR_SELECTED);
                fillColor = COLOR_SELECTED;
            } else {
                g.setColor(COLOR_NORMAL);
                fillColor = COLOR_NORMAL;
            }
            g.fillRect(drawX, cellY, measuredWidth, cellHeight);
            g.setColor(COLOR_BORDER);
            g.drawRect(drawX, cellY, measuredWidth, cellHeight);

            // Uses the same table choice as countChars, so charIdx stays within the row counted
            // above.
            if (inputMode == 2) {
                switch (SoftKeyBar.tableType) {
                    case 0:
                        pos = (short) charTableA[index][charIdx];
                        break;

                    case 1:
                        pos = (short) charTableB[index][charIdx];
                        break;
                }
            } else {
                pos = (short) charTableC[index][charIdx];
            }

            // Table bytes are signed, so negative entries are shifted into 0-255 before being used
            // as glyph positions.
            if (pos < 0) {
                pos += 256;
            }

            if (pos == 224) {
                // glyph 224 is drawn as an arrow shape
                g.clipRect(drawX, cellY, measuredWidth, cellHeight);
                short cellTop = cellY;
                short cellH = cellHeight;
                short cellW = measuredWidth;
                int cellLeft = drawX;
                Graphics gfx = g;
                // The arrow is drawn in black from a vertical bar, a horizontal bar and a
                // left-pointing triangle, on a grid of sixths of the cell width and eighths of its
                // height.
                int quarterW = cellW / 6;
                int eighthH = cellH / 8;
                gfx.setColor(0);
                gfx.fillRect(cellLeft + 4 * quarterW, cellTop + eighthH, quarterW, 4 * eighthH);
                gfx.fillRect(cellLeft + 3 * quarterW, cellTop + 5 * eighthH, 2 * quarterW, eighthH);
                gfx.fillTriangle(cellLeft + quarterW, cellTop + 5 * eighthH + eighthH / 2, cellLeft + 3 * quarterW,
                        cellTop + 4 * eighthH + eighthH / 2, cellLeft + 3 * quarterW,
                        cellTop + eighthH * 7 - eighthH / 2);
            } else if (pos == 223) {
                // glyph 223 is drawn as a space-bar mark
                g.clipRect(drawX, cellY, measuredWidth, cellHeight);
                short cellTop = cellY;
                short cellH = cellHeight;
                // Draws a black bar 8 pixels high and 8 narrower than the cell, centred in it,
                // then refills a 4-pixel strip along its top middle with the cell colour, leaving
                // a U shape.
                int selColor = fillColor;
                short cellW = cellH;
                short cellLeft = cellTop;
                int drawXCopy = drawX;
                Graphics gfx = g;
                byte indicatorW = (byte) (measuredWidth - 8);
                int iconX = drawXCopy + (measuredWidth - indicatorW) / 2;
                int iconY = cellLeft + (cellW - 8) / 2;
                gfx.setColor(0);
                gfx.fillRect(iconX, iconY, indicatorW, 8);
                gfx.setColor(selColor);
                gfx.fillRect(iconX + 4, iconY, indicatorW - 8, 4);
            } else {
                // The glyph is copied from a strip image by clipping to its width, centred in the
                // cell, with the image shifted left by the glyph's offset; positions 119 to 232
                // use englishImage with offsets relative to entry 119, and all others use
                // primaryImage.
                int glyphWidth = metrics.getCharWidth(pos);
                int padding = measuredWidth - glyphWidth;
                int srcOffset;

                if (pos < 233 && pos >= 119) {
                    srcOffset = metrics.offsetTable[pos] - metrics.offsetTable[119];
                } else {
                    srcOffset = metrics.offsetTable[pos];
                }

                g.clipRect(drawX + padding / 2, cellY, glyphWidth, cellHeight);

                if (pos < 233 && pos >= 119) {
                    g.drawImage(metrics.englishImage, drawX + padding / 2 - srcOffset, cellY, 0);
                } else {
                    g.drawImage(metrics.primaryImage, drawX + padding / 2 - srcOffset, cellY, 0);
                }
            }
            // The clip is reset after every cell, because each branch above narrows it.
            g.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
        }
    }

    public final boolean isBlinkOn() {
        return blinkState;
    }

    public final boolean isRepaintPending() {
        return repaintPending;
    }

    public final void setRepaintPending(boolean value) {
        repaintPending = value;
    }

    public final boolean isKeyHeld() {
        return keyHeld;
    }

    public final void resetCycle() {
        cycleIndex = 0;
    }

    public final void setMode(byte mode) {
        resetInput(mode);
    }

    public final int getInputMode() {
        return inputMode;
    }

    /**
     * Returns the current cycle entry for keyCode: from charTableA or charTableB, chosen by
     * tableType, in modes 1 and 2, from charTableC in mode 0, and a space for any other mode or
     * table type.
     */
    public final char getChar(int keyCode) {
        char result = ' ';
        byte index = (byte) (keyCode - 48);

        if (inputMode == 2 || inputMode == 1) {
            switch (tableType) {
                case 0:
                    result = (char) charTableA[index][cycleIndex];
                    break;

                case 1:
                    result = (char) charTableB[index][cycleIndex];
                    break;
            }
        } else if (inputMode == 0) {
            result = (char) charTableC[index][cycleIndex];
        }
        return result;
    }

    /**
     * Binds a new host and resets the entry state; hostType must be one of the codes commitKey and
     * repaintHost handle for keys to reach the host.
     */
    public final void attach(Object host, byte hostType, byte inputMode) {
        this.host = host;
        this.hostType = hostType;
        repaintPending = false;
        keyHeld = false;
        blinkState = false;
        this.inputMode = inputMode;
        lastKey = Integer.MAX_VALUE;
        cycleIndex = 0;
    }

    /**
     * Static, so a single value picks charTableA or charTableB for every SoftKeyBar.
     */
    public static byte tableType = 0;
    /**
     * Fill colours for the selected and other cells, and the border colour, as 0xRRGGBB ints for
     * Graphics.setColor.
     */
    public static int COLOR_SELECTED = 8955468;
    public static int COLOR_NORMAL = 14277241;
    public static int COLOR_BORDER = 9284179;

    public final void setInputMode(byte mode) {
        inputMode = mode;
    }

    /**
     * Package-level accessors let BlinkTask and IdleTimeoutTask reach private state; each setter
     * returns the value it stores.
     */
    static boolean setBlinkState(SoftKeyBar bar, boolean state) {
        bar.blinkState = state;
        return state;
    }

    static boolean getBlinkState(SoftKeyBar bar) {
        return bar.blinkState;
    }

    static boolean markPending(SoftKeyBar bar) {
        bar.repaintPending = true;
        return true;
    }

    /**
     * BlinkTask repaints only while this is non-null, so a run that overlaps stopBlink skips its
     * repaint.
     */
    static BlinkTask getBlinkTask(SoftKeyBar bar) {
        return bar.blinkTask;
    }

    static void repaintNow(SoftKeyBar bar) {
        bar.repaintHost();
    }

    static boolean clearKeyHeld(SoftKeyBar bar) {
        bar.keyHeld = false;
        return false;
    }

    static void commitPending(SoftKeyBar bar) {
        bar.commitKey();
    }

    static int resetCycleIndex(SoftKeyBar bar) {
        bar.cycleIndex = 0;
        return 0;
    }
}
