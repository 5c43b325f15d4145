/*
 * Loads bitmap font images and a glyph offset table for one font set, and splits a byte text into
 * separator-delimited segments and per-line ranges, leaving measuring and drawing to
 * AppConfig.mainApp.loaderScreen. The constructor reads per-set metrics and selectFontSet loads
 * images and table. A caller then sets graphics, line limit, line height, start index and text,
 * runs layoutText, sets the origin with setDisplayParams and calls draw, the order MenuList.paint
 * follows.
 */
package Prilavel.com.HablolMatin;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 读取字体图像文件并绘制文本
public final class FontTextRenderer
{
	/**
	 * Static, so the set last loaded by any instance is visible to all.
	 */
	public static byte currentFontSet = 0;

	protected Image primaryImage = null;

	protected Image englishImage = null;

	protected int lineHeight = 14;

	private Image digitImage = null;

	protected int wordCount;

	// 每种字体的宽度
	protected short[] widthValues = new short[]
	{
		32, 47 };

	protected short[] offsetTable;

	protected int maxLines;

	private Image[] primaryImages = null;

	// 加载字体集我们必须加载两种不同高宽的字体
	private Image[] englishImages = null;

	private Image[] digitImages = null;

	// 要渲染的字符数组
	private byte[] text;

	// 该数组包含一个单词段的数组
	private int[] segmentBounds;

	private int startIndex = 0;

	private Graphics graphics = null;

	private int[][] lineBreaks;

	private boolean wrapEnabled = true;

	// 每种字体的高度
	private short[] heightValues = new short[]
	{
		16, 21 };

	// 每种字体的步长
	private short[] advanceValues;

	// 字体集数量
	private byte fontSetCount = 2;

	// 构造函数：读取字体集配置
	public FontTextRenderer()
	{
		primaryImages = new Image[2];
		englishImages = new Image[2];
		digitImages = new Image[2];

		loadMetrics();
	}

	private void loadMetrics()
	{
		try
		{
			// Resource layout: a count byte, then an unsigned width, height and advance byte per
			// set. If the resource is missing the exception is swallowed and the two-set defaults
			// stay.
			InputStream stream = this.getClass().getResourceAsStream("/mth.fo/mth.tf/mth.set");
			byte[] b = new byte[1];
			stream.read(b);
			fontSetCount = b[0];
			b = new byte[stream.available()];
			stream.read(b);
			stream.close();

			widthValues = new short[fontSetCount];
			heightValues = new short[fontSetCount];
			advanceValues = new short[fontSetCount];

			for (int i = 0; i < fontSetCount; i++)
			{
				widthValues[i] = AppConfig.mainApp.painter.toUnsigned(b[i * 3]);
				heightValues[i] = AppConfig.mainApp.painter.toUnsigned(b[i * 3 + 1]);
				advanceValues[i] = AppConfig.mainApp.painter.toUnsigned(b[i * 3 + 2]);
			}

			b = null;
		} catch (Exception ex)
		{
		}
	}

	// 加载指定字体集的图像和偏移表
	private void loadFontSet(byte fontSetIndex)
	{
		try
		{
			currentFontSet = fontSetIndex;

			// Line height is the set's widthValues entry plus 2, e.g. 32 gives 34.
			lineHeight = widthValues[fontSetIndex] + 2;

			// Names take the set index plus 1, so set 0 reads names ending in 1.
			primaryImage = primaryImages[0] = AppConfig.mainApp.painter.loadImage("/mth.fo/mth.tf/mth_f.tf" + (currentFontSet + 1));

			englishImage = englishImages[0] = AppConfig.mainApp.painter.loadImage("/mth.fo/mth.tf/mth_en.tf" + (currentFontSet + 1));

			digitImage = digitImages[0] = AppConfig.mainApp.painter.loadImage("/mth.fo/mth.tf/mth_e.tf" + (currentFontSet + 1));
			primaryImages[1] = digitImages[1] = null;

			// Slot 1 images, which selectLanguage(false) picks, load only when cacheEnabled is
			// false.
			if (!AppConfig.cacheEnabled)
			{
				primaryImages[1] = AppConfig.mainApp.painter.loadImage("/mth.fo/mth.tf/mth_f.tfw" + (currentFontSet + 1));

				englishImages[1] = AppConfig.mainApp.painter.loadImage("/mth.fo/mth.tf/mth_en.tfw" + (currentFontSet + 1));

				digitImages[1] = AppConfig.mainApp.painter.loadImage("/mth.fo/mth.tf/mth_e.tfw" + (currentFontSet + 1));
			}

			InputStream infoStream = this.getClass().getResourceAsStream("/mth.fo/mth.tf/mth.info");
			DataInputStream dataStream = new DataInputStream(infoStream);

			// The info file is divided evenly among sets as shorts, while the skip moves 512 bytes
			// per set; e.g. two sets in a 1024-byte file give 256 entries, with set 1 starting at
			// byte 512.
			offsetTable = new short[dataStream.available() / (fontSetCount << 1)];

			dataStream.skip((currentFontSet << 9));

			for (int i = 0; i < offsetTable.length; i++)
			{
				offsetTable[i] = dataStream.readShort();
			}

			infoStream.close();

		} catch (Exception ex)
		{
		}
	}

	public final void selectFontSet(byte fontSetIndex)
	{
		this.loadFontSet(fontSetIndex);

		// Falls back while slot 0's primary image is null, e.g. a failed set 2 tries 1 then 0,
		// stopping at 0 even if that fails too.
		while (primaryImages[0] == null)
		{
			if (currentFontSet > 0)
			{
				loadFontSet(--fontSetIndex);
			} else
			{
				break;
			}
		}
	}

	public final void selectLanguage(boolean isEnglish)
	{
		primaryImage = isEnglish ? primaryImages[0] : primaryImages[1];

		englishImage = isEnglish ? englishImages[0] : englishImages[1];
	}

	public final void setText(byte[] textData)
	{
		text = textData;
		// One segment spanning the whole text, replacing any earlier bounds.
		segmentBounds = new int[2];
		segmentBounds[0] = 0;
		segmentBounds[1] = text.length;
	}

	public final void reset()
	{
		wrapEnabled = false;
		lineBreaks = null;
	}

	public final void draw()
	{
		// 将此实例传递给 TextRenderer
		AppConfig.mainApp.loaderScreen.drawLines(this,
			this.text,
			this.offsetTable,
			this.lineBreaks,
			this.wrapEnabled,
			0,
			this.segmentBounds,
			this.maxLines,
			this.startIndex,
			this.primaryImage,
			this.englishImage,
			this.digitImage, this.graphics);
	}

	public final void layoutText()
	{
		int maxChars = text.length;
		// Clears old line ranges, so a text with no lines draws unwrapped.
		reset();

		// Only element 0 of the result, the segment count, is used.
		wordCount = (AppConfig.mainApp.loaderScreen.layoutLines(this.startIndex, maxChars, this.text, this.offsetTable)[0]);

		segmentBounds = new int[wordCount + 1];

		segmentBounds[0] = 0;
		segmentBounds[wordCount] = text.length;

		int wordCounter = 1;

		// Each byte -32 or -10 ends a segment; the count must be one more than the number of such
		// bytes to fill the array exactly. Example: 5 bytes with a separator at index 2 and count
		// 2 give bounds {0, 3, 5}.
		for (int i = 0; i < text.length; i++)
		{
			switch (text[i])
			{
				case -32:
				case -10:
					segmentBounds[wordCounter] = i + 1;
					wordCounter++;

				default:
					break;
			}
		}

		if (text.length == 0)
		{
			maxLines = 0;
		} else
		{
			if (maxLines > wordCount)
			{
				maxLines = wordCount;
			}

			if (maxLines != 0)
			{
				lineBreaks = new int[maxLines][2];
				wrapEnabled = true;

				for (int i = 1; i <= maxLines; i++)
				{
					int[]
						range = AppConfig.mainApp.loaderScreen.measureLine(this.startIndex, this.text, this.offsetTable, segmentBounds[i - 1], segmentBounds[i] - 1);

					lineBreaks[i - 1][0] = range[0];
					lineBreaks[i - 1][1] = range[1];
				}

				if (maxLines == wordCount)
				{
					lineBreaks[maxLines - 1][0] = 0;
					lineBreaks[maxLines - 1][1] = 0;
				}
			}

		}
		if (!AppConfig.autoScroll && !AppConfig.fullScreen)
		{
			AudioPlayer.reorderText(this.text);
		}

	}

	public final void setMaxLines(int count)
	{
		// -1 maps to 0, which leaves wrapping off in layoutText.
		if (count != -1)
		{
			maxLines = count;
		} else
		{
			maxLines = 0;
		}
	}

	public final void setStartIndex(int streamIndex)
	{
		startIndex = streamIndex;
	}

	public final void setLineHeight(int height)
	{
		lineHeight = height;
	}

	/**
	 * Static: the origin goes to the shared loaderScreen and applies to whichever renderer draws
	 * next.
	 */
	public static void setDisplayParams(int x, int y)
	{
		AppConfig.mainApp.loaderScreen.setOrigin(x, y);
	}

	public final void setGraphics(Graphics x)
	{
		graphics = x;
	}

	public final int getCharWidth(int charCode)
	{
		return (AppConfig.mainApp.loaderScreen.charWidth(charCode, offsetTable));
	}
}
