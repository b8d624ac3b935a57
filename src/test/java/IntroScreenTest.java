import static org.junit.Assert.assertFalse;

import java.util.Random;

import org.junit.Test;

/** A speech that ends before it is fully in slides out and ends, even one without text. */
public class IntroScreenTest {

	@Test
	public void aShortSpeechWithoutTextEnds() {
		HugoCC.random = new Random();
		// three frames in (offset 21), then out in steps of 7 to exactly 0
		IntroScreen.startIntro(2, "", 0, 0, 0, 0);
		// Ten frames leave room for three frames in and three out.
		for (int frame = 0; frame < 10; frame++) {
			IntroScreen.update();
		}
		assertFalse(IntroScreen.isActive());
	}
}
