/*
 * Timer task that makes the page canvas's caret blink: each tick flips its visible phase, flags
 * the caret for redraw and repaints.
 */
package Prilavel.com.HablolMatin;

import java.util.TimerTask;

final class CaretBlinkTask extends TimerTask {
	private final PageReaderCanvas viewer;

	public final void run() {
		PageReaderCanvas.setDragged(viewer,
				!PageReaderCanvas.isDragged(viewer));
		PageReaderCanvas.markHighlightDirty(viewer);
		viewer.repaint();
	}

	public CaretBlinkTask(PageReaderCanvas paramPageReaderCanvas) {
		viewer = paramPageReaderCanvas;
	}
}
