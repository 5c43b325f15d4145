/*
 * Wraps a GameCanvas so that running this task calls GameCanvas.init on that captured canvas.
 */
package Prilavel.com.HablolMatin;

final class LoaderTask implements Runnable 
{
	private final GameCanvas loader;

	//constructor
	LoaderTask(GameCanvas loader)
	{
		this.loader = loader;
	}

	//runs the screen's initialization
	public final void run() {
		GameCanvas.init( loader);
	}

}
