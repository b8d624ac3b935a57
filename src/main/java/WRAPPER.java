import javax.microedition.midlet.MIDlet;

/**
 * The wrapper class for showing ads when the game starts and exits.
 */
public class WRAPPER extends HugoCC
{
	private boolean started = false;
	private static boolean adShowing = false;

	/**
	 * Called when the real game exits.
	 */
	public static void showAdThenExit(MIDlet midlet)
	{
		// Only a WRAPPER can host the exit ad. Any other MIDlet exits at once.
		if (midlet instanceof WRAPPER)
		{
			adShowing = true;
			AdController controller = new AdController(midlet);
			controller.setAppId("YOUR_APP_ID");
			controller.setWrapper((WRAPPER)midlet);
			controller.showExitAd();
		}
		else
		{
			midlet.notifyDestroyed();
		}
	}

	/**
	 * Closes the application once the exit ad is done.
	 */
	public final void exitAfterAd()
	{
		adShowing = false;
		notifyDestroyed();
	}

	public void startApp()
	{
		// started lasts for the life of the MIDlet, so the opening ad is shown once only.
		if (started)
		{ // Starting after PAUSE so resume the real game code.
			// While an ad is on screen, a resume from the platform must not start the game
			// underneath it.
			if (!adShowing)
			{
				try
				{
					super.startApp();
				}
				catch (Exception e)
				{
					// Reported to the caller: the platform, or resumeAfterAd.
					throw e;
				}
			}
		}
		else
		{ // Starting for the first time - so show the opening Ad.
			// Set before the ad shows, so startApp calls made while it is up do nothing.
			adShowing = true;
			started = true;
			AdController controller = new AdController(this);
			controller.setAppId("YOUR_APP_ID");
			controller.setWrapper(this);
			controller.showStartAd();
		}
	}

	/**
	 * Starts the game once the opening ad is done.
	 */
	public final void resumeAfterAd()
	{
		adShowing = false;
		try
		{
			// started is already true here, so this takes the branch that starts the game.
			startApp();
		}
		catch (Exception e)
		{
			// Only the message survives. The original exception type and stack are dropped.
			throw new Error(e.getMessage());
		}
	}
}
