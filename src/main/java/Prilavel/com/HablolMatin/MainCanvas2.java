/*
 * Full-screen form with two text fields that, once both are non-empty and contain '@', sends them
 * with a byte payload as a multipart HTTP POST on a ConnectThread and shows the outcome in a
 * MessageBox. show arms the canvas with payload, return canvas and service type and sets loading;
 * the next paint resets the progress screen and runs CanvasDrawTask, whose initAsync builds the
 * fields, draws the static background into the shared AppConfig.logoImage and clears loading.
 * After that, paint copies logoImage, then draws the fields, the on-screen keyboard when showList
 * is set, and the dialog while any dialog flag is set. Pointer taps and drags are turned into key
 * codes and fed back through keyPressed.
 */
package Prilavel.com.HablolMatin;

import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MainCanvas2 extends Canvas
{

    /**
     * True from show until initAsync finishes; while true, paint draws only progress.
     */
    private boolean loading;
    /**
     * Set during setup and sizeChanged; paint then shows the progress screen and keyPressed drops
     * every key.
     */
    private boolean painting;
    /**
     * Field height basis: lineHeight after show, then MenuList font height plus 5 from initAsync;
     * layoutAlert and drawScreen both read it.
     */
    private int headerHeight;
    /**
     * Top of the centred label-and-field block, computed by layoutAlert.
     */
    private int topY;
    /**
     * Whether the on-screen keyboard (boardRenderer) is drawn and takes pointer hits; the select
     * key toggles it only when GestureDetector.active.
     */
    private boolean showList;
    private FontTextRenderer textRenderer;
    private ImageOverlay boardRenderer;
    private MenuList alertWindow;
    private PersianTextDecoder stringDecoder;
    /**
     * waitingRequest, showingAlert and showingError each keep the dialog painted and change which
     * keys keyPressed accepts; hideAlert clears all three together.
     */
    private boolean waitingRequest;

    private boolean showingAlert;
    private boolean showingError;
    /**
     * Canvas restored by the back keys.
     */
    private Canvas returnCanvas;
    /**
     * Set to this only while a request is being sent; ConnectThread shows its result dialog over
     * it, and hideAlert resets it to null.
     */
    private MainCanvas2 pendingCanvas;
    private MessageBox dialog;
    private byte[] payload;
    /**
     * Encoded texts for dialog.show: msgSubmit while sending, msgEmptyFields when either field is
     * empty, msgNoAtFirst and msgNoAtSecond when the first or second field lacks '@'.
     */
    private final byte[] msgSubmit;
    private final byte[] msgEmptyFields;
    private final byte[] msgNoAtFirst;
    private final byte[] msgNoAtSecond;
    /**
     * Picks the endpoint in postForm: 1 or 2; any other value leaves the URL empty.
     */
    private byte serviceType;

    /**
     * -1 until a post returns; then holds postForm's result, which buildRequestBody maps to a
     * message.
     */
    private byte requestKind = -1;

    public MainCanvas2()
    {
        loading = true;
        painting = false;
        showList = false;
        waitingRequest = false;
        showingAlert = false;
        showingError = false;
        
        msgSubmit = new byte[] { 19, 81, 95, 1, -33, 21, 25, 6, 17, 13, -33, 2, 22, 1, 24, 33, 11, -51, -51, -51};
        msgEmptyFields = new byte[]{19, 81, 95, 1, -33, 0, 80, 110, 1, 87, 1, 4, -33, 12, 0, -33, 2, 73, 27, 12, 4, -33, 102, 1, 21, 109, -33, 26, 0, 12, 10, -33, 24, 22, 1, 32, 33, 11, -51};
        msgNoAtFirst = new byte[] { 24, 69, 1, 24, 31, -33, 0, 32, 25, 6, 13, 24, 6, 31, -33, 18, 13, 15, 6, 25, 11, 28, -33, 21, 88, 6, 37, 13, -33, 24, 22, 31, -33, 2, 1, 68, 11, -51};
        msgNoAtSecond = new byte[] { 24, 69, 1, 24, 31, -33, 0, 32, 25, 6, 13, 24, 6, 31, -33, -33, 106, 33, 13, 24, 11, 28, -33, 21, 88, 6, 37, 13, -33, 24, 22, 31, -33, 2, 1, 68, 11, -51};

        // Renderers and the dialog are app-wide instances, so this canvas draws through the same
        // objects as other screens.
        setFullScreenMode(true);
        textRenderer = AppConfig.mainApp.textScreen;
        boardRenderer = AppConfig.mainApp.helpScreen;
        dialog = AppConfig.mainApp.splashScreen;
        stringDecoder = new PersianTextDecoder();
    }

    /**
     * Draws the static background once into logoImage so paint only has to copy it.
     */
    private void drawScreen()
    {
        Graphics g = AppConfig.logoImage.getGraphics();
        AppConfig.mainApp.gameCanvas.drawBackground(g, false);
        AppConfig.mainApp.commandHandler.drawMessageById(g, 7);
        Graphics g2 = g;
        AppConfig.mainApp.commandHandler.drawSegments(g2, (byte) 10, (byte) 0, (byte) 3);
        if (GestureDetector.active)
        {
            // Centred horizontally and within the footer band, e.g. a footer 40 high and an image
            // 24 high give y = screenHeight - 40 + 8.
            g2.drawImage(AppConfig.backgroundImage, (AppConfig.screenWidth - AppConfig.backgroundImage.getWidth()) / 2, AppConfig.screenHeight - ScreenRenderer2.footerHeight + (ScreenRenderer2.footerHeight - AppConfig.backgroundImage.getHeight()) / 2, 0);
        }
        MainCanvas2 s = this;

        s.textRenderer.setGraphics(g);
        // Each label is centred by its measured width, e.g. a 100-pixel label on a 240-wide screen
        // starts at x 70.
        byte[] localTitle = new byte[] { 24, 69, 1, 24, 31, -33, 0, 32, 25, 6, 13, 24, 6, 31, -33, 18, 13, 15, 6, 25, 11, 28, -33, -48 };
        final short val = ByteCodec.measureWidth(localTitle, 0, localTitle.length);
        s.textRenderer.setStartIndex(val);
        s.textRenderer.setText(localTitle);
        s.textRenderer.layoutText();
        FontTextRenderer.setDisplayParams((AppConfig.screenWidth - val) / 2, s.topY);
        s.textRenderer.reset();
        s.textRenderer.draw();
        byte[] btnSubmit = { 24, 69, 1, 24, 31, -33, 0, 32, 25, 6, 13, 24, 6, 31, -33, 106, 33, 13, 24, 11, 28, -48 };
        final short len = ByteCodec.measureWidth(btnSubmit, 0, btnSubmit.length);
        s.textRenderer.setStartIndex(len);
        s.textRenderer.setText(btnSubmit);
        s.textRenderer.layoutText();
        // The second label sits headerHeight + 20 below the first label's line, one line above
        // field 2 as layoutAlert places it, just as the first label sits one line above field 1.
        FontTextRenderer.setDisplayParams((AppConfig.screenWidth - len) / 2, s.topY + s.textRenderer.lineHeight + s.headerHeight + 20);
        s.textRenderer.reset();
        s.textRenderer.draw();
    }

    /**
     * Centres a block of two label lines, two fields and 30 pixels of gaps: with screenHeight 320,
     * lineHeight 20 and headerHeight 25 the block is 120 high, so topY is 100, field 1 starts at
     * 120 and field 2 at 185.
     */
    private void layoutAlert()
    {
        topY = (AppConfig.screenHeight - (2*textRenderer.lineHeight + 2*headerHeight + 30)) / 2;
        // Bounds use field numbers 1 and 2, the numbering getFieldX and getFieldY use in
        // pointerReleased, while getFieldText and getCurrentField count from 0.
        alertWindow.setFieldBounds(1, 10, topY + textRenderer.lineHeight, AppConfig.screenWidth - 30, headerHeight + 5, 100, 0);
        alertWindow.setFieldBounds(2, 10, topY + 2*textRenderer.lineHeight + headerHeight + 20, AppConfig.screenWidth - 30, headerHeight + 5, 100, 0);
    }

    protected final void sizeChanged(int w, int h)
    {
        // only a swap of the known width and height is handled
        if (AppConfig.mainApp.getCurrentDisplayable() != this || w != AppConfig.screenHeight || h != AppConfig.screenWidth || loading)
            return;
        // painting blocks keys while the screen is rebuilt for the new size; hideAlert drops any
        // dialog the old layout showed before the repaint.
        painting = true;
        AppConfig.mainApp.gameCanvas.resizeTo(w, h, this, 2);
        drawScreen();
        AppConfig.mainApp.settingsScreen.advance();
        layoutAlert();
        hideAlert();
        AppConfig.mainApp.settingsScreen.advance();
        painting = false;
        repaint();
    }

    protected final void paint(Graphics g)
    {
        if (loading)
        {
            // Later paints during setup only show progress, so setup starts once per loading
            // phase.
            if (painting)
            {
                AppConfig.mainApp.settingsScreen.paint(g);
                return;
            }
            painting = true;
            AppConfig.mainApp.settingsScreen.reset(this, 2);
            CanvasDrawTask task = new CanvasDrawTask(this);
            new Thread(task).run();
            return;
        }
        // Normal path: copy the prepared background, then overlay the live parts, with the dialog
        // last so it covers the rest.
        g.drawImage(AppConfig.logoImage, 0, 0, 0);
        alertWindow.paint(g);
        if (showList)
        {
            boardRenderer.paint(g);
        }
        if (waitingRequest || showingAlert || showingError)
            dialog.paint(g);
    }

    private void validate()
    {
        // Checks run in order and stop at the first failure, e.g. "ab" and "c@d" show
        // msgNoAtFirst; the test is only that '@' appears somewhere in the text.
        if (alertWindow.getFieldText(0).length() == 0 | alertWindow.getFieldText(1).length() == 0)
        {
            showingError = true;
            alertWindow.stopCursorBlink();
            dialog.show(this, msgEmptyFields, (byte)1, (byte)1);
            return;
        }
        if (alertWindow.getFieldText(0).indexOf('@') == -1)
        {
            showingError = true;
            alertWindow.stopCursorBlink();
            dialog.show(this, msgNoAtFirst, (byte)1, (byte)1);
            return;
        }


        if (alertWindow.getFieldText(1).indexOf('@') == -1)
        {
            showingError = true;
            alertWindow.stopCursorBlink();
            dialog.show(this, msgNoAtSecond, (byte)1, (byte)1);
            return;
        }

        // waitingRequest is set before the thread starts so ConnectThread's isWaiting check sees
        // it once the post returns.
        pendingCanvas = this;
        dialog.show(pendingCanvas, msgSubmit, (byte)2, (byte)2);
        waitingRequest = true;
        alertWindow.stopCursorBlink();
        new ConnectThread(this).start();
    }

    protected final void keyRepeated(int key)
    {
    }

    protected final void keyPressed(int key)
    {
        // No key is handled while setup or a resize is redrawing.
        if (painting)
            return;
        if (waitingRequest)
        {
            // During a send only -7 or -22 are taken, and they just hide the dialog; the
            // ConnectThread keeps running and still shows its result afterwards.
            if (key == -7 | key == -22)
            {
                hideAlert();
                repaint();
            }
            return;
        }


        if (showingError || showingAlert)
            switch (key)
            {
                // With an error or result dialog up, -21, -6 or -5 dismiss it and every other key
                // is ignored.
                case -21: case -6: case -5:
                    hideAlert();
                    repaint();
                    break;
            }
        else
            switch (key)
            {
                // -7, -11 and -22 leave the form for returnCanvas; -6 and -21 submit.
                case -7: case -11: case -22:
                    AppConfig.mainApp.setCanvas(returnCanvas);
                    break;

                case -6: case -21:
                    validate();
                    break;

                case -5:
                    // With the gesture keyboard available, the select key toggles it instead of
                    // submitting.
                    if (GestureDetector.active)
                    {
                        showList = !showList;
                        updateList();
                        repaint();
                    }
                    else
                    {
                        validate();
                    }
                    break;

                default:
                    // Other keys edit the fields; the keyboard is then repositioned in case the
                    // current field changed.
                    alertWindow.handleKey(key);
                    updateList();
                    repaint();
                    break;
            }
    }

    /**
     * Places the keyboard away from the field being edited: for field 0 at the bottom above the
     * footer, e.g. 320 - 40 - 120 = 160, for field 1 at the top; nothing changes while it is
     * hidden.
     */
    private void updateList()
    {
        if (showList)
        {
            int v = 0;
            int field = alertWindow.getCurrentField();
            if (field == 0)
            {
                v = AppConfig.screenHeight - ScreenRenderer2.footerHeight - boardRenderer.getBitmapHeight();
            }
            else
                if (field == 1)
                {
                    v = 0;
                }
            boardRenderer.setOffsetY(v);
        }
    }
    /**
     * Sends the two strings as form parts named s and t, then the payload as a text/plain file
     * part, and returns 3 if the reply holds '*' before any '#', 2 if '#' comes first, and -1 for
     * no marker, a non-200 status or any exception.
     */
    private final byte postForm(String s, String t, byte[] payload)
        {
            byte returned = -1;
            HttpConnection hc = null;
            InputStream is = null;
            DataOutputStream dos = null;

            final String[] fields = new String[4];
            fields[0] = "s";
            fields[1] = s;
            fields[2] = "t";
            fields[3] = t;
            String k = "--";
            String newL = "\r\n";
            String mFileContentType = "text/plain";
            String mWIROBoundary = "--V2#~";
            String mFileField = "upload_field";
            String mFileName = "noname.txt";
            // Each part opens with "--" plus the boundary named in the Content-Type header; the
            // closing line adds a trailing "--".
            StringBuffer mHeader = new StringBuffer(k).append(mWIROBoundary).append(newL);
            for (int i = 0; i < fields.length/2; i++)
            {
                String name = fields[(i << 1)];
                String value = fields[(i << 1) +1];
                mHeader = mHeader.append("Content-Disposition: form-data; name=\"").append(name).append("\"").
                    append(newL).
                    append(newL).append(value).append(newL).
                    append(k).append(mWIROBoundary).append(newL);
            }

            mHeader = mHeader.append("Content-Disposition: form-data; name=\"").append(mFileField).
                append("\"; filename=\"").append(mFileName).append("\"").
                append(newL).append("Content-Type: ").append(mFileContentType).
                append(newL).append(newL);
            String mHeaderString = mHeader.toString();

            String mBoundary = new StringBuffer(newL).append(k).
                append(mWIROBoundary).append(k).append(newL).toString();

            try {
                    int bufferSize = payload == null ? 0 : payload.length;
                    // Content-Length is closing line plus part headers plus payload, with the
                    // headers measured as the bytes actually written.
                    int headerLen = mHeaderString.getBytes().length;
                    int len = mBoundary.length();
                    int currentIndex = 0;
                    int readCount = 1024;

                    String m_url = "";
                    switch (serviceType) {
                        case 1:
                            m_url = "http://service.example/app/eml_text.php";
                            break;
                        case 2:
                            m_url = "http://service.example/app/eml_foreign.php";
                            break;
                    }

                        hc = (HttpConnection) Connector.open(m_url,
                                                             Connector.READ_WRITE);
                        hc.setRequestMethod(HttpConnection.POST);
                        hc.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + "--V2#~" );
                        hc.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Confirguration/CLDC-1.0");
                        hc.setRequestProperty("Content-Length", Integer.toString(len + headerLen + bufferSize));
                        System.out.println("Content-Length: " + (len + headerLen + bufferSize));
                        dos = hc.openDataOutputStream();
                        dos.write(mHeaderString.getBytes());

                        do {
                            // The payload goes out in chunks of at most 1024 bytes, the last one
                            // trimmed, e.g. 2500 bytes as 1024, 1024 and 452.
                            if ((currentIndex + readCount) > bufferSize) {
                                readCount = bufferSize - currentIndex;
                            }
                            dos.write(payload, currentIndex, readCount);
                            currentIndex += readCount;
                        } while (currentIndex < bufferSize);
                        dos.write(mBoundary.getBytes());
                        int responseCode = hc.getResponseCode();

                        // Only a 200 response is read; any other status leaves the result at -1.
                        if (responseCode == HttpConnection.HTTP_OK) {

                        is = hc.openDataInputStream();
                        int ch = 0;
                        StringBuffer buffer = new StringBuffer();
                        ch = is.read();
                        boolean found = false;

                        // the first '*' or '#' in the reply decides the result
                        while ((ch != -1) && !found) {

                        buffer.append((char)ch);

                        switch (ch) {
                            case 42:
                                returned = 3;
                                found = true;
                                break;
                            case 0x23:
                                returned = 2;
                                found = true;
                                break;
                                }
                                if (!found) {
                                    ch = is.read();
                                }
                           }

                        System.out.println("buffer:" + buffer);

                    }
                    } catch (Exception e) {
                        returned = -1;
                    } finally {
                        try {
                            if (hc != null) {
                                hc.close();
                            }
                            if (is != null) {

                                is.close();
                            }
                            if (dos != null) {
                                dos.close();
                            }
                        } catch (Exception ignore) {

                            // A failure while closing also turns the result into -1, even after a
                            // marker was found.
                            returned = -1;
                        }
                    }
                    return returned;
                }


    /**
     * Prepares the canvas for reuse: dropping alertWindow and setting loading makes the next paint
     * rebuild everything through initAsync; headerHeight here holds only until initAsync resets
     * it.
     */
    public final void show(byte[] initialPayload, Canvas _return, byte serviceType)
    {
        payload = initialPayload;
        returnCanvas = _return;
        this.serviceType = serviceType;
        if (alertWindow != null)
            alertWindow = null;
        loading = true;
        headerHeight = textRenderer.lineHeight;
    }

    protected final void pointerPressed(int vx, int vy)
    {
        // Only records the gesture start; the action is decided on release.
        AppConfig.mainApp.aboutScreen.setStartPoint(vx, vy);
    }

    protected final void pointerReleased(int vx, int vy)
    {
        // A swipe already acted on during dragging is not handled again on release.
        if (AppConfig.mainApp.aboutScreen.swiped)
            return;
        AppConfig.mainApp.aboutScreen.setEndPoint(vx, vy);
        int hit;
        // Keyboard hits 300 to 302 fall through to gesture handling, while -32 and 310 to 313 are
        // swallowed.
        if (showList && (hit = boardRenderer.hitTest(vx, vy)) != 300 && hit != 301 && hit != 302)
        {
            switch (hit)
            {
                case -32: case 310: case 311: case 312: case 313:
                    return;

                case 314:
                    // Code 314 is passed to the field as key -8.
                    alertWindow.handleKey(-8);
                    repaint();
                    return;

                default:
                    // Any other hit code is taken as one byte, decoded to text and appended to the
                    // current field, e.g. hit 65 appends the decoding of byte 65.
                    byte[] s = new byte[1];
                    s[0] = (byte) hit;
                    String t = stringDecoder.decodeText(s, false);
                    int field = alertWindow.getCurrentField();
                    String x = alertWindow.getFieldText(field);
                    x += t;
                    alertWindow.setFieldText(x, field);
                    repaint();
                    return;
            }
        }
        switch (AppConfig.mainApp.aboutScreen.detectGesture())
        {
            case 20:
                int x = alertWindow.getFieldX(1);
                int y = alertWindow.getFieldY(1);
                // Gesture 20 inside field 1 (strict bounds, so edges miss): select if that field
                // is already current, which with the keyboard on toggles it, else -2 for the
                // field's own key handling.
                if (vx > x && vy > y && vx < x + alertWindow.getFieldWidth(1) && vy < y + alertWindow.getFieldHeight(1))
                {
                    if (alertWindow.getCurrentField() + 1 == 1)
                    {
                        keyPressed(-5);
                    } else
                    {
                        keyPressed(-2);
                    }
                    return;
                }
                x = alertWindow.getFieldX(2);
                y = alertWindow.getFieldY(2);
                if (vx <= x || vy <= y || vx >= x + alertWindow.getFieldWidth(2) || vy >= y + alertWindow.getFieldHeight(2))
                    break;
                if (alertWindow.getCurrentField() + 1 == 2)
                {
                    keyPressed(-5);
                }
                else
                {
                    keyPressed(-2);
                }
                return;

            // Gestures 31, 33 and 32 act as -6 (submit), -7 (back) and -5 (select).
            case 31:
                keyPressed(-6);
                return;


            case 33:
                keyPressed(-7);
                return;


            case 32:
                keyPressed(-5);
                return;


        }
    }

    protected final void pointerDragged(int vx, int vy)
    {
        AppConfig.mainApp.aboutScreen.updateEndPoint(vx, vy);
        switch (AppConfig.mainApp.aboutScreen.detectGesture())
        {
            // Drag gestures 21 to 24 become the key codes -2, -4, -1 and -3, handed to the field.
            case 21:
                keyPressed(-2);
			break;
            case 22:
                keyPressed(-4);
			break;
            case 23:
                keyPressed(-1);
			break;
            case 24:
                keyPressed(-3);
			break;
        }
    }

    /**
     * Leaves every dialog state and resumes cursor blinking in the fields.
     */
    private void hideAlert()
    {
        showingAlert = false;
        showingError = false;
        waitingRequest = false;
        pendingCanvas = null;
        alertWindow.startCursorBlink();
        System.out.println(" in hide alertWindow " );
    }

    /**
     * Order matters: the fields exist before layoutAlert sets their bounds, headerHeight is final
     * before both layoutAlert and drawScreen, and loading and painting are cleared before the
     * final repaint so paint takes the normal path.
     */
    static void initAsync(MainCanvas2 canvas)
    {
        AppConfig.mainApp.settingsScreen.advance();
        canvas.alertWindow = new MenuList();
        canvas.alertWindow.setCanvas(canvas);
        canvas.alertWindow.initFields(2);
        canvas.headerHeight = 5 + MenuList.getFontHeight();
        canvas.layoutAlert();
        canvas.drawScreen();
        AppConfig.mainApp.settingsScreen.advance();
        byte[] textbuf = new byte[3];
        textbuf[0] = 24;
        textbuf[1] = 69;
        textbuf[2] = (byte) 48;
        canvas.textRenderer.setText(textbuf);
        canvas.textRenderer.layoutText();
        canvas.loading = false;
        canvas.painting = false;
        if (GestureDetector.active)
            {
                canvas.boardRenderer = AppConfig.mainApp.helpScreen;
                canvas.boardRenderer.open((byte)0, canvas);
            }
        canvas.alertWindow.startCursorBlink();
        canvas.repaint();
    }

    /**
     * Static helpers give ConnectThread and CanvasDrawTask access to private state; setRequestKind
     * returns what it stores, clearWaiting always returns false and markShowingAlert always true.
     */
    static byte setRequestKind(MainCanvas2 c,byte b)
    {
        c.requestKind = b;
        return b;
    }

    static MenuList getAlertWindow(MainCanvas2 c)
    {
        return c.alertWindow;
    }

    static byte[] getPayload(MainCanvas2 c)
    {
        return c.payload;
    }

    static byte postFromCanvas(MainCanvas2 c, String a, String b, byte[] p)
    {
        return c.postForm(a,b,p);
    }

    static boolean clearWaiting(MainCanvas2 c)
    {
        c.waitingRequest = false;
        return false;
    }
    static boolean markShowingAlert(MainCanvas2 c)
    {
        c.showingAlert = true;
        return true;

    }

    static boolean isWaiting(MainCanvas2 c)
    {
        return c.waitingRequest;
    }

    static MainCanvas2 getPendingCanvas(MainCanvas2 c)
    {
        return c.pendingCanvas;
    }

    static MessageBox getDialog(MainCanvas2 c)
    {
        return c.dialog;
    }

    /**
     * Maps requestKind to the result message: -1 for no reply marker or a failure, 2 for a '#'
     * reply, 3 for a '*' reply; any other value gives null.
     */
    static byte[] buildRequestBody(MainCanvas2 canvas)
    {
        byte[] body = null;
        if(canvas.requestKind == -1)
            {
               body = new byte[] { 0, 21, 103, 1, 23, -33, 0, 12, 5, 37, 1, 78, -33, 2, 13, 0, 30, -33, 68, 22, 1, -33, 21, 33, 66, 13, -33, 24, 22, 31, -33, 2, 1, 68, 11, -51};
            }
            else
                if(canvas.requestKind == 2)
                {
                    body = new byte[] { 0, 12, 15, 1, 108, -33, 2, 11, 12, 15, 6, 31, -33, 0, 24, 47, 1, 20, -33, 3, 60, 32, 13, 18, 41, -33, -51};
                }
                else
                    if(canvas.requestKind == 3)
                    {
                        body = new byte[] { 0, 12, 15, 1, 108, -33, 0, 24, 47, 1, 20, -33, 24, 40, 60, 32, 13, 18, 41, -33, -51};
                    }

        return body;
    }
}
