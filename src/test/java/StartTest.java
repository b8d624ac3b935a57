import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job: start. The wrapper's Game Menu, Start, loading and splash screens, the main menu with the welcome speech. */
public class StartTest extends MidletHarness {

	@Test
	public void startShowsTheSplashScreensThenTheMainMenuWithTheWelcome() throws Exception {
		boot("target/seagame.jad");
		assertEquals("Game Menu", current().getTitle());
		key(FIRE);
		waitFor("the splash screens", () -> state() == 4);
		waitFor("the main menu", () -> state() == 1);
		assertEquals(current(), get("HugoCC", "gameCanvas"));
		assertTrue((Boolean) get("IntroScreen", "active"));
		String[] words = (String[]) get("IntroScreen", "lines");
		assertEquals("Welcome ", words[0]);
	}
}
