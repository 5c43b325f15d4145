/*
 * Keeps a group of text input fields, draws them through the shared FontTextRenderer and turns
 * keypad digits into text by multi-tap. initFields must run first, since setFieldBounds, paint and
 * handleKey index the arrays it creates. handleKey edits currentText, a copy of the focused
 * field's text, and writes it back to fieldTexts. paint reads fieldTexts and records the visible
 * slice of the focused field so the cursor lands inside it. startCursorBlink schedules a
 * CursorBlinkTask4 that toggles cursorVisible and repaints the canvas passed to setCanvas, so
 * setCanvas comes first.
 */
package Prilavel.com.HablolMatin;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MenuList
{
	// TextBox のレンダリングに使用されます。
	public static int backgroundColor = 0x00ffffff;

	public static int textColor = 0;

	// TextBox 使用此变量绘制边框。
	public static int borderColor = 0x0004498A;

	private Timer blinkTimer;

	private TimerTask blinkTask;

	// 如果设置为 true，则在下一次调用 paint() 函数时，需要重新计算字符串位置
	private boolean needsLayout = true;

	// 字符串起始索引
	// 当文本超出文本框宽度时，此变量用于确定从哪个字符开始
	private int selectionStart = 0;

	/**
	 * With selectionStart, the focused field's visible byte slice from the last paint.
	 */
	private int selectionLength = 0;

	// 操作区域宽度（文本出现在其中）
	private int availableWidth;

	/**
	 * 0 until the first paint computes it, then shared by every field.
	 */
	private int padding;

	private int cursorTop, cursorBottom;

	private boolean cursorVisible = false;

	/**
	 * One row per field: x, y, width, height, maximum length, input mode.
	 */
	private int[][] fieldBounds;

	private boolean[] fieldEnabled;

	private String[] fieldTexts;

	// 当前文本框索引
	private int currentField = 0;

	/**
	 * A repeat of the same key within 1000 ms of this time cycles the character instead of adding
	 * one.
	 */
	private long lastKeyTime;

	// 其中保存当前文本
	private String currentText = "";

	// 这些变量用于查找当前按键中的当前字符。
	private char lastKey = (char) 0x20;

	// 这些变量用于查找当前按键中的当前字符。
	private int keyIndex;

	private boolean cursorBlinking = false;

	private Canvas canvas;

	/**
	 * Row n lists digit key n's characters in tap order; row 0 has one, so repeated 0 taps within
	 * a second replace rather than add.
	 */
	private char[][] keyMap = new char[][]
	{
		{
			'0' },
		{
			'.', '_', '1', '@' },
		{
			'a', 'b', 'c', '2' },
		{
			'd', 'e', 'f', '3' },
		{
			'g', 'h', 'i', '4' },
		{
			'j', 'k', 'l', '5' },
		{
			'm', 'n', 'o', '6' },
		{
			'p', 'q', 'r', 's', '7' },
		{
			't', 'u', 'v', '8' },
		{
			'w', 'x', 'y', 'z', '9' } };

	public final void setCanvas(Canvas canvas)
	{
		this.canvas = canvas;
	}

	/**
	 * 创建文本框数组并设置默认值。
	 * textCount 变量存储此菜单中包含的文本框数量。
	 */
	public final boolean initFields(int textCount)
	{
		// 若 textCount 中的值大于 0，则此函数为真
		if (textCount > 0)
		{
			// Discards earlier fields; each starts empty and enabled. With 0 or fewer, nothing
			// changes and false is returned.
			fieldBounds = null;
			fieldEnabled = null;
			fieldTexts = null;
			fieldTexts = new String[textCount];
			for (int i = 0; i < textCount; i++)
			{
				fieldTexts[i] = ""; //用户输入
			}
			fieldBounds = new int[textCount][6];
			fieldEnabled = new boolean[textCount];
			for (int i = 0; i < textCount; i++)
			{
				fieldEnabled[i] = true;
			}
			return true;
		} else
		{
			return false;
		}
	}

	public final void setFieldBounds(int textIndex,
		int x,
		int y,
		int width,
		int height,
		int maxChars,
		int charCode)
	{
		// 1-based here and in the getField getters, while getFieldText and setFieldText are
		// 0-based.
		textIndex--;

		fieldBounds[textIndex][0] = x; /* component X coordinate*/
		fieldBounds[textIndex][1] = y; /* component Y coordinate*/
		fieldBounds[textIndex][2] = width; /* component width*/
		fieldBounds[textIndex][3] = height; /* component height*/
		fieldBounds[textIndex][4] = maxChars; /* TextBox maximum input digits*/
		fieldBounds[textIndex][5] = charCode; /* TextBox input mode (1 = digits only)*/

		//初始化光标位置
		if (textIndex == currentField)
		{
			// Padding is 0 before the first paint, which recomputes these.
			cursorTop = fieldBounds[currentField][1] + padding;
			cursorBottom = fieldBounds[currentField][1] + fieldBounds[currentField][3] - padding;
		}
	}

	public final void paint(Graphics g)
	{
		// Runs once, against the field focused then. Example: height 21 with font height 14 gives
		// 7 / 2 = 3, plus 1 for odd height, so 4.
		if (needsLayout)
		{
			/* padding between TextBox borders and string*/
			padding = ((fieldBounds[currentField][3] - MenuList.getFontHeight()) / 2);
			if ((fieldBounds[currentField][3] % 2) == 1)
			{
				padding++;
			}
			/* Maximum width of strings allowed inside TextBox*/
			availableWidth = fieldBounds[currentField][2] - (padding << 1);

			cursorTop = fieldBounds[currentField][1] + padding;
			cursorBottom = fieldBounds[currentField][1] + fieldBounds[currentField][3] - padding;

			needsLayout = false;
		}

		for (int i = 0; i < fieldBounds.length; i++)
		{

			if (fieldEnabled[i])
			{
				g.setStrokeStyle(Graphics.SOLID);
				g.setColor(MenuList.backgroundColor);
				g.fillRect(fieldBounds[i][0], fieldBounds[i][1], fieldBounds[i][2], fieldBounds[i][3]);
				g.setColor(MenuList.borderColor);
				g.drawRect(fieldBounds[i][0], fieldBounds[i][1], fieldBounds[i][2], fieldBounds[i][3]);
				int s = 0;
				int l = fieldTexts[i].length();

				availableWidth = fieldBounds[i][2] - (padding << 1);

				// l, the character count, doubles as the byte count, which needs toBytes to give
				// one byte per character.
				byte[] b = MenuList.encodeReversed(fieldTexts[i]);

				// Widens a span back from the array's end until it overflows and sets s just past
				// that point; if the last 5 bytes fit but 6 do not, s = length − 5.
				if (AppConfig.mainApp.painter.measureWidth(b, 0, b.length) > availableWidth)
				{
					for (int w = b.length; w > 0; w--)
					{
						if (AppConfig.mainApp.painter.measureWidth(b,
							w - 1,
							b.length) > availableWidth)
						{
							AppConfig.mainApp.painter.measureWidth(b,
								w,
								b.length);
							s = w;

							break;
						}
					}
				} else
				{
					s = 0;
				}

				g.setColor(textColor);

				byte[] tempb;
				byte[] subb = new byte[l - s];

				// Copies bytes s to l−1 in reverse, restoring the original order.
				for (int x = l - 1; x >= s; x--)
				{
					subb[l - 1 - x] = b[x];
				}

				tempb = subb;
				subb = null;

				AppConfig.mainApp.textScreen.setGraphics(g); //drawString this

				AppConfig.mainApp.textScreen.setMaxLines(1);
				AppConfig.mainApp.textScreen.setLineHeight(AppConfig.mainApp.textScreen.lineHeight);

				AppConfig.mainApp.textScreen.setStartIndex(AppConfig.screenWidth);
				AppConfig.mainApp.textScreen.setText(tempb);
				AppConfig.mainApp.textScreen.layoutText();

				int adj = 0;

				// Lifts the text 6 pixels when fontSize is 0.
				adj = AppConfig.fontSize == 0 ? 6 : 0;

				FontTextRenderer.setDisplayParams(-(AppConfig.screenWidth - fieldBounds[i][0]) + AppConfig.mainApp.painter.measureWidth(b,
					s,
					l),
					fieldBounds[i][1] - adj);

				AppConfig.mainApp.textScreen.draw();

				// Saves the focused window so the cursor is measured over the same bytes.
				if (i == currentField)
				{
					selectionStart = s;
					selectionLength = l - s;
				}
			}
		}

		if (cursorBlinking)
		{
			int ch = 0;

			// Caps the offset at the visible length, measures that many bytes from selectionStart,
			// then adds the field's x and padding.
			if (currentText.length() < selectionLength)
			{
				ch = currentText.length();
			} else
			{
				ch = selectionLength;
			}

			byte[] b = MenuList.encodeReversed(currentText);

			int w = AppConfig.mainApp.painter.measureWidth(b,
				selectionStart,
				selectionStart + ch)
				+ fieldBounds[currentField][0] + padding;

			if (cursorVisible)
			{
				g.setStrokeStyle(Graphics.SOLID);
				g.setColor(MenuList.textColor);
				g.drawLine(w, cursorTop, w, cursorBottom);
			}
		}
	}

	public final void handleKey(int keyCode)
	{
		int textLen = 0;
		char ch = (char) 0x20;

		switch (keyCode)
		{
			case -4:
			case -2:
				// Forward with wraparound, e.g. last of 3 fields to field 0; the next two codes
				// move back likewise.
				currentField = currentField < fieldBounds.length - 1 ? currentField + 1 : 0;

				currentText = fieldTexts[currentField];

				cursorTop = fieldBounds[currentField][1] + padding;
				cursorBottom = fieldBounds[currentField][1] + fieldBounds[currentField][3] - padding;
				// A field change ends the multi-tap run, as any other key does.
				lastKey = (char) 0x20;

				break;

			case -3:
			case -1:
				currentField = currentField > 0 ? currentField - 1 : fieldBounds.length - 1;

				currentText = fieldTexts[currentField];

				cursorTop = fieldBounds[currentField][1] + padding;

				cursorBottom = fieldBounds[currentField][1] + fieldBounds[currentField][3] - padding;
				lastKey = (char) 0x20;

				break;

			case -8:
			// 42 is the star key; an empty text stays empty.
			case 42:
				textLen = currentText.length();
				if (textLen > 0)
				{
					currentText = currentText.substring(0, textLen - 1);
				}

				fieldTexts[currentField] = currentText;
				// A delete ends the multi-tap run, so the next digit starts a new character.
				lastKey = (char) 0x20;
				break;

			default:
				if (keyCode >= 48 && keyCode <= 57)
				{
					// Multi-tap, e.g. key 2 tapped under a second apart appends 'a', then replaces
					// it with 'b', 'c', '2' and 'a' as keyIndex runs 2, 3, 0, 1.
					if (fieldBounds[currentField][5] != 1)
					{
						ch = keyMap[keyCode - 48][0];
						if (ch == lastKey)
						{

							if ((System.currentTimeMillis() - lastKeyTime) < 1000)
							{
								ch = keyMap[keyCode - 48][keyIndex];

								currentText = currentText.substring(0, currentText.length() - 1);

								keyIndex = keyIndex < keyMap[keyCode - 48].length - 1 ? keyIndex + 1 : 0;
							} else
							{
								// After the pause the same key starts a new character; a full
								// field first drops its last one so the new one replaces it.
								if (currentText.length() == fieldBounds[currentField][4])
								{
									currentText = currentText.substring(0, currentText.length() - 1);
								}

								keyIndex = keyMap[keyCode - 48].length == 1 ? 0 : 1;
							}

							lastKeyTime = System.currentTimeMillis();
						} else
						{
							// A different key on a full field adds nothing and leaves lastKey
							// unchanged.
							if (currentText.length() == fieldBounds[currentField][4])
							{
								fieldTexts[currentField] = currentText;
								break;
							}

							lastKey = ch;
							lastKeyTime = System.currentTimeMillis();

							keyIndex = keyMap[keyCode - 48].length == 1 ? 0 : 1;
						}

						textLen = currentText.length();
						if (textLen < fieldBounds[currentField][4])
						{
							currentText = currentText + ch;
						}
					} else
					{
						// Codes 48 to 57 are the characters '0' to '9'.
						ch = (char) keyCode;
						if (currentText.length() < fieldBounds[currentField][4])
						{
							currentText = currentText + ch;
						}
					}
					fieldTexts[currentField] = currentText;
				} else
				{
					lastKey = (char) 0x20;
				}
		}
	}

	public final String getFieldText(int fieldIndex)
	{
		return fieldTexts[fieldIndex];
	}

	public static int getFontHeight()
	{
		return AppConfig.mainApp.textScreen.lineHeight;
	}

	public final int getCurrentField()
	{
		return currentField;
	}

	public final void startCursorBlink()
	{
		cursorBlinking = true;
		// The task fires every 1000 ms after a 1000 ms delay. A second call with a task still
		// pending schedules nothing.
		if (blinkTask == null)
		{
			blinkTimer = new Timer();
			blinkTask = new CursorBlinkTask4(this);
			blinkTimer.schedule(blinkTask, 1000, 1000);
		}
	}

	public final void stopCursorBlink()
	{
		cursorBlinking = false;
		if (blinkTask != null)
		{
			blinkTask.cancel();
		}

		blinkTask = null;
		// A cancelled java.util.Timer cannot schedule again, so the next start builds a new one.
		if (blinkTimer != null)
		{
			blinkTimer.cancel();
			blinkTimer = null;
		}
	}

	public final void setFieldText(String text, int fieldIndex)
	{
		fieldTexts[fieldIndex] = text;
		// Keeps currentText in step so the next key edits the new text.
		if (fieldIndex == currentField)
		{
			currentText = text;
		}
	}

	public static int getSpaceWidth()
	{
		byte[] b = new byte[]
		{
			0xffffffb9 };

		return AppConfig.mainApp.painter.measureWidth(b, 0, b.length);
	}

	private static byte[] encodeReversed(String str)
	{
		String newstr = "";
		byte[] b;

		// Skips toBytes and yields a zero-length array.
		if (str.length() == 0)
		{
			b = new byte[0];
		} else
		{
			for (int i = str.length() - 1; i >= 0; i--)
			{
				newstr = newstr + str.charAt(i);
			}

			b = AppConfig.mainApp.painter.toBytes(newstr);
		}

		return b;
	}

	public final int getFieldX(int idx)
	{
		idx--;
		if (fieldBounds != null)
		{
			// Returns 0 past the last field; before initFields also 0.
			return idx < fieldBounds.length ? fieldBounds[idx][0] : 0;
		} else
		{
			return 0;
		}
	}

	public final int getFieldY(int idx)
	{
		idx--;
		if (fieldBounds != null)
		{
			return idx < fieldBounds.length ? fieldBounds[idx][1] : 0;
		} else
		{
			return 0;
		}
	}

	public final int getFieldWidth(int idx)
	{
		idx--;
		if (fieldBounds != null)
		{
			return idx < fieldBounds.length ? fieldBounds[idx][2] : 0;
		} else
		{
			return 0;
		}
	}

	public final int getFieldHeight(int idx)
	{
		idx--;
		if (fieldBounds != null)
		{
			return idx < fieldBounds.length ? fieldBounds[idx][3] : 0;
		} else
		{
			return 0;
		}
	}

	/**
	 * Accessors for CursorBlinkTask4; the setter returns what it stored.
	 */
	static boolean setCursorVisible(MenuList menu, boolean visible)
	{
		return menu.cursorVisible = visible;
	}

	static boolean isCursorVisible(MenuList menu)
	{
		return menu.cursorVisible;
	}

	static Canvas getCanvas(MenuList menu)
	{
		return menu.canvas;
	}

}
