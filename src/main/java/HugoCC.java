/*
 * Starts the game once: it creates the canvas, the audio player and the random source, then runs
 * run() on its own thread. run() shows the canvas, loads the language table, runs the canvas loop
 * and then calls destroyApp, so leaving the loop ends the MIDlet. Key input is kept in static
 * arrays of seven actions: the public keyPressed and keyPressedPending flags are turned into
 * keyDown once per frame by updateKeys. isKeyDown and isKeyJustPressed read that frame's keyDown,
 * and a ring buffer of recent key codes is checked for key sequences.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class HugoCC extends MIDlet implements Runnable {
	
	/**
	 * Set on the first startApp, so a later startApp, such as a resume after pause, does not build
	 * a second canvas or thread.
	 */
	private static HugoCC instance;
	private Thread gameThread;
	
	public static MainCanvas gameCanvas;
	
	public static int screenWidth = 240;
	public static int screenHeight = 240;
	
	public static int bannerHeight = 40;
	
	public static int colorWhite = 0xffffff;
	public static int colorBackground = 0x18525a;
	
	public static int lineHeight = 16;

	/**
	 * Counts consecutive updateKeys calls in which no action was down, and drops back to 0 as soon
	 * as any action is down.
	 */
	public static int idleFrames;

	/* Key codes per action: a numeric key and a device specific code. */
	public static int[] keyCodesLeft = { Canvas.KEY_NUM4, -3 };
	public static int[] keyCodesRight = { Canvas.KEY_NUM6, -4 };
	public static int[] keyCodesUp = { Canvas.KEY_NUM2, -1 };
	public static int[] keyCodesDown = { Canvas.KEY_NUM8, -2 };
	public static int[] keyCodesFire = { Canvas.KEY_NUM5, -5 };
	public static int[] keyCodesSoftLeft = { -6, Canvas.KEY_STAR };
	public static int[] keyCodesSoftRight = { -7, Canvas.KEY_POUND };
	
	
	/**
	 * Lets a press that ends before the next updateKeys still count as down for one frame, since
	 * updateKeys ORs it with keyPressed and then clears it.
	 */
	public static boolean[] keyPressedPending = new boolean[7];	
	private static boolean[] keyDown = new boolean[7];
	public static boolean[] keyPressed = new boolean[7];
	private static boolean[] keyDownPrevious = new boolean[7];
	
	/* Ring buffer of the last 8 key codes, matched against key sequences */
	private static int keyBufferPos;
	/**
	 * Eight entries, so positions wrap with & 7 and no bounds check is needed.
	 */
	private static byte[] keyBuffer = new byte[8];

	
	/* Sine over 128 steps per full turn, scaled by 256 */
	public static final short[] sineTable = {
		0,     12,     25,     37,     50,     62,	    74,	    86,
		98,    109,    121,    132,    142,    153,    163,    172,
		181,   190,    198,    206,    213,    220,    226,    232,
		237,   241,    245,    249,    252,    254,    255,    256,
		256,   256,    255,    254,    252,    249,    245,    241,
		237,   232,    226,    220,    213,    206,    198,    190,
		181,   172,    163,    153,    142,    132,    121,    109,
		98,    86, 	    74,	    62,	    50,	    37,	    25,	    12,
		0,     -12,    -25,    -37,    -50,    -62,    -74,    -86,
		-98,  -109,   -121,   -132,   -142,   -153,   -163,   -172,
		-181, -190,   -198,   -206,   -213,   -220,   -226,   -232,
		-237, -241,   -245,   -249,   -252,   -254,   -255,   -256,
		-256, -256,   -255,   -254,   -252,   -249,   -245,   -241,
		-237, -232,   -226,   -220,   -213,   -206,   -198,   -190,
		-181, -172,   -163,   -153,   -142,   -132,   -121,   -109,
		-98,  -86,    -74,    -62,    -50,    -37,    -25,    -12
	};

	public static Random random;

	public static String appVersion;
	
	/* Application entry point - initialises the game only once */
	protected void startApp() {
		if(instance==null) {
			instance = this;
			
			gameCanvas = new MainCanvas();	
			/* Create the sound manager */
			new AudioPlayer();
			
			random = new Random();
			
			/* Initialise key state arrays */
			for(int i=0; i<keyPressed.length; i++) {
				keyPressed[i] = false;
				keyDownPrevious[i] = false;
				keyPressedPending[i] = false;
				keyDown[i] = false;
			}

			appVersion = getAppProperty("MIDlet-Version");

			/* Run the game in its own thread */		
			gameThread = new Thread(this);
			gameThread.start();
			gameThread.setPriority(Thread.NORM_PRIORITY);
			
		}
	}

	/* Pauses a running game and stops the sound */
	protected void pauseApp() {	
		if(MainCanvas.getState() == 2) {
			MainCanvas.setPaused(true, "Pause");
			AudioPlayer.stopPlayer();
		}
	}
	
	/* Application exit entry point - for proper shutdown */
	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		AudioPlayer.release();
		gameThread = null;
		gameCanvas = null;
		System.gc();
		Display.getDisplay(this).setCurrent(null);
		// WRAPPER extends this class, so a WRAPPER instance shows its exit ad here; any other
		// MIDlet calls notifyDestroyed at once.
		WRAPPER.showAdThenExit(this);
	}
	
	/* App loop - game code runs here */
	public void run() {
		if (gameCanvas != null) {
		  Display.getDisplay(this).setCurrent(gameCanvas);
				LanguageTable.init();

				// If initGame returns false, the loop is skipped and the thread goes straight on
				// to destroyApp.
				if(gameCanvas.initGame()) {
					gameCanvas.run();
					gameCanvas.destroy();
				}		  
		} 

    	try {
            destroyApp(true);
        } catch (MIDletStateChangeException x) {}
	}
	
	public static void updateKeys() {
		// Keeps the last frame's state before it is recomputed, which isKeyJustPressed needs to
		// find the frame a key went down.
		for(int i = 0; i < keyPressed.length; i++) {
			keyDownPrevious[i] = keyDown[i];
		}
		
		boolean idle = true;
		
		for(int i = 0; i < keyPressed.length; i++) {
			if(keyPressed[i] || keyPressedPending[i]) {
				keyDown[i] = true;
				idle = false;
			} else {
				keyDown[i] = false;
			}
			keyPressedPending[i] = false;
		}
			
		if(idle) {
			idleFrames++;
		} else {
			idleFrames = 0;
		}
	}
		
	public static boolean isKeyDown(int action) {
		// Any action index of 7 or more reports false instead of reading past the array.
		if(action < keyDown.length) {
			return keyDown[action];
		}
		return false;
    }
	
	public static boolean isKeyJustPressed(int action) {
		if(action < keyDown.length) {
			// True only on the first frame an action is down; holding it gives false from the next
			// updateKeys on.
			if(keyDown[action] && !keyDownPrevious[action]) {
				return true;
			}
		}
		return false;
    }
	
	public static void pushKeyCode(int keyCode) {
		// Stores the code as a byte, so device codes such as -3 keep their value, and KEY_NUM4
		// (52) fits as well.
		keyBuffer[keyBufferPos++] = (byte) keyCode;
		keyBufferPos &= 7;		
	}	

	public static boolean matchesKeySequence(byte[] keys) {
		if(keys != null) {
			// Steps back keys.length slots from the next write position, so the compare runs over
			// the newest codes, oldest first. For example, with keyBufferPos 3 and four keys,
			// (3-4) & 7 = 7, so slots 7, 0, 1 and 2 are compared.
			int pos = (keyBufferPos - keys.length) & 7;
			for(int i = 0; i < keys.length; i++) {
				if(keys[i] != keyBuffer[pos++]) {
					return false;
				}
				pos &= 7;
			}
			return true;
		}
		return false;
		
	}
	
	public static void clearKeyBuffer() {
		for(int i = 0; i < keyBuffer.length; i++) {
			keyBuffer[i] = (byte) -1;
		}
	}

	public static Font getFont(int size) {
		// Sizes 0 to 4 pick the font; any other value returns null.
		switch(size) {
			case 0:
				return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			case 1:
				return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
			case 2:
				return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);			
			case 3:
				return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
			case 4:
				return Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
		}
		return null;
	}

	public static HugoCC getInstance() {
		return instance;
	}
	
	
}
