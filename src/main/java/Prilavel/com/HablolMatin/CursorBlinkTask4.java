/*
 * Timer task that flips its menu's cursor visibility flag on every run and repaints that menu's
 * canvas.
 */
package Prilavel.com.HablolMatin;

import java.util.TimerTask;

final class CursorBlinkTask4 extends TimerTask
{
	private final MenuList menu;

	CursorBlinkTask4(MenuList parent)
	{
		this.menu = parent;
	}

	public final void run()
	{
		MenuList.setCursorVisible(this.menu, !MenuList.isCursorVisible(this.menu));
		MenuList.getCanvas(this.menu).repaint();
	}

}
