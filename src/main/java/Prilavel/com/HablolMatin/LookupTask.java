/*
 * Saves the view's pending selected text under the view's text id with TafsirFileSaver, then
 * clears the pending text and reports the save result in a popup.
 */
package Prilavel.com.HablolMatin;

final class LookupTask implements Runnable {
	private final TextViewCanvas view;
	
	LookupTask(final TextViewCanvas view) {
		this.view = view;
	}
	
	public final void run() {
		final TafsirFileSaver saver = new TafsirFileSaver();
		saver.setContent(TextViewCanvas.getPendingText(this.view), TextViewCanvas.getTextId(this.view));
		// A result of 0 shows the third message and -1 the first; any other result shows no popup.
		final byte result = saver.saveFile();
		// The pending text is cleared before the switch, whatever the save result.
		TextViewCanvas.clearPendingText(this.view);
		final byte[][] messages = {
			{ 59, 9, 33, 13, 28, -33, 15, 1, 61, 30, -33, 2, 13, -33, 12, 26, 30, -33, 54, 1, 18, 17, 113, -33, 21, 33, 66, 13, -33, 24, 22, 31, -33, 2, 1, 68, 11, -33, -51 },
			{ 59, 9, 33, 13, 28, -33, 15, 1, 61, 30, -33, 2, 13, -33, 12, 26, 30, -33, 54, 1, 18, 17, 113, -33, 5, 110, 95, 112, -33, 29, 22, 13, 0, 28, -33, 2, 1, -33, 21, 27, 18, 99, 33, 41, -33, 2, 113, -33, 0, 5, 22, 1, 20, -33, 12, 15, 33, 11, -33, -51 },
			{ 59, 9, 33, 13, 28, -33, 15, 1, 61, 30, -33, 2, 13, -33, 12, 26, 30, -33, 102, 1, 12, 4, -33, 54, 1, 18, 17, 113, -33, 2, 1, -33, 21, 27, 18, 99, 33, 41, -33, 2, 113, -33, 0, 5, 22, 1, 20, -33, 12, 15, 33, 11, -33, -51 }
		};
		switch (result) {
			case 0: {
				TextViewCanvas.showPopup(this.view, messages[2]);
				break;
			}
			case -1: {
				TextViewCanvas.showPopup(this.view, messages[0]);
				break;
			}
		}
	}
}
