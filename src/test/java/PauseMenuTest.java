import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Pause menu: Continue resumes; Save game, Exit to the menu, then Load game restores level, score and ammo. */
public class PauseMenuTest extends MidletHarness {

	@Test
	public void aSavedGameLoadsWithItsLevelScoreAndAmmo() throws Exception {
		startToMainMenu();
		newGame();
		key(UP);
		// One shot uses one of the 200 rounds.
		waitFor("the shot", () -> integer("GameScene", "ammo") == 199);
		key(SOFT_RIGHT);
		waitMenu(5);
		choose(0);
		waitFor("play", () -> !(Boolean) get("MainCanvas", "paused"));

		// on to the second level, which saves its start: level 1, score 2000, ammo 199
		playOnTo(1);
		key(SOFT_RIGHT);
		waitMenu(5);
		choose(2);
		waitFor("play", () -> !(Boolean) get("MainCanvas", "paused"));
		assertEquals(true, call("MainCanvas", "hasSavedGame"));

		key(SOFT_RIGHT);
		waitMenu(5);
		choose(3);
		// State 1 is the main menu, where Load game is chosen.
		waitFor("the main menu", () -> state() == 1);
		// Load game must read the stored values, not these copies
		Object canvas = get("HugoCC", "gameCanvas");
		for (String copy : new String[] { "savedLevel", "savedScore", "savedAmmo" }) {
			set(canvas, copy, 0);
		}
		waitMenu(1);
		choose(0);
		waitMenu(10);
		choose(1);
		waitFor("the saved game", () -> state() == 2);
		assertEquals(1, integer("GameScene", "levelIndex"));
		assertEquals(2000, integer("MainCanvas", "score"));
		assertEquals(199, integer("GameScene", "ammo"));
	}
}
