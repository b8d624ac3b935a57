import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** With no server the upload offers a retry; a reply with the wrong magic fails upload and download; a text reply is shown. */
public class ScoreErrorsTest extends MidletHarness {

	/** Makes the server answer every request with this body. */
	private static void answer(HttpServer server, String contentType, byte[] reply) {
		server.createContext("/", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", contentType);
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
	}

	@Test
	public void noServerAndAWrongReplyAreReportedAsErrors() throws Exception {
		// Nothing listens on this port yet, so the first upload cannot connect.
		int port = freePort();
		startToMainMenu(jadWithServer(port));
		newGame();
		sinkShip();
		command("HighScoreDialog", "yesCommand");
		waitFor("the error", () -> "Error".equals(current().getTitle()));
		assertTrue(formText(), formText().startsWith("Upload failed.  Do you want to retry?"));

		// Bound to the port the JAD names, so the retry reaches this server.
		HttpServer wrong = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		// Six chars in UTF-16BE have the form of a magic written with writeChar, but the wrong
		// value.
		answer(wrong, "application/octet-stream", "WRONG!".getBytes("UTF-16BE"));
		wrong.start();
		try {
			// Yes retries the upload
			command("HighScoreDialog", "yesCommand");
			waitFor("the second error", () -> formText().contains("Failed to save score."));
			assertEquals("Error", current().getTitle());
			command("HighScoreDialog", "cancelCommand");
			waitFor("the game's menu", () -> current() == get("HugoCC", "gameCanvas"));
			waitMenu(1);
			choose(1);
			waitFor("the download prompt", () -> current().getClass().getName().equals("HighScoreDialog"));
			command("HighScoreDialog", "yesCommand");
			waitFor("the download error", () -> formText().contains("Failed to download score."));

			// a plain text reply is the server's own error message
			wrong.removeContext("/");
			answer(wrong, "text/plain", "Scores are closed".getBytes("UTF-8"));
			// Yes on the download error asks the server again.
			command("HighScoreDialog", "yesCommand");
			waitFor("the server's message", () -> formText().contains("Scores are closed"));
		} finally {
			wrong.stop(0);
		}
	}
}
