/*
 * Form with a 20-character query field and Search and Back commands, acting as its own listener.
 * Back returns to the opening canvas only when that is a LessonCanvas, otherwise to gameCanvas.
 * Search with a non-empty query opens a new ListScreen fed this form, the query, mode and scope;
 * an empty query leaves the form showing.
 */
package Prilavel.com.HablolMatin;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class SearchForm extends Form implements CommandListener
{
	private int searchMode;

	private int searchScope;

	private Canvas previousCanvas;

	private Command backCommand;

	private Command searchCommand;

	private TextField queryField;

	public SearchForm(Canvas canvas, int menuType, int scope)
	{
		super(""); // 标题

		this.previousCanvas = canvas;

		// Held only to pass to ListScreen with the query.
		searchMode = menuType;
		searchScope = scope;

		queryField = new TextField("Search for:", "", 20, TextField.ANY);
		searchCommand = new Command("Search", Command.OK, 1);
		backCommand = new Command("Back", Command.CANCEL, 2);

		addCommand(searchCommand);
		addCommand(backCommand);

		append(queryField);

		setCommandListener(this);
	}

	public final void commandAction(Command c, Displayable d)
	{
		if (c == backCommand)
		{
			if (previousCanvas instanceof LessonCanvas)
			{
				AppConfig.mainApp.setCanvas(previousCanvas);
			} else
			{
				AppConfig.mainApp.setCanvas(AppConfig.mainApp.gameCanvas);
			}
		} else if (c == searchCommand)
		{
			String query = queryField.getString();

			if (query.length() > 0)
			{
				ListScreen resultCanvas = new ListScreen();

				resultCanvas.setContent(this, query, searchMode, searchScope);
				AppConfig.mainApp.setCanvas(resultCanvas);
			}
		}
	}

}
