/*
 * Full-screen canvas where the user fills one field and sends messageText by SMS, either normally
 * or in the long mode chosen by setup. The first paint shows a progress screen and runs
 * startScreen synchronously, which builds the field and draws the static screen into
 * AppConfig.logoImage for every later paint to copy. The byte state decides how keys are read: 0
 * edits the field, 1 confirms with the part count, 2 reports an empty field, 3 shows progress
 * during an SmsPartSender run, 4 offers send or quit, 5 reports failure. Package-static accessors
 * let SendRunner, SmsPartSender and SmsSender share this state from their threads.
 */
package Prilavel.com.HablolMatin;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class SmsCanvas extends Canvas
{

    /**
     * The renderer, overlay and dialog come from the main app's screens, so AppConfig.mainApp must
     * exist before construction.
     */
    public SmsCanvas()
    {
        messageText = "";
        partCount = 0;
        offsetX = 0;
        offsetY = 0;
        imageX = 0;
        imageY = 0;
        initializing = true;
        busy = false;
        popupVisible = false;
        softKeysVisible = false;
        state = 0;
        longMessage = false;
        sendSucceeded = false;
        setFullScreenMode(true);
        textView = AppConfig.mainApp.textScreen;
        softKeys = AppConfig.mainApp.helpScreen;
        dialog = AppConfig.mainApp.splashScreen;
    }

    /**
     * Closes any dialog and returns to state 0. Clearing popupVisible is also how a send stops,
     * since SmsPartSender checks it before each further part. The cursor only blinks in normal
     * mode, where the field is shown.
     */
    public final void resetMenu()
    {
        popupVisible = false;
        state = 0;
        if(!longMessage)
            menuList.startCursorBlink();
    }

    /**
     * Must run before the first paint, since startScreen reads longMessage to choose between field
     * editing and the send prompt.
     */
    public final void setup(String s, Canvas canvas, boolean flag)
    {
        longMessage = flag;
        returnCanvas = canvas;
        messageText = s;
    }

    private void finishSend()
    {
        if(longMessage)
            showState((byte)4, new byte[0]);
    }

    public final void paint(Graphics g)
    {
        // During setup or a resize, the settings screen draws progress instead.
        if(busy)
        {
            AppConfig.mainApp.settingsScreen.paint(g);
            return;
        }
        // busy is set first so that any paint before setup completes shows progress.
        if(initializing)
        {
            SmsCanvas smscanvas = this;
            busy = true;
            AppConfig.mainApp.settingsScreen.reset(smscanvas, 2);
            SendRunner sendrunner = new SendRunner(smscanvas);
            // run() rather than start(): the setup is done synchronously on the calling thread
            new Thread(sendrunner).run();
            return;
        } else
        {
            // logoImage holds the prebuilt static screen; the field (normal mode only), the
            // overlay image with soft keys, and any dialog are drawn over it in that order.
            g.drawImage(AppConfig.logoImage, 0, 0, 0);
            if(!longMessage)
                menuList.paint(g);
            if(GestureDetector.active)
            {
                g.drawImage(AppConfig.backgroundImage, imageX, imageY, 0);
                if(softKeysVisible)
                    softKeys.paint(g);
            }
            if(popupVisible)
                dialog.paint(g);
            return;
        }
    }

    /**
     * The field gets 11 space widths plus 5 pixels by one font line plus 5, is widened by the
     * background image when gestures are active, and is centred. That image is centred
     * horizontally and within the footer band of height ScreenRenderer2.footerHeight at the
     * bottom.
     */
    private void layoutMenu()
    {
        int w = 5 + MenuList.getSpaceWidth() * 11;
        int h = 5 + MenuList.getFontHeight();
        if(GestureDetector.active)
            w += AppConfig.backgroundImage.getWidth();
        offsetX = (short)((AppConfig.screenWidth - w) / 2);
        offsetY = (short)((AppConfig.screenHeight - h) / 2);
        menuList.setFieldBounds(1, offsetX, offsetY, w, h, 25, 1);
        if(GestureDetector.active)
        {
            imageX = (short)((AppConfig.screenWidth - AppConfig.backgroundImage.getWidth()) / 2);
            imageY = (short)((AppConfig.screenHeight - ScreenRenderer2.footerHeight) + (ScreenRenderer2.footerHeight - AppConfig.backgroundImage.getHeight()) / 2);
        }
    }

    protected final void sizeChanged(int w, int h)
    {
        if(AppConfig.mainApp.getCurrentDisplayable() != this)
            return;
        // Reacts only to a rotation, where the new width and height equal the old height and
        // width, only while this canvas is shown and setup is done.
        if(w != AppConfig.screenHeight || h != AppConfig.screenWidth)
            return;
        if(!initializing)
        {
            busy = true;
            AppConfig.mainApp.gameCanvas.resizeTo(w, h, this, 2);
            AppConfig.mainApp.settingsScreen.advance();
            layoutMenu();
            drawScreen();
            AppConfig.mainApp.settingsScreen.advance();
            busy = false;
            repaint();
        }
    }

    /**
     * Draws the static screen into logoImage; in normal mode it adds one text line, centred
     * horizontally, just above the field top offsetY.
     */
    private void drawScreen()
    {
        Graphics g = AppConfig.logoImage.getGraphics();
        AppConfig.mainApp.gameCanvas.drawBackground(g, false);
        AppConfig.mainApp.commandHandler.drawMessageById(g, 8);
        AppConfig.mainApp.commandHandler.drawSegments(g, (byte)10, (byte)0, (byte)3);
        if(!longMessage)
        {
            byte text[] = {};
            short i = ByteCodec.measureWidth(text, 0, text.length);
            textView.setGraphics(g);
            textView.setStartIndex(i);
            textView.setMaxLines(1);
            textView.setText(text);
            AppConfig.mainApp.textScreen.layoutText();
            int i1 = (AppConfig.screenWidth - i) / 2;
            int j = offsetY;
            FontTextRenderer.setDisplayParams(i1, j - textView.lineHeight);
            textView.draw();
        }
    }

    /**
     * Records the state so keyPressed routes keys to the dialog; states 1 and 4 share dialog
     * options, as do 2 and 5, and other values open no dialog.
     */
    private void showState(byte val, byte message[])
    {
        popupVisible = true;
        state = val;
        if(!longMessage)
            menuList.stopCursorBlink();
        switch(val)
        {
        case 1:
            dialog.show(this, message, (byte)2, (byte)3);
            break;

        case 2:
            dialog.show(this, message, (byte)1, (byte)1);
            break;

        case 3:
            dialog.show(this, message, (byte)2, (byte)2);
            break;

        case 4:
            dialog.show(this, message, (byte)2, (byte)3);
            break;

        case 5:
            dialog.show(this, message, (byte)1, (byte)1);
            break;
        }
    }

    protected final void keyPressed(int i)
    {
        if(busy)
            return;
        if(state != 0)
        {
            // a dialog is shown; keys are handled per dialog state
            SmsCanvas smscanvas = this;
            switch(state)
            {
            // Confirm: -7 or -22 cancels; -6, -21 or -5 shows progress at once, then starts a new
            // SmsPartSender.
            case 1:
                switch(i)
                {
                case -22: 
                case -7: 
                    smscanvas.resetMenu();
                    smscanvas.repaint();
                    return;

                case -21: 
                case -6: 
                case -5: 
                    smscanvas.resetMenu();
                    smscanvas.showState((byte)3, new byte[0]);
                    smscanvas.repaint();
                    smscanvas.serviceRepaints();
                    smscanvas.sendThread = new SmsPartSender(smscanvas);
                    smscanvas.sendThread.start();
                    return;

                default:
                    return;
                }

            case 2:
                switch(i)
                {
                case -21: 
                case -6: 
                case -5: 
                    smscanvas.resetMenu();
                    smscanvas.repaint();
                    return;

                default:
                    return;
                }

            // Progress: -7 or -22 wakes the part sender and drops it, and resetMenu clears
            // popupVisible so it sends no further part; long mode then returns to its prompt.
            case 3:
                switch(i)
                {
                default:
                    return;

                case -22: 
                case -7: 
                    if(smscanvas.longMessage)
                    {
                        smscanvas.sendThread.wakeUp();
                        smscanvas.sendThread = null;
                        smscanvas.resetMenu();
                        smscanvas.showState((byte)4, new byte[0]);
                        return;
                    } else
                    {
                        smscanvas.sendThread.wakeUp();
                        smscanvas.sendThread = null;
                        smscanvas.resetMenu();
                        smscanvas.repaint();
                        return;
                    }
                }

            // Long-mode prompt: -6 or -21 sends again, -7 or -22 quits.
            case 4:
                switch(i)
                {
                default:
                    return;

                case -21: 
                case -6: 
                    smscanvas.resetMenu();
                    smscanvas.showState((byte)3, new byte[0]);
                    smscanvas.repaint();
                    smscanvas.serviceRepaints();
                    smscanvas.sendThread = new SmsPartSender(smscanvas);
                    smscanvas.sendThread.start();
                    return;

                case -22: 
                case -7: 
                    AppConfig.mainApp.quit();
                    return;
                }

            // Failure: -6 or -21 goes to the long-mode prompt, or back to editing in normal mode.
            case 5:
                switch(i)
                {
                case -21: 
                case -6: 
                    if(smscanvas.longMessage)
                    {
                        smscanvas.finishSend();
                        return;
                    }
                    break;

                default:
                    return;
                }
                smscanvas.resetMenu();
                smscanvas.repaint();
                return;
            }
            return;
        }
        SmsCanvas smscanvas = this;
        switch(i)
        {
        default:
            // Unhandled keys, -8 included, go to the field editor.
            menuList.handleKey(i);
            repaint();
            return;

        // Toggles the soft key overlay, only when gestures are active.
        case -5:
            if(GestureDetector.active)
            {
                softKeysVisible = !softKeysVisible;
                softKeys.setOffsetY(1);
                repaint();
            }
            return;

        case -21:
        case -6:
            int f = menuList.getCurrentField();
            if(menuList.getFieldText(f).length() == 0 ? false : true)
            {
                // In long mode, messageText becomes the field text, '@' and the old message.
                if(smscanvas.longMessage)
                    smscanvas.messageText = (new StringBuffer()).append(smscanvas.menuList.getFieldText(smscanvas.menuList.getCurrentField())).append("@").append(smscanvas.messageText).toString();
                int l = smscanvas.messageText.length();
                // The count is rounded up: 150 characters at 70 per part give 150/70 = 2 with
                // remainder 10, so 3.
                int i1 = smscanvas.longMessage ? 160 : 70;
                int j1 = l / i1;
                if(l % i1 != 0)
                    j1++;
                smscanvas.partCount = (byte)j1;
                // With an empty prefix and suffix, the dialog text is just the encoded count.
                byte prefix[] = {};
                byte suffix[] = {};
                byte countBytes[] = ByteCodec.encodeNumber(smscanvas.partCount, true);
                byte message[] = new byte[prefix.length + suffix.length + countBytes.length];
                System.arraycopy(prefix, 0, message, 0, prefix.length);
                System.arraycopy(countBytes, 0, message, prefix.length, countBytes.length);
                System.arraycopy(suffix, 0, message, prefix.length + countBytes.length, suffix.length);
                smscanvas.showState((byte)1, message);
                return;
            } else
            {
                smscanvas.showState((byte)2, new byte[0]);
                return;
            }

        case -7: 
        case -22: 
            // Long mode quits the app; normal mode returns to the canvas given to setup.
            if(smscanvas.longMessage)
            {
                AppConfig.mainApp.quit();
                return;
            } else
            {
                smscanvas.menuList.stopCursorBlink();
                AppConfig.mainApp.setCanvas(smscanvas.returnCanvas);
                return;
            }
        }
    }

    protected final void keyReleased(int i)
    {
    }

    /**
     * Only -8 repeats, as a fresh press.
     */
    protected final void keyRepeated(int i)
    {
        switch(i)
        {
        case -8:
            keyPressed(i);
            break;
        }
    }

    protected final void pointerDragged(int i, int j)
    {
    }

    /**
     * Records the touch start for gestures; a tap strictly inside field 1 with no dialog open
     * toggles the overlay.
     */
    protected final void pointerPressed(int x, int y)
    {
        AppConfig.mainApp.aboutScreen.setStartPoint(x, y);
        int i = menuList.getFieldX(1);
        int j = menuList.getFieldY(1);
        if(x > i && y > j && x < i + menuList.getFieldWidth(1) && y < j + menuList.getFieldHeight(1) && !popupVisible)
        {
            softKeysVisible = !softKeysVisible;
            softKeys.open((byte)1, this);
            softKeys.setOffsetY(1);
            repaint();
        }
    }

    /**
     * Skipped if a swipe was already flagged. Gestures 33, 32 and 31 replay keys -7, -5 and -6;
     * then an open overlay's hit code is replayed as a key, except 300, 301 and 302, which do
     * nothing, and 314, which becomes -8.
     */
    protected final void pointerReleased(int x, int y)
    {
        if(AppConfig.mainApp.aboutScreen.swiped)
            return;
        AppConfig.mainApp.aboutScreen.setEndPoint(x, y);
        switch(AppConfig.mainApp.aboutScreen.detectGesture())
        {
        case 33:
            keyPressed(-7);
            break;

        case 32:
            keyPressed(-5);
            break;

        case 31:
            keyPressed(-6);
            break;
        }
        if(softKeysVisible)
        {
            int i = softKeys.hitTest(x, y);
            if(i != 300)
                if(i == 301 || i == 302)
                    return;
                else
                if(i == 314)
                    keyPressed(-8);
                else
                    keyPressed(i);
        }
    }

    /**
     * Builds a one-field MenuList, lays it out, draws the static screen and opens the overlay when
     * gestures are active, advancing progress between steps. Clearing busy and initializing lets
     * paint show this canvas; long mode goes straight to the send prompt.
     */
    static void startScreen(SmsCanvas smscanvas)
    {
        AppConfig.mainApp.settingsScreen.advance();
        smscanvas.menuList = new MenuList();
        smscanvas.menuList.setCanvas(smscanvas);
        smscanvas.menuList.initFields(1);
        smscanvas.layoutMenu();
        AppConfig.mainApp.settingsScreen.advance();
        smscanvas.drawScreen();
        if(GestureDetector.active)
            smscanvas.softKeys.open((byte)1, smscanvas);
        smscanvas.busy = false;
        smscanvas.initializing = false;
        if(!smscanvas.longMessage)
        {
            smscanvas.menuList.startCursorBlink();
            smscanvas.repaint();
            return;
        } else
        {
            smscanvas.finishSend();
            return;
        }
    }

    static boolean isLongMessage(SmsCanvas smscanvas)
    {
        return smscanvas.longMessage;
    }

    static String getMessage(SmsCanvas smscanvas)
    {
        return smscanvas.messageText;
    }

    static boolean isPopupVisible(SmsCanvas smscanvas)
    {
        return smscanvas.popupVisible;
    }

    static SmsSender setSmsThread(SmsCanvas smscanvas, SmsSender smssender)
    {
        smscanvas.smsThread = smssender;
        return smssender;
    }

    static SmsSender getSmsThread(SmsCanvas smscanvas)
    {
        return smscanvas.smsThread;
    }

    static boolean isSendSucceeded(SmsCanvas smscanvas)
    {
        return smscanvas.sendSucceeded;
    }

    static void showFinalState(SmsCanvas smscanvas)
    {
        smscanvas.showState((byte)5, new byte[0]);
    }

    static MenuList getMenuList(SmsCanvas smscanvas)
    {
        return smscanvas.menuList;
    }

    static boolean setSendSucceeded(SmsCanvas smscanvas, boolean flag)
    {
        smscanvas.sendSucceeded = flag;
        return flag;
    }

    static SmsPartSender getSendThread(SmsCanvas smscanvas)
    {
        return smscanvas.sendThread;
    }

    static SmsPartSender clearSendThread(SmsCanvas smscanvas)
    {
        smscanvas.sendThread = null;
        return null;
    }

    private MessageBox dialog;
    private FontTextRenderer textView;
    private MenuList menuList;
    /**
     * The part sender of the current run; key handling wakes and drops it to cancel.
     */
    private SmsPartSender sendThread;
    private SmsSender smsThread;
    private ImageOverlay softKeys;
    private Canvas returnCanvas;
    private String messageText;
    private byte partCount;
    private short offsetX;
    private short offsetY;
    private short imageX;
    private short imageY;
    private boolean initializing;
    private boolean busy;
    private boolean popupVisible;
    private boolean softKeysVisible;
    private byte state;
    private boolean longMessage;
    private boolean sendSucceeded;

}
