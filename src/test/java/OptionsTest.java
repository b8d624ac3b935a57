/*
 * Turns off both sound and tutorial in the options menu, leaves through Back and Exit, then boots
 * the MIDlet again to check that both stay off.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Options: sound and tutorial toggle, Back saves them, and a second boot reads them back. */
public class OptionsTest extends MidletHarness {

	@Test
	public void togglesAreSavedAndReadBackOnTheNextStart() throws Exception {
		startToMainMenu();
		assertEquals(true, get("MainCanvas", "soundEnabled"));
		assertEquals(true, get("MainCanvas", "tutorialEnabled"));
		dismissIntro();
		waitMenu(1);
		choose(3);
		waitMenu(4);
		choose(0);
		choose(1);
		assertEquals(false, get("MainCanvas", "soundEnabled"));
		assertEquals(false, get("MainCanvas", "tutorialEnabled"));
		choose(2);
		waitMenu(1);
		Object midlet = MIDletBridge.getCurrentMIDlet();
		choose(5);
		// Waiting for a different current MIDlet makes sure the first instance has ended before
		// the second boot.
		waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);

		startToMainMenu();
		assertEquals(false, get("MainCanvas", "soundEnabled"));
		assertEquals(false, get("MainCanvas", "tutorialEnabled"));
	}
}
