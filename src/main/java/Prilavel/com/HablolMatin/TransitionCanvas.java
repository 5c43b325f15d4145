/*
 * Shows a sequence of full-screen pages, each composed offscreen and overlaid with one of eleven
 * black cover shapes, then hands over to the rest of the application. The first paint sizes the
 * screen and builds shared renderers. setupScreen composes the current page into
 * AppConfig.logoImage, computes the cover geometry for its effect and starts a TransitionThread.
 * paint draws that image and the cover from the geometry fields, which the package-level static
 * accessors at the end let other code read and change. Once ready, a key or tap moves to the next
 * page; after the last one, keyPressed shows a spinner and runs StartupTask2.
 */
package Prilavel.com.HablolMatin;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TransitionCanvas extends Canvas {
	// screen width
    private int N;
    // screen height
    private int M;
    
    /**
     * Horizontal unit of the current effect, in pixels. Effects 0, 1 and 8–10 derive it from the
     * width and gridSize; effect 4 sets it to the strip slot divided by gridSize.
     */
    private int cellSize;
    /**
     * Vertical counterpart of cellSize, derived from the height for effects 2, 3, 5–7 and 10.
     */
    private int cellCount;
    /**
     * Slot width between the left edges of effect 4's bars: the width divided by stripCount, taken
     * before that count is rounded up.
     */
    private int lastCellSize;
    /**
     * Distance between the tops of effect 5's rows.
     */
    private int rowHeight;

    /**
     * Units per strip or per half-screen. Effects 6–9 raise it by one when the size does not
     * divide evenly, and the raised value carries into later pages because nothing resets it.
     */
    private int gridSize;

    /**
     * Current black bar width for effects 0, 1, 4, 8 and 9; paint skips those bars once it is zero
     * or below.
     */
    private int stripWidth;
    /**
     * Current black bar height for effects 2, 3, 5, 6 and 7, with the same zero cutoff.
     */
    private int stripHeight;

    /**
     * Number of bars for effects 4 and 5, starting at 5; like gridSize, it is raised for an uneven
     * split and stays raised.
     */
    private int stripCount;

    /**
     * Makes the next paint re-read the screen size, rebuild the shared renderers and recompose the
     * current page; set at construction and by sizeChanged.
     */
    private boolean needsLayout;

    /**
     * Exposed only through getDelay; the constructor leaves it at 60.
     */
    private int delay;

    // transition effect of the current screen, -1 for none
    private int effect;

    /**
     * Effect number per page, indexed like imageNames, so it must be at least as long.
     */
    private int[] effectValues;
    /**
     * True after construction, so keyPressed takes the next page's effect from effectValues.
     */
    private boolean hasEffects;

    // triangle edges for effect 10
    private int wipeA;
    private int wipeB;
    private int wipeC;
    private int wipeD;
    private int wipeE;
    private int wipeF;
    private int wipeG;
    private int wipeH;

    // background color per screen
    private int[] colors;

    /**
     * Path prefix per page; its length sets the page count and decides when keyPressed exits.
     */
    private String[] imageNames;

    // current screen index
    private short index;
    /**
     * Page count, taken from the constructor array. Zero makes the first paint start
     * AutoAdvanceTask2 instead of composing a page.
     */
    private short count;
    
    // set once the current screen may be left
    boolean ready;

    /**
     * Several fields are assigned twice. The values that stand are gridSize 10, stripCount 5,
     * delay 60, index 0 and the first page's effect, which stays -1 for an empty array.
     */
    public TransitionCanvas(String[] invokeMethods, int[] effectValues)
    {
    	gridSize = 10;
        stripCount = 5;
        needsLayout = true;
        delay = 40;
        effect = -1;
        hasEffects = false;
        index = 0;
        ready = false;
        exiting = false;

        setFullScreenMode(true);
        
        hasEffects = true;
        this.effectValues = effectValues;
        imageNames = invokeMethods;
        count = (short) invokeMethods.length;
        if (count != 0)
        	effect = effectValues[0];
        gridSize = 10;
        delay = 60;
        index = 0;
        
    }

    /**
     * Must be called before the first paint with one color per page, since paint fills the
     * background with colors[index].
     */
    public final void setColors(int colors[])
    {
        this.colors = colors;
    }

    protected final void paint(Graphics g)
    {
        // Layout runs on the first paint and after each size change. It publishes the size,
        // recreates logoImage at full screen size along with the text renderers, then composes the
        // current page.
        if (needsLayout)
        {
            needsLayout = false;
            N = getWidth();
            M = getHeight();
            AppConfig.screenWidth = N;
            AppConfig.screenHeight = M;
            AppConfig.mainApp.painter.init();
            AppConfig.logoImage = javax.microedition.lcdui.Image.createImage(AppConfig.screenWidth, AppConfig.screenHeight);
            AppConfig.mainApp.loaderScreen = new TextRenderer();
            AppConfig.mainApp.textScreen = new FontTextRenderer();
            AppConfig.mainApp.textScreen.selectFontSet(FontTextRenderer.currentFontSet);
            setupScreen();
            // With no pages there is nothing to draw; the AutoAdvanceTask2 started by setupScreen
            // takes over.
            if (count == 0)
                return;
        }
        // After the last page, the spinner view installed by keyPressed paints the whole screen.
        if (exiting)
        {
            AppConfig.mainApp.settingsScreen.paint(g);
            return;
        }
        if (hasEffects)
        {
            g.setColor(colors[index]);
            g.fillRect(0, 0, N, M);
        } else
        {
            g.setColor(colors[index]);
            g.fillRect(0, 0, N, M);
        }
        
        // The composed page is drawn centered horizontally; an exception here only prints, and the
        // cover shapes below still draw.
        try
        {
            g.drawImage(AppConfig.logoImage, (N - AppConfig.logoImage.getWidth()) / 2, 0, 0);
        }
        catch (Exception e)
        {
            System.out.println((new StringBuffer()).append(exiting).toString());
        }
        
        // Effect 0 is one centered bar; for width 240, setupScreen gives x 20 and width 200.
        if (effect == 0 && stripWidth > 0)
        {
            g.setColor(0);
            g.fillRect(offsetX, offsetY, stripWidth, M);
        }
        
        // Effect 1 is a bar from the left edge plus one at offsetX; for width 240, both are 100
        // wide, at x 0 and 140.
        if (effect == 1 && stripWidth > 0)
        {
            g.setColor(0);
            g.fillRect(0, 0, stripWidth, M);
            g.fillRect(offsetX, 0, stripWidth, M);
        }
        
        // Effect 2 is the horizontal form of effect 0; height 320 gives y 20 and height 280.
        if (effect == 2 && stripHeight > 0)
        {
            g.setColor(0);
            g.fillRect(offsetX, offsetY, N, stripHeight);
        }
        
        // Effect 3 is the horizontal form of effect 1; height 320 gives bars 140 high at y 0 and
        // 180.
        if (effect == 3 && stripHeight > 0)
        {
            g.setColor(0);
            g.fillRect(0, 0, N, stripHeight);
            g.fillRect(0, offsetY, N, stripHeight);
        }
        
        // Effect 4 draws stripCount bars spaced lastCellSize apart; width 240 gives five 40-wide
        // bars at 0, 48, 96, 144 and 192.
        if (effect == 4 && stripWidth > 0)
        {
            g.setColor(0);
            for (int i = 0; i < stripCount; i++)
                g.fillRect(offsetX + i * lastCellSize, 0, stripWidth, M);
        }
        
        if (effect == 5)
            drawStrips(g);
        // Effects 6 and 7 are a single full-width bar, at offsetY or at the top.
        if (effect == 6 && stripHeight > 0)
        {
            g.setColor(0);
            g.fillRect(0, offsetY, N, stripHeight);
        }
        
        if (effect == 7 && stripHeight > 0)
        {
            g.setColor(0);
            g.fillRect(0, 0, N, stripHeight);
        }
        
        // Effects 8 and 9 are a single full-height bar, at offsetX or at the left edge.
        if (effect == 8 && stripWidth > 0)
        {
            g.setColor(0);
            g.fillRect(offsetX, 0, stripWidth, M);
        }
        
        if (effect == 9 && stripWidth > 0)
        {
            g.setColor(0);
            g.fillRect(0, 0, stripWidth, M);
        }
        
        // Effect 10 splits the screen into eight triangles around the center, each with one free
        // corner on the screen edge held in a wipe field; at their starting values they cover the
        // whole screen. They are drawn only while every wipe value stays within its end bound, so
        // once any one passes its end (or wipeF reaches 0), all eight vanish together.
        if (effect == 10)
        {
            g.setColor(0);
            if (wipeA <= N / 2 && wipeB <= N && wipeC >= N / 2 & wipeD >= 0 & wipeE >= M / 2 && wipeF > 0 && wipeG <= M / 2 & wipeH <= M)
            {
                g.fillTriangle(N / 2, 0, N / 2, M / 2, wipeA, 0);
                g.fillTriangle(N, 0, N / 2, M / 2, wipeB, 0);
                g.fillTriangle(N / 2, M, N / 2, M / 2, wipeC, M);
                g.fillTriangle(0, M, N / 2, M / 2, wipeD, M);
                g.fillTriangle(0, wipeE, N / 2, M / 2, 0, M / 2);
                g.fillTriangle(0, 0, N / 2, M / 2, 0, wipeF);
                g.fillTriangle(N, wipeG, N / 2, M / 2, N, M / 2);
                g.fillTriangle(N, wipeH, N / 2, M / 2, N, M);
            }
        }
    }

    /**
     * Composes the page at index into logoImage and prepares its effect. Offsets and cell sizes
     * are zeroed first, so the previous page's values for them do not carry over.
     */
    private void setupScreen()
    {
        offsetX = 0;
        offsetY = 0;
        cellSize = 0;
        cellCount = 0;
        lastCellSize = 0;

        cellCount = 0;
        try
        {
        	Image imgRotateIcon = null;
        	Image imgCorners;
            Image imgBg;
            String path;
            Image imgLogo;
            // An empty page list goes straight to AutoAdvanceTask2, which marks the canvas ready
            // and presses a key, sending keyPressed to its exit branch.
            if (count == 0)
            {
                (new Thread(new AutoAdvanceTask2(this))).start();
                return;
            }
            // Font size 2 selects the "mth.b/" image folder and every other size selects "mth.s/",
            // both under the page's prefix.
            path = AppConfig.fontSize != 2 ? (new StringBuffer()).append(imageNames[index]).append("mth.s/").toString() : (new StringBuffer()).append(imageNames[index]).append("mth.b/").toString();
            // The first page has its own logo plus an extra icon drawn at the top; later pages
            // share one logo name.
            if (index == 0)
            {
                imgLogo = AppConfig.mainApp.painter.loadImage((new StringBuffer()).append(path).append("mth.hab").toString());
                imgRotateIcon = AppConfig.mainApp.painter.loadImage((new StringBuffer()).append(path).append("mth.bes").toString());
            } else
            {
            	imgLogo = AppConfig.mainApp.painter.loadImage((new StringBuffer()).append(path).append("mth.log").toString());
            }
            
            // Background and corner images are numbered from 1, so page 0 uses bg1 and cr1.
            imgBg = AppConfig.mainApp.painter.loadImage((new StringBuffer("/mth.sp/mth.bg")).append(index + 1).toString());
            imgCorners = AppConfig.mainApp.painter.loadImage((new StringBuffer()).append(path).append("mth.cr").append(index + 1).toString());
            int imgW;
            int imgH;
            // Centers the logo in the full-screen image, raised 12 pixels for font size 0. For
            // example, a 100×60 logo on 240×320 lands at 70, 130, or at 70, 118 for font size 0.
            imgW = (AppConfig.logoImage.getWidth() - imgLogo.getWidth()) / 2;
            imgH = (AppConfig.logoImage.getHeight() - imgLogo.getHeight()) / 2;
            if (AppConfig.fontSize == 0)
                imgH -= 12;
            Graphics g;
            // drawTiled receives the background and the full screen size before the logo is drawn
            // on top.
            AppConfig.mainApp.painter.drawTiled(g = AppConfig.logoImage.getGraphics(), imgBg, AppConfig.screenWidth, AppConfig.screenHeight, 0, 0);
            g.drawImage(imgLogo, imgW, imgH, 0);
            // The corner sizes are half the corner image in each direction. On the first page at
            // font size 0, the top corners move up by a fifth of cornerH; cornerH 40 gives offset
            // -8.
            int cornerW = imgCorners.getWidth() / 2;
            int cornerH = imgCorners.getHeight() / 2;
            int offset = 0;
            if (((index == 0 ? 1 : 0) & (AppConfig.fontSize == 0 ? 1 : 0)) != 0)
                offset = -cornerH / 5;
            // top-left
            AppConfig.mainApp.painter.drawRegion(g, imgCorners, 0, offset, 0, 0, cornerW, cornerH);
            // bottom-left
            AppConfig.mainApp.painter.drawRegion(g, imgCorners, 0, 0 + AppConfig.screenHeight - 2 * cornerH, 0, 0 + AppConfig.screenHeight - cornerH, cornerW, cornerH);
            // top-right
            AppConfig.mainApp.painter.drawRegion(g, imgCorners, 0 + AppConfig.screenWidth - 2 * cornerW, offset, 0 + AppConfig.screenWidth - cornerW, 0, cornerW, cornerH);
            // bottom-right
            AppConfig.mainApp.painter.drawRegion(g, imgCorners, 0 + AppConfig.screenWidth - 2 * cornerW, 0 + AppConfig.screenHeight - 2 * cornerH, 0 + AppConfig.screenWidth - cornerW, 0 + AppConfig.screenHeight - cornerH, cornerW, cornerH);
            // The icon is centered horizontally and within the top corner band.
            if (index == 0)
                g.drawImage(imgRotateIcon, (AppConfig.screenWidth - imgRotateIcon.getWidth()) / 2, (cornerH - imgRotateIcon.getHeight()) / 2, 0);
        }
        catch (Exception _ex) { }
        // Failures while loading or drawing above are swallowed, so the effect setup still runs.
        // Each effect branch sets its geometry and then starts its own TransitionThread; an effect
        // outside 0–10 starts none and leaves ready as it was.
        if (effect != -1)
        {
            if (effect == 0)
            {
                // Each half of the centered bar is gridSize cells. Width 240 gives cellSize 240 /
                // 22 = 10, a 200-pixel bar, and the 40-pixel remainder split into a 20-pixel
                // margin. A width under 22 makes cellSize 0, and the remainder then throws
                // ArithmeticException.
                cellSize = N / (2 * (gridSize + 1));
                offsetX = N % (2 * (gridSize * cellSize));
                offsetX /= 2;
                offsetY = 0;
                stripWidth = 2 * cellSize * gridSize;
                (new TransitionThread(this)).start();
            }
            
            if (effect == 1)
            {
                cellSize = N / (2 * (gridSize + 1));
                offsetX = N % (2 * (gridSize * cellSize));
                // offsetX becomes the right bar's start: for width 240, remainder 40 gives (240 -
                // 40) / 2 + 40 = 140.
                offsetX = (N - offsetX) / 2 + offsetX;
                offsetY = 0;
                stripWidth = cellSize * gridSize;
                (new TransitionThread(this)).start();
            }
            
            if (effect == 2)
            {
                // Same as effect 0 but on the height: 320 gives cellCount 14, a 280-pixel bar and
                // offsetY 20.
                cellCount = M / (2 * (gridSize + 1));
                offsetY = M % (2 * (gridSize * cellCount));
                offsetY /= 2;
                offsetX = 0;
                stripHeight = 2 * cellCount * gridSize;
                (new TransitionThread(this)).start();
            }
            
            if (effect == 3)
            {
                cellCount = M / (2 * (gridSize + 1));
                offsetY = M % (2 * (gridSize * cellCount));
                // For height 320, remainder 40 puts the lower bar at (320 - 40) / 2 + 40 = 180,
                // with bars 140 high.
                offsetY = (M - offsetY) / 2 + offsetY;
                offsetX = 0;
                stripHeight = cellCount * gridSize;
                (new TransitionThread(this)).start();
            }
            
            if (effect == 4)
            {
                offsetX = 0;
                // Width 243 gives 48-pixel slots with 3 pixels left over, so stripCount becomes 6
                // and the sixth bar covers the remainder. cellSize then becomes 48 / 10 = 4,
                // making the bars 40 wide.
                cellSize = N / stripCount;
                if (N % stripCount != 0)
                    stripCount++;
                lastCellSize = cellSize;
                cellSize /= gridSize;
                offsetY = 0;
                stripWidth = cellSize * gridSize;
                (new TransitionThread(this)).start();
            }
            
            if (effect == 5)
            {
            	// Rows follow the same pattern as effect 4: height 320 gives rowHeight 64,
            	// cellCount 6 and rows 60 high; offsetY stays 0 from the reset above.
            	cellCount = M / stripCount;
                if (M % stripCount != 0)
                    stripCount++;
                rowHeight = cellCount;
                cellCount /= gridSize;
                offsetX = 0;
                stripHeight = cellCount * gridSize;
                (new TransitionThread(this)).start();
            }
            
            if (effect == 6)
            {
            	// Effects 6 and 7 use one bar of gridSize units; height 325 gives cellCount 32,
            	// gridSize 11 and a 352-pixel bar that covers the remainder.
            	cellCount = M / gridSize;
                if (M % gridSize != 0)
                    gridSize++;
                offsetX = 0;
                stripHeight = cellCount * gridSize;
                (new TransitionThread(this)).start();
            }
            
            if (effect == 7)
            {
            	cellCount = M / gridSize;
                if (M % gridSize != 0)
                    gridSize++;
                offsetX = 0;
                stripHeight = cellCount * gridSize;
                (new TransitionThread(this)).start();
            }
            
            if (effect == 8)
            {
            	offsetX = 0;
                // Effects 8 and 9 do the same on the width: 240 gives cellSize 24 and a 240-wide
                // bar.
                cellSize = N / gridSize;
                if (N % gridSize != 0)
                    gridSize++;
                offsetY = 0;
                stripWidth = cellSize * gridSize;
                (new TransitionThread(this)).start();
            }
            
            if (effect == 9)
            {
            	cellSize = N / gridSize;
                if (N % gridSize != 0)
                    gridSize++;
                offsetY = 0;
                stripWidth = cellSize * gridSize;
                (new TransitionThread(this)).start();
            }
            
            if (effect == 10)
            {
                // Cell sizes are each half-screen divided by gridSize (12 and 16 on 240×320 with
                // gridSize 10). Each wipe edge starts where its triangle covers a full eighth of
                // the screen.
                cellSize = N / 2 / gridSize;
                cellCount = M / 2 / gridSize;
                wipeA = 0;
                wipeB = N / 2;
                wipeC = N;
                wipeD = N / 2;
                wipeE = M;
                wipeF = M / 2;
                wipeG = 0;
                wipeH = M / 2;
                (new TransitionThread(this)).start();
            }
        } else
        {
            // With no effect, the page is ready at once.
            ready = true;
            repaint();
        }
    }

    /**
     * Draws effect 5's stripCount full-width rows, spaced rowHeight apart from offsetY; nothing is
     * drawn once stripHeight is zero or below.
     */
    private void drawStrips(Graphics g)
    {
        if (stripHeight > 0)
        {
            g.setColor(0);
            for (int i = 0; i < stripCount; i++)
                g.fillRect(0, offsetY + i * rowHeight, N, stripHeight);

        }
    }

    protected final void keyRepeated(int i)
    {
    }

    /**
     * The key code is ignored: any key or tap advances only once ready is set, and does nothing
     * while exiting.
     */
    protected final void keyPressed(int i)
    {
        if (exiting)
            return;
        // The next page's effect must be set before index moves and setupScreen runs, since
        // setupScreen branches on effect.
        if (index + 1 < imageNames.length && ready)
        {
            if (hasEffects)
                effect = effectValues[index + 1];
            index++;
            setupScreen();
        } else
        if (index + 1 >= imageNames.length && ready)
        {
            TransitionCanvas canvas=this;
            Image imgSpinner = AppConfig.mainApp.painter.loadImage((new StringBuffer()).append(AppConfig.cnPath).append("mth.od").toString());
            exiting = true;
            AppConfig.mainApp.settingsScreen = new SpinnerView(canvas);
            AppConfig.mainApp.settingsScreen.setImage(imgSpinner);
            Runnable task = new StartupTask2(canvas);
            task = new Thread(task);
            // Calling run on a Thread object runs StartupTask2.run on this calling thread, so the
            // startup work finishes before keyPressed returns.
            task.run();
        }
        
    }

    /**
     * Size changes matter only while this canvas is displayed. Before exiting, they reset the
     * shared size and force a full relayout on the next paint, which recomposes the current page
     * and starts its effect thread again.
     */
    protected final void sizeChanged(int w, int h)
    {
        if (AppConfig.mainApp.getCurrentDisplayable() == this)
        {
            if (exiting)
            {
                AppConfig.mainApp.settingsScreen.setScreenSize(w, h);
            } else
            {
            	AppConfig.screenHeight = h;
                AppConfig.screenWidth = w;
                needsLayout = true;
            }
            repaint();
        }
        
    }

    /**
     * Any tap counts as a key press; the code 60 is not examined.
     */
    protected final void pointerPressed(int x, int y)
    {
        keyPressed(60);
    }

    protected final void pointerReleased(int i, int j)
    {
    }

    protected final void pointerDragged(int i, int j)
    {
    }

    /**
     * With text size 1, starts a FlashlightThread and shows an SmsCanvas set up with a text built
     * from AppConfig.searchText and this canvas. Otherwise it shows the menu canvas that
     * StartupTask2 created.
     */
    static void openNextScreen(TransitionCanvas canvas)
    {
        if (AppConfig.textSize == 1)
        {
        	FlashlightThread thread = new FlashlightThread();
            thread.start();
            SmsCanvas smsCanvas = new SmsCanvas();
            String suraVerse = (new StringBuffer("HBMFree@")).append(AppConfig.searchText).toString();
            smsCanvas.setup(suraVerse, canvas, true);
            AppConfig.mainApp.setCanvas(smsCanvas);
        } else
        {
            AppConfig.mainApp.setCanvas(AppConfig.mainApp.gameCanvas);
        }
    }

    /**
     * Left or top position of the moving or second bar, depending on the effect.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Set once the last page is left; from then on, paint and size changes go to the spinner view
     * and keys are ignored.
     */
    private boolean exiting;

    /**
     * Package-level static accessors expose the layout values; neither these nor the setters and
     * adjusters below trigger a repaint.
     */
    static int getGridSize(TransitionCanvas c)
    {
        return c.gridSize;
    }

    static int getDelay(TransitionCanvas c)
    {
        return c.delay;
    }

    static int getEffect(TransitionCanvas c)
    {
        return c.effect;
    }

    static int getCellSize(TransitionCanvas c)
    {
        return c.cellSize;
    }

    static int getCellCount(TransitionCanvas c)
    {
        return c.cellCount;
    }

    static int getLastCellSize(TransitionCanvas c)
    {
        return c.lastCellSize;
    }

    static int getRowHeight(TransitionCanvas c)
    {
        return c.rowHeight;
    }

    static int getStripCount(TransitionCanvas c)
    {
        return c.stripCount;
    }

    static int getOffsetX(TransitionCanvas c)
    {
        return c.offsetX;
    }

    static int getOffsetY(TransitionCanvas c)
    {
        return c.offsetY;
    }

    static int getStripWidth(TransitionCanvas c)
    {
        return c.stripWidth;
    }

    static int getStripHeight(TransitionCanvas c)
    {
        return c.stripHeight;
    }

    static int getScreenWidth(TransitionCanvas c)
    {
        return c.N;
    }

    static int getScreenHeight(TransitionCanvas c)
    {
        return c.M;
    }

    /**
     * The setters replace a bar size outright; effects that check for a positive size stop drawing
     * once it is zero or below.
     */
    static void setStripWidth(TransitionCanvas c, int n)
    {
        c.stripWidth = n;
    }

    static void setStripHeight(TransitionCanvas c, int n)
    {
        c.stripHeight = n;
    }

    /**
     * Once ready is true, the next key or tap advances to the following page or, after the last,
     * exits.
     */
    static void setReady(TransitionCanvas c, boolean b)
    {
        c.ready = b;
    }

    static void addOffsetX(TransitionCanvas c, int n)
    {
        c.offsetX += n;
    }

    static void addOffsetY(TransitionCanvas c, int n)
    {
        c.offsetY += n;
    }

    /**
     * The add methods move the wipe edges that start at their low end (A, B, G, H), and the sub
     * methods move those that start high (C, D, E, F), so each one shrinks its triangle toward
     * nothing.
     */
    static void addWipeA(TransitionCanvas c, int n)
    {
        c.wipeA += n;
    }

    static void addWipeB(TransitionCanvas c, int n)
    {
        c.wipeB += n;
    }

    static void addWipeG(TransitionCanvas c, int n)
    {
        c.wipeG += n;
    }

    static void addWipeH(TransitionCanvas c, int n)
    {
        c.wipeH += n;
    }

    static void subWipeC(TransitionCanvas c, int n)
    {
        c.wipeC -= n;
    }

    static void subWipeD(TransitionCanvas c, int n)
    {
        c.wipeD -= n;
    }

    static void subWipeE(TransitionCanvas c, int n)
    {
        c.wipeE -= n;
    }

    static void subWipeF(TransitionCanvas c, int n)
    {
        c.wipeF -= n;
    }
}
