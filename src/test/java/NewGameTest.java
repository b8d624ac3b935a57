import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** New game: the tutorial text scrolls, level 1 loads, 5 thrusts the ship, up fires for one unit of ammo, soft right pauses. */
public class NewGameTest extends MidletHarness {

	@Test
	public void theShipSailsFiresAndPauses() throws Exception {
		startToMainMenu();
		startNewGame();
		// the tutorial's text is taller than its box: down scrolls to its last line
		waitMenu(8);
		// Three seconds of down is enough to reach the bottom of the tutorial text.
		hold(DOWN, 3000);
		int lineHeight = integer("HugoCC", "lineHeight");
		int boxHeight = ((int[][]) get(menu(), "layout"))[8][2];
		// The furthest scroll is the height of the text less the box height, with two lines kept
		// as a margin: 10 lines of 12 in an 80 box give 120 - (80 - 24) = 64.
		assertEquals(menuValue("lineCount") * lineHeight - (boxHeight - 2 * lineHeight), menuValue("scrollOffset"));
		tutorial("TutorialPresentation");
		assertEquals(0, integer("GameScene", "levelIndex"));
		assertEquals(true, get(player(), "enabled"));
		assertEquals(200, integer("GameScene", "ammo"));

		// the first level's ship starts heading right, along x
		int startX = position(player())[0];
		// The key coded as fire is 5, which thrusts the ship; 2.5 seconds should carry it more
		// than 32 pixels.
		hold(FIRE, 2500);
		assertTrue("moved " + (position(player())[0] - startX), position(player())[0] - startX > 32 << 8);

		key(UP);
		waitFor("the shot", () -> integer("GameScene", "ammo") == 199);

		key(SOFT_RIGHT);
		waitFor("the pause menu", () -> (Boolean) get("MainCanvas", "paused") && menuValue("state") == 5);
	}
}
