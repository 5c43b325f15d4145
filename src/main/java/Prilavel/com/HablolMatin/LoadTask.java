package Prilavel.com.HablolMatin;

final class LoadTask implements Runnable
{
	private final PageCanvas canvas;

	LoadTask(PageCanvas canvas)
	{
		this.canvas = canvas;
	}

	public final void run()
	{
		// parse the needed elements
		PageCanvas.prepareData();

		// check if we are ready to continue
		if (!AppConfig.mainApp.fontScreen.seekIndex(PageCanvas.getChapter(canvas)))
		{
			// allow paintings
			PageCanvas.clearSuppressPaint(canvas);
			// clear the loading flag
			PageCanvas.clearLoading(canvas);
		}
		else
		{
			// read current page data
			PageCanvas.reloadPage(canvas);
			// allow paintings
			PageCanvas.clearSuppressPaint(canvas);
			// clear the loading flag
			PageCanvas.clearLoading(canvas);
			// we should repaint screen here
			canvas.repaint();
		}
	}
}
