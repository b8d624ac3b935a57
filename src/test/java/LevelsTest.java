import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Levels: a player whose energy runs out ends the game; finishing a level adds 2000 and loads
 * the next; after the last the game returns to the menu as complete.
 */
public class LevelsTest extends MidletHarness {

	@Test
	public void aSunkShipEndsTheGameAndFinishedLevelsLeadToTheEnd() throws Exception {
		startToMainMenu();
		newGame();
		Object player = player();
		sinkShip();
		assertEquals(0, get(player, "health"));
		// Cancelling the upload prompt is what returns the game to the menu.
		command("HighScoreDialog", "cancelCommand");

		waitFor("the menu", () -> current() == get("HugoCC", "gameCanvas"));
		newGame();
		for (int level = 1; level <= 2; level++) {
			playOnTo(level);
			assertEquals(2000 * level, integer("MainCanvas", "score"));
			// objectiveType holds a long, so the level is compared as a Long.
			assertEquals((long) level, get("GameScene", "objectiveType"));
		}
		finishLevel();
		waitFor("the menu", () -> state() == 1);
		// Three finished levels at 2000 each.
		assertEquals(6000, integer("MainCanvas", "score"));
		waitFor("the upload prompt", () -> current().getClass().getName().equals("HighScoreDialog"));
		waitFor("the completion speech", () -> get("IntroScreen", "words") != null);
		assertEquals("Well ", ((String[]) get("IntroScreen", "words"))[0]);
	}
}
