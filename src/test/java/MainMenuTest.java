/*
 * Boots the MIDlet and walks the main menu by menu state: item 2 opens state 3, whose text scrolls
 * while DOWN is held; item 4 opens state 7 with the credits; and item 5 fades out and ends the
 * MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Main menu: Instructions and About scroll and come back; Exit fades out and ends the MIDlet. */
public class MainMenuTest extends MidletHarness {

	@Test
	public void instructionsAndAboutComeBackAndExitEndsTheMidlet() throws Exception {
		startToMainMenu();
		dismissIntro();
		waitMenu(1);
		choose(2);
		waitMenu(3);
		assertTrue(menuValue("lineCount") > 3);
		hold(DOWN, 600);
		waitFor("the instructions to scroll", () -> menuValue("scrollOffset") > 0);
		key(FIRE);
		waitMenu(1);
		choose(4);
		waitMenu(7);
		assertTrue(String.join(" ", (String[]) get(menu(), "lines")).startsWith("A Game by Example Studio"));
		key(FIRE);
		waitMenu(1);
		// Captured before Exit, so the end shows as a different current MIDlet.
		Object midlet = MIDletBridge.getCurrentMIDlet();
		choose(5);
		waitFor("the fade out", () -> (Boolean) get("MainCanvas", "transitionActive"));
		waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
	}
}
