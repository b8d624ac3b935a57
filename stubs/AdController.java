import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the ad service's controller, which is not part of this project. There is no ad
 * server: the start ad is the wrapper's own Game Menu with Start and Exit, and the exit ad ends
 * the MIDlet at once. The other members the ad classes call stay plain.
 */
public final class AdController {

	private final MIDlet midlet;
	private WRAPPER wrapper;

	public AdController(MIDlet midlet) {
		this.midlet = midlet;
	}

	public void setAppId(String appId) {
	}

	public void setWrapper(WRAPPER wrapper) {
		this.wrapper = wrapper;
	}

	public void showStartAd() {
		MenuCommand[] items = { new MenuCommand("cmd:start", AdTexts.startText, Command.SCREEN, 1), new MenuCommand("cmd:exit", AdTexts.exitText, Command.EXIT, 2) };
		Display.getDisplay(midlet).setCurrent(new MenuCanvas(this, items));
	}

	public void showExitAd() {
		wrapper.exitAfterAd();
	}

	/** Start resumes the game and Exit ends the MIDlet. */
	public void commandSelected(MenuCommand command) {
		if ("cmd:start".equals(command.getUri())) {
			wrapper.resumeAfterAd();
		} else if ("cmd:exit".equals(command.getUri())) {
			wrapper.exitAfterAd();
		}
	}

	public MIDlet getMidlet() {
		return midlet;
	}

	public static MIDlet getMidlet(AdController controller) {
		return controller.midlet;
	}

	public static String getContentTypeHack(AdController controller) {
		return null;
	}

	/** With no ad server there is nothing to fetch. */
	public static void fetch(AdController controller, Callback callback, String url, String contentType) {
	}

	public void handleData(int statusCode, String contentType, String body, InputStream stream) {
	}

	public void onLoadAborted() {
	}

	public void onLoadCompleted() {
	}

	public void reportError(Exception error) {
	}

	public void addCommand(Command command) {
	}

	public void setTitle(String title) {
	}

	public static void encodeUrl(String url, StringBuffer buffer) {
		buffer.append(url);
	}

	/** A missing or bad value gives the default. */
	public static int parseInt(String value, int defaultValue) {
		try {
			return Integer.parseInt(value);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/** A value other than "true" or "false" gives the default. */
	public static boolean parseBoolean(String value, boolean defaultValue) {
		if ("true".equals(value)) {
			return true;
		}
		if ("false".equals(value)) {
			return false;
		}
		return defaultValue;
	}
}
