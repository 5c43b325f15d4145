/*
 * Lays out a view off the calling thread: it seeks the view's text id and, if found, lays out and
 * starts the blink. Both flags are cleared either way, so paint leaves the progress screen.
 */
package Prilavel.com.HablolMatin;

final class ReflowTask implements Runnable {
	private final TextViewCanvas view;
	
	ReflowTask(final TextViewCanvas view) {
		this.view = view;
	}
	
	public final void run() {
		TextViewCanvas.flushText();
		if (!AppConfig.mainApp.fontScreen.seekIndex(TextViewCanvas.getTextId(this.view))) {
			TextViewCanvas.clearRenderingFlag(this.view);
			TextViewCanvas.clearLoadingFlag(this.view);
			return;
		}
		TextViewCanvas.layoutFor(this.view);
		TextViewCanvas.startBlinkFor(this.view);
		TextViewCanvas.clearRenderingFlag(this.view);
		TextViewCanvas.clearLoadingFlag(this.view);
		this.view.repaint();
	}
}
