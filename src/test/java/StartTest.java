import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Start: the wrapper's Game Menu, Start, loading and splash screens, the main menu with the welcome speech. */
public class StartTest extends MidletHarness {

	@Test
	public void startShowsTheSplashScreensThenTheMainMenuWithTheWelcome() throws Exception {
		boot("target/seagame.jad");
		// The wrapper's start ad comes first, and FIRE picks Start.
		assertEquals("Game Menu", current().getTitle());
		key(FIRE);
		waitFor("the splash screens", () -> state() == 4);
		// the game thread enters state 1 before it starts the welcome speech
		waitFor("the main menu with the welcome speech", () -> state() == 1 && (Boolean) get("IntroScreen", "active"));
		assertEquals(current(), get("HugoCC", "gameCanvas"));
		String[] words = (String[]) get("IntroScreen", "words");
		// The first word keeps its trailing space.
		assertEquals("Welcome ", words[0]);
	}
}
