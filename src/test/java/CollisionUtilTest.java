/*
 * Builds GameEntity and BattleUnit actors by hand, calls CollisionUtil's static helpers on them
 * and checks the returned values or the positions the helpers moved. Positions are fixed point
 * with 8 fraction bits, so pixel coordinates are shifted left by 8 everywhere. The targeting test
 * sets the static GameScene.pieces array before calling findNextSlot, which takes no array
 * argument.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Geometry and targeting: directions, headings, turning, contacts and the tile masks. */
public class CollisionUtilTest {

	/**
	 * Stores whole pixels as fixed point and returns the same actor, so a test can create and
	 * place it in one expression with its own type kept.
	 */
	private static <T extends ActorState> T at(T actor, int x, int y, int radius) {
		actor.position[0] = x << 8;
		actor.position[1] = y << 8;
		actor.radius = radius;
		return actor;
	}

	@Test
	public void directionsRunClockwiseFromUp() {
		BattleUnit from = at(new BattleUnit(), 100, 100, 0);
		// Entry k is the offset expected to give direction k, starting with negative y and going
		// clockwise; diagonals use equal x and y.
		int[][] offsets = { { 0, -50 }, { 40, -40 }, { 50, 0 }, { 40, 40 }, { 0, 50 }, { -40, 40 }, { -50, 0 }, { -40, -40 } };
		for (int direction = 0; direction < 8; direction++) {
			GameEntity to = at(new GameEntity(), 100 + offsets[direction][0], 100 + offsets[direction][1], 0);
			assertEquals(direction, CollisionUtil.directionBetween(from, to));
		}
		// A target on the same point, or no target, gives -1 instead of a direction.
		assertEquals(-1, CollisionUtil.directionBetween(from, at(new GameEntity(), 100, 100, 0)));
		assertEquals(-1, CollisionUtil.directionBetween(from, null));
	}

	@Test
	public void aTargetAheadGivesTheHeadingThatThrustsTowardsIt() {
		int[] from = { 100 << 8, 100 << 8 };
		// right of the ship: table index 32, heading 0, which thrusts along +x
		assertEquals(32, CollisionUtil.findDirectionIndex(from, new int[] { 180 << 8, 100 << 8 }));
		// below: heading (index << 1) - 64 = 62 thrusts along +y
		int heading = (CollisionUtil.findDirectionIndex(from, new int[] { 100 << 8, 180 << 8 }) << 1) - 64;
		// With heading 62 the angle is -31, so the table entry read is (−31 + 64) & 127 = 33,
		// which must exceed 250.
		int angle = -heading >> 1;
		assertTrue(HugoCC.sineTable[(angle + 64) & 127] > 250);
		int[] unit = new int[2];
		// 3 and 4 have length 5, and 0.6 × 255 = 153 and 0.8 × 255 = 204, which fits unit vectors
		// scaled to 255.
		CollisionUtil.normalize(new int[] { 3, 4 }, unit);
		assertArrayEquals(new int[] { 153, 204 }, unit);
	}

	@Test
	public void turningTakesTheShortWayAndSnapsOnArrival() {
		// The numbers fit angles that wrap at 256: 248 to 0 is 8 across the wrap and lands
		// exactly, and 250 towards 4 also returns 4.
		assertEquals(4, CollisionUtil.clampTurn(250, 4, 8));
		assertEquals(0, CollisionUtil.clampTurn(248, 0, 8));
		// Up from 250 is the short way to 100 (106 against 150), and 250 + 8 = 258 wraps to 2;
		// back from 100 to 250 goes down to 92.
		assertEquals(2, CollisionUtil.clampTurn(250, 100, 8));
		assertEquals(92, CollisionUtil.clampTurn(100, 250, 8));
		assertEquals(58, CollisionUtil.clampTurn(50, 100, 8));
	}

	@Test
	public void touchingShipsAreEachPushedBackByTheOverlap() {
		BattleUnit a = at(new BattleUnit(), 100, 100, 12);
		BattleUnit b = at(new BattleUnit(), 110, 100, 12);
		// Radii 12 + 12 at 10 apart overlap by 14, and each ship moves the full 14: a to 86, b to
		// 124.
		assertTrue(CollisionUtil.separateBodies(a, b));
		assertEquals(86 << 8, a.position[0]);
		assertEquals(124 << 8, b.position[0]);
		assertFalse(CollisionUtil.separateBodies(a, at(new BattleUnit(), 200, 100, 12)));
	}

	@Test
	public void aPickupIsOnlyTouchedWhileABulletPushesAndABridgePushesOut() {
		BattleUnit ship = at(new BattleUnit(), 100, 100, 12);
		GameEntity pickup = at(new GameEntity(), 110, 100, 8);
		// Radii 12 + 8 at 10 apart touch; with the third argument false the contact is reported
		// but the ship stays put.
		assertTrue(CollisionUtil.resolveCollision(ship, pickup, false, false));
		assertEquals(100 << 8, ship.position[0]);
		assertTrue(CollisionUtil.resolveCollision(ship, pickup, true, false));
		// With true the ship moves back by the overlap of 10, within 2 fixed-point units.
		assertEquals(90 << 8, ship.position[0], 2);

		GameEntity bridge = at(new GameEntity(), 100, 100, 0);
		bridge.solid = true;
		bridge.hitOffset[0] = bridge.hitOffset[1] = 25 << 8;
		BattleUnit boat = at(new BattleUnit(), 120, 105, 12);
		// The solid bridge's box reaches 25 pixels from its centre; the boat ends with its centre
		// at x 125, the box edge, and its y unchanged.
		assertTrue(CollisionUtil.resolveCollision(boat, bridge, true, false));
		assertArrayEquals(new int[] { 125 << 8, 105 << 8 }, new int[] { boat.position[0], boat.position[1] });
	}

	@Test
	public void objectsTouchingEachOtherMoveOnlyWhenOneIsAMine() {
		GameEntity ball = at(new GameEntity(), 100, 100, 7);
		GameEntity other = at(new GameEntity(), 105, 100, 7);
		// Two radius-7 entities 5 apart touch, but other stays at 105 until its type is 3.
		assertTrue(CollisionUtil.separateEntities(ball, other));
		assertEquals(105 << 8, other.position[0]);
		other.type = 3;
		assertTrue(CollisionUtil.separateEntities(ball, other));
		assertTrue(other.position[0] - ball.position[0] >= 13 << 8);
		assertFalse(CollisionUtil.separateEntities(ball, at(new GameEntity(), 200, 100, 7)));
	}

	@Test
	public void tileMasksOverlapOnlyForNearbyBoxes() {
		// Each mask is two ints, compared only through masksOverlap.
		int[] a = new int[2], b = new int[2], view = new int[2];
		CollisionUtil.computeTileMask(new int[] { 300 << 8, 300 << 8 }, new int[] { 16, 16 }, a);
		CollisionUtil.computeTileMask(new int[] { 1500 << 8, 300 << 8 }, new int[] { 16, 16 }, b);
		assertFalse(CollisionUtil.masksOverlap(a, b));
		// a view 900 pixels wide covers the cells in between as well
		CollisionUtil.fillTileMask(new int[] { 900 << 8, 300 << 8 }, new int[] { 450, 120 }, view);
		assertTrue(CollisionUtil.masksOverlap(view, a) && CollisionUtil.masksOverlap(view, b));
	}

	@Test
	public void targetsAreFoundByTypeValueAndPatrolRing() {
		GameEntity[] pieces = new GameEntity[4];
		for (int i = 0; i < pieces.length; i++) {
			pieces[i] = new GameEntity();
		}
		pieces[1].type = 2;
		pieces[1].value = 7;
		pieces[3].type = 2;
		pieces[3].value = 7;
		pieces[2].type = 8;
		pieces[2].value = 0x20000;
		GameScene.pieces = pieces;
		// Pieces 1 and 3 share type 2 and value 7; the search from 3 wraps back to 1, and a value
		// held by no piece gives -1.
		assertEquals(3, CollisionUtil.findNextSlot(1, 7));
		assertEquals(1, CollisionUtil.findNextSlot(3, 7));
		assertEquals(-1, CollisionUtil.findNextSlot(-1, 5));
		assertSame(pieces[2], CollisionUtil.findByType(pieces, 8, 0x20000, 0x20000, true));
		// The same call with 0 as the fourth argument finds nothing.
		assertNull(CollisionUtil.findByType(pieces, 8, 0x20000, 0, true));
		pieces[1].enabled = false;
		pieces[3].enabled = true;
		assertSame(pieces[3], CollisionUtil.findEnabledOfTypes(pieces, new int[] { 2 }));
	}
}
