/*
 * Boots the MIDlet through MidletHarness, starts a new game, moves on to level 1, and fires cannon
 * balls by calling CollisionUtil.spawnBullet reflectively at a target's own position with a chosen
 * owner. Health, state, target, score and decorations are read through reflection, and each change
 * is awaited because the game updates them asynchronously.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * Damage: the player's cannon balls hit four times harder than the enemies'; a hit enemy turns
 * on its shooter; a sunk ship scores 200 and drops a pickup, a catapult scores 500; sunk enemies
 * count for the objective.
 */
public class DamageTest extends MidletHarness {

	private static void shoot(Object target, Object owner) throws Exception {
		int[] at = position(target);
		// Spawned at the target's x and y, with 1024 as the third component and an all-zero second
		// vector.
		call("CollisionUtil", "spawnBullet", new int[] { at[0], at[1], 1024 }, new int[] { 0, 0, 0 }, 0, owner);
	}

	private static void sink(Object enemy) throws Exception {
		// Each round waits for health to drop by exactly 64 before firing again.
		while ((Boolean) get(enemy, "enabled")) {
			int health = (Integer) get(enemy, "health");
			shoot(enemy, player());
			waitFor("the hit", () -> (Integer) get(enemy, "health") == health - 64);
		}
	}

	@Test
	public void cannonBallsDamageSinkAndScore() throws Exception {
		startToMainMenu();
		newGame();
		playOnTo(1);
		Object[] enemies = (Object[]) get("GameScene", "enemies");
		Object ship = enemies[0], patrol = enemies[1], catapult = enemies[2];

		shoot(ship, player());
		waitFor("the hit", () -> (Integer) get(ship, "health") == 192);
		assertEquals(2, get(ship, "state"));
		assertSame(player(), get(ship, "target"));

		shoot(player(), patrol);
		waitFor("the player hit", () -> (Integer) get(player(), "health") == 240);

		sink(ship);
		// The 2000 already scored for finishing level 1, plus 200 for the ship.
		assertEquals(2200, integer("MainCanvas", "score"));
		Object drop = null;
		for (Object decoration : (Object[]) get("GameScene", "decorations")) {
			int type = (Integer) get(decoration, "type");
			if ((Boolean) get(decoration, "enabled") && (type == 10 || type == 11)) {
				drop = decoration;
			}
		}
		int dropType = (Integer) get(drop, "type");
		moveTo(player(), position(drop));
		// Type 10 shows the ammo tutorial and brings ammo to 220; the other drop restores health
		// to 256.
		if (dropType == 10) {
			tutorial("TutorialAmmo");
			assertEquals(220, integer("GameScene", "ammo"));
		} else {
			tutorial("TutorialHealth");
			assertEquals(256, get(player(), "health"));
		}

		sink(catapult);
		// 2200 + 500 for the catapult.
		assertEquals(2700, integer("MainCanvas", "score"));
		waitFor("two enemies counted", () -> integer("GameScene", "objectiveLeft") == 2);
		assertSame(patrol, get("GameScene", "target"));
	}
}
