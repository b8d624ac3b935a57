import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Boots the MIDlet from its start class in MicroEmulator's headless mode, presses keys, and reads
 * the game's state through the MIDlet's class loader. Records are kept in files under a fresh home
 * folder, so that a second boot in the same JVM reads what the first one stored.
 */
public abstract class MidletHarness {

	/**
	 * Keypad codes for 2, 4, 5, 6 and 8 act as up, left, fire, right and down; -7 is the right
	 * soft key.
	 */
	static final int LEFT = 52, RIGHT = 54, UP = 50, DOWN = 56, FIRE = 53, SOFT_RIGHT = -7;

	static {
		try {
			// This runs before any boot, so every file record store in this JVM lives under one
			// fresh folder and none is left from earlier runs.
			System.setProperty("user.home", Files.createTempDirectory("midlet-home").toString());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	static void waitFor(String what, Condition condition) throws Exception {
		// Polls every 40 ms for up to 30 seconds. fail throws, so this returns only once the
		// condition holds.
		long deadline = System.currentTimeMillis() + 30000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > deadline) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(40);
		}
	}

	/** Boots the MIDlet with the given descriptor; the wrapper's Game Menu is shown first. */
	static void boot(String jad) throws Exception {
		// A 240 by 320 headless device, with record stores kept as files and the game classes
		// taken from target/classes.
		Headless.main(new String[] { "--resizableDevice", "240", "320", "--rms", "file", "--appclasspath", "target/classes", "--propertiesjad", jad, "WRAPPER" });
		waitFor("the Game Menu", () -> current() != null && current().getClass().getName().equals("MenuCanvas"));
	}

	/** A free port on this machine. */
	static int freePort() throws Exception {
		// Port 0 lets the system pick a free port. The socket is closed on return, so the caller
		// can bind that port itself.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** A copy of the built descriptor whose Server points at the port on this machine. */
	static String jadWithServer(int port) throws Exception {
		Path jad = Files.createTempFile("seagame", ".jad");
		String text = new String(Files.readAllBytes(Paths.get("target/seagame.jad")), "UTF-8");
		// A dot never matches a line break, so only the Server line is rewritten.
		Files.write(jad, text.replaceAll("Server: .*", "Server: http://127.0.0.1:" + port + "/").getBytes("UTF-8"));
		return jad.toString();
	}

	/** Boots, presses Start on the Game Menu and waits for the main menu with the welcome speech. */
	static void startToMainMenu() throws Exception {
		startToMainMenu("target/seagame.jad");
	}

	static void startToMainMenu(String jad) throws Exception {
		boot(jad);
		key(FIRE);
		waitFor("the main menu", () -> state() == 1 && (Boolean) get("IntroScreen", "active"));
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static Displayable current() {
		return display().getCurrent();
	}

	static void key(int code) throws Exception {
		// Each key is held 150 ms and followed by a 150 ms gap, so keys pressed one after another
		// arrive as separate presses.
		hold(code, 150);
		Thread.sleep(150);
	}

	static void hold(int code, int millis) throws Exception {
		display().keyPressed(code);
		Thread.sleep(millis);
		display().keyReleased(code);
	}

	/** Presses a Form command held in a static field of the given class. */
	static void command(String owner, String field) throws Exception {
		display().commandAction((Command) get(owner, field), current());
	}

	/** The text of the Form shown. */
	static String formText() {
		Form form = (Form) current();
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < form.size(); i++) {
			// Every item of the form must be a StringItem, or the cast fails.
			text.append(((StringItem) form.get(i)).getText());
		}
		return text.toString();
	}

	// -------- the game's state, through the MIDlet's class loader

	static Class<?> type(String name) throws Exception {
		// The game classes must come from the MIDlet's loader. Classes of the same name on the
		// test's own classpath would be other classes with their own static fields.
		return Class.forName(name, true, MIDletBridge.getCurrentMIDlet().getClass().getClassLoader());
	}

	private static Field field(Class<?> owner, String name) throws Exception {
		// The search walks up the superclasses, because the field may be declared on one of them,
		// and setAccessible reaches private fields.
		for (Class<?> c = owner; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the super class
			}
		}
		throw new NoSuchFieldException(name);
	}

	static Object get(String owner, String name) throws Exception {
		return field(type(owner), name).get(null);
	}

	static Object get(Object target, String name) throws Exception {
		return field(target.getClass(), name).get(target);
	}

	static void set(Object target, String name, Object value) throws Exception {
		field(target.getClass(), name).set(target, value);
	}

	static Object call(String owner, String name, Object... args) throws Exception {
		for (Method m : type(owner).getDeclaredMethods()) {
			// Methods are matched by name and argument count only, and the first match is invoked
			// as static.
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				m.setAccessible(true);
				return m.invoke(null, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	static int integer(String owner, String name) throws Exception {
		return (Integer) get(owner, name);
	}

	static int state() throws Exception {
		return integer("MainCanvas", "state");
	}

	static Object menu() throws Exception {
		return get(get("HugoCC", "gameCanvas"), "menuScreen");
	}

	static int menuValue(String name) throws Exception {
		return (Integer) get(menu(), name);
	}

	/** Waits until the menu box of the given menu state is fully open. */
	static void waitMenu(int menuState) throws Exception {
		// The menu counts as open only when the state and the target state agree and the
		// transition has reached 256.
		waitFor("menu state " + menuState, () -> menuValue("state") == menuState && menuValue("targetState") == menuState && menuValue("transition") == 256);
	}

	/** Moves the menu selection to the item and presses fire on it. */
	static void choose(int item) throws Exception {
		while (menuValue("selection") != item) {
			// The selection is read again after every key, so the loop stops exactly on the item.
			key(menuValue("selection") < item ? DOWN : UP);
		}
		key(FIRE);
	}

	/** Waits until the speech text is fully in, then presses fire, which sends it away. */
	static void skipSpeech() throws Exception {
		// Fire is pressed only once the text is fully in, because that is when it sends the speech
		// away.
		waitFor("the speech text", () -> (Boolean) call("IntroScreen", "isTextFullyShown"));
		key(FIRE);
	}

	static void dismissIntro() throws Exception {
		skipSpeech();
		waitFor("the speech to end", () -> !(Boolean) get("IntroScreen", "active"));
	}

	/** From the main menu (past its speech): Play, New game, Easy, past the get-ready speech and the tutorial. */
	static void newGame() throws Exception {
		startNewGame();
		tutorial("TutorialPresentation");
	}

	/** From the main menu: Play, New game, Easy, past the get-ready speech, on to the tutorial's text. */
	static void startNewGame() throws Exception {
		// The main menu's welcome speech may still be showing; it must end before the menu takes
		// keys.
		if ((Boolean) get("IntroScreen", "active")) {
			dismissIntro();
		}
		waitMenu(1);
		choose(0);
		waitMenu(10);
		choose(0);
		waitMenu(9);
		choose(0);
		waitFor("the game", () -> state() == 2);
		dismissIntro();
	}

	static Object player() throws Exception {
		return get("GameScene", "player");
	}

	static int[] position(Object actor) throws Exception {
		return (int[]) get(actor, "position");
	}

	/** Puts an actor at a position (fixed point), at rest. */
	static void moveTo(Object actor, int[] to) throws Exception {
		int[] position = position(actor);
		int[] previous = (int[]) get(actor, "previousPosition");
		int[] velocity = (int[]) get(actor, "velocity");
		// Velocity is cleared and the previous position is set to the new point as well, so the
		// actor is placed at rest.
		velocity[0] = velocity[1] = 0;
		previous[0] = position[0] = to[0];
		previous[1] = position[1] = to[1];
	}

	/** The first piece of the level with the given type. */
	static Object piece(int type) throws Exception {
		for (Object piece : (Object[]) get("GameScene", "pieces")) {
			if ((Integer) get(piece, "type") == type) {
				return piece;
			}
		}
		throw new AssertionError("no piece of type " + type);
	}

	/** Waits for the tutorial pause that a first pickup gives, checks its text and closes it. */
	static void tutorial(String key) throws Exception {
		waitMenu(8);
		// The pending text must be the translation of the tutorial's key.
		org.junit.Assert.assertEquals(call("LanguageTable", "translate", key), get("MenuScreen", "pendingText"));
		key(FIRE);
		waitFor("play", () -> !(Boolean) get("MainCanvas", "paused") && menuValue("state") == 0);
	}

	/** Drops a cannon ball that nobody fired on the ship, left with 16 energy: the game is over. */
	static void sinkShip() throws Exception {
		// The health is set to 16, and one ball that nobody fired takes it to 0.
		Object player = player();
		set(player, "health", 16);
		int[] at = position(player);
		call("CollisionUtil", "spawnBullet", new int[] { at[0], at[1], 1024 }, new int[] { 0, 0, 0 }, 0, null);
		waitFor("the ship to sink", () -> !(Boolean) get(player, "enabled"));
		waitFor("the upload prompt", () -> state() == 1 && current().getClass().getName().equals("HighScoreDialog"));
	}

	/**
	 * Pauses, keys in the sequence that finishes the level, and skips the level-complete speech;
	 * the next level's speech follows within a frame or two.
	 */
	static void finishLevel() throws Exception {
		// The right soft key pauses (menu state 5); the key sequence that follows is typed into
		// the pause menu.
		key(SOFT_RIGHT);
		waitMenu(5);
		for (int code : new int[] { RIGHT, LEFT, RIGHT, RIGHT, RIGHT, LEFT }) {
			key(code);
		}
		skipSpeech();
	}

	/** Finishes the level by the key sequence and waits for the next one, past its speech. */
	static void playOnTo(int level) throws Exception {
		finishLevel();
		waitFor("level " + level, () -> integer("GameScene", "levelIndex") == level);
		dismissIntro();
	}
}
