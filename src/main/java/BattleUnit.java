/*
 * Simulates and draws three kinds of units on a cave map, with positions in 8.8 fixed-point pixels
 * and 32-pixel tiles: a keyboard-driven ship (type 1), AI ships (type 2) and catapult turrets
 * (type 3) that may stand on a tower and slide along a rail. configure decodes a map-cell value
 * into sprites, stats scaled by GameScene.difficulty, and behaviour flags that stay in value and
 * are read again later. Each tick, updateAi chooses a target, targetHeading and inRange, and
 * updateState turns, thrusts, fires through tryFire, moves with wall clipping, ages the trail and
 * rebuilds the tile mask. The render methods reuse that tile mask to skip units off camera.
 * reloadTimer is shared: updateState counts it down and tryFire sets it.
 */
import javax.microedition.lcdui.Graphics;

// BattleUnit Class
//------------------------------------------------------------------------------
public final class BattleUnit extends ActorState 
{
	/**
	 * Turret wind-up counter advanced once per tick by updateAim; the drawn frame is animFrame >>
	 * 1, so each sprite frame shows for two ticks.
	 */
	private int animFrame;
	/**
	 * Index into GameScene.pieces of the current patrol waypoint; -1 makes updateAi ask
	 * findNextSlot for a first one.
	 */
	private int patrolIndex;
	/**
	 * Facing in 256 steps per full turn. Thrust, firing and drawing always mask the value, so the
	 * player's heading, which is never wrapped, still works.
	 */
	private int heading;
	/**
	 * Set by updateAi in the range 0..255; updateAim turns heading towards it.
	 */
	private int targetHeading;
	private int turnRate;
	private int thrustForce;
	/**
	 * Ticks spent out of range while attacking; once it passes giveUpTicks, the unit abandons or
	 * goes idle.
	 */
	private int idleTicks;
	private int giveUpTicks;
	/**
	 * For the player it only means the cannon is reloaded; for AI units it gates firing in
	 * updateAim.
	 */
	private boolean inRange;
	/**
	 * When true, updateAim applies thrust along the current heading every tick.
	 */
	private boolean tracking;
	private boolean patrols;
	/**
	 * Set by setSelected; makes renderOverlay draw the health bar.
	 */
	private boolean showBar;
	/**
	 * Enemy pairs with a type-4 piece whose low byte equals bits 8..15 of value (map flag
	 * 0x80000).
	 */
	private boolean linked;
// Trail points
//------------------------------------------------------------------------------
private int[] trailPoints = null;
/**
 * Four ints per particle: two points (x1,y1,x2,y2) that start together and spread apart.
 */
private int[] trailScreenPoints = null;
/**
 * Two shorts per particle: the velocity the first point moves by, and the second point moves
 * against.
 */
private short[] trailVelocities = null;
/**
 * Remaining life per particle; 30 at spawn, and only particles above zero are moved or drawn.
 */
private short[] trailAges = null;
/**
 * Countdown between particle spawns; reset to 2, so a new particle appears every third tick.
 */
private int trailTimer;

	/**
	 * Tile coordinates, rebuilt each updateState as position >> 8 >> 5.
	 */
	public int tileX;
	public int tileY;
	/**
	 * 256 is full health; heavy enemies start with 512.
	 */
	public int health;
	/**
	 * Counts down once per tick in updateState; tryFire works only at zero or below and then
	 * reloads it to reloadTime.
	 */
	public int reloadTimer;
	public int reloadTime;
	private GameEntity overlay;
	/**
	 * Unit this enemy or turret chases and fires at.
	 */
	private ActorState target;
	/**
	 * Piece found by updateAi for linked enemies; while its charge is nonzero, the enemy attacks
	 * it.
	 */
	private ActorState linkedTarget;
	private Sprite2 sprite;
	private Sprite2 towerSprite;
	private Sprite2 railSprite;

	/**
	 * Sprite shared by all units for the state icon, loaded by loadIcons; renderOverlay draws
	 * nothing while it is null.
	 */
	private static Sprite2 enemyIcons = null;

	// Physical Movement Data
	//--------------------------------------------------------------------------
	private int[] originPos = null;
	/**
	 * Turret collision centre passed to computeTileMask. It is moved off position by the tower and
	 * rail so the mask covers those parts too.
	 */
	private int[] endPos = null;
	/**
	 * Turret half-extent in pixels for the tile mask: half the sprite, doubled with a tower, grown
	 * by half the rail length.
	 */
	private int[] pivotPos = null;
	/**
	 * Tower part offsets in pixels: [0],[1] and [2],[3] place the two side parts, and [4],[5] is
	 * their sum, giving the top part.
	 */
	private int[] towerOffsets = null;
	/**
	 * Pixel step between drawn rail segments, along the rail's axis.
	 */
	private int railDx;
	private int railDy;
	/**
	 * Turret slide speed along the rail, limited to swingMin..swingMax in fixed-point position
	 * units.
	 */
	private int swingVelocity;
	private int swingMin;
	private int swingMax;
	private static int swingStep;
	/**
	 * Indexed by type; only types 1 and 2 report as moving.
	 */
	private static final boolean[] movingTypes = { false, true, true, false };

	// Initialization and Cleanup
	//--------------------------------------------------------------------------
	static
	{
		swingStep = 48;
	}
	/**
	 * Starts disabled. reloadTime 32 and giveUpTicks 64 remain whenever GameScene.difficulty
	 * matches none of the cases 0..2 in configure.
	 */
	public BattleUnit()
	{
		this.target = null;
		this.overlay = null;
		this.linkedTarget = null;
		this.sprite = null;
		this.towerSprite = null;
		this.railSprite = null;
		this.reloadTime = 32;
		this.giveUpTicks = 64;
		this.towerOffsets = null;
		this.trailPoints = null;
		this.trailScreenPoints = null;
		this.trailVelocities = null;
		this.trailAges = null;
		this.originPos = null;
		this.endPos = null;
		this.pivotPos = null;

		this.enabled = false;
	}
	/**
	 * x and y are tile coordinates: x << 13 is x * 32 pixels * 256, so tile 3 becomes 24576, which
	 * is pixel 96. previousPosition is set equal, so the first clip sweep in move has zero length.
	 */
	public final void configure(
	       final int unitType,
	       final int x,
	       final int y,
	       final int mapCell)
	{
		this.target = null;
		this.type = unitType;
		super.position[0] = super.previousPosition[0] = x << 13;
		super.position[1] = super.previousPosition[1] = y << 13;
		// The whole map cell is kept; setSelected, updateAi, tryFire and the render methods read
		// its flag bits from value later.
		super.value               = mapCell;
		this.idleTicks        = 0;
		this.reloadTimer      = 0;
		this.health           = 256;
		super.velocity[0]      = super.velocity[1] = 0;
		switch (this.type)
		{
		case 1:
			{
				// Setup trail rendering
			this.allocTrail(5);

				// Player Ship
				//--------------------------------------------------------------
			this.sprite = SpriteLoader.findSprite("ship01.kspr");
			this.sprite.setViewOffset(sprite.width >> 1, sprite.height >> 1);
			super.halfSize[0] = this.sprite.width >> 1;
			super.halfSize[1] = this.sprite.height >> 1;
			// With turnRate 8, one full 256-step turn takes 32 ticks of holding a rotate key.
			this.thrustForce = 18;
			this.turnRate = 8;
				// Easier difficulty reloads faster for the player: 26, 32 or 38 ticks.
				switch (GameScene.difficulty)
				{
				case 0:
					this.reloadTime = 26;
					break;
				case 1:
					this.reloadTime = 32;
					break;
				case 2:
					this.reloadTime = 38;
					break;
				}
				// The player's starting facing comes from the low byte of the map cell.
				this.heading = mapCell & 0xff;
			this.trailTimer = 0;
				// The muzzle and collision radius is 192/512 of the sprite width, so a
				// 32 pixel sprite gives 12.
				this.radius = (this.sprite.width * 192) >> 9;
			}
			break;
		case 2:
			{
			this.allocTrail(5);

				// Enemy Ship
				//--------------------------------------------------------------
				// 'turnRate' sets how fast the ship turns.
				//--------------------------------------------------------------
			if ((mapCell & 0x100000) == 0)
			{
				this.sprite = SpriteLoader.findSprite("ship02.kspr");
					this.turnRate = 0x100;
					this.thrustForce = 0x100;
			}
				else
				{
					this.sprite = SpriteLoader.findSprite("ship03.kspr");
					this.turnRate = 0x60;
					this.health = 512;
					this.thrustForce = 0x100 - 0x20;
				}
			this.sprite.setViewOffset(sprite.width >> 1, sprite.height >> 1);
			super.halfSize[0] = this.sprite.width >> 1;
			super.halfSize[1] = this.sprite.height >> 1;
				switch (GameScene.difficulty)
				{
				case 0:
					this.reloadTime = 48;
					this.giveUpTicks = 48;
					// For enemies, thrustForce becomes a fraction of 12..14 in 256 of its base and
					// turnRate is scaled down the same way; e.g. 0x100 * 12 >> 8 = 12
					// and 0x100 << 3 >> 8 = 8.
					this.thrustForce = 12 * this.thrustForce >> 8;
					this.turnRate = this.turnRate << 3 >> 8;
					break;
				case 1:
					this.reloadTime = 43;
					this.giveUpTicks = 64;
					this.thrustForce = 13 * this.thrustForce >> 8;
					this.turnRate = this.turnRate * 7 >> 8;
					break;
				case 2:
					this.reloadTime = 38;
					this.giveUpTicks = 128;
					this.thrustForce = 14 * this.thrustForce >> 8;
					this.turnRate = this.turnRate * 6 >> 8;
					break;
				}

				this.radius = (this.sprite.width * 192) >> 9;

				// Flag 0x10000 makes the enemy start following waypoints (state 1). patrolIndex -1
				// lets updateAi pick the first slot, while other enemies start in state 0, where
				// move skips the nudge and stops small drift.
				if ((mapCell & 0x10000) != 0)
				{
					this.patrols = true;
					this.patrolIndex = -1;
					this.state = 1;
				}
				else
				{
					this.patrols = false;
					this.state = 0;
				}

				// The linked piece is found lazily by updateAi, so pieces need not exist yet when
				// configure runs.
				if((mapCell & 0x80000) != 0)
				{
					this.linked = true;
					this.linkedTarget = null;
				}
				else
			{
					this.linked = false;
			}
			}
			break;
	case 3:
		{
			// Catapult turret with optional tower and rail
			//--------------------------------------------------------------------
			this.originPos = new int[2];
			this.endPos = new int[2];
			this.pivotPos = new int[2];

			this.originPos[0] = this.endPos[0] = super.position[0];
			this.originPos[1] = this.endPos[1] = super.position[1];

			// Here flag 0x10000 only picks the sprite variant, unlike the patrol meaning it has
			// for enemies.
			if ((mapCell & 0x10000) == 0)
			{
				this.sprite = SpriteLoader.findSprite("Catapult01.kspr");
			}
			else
			{
				this.sprite = SpriteLoader.findSprite("Catapult02.kspr");
			}
			this.sprite.setViewOffset(this.sprite.width >> 1, this.sprite.height >> 1);
			// Both halfSize and pivotPos are in pixels; the later shifts by 8 turn them into fixed
			// point when moving endPos.
			super.halfSize[0] = this.pivotPos[0] = this.sprite.width >> 1;
			super.halfSize[1] = this.pivotPos[1] = this.sprite.height >> 1;

				// Turrets reload faster and persist longer at higher difficulty: 64/48/20 ticks to
				// reload, 48/64/128 ticks before giving up.
				switch (GameScene.difficulty)
				{
				case 0:
					this.reloadTime = 64;
					this.giveUpTicks = 48;
					break;
				case 1:
					this.reloadTime = 48;
					this.giveUpTicks = 64;
					break;
				case 2:
					this.reloadTime = 20;
					this.giveUpTicks = 128;
					break;
				}

				// Initial heading from the orientation bits
				this.heading = (mapCell & 0x03) << 6;

			this.radius = (this.sprite.width * 192) >> 9;

			int orientation = mapCell & 0x03;
			// Flag 0x20000 adds a tower.
			if ((mapCell & 0x20000) != 0)
			{
				// Add sprite handlers for tower
				//----------------------------------------------------------------
				this.towerSprite = SpriteLoader.findSprite("Tower01.kspr");
				this.towerSprite.setViewOffset(this.towerSprite.width >> 1, this.towerSprite.height >> 1);
				this.towerOffsets = new int[6];

				// Tower part offsets and the shifted collision centre
				//----------------------------------------------------------------
				switch(orientation)
				{
				case 0:
					this.towerOffsets[0] = -this.towerSprite.width;
					this.towerOffsets[3] = +this.towerSprite.height;

					this.endPos[0] -= this.halfSize[0] << 8;
					this.endPos[1] += this.halfSize[1] << 8;
					break;
				case 1:
					this.towerOffsets[1] = -this.towerSprite.height;
					this.towerOffsets[2] = -this.towerSprite.width;

					this.endPos[0] -= this.halfSize[0] << 8;
					this.endPos[1] -= this.halfSize[1] << 8;
					break;
				case 2:
					this.towerOffsets[0] = this.towerSprite.width;
					this.towerOffsets[3] = -this.towerSprite.height;

					this.endPos[0] += this.halfSize[0] << 8;
					this.endPos[1] -= this.halfSize[1] << 8;
					break;
				case 3:
					this.towerOffsets[1] = +this.towerSprite.height;
					this.towerOffsets[2] = +this.towerSprite.width;

					this.endPos[0] += this.halfSize[0] << 8;
					this.endPos[1] += this.halfSize[1] << 8;
					break;
				}

				// Doubling the half-extent makes the tile mask span the full sprite size around
				// the shifted centre, so it covers both the turret and its tower.
				this.pivotPos[0] = this.pivotPos[0] << 1;
				this.pivotPos[1] = this.pivotPos[1] << 1;

				this.towerOffsets[4] = this.towerOffsets[0] + this.towerOffsets[2];
				this.towerOffsets[5] = this.towerOffsets[1] + this.towerOffsets[3];
			}
			else
			{
				this.towerSprite = null;

				// Turret without Tower
				//----------------------------------------------------------------
			}

			// Flag 0x40000 adds a rail the turret slides along in updateAi.
			if ((mapCell & 0x40000) != 0)
			{
				this.railSprite = SpriteLoader.findSprite("RailRoad.kspr");
				this.railSprite.setViewOffset(this.railSprite.width>>1,
					                                  this.railSprite.height >> 1);

				// Rail length in segments and the swing limits
				//----------------------------------------------------------------
				int size = (mapCell >> 8) & 0xFF;
				if ( size < 1 )
				{
					size = 1;
				}

				// The slide range spans size rail widths from the start position. endPos moves by
				// half the rail length (the << 7 is half of << 8), and pivotPos grows by the same
				// half. With height 16 and size 4, endPos moves 64 << 7 = 8192, which is 32
				// pixels. Orientations 0 and 2 run along y, and 1 and 3 along x.
				switch(orientation)
				{
				case 0:
					this.railDx = 0;
					this.railDy = -this.railSprite.height;
					this.swingMin = super.position[1] - ((this.railSprite.width * size) << 8);
					this.swingMax = super.position[1];
					this.endPos[1] -= (this.railSprite.height * size) << 7;
					this.pivotPos[1] += (this.railSprite.height * size) >> 1;
					break;
				case 1:
					this.railDx = this.railSprite.width;
					this.railDy = 0;
					this.swingMin = super.position[0];
					this.swingMax = super.position[0] + ((this.railSprite.width * size) << 8);
					this.endPos[0] += (this.railSprite.height * size) << 7;
					this.pivotPos[0] += (this.railSprite.height * size) >> 1;
					break;
				case 2:
					this.railDx = 0;
					this.railDy = this.railSprite.height;
					this.swingMin = super.position[1];
					this.swingMax = super.position[1] + ((this.railSprite.width * size) << 8);
					this.endPos[1] += (this.railSprite.height * size) << 7;
					this.pivotPos[1] += (this.railSprite.height * size) >> 1;
					break;
				case 3:
					this.railDx = -this.railSprite.width;
					this.railDy = 0;
					this.swingMin = super.position[0] - ((this.railSprite.width * size) << 8);
					this.swingMax = super.position[0];
					this.endPos[0] -= (this.railSprite.height * size) << 7;
					this.pivotPos[0] += (this.railSprite.height * size) >> 1;
					break;
				}
			}
			else
			{
				this.railSprite = null;
			}
		}
		break;
		}

		super.initialize();
	}
	/**
	 * Disables the unit and drops its sprites and arrays; configure must run again before updating
	 * or drawing, because those methods dereference them.
	 */
	public final void reset()
	{
		super.enabled = false;
		this.sprite = null;
		this.towerSprite = null;
		this.railSprite = null;
		this.overlay = null;
		this.trailAges = null;
		this.trailVelocities = null;
		this.trailPoints = null;
		this.trailScreenPoints = null;
		this.originPos = null;
		this.endPos = null;
		this.pivotPos = null;
		this.towerOffsets = null;
	}
	public final void getPosition(final int[] outPos)
	{
		outPos[0] = super.position[0];
		outPos[1] = super.position[1];
	}
	/**
	 * Disabled units report type 0, so callers see dead units the same as type 0.
	 */
	public final int getType()
	{
		if(super.enabled)
		{
			return this.type;
		}
		return 0;
	}
	public final boolean isMoving()
	{
		if (movingTypes[this.type] && this.enabled)
		{
			return true;
		}
		return false;
	}
	/**
	 * Selecting a turret, or an enemy with flag 0x20000, switches it to attack (state 2). It aims
	 * at the player unless it already has a target. showBar follows the selection either way.
	 */
	public final void setSelected(final boolean selected)
	{
		if ( selected )
		{
			switch( this.type)
			{
			case 2:
				{
				if((super.value&0x20000)!=0)
				{
					this.state      = 2;
					this.idleTicks  = 0;
					if(this.target==null)
					{
					this.target = GameScene.player;
				}
				}
			}
			break;
			case 3:
				{
					this.state      = 2;
					this.idleTicks  = 0;
					if(this.target==null)
					{
						this.target = GameScene.player;
		}
	}
	break;
	}
		}
		this.showBar = selected;
	}
	/**
	 * Knockback first. Fixed bullets push along a quarter of their velocity; others push away from
	 * the bullet by a quarter of the offset, so a bullet 1024 units to the right reduces
	 * velocity[0] by 256.
	 */
	public final void takeDamage(final GameEntity bullet)
	{
		final int damage = bullet.getDamage();
		if (damage > 0)
		{
			if(bullet.isFixed())
			{
			super.velocity[0] += bullet.velocity[0] >> 2;
			super.velocity[1] += bullet.velocity[1] >> 2;
			}
			else
			{
				super.velocity[0] -= (bullet.position[0]-super.position[0])>>2;
				super.velocity[1] -= (bullet.position[1]-super.position[1])>>2;	
			}
			this.health -= damage;
			if (this.type == 1)
			{
				GameScene.redrawFlags |= GameScene.redrawEnergy;
				// With ability bit 2 the player has a 64-in-256 chance, since the random low byte
				// must be below 64, of firing a shot behind itself relative to its velocity. It
				// then clears that bit so it happens once.
				if((GameScene.abilityFlags & 2)!=0)
				{
					if((HugoCC.random.nextInt()&0xff)<64)
					{
						int[] direction=new int[2];
						CollisionUtil.normalize(super.velocity,direction);
						int[] shotPos=new int[2];
						shotPos[0]=super.position[0]-((direction[0]*super.radius)<<1);
						shotPos[1]=super.position[1]-((direction[1]*super.radius)<<1);
						GameScene.abilityFlags&=0xfffd;
						CollisionUtil.spawnBulletAt(shotPos,direction,12,32768,null);
						// Four delayed effects with staggered delays 1..4. The random offsets lie
						// in -4096..4095, about 16 pixels either side.
						for(int i=0;i<4;i++)
						{
							GameScene.spawnEffectDelayed(
							super.position[0]+(HugoCC.random.nextInt() & 0x1fff)-0x1000, 
							super.position[1]+(HugoCC.random.nextInt() & 0x1fff)-0x1000,
							2,
							i+1);
						}
					}
				}
			}
			// Health is clamped to zero on death, so the bar never draws a negative value.
			if (this.health <= 0)
			{
				this.health = 0;
				super.enabled = false;
				for(int i=0;i<4;i++)
				{
				GameScene.spawnEffectDelayed(
					super.position[0]+(HugoCC.random.nextInt() & 0x1fff)-0x1000, 
					super.position[1]+(HugoCC.random.nextInt() & 0x1fff)-0x1000,
					1, i+1);
				}
				if (this.type != 1)
				{
					if (this.type == 2)
					{
						MainCanvas.score += 200;
						int chance = HugoCC.random.nextInt();
						int[] vel = { 0, 0 };
						// The pickup drop depends on score: past 10000 plus 5000 per difficulty level,
						// an odd random value drops item 3; otherwise bit 1 picks item 10 or 11.
						if ( MainCanvas.score >= (10000 + GameScene.difficulty*5000) && (chance & 0x01) != 0 )
						{
							CollisionUtil.spawnBulletAt(
								super.position, 
								vel, 
								3, 
								255, 
								this);
						}
						else
						{
						if ((chance & 0x02) != 0)
						{
							CollisionUtil.spawnBullet(
								super.position, 
											vel, 
											10, 
								this);
						}
						else
						{
								CollisionUtil.spawnBullet(
								super.position, 
											vel, 
											11, 
								this);
							}
						}
				}
					else if (this.type == 3)
				{
						MainCanvas.score += 500;
					}
				}
			}
			// Hit by an owned bullet, any non-player unit turns on the shooter and resets its
			// give-up count, even if this hit killed it.
			if (bullet.owner != null && this.type != 1)
			{
				this.state = 2;
				this.target = bullet.owner;
				this.idleTicks = 0;
			}
		}
	}
	/**
	 * Runs once per tick. It reads the targetHeading and inRange that updateAi stored and rebuilds
	 * the tile mask from the new position.
	 */
	public final void updateState()
	{
		if (super.enabled)
		{
			if (this.reloadTimer > 0)
			{
				--this.reloadTimer;
				if (this.type == 1)
				{
					GameScene.redrawFlags |= GameScene.redrawCannon;
				}
			}
			switch (this.type)
			{
			case 1:
				{
				int newHeading = this.heading;
				int turnStep    = this.turnRate;
				int force       = this.thrustForce;

				boolean moved   = false;
				// Ability bit 2 boosts the player's turn by 2 and thrust by 4 per tick.
				if((GameScene.abilityFlags & 2)!=0)
				{
					turnStep+=2;
					force+=4;
				}

					// Handle Rotation
					if (HugoCC.isKeyDown(1))
					{
				newHeading += turnStep;
					}
				if (HugoCC.isKeyDown(0))
				{
				newHeading -= turnStep;
				}
				this.heading = newHeading;

				// Apply Thrust
				int angle = -newHeading >> 1;
				if (HugoCC.isKeyDown(4))
				{
						super.velocity[0] += (force * HugoCC.sineTable[(angle + 32) & 0x7f]) >> 7;
						super.velocity[1] += (force * HugoCC.sineTable[(angle + 64) & 0x7f]) >> 7;
						moved = true;
					}

					// Handle Fire Control
					if (HugoCC.isKeyJustPressed(2) && this.tryFire())
					{
						moved = true;
					}

					// Ready to fire once reloaded
					if (this.reloadTimer <= 0)
					{
						this.inRange = true;
					}
					else
					{
						this.inRange = false;
					}

					this.move(moved);
					this.onScreen = true;
					// Visualize Propulsion
					this.updateTrail();
				}
				break;
			case 2:
				this.updateAim();
				if (CollisionUtil.masksOverlap(super.tileMask, GameScene.cameraOutput))
				{
					// screenPosition here is the value from the previous render or renderTrail
					// call.
					this.onScreen = this.sprite.isOnScreenAt(this.screenPosition[0],this.screenPosition[1]);
				}
				else
				{
					this.onScreen = false;
				}
				this.updateTrail();
				break;
			case 3:
				this.updateAim();
				if (CollisionUtil.masksOverlap(super.tileMask, GameScene.cameraOutput))
				{
				this.onScreen = this.sprite.isOnScreenAt(this.screenPosition[0],this.screenPosition[1]);
				}
				else
				{
					this.onScreen = false;
				}
				break;
			}
			// Fixed point to pixels (>> 8), then pixels to 32-pixel tiles (>> 5); position 24576
			// gives pixel 96, which is tile 3.
			this.tileX = super.position[0] >> 8;
			this.tileX = this.tileX >> 5;
			this.tileY = super.position[1] >> 8;
			this.tileY = this.tileY >> 5;
			if (this.type != 3)
			{
				CollisionUtil.computeTileMask(super.position, super.halfSize, super.tileMask);
			}
			else
			{
				// A turret's mask uses endPos and pivotPos so that the tower and rail are
				// included.
				CollisionUtil.computeTileMask(this.endPos, this.pivotPos, super.tileMask);
			}
		}
	}
	/**
	 * Enemies turn at most turnRate per tick, thrust while tracking and fire only when aligned and
	 * in range. Turrets instead play a wind-up animation and fire from its last frame.
	 */
	private void updateAim()
	{
		boolean moved = false;
		switch (this.type)
		{
		case 2:
			{
				// clampTurn turns the heading towards targetHeading by at most turnRate per tick.
				// Enemies fire only once the heading matches exactly.
				if (this.heading != this.targetHeading)
				{
					this.heading = CollisionUtil.clampTurn(this.heading,this.targetHeading, this.turnRate);
				}
				if (this.tracking)
				{
					int angle = -this.heading >> 1;
					super.velocity[0] += (this.thrustForce * HugoCC.sineTable[(angle + 32) & 0x7f]) >> 7;
					super.velocity[1] += (this.thrustForce * HugoCC.sineTable[(angle + 64) & 0x7f]) >> 7;
					moved = true;
				}
				if (this.state == 2 && this.targetHeading == this.heading)
				{
					if (this.inRange)
					{
						if (this.tryFire())
						{
							moved = true;
						}
					}
				}
				this.move(moved);
				break;
			}
		case 3:
			{
				if (this.state == 2 && this.inRange)
				{
					// The cue plays once, at the start of the wind-up. updateAi resets animFrame
					// to 0 when reloadTimer reaches 1, so each reload starts a new wind-up.
					if (this.animFrame == 0)
					{
						AudioPlayer.playCue(6);
					}
					this.animFrame += 1;
					// With frameCount 4 the counter is held at 7 (frame 3). From then on tryFire
					// is called every tick, and reloadTimer decides when a shot leaves.
					if (this.animFrame >= (this.sprite.frameCount << 1))
					{
						this.animFrame = (this.sprite.frameCount << 1) - 1;
						this.tryFire();
					}
				}
				break;
			}
		}
	}
	/**
	 * Integrates one tick of motion with wall clipping and friction for ships; turrets move only
	 * by their rail slide in updateAi.
	 */
	private void move(final boolean thrusting)
	{
		// The scene-wide nudge applies to the player and to active enemies, not to enemies at rest
		// in state 0.
		if (this.state != 0 || this.type == 1)
		{
			super.velocity[0] += GameScene.nudge[0];
			super.velocity[1] += GameScene.nudge[1];
		}
		super.position[0] += super.velocity[0];
		super.position[1] += super.velocity[1];
		if (CaveMap.clipSegment(super.previousPosition,super.position,false)
		    != 0)
		{
			// When clipSegment reports a hit, velocity is rebuilt from the displacement actually
			// made, so speed into a wall is lost.
			super.velocity[0] = super.position[0] - super.previousPosition[0];
			super.velocity[1] = super.position[1] - super.previousPosition[1];
		}
		// Friction keeps 244/256 of the speed each tick, so 1000 becomes 953.
		super.velocity[0] = (super.velocity[0] * 244) >> 8;
		super.velocity[1] = (super.velocity[1] * 244) >> 8;
		// Idle enemies snap to rest once both components fall below 30, so they stop drifting.
		if (this.state == 0 && this.type != 1 && Math.abs(super.velocity[0]) < 30 && Math.abs(super.velocity[1]) < 30 && !thrusting)
		{
			super.velocity[0] = super.velocity[1] = 0;
		}
		// previousPosition must be updated last; the next clip test sweeps from here.
		super.previousPosition[0] = super.position[0];
		super.previousPosition[1] = super.position[1];
	}
	/**
	 * Chooses what each AI unit pursues. For enemies that is a linked piece, a target or a patrol
	 * waypoint, turned into targetHeading. For turrets it means sliding along the rail and
	 * tracking range and reload. updateAim then acts on the result.
	 */
	public final void updateAi()
	{
		if (super.enabled)
		{
			switch (this.type)
			{
			case 1:
				break;
		case 2:
			{
				//----------------------------------------------------------------
				int tried = 0;
				if (GameScene.player != null)
				{
					int[] dir = null;
					if(this.linked)
					{
						if(this.linkedTarget==null)
						{
							// Resolve Linked Pair
							//--------------------------------------------------------
							this.tracking = false;

							for(int n=0;n<GameScene.pieces.length;n++)
							{
								if( GameScene.pieces[n].type != 4 ) continue;
								// A linked pair matches when the piece's low byte equals bits
								// 8..15 of this enemy's value.
								if( (GameScene.pieces[n].value & 0xff ) == ((this.value >>  8 & 0xff )) )
								{
									this.linkedTarget = GameScene.pieces[n];
									break;
								}
							}
						}
						else
						{
							// Query Linked Icon
							//--------------------------------------------------------
							if( ((GameEntity)this.linkedTarget).charge != 0 )
							{
								if( this.target != this.linkedTarget )
								{
									this.target = this.linkedTarget;
									this.state      = 2;
									this.idleTicks  = 0;

									if( (this.value & 0x20000) == 0 )
									{
										this.value |= 0x20000;
									}
								}
							}
							else
							{
								if( this.target == this.linkedTarget && this.state == 2 )
								{
									this.target = null;
									tried = 1;
								}
							}
						}
					}
					if (this.state == 2)
					{
						if (this.target != null)
						{
							if (!this.target.enabled)
							{
									this.target = null;
									tried = 1;
							}
							else
							{
								dir = this.target.position;
									this.tracking = true;
									// 6400 is 80 squared, the enemy attack range. Flag 0x40000 and
									// a linked target both stop the give-up count, so such enemies
									// pursue forever.
									if (CollisionUtil.squaredDistance(super.position,dir) > 6400L)
									{
										this.inRange = false;

										if( ( this.value & 0x40000 ) == 0 )
										{
											if( this.target != this.linkedTarget )
											{
										this.idleTicks++;
										if (this.idleTicks > giveUpTicks)
										{
										tried = 1;
									}
								}
							}
									}
									else
									{
										this.inRange = true;
										this.idleTicks = 0;
									}
								}
							}
							// After losing a target, patrollers resume their route, flag 0x40000
							// enemies go after the player, and the rest go idle.
							if (tried != 0)
							{
								if (this.patrols)
								{
									this.state = 1;
								}
								else
								{
								if( (this.value&0x40000) != 0 )
								{
									this.state = 2;
									this.target = GameScene.player;
								}
								else
								{
										this.state = 0;
									}
								}
							}
					}
					if (this.state == 0)
					{
							this.tracking = false;
					}
					if (this.state == 1)
					{
							// A non-patrolling enemy in state 1 goes straight for the player.
							if (!this.patrols)
							{
								this.target = GameScene.player;
								this.state  = 2;
							}
							else
							{
								if (this.patrolIndex == -1)
								{
									this.patrolIndex = 
										CollisionUtil.findNextSlot(this.patrolIndex,super.value & 0xff);
								}
								if (this.patrolIndex != -1)
								{
									this.tracking = true;
									dir = GameScene.pieces[this.patrolIndex].position;
									// 144 is 12 squared; within that distance of a waypoint the
									// enemy moves on to the next slot.
									if (CollisionUtil.squaredDistance(super.position,dir) < 144L)
									{
										this.patrolIndex = CollisionUtil.findNextSlot(this.patrolIndex, super.value & 0xff);
										dir = GameScene.pieces[this.patrolIndex].position;
									}
								}
							}
					}
					if (dir != null)
					{
						int angle = CollisionUtil.findDirectionIndex(super.position, dir);
						// -1 from findDirectionIndex stops thrust and ends the AI tick without
						// changing targetHeading.
						if (angle == -1)
						{
							this.tracking = false;
							return;
						}
						// Doubles the direction index and shifts it a quarter turn, wrapping into
						// 0..255; an index of 10 gives -44 + 256 = 212.
						this.targetHeading = (angle << 1) - 64;
						if (this.targetHeading < 0)
						{
							this.targetHeading += 256;
						}
					}
					else
					{
						this.tracking = false;
					}
				}
				return;
			}
			case 3:
				{
					if (this.state == 2)
				{
					if (this.target != null)
					{
							if (!this.target.enabled)
							{
								// A dead target is replaced by the player, so an attacking turret
								// never stays without a target.
								this.target = GameScene.player;
							}
							int[] dir = this.target.position;
							int dx = this.target.position[0] - super.position[0];
							int dy = this.target.position[1] - super.position[1];
							
							if( (this.value&0x40000)!=0)
							{
								// Orientations 0 and 2 slide along y and 1 and 3 along x, matching
								// the rail axis set in configure.
								switch((this.value & 0x03) & 1)
								{
								case 0:
									{
										// The turret accelerates by swingStep towards the target
										// only when it is more than 8 pixels off along the axis.
										// It damps to 224/256 each tick and stops dead at either
										// end of the rail.
										if(Math.abs(dy) > (8<<8) )
										{
											if(dy < 0)
											{
												this.swingVelocity -= swingStep;
											}
											else
											{
												this.swingVelocity += swingStep;
											}
										}
										this.swingVelocity = (this.swingVelocity * 224)>>8;
										super.position[1] += this.swingVelocity;

										if( super.position[1] < this.swingMin )
										{
											super.position[1] = this.swingMin;
											this.swingVelocity = 0;
										}
										if( super.position[1] > this.swingMax )
										{
											super.position[1] = this.swingMax;
											this.swingVelocity = 0;
										}
									}
									break;
								case 1:
									{
										if(Math.abs(dx) > (8<<8) )
										{
											if(dx < 0)
											{
												this.swingVelocity -= swingStep;
											}
											else
											{
												this.swingVelocity += swingStep;
											}
										}

										this.swingVelocity = (this.swingVelocity * 224)>>8;
										super.position[0] += this.swingVelocity;

										if( super.position[0] < this.swingMin )
										{
											super.position[0] = this.swingMin;
											this.swingVelocity = 0;
										}
										if( super.position[0] > this.swingMax )
										{
											super.position[0] = this.swingMax;
											this.swingVelocity = 0;
										}
									}
									break;
								}
							}

						// 12544 is 112 squared, the turret range. After giveUpTicks ticks out of range
						// the turret goes idle.
						if (CollisionUtil.squaredDistance(super.position,dir) > 12544L)
						{
							this.inRange = false;
							++this.idleTicks;
							if (this.idleTicks > giveUpTicks)
							{
									this.state = 0;
									return;
							}
						}
						else
						{
								// reloadTimer reaches 1 on the tick before the reload ends, so
								// resetting animFrame here restarts the wind-up that updateAim
								// runs once inRange is set.
								if( this.reloadTimer == 1 )
								{
									this.animFrame = 0;
								}

								if (this.reloadTimer <= 0)
								{
									this.inRange = true;
									this.idleTicks = 0;
								}
							}
						}
					}
					break;
				}
			}
		}
	}

	/**
	 * Fires one bullet along the heading if reloaded. It spends player ammo, plays the shot cue
	 * for ships, puts a muzzle effect at the nose, then reloads and recoils only if spawnBullet
	 * succeeds.
	 */
	private boolean tryFire()
	{
		if (this.reloadTimer <= 0)
		{
			if (this.type == 1)
			{
				// Each player shot costs one unit of ammo; at zero the player cannot fire.
				if (GameScene.ammo <= 0)
				{
					return false;
				}
				--GameScene.ammo;
				AudioPlayer.playCue(4);
			}
			else if (this.type == 2)
			{
				AudioPlayer.playCue(4);
			}
			int heading = -this.heading >> 1;
			int[] vel = 
			{ 
				(1344 * HugoCC.sineTable[(heading + 32) & 0x7f]) >> 7, 
				(1344 * HugoCC.sineTable[(heading + 64) & 0x7f]) >> 7, 
				1792 
			};
			int flags;
			// Bullet flags 7 for the player with ability bit 0x10 or for heavy enemies; all other
			// shots use 0.
			if ((this.type == 1 && (GameScene.abilityFlags & 0x10) != 0) || (this.type == 2 && (super.value & 0x100000) != 0))
			{
				flags = 7;
			}
			else
			{
				flags = 0;
			}
			GameScene.spawnEffect(
				super.position[0] + ((this.radius * 240 * HugoCC.sineTable[(heading + 32) & 0x7f]) >> 8), 
				super.position[1] + ((this.radius * 240 * HugoCC.sineTable[(heading + 64) & 0x7f]) >> 8),
				1);
			
			
			if ( CollisionUtil.spawnBullet(super.position, vel, flags, this))
			{
				// Reload and recoil apply only when the bullet actually spawned. Player recoil is
				// 48/56/64 of 256 of the bullet speed, depending on difficulty.
				this.reloadTimer = this.reloadTime;
				int force = 64;
				if (this.type == 1)
				{
					force = 48 + (8 * GameScene.difficulty);
				}
				super.velocity[0] -= (vel[0] * force) >> 8;
				super.velocity[1] -= (vel[1] * force) >> 8;
				return true;
			}
		}
		return false;
	}
	/**
	 * Draws a unit whose tile mask meets the camera, at its fixed-point position converted to
	 * screen pixels. The sprite frame is chosen from heading rounded to the nearest 8 steps:
	 * (angle >> 3) & 7 picks one of 8 frames in a quarter turn, and the quarter picks the
	 * rotation. Heading 70 gives angle 74, frame 1, quarter 1 and transform 2.
	 */
	public final void render(final Graphics g, final GameScene gs)
	{
		if (super.enabled && CollisionUtil.masksOverlap(super.tileMask, GameScene.cameraOutput))
		{
			this.screenPosition[0] = (super.position[0] >> 8) - GameScene.displayX;
			this.screenPosition[1] = (super.position[1] >> 8) - GameScene.displayY;

			switch (this.type)
			{
				// Type 0 has no sprite and is drawn as a red marker box with a circle of its
				// radius.
				case 0:
				{
					final int c = 0x00FF0000;
					g.setColor(c);
					g.drawRect(this.screenPosition[0] - 1, this.screenPosition[1] - 1, 3, 3);
					g.drawArc(this.screenPosition[0] - this.radius, this.screenPosition[1] - this.radius, this.radius << 1, this.radius << 1, 0, 360);
					break;
				}
				case 1:
				{
					if (this.sprite != null)
					{
						final int angle = this.heading + 4;
						this.sprite.setPosition(this.screenPosition[0], this.screenPosition[1]);
						this.sprite.setFrame((angle >> 3) & 0x07);
						this.sprite.paintTransformed(g, 3 - ((angle >> 6) & 0x03));
					}
					break;
				}
				case 2:
				{
					if (this.sprite != null && this.onScreen)
					{
						final int angle = this.heading + 4;
						this.sprite.setPosition(this.screenPosition[0], this.screenPosition[1]);
						this.sprite.setFrame((angle >> 3) & 0x07);
						this.sprite.paintTransformed(g, 3 - ((angle >> 6) & 0x03));
					}
					this.renderOverlay(g);
					break;
				}
				case 3:
				{
					if (super.enabled && this.sprite != null && this.onScreen)
					{
						final int angle = this.heading + 4;
						this.sprite.setPosition(this.screenPosition[0], this.screenPosition[1]);
						// Turret frames come from the wind-up counter, not from heading; the
						// heading only picks the rotation.
						this.sprite.setFrame(this.animFrame >> 1);
						this.sprite.paintTransformed(g, 3 - ((angle >> 6) & 0x03));
					}
					this.renderOverlay(g);
					break;
				}
			}
		}
	}
	/**
	 * Draws a turret's rail and tower from originPos. The rail is size+1 pieces: end caps (frame
	 * 2) at both ends with opposite rotations and straight pieces (frame 1) between, then the
	 * carriage (frame 0) at the current position.
	 */
	public final void renderRail(final Graphics g)
	{
		if(CollisionUtil.masksOverlap(super.tileMask,GameScene.cameraOutput))
		{
			if (this.type == 3)
			{
				final int angle = this.heading + 4;
				final int trans = (angle>>6)&0x03;
				int startX = (this.originPos[0]>>8) - GameScene.displayX;
				int startY = (this.originPos[1]>>8) - GameScene.displayY;
				int endX   = (this.position[0]>>8) - GameScene.displayX;
				int endY   = (this.position[1]>>8) - GameScene.displayY;

				if( ( this.value & 0x40000 ) != 0 && this.railSprite != null)
				{
					final int endRotate   = 3-trans;
					final int baseRotate  = (3-(trans+2))&0x03;
					int px = startX;
					int py = startY;
					
					int steps = (this.value >>  8 ) & 0xFF;
					if((steps)<1)
					{
						steps = 1;
					}
					for(int n=0;n<=steps;n++)
					{
						this.railSprite.setPosition(px,py);
						if( n == 0 )
						{
						this.railSprite.setFrame(2);
						this.railSprite.paintTransformed(g,baseRotate);
						}
						else
						{
							if( n == (steps) )
							{
								this.railSprite.setFrame(2);
								this.railSprite.paintTransformed(g,endRotate);
							}
							else
							{
								this.railSprite.setFrame(1);
								this.railSprite.paintTransformed(g,endRotate);
							}
						}
						px += this.railDx;
						py += this.railDy;	
					}
					this.railSprite.setFrame(0);
					this.railSprite.setPosition(endX,endY);
					this.railSprite.paintTransformed(g,endRotate);
				}
	
				if( ( this.value & 0x20000 ) != 0 && this.towerSprite != null)
				{
					this.towerSprite.setFrame(0);
					// Local Width
					this.towerSprite.setPosition(startX+this.towerOffsets[0],startY+this.towerOffsets[1]);				
					// Subtraction binds tighter than &, so this is (3 - (trans - 1)) & 3; trans 0
					// gives 4 & 3 = 0.
					this.towerSprite.paintTransformed(g,3-(trans-1)&0x03);
					// Local Length
					this.towerSprite.setPosition(startX+this.towerOffsets[2],startY+this.towerOffsets[3]);
					this.towerSprite.paintTransformed(g,3-(trans));
					this.towerSprite.setFrame(1);

					// Top
					this.towerSprite.setPosition(startX+this.towerOffsets[4],startY+this.towerOffsets[5]);			
					this.towerSprite.paintTransformed(g,3-(trans-1)&0x03);
				}
			}
		}
	}
	/**
	 * Draws the exhaust trail for ships. The first particle is joined to the ship centre and each
	 * later one to the previous particle, only while both are alive. Colour tracks age: 30 gives
	 * (153,158,168), fading towards (33,98,108).
	 */
	public final void renderTrail(final Graphics g, final GameScene gs)
	{
		if (this.type == 2||this.type==1)
		{
			if ( super.enabled && CollisionUtil.masksOverlap(super.tileMask, GameScene.cameraOutput))
			{
				this.screenPosition[0] = (super.position[0] >> 8) - GameScene.displayX;
				this.screenPosition[1] = (super.position[1] >> 8) - GameScene.displayY;

				if( this.type==1 )
				{
					// The player counts as on screen here so its trail is always drawn, even
					// before updateState has run.
					this.onScreen = true;
				}
			// Draw the trail
			//------------------------------------------------------------
			
			if( this.trailPoints != null )
			{
				if(this.onScreen)
				{
			for(int n = 0;n<this.trailAges.length;n++)
			{
							this.trailScreenPoints[n * 4] = (this.trailPoints[n * 4] >> 8) - GameScene.displayX;
							this.trailScreenPoints[(n * 4) + 1] = (this.trailPoints[n * 4 + 1] >> 8) - GameScene.displayY;
							this.trailScreenPoints[(n * 4) + 2] = (this.trailPoints[n * 4 + 2] >> 8) - GameScene.displayX;
							this.trailScreenPoints[(n * 4) + 3] = (this.trailPoints[n * 4 + 3] >> 8) - GameScene.displayY;

							if (n == 0)
						{
								if (this.trailAges[n] > 0)
							{
									g.setColor(0x21+(this.trailAges[n]<<2),0x62+(this.trailAges[n]<<1),0x6c+(this.trailAges[n]<<1));
									g.drawLine(this.screenPosition[0],this.screenPosition[1],this.trailScreenPoints[n*4],this.trailScreenPoints[n*4+1]);
									g.drawLine(this.screenPosition[0],this.screenPosition[1],this.trailScreenPoints[n*4+2],this.trailScreenPoints[n*4+3]);
							}
						}
						else if (this.trailAges[n] > 0 && this.trailAges[n - 1] > 0)
						{
							g.setColor(0x21+(this.trailAges[n]<<2),0x62+(this.trailAges[n]<<1),0x6c+(this.trailAges[n]<<1));
								g.drawLine(this.trailScreenPoints[(n * 4) - 4], this.trailScreenPoints[(n * 4) - 3],this.trailScreenPoints[n * 4], this.trailScreenPoints[(n * 4) + 1]);
								g.drawLine(this.trailScreenPoints[(n * 4) - 2], this.trailScreenPoints[(n * 4) - 1],this.trailScreenPoints[(n * 4) + 2], this.trailScreenPoints[n * 4 + 3]);
						}
					}
				}
			}
		}
	}
	}
	/**
	 * Draws the state icon at the sprite's top-left and, if selected, a 20x3 health bar. Heavy
	 * ships pass health >> 1, so their 512 fills the bar like 256 does for others.
	 */
	private void renderOverlay(final Graphics g)
	{
		if (enemyIcons != null && this.onScreen)
		{
			enemyIcons.setPosition(this.screenPosition[0] - this.halfSize[0], this.screenPosition[1] - this.halfSize[1]);
			enemyIcons.setFrame(this.state);
			enemyIcons.paint(g);
			if( this.showBar )
			{
				if( this.type == 2 && (super.value & 0x100000)!=0 )
				{
				MainCanvas.drawProgressBar(g,this.screenPosition[0],this.screenPosition[1]+this.halfSize[1]-3,20,3,this.health>>1,0xf41717,false);
				}
				else
				{
					MainCanvas.drawProgressBar(g,this.screenPosition[0],this.screenPosition[1]+this.halfSize[1]-3,20,3,this.health,0xf41717,false);
				}
			}
		}
	}

	/**
	 * The arrays hold five particles whatever count is passed: five ages, four coordinates and two
	 * velocity components each.
	 */
	private void allocTrail(int particleCount)
			{
		this.trailAges = new short[5];
		this.trailVelocities = new short[20];
		this.trailPoints = new int[20];
		this.trailScreenPoints = new int[20];
	}

	/**
	 * When the timer runs out and the ship is on screen, older particles shift back one slot
	 * (dropping the oldest). A new one starts at the ship with velocity (vy, -vx), perpendicular
	 * to the ship's motion. Off screen, the timer stays negative and spawning is retried next
	 * tick.
	 */
	private void updateTrail()
				{
		boolean active = false;
			this.trailTimer -= 1;
			if(this.trailTimer < 0)
			{
				if(this.onScreen)
				{
					for (int i = this.trailAges.length - 2; i >= 0; i -= 1)
					{
							this.trailAges[i + 1] = this.trailAges[i];
							this.trailPoints[(i + 1) * 4] = this.trailPoints[i * 4];
							this.trailPoints[(i + 1) * 4 + 1] = this.trailPoints[i * 4 + 1];
							this.trailPoints[(i + 1) * 4 + 2] = this.trailPoints[i * 4 + 2];
							this.trailPoints[(i + 1) * 4 + 3] = this.trailPoints[i * 4 + 3];
							this.trailVelocities[(i + 1) * 2] = this.trailVelocities[i * 2];
							this.trailVelocities[(i + 1) * 2 + 1] = this.trailVelocities[i * 2 + 1];
						}
						this.trailAges[0] = 30;
					this.trailPoints[0] = this.trailPoints[2] = super.position[0];
					this.trailPoints[1] = this.trailPoints[3] = super.position[1];
					this.trailVelocities[0] = (short)super.velocity[1];
					this.trailVelocities[1] = (short)(-super.velocity[0]);
					active = true;
				}
				if (active)
				{
					this.trailTimer = 2;
				}
			}
			
			if(this.trailAges != null)
			{
		for (int i = 0; i < this.trailAges.length; i += 1)
		{
				if (this.trailAges[i] > 0)
			{
					this.trailAges[i]--;
						// Live particles age, their two points drift apart in opposite directions,
						// and their velocity decays to 232/256 each tick.
						this.trailPoints[i * 4] += this.trailVelocities[i * 2];
						this.trailPoints[i * 4 + 1] += this.trailVelocities[i * 2 + 1];
						this.trailPoints[i * 4 + 2] -= this.trailVelocities[i * 2];
						this.trailPoints[i * 4 + 3] -= this.trailVelocities[i * 2 + 1];
					this.trailVelocities[i * 2] = (short)((this.trailVelocities[i * 2] * 232) >> 8);
					this.trailVelocities[i * 2 + 1] = (short)((this.trailVelocities[i * 2 + 1] * 232) >> 8);
				}
			}
	}
	}

	/**
	 * Loads the icon sprite shared by every unit; renderOverlay draws no icons or health bars
	 * until this runs.
	 */
	public static void loadIcons()
	{
		enemyIcons = SpriteLoader.findSprite("Enemy_Icons.kspr");
	}
	public static void unloadIcons()
	{
		enemyIcons = null;
	}
}
