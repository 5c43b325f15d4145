package Prilavel.com.HablolMatin;

import javax.microedition.lcdui.Graphics;

public final class ProgressBar
{
	public static int progressColor = 0x584B2D;
	public static int backColor = 0xF2FED3;
	public static int defaultColor;
	// filled percentage
	private byte percent = 0;
	private short width;
	private short height;
	private short x;
	private short y;

	public final void setPosition(short x, short y)
	{
		this.x = x;
		this.y = y;
	}

	public final void setWidth(short width)
	{
		this.width = width;
		height = 10;
	}

	// returns true when a redraw is due (every 5 percent)
	public final boolean setPercent(byte remain)
	{
		boolean forceRefresh = false;
		// check if we need to update the view
		if (percent != remain)
		{
			// update slider value
			percent = remain;
			// request a redraw at every multiple of five
			if (percent % 5 == 0)
			{
				forceRefresh = true;
			}
		}
		return forceRefresh;
	}

	public final short getWidth()
	{
		return width;
	}

	// draw the bar
	public final void draw(Graphics g)
	{
		// background color
		g.setColor(backColor);
		g.setStrokeStyle(Graphics.SOLID);
		// draw back-slider
		g.fillRect(x, y, width, height);
		// set slider color
		g.setColor(progressColor);
		// draw slider
		g.fillRect(x, y, (percent * width) / 100, height);
	}
}
