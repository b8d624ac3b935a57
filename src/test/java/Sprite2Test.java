/*
 * Gives a sprite a size, one frame and an on-screen position, destroys it, and expects
 * paintIfVisible to report that nothing was drawn.
 */
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** A sprite whose frames are gone draws nothing. */
public class Sprite2Test {

	@Test
	public void aDestroyedSpriteOnScreenIsNotDrawn() {
		Sprite2.clipWidth = Sprite2.clipHeight = 240;
		Sprite2 sprite = new Sprite2();
		sprite.width = sprite.height = 16;
		sprite.frameCount = 1;
		sprite.setPosition(10, 10);
		sprite.destroy();
		assertFalse(sprite.paintIfVisible(null));
	}
}
