import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** After a game with a qualifying score, the name entry puts name and score into the local list, which is kept. */
public class NameEntryTest extends MidletHarness {

	@Test
	public void aQualifyingScoreIsEnteredWithItsNameAndKept() throws Exception {
		startToMainMenu();
		newGame();
		playOnTo(1);
		// Two finished levels bring the score to 4000 before the ship is sunk.
		playOnTo(2);
		sinkShip();
		// The upload prompt is cancelled first, then name entry opens as menu state 6.
		command("HighScoreDialog", "cancelCommand");
		waitMenu(6);
		// A, then B to its right, then End
		key(FIRE);
		key(RIGHT);
		key(FIRE);
		key(SOFT_RIGHT);
		key(FIRE);
		waitMenu(2);
		// AB ties with FLINT at 4000 and is placed after the entry already in the list.
		String[] names = { "BLAZE", "ORION", "PIXEL", "NOVA", "ZED", "HUGO", "FLINT", "AB", "HUGOLINE", "AFSKYLIA" };
		int[] scores = { 10000, 9000, 8000, 7000, 6000, 5000, 4000, 4000, 3000, 2000 };
		assertArrayEquals(names, (String[]) get("MainCanvas", "highScoreNames"));
		assertArrayEquals(scores, (int[]) get("MainCanvas", "highScoreScores"));

		key(FIRE);
		waitMenu(1);
		Object midlet = MIDletBridge.getCurrentMIDlet();
		choose(5);
		waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
		// This second boot in the same JVM reads the list back from the record files under the
		// shared home folder.
		startToMainMenu();
		assertArrayEquals(names, (String[]) get("MainCanvas", "highScoreNames"));
		assertArrayEquals(scores, (int[]) get("MainCanvas", "highScoreScores"));
		assertEquals(10, integer("MainCanvas", "highScoreCount"));
	}
}
