import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The main canvas of the application. It holds the application's state machine,
 * the game loop and the high score, settings and saved game storage.
 */
public final class MainCanvas extends GameCanvas {

	/** a singleton for accessing this class instantiated in the constructor */
	private static MainCanvas instance;
	/** set to true if the areas above and below the game screen should be filled black */
	private static boolean needsBackgroundRedraw;
	/** set to true if the storage text should be drawn in the center of the screen */
	private static boolean showLoadingScreen;
	/** true until the menu state has been entered for the first time */
	private static boolean firstRun;
	/** the current state of the application (updated during game loop) */
	public static int state;
	/** the time in milliseconds between update and painting methods */
	private static int frameDelay;
	/** if the current level is paused or not (menu screen could still be active) */
	public static boolean paused;

	/** a counter that increases by one during the game loop */
	private static int frameCounter;

	/**
	 * true while the canvas is shown; cleared when it has been hidden
	 */
	private boolean wasShown;

	/** the last state that was visited */
	private int previousState;
	/** the current level */
	public static int loadedLevel;

	/** true if sprites are loaded and game loop was started */
	private boolean initialized = false;

	/**
	 * A menu screen to handle all the menu interaction except
	 * actual gameplay - which is in playscreen.
	 */
	private MenuScreen menuScreen;
	/** the active component for gameplay */
	private GameScene playScreen;

	/**
	 * the current height of the fade, moved in steps of 32 towards target */
	private static int fadeLevel;
	/** the fadeLevel the fade moves towards */
	private static int target;
	/** the color of the fading effect*/
	private static int fadeColor;

	/** critical section: is the state currently changing (true) or not (false) */
	private static boolean stateChanging;
	/**
	 * critical section: is the screen currently painting (true) or not (false)
	 */
	private static boolean painting;


	/** a line of text drawn at the top of the screen - may be null */
	public static String messageLine1;
	/** a line of text below messageLine1 when drawn - may be null */
	public static String messageLine2;



	// -------- SPLASHSCREEN ----------------------------------------------------------

	/** set to true once all splash screens have been shown */
	private boolean splashDone;
	/**
	 * The index of the splash screen currently shown */
	private int splashIndex;
	/** the second splash screen */
	private Sprite2 splashSprite;
	/** the upper half of the first splash screen */
	private Sprite2 splashTopSprite;
	/** the lower half of the first splash screen */
	private Sprite2 splashBottomSprite;
	/** set to true when the loading state is entered so the loading text is drawn once */
	private boolean needsLoadingTextDraw;
	/** the text to draw over the loading bar */
	private String loadingText;

	// -------- HIGHSCORE ----------------------------------------------------------

	/** the number of entries in the high score list */
	public static int highScoreCount;
	/** the default scores of the high score list */
	private static final int[] defaultScores = new int[]{10000,9000,8000,7000,6000,5000,4000,3000,2000,1000};
	/** the default names of the high score list */
	private static final  String[] defaultNames = new String[]{"BLAZE","ORION","PIXEL","NOVA","ZED","HUGO","FLINT","HUGOLINE","AFSKYLIA","MUMMY"};
	/** the names of the players in the high score list */
	public static String[] highScoreNames = null;
	/** the high score values in descending order */
	public static int[] highScoreScores = null;
	/** the 1-based position of the last score that made it into the high score list */
	private static int lastInsertIndex;


	// -------- SETTINGS ----------------------------------------------------------

	/** the RMS keys of the settings */
	private static final String[] settingKeys = new String[]{"vibra","sound","tutorial","gameSaved"};
	/** the default values of the settings */
	private final int[] defaultSettings = new int[]{1,1,1,0};
	/** the values of the settings */
	private static int[] settingValues = new int[]{0,0,0,0};
	/** if vibration is allowed or not */
	private static boolean vibraEnabled = true;
	/** if sound is allowed or not */
	public static boolean soundEnabled = true;
	/** if the tutorial is enabled */
	public static boolean tutorialEnabled = true;

	// -------- GAME ----------------------------------------------------------

	/** the RMS saved game data keys */
	private static final String[] saveKeys = new String[]{"sgLev","sgDif","sgInv","sgAmmo","sgTuto","sgScr","sgEnr"};
	/** the saved level */
	public static int savedLevel;
	/** the saved difficulty */
	public static int savedDifficulty;
	/** the saved inventory */
	public static int savedInventory;
	/** the saved ammo */
	public static int savedAmmo;
	/** the saved tutorial value */
	public static int savedTutorial;
	/** the saved score */
	public static int savedScore;
	/** the saved energy */
	public static int savedEnergy;



	// -------- GAME LOOP ----------------------------------------------------------

	/**
	 * The initialization methods for the application with ties to the HugoCC.
	 * 
	 * @return true if initialization succeeded, false otherwise
	 */
	public final boolean initGame() {
        
		// Each frame of the game loop lasts at least this many milliseconds; the loop sleeps for
		// whatever part of it the update and paint did not use.
		frameDelay = 45;
		menuScreen = new MenuScreen();
		playScreen = new GameScene();
		fadeLevel = 0;
		// The fade is cleared before the first state change, since entering the menu for the first
		// time starts a fade of its own, to 0, which startFade only starts from another target.
		target = 256;
		transitionActive = false;
		MenuScreen.loadLabels();
		previousState = -1;
		loadingText = LanguageTable.translate("LoadingString");

		// State 3 is the loading screen, so the paint below shows the loading text while audio and
		// sprites are being loaded.
		setState(3);


		paintFrame();
		if( !AudioPlayer.loadAudio() ) {
			// Audio failed to load: state 99 paints only the message lines. initialized is never
			// set on this path, so the loop keeps painting until another thread sets it.
			setState(99);
			do {
				paintFrame();
			} while( !initialized );
			return false;
		}
		SpriteLoader.init();

		// The first run on a device fills the store with the default high scores, the default
		// settings and an all-zero saved game, so that the reads in loadHighScores find every key.
		if (!Storage.isInitialized()) {
            int i;
            
			// highScoreCount is set from defaultScores.length in the constructor, so defaultNames
			// must have at least as many entries as defaultScores.
			for(i = 0; i < highScoreCount; ++i) {
				Storage.putString("high" + i, defaultNames[i]);
                Storage.putInt("highi" + i, defaultScores[i]);
			}

			for( i = 0; i < MainCanvas.settingKeys.length; ++i ) {
				Storage.putInt(settingKeys[i], this.defaultSettings[i]);
			}

            for( i = 0; i < MainCanvas.saveKeys.length; ++i ) {
                Storage.putInt(saveKeys[i], 0);
            }

            Storage.commit();
		}

		loadHighScores();

		// loadCalls and totalLoads drive the loading bar in paint. totalLoads has to match the
		// number of loadGroup calls that follow it, here one.
		SpriteLoader.loadCalls = 0;
		SpriteLoader.totalLoads  = 1;
		SpriteLoader.loadGroup(0);
		
		
		// These sprites have to come from group 0, loaded just above. paint in state 4 reads them
		// without checking for null.
		splashSprite = SpriteLoader.findSprite("splashKiloo.kspr");
		splashTopSprite = SpriteLoader.findSprite("splashITE1.kspr");
		splashBottomSprite = SpriteLoader.findSprite("splashITE2.kspr");

		splashDone = false;
		splashIndex = 0;
		frameCounter = 0;
		// State 4 is the splash sequence. It stays until frameCounter has passed 45 frames twice.
		setState(4);
		paused = false;
		painting = false;
		stateChanging = false;
		// The key handlers ignore input until this is set, because HugoCC key state and the
		// screens must exist first.
		initialized = true;
		return true;
	}

	/** Paints the screen once */
	private static void paintFrame() {
		// The graphics are taken from the single instance, so this works only after the
		// constructor has run.
		Graphics g = instance.getGraphics();
		instance.paint( g );
		instance.flushGraphics(0, HugoCC.bannerHeight, HugoCC.screenWidth, HugoCC.screenHeight);
	}

	/** Frees the screens, the high score data and the loaded sprites */
	public final void destroy() {
		highScoreNames = null;
		highScoreScores = null;
		menuScreen = null;
		playScreen = null;
		SpriteLoader.unloadAll();
	}

	/** main application game loop which takes care of input and paint */
	public final void run() {
		while( true ) {

			long ms = System.currentTimeMillis();

			// Hiding the canvas during play (state 2) pauses the game once. When it is shown
			// again, the black bars and the whole play screen are redrawn because their contents
			// may have been lost.
			if( !isShown() && wasShown && state == 2 ) {
				setPaused( true, null );
				wasShown = false;
			} else if( isShown() && !wasShown ) {
				wasShown = true;
				needsBackgroundRedraw = true;
				GameScene.redrawFlags = GameScene.redrawAll;
			}

			HugoCC.updateKeys();

			boolean shutdown = false;
			int newState = 0;
				// frameCounter counts in every state. The splash sequence resets it each time it
				// moves to the next screen.
				frameCounter++;
				// nothing is updated before the first state has been set
				if( state != 0 ) {
				switch( state ) {
				case 1:
					newState = menuScreen.update( true );
					break;
				case 2:
					// While paused, or while the in-game menu is not hidden, the menu takes input
					// and the play screen is only advanced without input. Otherwise the play
					// screen returns the next state.
					if( paused || !menuScreen.hidden ) {
						newState = menuScreen.update( true );
						GameScene.update( false );
					} else {
						newState = GameScene.update( true ); 
					}
					IntroScreen.update();
					break;
				case 4:
					// With the 45 ms frame delay, each splash screen stays for about 46 frames,
					// roughly two seconds.
					if( frameCounter > 45 ) {
						frameCounter = 0; 
						splashIndex++;
						if( splashIndex >= 2 ) {
							splashDone = true;
						}
					}
					// The splash sprites are dropped before the next groups are loaded. State 3 is
					// entered so that the progress bar is painted during the four loads, which
					// matches totalLoads = 3 plus the extra call.
					if( splashDone ) {
						splashSprite = null;
						splashTopSprite = null;
						splashBottomSprite = null;
						SpriteLoader.loadCalls = 0;
						SpriteLoader.totalLoads  = 3;
						setState(3);
						SpriteLoader.loadGroup(2);
						SpriteLoader.loadGroup(3);
						SpriteLoader.loadGroup(4);
						SpriteLoader.loadGroup(1);
						// Leaving state 3 for the state it came from (4) is not a plain swap,
						// because previousState is 4 and not 1, so the menu is fully set up here.
						setState(1);
					}
					break;
				}

				// The fade moves 32 units per frame and stops exactly on its target. A full fade
				// from 256 to 0 takes 8 frames.
				if( transitionActive ) {
					if( target < fadeLevel ) {
						fadeLevel -= 32;
						if( fadeLevel <= target ) {
							fadeLevel = target;
							transitionActive = false;
						}
					} else {
						fadeLevel += 32;
						if( fadeLevel >= target ) {
							fadeLevel = target;
							transitionActive = false;
						}
					}
				}
				// A new state of -1 from a screen quits the application. 0 means stay in the
				// current state.
				if( newState == -1 ) {
					exitState();
					shutdown = true;
				} else if( newState != 0 ) {
					setState( newState );
				}
				}
			// stateChanging is left true so that any paint still to come draws nothing while the
			// application shuts down.
			if( shutdown ) {
				AudioPlayer.stopPlayer();
				stateChanging = true;
				painting = false;
				return;
			}
			// While the canvas is hidden nothing is flushed. painting is still cleared so that it
			// cannot stay set.
			if( wasShown ) {
				paintFrame();
			} else {
				painting = false;
			}
			// The sleep time is frameDelay minus the time this frame took. If the frame ran over,
			// the loop goes on at once.
			long sleepTime = frameDelay - (System.currentTimeMillis() - ms);
			if(sleepTime > 0) {
				try {
					Thread.sleep(sleepTime);
				} catch (Exception e) {
				}
			}
		}
	}
	
	// -------- STATE MANAGEMENT ----------------------------------------------------------

	/**
	 * Changes to a new state and initializes it. Switching back from a loading
	 * state to the state visited before it only swaps the state values.
	 * 
	 * @param newState the state to change to
	 * @return false if newState is 0, true otherwise
	 */
	private boolean setState( int newState ) {

		// A state of 0 means no change, so nothing is reset.
		if( newState == 0 ) {
			return false;
		}
		if( newState != state ) {
			// Loading states 3 and 5 do not unload the current state, so the play data survives a
			// loading screen in between.
			SpriteLoader.spriteProgress  = 0;
			if( newState != 3 && newState != 5 )
				exitState();
			// Returning from a loading state to the state that was active before it only swaps the
			// values, so the screen's own state is not reset.
			if( (state == 3 || state == 5) && previousState == newState ) {
				previousState = state;
				state = newState;
			} else {
				previousState = state;
				state = newState;
				// paint draws nothing while this is set, so it never shows a screen that is only
				// half set up.
				stateChanging = true;
				switch( state ) {
				case 1:
					menuScreen.reset();
					// The first menu entry starts the white fade and the welcome speech, then
					// skips the return-from-game handling.
					if( firstRun ) {
						startFade( 256, 0, HugoCC.colorWhite );
						firstRun = false;
						IntroScreen.initialize();
						MusicStopper.stopRequested = true;
						IntroScreen.startIntro( 0, LanguageTable.translate("HugoSaysWelcome"), 2, 20, 3, 40 );
						break;
					}
					// A game that has ended reaches the menu with returnFromGame set. The score is
					// submitted in both cases; only a completed game adds the completion speech. A
					// score above the lowest high score opens the name entry (menu state 6).
					if( returnFromGame ) {
						startFade( 256, 0, HugoCC.colorBackground );
						if( !gameComplete ) {
							menuScreen.setState( score > highScoreScores[highScoreCount - 1] ? 6 : 1 );
							HighScoreDialog.showUploadPrompt( HugoCC.getInstance(), this, "YOUR_GAME_ID", score );
						} else {
							gameComplete = false;
							menuScreen.setState( score > highScoreScores[highScoreCount - 1] ? 6 : 1 );
							HighScoreDialog.showUploadPrompt( HugoCC.getInstance(), this, "YOUR_GAME_ID", score );
							IntroScreen.startIntro( 0, LanguageTable.translate("HugoSaysGameComplete"), 0, 0, 0, 20 );
						}
					}
					returnFromGame = false;
					break;
				case 2:
					menuScreen.reset();
					GameScene.initialize();
					// loadSavedGame is passed on to the play screen to choose between resetting
					// and restoring.
					GameScene.resetOrRestore( loadSavedGame );
					break;
				case 3:
					// The loading text is drawn only once per entry, because the loading screen is
					// not cleared on later frames.
					needsLoadingTextDraw = true;
					break;
				}
				stateChanging = false;
			}
		}
		return true;
	}

	/**
	 * Handles unloading of data from the running state.
	 */
	private void exitState() {
		stateChanging = true;
		switch( state ) {
		case 2:
			GameScene.destroy();
			break;
		}
		stateChanging = false;
	}

	/**
	 * The current application state.
	 * @return int the current state
	 */
	public static int getState() {
		return state;
	}

	// ---------  FRAME BUFFER

	/** Paints the current state of the application.
	 * 
	 * @param g the graphics to draw on */
	public final void paint( Graphics g ) {

		painting = true;

		if( !stateChanging ) {

			// the areas above and below the game screen are cleared with black
			g.translate(-g.getTranslateX(), -g.getTranslateY());
			// The bars above and below the play area lie outside its clip, so they are filled only
			// when something asked for a redraw.
			if (needsBackgroundRedraw) {
				g.setColor(0);
				g.fillRect(0, 0, HugoCC.screenWidth, HugoCC.bannerHeight);
				g.fillRect(0, HugoCC.bannerHeight + HugoCC.screenHeight, HugoCC.screenWidth, HugoCC.bannerHeight);
				needsBackgroundRedraw = false;
			}

			// All drawing after this point is relative to the play area, which starts below the
			// top bar of height bannerHeight.
			g.translate(0, HugoCC.bannerHeight);
			CollisionUtil.setClipRect(g, 0, 0, HugoCC.screenWidth, HugoCC.screenHeight);

			// The storage text is drawn for one frame only. saveHighScores and saveGame set the
			// flag just before their blocking commit.
			if( showLoadingScreen ) {
				showLoadingScreen = false;

				g.setColor(0x404040);
				// Every other line is drawn dark, which dims the screen behind the text. Each line
				// i is drawn at y = 2i.
				for( int i = 0; i < HugoCC.screenHeight >> 1; i ++ ) {
					g.drawLine(0, i << 1, HugoCC.screenWidth, i << 1);
				}
				g.setFont(HugoCC.getFont(3));
				String s = LanguageTable.translate("StateRMSLoading");
				int stringWidth = g.getFont().stringWidth(s);
				// Shift binds more loosely than minus, so this is (screenWidth - stringWidth) / 2.
				int fontX = HugoCC.screenWidth - stringWidth >> 1;
				int fontY = HugoCC.screenHeight - g.getFont().getHeight() >> 1;
				g.setColor(0);
				g.drawString(s, fontX + 1, fontY + 1, Graphics.LEFT | Graphics.TOP);
				g.setColor(0xFFFFFF);
				g.drawString(s, fontX, fontY, Graphics.LEFT | Graphics.TOP);
			} else {
			// only the splash screens and the failed state show the message lines
			boolean drawMessage = false;
			switch( state ) {
			case 2:
				playScreen.paint( g );
				drawFade( g );
				// The fade is drawn between the play screen and the menu or speech, so those stay
				// visible above it.
				if( paused || !menuScreen.hidden ) {
					menuScreen.paint( g );
				} else {
					IntroScreen.paint( g );
				}
				break;
			case 1:
				g.setColor( 0x1C626C );
				g.fillRect( 0, 0, HugoCC.screenWidth, HugoCC.screenHeight );
				menuScreen.paint( g );
				drawFade( g );
				break;
			case 99:
				drawMessage = true;
				break;
			case 4:
			{
				g.setColor( 0xFFFFFF );
				g.fillRect( 0, 0, HugoCC.screenWidth, HugoCC.screenHeight );
				
				switch (splashIndex) {
				case 0:
					int x, y;
				    
					x = HugoCC.screenWidth - splashTopSprite.width >> 1;
					// The two halves are centred together as one block; the lower half starts
					// right below the upper one.
					y = HugoCC.screenHeight - (splashTopSprite.height + splashBottomSprite.height) >> 1;
					splashTopSprite.setPosition(x, y);
					splashTopSprite.paint(g);
					x = HugoCC.screenWidth - splashBottomSprite.width >> 1;
					y = (HugoCC.screenHeight - (splashTopSprite.height + splashBottomSprite.height) >> 1) + splashTopSprite.height;
					splashBottomSprite.setPosition(x, y);
					splashBottomSprite.paint(g);
					
					
					break;
				case 1:
					x = HugoCC.screenWidth - splashSprite.width >> 1;
					y = HugoCC.screenHeight - splashSprite.height >> 1;
					splashSprite.setPosition(x, y);
					splashSprite.paint(g);
					break;
				default:
					break;
				}
			
			}
			drawMessage = true;
			break;
			case 3:
			{
				
				// The bar is 70 pixels wide and sits 20 pixels above the centre of the screen.
				int width = 70;
				int y = (HugoCC.screenHeight >> 1) - 20;

				if( needsLoadingTextDraw ) {
					g.setColor( 0xFFFFFF );
					g.fillRect(0, 0, HugoCC.screenWidth, HugoCC.screenHeight);

					Font f = HugoCC.getFont( 0 );
					g.setFont( f );
					int fontX=  (HugoCC.screenWidth - f.stringWidth(loadingText) ) >> 1;
					g.setColor( 0x000000 );
					g.drawString(loadingText, fontX, y, Graphics.LEFT | Graphics.TOP );
					needsLoadingTextDraw = false;
				}

				// the bar width per loaded group in 1/256 pixels
				int step = 0;
				if( SpriteLoader.totalLoads > 0 ) {
					// step is the bar width for one load call in 1/256 pixels. For example, with
					// totalLoads 3: 70 * 256 / 3 = 5973.
					step = (width << 8) / SpriteLoader.totalLoads;
				}

				int fill = 0;
				if( SpriteLoader.loadCalls > 0 && SpriteLoader.loadCalls <= SpriteLoader.totalLoads ) {
					// The finished calls fill whole steps. spriteProgress, in units of 1/256, adds
					// part of the current step. With step 5973, loadCalls 2 and spriteProgress
					// 128, this gives 23 + 11 = 34 pixels.
					fill = ((step * (SpriteLoader.loadCalls - 1) ) >> 8) + ((step * SpriteLoader.spriteProgress) >> 16);
				} else if( SpriteLoader.loadCalls > SpriteLoader.totalLoads ) {
					fill = width;
				}

				g.setColor( 0xE0E0E0 );
				g.fillRect( (HugoCC.screenWidth - (width + 6)) >> 1, y + 19, width + 6, 13 );
				g.setColor( 0x404040 );
				g.drawRect( (HugoCC.screenWidth - (width + 4)) >> 1, y + 20, width + 3, 10 );
				g.setColor( 0x3030A0 ); 
				g.fillRect( (HugoCC.screenWidth - (width)) >> 1, y + 22, fill, 7 );
    
				if( HugoCC.appVersion != null ) {
					Font f = HugoCC.getFont( 0 );
					String s = "v. " + HugoCC.appVersion;
					g.setFont( f );
					g.setColor( 0xA0A0A0 ); 
					g.drawString(s, HugoCC.screenWidth - f.stringWidth(s), HugoCC.screenHeight - f.getHeight(), Graphics.LEFT | Graphics.TOP );
					// appVersion is cleared after it is drawn, so the version appears only on the
					// first loading screen.
					HugoCC.appVersion = null;
				}
			}
				break;
			}
			// The message lines cover the splash or failed screen completely when messageLine1 is
			// set.
			if( drawMessage && messageLine1 != null) {
				g.setColor( 0x401010 );
				g.fillRect( 0, 0, HugoCC.screenWidth, HugoCC.screenHeight );
				g.setColor( 0xFFFFFF );
				g.drawString(messageLine1, 0, 0, Graphics.LEFT | Graphics.TOP );
				if( messageLine2 != null) {
					g.drawString(messageLine2, 0, 14, Graphics.LEFT | Graphics.TOP );
				}
			}
			}
		}

		painting = false;
	}



	/**
	 * Each mapping is checked separately, so a key code found in more than one mapping releases
	 * every key it is in.
	 */
	protected final void keyReleased(int keyCode) {
		if( initialized ) {
			if( isKeyMapped(keyCode, HugoCC.keyCodesLeft) ) {
				HugoCC.keyPressed[0] = false;
			}
			if( isKeyMapped(keyCode, HugoCC.keyCodesRight) ) {
				HugoCC.keyPressed[1] = false;
			}
			if( isKeyMapped(keyCode, HugoCC.keyCodesUp) ) {
				HugoCC.keyPressed[2] = false;
			}
			if( isKeyMapped(keyCode, HugoCC.keyCodesDown) ) {
				HugoCC.keyPressed[3] = false;
			}
			if( isKeyMapped(keyCode, HugoCC.keyCodesFire) ) {
				HugoCC.keyPressed[4] = false;
			}
			if( isKeyMapped(keyCode, HugoCC.keyCodesSoftLeft) ) {
				HugoCC.keyPressed[5] = false;
			}
			if( isKeyMapped(keyCode, HugoCC.keyCodesSoftRight) ) {
				HugoCC.keyPressed[6] = false;
			}
		}
	}



	protected final void keyPressed( int keyCode ) {

		// idleFrames is counted even before initialization.
		HugoCC.idleFrames++;

		if( initialized ) {

			if( isKeyMapped(keyCode, HugoCC.keyCodesLeft) ) {
				HugoCC.keyPressed[0] = true;
				HugoCC.keyPressedPending[0] = true;
				// keyPressedPending keeps a press that is released within a frame, so it is still
				// seen on the next update.
				HugoCC.pushKeyCode(0);
			}
			
			if( isKeyMapped(keyCode, HugoCC.keyCodesRight) ) {
				HugoCC.keyPressed[1] = true;
				HugoCC.keyPressedPending[1] = true;
				HugoCC.pushKeyCode(1);
			}
			
			if( isKeyMapped(keyCode, HugoCC.keyCodesUp) ) {
				HugoCC.keyPressed[2] = true;
				HugoCC.keyPressedPending[2] = true;
				HugoCC.pushKeyCode(2);
			}
			
			if( isKeyMapped(keyCode, HugoCC.keyCodesDown) ) {
				HugoCC.keyPressed[3] = true;
				HugoCC.keyPressedPending[3] = true;
				HugoCC.pushKeyCode(3);
			}
			
			if( isKeyMapped(keyCode, HugoCC.keyCodesFire) ) {
				HugoCC.keyPressed[4] = true;
				HugoCC.keyPressedPending[4] = true;
				HugoCC.pushKeyCode(4);
			}
			
			if( isKeyMapped(keyCode, HugoCC.keyCodesSoftLeft) ) {
				HugoCC.keyPressed[5] = true;
				HugoCC.keyPressedPending[5] = true;
				HugoCC.pushKeyCode(5);
			}
			
			if( isKeyMapped(keyCode, HugoCC.keyCodesSoftRight) ) {
				HugoCC.keyPressed[6] = true;
				HugoCC.keyPressedPending[6] = true;
				HugoCC.pushKeyCode(6);
			}
		}
	}

	/**
	 * checks if a key code is contained in a key mapping
	 * @param keyCode the key code to look for
	 * @param mapping the key codes mapped to one key
	 * @return true if the key code is in the mapping
	 */
	private static boolean isKeyMapped( int keyCode, int[] mapping ) {
		for( int i = 0; i < mapping.length; i++ ) {
			if( mapping[i] == keyCode ) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Pauses or resumes the game. Pausing opens the in-game menu, or the error
	 * menu showing the message if one is given. Resuming returns to the game
	 * if it was paused.
	 * 
	 * @param p true to pause, false to resume
	 * @param message the error text to show when pausing, or null
	 */
	public static void setPaused(boolean p, String message) {
		if( instance != null ) {
			if( p ) {
				paused = p;
				HugoCC.clearKeyBuffer();
                
				// Without a message the in-game menu opens (menu state 5). With a message the text
				// is handed over and the error menu opens (state 8).
				if (message == null) {
					instance.menuScreen.setState(5);
				} else {
				    MenuScreen.pendingText = message;
				    instance.menuScreen.setState(8);
				}
			} else if( paused ) {
				paused = p;
				instance.menuScreen.setState(0);
				instance.menuScreen.resumeRequested = true;
			}
		}
	}


	/**
	 * Draws a progress bar centered horizontally on x. The progress runs from 0 to 256
	 * of the full width. The light border is left out if hideBorder is set. */
	public static void drawProgressBar( Graphics g, int x, int y, int width, int pix, int progress, int col, boolean hideBorder ) {

		// progress is in 1/256 of the full width. For example, width 100 and progress 128 give 50
		// pixels.
		int barWidth = width * progress >> 8;
		// x is given as the centre of the bar and becomes its left edge here.
		x = x - (width >> 1);
		if( !hideBorder ) {
			g.setColor( 0xCECECE );
			g.drawRect( x - 2, y - 2, width + 3, 6 );
		}
		g.setColor( 0x242424 ); 
		g.fillRect( x - 1, y - 1, width + 2, 5 );

		g.setColor( col ); 
		g.fillRect( x, y, barWidth, 3 );
	}

	// -------- TRANSITIONS ----------------------------------------------------------

	/** true if a fade is in progress */
	private static boolean transitionActive;

	/**
	 * Returns if there is a fade currently running on the screen.
	 * @return boolean true if the fade is moving towards its target.
	 */
	public static boolean isFadeActive() {
		return transitionActive;
	}

	/**
	 * Starts a fade unless the target is already the current one.
	 * @param _fillLevel the fade level to start from (256 covers the screen)
	 * @param _target the fade level to move towards
	 * @param col the color of the fade
	 * @return true if a new fade was started, false if not
	 */
	public static boolean startFade(int _fillLevel, int _target, int col) {
		// A fade to the target already set is not restarted, even if the last fade to it has
		// finished. Callers can use the return value to tell.
		if( target != _target ) {
			transitionActive = true;
			fadeLevel = _fillLevel;
			target = _target;
			fadeColor = col;
			return true;
		}
		return false;
	}

	/**
	 * Draws the fade over the top of the screen, its height given by fadeLevel
	 */
	private static void drawFade(Graphics g) {
		CollisionUtil.setClipRect(g, 0, 0, HugoCC.screenWidth, HugoCC.screenHeight);
		if( fadeLevel > 0 ) {
			// fadeLevel 256 covers the full height and 128 covers the top half.
			int height = (HugoCC.screenHeight * fadeLevel ) >> 8;
			g.setColor( fadeColor );
			g.fillRect( 0, 0, HugoCC.screenWidth, height );
		}
	}


	// --------- PRIVATE --------

	/**
	 * Populates the high score arrays and the settings from the RMS.
	 */
	private static void loadHighScores() {
		// The arrays must exist, sized highScoreCount by the constructor, before this runs.
		for (int j = 0; j < highScoreCount; ++j) {
			highScoreNames[j] = Storage.getString("high" + j);
			highScoreScores[j] = Storage.getInt("highi" + j);
		}

		for (int j = 0; j < settingKeys.length; ++j) {
			settingValues[j] = Storage.getInt(settingKeys[j]);
		}

		// Any value other than zero in the store counts as enabled.
		if (settingValues[0] == 0) {
			vibraEnabled = false;
		} else {
			vibraEnabled = true;
		}

		if (settingValues[1] == 0) {
			soundEnabled = false;
		} else {
			soundEnabled = true;
		}

		if (settingValues[2] == 0) {
			tutorialEnabled = false;
		} else {
			tutorialEnabled = true;
		}
	}



	/**
	 * Saves all current high scores and settings, 
	 * specified by the variables highScoreNames, 
	 * highScoreScores, vibraEnabled, soundEnabled and
	 * tutorialEnabled. A storage text is painted
	 * before the changes are committed to the RMS.
	 */
	public static void saveHighScores() {
		for (int j = 0; j < highScoreCount; ++j) {
			Storage.putString("high" + j, highScoreNames[j]);
			Storage.putInt("highi" + j, highScoreScores[j]);
		}

		if (vibraEnabled) {
			settingValues[0] = 1;
		} else {
			settingValues[0] = 0;
		}

		if (soundEnabled) {
			settingValues[1] = 1;
		} else {
			settingValues[1] = 0;
		}

		if (tutorialEnabled) {
			settingValues[2] = 1;
		} else {
			settingValues[2] = 0;
		}
		
		// The last setting key (gameSaved) is left out on purpose: saveGame and the first-run
		// setup are the only places that write it.
		for( int i = 0; i < settingKeys.length - 1; i++ ) {
			Storage.putInt(settingKeys[i], settingValues[i]);
		}
		
		showLoadingScreen = true;
		// painting is set before the synchronous paint, so the frame with the storage text shows
		// before the commit blocks.
		painting = true;
		paintFrame();
		
		Storage.commit();
	}

	/** Returns true if a game was saved by saveGame */
	public static boolean hasSavedGame() {
		int gameSaved = Storage.getInt(settingKeys[3]);
		if( gameSaved != 0 ) {
			return true;
		} else {
			return false;
		}
	}
	
	/** Saves the game data held in the saved* fields and marks the game as saved. */
	public static void saveGame() {
		// The gameSaved flag is written together with the data in the same commit, which
		// hasSavedGame reads.
		Storage.putInt(settingKeys[3], 1);
		Storage.putInt(saveKeys[0], savedLevel);
		Storage.putInt(saveKeys[1], savedDifficulty);
		Storage.putInt(saveKeys[2], savedInventory);
		Storage.putInt(saveKeys[3], savedAmmo);
		Storage.putInt(saveKeys[4], savedTutorial);
		Storage.putInt(saveKeys[5], savedScore);
		Storage.putInt(saveKeys[6], savedEnergy);
		showLoadingScreen = true;
		painting = true;
		// repaint
		paintFrame();
		// The storage text has covered the play screen, so all of it must be redrawn.
		GameScene.redrawFlags = GameScene.redrawAll;
		Storage.commit();
	}
	
	/** Reads the saved game data into the saved* fields.
	 * @return true if a saved game was found */
	public static boolean loadGame() {
		if( hasSavedGame() ) {
			System.out.println( "loading saved game!" );
			savedLevel = Storage.getInt(saveKeys[0]);
			savedDifficulty = Storage.getInt(saveKeys[1]);
			savedInventory = Storage.getInt(saveKeys[2]);
			savedAmmo = Storage.getInt(saveKeys[3]);
			savedTutorial = Storage.getInt(saveKeys[4]);
			savedScore = Storage.getInt(saveKeys[5]);
			savedEnergy = Storage.getInt(saveKeys[6]);
			return true;
		} else {
			System.out.println( "couldn't load saved game!" );
			return false;
		}
	}

	/**
	 * Determines if the current score makes it into the high
	 * score list. If it does, it is inserted with the name "name"
	 * and the saveHighScores method is called.
	 * @return true if the high scores were updated/saved,
	 *         false if the new score didn't make it into the high
	 *         score list
	 */
	public static boolean addHighScore(String name) {

		int i;
		// 1-based position of the new score, 0 if it is not high enough
		int insertIndex = 0;
		// find the writeIndex in a descending high score array
		for( i = 0; i < highScoreScores.length; i++ ) {
			// The comparison is strict, so a score equal to an entry goes below it. A score not
			// above the last entry is not added.
			if( score > highScoreScores[i] ) {
				insertIndex = i + 1;
				// lastInsertIndex keeps its old value when the score does not make the list.
				lastInsertIndex = insertIndex;
				break;
			}
		}

		if( insertIndex > 0 ) {
			insertIndex--;
			// shift numbers 1 position down removing the last one
			for( int k = highScoreScores.length - 2;  k >= insertIndex; k-- ) {
				highScoreScores[k + 1] = highScoreScores[k];
				highScoreNames[k + 1] = highScoreNames[k];
			}
			highScoreScores[insertIndex] = score;
			highScoreNames[insertIndex] = name;
			saveHighScores();
			return true;
		}
		return false;
	}

	/**
	 * Creates the canvas in full screen mode and registers it as the instance.
	 */
	public MainCanvas() {
		// super(false) keeps the standard key events, so keyPressed and keyReleased are called.
		super( false );
		setFullScreenMode(true);
		instance = this;
		firstRun = true;
		initialized = false;
		state = 0;
		wasShown = true;
		score = 0;
		needsBackgroundRedraw = true;
		// The list length is fixed by defaultScores; the arrays are filled by loadHighScores.
		highScoreCount = defaultScores.length;
		highScoreNames= new String[highScoreCount];
		highScoreScores = new int[highScoreCount];
	}

	/** the score of the current game */
	public static int score;
	/** the last score drawn by the play screen */
	public static int drawnScore;
	/** passed to the play screen when the game state is entered: true restores the saved game */
	public static boolean loadSavedGame;
	/** set when the menu is entered after a game; the score is then submitted */
	public static boolean returnFromGame;
	/** set when the game was completed; shows the completion message on return to the menu */
	public static boolean gameComplete;
}
