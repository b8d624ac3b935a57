import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job: new game. Level 1 loads, 5 thrusts the ship, up fires for one unit of time, soft right pauses. */
public class NewGameTest extends MidletHarness {

	@Test
	public void theShipSailsFiresAndPauses() throws Exception {
		startToMainMenu();
		newGame();
		assertEquals(0, integer("GameScene", "levelIndex"));
		assertEquals(true, get(player(), "enabled"));
		assertEquals(200, integer("GameScene", "timeLeft"));

		// the first level's ship starts heading right, along x
		int startX = position(player())[0];
		hold(FIRE, 2500);
		assertTrue("moved " + (position(player())[0] - startX), position(player())[0] - startX > 32 << 8);

		key(UP);
		waitFor("the shot", () -> integer("GameScene", "timeLeft") == 199);

		key(SOFT_RIGHT);
		waitFor("the pause menu", () -> (Boolean) get("MainCanvas", "paused") && menuValue("state") == 5);
	}
}
