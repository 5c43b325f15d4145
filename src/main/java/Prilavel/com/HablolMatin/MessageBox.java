package Prilavel.com.HablolMatin;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Framed popup drawn inside another canvas's paint. show fills in the content and requests a
 * repaint, and paint lays the box out again on every call.
 */
public final class MessageBox 
{
    public static int backColor = 12037503;
    public static int flags;
    private Canvas canvas;
    private FontTextRenderer textView;
    private byte[] messageBytes = null;
    private byte mode = -1;

    private byte style = (byte)0;
    // Text prepended to the message in mode 1
    private final byte[] prefixBytes = new byte[]{(byte)0, (byte)9, (byte)81, (byte)1, (byte)12, (byte)191, (byte)224};
    // Text prepended to the message in mode 2
    private final byte[] suffixBytes = new byte[]{(byte)5, (byte)27, (byte)8, (byte)113, (byte)224};

    private int boxX;
    private int boxY;
    private int boxWidth;
    private int boxHeight;
    private int offsetY;

    private short endCapHalf;
    private short sideCapHalf;

    private Image sideImage, topImage, bgImage;
    private int delay;
    private Timer timer;
    private RefreshTask task;
    private Image iconImage;
    private byte defaultIcon;
    private Image cornerImage;

    /**
     * Needs AppConfig.mainApp.textScreen already set. A failed image load is swallowed, but paint
     * needs all four frame images.
     */
    public MessageBox()
    {
        this.boxX = 0;
        this.boxY = 0;
        this.boxWidth = AppConfig.screenWidth - 40;
        this.boxHeight = 0;
        this.offsetY = 0;
        this.delay = -1;
        this.iconImage = null;
        this.timer = new Timer();
        this.textView = AppConfig.mainApp.textScreen;
        try
        {
            this.loadImages();
            return;
        }
        catch (Exception exception)
        {
            return;
        }
    }

    public final void loadImages()
    {
        this.cornerImage = AppConfig.mainApp.painter.loadImage(new StringBuffer().append(AppConfig.alPath).append("mth.cr").toString());
        this.bgImage = AppConfig.mainApp.painter.loadImage(new StringBuffer().append(AppConfig.alPath).append("mth.bg").toString());
        this.sideImage = AppConfig.mainApp.painter.loadImage(new StringBuffer().append(AppConfig.alPath).append("mth.lr").toString());
        this.topImage = AppConfig.mainApp.painter.loadImage(new StringBuffer().append(AppConfig.alPath).append("mth.ud").toString());
        // Half the image's size. For example, a 10 px tall top image gives endCapHalf 5.
        this.endCapHalf = (short)(this.topImage.getHeight() / 2);
        this.sideCapHalf = (short)(this.sideImage.getWidth() / 2);
    }

    public final void setDefaultIcon()
    {
        this.defaultIcon = (byte)7;
    }

    /**
     * The margin grows with fontSize. For example, screenWidth 240, fontFamily 5 and fontSize 1
     * give a box width of 240 - 30 = 210.
     */
    public final void show(Canvas canvas, byte[] text, byte mode, byte style)
    {
        if (AppConfig.fontSize == 0) {
            this.boxWidth = AppConfig.screenWidth - 4 * AppConfig.fontFamily;
        } else if (AppConfig.fontSize == 1) {
            this.boxWidth = AppConfig.screenWidth - 6 * AppConfig.fontFamily;
        } else {
            this.boxWidth = AppConfig.screenWidth - 8 * AppConfig.fontFamily;
        }

        String alPath = AppConfig.alPath;

        this.canvas = canvas;
        this.mode = mode;
        this.style = style;
        this.delay = 0;

        if (this.delay > 0)
        {
            if (this.task == null)
            {
                this.task = new RefreshTask(this);
                this.timer.schedule(this.task, (long)this.delay);
            }
        }
        // Mode must be 0, 1 or 2. Any other nonzero mode leaves prefix null, and the copy below
        // fails.
        if (this.mode != 0) {
            String iconFileName = alPath;
            byte[] prefix = null;
            switch (this.mode)
            {
                case  1:
                    {
                        iconFileName = new StringBuffer().append(alPath).append("mth.ai").toString();
                        prefix = this.prefixBytes;
                        break;
                    }
                case 2:
                {
                    iconFileName = new StringBuffer().append(alPath).append("mth.ii").toString();
                    prefix = this.suffixBytes;
                    break;
                }
            }

            this.iconImage = AppConfig.mainApp.painter.loadImage(iconFileName);
            int suffixLength = text.length;
            int prefixLength = prefix.length;
            // The prefix comes before the caller's text. For example, 20 bytes of text in mode 2
            // give 5 + 20 = 25 bytes.
            this.messageBytes = new byte[suffixLength + prefixLength];
            System.arraycopy(prefix, 0, this.messageBytes, 0, prefixLength);
            System.arraycopy(text, 0, this.messageBytes, prefixLength, suffixLength);
        }
        else {
            // Mode 0 keeps the caller's array itself, not a copy.
            this.messageBytes = text;
        }
        this.canvas.repaint();
    }

    /**
     * Widths of zero or less are ignored and the previous width stays.
     */
    public final void setWidth(int width) {
        if (width > 0) {
            this.boxWidth = width;
        }
    }

    public final void resetWidth()
    {
        this.boxWidth = AppConfig.screenWidth - 40;
    }

    public final void setOffset(int offset)
    {
        this.offsetY = offset;
    }

    public final void hide()
    {
        if (this.task != null)
        {
            this.task.cancel();
            this.task = null;
        }
        this.canvas.repaint();
    }

    public final void paint(Graphics graphics) 
    {
        // Mode 0 has no icon but still reserves 25 px of height.
        int iconHeight = (this.mode == 0) ? 25 : this.iconImage.getHeight();
        this.textView.setGraphics(graphics);
        // + binds tighter than <<, so this is boxWidth - 2*(sideCapHalf + fontFamily). For
        // example, 200 - 2*(6 + 4) = 180.
        this.textView.setStartIndex(this.boxWidth - (this.sideCapHalf + AppConfig.fontFamily << 1));
        this.textView.setMaxLines(AppConfig.screenHeight / this.textView.lineHeight);
        // The renderer gets a fresh copy on every paint, never messageBytes itself.
        byte[] textData = new byte[this.messageBytes.length];
        System.arraycopy(this.messageBytes, 0, textData, 0, textData.length);
        this.textView.setText(textData);
        this.textView.layoutText();
        // For example, 3 lines of 16 px with offsetY 0 and a 25 px icon give a box height of 73. A
        // box taller than the screen gets a negative boxY.
        this.boxHeight = this.textView.wordCount * this.textView.lineHeight + this.offsetY + iconHeight;
        this.boxX = (AppConfig.screenWidth - this.boxWidth) / 2;
        this.boxY = (AppConfig.screenHeight - this.boxHeight) / 2;
        // The clip keeps the background inside the box. It is then reset to the full screen before
        // the edges are drawn.
        graphics.clipRect(this.boxX, this.boxY, this.boxWidth, this.boxHeight);
    
        ByteCodec.drawTiled(graphics, this.bgImage, this.boxWidth, this.boxHeight, this.boxX, this.boxY);
        graphics.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
    
        ByteCodec.drawTiled(graphics, this.topImage, this.boxWidth, this.endCapHalf, this.boxX, this.boxY);
    
        ByteCodec.drawTiled(graphics, this.sideImage, this.sideCapHalf, this.boxHeight, this.boxX, this.boxY);
    
        // The side image is drawn at double width, starting sideCapHalf left of the right edge.
        // Only the strip past the box is visible, which is the image's right half.
        graphics.clipRect(this.boxX + this.boxWidth, this.boxY, this.sideCapHalf, this.boxHeight);
        ByteCodec.drawTiled(graphics, this.sideImage, this.sideCapHalf << 1, this.boxHeight, this.boxX + this.boxWidth - this.sideCapHalf, this.boxY);
        graphics.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
    
        // Same approach for the bottom edge: only the half below the box shows.
        graphics.clipRect(this.boxX, this.boxY + this.boxHeight, this.boxWidth, this.endCapHalf);
        ByteCodec.drawTiled(graphics, this.topImage, this.boxWidth, 2 * this.endCapHalf, this.boxX, this.boxY + this.boxHeight - this.endCapHalf);
        graphics.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
    
        // Each corner piece is a quarter of the corner image. It is shifted by half its own size
        // so it straddles the box corner.
        int cornerWidth = this.cornerImage.getWidth() / 2;
        int cornerHeight = this.cornerImage.getHeight() / 2;
    
        ByteCodec.drawRegion(graphics, this.cornerImage, this.boxX - cornerWidth / 2, this.boxY - cornerHeight / 2, this.boxX - cornerWidth / 2, this.boxY - cornerHeight / 2, cornerWidth, cornerHeight);
    
        ByteCodec.drawRegion(graphics, this.cornerImage, this.boxX - cornerWidth / 2, this.boxY + this.boxHeight - 2 * cornerHeight + cornerHeight / 2, this.boxX - cornerWidth / 2, this.boxY + this.boxHeight - cornerHeight / 2, cornerWidth, cornerHeight);
    
        ByteCodec.drawRegion(graphics, this.cornerImage, this.boxX + this.boxWidth - 2 * cornerWidth + cornerWidth / 2, this.boxY - cornerHeight / 2, this.boxX + this.boxWidth - cornerWidth + cornerWidth / 2, this.boxY - cornerHeight / 2, cornerWidth, cornerHeight);
    
        ByteCodec.drawRegion(graphics, this.cornerImage, this.boxX + this.boxWidth - 2 * cornerWidth + cornerWidth / 2, this.boxY + this.boxHeight - 2 * cornerHeight + cornerHeight / 2, this.boxX + this.boxWidth - cornerWidth / 2, this.boxY + this.boxHeight - cornerHeight / 2, cornerWidth, cornerHeight);
    
        if (this.mode != 0)
        {
            graphics.drawImage(this.iconImage, this.boxX + 5 + this.sideCapHalf, this.boxY + 5 + this.endCapHalf, 0);
        }
        this.textView.setGraphics(graphics);
        // Text starts sideCapHalf inside the left edge and 5 px below the top.
        FontTextRenderer.setDisplayParams(this.boxX + this.sideCapHalf, this.boxY + 5);
        this.textView.draw();
    
        // Styles 0 to 3 pick fixed soft-key arguments. Styles 4 and 5 use defaultIcon, which is 0
        // until setDefaultIcon sets 7. Other styles draw no soft keys.
        switch (this.style)
        {
            case 0:
            {
                AppConfig.mainApp.commandHandler.drawSegments(graphics, (byte)0, (byte)0, (byte)0);
                break;
            }
            case 1:
            {
                AppConfig.mainApp.commandHandler.drawSegments(graphics, (byte)1, (byte)0, (byte)0);
                break;
            }
            case 2:
            {
                AppConfig.mainApp.commandHandler.drawSegments(graphics, (byte)0, (byte)0, (byte)2);
                break;
            }
            case 3:
            {
                AppConfig.mainApp.commandHandler.drawSegments(graphics, (byte)1, (byte)0, (byte)2);
                break;
            }
            case 4:
            case 5:
            {
                AppConfig.mainApp.commandHandler.drawSegments(graphics, this.defaultIcon, (byte)0, (byte)0);
                break;
            }
        }
    }

    public final int getWidth() 
    {
        return this.boxWidth;
    }
}
