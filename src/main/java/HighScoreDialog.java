/*
 * A MIDP form that asks whether to upload a score or download the high-score table, then does the
 * network work on a background thread. The two static entry points build a dialog with Yes and
 * Cancel and make it current. Yes, handled in commandAction, clears the form, shows a wait message
 * and starts run on a new thread. run calls submitScore or downloadScores from ScoreForm, then
 * fills the form from serverToken, serverMessage, names and scores. Any command other than Yes
 * returns to returnScreen.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

public final class HighScoreDialog
extends ScoreForm
implements Runnable, CommandListener
{
	private static Command yesCommand = new Command("Yes", Command.OK, 1);
	private static Command cancelCommand = new Command("Cancel", Command.CANCEL, 2);
	private static Command backCommand = new Command("Back", Command.CANCEL, 2);

	private String serverUrl;
	private int score;
	private boolean upload;
	private Displayable returnScreen;
	private MIDlet midlet;

	private HighScoreDialog(MIDlet midlet, Displayable returnScreen, String gameId, int score, boolean upload)
	{
		this.midlet = midlet;
		this.returnScreen = returnScreen;
		this.gameId = gameId;
		this.score = score;
		// The URL comes from the "Server" application property and is null when that property is
		// absent.
		this.serverUrl = midlet.getAppProperty("Server");
		this.upload = upload;
		this.setCommandListener(this);
	}


	public static void showUploadPrompt(MIDlet midlet, Displayable returnScreen, String gameId, int score)
	{
		HighScoreDialog dialog = new HighScoreDialog(midlet, returnScreen, gameId, score, true);
		dialog.append("Do you want to upload your score?  score = " + score);
		dialog.addCommand(yesCommand);
		dialog.addCommand(cancelCommand);
		Display.getDisplay(midlet).setCurrent(dialog);
	}

	public static void showDownloadPrompt(MIDlet midlet, Displayable returnScreen, String gameId)
	{
		HighScoreDialog dialog = new HighScoreDialog(midlet, returnScreen, gameId, 0, false);
		dialog.append("Do you want to download high scores?");
		dialog.addCommand(yesCommand);
		dialog.addCommand(cancelCommand);
		Display.getDisplay(midlet).setCurrent(dialog);
	}

	private void showError(String errorMessage)
	{
		/* Go back to question prompt. */
		this.deleteAll();
		// Restoring Yes and Cancel lets Yes start run again with the same upload flag, so a retry
		// repeats the same operation.
		this.addCommand(yesCommand);
		this.addCommand(cancelCommand);

		this.setTitle("Error");
		this.append(errorMessage);
	}

	public final void run()
	{
		if (upload)
		{
			try
			{
				this.submitScore(serverUrl, gameId, score);

				this.deleteAll();
				if (serverToken != null && serverToken.length() > 0)
				{
					this.setTitle(serverToken);
				}

				if (serverMessage != null && serverMessage.length() > 0)
				{
					this.append(serverMessage);
					this.addCommand(backCommand);
				}
				else
				{
					// With no message to show, the dialog goes straight back, since commandAction
					// treats any command other than Yes as a return to returnScreen.
					commandAction(backCommand, this);
				}
			}
			catch (SecurityException e)
			{
				// A SecurityException is reported separately because it means network access was
				// denied, not that the server failed.
				showError("Connection cannot be made to the server because the device was not given permission to access the network.  If the device prompts you for connection, please allow the connection.  Do you want to retry?");
			}
			catch (Exception e)
			{
				showError("Upload failed.  Do you want to retry?\n\nError Message\n" + e);
			}
		}
		else
		{
			Font monospaceFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
			int charWidth = monospaceFont.charWidth(' ');
			if (charWidth <= 0)
			{
				charWidth = 5;
			}

			// Columns come from the monospace space width. A 176 px width with 5 px characters
			// gives 35, minus 4 is 31, so names may have 21 characters. A 60 px width gives 8,
			// which is raised to 15, leaving 5.
			int charsWide = this.getWidth() / charWidth;
			charsWide -= 4;

			charsWide = (charsWide < 15 ? 15 : charsWide);
			int maxNameLength = charsWide - 5 - 5;
			maxNameLength = (maxNameLength < 5 ? 5 : maxNameLength);

			try
			{
				this.downloadScores(serverUrl, gameId);
				this.deleteAll();

				String name;
				String score;
				StringBuffer buffer = new StringBuffer(50);
				int j;
				StringItem item;
				for (int i = 0; i < names.length; i++)
				{
					name = names[i];
					score = Integer.toString(scores[i]);

					if (name.length() > maxNameLength)
					{
						name = name.substring(0, maxNameLength);
					}

					buffer.setLength(0);
					buffer.append(i + 1);
					buffer.append(") ");
					buffer.append(name);
					// Dots pad each row out to charsWide. For "Bob" scoring 120 with 31 columns, j
					// starts at 9 and adds 22 dots, so "1) Bob" plus the dots plus "120" is 31
					// characters.
					for (j = name.length() + score.length() + 3; j < charsWide; j++)
					{
						buffer.append('.');
					}
					buffer.append(score);
					buffer.append('\n');

					item = new StringItem(null, buffer.toString());
					item.setFont(monospaceFont);
					this.append(item);
					this.addCommand(backCommand);
				}
			}
			catch (SecurityException e)
			{
				showError("Connection cannot be made to the server because the device was not given permission to access the network.  If the device prompts you for connection, please allow the connection.  Do you want to retry?");
			}
			catch (Exception e)
			{
				showError("Download failed.  Do you want to retry?\n\nError Message\n" + e);
			}
		}
	}

	public final void commandAction(Command c, Displayable d)
	{
		if (c == yesCommand)
		{
			this.removeCommand(yesCommand);
			this.removeCommand(cancelCommand);
			this.deleteAll();
			this.append("Please wait while network connection is being made.");
			// The network call runs on its own thread so the command callback can return at once.
			new Thread(this).start();
		}
		else
		{
			Display.getDisplay(midlet).setCurrent(returnScreen);
		}
	}
}
