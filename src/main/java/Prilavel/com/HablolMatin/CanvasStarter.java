/*
 * Wraps a PageCanvas so its static initialize step can run as a Runnable.
 */
package Prilavel.com.HablolMatin;

final class CanvasStarter implements Runnable
{
	private final PageCanvas canvas;

	CanvasStarter(PageCanvas canvas)
	{
		this.canvas = canvas;
	}

	public final void run()
	{
		PageCanvas.initialize(canvas); // delegates to the helper method
	}
}
