/*
 * Drives a pick-list on the shared noteScreen ScrollPanel: open fills it with rows from one of the
 * AppConfig byte-string tables, chosen by the mode, and preselects the stored index, and handleKey
 * then moves the highlight or acts on the choice. Up and down keys redraw the list into
 * AppConfig.logoImage, which the owning canvas repaints from. On a confirm key the highlighted
 * index is written back to the AppConfig field for that mode, and the app switches to a next
 * screen chosen from mode, confirmed and the keyA or keyB flag of the chosen row.
 */
package Prilavel.com.HablolMatin;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class KeyHandler {
    /**
     * Which list open built, 0 to 3; handleKey branches on it, and any other value makes a confirm
     * key only cancel the panel's task.
     */
    byte mode;
    /**
     * Reset to false by every open; when true, a confirm in modes 0 and 1 opens a SearchForm or
     * ListScreen at rowIndex and colIndex instead of the sound or color screen.
     */
    boolean confirmed = false;
    Canvas canvas;
    int rowIndex;
    int colIndex;
    /**
     * startX and startY are the position passed to the screen opened when confirmed is false; in
     * mode 1 startX also feeds painter.countFor.
     */
    int startX;
    int startY;

    public KeyHandler() {
        
    }
    
    public final void open(byte theme, int x, int y, Canvas v) {
        confirmed = false;
        mode = theme;
        canvas = v;
        startX = x;
        startY = y;
        AppConfig.mainApp.noteScreen.setFillColor(ScrollPanel.colorFront);
        AppConfig.mainApp.noteScreen.setStrokeColor(ScrollPanel.colorBack);
        // Stays empty for an unknown mode, so the panel is attached with zero rows; selected stays
        // 0 unless mode is 0, 1 or 2.
        byte[][] strings = new byte[0][];
        byte selected = 0;
        if (theme == 0)
        {
            strings = AppConfig.cipherTableA;
            selected = AppConfig.menuState;
        }
        else
            if (theme == 1)
            {
                strings = AppConfig.cipherTableC;
                selected = AppConfig.itemState;
            }
            else
                if (theme == 2){
                    strings = AppConfig.cipherTableB;
                    selected = AppConfig.sortOrder;}
                else
                    if (theme == 3)
                    {
                        // Mode 3 lists only the cipherTableA rows at the positions the painter
                        // returns, in that order, e.g. indexes {4, 1} give row 4 then row 1.
                        int[] index = AppConfig.mainApp.painter.getIndexes();
                        strings = new byte[index.length][];
                        for (int i = 0; i < index.length; i++) {
                            strings[i] = AppConfig.cipherTableA[index[i]];
                        }
                    }
        // Attach with the row count before setByteItems and resetPosition, then step forward once
        // per stored index, e.g. a stored 2 gives two moveNext calls from the reset position.
        AppConfig.mainApp.noteScreen.attachSimple(canvas, strings.length);
        AppConfig.mainApp.noteScreen.setByteItems(strings);
        AppConfig.mainApp.noteScreen.resetPosition();
        for (int i = 0; i < selected; i++) {
            AppConfig.mainApp.noteScreen.moveNext();
        }
    }
    /**
     * Renders the panel and the command segments into the graphics given; handleKey passes
     * logoImage's graphics so the next repaint shows the new highlight.
     */
    public static void paintMenu(Graphics v)
    {
        AppConfig.mainApp.noteScreen.paintContent(v);
        AppConfig.mainApp.commandHandler.drawSegments(v, (byte) 5, (byte) 0, (byte) 3);
    }
    public final void handleKey(int key)
    {
        switch (key)
        {
            // Both confirm keys land here; cancelTask runs first, before the selection is read and
            // the screen changes.
            case -6: case -5:
                AppConfig.mainApp.noteScreen.cancelTask();
                switch (mode)
                {
                    case 0:
                        AppConfig.menuState = (byte) AppConfig.mainApp.noteScreen.getSelectedItem();
                        AppConfig.keepScreenOn = true;
                        if (confirmed)
                        {
                            // A nonzero keyA flag for the chosen row leads to a form, zero to a
                            // list canvas.
                            if (AppConfig.keyA[AppConfig.menuState] != 0)
                            {
                                SearchForm form = new SearchForm(canvas, rowIndex, colIndex);
                                AppConfig.mainApp.setForm(form);
                            }
                            else
                            {
                                ListScreen r = new ListScreen();
                                r.open(canvas, rowIndex, colIndex);
                                AppConfig.mainApp.setCanvas(r);
                            }
                        }
                        else
                        {
                            // Same flag, other branch: zero opens the sound screen, nonzero the
                            // color screen, both at startX, startY with the owning canvas.
                            if (AppConfig.keyA[AppConfig.menuState] == 0)
                            {
                                AppConfig.mainApp.soundScreen.openPageWithCanvas(startX, startY, 114, 1, canvas);
                                AppConfig.mainApp.setCanvas(AppConfig.mainApp.soundScreen);
                            }
                            else
                            {
                                AppConfig.mainApp.colorScreen.openPageAt(startX, startY, 114, 1, canvas);
                                AppConfig.mainApp.setCanvas(AppConfig.mainApp.colorScreen);
                            }
                        }
                        break;
                    case 1:
                        AppConfig.itemState = (byte) AppConfig.mainApp.noteScreen.getSelectedItem();
                        AppConfig.keepScreenOn = false;
                        if (confirmed)
                        {
                            if (AppConfig.keyB[AppConfig.itemState] != 0)
                            {
                                SearchForm form = new SearchForm(canvas, rowIndex, colIndex);
                                AppConfig.mainApp.setForm(form);
                            }
                            else
                            {
                                ListScreen r = new ListScreen();
                                r.open(canvas, rowIndex, colIndex);
                                AppConfig.mainApp.setCanvas(r);
                            }
                        }
                        else
                        {
                            // Mode 1 always goes to the sound screen, with the third argument
                            // taken from painter.countFor(startX) rather than the fixed 114 used
                            // in mode 0.
                            short icon = AppConfig.mainApp.painter.countFor((short) startX);
                            AppConfig.mainApp.soundScreen.openPageWithCanvas(startX, startY, icon, 1, canvas);
                            AppConfig.mainApp.setCanvas(AppConfig.mainApp.soundScreen);
                        }
                        break;
                    case 2:
                        // Mode 2 ignores confirmed and opens a ReadingCanvas at startX, startY;
                        // mode 3 does nothing beyond cancelTask.
                        ReadingCanvas cm = new ReadingCanvas(canvas, (byte) 0);
                        cm.setPosition(startX, startY);
                        AppConfig.mainApp.setCanvas(cm);
                        break;
                    case 3:
                        break;
                }
                break;
            // -2 moves the highlight forward and -1 back; each redraws into logoImage and then
            // asks the canvas to repaint.
            case -2:
                AppConfig.mainApp.noteScreen.moveNext();
                paintMenu(AppConfig.logoImage.getGraphics());
                canvas.repaint();
                break;
            case -1:
                AppConfig.mainApp.noteScreen.movePrevious();
                paintMenu(AppConfig.logoImage.getGraphics());
                canvas.repaint();
                break;
        }
    }
}
