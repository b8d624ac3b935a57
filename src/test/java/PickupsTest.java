import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Pickups: each sets its ability once collected, with its tutorial; the map can then be shown. */
public class PickupsTest extends MidletHarness {

	private static int abilities() throws Exception {
		return integer("GameScene", "abilityFlags");
	}

	@Test
	public void sailsAndMapAreCollectedAndTheMapCanThenBeShown() throws Exception {
		startToMainMenu();
		newGame();
		assertEquals(0, abilities());

		// without the map, Show map in the pause menu does nothing
		key(SOFT_RIGHT);
		waitMenu(5);
		choose(1);
		waitFor("play", () -> !(Boolean) get("MainCanvas", "paused"));
		// hudHidden stays false because the map has not been collected yet.
		assertEquals(false, get("GameScene", "hudHidden"));

		Object sails = piece(12);
		moveTo(player(), position(sails));
		waitFor("the sails", () -> (abilities() & 2) != 0);
		assertFalse((Boolean) get(sails, "enabled"));
		tutorial("TutorialSails");

		Object map = piece(5);
		moveTo(player(), position(map));
		waitFor("the map", () -> (abilities() & 4) != 0);
		assertFalse((Boolean) get(map, "enabled"));
		tutorial("TutorialMap");
		// 6 is the sails bit 2 plus the map bit 4, with no other bit set.
		assertEquals(6, abilities());

		key(SOFT_RIGHT);
		waitMenu(5);
		choose(1);
		waitFor("the map shown", () -> (Boolean) get("GameScene", "hudHidden"));
	}
}
