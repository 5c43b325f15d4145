package Prilavel.com.HablolMatin;

import java.util.TimerTask;

final class RefreshTask extends TimerTask
{
	public final void run()
	{
		box.hide(); // hide the dialog
	}
	private final MessageBox box; // the message box to act on
	public RefreshTask(MessageBox box)
	{
		this.box = box;
	}
}
