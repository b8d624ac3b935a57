import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * The objective count: totems charge only with the potion, each charged totem counts, and then
 * the bridge is the target that ends the level; mines count once they have burst.
 */
public class ObjectiveTest extends MidletHarness {

	private static int done() throws Exception {
		return integer("GameScene", "objectiveLeft");
	}

	/** Keeps the ship beside the totem until it is charged. */
	private static void charge(Object totem) throws Exception {
		int[] at = position(totem);
		waitFor("the totem to charge", () -> {
			// The ship is put back beside the totem on every poll, so it stays in range until the
			// charge completes.
			moveTo(player(), new int[] { at[0] + (30 << 8), at[1] });
			return (Integer) get(totem, "state") == 1;
		});
	}

	@Test
	public void totemsThenTheBridgeEndTheLevelAndBurstMinesCount() throws Exception {
		startToMainMenu();
		newGame();
		Object potion = piece(9);
		assertSame(potion, get("GameScene", "target"));

		Object first = piece(4);
		int[] at = position(first);
		moveTo(player(), new int[] { at[0] + (30 << 8), at[1] });
		// Without the potion, 1.5 seconds beside a totem leave its charge at 0.
		Thread.sleep(1500);
		assertEquals(0, get(first, "charge"));

		moveTo(player(), position(potion));
		tutorial("TutorialPotion");
		assertEquals(100, integer("MainCanvas", "score"));
		waitFor("the first totem as target", () -> get("GameScene", "target") == first);

		Object[] pieces = (Object[]) get("GameScene", "pieces");
		int charged = 0;
		for (Object piece : pieces) {
			if ((Integer) get(piece, "type") == 4) {
				charge(piece);
				// A separate final copy of the count is taken for the lambda.
				int count = ++charged;
				waitFor(count + " totems counted", () -> done() == count);
			}
		}
		assertEquals(3, charged);
		Object bridge = piece(8);
		waitFor("the bridge as target", () -> get("GameScene", "target") == bridge);
		moveTo(player(), position(bridge));
		skipSpeech();
		waitFor("the next level", () -> integer("GameScene", "levelIndex") == 1);
		// 100 for the potion plus 2000 for the finished level.
		assertEquals(2100, integer("MainCanvas", "score"));

		dismissIntro();
		playOnTo(2);
		Object mine = piece(3);
		assertSame(mine, get("GameScene", "target"));
		// touching a mine starts its count down; a cannon ball sets off the next one
		moveTo(player(), position(mine));
		waitFor("the mine to burst", () -> !(Boolean) get(mine, "enabled"));
		waitFor("one mine counted", () -> done() == 1);
		Object next = get("GameScene", "target");
		int[] there = position(next);
		// A ball dropped on the next mine sets it off without the ship touching it.
		call("CollisionUtil", "spawnBullet", new int[] { there[0], there[1], 1024 }, new int[] { 0, 0, 0 }, 0, player());
		waitFor("two mines counted", () -> done() == 2);
	}
}
