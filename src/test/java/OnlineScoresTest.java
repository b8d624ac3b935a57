/*
 * Starts a ScoreServer on a free port and boots the MIDlet with a JAD that points at it. The test
 * uploads the score after sinking the ship, then walks back to the main menu and downloads the
 * list. The server is stopped in finally, so the port is freed even when an assertion fails.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A score uploaded after a game is listed by the main menu's Highscore download. */
public class OnlineScoresTest extends MidletHarness {

	@Test
	public void anUploadedScoreIsListedByTheDownload() throws Exception {
		int port = freePort();
		ScoreServer server = new ScoreServer(port);
		try {
			startToMainMenu(jadWithServer(port));
			newGame();
			playOnTo(1);
			sinkShip();
			command("HighScoreDialog", "yesCommand");
			waitFor("the server's answer", () -> formText().contains("saved"));
			// The server's list starts empty, so this first upload takes rank 1.
			assertEquals("Rank 1", current().getTitle());
			assertEquals("Your score of 2000 was saved.", formText());
			command("HighScoreDialog", "backCommand");
			waitFor("the game's menu", () -> current() == get("HugoCC", "gameCanvas"));

			// past the name entry and the local list to the main menu
			waitMenu(6);
			key(SOFT_RIGHT);
			key(FIRE);
			waitMenu(2);
			key(FIRE);
			waitMenu(1);
			choose(1);
			waitFor("the download prompt", () -> current().getClass().getName().equals("HighScoreDialog"));
			command("HighScoreDialog", "yesCommand");
			waitFor("the list", () -> formText().startsWith("1) GUEST"));
			String[] rows = formText().split("\n");
			// The server always writes ten rows, filling the places past its one entry with empty
			// names and zero scores, so the second row ends with 0.
			assertEquals(10, rows.length);
			assertTrue(rows[0], rows[0].endsWith("2000"));
			assertTrue(rows[1], rows[1].startsWith("2) ") && rows[1].endsWith("0"));
		} finally {
			server.stop();
		}
	}
}
