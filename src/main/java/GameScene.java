/*
 * Runs one level of the game: static state holds the tile sprites, the player, a pool of 32
 * enemies, level pieces, decorations, short sprite effects, the camera and the HUD. initialize
 * loads sprites and the level block once, and the constructor creates the player, enemy pool and
 * 64x64 minimap image; both must run before resetOrRestore, which starts or resumes a game through
 * loadLevel. loadLevel parses one level, spawns its objects, draws the minimap and records
 * checkpoint values. Each frame, update advances units, effects, camera, objective count and level
 * flow, returning 1 when the game should be left and 2 otherwise. paint then draws the world in
 * layers and repaints only the HUD parts flagged in redrawFlags.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScene {
   /**
    * Incremented once per paint; its bit of value 4 flips every four frames and makes the minimap
    * dots and the target arrow blink in opposite phases.
    */
   private static int frameCounter = 0;
   /**
    * Index of the current level in levelData; advanced when a level is completed.
    */
   private static int levelIndex = 0;
   /**
    * Together with levelStarting, drives the two-step completion sequence at the end of update;
    * also set by the skip key sequence.
    */
   public static boolean levelComplete;
   /**
    * Set by loadLevel so the first update that can act shows the get-ready intro; while
    * levelComplete is true, it instead marks that the completion message has not been shown yet.
    */
   public static boolean levelStarting;
   /**
    * Restored only by resetOrRestore(true); when above 0, loadLevel carries savedEnergy over into
    * the player.
    */
   public static int difficulty;
   /**
    * Set when the get-ready intro starts and cleared on the first update after it ends, which
    * starts the fade and possibly the tutorial pause.
    */
   private static boolean readyShown;
   /**
    * Bit mask read by several parts: bit 1 changes the totem objective target, bit 8 shows enemies
    * on the minimap, and bits 1, 2, 4, 8 and 16 choose HUD icons; loadLevel keeps only bit 2.
    */
   public static int abilityFlags;
   /**
    * Last value seen by updateCamera, which flags an ability redraw whenever abilityFlags differs
    * from it.
    */
   private static int prevAbilityFlags;
   public static int ammo;
   private static int prevAmmo;
   /**
    * Copied from player.health on every acting update, so a value of 256 is a full bar; saved as
    * the checkpoint and restored into the player when difficulty is above 0.
    */
   private static int savedEnergy;
   /**
    * Bit 256 records that the tutorial pause was shown; 65535 sets that bit from the start, so
    * that pause never appears.
    */
   public static int gameFlags;
   /**
    * One byte per decimal digit, most significant first, so the score shows modulo 1,000,000 and
    * the ammo modulo 1000.
    */
   private static byte[] scoreDigits = new byte[6];
   /**
    * Hundreds, tens and units of ammo, rebuilt in update only when ammo changes.
    */
   private static byte[] ammoDigits = new byte[3];
   /**
    * The array index is the effect id passed to spawnEffect; ids at or beyond its length are
    * ignored.
    */
   private static final String[] effectNames = new String[]{"Effect_WaterSplash01", "Effect_Smoke01", "Effect_Magic01"};
   /**
    * Per effect id: true effects are painted after units and decorations, false ones before the
    * pieces.
    */
   private static final boolean[] effectOverlay = new boolean[]{false, true, true};
   /**
    * Largest allowed displayX: the 2016-pixel world width minus the view width.
    */
   private static int scrollMaxX = 0;
   private static int scrollMaxY = 0;
   /**
    * Set to the same value as scrollMaxX; updateCamera uses it to shift cameraX back when
    * clamping.
    */
   private static int scrollLimitX = 0;
   private static int scrollLimitY = 0;
   /**
    * Camera centre in world pixels times 256, so cameraX >> 8 is a pixel and cameraX >> 13 a
    * 32-pixel tile.
    */
   private static int cameraX;
   private static int cameraY;
   /**
    * World pixel at the view's left edge; sprites are drawn at their world pixel minus this.
    */
   public static int displayX;
   public static int displayY;
   /**
    * Pixel offset of the view inside its first tile, 0 to 31.
    */
   private static int tileOffsetX;
   private static int tileOffsetY;
   /**
    * Player position, which the camera follows when no enemy is near.
    */
   private static int[] targetCamera = new int[2];
   /**
    * After a frame with nearby enemies, the average position of those enemies and the player;
    * otherwise it keeps its last value.
    */
   private static int[] neighborSum = new int[2];
   /**
    * Eased a quarter of the way toward neighborSum each update while enemies stay near.
    */
   private static int[] smoothedCamera = new int[2];
   /**
    * Weight from 0 to 256 given to smoothedCamera over targetCamera when the camera is placed.
    */
   private static int blendLevel;
   /**
    * Whether the previous update found nearby enemies; when it did not, smoothedCamera jumps
    * straight to neighborSum instead of easing.
    */
   private static boolean hadNeighbors;
   /**
    * First visible tile column, kept at 1 or more and small enough for a full screen of tiles to
    * fit in the map.
    */
   private static int tileStartX;
   private static int tileStartY;
   private static Sprite2 grassTile = null;
   private static Sprite2 cornerTile = null;
   private static Sprite2 cornerInvertedTile = null;
   private static Sprite2 straightTile = null;
   private static Sprite2 gameArrows = null;
   private static Sprite2 outlineTop = null;
   private static Sprite2 outlineBottom = null;
   private static Sprite2 outlineLeft = null;
   private static Sprite2 outlineRight = null;
   private static Sprite2 waveStraight = null;
   private static Sprite2 waveCorner = null;
   public static Sprite2 counterIcon = null;
   private static Sprite2 totemIcon = null;
   private static Sprite2 scoreIcon = null;
   private static Sprite2 bombIcon = null;
   private static Sprite2 cannonIcon = null;
   /**
    * Number of enemy slots filled by loadLevel; update and paint loop only over this many.
    */
   private static int enemyCount;
   /**
    * Level objects of type 5 (piece kind 3); used as the objective total when objectiveType is 2.
    */
   private static int mineCount;
   /**
    * Level objects of type 7 (piece kind 4); used as the objective total when objectiveType is 0.
    */
   private static int totemCount;
   public static BattleUnit player = null;
   /**
    * Fixed pool of 32 units; loadLevel fills it from slot 0 and expects no more than 32 objects of
    * types 2 and 3.
    */
   public static BattleUnit[] enemies = new BattleUnit[32];
   private static Sprite2[] effectSprites = null;
   /**
    * x,y pairs per effect slot at index slot*2, in world pixels times 256.
    */
   private static int[] effectPositions;
   /**
    * -1 marks a free slot; otherwise the count of updates, and the frame shown is timer >> 1, so
    * each frame lasts two updates.
    */
   private static int[] effectTimers;
   private static int[] effectIndices;
   /**
    * Random 0 to 7 picked per level; paint derives the wave sprite and transform from it, and
    * loadLevel the direction of nudge.
    */
   private static int rotation;
   /**
    * Vector whose components are a magnitude of 4 to 7 times two sine table entries a quarter
    * table apart, shifted right by 8.
    */
   public static int[] nudge = new int[2];
   /**
    * The countdown is reset to 3 and fires when it drops below 0, so a wave cell is tried every
    * fourth update.
    */
   private static int spawnInterval = 3;
   private static int spawnCountdown;
   private static int[] spawnTile = new int[2];
   /**
    * 0 means totems, 1 enemies and 2 mines, as shown by the counts and intro texts chosen for each
    * value.
    */
   private static long objectiveType;
   /**
    * Pool of 32 entities not filled by loadLevel; update and paint walk all of them.
    */
   public static GameEntity[] decorations;
   /**
    * Pool of 32 entities filled from slot 0 by loadLevel; only the first pieceCount are updated
    * and drawn.
    */
   public static GameEntity[] pieces;
   private static int pieceCount;
   private static int hudX = 5;
   /**
    * Minimap top edge, derived from hudSlide each acting update.
    */
   private static int hudY;
   /**
    * 0 to 48, moving 4 per update; at 48 the minimap is not drawn, and toward 0 it slides down
    * into view.
    */
   private static int hudSlide;
   /**
    * When true, hudSlide moves toward 0 and the minimap slides in; when false, it moves toward 48
    * and the minimap is hidden.
    */
   public static boolean hudHidden;
   public static boolean prevHudHidden;
   /**
    * 64x64 minimap drawn by CaveMap.draw in loadLevel; unit and target dots are placed at one
    * pixel per tile.
    */
   private static Image offscreenImage = null;
   public static int[] cameraOutput = new int[2];
   /**
    * Screen centre, passed with the camera to CollisionUtil.fillTileMask.
    */
   private static int[] cameraCenter = new int[2];
   /**
    * Set from the totem, enemy or mine count by loadLevel, depending on objectiveType.
    */
   private static int objectiveTotal;
   /**
    * Recounted every update as the objective items already dealt with: totems whose state is
    * non-zero, disabled enemies or disabled mines.
    */
   private static int objectiveLeft;
   /**
    * Set to -1 by loadLevel so the first recount always flags the objective HUD for redraw.
    */
   private static int prevObjectiveLeft;
   public static ActorState target;
   /**
    * Direction 0 to 7 from the player to target; paint uses it as the arrow frame and to pick the
    * screen edge.
    */
   private static int targetDirection;
   /**
    * Set by loadLevel; target search runs only once it is true.
    */
   private static boolean levelLoaded;
   /**
    * Left margin, centre and right margin of the screen for the target arrow; arrowY does the same
    * for top, middle and bottom.
    */
   private static int[] arrowX = new int[3];
   private static int[] arrowY = new int[3];
   /**
    * Height of the HUD strip at the bottom of the screen; the world view's clip height excludes
    * it.
    */
   private static int hudBarHeight = 30;
   /**
    * x of the divider before the objective panel, inside the 176-pixel HUD panel; panelMid is the
    * divider before the energy and ability column.
    */
   private static int panelLeft = 79;
   private static int panelMid = 107;
   private static int rowHeight = 12;
   private static int digitsX = 2;
   private static int digitsY = 5;
   /**
    * Bit set of HUD parts to repaint next paint, which clears it afterwards: 1 energy, 2
    * objective, 4 ability, 16 score, 32 ammo, 64 cannon; the border and background are drawn only
    * when all 8 bits (redrawAll) are set.
    */
   public static int redrawFlags;
   public static int redrawEnergy = 1;
   private static int redrawObjective = 2;
   private static int redrawAbility = 4;
   private static int redrawScore = 16;
   private static int redrawAmmo = 32;
   public static int redrawCannon = 64;
   public static int redrawAll = 255;
   // key sequences checked while paused
   private static byte[] skipKeys = new byte[]{1, 0, 1, 1, 1, 0};
   /**
    * Matching skipKeys completes the level at once; matching refillKeys sets player health back to
    * 256.
    */
   private static byte[] refillKeys = new byte[]{1, 0, 1, 0, 3};
   /**
    * Starts with a little-endian level count, followed by 8-byte table entries whose first int is
    * the offset of each level's block.
    */
   private static byte[] levelData = null;

   /**
    * Must run before any level is loaded, since loadLevel reads levelData and the pools created
    * here.
    */
   public static void initialize() {
      Sprite2.clipWidth = HugoCC.screenWidth;
      // The world view leaves out the HUD strip at the bottom.
      Sprite2.clipHeight = HugoCC.screenHeight - hudBarHeight;
      abilityFlags = 0;
      cameraCenter[0] = HugoCC.screenWidth >> 1;
      cameraCenter[1] = HugoCC.screenHeight >> 1;
      // The world is 2016 pixels square (63 tiles of 32), so the view's left edge can go no
      // further than 2016 minus its width.
      scrollMaxX = 2016 - Sprite2.clipWidth;
      scrollMaxY = 2016 - Sprite2.clipHeight;
      scrollLimitX = 2016 - Sprite2.clipWidth;
      scrollLimitY = 2016 - Sprite2.clipHeight;
      grassTile = SpriteLoader.findSprite("Tile_Grass01.kspr");
      SpriteLoader.findSprite("Tile_Water01.kspr");
      cornerTile = SpriteLoader.findSprite("Tiles_Corner.kspr");
      cornerInvertedTile = SpriteLoader.findSprite("Tiles_Corner_Inverted.kspr");
      straightTile = SpriteLoader.findSprite("Tiles_Streight.kspr");
      waveStraight = SpriteLoader.findSprite("Wave_Streight.kspr");
      waveCorner = SpriteLoader.findSprite("Wave_CornerAnim.kspr");
      outlineTop = SpriteLoader.findSprite("Map_Outline_Top.kspr");
      outlineBottom = SpriteLoader.findSprite("Map_Outline_Bottom.kspr");
      outlineLeft = SpriteLoader.findSprite("Map_Outline_Left.kspr");
      outlineRight = SpriteLoader.findSprite("Map_Outline_Right.kspr");
      counterIcon = SpriteLoader.findSprite("Menu_Counter.kspr");
      totemIcon = SpriteLoader.findSprite("Menu_Totem.kspr");
      scoreIcon = SpriteLoader.findSprite("Menu_Score.kspr");
      bombIcon = SpriteLoader.findSprite("Menu_Bomb.kspr");
      cannonIcon = SpriteLoader.findSprite("Menu_Cannon.kspr");
      gameArrows = SpriteLoader.findSprite("GameArrows.kspr");
      arrowX[0] = 10;
      // Minus binds tighter than shift, so this is (clipWidth - width) / 2; a 176-pixel view and
      // 16-pixel arrow give 80, centring it.
      arrowX[1] = Sprite2.clipWidth - gameArrows.width >> 1;
      arrowX[2] = Sprite2.clipWidth - gameArrows.width - 10;
      arrowY[0] = 10;
      arrowY[1] = Sprite2.clipHeight - gameArrows.height >> 1;
      arrowY[2] = Sprite2.clipHeight - gameArrows.height - 10;
      effectPositions = new int[64];
      effectTimers = new int[32];
      effectIndices = new int[32];

      // All effect slots start free; spawnEffectDelayed looks for a -1 timer.
      for(int i = 0; i < effectTimers.length; effectTimers[i++] = -1) {
      }

      effectSprites = new Sprite2[effectNames.length];

      for(int i = 0; i < effectNames.length; ++i) {
         effectSprites[i] = SpriteLoader.findSprite(effectNames[i] + ".kspr");
         // Centring the view offset makes an effect's position its centre.
         effectSprites[i].setViewOffset(effectSprites[i].width >> 1, effectSprites[i].height >> 1);
      }

      BattleUnit.loadIcons();
      GameEntity.loadSprites();
      // level file: 4-byte length header followed by the level block
      DataInputStream stream = SpriteLoader.openResource("levels.ccp");
      byte[] header = new byte[4];
      SpriteLoader.readFully(stream, header);
      // The first 4 bytes give the size of the level block in little-endian order, and the whole
      // block is then read into memory.
      levelData = new byte[(int)SpriteLoader.readIntLE(header, 0)];
      SpriteLoader.readFully(stream, levelData);
      SpriteLoader.closeStream(stream);
      decorations = new GameEntity[32];

      for(int i = 0; i < decorations.length; ++i) {
         decorations[i] = new GameEntity();
      }

      pieces = new GameEntity[32];

      for(int i = 0; i < pieces.length; ++i) {
         pieces[i] = new GameEntity();
      }

   }

   /**
    * Requires initialize to have run, since effectSprites is walked without a null check; clears
    * the level first, then drops sprites, pools and level data.
    */
   public static void destroy() {
      resetLevel();
      GameEntity.releaseSprites();
      BattleUnit.unloadIcons();
      grassTile = null;
      cornerTile = null;
      cornerInvertedTile = null;
      straightTile = null;
      waveStraight = null;
      waveCorner = null;
      outlineTop = null;
      outlineBottom = null;
      outlineLeft = null;
      outlineRight = null;
      effectPositions = null;
      effectTimers = null;
      effectIndices = null;
      counterIcon = null;
      totemIcon = null;

      for(int i = 0; i < effectSprites.length; ++i) {
         effectSprites[i] = null;
      }

      effectSprites = null;
      int i;
      if(decorations != null) {
         for(i = 0; i < decorations.length; ++i) {
            decorations[i].deactivate();
            decorations[i] = null;
         }

         decorations = null;
      }

      if(pieces != null) {
         for(i = 0; i < pieces.length; ++i) {
            pieces[i].deactivate();
            pieces[i] = null;
         }

         pieces = null;
      }

      levelData = null;
      System.gc();
   }

   /**
    * false starts a new game from level 0 with full energy (256) and 200 ammo; true restores the
    * values saved by the last loadLevel.
    */
   public static void resetOrRestore(boolean restore) {
      if(!restore) {
         savedEnergy = 256;
         MainCanvas.score = 0;
         ammo = 200;
         abilityFlags = 0;
         // With the tutorial on, all flags start clear, so the tutorial pause can appear;
         // otherwise every flag bit, including 256, is set.
         if(MainCanvas.tutorialEnabled) {
            gameFlags = 0;
         } else {
            gameFlags = 65535;
         }

         levelIndex = 0;
         loadLevel(0);
      } else {
         savedEnergy = MainCanvas.savedEnergy;
         MainCanvas.score = MainCanvas.savedScore;
         ammo = MainCanvas.savedAmmo;
         abilityFlags = MainCanvas.savedInventory;
         gameFlags = MainCanvas.savedTutorial;
         levelIndex = MainCanvas.savedLevel;
         // Difficulty is restored only here; a new game keeps the difficulty already set.
         difficulty = MainCanvas.savedDifficulty;
         loadLevel(levelIndex);
      }

   }

   /**
    * Disables every enemy slot and deactivates all pooled entities, then zeroes the counts so
    * loops over pieces and enemies do nothing until the next load.
    */
   private static void resetLevel() {
      target = null;
      CaveMap.delete();
      int i;
      if(enemies != null) {
         for(i = 0; i < enemies.length; ++i) {
            enemies[i].reset();
            enemies[i].enabled = false;
         }
      }

      if(decorations != null) {
         for(i = 0; i < decorations.length; ++i) {
            decorations[i].deactivate();
         }
      }

      if(pieces != null) {
         for(i = 0; i < pieces.length; ++i) {
            pieces[i].deactivate();
         }
      }

      enemyCount = 0;
      mineCount = 0;
      totemCount = 0;
      pieceCount = 0;
   }

   /**
    * Does nothing when level is not below the level count in levelData. Otherwise it resets camera
    * and HUD, saves checkpoint values, parses the level block, spawns objects and rebuilds the map
    * and minimap.
    */
   private static void loadLevel(int level) {
      if(level < SpriteLoader.readIntLE(levelData, 0)) {
         if(enemies != null) {
            for(int i = 0; i < enemies.length; ++i) {
               enemies[i].enabled = false;
            }
         }

         redrawFlags = redrawAll;
         cameraX = 0;
         cameraY = 0;
         prevHudHidden = false;
         hudHidden = false;
         // hudSlide 48 starts with the minimap hidden.
         hudSlide = 48;
         hudY = -69;
         // Only bit 2 of the abilities carries over into a new level.
         abilityFlags &= 2;
         // Checkpoint values are saved after the mask above, so a restore resumes at the start of
         // this level with the same state.
         MainCanvas.savedLevel = level;
         MainCanvas.savedDifficulty = difficulty;
         MainCanvas.savedInventory = abilityFlags;
         MainCanvas.savedAmmo = ammo;
         MainCanvas.savedTutorial = gameFlags;
         MainCanvas.savedScore = MainCanvas.score;
         MainCanvas.savedEnergy = savedEnergy;
         levelLoaded = true;
         int dirIndex = HugoCC.random.nextInt() & 7;
         // dirIndex is 0 to 7 and magnitude 4 to 7.
         int magnitude = 4 + (HugoCC.random.nextInt() & 3);
         rotation = dirIndex & 7;
         // Each rotation step moves the sine index by 16 of 128 entries, an eighth of a turn;
         // rotation 0 gives phase -32, so nudge uses entries 0 and 32, while rotation 7 gives
         // -144, and & 127 wraps -112 to entry 16.
         int phase = -(rotation + 2 << 4);
         nudge[0] = magnitude * HugoCC.sineTable[phase + 32 & 127] >> 8;
         nudge[1] = magnitude * HugoCC.sineTable[phase + 64 & 127] >> 8;
         int loaded;
         if(level < SpriteLoader.readIntLE(levelData, 0)) {
            // Table entries are 8 bytes from byte 4, so level 2's block offset sits at byte 20.
            int offset = (int)SpriteLoader.readIntLE(levelData, 4 + (level << 3));
            long objectCount = SpriteLoader.readIntLE(levelData, offset + 16);
            // Fields below are relative to the block start plus 20: height at +8, three per-layer
            // arrays of 4-byte values at +12, +44 and +76, the objective type at +108 and objects
            // from +112.
            offset += 20;
            CaveMap.height = (int)SpriteLoader.readIntLE(levelData, offset + 8);

            for(int layer = 0; layer < CaveMap.octaveCount; ++layer) {
               CaveMap.baseOffsets[layer] = (int)SpriteLoader.readIntLE(levelData, offset + 12 + (layer << 2));
               CaveMap.rowSteps[layer] = (int)SpriteLoader.readIntLE(levelData, offset + 44 + (layer << 2));
               CaveMap.columnSteps[layer] = (int)SpriteLoader.readIntLE(levelData, offset + 76 + (layer << 2));
            }

            objectiveType = SpriteLoader.readIntLE(levelData, offset + 108);
            enemyCount = 0;
            pieceCount = 0;
            mineCount = 0;
            int objectIndex = 0;

            int type;
            int x;
            int y;
            int extra;
            // each object entry is 20 bytes: type, x, y and an extra value
            for(totemCount = 0; objectIndex < objectCount; ++objectIndex) {
               // Entries are 20 bytes with fields at +4 to +16 after a skipped first int; object 2
               // starts at offset+152 and has its type at offset+156.
               int entry = offset + 112 + (objectIndex << 2) * 5;
               type = (int)SpriteLoader.readIntLE(levelData, entry + 4);
               x = (int)SpriteLoader.readIntLE(levelData, entry + 8);
               y = (int)SpriteLoader.readIntLE(levelData, entry + 12);
               extra = (int)SpriteLoader.readIntLE(levelData, entry + 16);
               // Level types map to piece kinds: 4 to 12, 5 to 3 (mine), 6 to 2, 7 to 4 (totem), 8
               // to 5, 9 to 6 (spawned disabled), 10 to 8, 11 to 1 and 12 to 9; 1 is the player, 2
               // and 3 enemies, and other types are skipped.
               switch(type) {
               case 1:
                  player.configure(1, x, y, extra);
                  player.enabled = true;
                  // x << 13 turns a tile coordinate into camera units, 32 pixels per tile and 256
                  // units per pixel.
                  cameraX = x << 13;
                  cameraY = y << 13;
                  targetCamera[0] = cameraX;
                  targetCamera[1] = cameraY;
                  // With blendLevel 0 and no neighbours, updateCamera places the camera straight
                  // on the player.
                  blendLevel = 0;
                  updateCamera(false);
                  break;
               case 2:
                  enemies[enemyCount].configure(2, x, y, extra);
                  enemies[enemyCount].enabled = true;
                  ++enemyCount;
                  break;
               case 3:
                  enemies[enemyCount].configure(3, x, y, extra);
                  enemies[enemyCount].enabled = true;
                  ++enemyCount;
                  break;
               case 4:
                  pieces[pieceCount].spawnAt(12, x, y, extra);
                  pieces[pieceCount].enabled = true;
                  ++pieceCount;
                  break;
               case 5:
                  pieces[pieceCount].spawnAt(3, x, y, extra);
                  pieces[pieceCount].enabled = true;
                  ++pieceCount;
                  ++mineCount;
                  break;
               case 6:
                  pieces[pieceCount].spawnAt(2, x, y, extra);
                  pieces[pieceCount].enabled = true;
                  ++pieceCount;
                  break;
               case 7:
                  pieces[pieceCount].spawnAt(4, x, y, extra);
                  pieces[pieceCount].enabled = true;
                  ++pieceCount;
                  ++totemCount;
                  break;
               case 8:
                  pieces[pieceCount].spawnAt(5, x, y, extra);
                  pieces[pieceCount].enabled = true;
                  ++pieceCount;
                  break;
               case 9:
                  pieces[pieceCount].spawnAt(6, x, y, extra);
                  pieces[pieceCount].enabled = false;
                  ++pieceCount;
                  break;
               case 10:
                  pieces[pieceCount].spawnAt(8, x, y, extra);
                  pieces[pieceCount].enabled = true;
                  ++pieceCount;
                  break;
               case 11:
                  pieces[pieceCount].spawnAt(1, x, y, extra);
                  pieces[pieceCount].enabled = true;
                  ++pieceCount;
                  break;
               case 12:
                  pieces[pieceCount].spawnAt(9, x, y, extra);
                  pieces[pieceCount].enabled = true;
                  ++pieceCount;
               }
            }

            // For another objective type, objectiveTotal keeps the previous level's value.
            switch((int)objectiveType) {
            case 0:
               objectiveTotal = totemCount;
               break;
            case 1:
               objectiveTotal = enemyCount;
               break;
            case 2:
               objectiveTotal = mineCount;
            }

            objectiveLeft = 0;
            prevObjectiveLeft = -1;
            loaded = 1;
         } else {
            loaded = 0;
         }

         if(loaded != 0) {
            // Map generation and the minimap image are built only after the height and layer
            // values above have been stored in CaveMap.
            CaveMap.fillNoise(64, 64);
            CaveMap.generate(level);
            CaveMap.draw(offscreenImage.getGraphics());
         }

         // Energy carries over from the previous level only above the easiest difficulty.
         if(difficulty > 0) {
            player.health = savedEnergy;
            System.out.println("player.energy: " + player.health);
         }

         // The next update that can act shows the get-ready intro.
         levelStarting = true;
      }

   }

   /**
    * Returns 2 while the game goes on and 1 once it should be left, either after the last level or
    * after the player is disabled, in each case once the fade allows.
    */
   public static int update(boolean canAct) {
      int result = 2;
      boolean neighborsFound = false;
      // Simulation stops while canAct is false, the level is complete, or the intro is active or
      // fully shown.
      if(canAct && !levelComplete && !IntroScreen.isTextFullyShown() && !IntroScreen.isActive()) {
         if(HugoCC.isKeyDown(6)) {
            MainCanvas.setPaused(true, null);
         }

         if(enemies != null) {
            for(int index = 0; index < enemyCount; ++index) {
               enemies[index].updateAi();
               enemies[index].updateState();
            }
         }

         if(player != null) {
            player.updateState();
            // Copying health every update is what carries energy into the next level and its
            // checkpoint.
            savedEnergy = player.health;
         }

         int index;
         if(pieces != null) {
            for(index = 0; index < pieceCount; ++index) {
               pieces[index].update();
            }
         }

         if(decorations != null) {
            for(index = 0; index < decorations.length; ++index) {
               decorations[index].update();
            }
         }

         if(effectTimers != null && effectSprites != null) {
            for(int slot = 0; slot < effectTimers.length; ++slot) {
               if(effectTimers[slot] != -1) {
                  int effect = effectIndices[slot];
                  if(effectSprites[effect] != null) {
                     ++effectTimers[slot];
                     // A slot is freed after twice the sprite's frame count; a 5-frame effect
                     // frees when its timer reaches 10.
                     if(effectTimers[slot] >> 1 >= effectSprites[effect].frameCount) {
                        effectTimers[slot] = -1;
                     }
                  }
               }
            }
         }

         if(player != null) {
            player.getPosition(targetCamera);
            int hits = 0;

            // average the player position with nearby enemies to frame them together
            for(int j = 0; j < enemies.length; ++j) {
               int type = enemies[j].getType();
               if(type == 2 || type == 3) {
                  if(CollisionUtil.squaredDistance(player.position, enemies[j].position) < 12544L) {
                     // The sum is cleared only when a first neighbour is found, so a frame with
                     // none keeps the last average.
                     if(hits == 0) {
                        neighborSum[1] = 0;
                        neighborSum[0] = 0;
                     }

                     ++hits;
                     neighborSum[0] += enemies[j].position[0];
                     neighborSum[1] += enemies[j].position[1];
                     enemies[j].setSelected(true);
                  } else {
                     enemies[j].setSelected(false);
                  }
               }
            }

            if(hits > 0) {
               neighborSum[0] += targetCamera[0];
               neighborSum[1] += targetCamera[1];
               neighborsFound = true;
               // The player counts as one more point: a player at 1000 with enemies at 1300 and
               // 1600 gives 3900 / 3 = 1300.
               neighborSum[0] /= hits + 1;
               neighborSum[1] /= hits + 1;
            }

            if(hadNeighbors) {
               // Shifting the difference left 6 and right 8 adds a quarter of it: from 1000 toward
               // 1400 moves to 1100.
               smoothedCamera[0] += neighborSum[0] - smoothedCamera[0] << 6 >> 8;
               smoothedCamera[1] += neighborSum[1] - smoothedCamera[1] << 6 >> 8;
            } else {
               smoothedCamera[0] = neighborSum[0];
               smoothedCamera[1] = neighborSum[1];
            }

            hadNeighbors = neighborsFound;
         }

         for(index = 0; index < enemyCount; ++index) {
            // Only moving enemies whose tile masks overlap the player's are pushed apart from it.
            if(enemies[index].isMoving() && CollisionUtil.masksOverlap(player.tileMask, enemies[index].tileMask)) {
               CollisionUtil.separateBodies(player, enemies[index]);
            }
         }

         for(index = 0; index < enemyCount; ++index) {
            // Visits each pair with other not below index, again only when both are moving and
            // their masks overlap.
            for(int other = index; other < enemyCount; ++other) {
               if(enemies[index].isMoving() && enemies[other].isMoving() && CollisionUtil.masksOverlap(enemies[index].tileMask, enemies[other].tileMask)) {
                  CollisionUtil.separateBodies(enemies[index], enemies[other]);
               }
            }
         }

         if(levelLoaded) {
            int[] types = null;
            GameEntity candidate;
            int slot;
            // Totem levels aim at the first kind 9 piece until ability bit 1 is set, then at the
            // first totem slot in state 0; enemy levels at the first enabled type 2 or 3 enemy;
            // mine levels at the first enabled kind 3 piece.
            switch((int)objectiveType) {
            case 0:
               if((abilityFlags & 1) == 0) {
                  target = CollisionUtil.findByType(pieces, 9, 0, 0, false);
               } else {
                  target = null;
                  slot = 0;

                  while(true) {
                     if(slot >= totemCount) {
                        break;
                     }

                     if((candidate = (GameEntity)CollisionUtil.findByType(pieces, 4, 15, slot, true)) != null && candidate.getState() == 0) {
                        target = candidate;
                        break;
                     }

                     ++slot;
                  }
               }
               break;
            case 1:
               types = new int[]{2, 3};
               target = CollisionUtil.findEnabledOfTypes(enemies, types);
               break;
            case 2:
               types = new int[]{3};
               target = CollisionUtil.findEnabledOfTypes(pieces, types);
            }

            // With no objective target left, a kind 8 piece (level type 10) becomes the target
            // when one is found.
            if(target == null && (candidate = (GameEntity)CollisionUtil.findByType(pieces, 8, 131072, 131072, true)) != null) {
               target = candidate;
            }
         }

         if(target != null && player != null) {
            // Without a target the previous direction is kept, but paint draws no arrow.
            targetDirection = CollisionUtil.directionBetween(player, target);
         }

         updateCamera(neighborsFound);
         prevHudHidden = hudHidden;
         if(!hudHidden) {
            if(hudSlide < 48) {
               hudSlide += 4;
            }

            if(hudSlide > 48) {
               hudSlide = 48;
            }
         } else {
            if(hudSlide > 0) {
               hudSlide -= 4;
            }

            if(hudSlide < 0) {
               hudSlide = 0;
            }
         }

         // hudSlide 0 puts the minimap at y 5, 24 gives 576 / 9 = 64 and 5 - 19 = -14, and 48
         // gives 256 and 5 - 79 = -74.
         hudY = 5 - (79 * (hudSlide * hudSlide / 9) >> 8);
      }

      // This runs even when canAct is false, so the intro text can be scrolled and dismissed; any
      // intro activity forces a full HUD redraw.
      if(IntroScreen.isActive()) {
         redrawFlags = redrawAll;
         if(IntroScreen.isTextFullyShown()) {
            if(HugoCC.isKeyDown(3)) {
               IntroScreen.scrollDown();
            }

            if(HugoCC.isKeyDown(2)) {
               IntroScreen.scrollUp();
            }

            if(HugoCC.isKeyJustPressed(5) || HugoCC.isKeyJustPressed(4) || HugoCC.isKeyJustPressed(6)) {
               IntroScreen.reset();
            }
         }
      }

      int index;
      // Every fourth update picks a random tile in the 8x8 block from the first visible tile; a
      // water cell (high nibble zero) holding 0 or 1 is set to 15, which paint counts down to
      // animate a wave.
      if(--spawnCountdown < 0) {
         spawnCountdown = spawnInterval;
         spawnTile[0] = (HugoCC.random.nextInt() & 7) + tileStartX;
         spawnTile[1] = (HugoCC.random.nextInt() & 7) + tileStartY;
         if(spawnTile[0] >= 0 && spawnTile[1] >= 0 && spawnTile[0] < CaveMap.mapWidth && spawnTile[1] < CaveMap.mapHeight) {
            int cellIndex = spawnTile[1] * CaveMap.mapWidth + spawnTile[0];
            byte cell = CaveMap.cells[cellIndex];
            if((cell & 240) == 0 && cell < 2) {
               CaveMap.cells[cellIndex] = 15;
            }
         }
      }

      // Counted every update, even when canAct is false, and compared to the last count to flag a
      // redraw.
      objectiveLeft = 0;
      switch((int)objectiveType) {
      case 0:
         for(index = 0; index < pieceCount; ++index) {
            if(pieces[index].type == 4 && pieces[index].state != 0) {
               ++objectiveLeft;
            }
         }
         break;
      case 1:
         for(index = 0; index < enemyCount; ++index) {
            if((enemies[index].type == 2 || enemies[index].type == 3) && !enemies[index].enabled) {
               ++objectiveLeft;
            }
         }
         break;
      case 2:
         for(index = 0; index < pieceCount; ++index) {
            if(pieces[index].type == 3 && !pieces[index].enabled) {
               ++objectiveLeft;
            }
         }
      }

      if(objectiveLeft != prevObjectiveLeft) {
         redrawFlags |= redrawObjective;
      }

      prevObjectiveLeft = objectiveLeft;
      // drawnScore is the last score drawn; a change or a pending score redraw refreshes the
      // digits.
      if(MainCanvas.drawnScore != MainCanvas.score || (redrawFlags & redrawScore) != 0) {
         MainCanvas.drawnScore = MainCanvas.score;
         redrawFlags |= redrawScore;
         // Only the lowest six decimal digits are shown: 1234567 gives 2, 3, 4, 5, 6, 7.
         scoreDigits[0] = (byte)(MainCanvas.score / 100000 % 10);
         scoreDigits[1] = (byte)(MainCanvas.score / 10000 % 10);
         scoreDigits[2] = (byte)(MainCanvas.score / 1000 % 10);
         scoreDigits[3] = (byte)(MainCanvas.score / 100 % 10);
         scoreDigits[4] = (byte)(MainCanvas.score / 10 % 10);
         scoreDigits[5] = (byte)(MainCanvas.score % 10);
      }

      // prevAmmo starts at 0, so a starting ammo of 200 fills the digits on the first update.
      if(ammo != prevAmmo) {
         prevAmmo = ammo;
         redrawFlags |= redrawAmmo;
         ammoDigits[0] = (byte)(ammo / 100 % 10);
         ammoDigits[1] = (byte)(ammo / 10 % 10);
         ammoDigits[2] = (byte)(ammo % 10);
      }

      // Once the get-ready intro is over, a fade runs from 256 to 0 and, on the first level of a
      // tutorial game, the tutorial pause opens once.
      if(readyShown && !levelComplete && canAct && !IntroScreen.isActive()) {
         readyShown = false;
         MainCanvas.startFade(256, 0, HugoCC.colorBackground);
         if((gameFlags & 256) == 0) {
            gameFlags |= 256;
            MainCanvas.setPaused(true, LanguageTable.translate("TutorialPresentation"));
         }
      }

      // The intro text depends on objectiveType, and clip 1 plays with it.
      if(levelStarting && !levelComplete && canAct) {
         levelStarting = false;
         readyShown = true;
         switch((int)objectiveType) {
         case 0:
            IntroScreen.startIntro(200, LanguageTable.translate("InGameGetReadyTotem"), 0, 0, 0, 10);
            break;
         case 1:
            IntroScreen.startIntro(200, LanguageTable.translate("InGameGetReadyEnemies"), 0, 0, 0, 10);
            break;
         case 2:
            IntroScreen.startIntro(200, LanguageTable.translate("InGameGetReadyMines"), 0, 0, 0, 10);
         }

         AudioPlayer.playClip(1);
      }

      if(MainCanvas.paused) {
         if(HugoCC.matchesKeySequence(skipKeys)) {
            // Setting levelStarting with levelComplete sends the next completion step to its first
            // branch, which awards the bonus and shows the message.
            levelComplete = true;
            levelStarting = true;
            HugoCC.clearKeyBuffer();
            MainCanvas.setPaused(false, null);
         }

         if(HugoCC.matchesKeySequence(refillKeys)) {
            player.health = 256;
            HugoCC.clearKeyBuffer();
         }
      }

      // First step: 2000 bonus points, the completion message, clip 2 and a fade from 0 to 256.
      // Second step, after the fade and intro finish: clear the level, then load the next one or
      // end the game.
      if(levelComplete) {
         if(levelStarting) {
            MainCanvas.score += 2000;
            levelStarting = false;
            IntroScreen.startIntro(200, LanguageTable.translate("InGameLevelComplete"), 0, 0, 0, 10);
            AudioPlayer.playClip(2);
            MainCanvas.startFade(0, 256, HugoCC.colorBackground);
         } else if(canAct && !MainCanvas.isFadeActive() && !IntroScreen.isActive()) {
            levelComplete = false;
            resetLevel();
            if(levelIndex + 1 < SpriteLoader.readIntLE(levelData, 0)) {
               loadLevel(++levelIndex);
            } else {
               System.out.println("game complete!");
               // The game ends only on an update where no fade is active and startFade returns
               // false, so this can take several updates.
               if(!MainCanvas.isFadeActive() && !MainCanvas.startFade(0, 256, HugoCC.colorBackground)) {
                  MainCanvas.gameComplete = true;
                  MainCanvas.returnFromGame = true;
                  result = 1;
               }
            }
         }
      } else if(!player.enabled && !MainCanvas.isFadeActive() && !MainCanvas.startFade(0, 256, HugoCC.colorBackground)) {
         MainCanvas.returnFromGame = true;
         result = 1;
      }

      return result;
   }

   /**
    * blendLevel moves a quarter of the way toward 256 while enemies are near and decays by a
    * quarter otherwise: 0, 64, 112 going up; 256, 192, 144 going down. Once the decay no longer
    * changes it (values below 4), it drops to 0.
    */
   private static void updateCamera(boolean hasNeighbors) {
      int previousBlend = blendLevel;
      if(!hasNeighbors) {
         blendLevel -= blendLevel << 6 >> 8;
         if(previousBlend == blendLevel) {
            blendLevel = 0;
         }
      } else {
         blendLevel += 256 - blendLevel << 6 >> 8;
      }

      // Blending in fixed point: at blendLevel 64, a quarter of the camera position comes from
      // smoothedCamera and three quarters from the player.
      cameraX = targetCamera[0] * (256 - blendLevel) + smoothedCamera[0] * blendLevel >> 8;
      cameraY = targetCamera[1] * (256 - blendLevel) + smoothedCamera[1] * blendLevel >> 8;
      displayX = (cameraX >> 8) - (Sprite2.clipWidth >> 1);
      displayY = (cameraY >> 8) - (Sprite2.clipHeight >> 1);
      // Clamping moves cameraX by the same amount, so displayX 20 becomes 32 and cameraX grows by
      // 12 << 8.
      if(displayX < 32) {
         cameraX -= displayX - 32 << 8;
         displayX = 32;
      }

      if(displayY < 32) {
         cameraY -= displayY - 32 << 8;
         displayY = 32;
      }

      if(displayX > scrollMaxX) {
         cameraX -= displayX - scrollLimitX << 8;
         displayX = scrollMaxX;
      }

      if(displayY > scrollMaxY) {
         cameraY -= displayY - scrollLimitY << 8;
         displayY = scrollMaxY;
      }

      // displayX 100 gives an offset of 4 pixels into tile 3.
      tileOffsetX = displayX & 31;
      tileOffsetY = displayY & 31;
      tileStartX = displayX >> 5;
      tileStartY = displayY >> 5;
      if(tileStartX < 1) {
         tileStartX = 1;
      }

      if(tileStartY < 1) {
         tileStartY = 1;
      }

      // Leaves room for a full screen plus two tiles: with a 176-pixel view and a 63-tile map,
      // tileStartX is at most 63 - 7 = 56.
      if(tileStartX > CaveMap.mapWidth - (Sprite2.clipWidth / 32 + 2)) {
         tileStartX = CaveMap.mapWidth - (Sprite2.clipWidth / 32 + 2);
      }

      if(tileStartY > CaveMap.mapHeight - (Sprite2.clipHeight / 32 + 2)) {
         tileStartY = CaveMap.mapHeight - (Sprite2.clipHeight / 32 + 2);
      }

      CollisionUtil.fillTileMask(new int[]{cameraX, cameraY}, cameraCenter, cameraOutput);
      if(abilityFlags != prevAbilityFlags) {
         redrawFlags |= redrawAbility;
      }

      prevAbilityFlags = abilityFlags;
   }

   public static void spawnEffect(int x, int y, int effect) {
      spawnEffectDelayed(x, y, effect, 0);
   }

   /**
    * Takes the first free slot and does nothing when all 32 are busy or the effect id is unknown;
    * delay becomes the starting timer value, so the animation starts at frame delay >> 1.
    */
   public static void spawnEffectDelayed(int x, int y, int effect, int delay) {
      if(effect < effectNames.length) {
         for(int slot = 0; slot < effectTimers.length; ++slot) {
            if(effectTimers[slot] == -1) {
               effectTimers[slot] = delay;
               effectPositions[slot << 1] = x;
               effectPositions[(slot << 1) + 1] = y;
               effectIndices[slot] = effect;
               break;
            }
         }

      }
   }

   /**
    * Draws background, water waves, unit trails, land tiles, enemy rails, under-effects, pieces,
    * enemies, player, decorations and overlay effects, then the minimap, the target arrow and any
    * flagged HUD parts; frameCounter advances once per call.
    */
   public final void paint(Graphics graphics) {
      CollisionUtil.setClipRect(graphics, 0, 0, Sprite2.clipWidth, Sprite2.clipHeight);
      int maxCol = tileStartX + Sprite2.clipWidth / 32 + 2;
      int maxRow = tileStartY + Sprite2.clipHeight / 32 + 2;
      if(maxCol > CaveMap.mapWidth) {
         maxCol = CaveMap.mapWidth;
      }

      if(maxRow > CaveMap.mapHeight) {
         maxRow = CaveMap.mapHeight;
      }

      graphics.setColor(2187884);
      graphics.fillRect(0, 0, Sprite2.clipWidth, Sprite2.clipHeight);
      byte cell;
      int cellIndex;
      int waveFrame;
      if(CaveMap.cells != null) {
         // rotation 5 gives transform 3 - 2 = 1 and, being odd, uses the corner wave sprite.
         int frame = 3 - ((rotation & 7) >> 1);
         int mirror = (rotation & 1) == 1?1:0;
         int y = 0 - tileOffsetY;

         for(int row = tileStartY; row < maxRow; ++row) {
            int x = 0 - tileOffsetX;

            for(int col = tileStartX; col < maxCol; x += 32) {
               if(x < Sprite2.clipWidth && y < Sprite2.clipHeight && col >= 0 && row >= 0) {
                  cellIndex = row * CaveMap.mapWidth + col;
                  cell = CaveMap.cells[cellIndex];
                  // Only water cells count down here, one per paint, so a wave set to 15 shows
                  // frames 3 to 0 as (cell & 15) >> 2 falls.
                  if((cell & 240) == 0) {
                     waveFrame = (cell & 15) >> 2;
                     if(cell > 0) {
                        --CaveMap.cells[cellIndex];
                        if(mirror == 0) {
                           waveStraight.setFrame(waveFrame);
                           waveStraight.setPosition(x, y);
                           waveStraight.paintTransformed(graphics, frame);
                        } else {
                           waveCorner.setFrame(waveFrame);
                           waveCorner.setPosition(x, y);
                           waveCorner.paintTransformed(graphics, frame);
                        }
                     }
                  }
               }

               ++col;
            }

            y += 32;
         }
      }

      if(player != null) {
         player.renderTrail(graphics, this);
      }

      int index;
      if(enemies != null) {
         for(index = 0; index < enemyCount; ++index) {
            if(enemies[index] != null) {
               enemies[index].renderTrail(graphics, this);
            }
         }
      }

      int rowY = 0 - tileOffsetY;
      graphics.setColor(14343044);

      // Second pass over the same tiles: land cells with a non-zero high nibble are drawn over the
      // waves and trails.
      for(int row = tileStartY; row < maxRow; ++row) {
         int colX = 0 - tileOffsetX;

         for(int col = tileStartX; col < maxCol; colX += 32) {
            if(colX < Sprite2.clipWidth && rowY < Sprite2.clipHeight && col >= 0 && row >= 0) {
               cell = CaveMap.cells[row * CaveMap.mapWidth + col];
               int type = cell & 240;
               if(type != 0) {
                  if(type == CaveMap.solidBit) {
                     // For solid cells, low bits 1 to 7 pick a grass frame, and 0 fills the tile
                     // with the plain colour set above.
                     int tile = cell & 7;
                     if(tile != 0) {
                        grassTile.setFrame(tile);
                        grassTile.setPosition(colX, rowY);
                        grassTile.paint(graphics);
                     } else {
                        graphics.fillRect(colX, rowY, 32, 32);
                     }
                  } else if(type == CaveMap.edgeBitA) {
                     cornerTile.setPosition(colX, rowY);
                     cornerTile.setFrame(cell & 15);
                     cornerTile.paint(graphics);
                  } else if(type == CaveMap.edgeBitB) {
                     cornerInvertedTile.setPosition(colX, rowY);
                     cornerInvertedTile.setFrame(cell & 15);
                     cornerInvertedTile.paint(graphics);
                  } else if(type == CaveMap.edgeBitC) {
                     straightTile.setPosition(colX, rowY);
                     straightTile.setFrame(cell & 15);
                     straightTile.paint(graphics);
                  }
               }
            }

            ++col;
         }

         rowY += 32;
      }

      if(enemies != null) {
         for(index = 0; index < enemyCount; ++index) {
            if(enemies[index] != null) {
               enemies[index].renderRail(graphics);
            }
         }
      }

      int slot;
      if(effectTimers != null && effectSprites != null) {
         for(slot = 0; slot < effectTimers.length; ++slot) {
            if(effectTimers[slot] != -1) {
               index = effectIndices[slot];
               if(!effectOverlay[index] && effectSprites[index] != null) {
                  // Stored positions are world pixels times 256, so >> 8 and subtracting displayX
                  // give screen pixels.
                  effectSprites[index].setPosition((effectPositions[slot << 1] >> 8) - displayX, (effectPositions[(slot << 1) + 1] >> 8) - displayY);
                  effectSprites[index].setFrame(effectTimers[slot] >> 1);
                  effectSprites[index].paintIfVisible(graphics);
               }
            }
         }
      }

      if(pieces != null) {
         for(slot = 0; slot < pieceCount; ++slot) {
            if(pieces[slot] != null) {
               pieces[slot].render(graphics);
            }
         }
      }

      if(enemies != null) {
         for(slot = 0; slot < enemyCount; ++slot) {
            if(enemies[slot] != null) {
               enemies[slot].render(graphics, this);
            }
         }
      }

      if(player != null) {
         player.render(graphics, this);
      }

      if(decorations != null) {
         for(slot = 0; slot < decorations.length; ++slot) {
            if(decorations[slot] != null) {
               decorations[slot].render(graphics);
            }
         }
      }

      int effect;
      if(effectTimers != null && effectSprites != null) {
         for(slot = 0; slot < effectTimers.length; ++slot) {
            if(effectTimers[slot] != -1) {
               effect = effectIndices[slot];
               if(effectOverlay[effect] && effectSprites[effect] != null) {
                  effectSprites[effect].setPosition((effectPositions[slot << 1] >> 8) - displayX, (effectPositions[(slot << 1) + 1] >> 8) - displayY);
                  effectSprites[effect].setFrame(effectTimers[slot] >> 1);
                  effectSprites[effect].paintIfVisible(graphics);
               }
            }
         }
      }

      // minimap with its outline
      if(offscreenImage != null && hudSlide != 48) {
         outlineTop.setPosition(hudX - 5, hudY - 5);
         outlineTop.paintIfVisible(graphics);
         outlineBottom.setPosition(hudX - 5, hudY + 64);
         outlineBottom.paintIfVisible(graphics);
         outlineLeft.setPosition(hudX - 5, hudY);
         outlineLeft.paintIfVisible(graphics);
         outlineRight.setPosition(hudX + 64, hudY);
         outlineRight.paintIfVisible(graphics);
         graphics.drawImage(offscreenImage, hudX, hudY, Graphics.TOP | Graphics.LEFT);
         // With ability bit 8, every enabled enemy gets a dot at its tile position.
         if((abilityFlags & 8) != 0) {
            graphics.setColor(15996695);

            for(slot = 0; slot < enemyCount; ++slot) {
               if(enemies[slot].enabled) {
                  graphics.drawRect(hudX + enemies[slot].tileX, hudY + enemies[slot].tileY, 1, 1);
               }
            }
         }

         // Player and target dots show only in the frames where bit 4 is set, so they blink; the
         // target's position >> 13 is its tile.
         if((frameCounter & 4) != 0) {
            graphics.setColor(4259648);
            graphics.drawRect(hudX + player.tileX, hudY + player.tileY, 1, 1);
            if(target != null) {
               graphics.setColor(16777040);
               int targetX = target.position[0] >> 13;
               int targetY = target.position[1] >> 13;
               graphics.drawRect(hudX + targetX, hudY + targetY, 1, 1);
            }
         }
      }

      // blinking arrow pointing towards the current target
      if(gameArrows != null && target != null && player != null && (frameCounter & 4) == 0 && !target.onScreen) {
         int arrowTop;
         if(targetDirection >= 2 && targetDirection < 7) {
            if(targetDirection >= 3 && targetDirection <= 5) {
               arrowTop = arrowY[2];
            } else {
               arrowTop = arrowY[1];
            }
         } else {
            arrowTop = arrowY[0];
         }

         int arrowLeft;
         if(targetDirection >= 5 && targetDirection <= 7) {
            arrowLeft = arrowX[0];
         } else if(targetDirection >= 1 && targetDirection <= 3) {
            arrowLeft = arrowX[2];
         } else {
            arrowLeft = arrowX[1];
         }

         gameArrows.setPosition(arrowLeft, arrowTop);
         gameArrows.setFrame(targetDirection);
         gameArrows.paintIfVisible(graphics);
      }

      // During a fade the whole HUD is redrawn every frame.
      if(MainCanvas.isFadeActive()) {
         redrawFlags = redrawAll;
      }

      int hudTop;
      if(redrawFlags != 0) {
         // HUD drawing is clipped to the strip below the world view.
         CollisionUtil.setClipRect(graphics, 0, Sprite2.clipHeight, HugoCC.screenWidth, HugoCC.screenHeight - Sprite2.clipHeight);
         hudTop = Sprite2.clipHeight;
         if((redrawFlags & redrawAll) == redrawAll) {
            graphics.setColor(14145495);
            graphics.drawLine(0, hudTop, HugoCC.screenWidth, hudTop);
            graphics.setColor(2495240);
            graphics.drawLine(0, hudTop + 1, HugoCC.screenWidth, hudTop + 1);
            graphics.drawLine(0, HugoCC.screenHeight - 1, HugoCC.screenWidth, HugoCC.screenHeight - 1);
            graphics.setColor(5651998);
            graphics.drawLine(0, hudTop + 2, HugoCC.screenWidth, hudTop + 2);
            graphics.setColor(7626555);
            graphics.fillRect(0, hudTop + 3, HugoCC.screenWidth, hudBarHeight - 4);
         }

         // the HUD panel is 176 pixels wide and centred on screen
         int hudOffsetX = HugoCC.screenWidth - 176 >> 1;
         // Translating makes the panel coordinates below start at 0; the translation is undone
         // after the HUD is drawn.
         graphics.translate(hudOffsetX, 0);
         if((redrawFlags & redrawAll) == redrawAll) {
            graphics.setColor(2495240);
            graphics.drawLine(panelLeft, hudTop + 2, panelLeft, HugoCC.screenHeight);
            graphics.drawLine(panelMid, hudTop + 2, panelMid, HugoCC.screenHeight);
            graphics.drawLine(panelMid, hudTop + rowHeight, 176, hudTop + rowHeight);
            graphics.drawLine(0, hudTop + 2, 0, HugoCC.screenHeight);
            graphics.drawLine(176, hudTop + 2, 176, HugoCC.screenHeight);
         }

         if((redrawFlags & redrawEnergy) != 0) {
            graphics.setColor(2495240);
            graphics.fillRect(panelMid + 2, hudTop + 4, 176 - (panelMid + 3), rowHeight - 5);
            // The bar spans 176 - 112 = 64 pixels at health 256, so health 128 gives 32.
            int barWidth = (176 - (panelMid + 5)) * player.health >> 8;
            graphics.setColor(7929856);
            graphics.fillRect(panelMid + 3, hudTop + 5, barWidth, 2);
            graphics.setColor(13635610);
            graphics.fillRect(panelMid + 3, hudTop + 7, barWidth, 3);
         }

         if((redrawFlags & redrawAbility) != 0) {
            graphics.setColor(7626555);
            graphics.fillRect(panelMid + 1, hudTop + rowHeight + 1, 176 - (panelMid + 1), 16);
            graphics.setColor(2495240);

            // Four ability slots, each 17 pixels wide, follow panelMid: bit 2 in slot 0, bit 16 in
            // slot 1, bit 1 in slot 2 and bit 4 in slot 3, the last with a different icon when bit
            // 8 is set.
            for(slot = 0; slot < 3; ++slot) {
               graphics.drawLine(panelMid + 17 * (slot + 1), hudTop + rowHeight, panelMid + 17 * (slot + 1), HugoCC.screenHeight);
            }

            if((abilityFlags & 4) != 0) {
               if((abilityFlags & 8) == 0) {
                  GameEntity.paintIcon(graphics, 5, panelMid + 51 + 1, hudTop + rowHeight + 1, 0);
               } else {
                  GameEntity.paintIcon(graphics, 6, panelMid + 51 + 1, hudTop + rowHeight + 1, 0);
               }
            }

            if((abilityFlags & 1) != 0) {
               GameEntity.paintIcon(graphics, 9, panelMid + 34 + 1, hudTop + rowHeight + 1, 0);
            }

            if((abilityFlags & 16) != 0) {
               GameEntity.paintIcon(graphics, 1, panelMid + 17 + 1, hudTop + rowHeight + 1, 0);
            }

            if((abilityFlags & 2) != 0) {
               GameEntity.paintIcon(graphics, 12, panelMid + 1, hudTop + rowHeight + 1, 0);
            }
         }

         if((redrawFlags & redrawCannon) != 0) {
            graphics.setColor(7626555);
            graphics.fillRect(panelLeft - 27, hudTop + 3, 26, HugoCC.screenHeight - (hudTop + 2) - 2);
            cannonIcon.setPosition(panelLeft - 25, HugoCC.screenHeight - 25);
            cannonIcon.paint(graphics);
            if(player.reloadTime >= 0) {
               int barColor = 15790320;
               if(player.reloadTimer == 0) {
                  barColor = 10941184;
               }

               // The bar fills as reloadTimer falls: reloadTime 20 and timer 5 give 256 - 64 =
               // 192; at timer 0 it is full and uses the other colour.
               MainCanvas.drawProgressBar(graphics, panelLeft - 26 + 12, HugoCC.screenHeight - 7, 20, 3, 256 - (player.reloadTimer << 8) / player.reloadTime, barColor, true);
            }
         }

         if((redrawFlags & redrawObjective) != 0) {
            graphics.setColor(7626555);
            graphics.fillRect(panelLeft + 1, hudTop + 3, panelMid - panelLeft - 1, HugoCC.screenHeight - (hudTop + 2) - 2);
            // The objective icon frame is objectiveType, followed by objectiveLeft, counter frame
            // 10, then objectiveTotal.
            totemIcon.setFrame((int)objectiveType);
            totemIcon.setPosition(panelLeft + 2, hudTop + 5);
            totemIcon.paint(graphics);
            counterIcon.setPosition(panelLeft + 1, hudTop + 14);
            counterIcon.setFrame(objectiveLeft);
            counterIcon.paint(graphics);
            counterIcon.setPosition(panelLeft + 3, hudTop + 17);
            counterIcon.setFrame(10);
            counterIcon.paint(graphics);
            counterIcon.setPosition(panelLeft + 7, hudTop + 21);
            counterIcon.setFrame(objectiveTotal);
            counterIcon.paint(graphics);
         }

         if((redrawFlags & redrawScore) != 0) {
            int digitX = digitsX;
            int digitY = digitsY + (HugoCC.screenHeight - hudBarHeight) - 1;
            graphics.setColor(7626555);
            scoreIcon.setPosition(digitX, digitY);
            scoreIcon.paint(graphics);
            digitY += 2;
            digitX += 12;
            // The background is cleared first because the digits are drawn 2 pixels narrower than
            // the counter sprite and overlap.
            graphics.fillRect(digitX, digitY, scoreDigits.length * (counterIcon.width - 2), counterIcon.height);

            for(slot = 0; slot < scoreDigits.length; ++slot) {
               counterIcon.setPosition(digitX, digitY);
               counterIcon.setFrame(scoreDigits[slot]);
               counterIcon.paint(graphics);
               digitX += counterIcon.width - 2;
            }
         }

         if((redrawFlags & redrawAmmo) != 0) {
            int digitX = digitsX;
            int digitY = digitsY + (HugoCC.screenHeight - hudBarHeight) + 12;
            bombIcon.setPosition(digitX, digitY);
            bombIcon.paint(graphics);
            digitY += 2;
            digitX += 12;
            graphics.setColor(7626555);
            graphics.fillRect(digitX, digitY, ammoDigits.length * (counterIcon.width - 2), counterIcon.height);

            for(slot = 0; slot < ammoDigits.length; ++slot) {
               counterIcon.setPosition(digitX, digitY);
               counterIcon.setFrame(ammoDigits[slot]);
               counterIcon.paint(graphics);
               digitX += counterIcon.width - 2;
            }
         }

         // Everything flagged has been drawn, so the flags start empty for the next frame.
         redrawFlags = 0;
         graphics.translate(-hudOffsetX, 0);
      }

      ++frameCounter;
   }

   /**
    * The player, the enemy pool and the minimap image are static, so each new instance replaces
    * them; one must exist before a level is loaded or updated.
    */
   public GameScene() {
      offscreenImage = Image.createImage(64, 64);
      player = new BattleUnit();

      for(int i = 0; i < enemies.length; ++i) {
         enemies[i] = new BattleUnit();
      }

   }
}
