/*
 * Holds and draws a text box for digit entry on an MIDP canvas, with a cursor blinked by a
 * java.util.Timer. reset must run before setRect, paint or onKey, because it allocates the
 * one-entry texts, rects and rectVisible arrays they index. On its first call, paint computes the
 * padding and cursor bounds. It then draws each visible field, showing the longest tail of its
 * text that fits, and records that visible window for the cursor. onKey edits currentText and
 * copies it into texts at the active index, while startCursor and stopCursor schedule and cancel
 * the CursorBlinkTask that toggles cursorShown.
 */
package Prilavel.com.HablolMatin;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class NumberEditor {
    private Timer timer;
    private boolean firstLayout;
    /**
     * Start and length of the part of the active field's text that paint last drew; the cursor
     * position is measured within this window.
     */
    private int selStart;
    private int selLength;
    private int availWidth;
    /**
     * Inset computed once from the field and glyph heights on the first paint; it stays zero until
     * then, and it is also used to place the cursor.
     */
    private int padding;
    /**
     * Vertical extent of the cursor line, recomputed whenever the active field changes.
     */
    private int top;
    private int bottom;
    boolean cursorShown;
    /**
     * Per field: x, y, width, height, maximum text length, and a mode flag where 1 means onKey
     * appends digits directly.
     */
    private int[][] rects;
    private boolean[] rectVisible;
    String[] texts;
    int activeIndex;
    /**
     * Multi-tap state for fields whose mode flag is not 1: the time and character of the last
     * digit key, and the next position in that key's digitChars row.
     */
    private long lastKeyTime;
    private String currentText;
    private char lastChar;
    private int cycleIndex;
    private boolean active;
    private TimerTask blinkTask;
    private NumberTextDrawer font;
    /**
     * Repainted by CursorBlinkTask; it is not assigned in this class, so it must be set before the
     * first blink, 1000 ms after startCursor.
     */
    Canvas canvas;
    /**
     * Characters each digit key cycles through, indexed by keyCode minus 48; every row holds only
     * the digit itself, so cycleIndex stays 0.
     */
    private char[][] digitChars = { {'0'}, {'1'}, {'2'}, {'3'}, {'4'},
                                    {'5'}, {'6'}, {'7'}, {'8'}, {'9'} };

    /**
     * Takes its glyph renderer from AppConfig.mainApp.searchScreen, so that must exist before
     * construction; rects stays null until reset.
     */
    public NumberEditor() {
        firstLayout = true;
        selStart = 0;
        selLength = 0;
        cursorShown = false;
        activeIndex = 0;
        currentText = "";
        lastChar = 32;
        active = false;
        font = AppConfig.mainApp.searchScreen;
        timer = new Timer();
    }

    /**
     * Discards any previous fields and creates exactly one empty, visible field; the result is
     * always true.
     */
    public final boolean reset() {
        rects = null;
        rectVisible = null;
        texts = null;
        texts = new String[1];
        for (int i = 0; i <= 0; i++) {
            texts[i] = "";
        }
        rects = new int[1][6];
        rectVisible = new boolean[1];
        for (int i = 0; i <= 0; i++) {
            rectVisible[i] = true;
        }
        return true;
    }

    /**
     * Configures field 0 only and forces its mode flag to 1, so onKey appends typed digits
     * directly; top and bottom use the current padding, which is zero before the first paint.
     */
    public final void setRect(int x, int y, int width, int height, int maxLen) {
        rects[0][0] = x;
        rects[0][1] = y;
        rects[0][2] = width;
        rects[0][3] = height;
        rects[0][4] = maxLen;
        rects[0][5] = 1;
        if (activeIndex == 0) {
            top = rects[activeIndex][1] + padding;
            bottom = rects[activeIndex][1] + rects[activeIndex][3] - padding;
        }
    }

    final void paint(Graphics graphics) {
        if (firstLayout) {
            byte textHeight = font.getGlyphHeight();
            // Example: a 20-pixel field with 11-pixel glyphs gives (20 - 11) / 2 = 4, and the even
            // height keeps it at 4; a 21-pixel field gives 5, raised to 6.
            padding = (rects[activeIndex][3] - textHeight) / 2;
            if (rects[activeIndex][3] % 2 == 1) {
                padding++;
            }
            availWidth = rects[activeIndex][2] - (padding << 1);
            top = rects[activeIndex][1] + padding;
            bottom = rects[activeIndex][1] + rects[activeIndex][3] - padding;
            firstLayout = false;
        }
        for (int i = 0; i < rects.length; i++) {
            if (rectVisible[i]) {
                graphics.setStrokeStyle(0);
                graphics.setColor(MenuList.backgroundColor);
                graphics.fillRect(rects[i][0], rects[i][1], rects[i][2], rects[i][3]);
                graphics.setColor(MenuList.borderColor);
                graphics.drawRect(rects[i][0], rects[i][1], rects[i][2], rects[i][3]);
                int textLen = texts[i].length();
                int showLen = textLen;
                int showStart = 0;
                availWidth = rects[i][2] - (padding << 1);
                if (font.measureText(texts[i]) > availWidth) {
                    // keep the longest tail of the text that fits
                    showLen = 1;
                    for (int k = 1; k <= textLen; k++) {
                        String sub = texts[i].substring(textLen - k);
                        if (font.measureText(sub) > availWidth) {
                            break;
                        }
                        showLen++;
                    }
                    // showLen starts at 1 and gains one per fitting suffix, so the decrement
                    // leaves the fitting count; if suffixes of length 1 to 3 fit and 4 does not,
                    // showLen goes 1 to 4, ends at 3, and showStart is textLen minus 3.
                    showLen--;
                    showStart = textLen - showLen;
                }
                graphics.setColor(MenuList.textColor);
                font.drawText(graphics, texts[i].substring(showStart, showStart + showLen),
                        rects[i][0] + padding, rects[i][1] + padding, (byte) 0);
                // The active field's drawn window is recorded so the cursor follows the visible
                // text rather than the whole string.
                if (i == activeIndex) {
                    selStart = showStart;
                    selLength = showLen;
                }
            }
        }
        if (active) {
            // Cursor x is the width of currentText from selStart over at most selLength
            // characters, plus the field's left edge and padding, so currentText must match the
            // active field's text.
            int len = currentText.length() < selLength ? currentText.length() : selLength;
            int w = font.measureText(currentText.substring(selStart, selStart + len));
            int x = rects[activeIndex][0] + w + padding;
            if (cursorShown) {
                graphics.setStrokeStyle(0);
                graphics.setColor(MenuList.textColor);
                graphics.drawLine(x, top, x, bottom);
            }
        }
    }

    /**
     * Navigation codes move the active field with wraparound, -8 or 42 ('*') delete the last
     * character, digit characters 48 to 57 add a character up to the field's maximum length, and
     * any other code only resets lastChar.
     */
    public final void onKey(int keyCode) {
        int len;
        switch (keyCode) {
            case -1:
            case -3:
                // Wraps from the first field to the last; with the single field from reset,
                // activeIndex stays 0. The cursor bounds follow the newly active field.
                activeIndex = activeIndex > 0 ? activeIndex - 1 : rects.length - 1;
                currentText = texts[activeIndex];
                top = rects[activeIndex][1] + padding;
                bottom = rects[activeIndex][1] + rects[activeIndex][3] - padding;
                return;

            case -2:
            case -4:
                activeIndex = activeIndex < rects.length - 1 ? activeIndex + 1 : 0;
                currentText = texts[activeIndex];
                top = rects[activeIndex][1] + padding;
                bottom = rects[activeIndex][1] + rects[activeIndex][3] - padding;
                return;

            case -8:
            case 42:
                len = currentText.length();
                // Deleting from an empty text changes nothing, but texts is still refreshed.
                if (len > 0) {
                    currentText = currentText.substring(0, len - 1);
                }
                texts[activeIndex] = currentText;
                return;
        }

        if (keyCode < 48 || keyCode > 57) {
            lastChar = ' ';
            return;
        }

        // Mode flag 1: the digit is appended unless the text already has the maximum length, so a
        // full field ignores further digits.
        if (rects[activeIndex][5] == 1) {
            char c = (char) keyCode;
            if (currentText.length() < rects[activeIndex][4]) {
                currentText = (new StringBuffer()).append(currentText).append(c).toString();
            }
        } else {
            // Multi-tap path: repeating the same key within 1000 ms replaces the last character
            // with the next one in that key's row. Repeating it later appends, overwriting the
            // last character at full length. A different key appends, or is ignored when the field
            // is full.
            char c = digitChars[keyCode - 48][0];
            if (c == lastChar) {
                if (System.currentTimeMillis() - lastKeyTime < 1000L) {
                    c = digitChars[keyCode - 48][cycleIndex];
                    currentText = currentText.substring(0, currentText.length() - 1);
                    cycleIndex = cycleIndex < digitChars[keyCode - 48].length - 1 ? cycleIndex + 1 : 0;
                } else {
                    if (currentText.length() == rects[activeIndex][4]) {
                        currentText = currentText.substring(0, currentText.length() - 1);
                    }
                    cycleIndex = digitChars[keyCode - 48].length == 1 ? 0 : 1;
                }
                lastKeyTime = System.currentTimeMillis();
            } else if (currentText.length() == rects[activeIndex][4]) {
                texts[activeIndex] = currentText;
                return;
            } else {
                lastChar = c;
                lastKeyTime = System.currentTimeMillis();
                cycleIndex = digitChars[keyCode - 48].length == 1 ? 0 : 1;
            }
            if (currentText.length() < rects[activeIndex][4]) {
                currentText = (new StringBuffer()).append(currentText).append(c).toString();
            }
        }
        texts[activeIndex] = currentText;
    }

    /**
     * Returns field 0's x, or 0 before reset has run; getRectY does the same for y.
     */
    public final int getRectX() {
        if (rects != null) {
            return 0 < rects.length ? rects[0][0] : 0;
        } else {
            return 0;
        }
    }

    public final int getRectY() {
        if (rects != null) {
            return 0 < rects.length ? rects[0][1] : 0;
        } else {
            return 0;
        }
    }

    /**
     * Marks the editor active so paint draws the cursor, and schedules at most one blink task,
     * first toggling after 1000 ms and then every 1000 ms.
     */
    public final void startCursor() {
        active = true;
        if (blinkTask == null) {
            blinkTask = new CursorBlinkTask(this);
            timer.schedule(blinkTask, 1000L, 1000L);
        }
    }

    /**
     * Clears active so paint skips the cursor, and cancels the task; the Timer itself stays
     * usable, so startCursor can schedule a fresh task later.
     */
    public final void stopCursor() {
        active = false;
        if (blinkTask != null) {
            blinkTask.cancel();
        }
        blinkTask = null;
    }

    /**
     * Gives every field and the editing buffer the same text, leaving the active index unchanged.
     */
    public final void setAllTexts(String text) {
        for (int i = 0; i < texts.length; i++) {
            texts[i] = text;
        }
        currentText = text;
    }

    public final void setText(String text, int index) {
        texts[index] = text;
        if (index == activeIndex) {
            currentText = text;
        }
    }

    /**
     * Acts only when the active field is index 0, and returns early on empty text before parsing.
     * With maxValue 50, '75' becomes '50', while '0' or '00' becomes ''. Integer.parseInt throws
     * NumberFormatException for text that is not a valid int.
     */
    public final void clampValue(int maxValue) {
        int idx = activeIndex;
        String text = texts[idx];
        if (text.length() <= 0) {
            return;
        }
        int val = Integer.parseInt(text);
        switch (idx) {
            case 0:
                if (val > maxValue) {
                    setText(Integer.toString(maxValue), idx);
                } else if (val == 0) {
                    setText("", idx);
                }
                break;
        }
    }
}
