package Prilavel.com.HablolMatin;

/**
 * Wraps SearchScreen.init for one screen as a Runnable.
 */
final class LoaderTask implements Runnable 
{
	private final SearchScreen loader;

	//constructor
	LoaderTask(SearchScreen loader)
	{
		this.loader = loader;
	}

	//runs the screen's initialization
	public final void run() {
		SearchScreen.init( loader);
	}

}
