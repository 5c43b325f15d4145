/*
 * Runnable that starts loading the given view by calling its startLoading.
 */
package Prilavel.com.HablolMatin;

final class LoadTask3 implements Runnable {
	private final TextViewCanvas view;
	
	LoadTask3(final TextViewCanvas view) {
		this.view = view;
	}
	
	public final void run() {
		TextViewCanvas.startLoadingFor(this.view);
	}
}
