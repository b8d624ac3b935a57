/*
 * Runs one world object whose behaviour is picked by a small integer type: static tables give each
 * type its flag bits, velocity damping and a slot in a shared sprite array, while value and charge
 * hold per-instance settings. Objects are placed with spawnAt or launch, then update runs each
 * tick to move them, test overlaps against the player, enemies and GameScene decorations and
 * pieces, and run per-type timers, with render drawing the result. Hits go through applyEffect,
 * which changes GameScene and MainCanvas globals such as ability bits, ammo, health and score.
 * loadSprites must run before setTypeAndValue, which indexes the sprite array without checking it.
 */
import javax.microedition.lcdui.Graphics;

public final class GameEntity extends ActorState {

   /**
    * Filled by loadSprites with one entry per name below; null entries are skipped by
    * setTypeAndValue and render, and the whole array is null after releaseSprites.
    */
   private static Sprite2[] sprites;
   private static final String[] spriteNames = new String[]{"CannonBall", "Item_Pickup_Cluster", "Mine01", "Item_Totem01", "Item_Pickup_Map", "Item_Pickup_MapShip", "Bridge", "Item_Pickup_Magic", "Item_Pickup_CannonBalls", "Item_Pickup_Health", "Item_Pickup_Speed"};
   /**
    * Per-slot scale in 1/256 units, used for radius and, for solid slots, for hitOffset.
    */
   private static final int[] spriteScales = new int[]{224, 224, 128, 96, 128, 128, 9, 128, 128, 128, 128};
   private static final boolean[] spriteSolid = new boolean[]{false, false, false, false, false, false, true, false, false, false, false};
   /**
    * Per-type flag bits as tested here: 256 moves under velocity and gravity, 512 tests hits on
    * player and enemies, 1024 deals damage and can be struck by 0x2000 types, 2048 is drawn,
    * 0x1000 ends below height zero, 0x2000 tests against decorations and pieces, 0x4000 is removed
    * after any effect, 0x4000 or 0x8000 clears isBullet, 0x10000 clips against CaveMap. For
    * example 24320 is 0x5F00, so types 0 and 7 carry 256, 512, 1024, 2048, 0x1000 and 0x4000.
    */
   private static final int[] typeFlags = new int[]{24320, 35328, 0, 77568, 10752, 2560, 35328, 24320, 2560, 35328, 35328, 35328, 35328};
   /**
    * Per-type share of velocity kept each moving tick, in 1/256; only types 0, 3 and 7 have bit
    * 256, so the zeros are never applied. Type 0 keeps 232/256, so a speed of 1000 becomes 906.
    */
   private static final int[] dampings = new int[]{232, 0, 0, 240, 0, 0, 0, 224, 0, 0, 0, 0, 0};
   /**
    * Maps a type to its sprite slot; types 0, 2 and 7 share slot 0.
    */
   private static final int[] spriteIndex = new int[]{0, 1, 0, 2, 3, 4, 5, 0, 6, 7, 8, 9, 10};

   /**
    * Ticks since launch, driving the animation rate; type 3 starts it at a random 0..7 so several
    * objects animate out of step.
    */
   private int tickCount;
   /**
    * Phase for the sine sway around the anchor; type 4 uses it instead as a two-tick timer for its
    * charging effects.
    */
   private int swayPhase;
   public boolean solid;
   /**
    * Set only for solid slots, to (half size plus slot scale) shifted left by 8.
    */
   public int[] hitOffset = new int[2];
   /**
    * Per-type counter: for type 3, bit 0x8000 means idle and swaying, bit 0x4000 hides the digits,
    * and the low 14 bits count ticks down; for type 4 a 0..256 charge level; for types 10 to 12
    * the remaining ticks.
    */
   public int charge;
   /**
    * Set by update on ticks where type 4's charge changes without finishing, and cleared by render
    * once the bar is drawn.
    */
   private boolean showPopup;
   /**
    * The unit that fired or dropped this object; hit tests skip it, and emitted particles inherit
    * it.
    */
   public BattleUnit owner;
   private int frame;
   private int frameCount;
   private int spriteId;


   /**
    * Configures the object from the tables for a type; a type at or beyond the table length is
    * ignored, but super.initialize still runs. The position must already be set, because the tile
    * mask for non-moving types is computed from it here.
    */
   public final void setTypeAndValue(int type, int value) {
      if(type < typeFlags.length) {
         this.type = type;
         this.value = value;
         this.spriteId = spriteIndex[type];
         if(sprites[this.spriteId] != null) {
            this.frameCount = sprites[this.spriteId].frameCount;
            this.frame = 0;
            sprites[this.spriteId].setFrame(this.frame);
            if((typeFlags[type] & 512) != 0) {
               // Radius is width times slot scale over 256: width 16 at scale 224 gives 14.
               this.radius = sprites[this.spriteId].width * spriteScales[this.spriteId] >> 8;
               this.solid = spriteSolid[this.spriteId];
               this.halfSize[0] = sprites[this.spriteId].width >> 1;
               this.halfSize[1] = sprites[this.spriteId].height >> 1;
               // Moving types rebuild their mask every tick in update, so only fixed ones compute
               // it here.
               if((typeFlags[type] & 256) == 0) {
                  CollisionUtil.computeTileMask(this.position, this.halfSize, this.tileMask);
               }

               if(this.solid) {
                  // Addition binds before the shift, so this is (halfSize + scale) << 8; a half
                  // width of 8 with scale 9 gives 4352.
                  this.hitOffset[0] = this.halfSize[0] + spriteScales[this.spriteId] << 8;
                  this.hitOffset[1] = this.halfSize[1] + spriteScales[this.spriteId] << 8;
               }
            }
         }

         // Per-type charge setup; case 4 falls into the empty cases below and breaks there.
         switch(type & 255) {
         case 3:
            if(sprites[this.spriteId] != null) {
               this.tickCount = HugoCC.random.nextInt() & 7;
            }

            // A low byte other than 255 gives an idle type 3 (bit 0x8000) whose count is that
            // byte; 255 gives 16448, which is 0x4000 plus a count of 64 that update starts
            // reducing at once without showing digits.
            int index = value & 255;
            if(index != 255) {
               this.charge = 0x8000 | index;
            } else {
               this.charge = 16448;
            }

            this.swayPhase = HugoCC.random.nextInt();
            break;
         case 4:
            // Value bit 0x10000 starts the object fully charged, in state 1.
            if((value & 0x10000) != 0) {
               this.state = 1;
               this.charge = 256;
            } else {
               this.state = 0;
               this.charge = 0;
            }
         case 5:
         case 6:
         case 7:
         case 8:
         case 9:
         default:
            break;
         case 10:
         case 11:
            // 288 ticks of life before update disables the object.
            this.charge = 288;
            break;
         case 12:
            // Value 0 marks a permanent type 12 that update never counts down.
            if(value == 0) {
               this.charge = 0x8000;
            } else {
               this.charge = 288;
            }
         }

         this.frame = 0;
      }

      super.initialize();
   }

   /**
    * Places a new object at map coordinates: shifting by 13 turns a coordinate of 3 into 24576,
    * which render's >>8 makes pixel 96. Position is stored before setTypeAndValue so that any tile
    * mask it computes uses the new spot.
    */
   public final void spawnAt(int type, int x, int y, int value) {
      this.velocity[0] = 0;
      this.velocity[1] = 0;
      this.previousPosition[0] = this.position[0] = x << 13;
      this.previousPosition[1] = this.position[1] = y << 13;
      this.setTypeAndValue(type, value);
   }

   /**
    * Dropping the owner means later hit tests no longer skip that unit.
    */
   public final void deactivate() {
      this.enabled = false;
      this.owner = null;
   }

   /**
    * Starts the object moving from a 2- or 3-component position with an optional velocity, where
    * null means at rest and a missing z becomes 0. The anchor starts at the launch point and then
    * drifts with velocity in update, giving the centre that sway offsets are added to. The type
    * set earlier decides the flags used here.
    */
   public final void launch(int[] position, int[] velocity, BattleUnit owner) {
      this.owner = owner;
      if(velocity != null) {
         this.velocity[0] = velocity[0];
         this.velocity[1] = velocity[1];
         if(velocity.length > 2) {
            this.velocity[2] = velocity[2];
         }
      } else {
         this.velocity[2] = 0;
         this.velocity[1] = 0;
         this.velocity[0] = 0;
      }

      this.previousPosition[0] = this.position[0] = position[0];
      this.previousPosition[1] = this.position[1] = position[1];
      if(position.length > 2) {
         this.position[2] = position[2];
      } else {
         this.position[2] = 0;
      }

      // Non-moving types never rebuild their mask in update, so it is built once here.
      if((typeFlags[this.type] & 256) == 0) {
         CollisionUtil.computeTileMask(position, this.halfSize, this.tileMask);
      }

      this.tickCount = 0;
      this.enabled = true;
      this.anchorPosition[0] = position[0];
      this.anchorPosition[1] = position[1];
      if(position.length > 2) {
         this.anchorPosition[2] = position[2];
      } else {
         this.anchorPosition[2] = 0;
      }

   }

   /**
    * Private, but also called on other instances in update's loops.
    */
   private int getFlags() {
      return typeFlags[this.type];
   }

   public final int getState() {
      return this.state;
   }

   public final boolean isFixed() {
      return (typeFlags[this.type] & 256) != 0;
   }

   /**
    * Only bit 1024 types deal damage: type 0 hits for 64 when the player fired it and for 16
    * otherwise, type 7 for 16, and type 3, though flagged, returns 0.
    */
   public final int getDamage() {
      if((typeFlags[this.type] & 1024) != 0) {
         switch(this.type) {
         case 0:
            if(this.owner == GameScene.player) {
               return 64;
            }

            return 16;
         case 7:
            return 16;
         }
      }

      return 0;
   }

   /**
    * Runs a type's response to a hit. damaging is true for hits between 0x2000 and 1024 objects,
    * and collected is true only when the player made contact, so enemies never pick items up. Most
    * collectable cases play cue 8, set a bit, pause with tutorial text only while their gameFlags
    * bit is still unset, then disable the object and spawn four staggered effects.
    */
   private void applyEffect(boolean damaging, boolean collected) {
      switch(this.type) {
      case 0:
         AudioPlayer.playCue(7);
         break;
      case 1:
         if(collected) {
            AudioPlayer.playCue(8);
            GameScene.abilityFlags |= 16;
            if((GameScene.gameFlags & 16) == 0) {
               MainCanvas.setPaused(true, LanguageTable.translate("TutorialCluster"));
            }

            GameScene.gameFlags |= 16;
            this.enabled = false;

            for(int i = 0; i < 4; ++i) {
               GameScene.spawnEffectDelayed(this.position[0] + (HugoCC.random.nextInt() & 4095) - 2048, this.position[1] + (HugoCC.random.nextInt() & 4095) - 2048, 2, 1 + i);
            }
         }
      case 2:
      default:
         break;
      case 3:
         // Dropping the high bits starts the countdown with digits: idle 0x8005 becomes 5, and
         // 16448 becomes 64, shown as 16.
         this.charge &= 255;
         break;
      case 4:
         if(damaging) {
            // Each damaging hit takes 16 off a 0..256 charge, so a full charge lasts 16 hits.
            this.charge -= 16;
            if(this.charge <= 0) {
               this.charge = 0;
               this.state = 0;
            }
         }
         break;
      case 5:
         if(collected) {
            AudioPlayer.playCue(8);
            GameScene.abilityFlags |= 4;
            if((GameScene.gameFlags & 4) == 0) {
               MainCanvas.setPaused(true, LanguageTable.translate("TutorialMap"));
            }

            GameScene.gameFlags |= 4;
            this.enabled = false;

            for(int i = 0; i < 4; ++i) {
               GameScene.spawnEffectDelayed(this.position[0] + (HugoCC.random.nextInt() & 4095) - 2048, this.position[1] + (HugoCC.random.nextInt() & 4095) - 2048, 2, 1 + i);
            }
         }
         break;
      case 6:
         if(collected) {
            AudioPlayer.playCue(8);
            GameScene.abilityFlags |= 8;
            if((GameScene.gameFlags & 8) == 0) {
               MainCanvas.setPaused(true, LanguageTable.translate("TutorialMapShips"));
            }

            GameScene.gameFlags |= 8;
            this.enabled = false;

            for(int i = 0; i < 4; ++i) {
               GameScene.spawnEffectDelayed(this.position[0] + (HugoCC.random.nextInt() & 4095) - 2048, this.position[1] + (HugoCC.random.nextInt() & 4095) - 2048, 2, 1 + i);
            }
         }
         break;
      case 7:
         this.emitParticles(256);
         break;
      case 8:
         // Only the object that is GameScene.target completes the level.
         if(collected && GameScene.target == this) {
            GameScene.levelComplete = true;
            GameScene.levelStarting = true;
         }
         break;
      case 9:
         if(collected) {
            AudioPlayer.playCue(8);
            MainCanvas.score += 100;
            GameScene.abilityFlags |= 1;
            if((GameScene.gameFlags & 1) == 0) {
               MainCanvas.setPaused(true, LanguageTable.translate("TutorialPotion"));
            }

            GameScene.gameFlags |= 1;
            this.enabled = false;

            for(int i = 0; i < 4; ++i) {
               GameScene.spawnEffectDelayed(this.position[0] + (HugoCC.random.nextInt() & 4095) - 2048, this.position[1] + (HugoCC.random.nextInt() & 4095) - 2048, 2, 1 + i);
            }
         }
         break;
      case 10:
         if(collected) {
            AudioPlayer.playCue(8);
            GameScene.ammo += 20;
            // Ammo is capped at 999.
            if(GameScene.ammo > 999) {
               GameScene.ammo = 999;
            }

            if((GameScene.gameFlags & 512) == 0) {
               MainCanvas.setPaused(true, LanguageTable.translate("TutorialAmmo"));
            }

            GameScene.gameFlags |= 512;
            this.enabled = false;

            for(int i = 0; i < 4; ++i) {
               GameScene.spawnEffectDelayed(this.position[0] + (HugoCC.random.nextInt() & 4095) - 2048, this.position[1] + (HugoCC.random.nextInt() & 4095) - 2048, 2, 1 + i);
            }
         }
         break;
      case 11:
         if(collected) {
            AudioPlayer.playCue(8);
            if((GameScene.gameFlags & 1024) == 0) {
               MainCanvas.setPaused(true, LanguageTable.translate("TutorialHealth"));
            }

            GameScene.gameFlags |= 1024;
            // Health gains 32 and is capped at 256.
            GameScene.player.health += 32;
            if(GameScene.player.health > 256) {
               GameScene.player.health = 256;
            }

            GameScene.redrawFlags |= GameScene.redrawEnergy;
            this.enabled = false;

            for(int i = 0; i < 4; ++i) {
               GameScene.spawnEffectDelayed(this.position[0] + (HugoCC.random.nextInt() & 4095) - 2048, this.position[1] + (HugoCC.random.nextInt() & 4095) - 2048, 2, 1 + i);
            }
         }
         break;
      case 12:
         if(collected) {
            AudioPlayer.playCue(8);
            GameScene.abilityFlags |= 2;
            if((GameScene.gameFlags & 2) == 0) {
               MainCanvas.setPaused(true, LanguageTable.translate("TutorialSails"));
            }

            GameScene.gameFlags |= 2;
            this.enabled = false;

            for(int i = 0; i < 4; ++i) {
               GameScene.spawnEffectDelayed(this.position[0] + (HugoCC.random.nextInt() & 4095) - 2048, this.position[1] + (HugoCC.random.nextInt() & 4095) - 2048, 2, 1 + i);
            }
         }
      }

      // Bit 0x4000 types (0 and 7) are removed with effect 1 after any hit, whatever their case
      // did.
      if((typeFlags[this.type] & 16384) != 0) {
         this.enabled = false;
         GameScene.spawnEffect(this.position[0], this.position[1], 1);
      }

   }

   /**
    * Per-tick step, in this order: physics for moving types, hits on the player and enemies, hits
    * on decorations and pieces, then per-type animation and timers. A disabled object only checks
    * whether a type 6 should reappear.
    */
   public final void update() {
      if(this.enabled) {
         ++this.tickCount;
         if((typeFlags[this.type] & 256) != 0) {
            this.position[0] += this.velocity[0];
            this.position[1] += this.velocity[1];
            this.position[2] += this.velocity[2];
            this.anchorPosition[0] += this.velocity[0];
            this.anchorPosition[1] += this.velocity[1];
            // When the move crosses map walls, clipSegment adjusts the position, and velocity
            // becomes the distance actually moved.
            if((typeFlags[this.type] & 0x10000) != 0 && CaveMap.clipSegment(this.previousPosition, this.position, false) != 0) {
               this.velocity[0] = this.position[0] - this.previousPosition[0];
               this.velocity[1] = this.position[1] - this.previousPosition[1];
            }

            // Saved after clipping, because the next tick's segment starts here.
            this.previousPosition[0] = this.position[0];
            this.previousPosition[1] = this.position[1];
            // Damping, then 256 of gravity per tick on height; type 7 at speed 1000 drops to 875.
            this.velocity[0] = this.velocity[0] * dampings[this.type] >> 8;
            this.velocity[1] = this.velocity[1] * dampings[this.type] >> 8;
            this.velocity[2] -= 256;
            // 0x1000 types end once their height falls below 0.
            if((typeFlags[this.type] & 0x1000) != 0 && this.position[2] < 0) {
               this.enabled = false;
               if(this.type == 0 || this.type == 7) {
                  // The impact effect and sound depend on whether the landing spot is solid.
                  if(!CaveMap.isSolidAt(this.position)) {
                     GameScene.spawnEffect(this.position[0], this.position[1], 0);
                     AudioPlayer.playCue(5);
                  } else {
                     GameScene.spawnEffect(this.position[0], this.position[1], 1);
                     AudioPlayer.playCue(7);
                  }

                  if(this.type == 7) {
                     this.emitParticles(256);
                  }
               }
            }

            // Rebuilt every moving tick so the overlap tests below see the new position.
            CollisionUtil.computeTileMask(this.position, this.halfSize, this.tileMask);
         }

         if((typeFlags[this.type] & 512) != 0) {
            // isBullet ends up true only for types 3, 4, 5 and 8, which have neither 0x4000 nor
            // 0x8000.
            boolean isBullet = true;
            boolean moving = false;
            if((typeFlags[this.type] & 0x4000) != 0 || (typeFlags[this.type] & 0x8000) != 0) {
               isBullet = false;
            }

            if((typeFlags[this.type] & 256) != 0) {
               moving = true;
            }

            // An object never hits its own owner; resolveCollision runs only after masksOverlap
            // passes.
            if(this.owner != GameScene.player && CollisionUtil.masksOverlap(GameScene.player.tileMask, this.tileMask) && CollisionUtil.resolveCollision(GameScene.player, this, isBullet, moving)) {
               GameScene.player.takeDamage(this);
               this.applyEffect(false, true);
            }

            for(int i = 0; i < GameScene.enemies.length; ++i) {
               if(this.owner != GameScene.enemies[i] && GameScene.enemies[i].enabled && CollisionUtil.masksOverlap(GameScene.enemies[i].tileMask, this.tileMask) && CollisionUtil.resolveCollision(GameScene.enemies[i], this, isBullet, moving)) {
                  GameScene.enemies[i].takeDamage(this);
                  this.applyEffect(false, false);
               }
            }
         }

         // Only types 3 and 4 carry 0x2000; they test against objects flagged 1024 in both lists,
         // and an uncharged type 4 on either side takes part in no hit.
         if((typeFlags[this.type] & 0x2000) != 0) {
            int i;
            for(i = 0; i < GameScene.decorations.length; ++i) {
               if(GameScene.decorations[i] != this && GameScene.decorations[i].enabled && (GameScene.decorations[i].getFlags() & 1024) != 0) {
                  boolean canCollide = true;
                  if((GameScene.decorations[i].type == 4 && GameScene.decorations[i].charge == 0 || this.type == 4 && this.charge == 0)) {
                     canCollide = false;
                  }

                  // separateEntities runs only after the masks overlap; a hit applies a damaging
                  // effect to both objects.
                  if(canCollide && CollisionUtil.masksOverlap(GameScene.decorations[i].tileMask, this.tileMask) && CollisionUtil.separateEntities(GameScene.decorations[i], this)) {
                     this.applyEffect(true, false);
                     GameScene.decorations[i].applyEffect(true, false);
                  }
               }
            }

            for(i = 0; i < GameScene.pieces.length; ++i) {
               if(GameScene.pieces[i] != this && GameScene.pieces[i].enabled && (GameScene.pieces[i].getFlags() & 1024) != 0) {
                  boolean canCollide = true;
                  if((GameScene.pieces[i].type == 4 && GameScene.pieces[i].charge == 0 || this.type == 4 && this.charge == 0)) {
                     canCollide = false;
                  }

                  if(canCollide && CollisionUtil.masksOverlap(GameScene.pieces[i].tileMask, this.tileMask) && CollisionUtil.separateEntities(GameScene.pieces[i], this)) {
                     this.applyEffect(true, false);
                     GameScene.pieces[i].applyEffect(true, false);
                  }
               }
            }
         }

         switch(this.type) {
         case 0:
            // Type 0's frame follows its height: z of 5000 gives frame 2, clamped to the last
            // frame.
            this.frame = this.position[2] >> 11;
            if(this.frame > this.frameCount - 1) {
               this.frame = this.frameCount - 1;
            }
            break;
         case 1:
         case 2:
         case 5:
         case 6:
         case 7:
         case 8:
         case 9:
         default:
            // One frame per 4 ticks, wrapping at the sprite's frame count.
            this.frame = (this.tickCount >> 2) % this.frameCount;
            break;
         case 3:
            this.frame = (this.tickCount >> 3) % this.frameCount;
            // Without bit 0x8000 the low 14 bits count ticks; at zero the object bursts into
            // particles at 640/256, 2.5 times normal speed, and disappears.
            if((this.charge & 0x8000) == 0) {
               if((this.charge & 16383) == 0) {
                  this.emitParticles(640);
                  this.enabled = false;
                  GameScene.spawnEffect(this.position[0], this.position[1], 1);
                  AudioPlayer.playCue(7);
                  break;
               }

               --this.charge;
               break;
            }

            // wobble around the anchor position
            this.position[0] = this.anchorPosition[0] + (HugoCC.sineTable[this.swayPhase * 1091 >> 8 & HugoCC.sineTable.length - 1] >> 7);
            this.position[1] = this.anchorPosition[1] + (HugoCC.sineTable[this.swayPhase * 1395 >> 8 & HugoCC.sineTable.length - 1] >> 7);
            ++this.swayPhase;
            break;
         case 4: {
            boolean playerNear = false;
            // Charging needs overlapping masks, a squared distance under 3136 and ability bit 1.
            if(CollisionUtil.masksOverlap(this.tileMask, GameScene.player.tileMask) && CollisionUtil.squaredDistance(this.position, GameScene.player.position) < 3136L && (GameScene.abilityFlags & 1) != 0) {
               playerNear = true;
            }

            if(playerNear) {
               if(this.charge != 256) {
                  // Here swayPhase is a timer: from 1 it goes to 0, then to -1, which spawns one
                  // effect and resets it to 1, so effects come every second tick at a random
                  // fraction of the way to the player.
                  --this.swayPhase;
                  if(this.swayPhase < 0) {
                     this.swayPhase = 1;
                     int fraction = HugoCC.random.nextInt() & 255;
                     int x = this.position[0] + ((GameScene.player.position[0] - this.position[0]) * fraction >> 8);
                     int y = this.position[1] + ((GameScene.player.position[1] - this.position[1]) * fraction >> 8);
                     GameScene.spawnEffect(x + (HugoCC.random.nextInt() & 4095) - 2048, y + (HugoCC.random.nextInt() & 4095) - 2048, 2);
                  }

                  // Adding 4 per tick fills 0 to 256 in 64 ticks; at 256 neither branch runs
                  // again, so a full charge stays until applyEffect reduces it.
                  this.charge += 4;
                  if(this.charge >= 256) {
                     this.state = 1;
                     this.charge = 256;

                     for(int i = 0; i < 4; ++i) {
                        GameScene.spawnEffectDelayed(this.position[0] + (HugoCC.random.nextInt() & 4095) - 2048, this.position[1] + (HugoCC.random.nextInt() & 4095) - 2048, 2, 1 + i);
                     }
                  } else {
                     this.showPopup = true;
                  }
               }
            } else if(this.charge < 256) {
               // Away from the player a partial charge drains by 4 per tick.
               this.state = 0;
               this.charge -= 4;
               if(this.charge <= 0) {
                  this.charge = 0;
                  this.state = 0;
               } else {
                  this.showPopup = true;
               }
            }

            // The frame is charge as a share of frameCount: 8 frames at charge 100 gives frame 3,
            // and 256 clamps to the last frame.
            this.frame = sprites[this.spriteId].frameCount * this.charge >> 8;
            if(this.frame >= sprites[this.spriteId].frameCount) {
               this.frame = sprites[this.spriteId].frameCount - 1;
            }
            break;
         }
         case 12:
            // Bit 0x8000 marks a permanent type 12.
            if((this.charge & 0x8000) != 0) {
               break;
            }
            // not a permanent pickup: counts down like types 10 and 11
         case 10:
         case 11:
            // Sparkles every 8 ticks while counting down; the object disappears when charge passes
            // below 0, so 288 lasts 289 ticks.
            --this.charge;
            if(this.charge < 0) {
               this.enabled = false;
            } else {
               if((this.charge & 7) == 0) {
                  for(int i = 0; i < 4; ++i) {
                     GameScene.spawnEffectDelayed(this.position[0] + (HugoCC.random.nextInt() & 4095) - 2048, this.position[1] + (HugoCC.random.nextInt() & 4095) - 2048, 2, 1 + i);
                  }
               }

               this.position[0] = this.anchorPosition[0] + (HugoCC.sineTable[this.swayPhase * 1091 >> 8 & HugoCC.sineTable.length - 1] >> 7);
               this.position[1] = this.anchorPosition[1] + (HugoCC.sineTable[this.swayPhase * 1395 >> 8 & HugoCC.sineTable.length - 1] >> 7);
               ++this.swayPhase;
            }
         }
      } else if(this.type == 6 && (GameScene.abilityFlags & 4) != 0 && (GameScene.abilityFlags & 8) == 0) {
         this.enabled = true;

         for(int i = 0; i < 4; ++i) {
            GameScene.spawnEffectDelayed(this.position[0] + (HugoCC.random.nextInt() & 4095) - 2048, this.position[1] + (HugoCC.random.nextInt() & 4095) - 2048, 2, 1 + i);
         }

         return;
      }

   }

   /**
    * Fires four type-0 objects in random directions, owned by this object's owner so that unit is
    * skipped. Speed is 320..383 times scale over 256, so scale 640 gives 800 to 957; they start at
    * height 256..319 with upward speed 384..511. The second velocity component reads the table 32
    * steps on, wrapping at 128.
    */
   private void emitParticles(int scale) {
      for(int i = 0; i < 4; ++i) {
         int angle = HugoCC.random.nextInt() & 127;
         int speed = ((HugoCC.random.nextInt() & 63) + 320) * scale >> 8;
         int[] velocity = new int[]{speed * HugoCC.sineTable[angle] >> 7, speed * HugoCC.sineTable[angle + 32 & 127] >> 7, 384 + (HugoCC.random.nextInt() & 127)};
         CollisionUtil.spawnBullet(new int[]{this.position[0], this.position[1], 256 + (HugoCC.random.nextInt() & 63)}, velocity, 0, this.owner);
      }

   }

   public final void render(Graphics graphics) {
      this.onScreen = false;
      // onScreen is cleared each frame and set only from the sprite paint result.
      if(this.enabled && (typeFlags[this.type] & 2048) != 0 && CollisionUtil.masksOverlap(this.tileMask, GameScene.cameraOutput)) {
         if(sprites != null) {
            // Positions carry 8 fractional bits; subtracting halfSize puts the sprite's centre on
            // the position.
            this.screenPosition[0] = (this.position[0] >> 8) - GameScene.displayX;
            this.screenPosition[1] = (this.position[1] >> 8) - GameScene.displayY;
            if(sprites[this.spriteId] != null && this.spriteId < sprites.length && this.frame >= 0) {
               sprites[this.spriteId].setFrame(this.frame);
               sprites[this.spriteId].setPosition(this.screenPosition[0] - this.halfSize[0], this.screenPosition[1] - this.halfSize[1]);
               if(this.type == 8) {
                  // Type 8 is mirrored by value bit 0x10000.
                  boolean mirrored = (this.value & 0x10000) != 0;
                  this.onScreen = sprites[this.spriteId].paintMirrored(graphics, mirrored);
               } else {
                  this.onScreen = sprites[this.spriteId].paintIfVisible(graphics);
               }
            }

            if(this.type == 4 && this.showPopup) {
               // The bar shows only on ticks where update set showPopup, so it disappears once the
               // charge stops changing.
               MainCanvas.drawProgressBar(graphics, this.screenPosition[0], this.screenPosition[1] + this.halfSize[1] - 6, 16, 3, this.charge, 3274499, false);
               this.showPopup = false;
            }

            // Digits appear only while counting down with neither 0x8000 nor 0x4000 set.
            if(this.type == 3 && (this.charge & 0xc000) == 0) {
               // two-digit countdown next to the sprite
               // charge>>2 gives the shown count: 37 shows 9, 200 shows 50.
               int shown = this.charge >> 2;
               int tens = shown % 100 / 10;
               int ones = shown % 10;
               // The ones digit sits up and left of the sprite, and the tens digit sits to its
               // left, overlapping by 2 pixels; a zero tens digit is not drawn.
               int x = this.screenPosition[0] - sprites[this.spriteId].width;
               int y = this.screenPosition[1] - sprites[this.spriteId].height;
               GameScene.counterIcon.setPosition(x, y);
               GameScene.counterIcon.setFrame(ones);
               GameScene.counterIcon.paintIfVisible(graphics);
               if(tens != 0) {
                  x -= GameScene.counterIcon.width - 2;
                  GameScene.counterIcon.setPosition(x, y);
                  GameScene.counterIcon.setFrame(tens);
                  GameScene.counterIcon.paintIfVisible(graphics);
               }
            }
         } else {
            // Fallback marker used while no sprites are loaded.
            graphics.setColor(16776960);
            graphics.drawRect(this.screenPosition[0] - 1, this.screenPosition[1] - 1, 3, 3);
         }
      }

   }

   /**
    * Draws the sprite mapped to a type index at screen x and y, with no entity involved.
    */
   public static void paintIcon(Graphics graphics, int index, int x, int y, int frame) {
      if(index < spriteIndex.length && sprites != null) {
         int spriteIdx = spriteIndex[index];
         if(sprites[spriteIdx] != null) {
            if(0 >= sprites[spriteIdx].frameCount) {
               frame = sprites[spriteIdx].frameCount - 1;
            }

            sprites[spriteIdx].setFrame(frame);
            sprites[spriteIdx].setPosition(x, y);
            sprites[spriteIdx].paint(graphics);
         }
      }

   }

   /**
    * Looks up each slot by its name plus .kspr; this must run before setTypeAndValue.
    */
   public static void loadSprites() {
      sprites = new Sprite2[spriteNames.length];

      for(int i = 0; i < spriteNames.length; ++i) {
         sprites[i] = SpriteLoader.findSprite(spriteNames[i] + ".kspr");
      }

   }

   /**
    * Drops every reference, so render draws only fallback markers until loadSprites runs again.
    */
   public static void releaseSprites() {
      if(sprites != null) {
         for(int i = 0; i < sprites.length; ++i) {
            sprites[i] = null;
         }

         sprites = null;
      }

   }
}
