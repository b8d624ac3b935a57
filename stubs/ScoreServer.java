import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the online score server, which is not part of this project: a small HTTP server
 * on 127.0.0.1 that speaks the protocol exactly as ScoreForm writes and reads it, and keeps the
 * scores in memory while it runs. It runs on the JDK, not in the phone, and is left out of the
 * MIDlet JAR. Start it with: java -cp target/classes:target/seagame.jar ScoreServer PORT
 */
public final class ScoreServer {

	private static final class Entry {
		final String name;
		final int score;

		Entry(String name, int score) {
			this.name = name;
			this.score = score;
		}
	}

	private final HttpServer server;
	private final SecureRandom random = new SecureRandom();
	/** nonce A and nonce B of each upload session that has been opened and not used */
	private final Map<String, byte[][]> sessions = new HashMap<>();
	/** the scores of each game, best first */
	private final Map<String, List<Entry>> games = new HashMap<>();

	public ScoreServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		new ScoreServer(Integer.parseInt(args[0]));
		System.out.println("Score server at http://127.0.0.1:" + args[0] + "/");
	}

	/** Any other path, or a body that does not read as the protocol says, gets HTTP 400. */
	private synchronized void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		byte[] reply;
		try {
			reply = answer(exchange.getRequestURI().getPath(), readAll(exchange.getRequestBody()));
		} catch (IOException e) {
			status = 400;
			reply = new byte[0];
		}
		exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
		exchange.getResponseBody().write(reply);
		exchange.close();
	}

	private byte[] answer(String path, byte[] body) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream reply = new DataOutputStream(bytes);
		if (path.equals("/UploadScoreInit.ashx")) {
			DataInputStream request = open(decrypt(body), "SUIREQ1");
			request.readInt();
			readClientState(request);
			String session = Long.toHexString(random.nextLong());
			byte[][] nonces = { new byte[16], new byte[16] };
			random.nextBytes(nonces[0]);
			random.nextBytes(nonces[1]);
			sessions.put(session, nonces);
			writeMagic(reply, "SUIRES1");
			reply.writeUTF(session);
			reply.write(nonces[0]);
			reply.write(nonces[1]);
		} else if (path.equals("/UploadScore.ashx")) {
			DataInputStream request = open(decrypt(body), "SUREQ1");
			request.readInt();
			byte[] nonceA = new byte[16];
			request.readFully(nonceA);
			String session = request.readUTF();
			byte[][] nonces = sessions.get(session);
			String game = request.readUTF();
			String token = request.readUTF();
			int score = request.readInt();
			byte[] nonceB = new byte[16];
			request.readFully(nonceB);
			readClientState(request);
			if (nonces == null || !Arrays.equals(nonceA, nonces[0]) || !Arrays.equals(nonceB, nonces[1])) {
				throw new IOException("no such upload session");
			}
			sessions.remove(session);
			List<Entry> scores = scores(game);
			int rank = 0;
			while (rank < scores.size() && scores.get(rank).score >= score) {
				rank++;
			}
			scores.add(rank, new Entry(token.length() == 0 ? "GUEST" : token, score));
			writeMagic(reply, "SURES1");
			reply.writeUTF("Rank " + (rank + 1));
			reply.writeUTF("Your score of " + score + " was saved.");
			reply.writeInt(scores.get(0).score);
		} else if (path.equals("/DownloadScore.ashx")) {
			DataInputStream request = open(body, "SDREQ1");
			List<Entry> scores = scores(request.readUTF());
			readClientState(request);
			writeMagic(reply, "SDRES1");
			for (int i = 0; i < 10; i++) {
				reply.writeUTF(i < scores.size() ? scores.get(i).name : "");
				reply.writeInt(i < scores.size() ? scores.get(i).score : 0);
			}
		} else {
			throw new IOException("no such path: " + path);
		}
		return bytes.toByteArray();
	}

	private List<Entry> scores(String game) {
		return games.computeIfAbsent(game, name -> new ArrayList<>());
	}

	/** Undoes CompressingOutputStream: CBC over DefaultCodec, then the PKCS#7 padding. */
	private static byte[] decrypt(byte[] body) throws IOException {
		CbcBlockCipher cipher = new CbcBlockCipher(new DefaultCodec());
		int size = cipher.getSize();
		if (body.length == 0 || body.length % size != 0) {
			throw new IOException("not whole blocks");
		}
		cipher.setActive(false);
		byte[] plain = new byte[body.length];
		for (int offset = 0; offset < body.length; offset += size) {
			cipher.transform(body, offset, plain, offset);
		}
		int padding = plain[plain.length - 1];
		if (padding < 1 || padding > size) {
			throw new IOException("bad padding");
		}
		for (int i = plain.length - padding; i < plain.length; i++) {
			if (plain[i] != padding) {
				throw new IOException("bad padding");
			}
		}
		return Arrays.copyOf(plain, plain.length - padding);
	}

	/** Reads the request's magic, written with writeChar. */
	private static DataInputStream open(byte[] body, String magic) throws IOException {
		DataInputStream request = new DataInputStream(new ByteArrayInputStream(body));
		for (int i = 0; i < magic.length(); i++) {
			if (request.readChar() != magic.charAt(i)) {
				throw new IOException("bad magic");
			}
		}
		return request;
	}

	/** Time, display width and height, and five platform properties. */
	private static void readClientState(DataInputStream request) throws IOException {
		request.readLong();
		request.readInt();
		request.readInt();
		for (int i = 0; i < 5; i++) {
			request.readUTF();
		}
	}

	private static void writeMagic(DataOutputStream reply, String magic) throws IOException {
		for (int i = 0; i < magic.length(); i++) {
			reply.writeChar(magic.charAt(i));
		}
	}

	private static byte[] readAll(InputStream input) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		for (int count; (count = input.read(buffer)) != -1;) {
			bytes.write(buffer, 0, count);
		}
		return bytes.toByteArray();
	}
}
