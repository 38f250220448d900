package com.pelveria.bomberbotfree.game;

import com.pelveria.bomberbotfree.GameConstants;
import com.pelveria.bomberbotfree.Main;
import com.pelveria.bomberbotfree.SoundSystem;
import com.pelveria.bomberbotfree.net.DataCoordinator;
import com.pelveria.bomberbotfree.util.App;
import com.pelveria.bomberbotfree.util.Logger;
import com.pelveria.bomberbotfree.util.RandomUtil;

import java.util.Random;

public class Physics
{
	private static final String TAG = Physics.class.getSimpleName();

	private Random rng = new Random();

	private BattleData battleData;
	private BomberBot[] bot;
	private ItemBlock[] items;
	private ItemHandler itemHandler;
	private VirtualController virtualController;
	private DataCoordinator dataCoordinator;

	private Bomb[] bombArray;
	private Bomb[][] bombGrid;

	private int player = 0;
	private int level;

	private int tileNumber = 0;
	private float[] botTilePosition = new float[2];   // x, y
	public static final int BombOwner = 0;
	public static final int BombId = 1;
	/**
	 * Indexed by tile (0-142). [BombOwner][tile] is the bombGrid row and [BombId][tile] the index
	 * within that row of the bomb sitting in the tile. The entry is only meaningful while the
	 * tile's state is 13.
	 */
	private int[][] bombData = new int[2][143];
	private double[] timer = new double[143];
	private BombPhysics bombPhysics;

	private ExplosionControl explosionControl;

	private boolean paramSet = false;
	private boolean gameSet = false;
	public boolean blockDeath;
	public boolean allowInput;
	public boolean suddenDeath;
	private boolean colorChange;
	private boolean hasKick, quantum, kicking, punching;
	private int currentBotTile, lastMoveDir, lastBotDir, lastItemIndex;
	private int moveDir;
	private boolean stateChange;
	public static final int TileType = 0;
	public static final int TileNumber = 1;
	private short[][] tileMultiArray;
	private float[] tileXArray;
	private float[] tileYArray;
	private float[] xRowArray;
	private float[] yRowArray;
	/**
	 * Edge tiles of the 13 x 11 board that sudden-death bombs can land on, one row per drop
	 * direction (index = direction - 1). Row 0 is the top row (131-141), row 1 the bottom row
	 * (1-11), row 2 the left column and row 3 the right column. Corner tiles are excluded.
	 */
	private final int[][] tiles = new int[][]
	{
		{131, 132, 133, 134, 135, 136, 137, 138, 139, 140, 141},
		{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11},
		{0, 13, 26, 39, 52, 65, 78, 91, 104, 117, 130},
		{12, 25, 38, 51, 64, 77, 90, 103, 116, 129, 142}
	};

	private float blockSize;
	private float blockScale;
	private float hitBoxRadius;
	private double x, y, tempX, tempY, botTempX, botTempY;
	private double deltaSec;
	public static final float MaxSpeedPerSec = 1.0f;
	private float maxMovementDistancePerSec = 2.0f;
	private float adjustDist = 1.0f;
	private byte[] stateArray, tempState;
	private boolean newState;
	private double dist, movementDistance, timeLeft;
	private float timeFactor = 1.0f;
	private float punchDist;
	private final float colorChangeSpeed = 4.3982296f;
	private final double decayPeriod = 0.25;
	private double posTimer = 3.0;

	private static final float PunchVolume = 0.5f;
	private static final float StickVolume = 0.7f;

	private int[] tileData = new int[2];
	private float[] obPosition = new float[2];
	private float[] temp = new float[2];
	private double pTime, kTime, punchTimer, kickTimer;
	private double suddenTime;
	public boolean punchSound, stickSound;
	private int speed;
	private float screenWidth, screenHeight;
	private int dPadDir;
	private boolean[] buttonArray = new boolean[4];
	private boolean[] buttonArrayLast = new boolean[4];

	private Main main;
	private SoundSystem soundSystem;

	private boolean demoUnlocked;

	public Physics(Main main, ExplosionControl explosionControl, ItemHandler itemHandler)
	{
		lastItemIndex = -1;
		suddenDeath = false;
		blockDeath = false;
		allowInput = true;
		screenWidth = App.screenWidth();
		screenHeight = App.screenHeight();
		this.main = main;
		soundSystem = this.main.getSoundSystem();
		this.explosionControl = explosionControl;
		this.explosionControl.setPhysics(this);
		this.itemHandler = itemHandler;
		bombGrid = this.main.getBombArray();
		bombPhysics = new BombPhysics(this.main, this, bombData);

		demoUnlocked = this.main.getSaveData().getData("demoExpert", false);

		setParameters();
	}

	private void setParameters()
	{
		bot = main.getBomberbotArray();

		stateArray = main.getStateArray();
		tileXArray = main.getTileXArray();
		tileYArray = main.getTileYArray();
		xRowArray = main.getXArray();
		yRowArray = main.getYArray();
		tileMultiArray = main.getTileNumberArray();

		// Example with screenHeight 720: blockSize 60, blockScale and punchDist 30, hitBoxRadius
		// 9.
		blockSize = screenHeight / 12;  // screen is 12 blocks tall
		blockScale = blockSize / 2;
		punchDist = blockScale;
		hitBoxRadius = 0.6f * blockScale / 2;

		battleData = main.getBattleData();
		battleData.setPhysics(this);
		battleData.setBombDataArray(bombData);
		virtualController = main.getVirtualController();

		maxMovementDistancePerSec = blockSize * 13 * MaxSpeedPerSec;
		adjustDist = 1.0f;
		dataCoordinator = main.getDataCoordinator();
	}

	/**
	 * Resets the 5 x 8 bombGrid: rows 0-3 are advanced per bot by handleBombs(i) and row 4 holds
	 * sudden-death bombs. The nested loop assumes exactly this shape.
	 */
	public void initGame()
	{
		// set all bombs to inactive
		for (int i = 0; i < 5; i++)
		{
			for (int j = 0; j < 8; j++)
			{
				bombGrid[i][j].setBombState(GameConstants.NotSet);
				bombGrid[i][j].token = 0;
				bombGrid[i][j].playerCollide = -1;
			}
		}

		explosionControl.destroyExplosions();

		// Fresh arrays replace the old ones, so the new bombData reference has to be handed again
		// to battleData and bombPhysics. Both keep the reference they were given and would
		// otherwise go on reading the old array.
		timer = new double[143];
		bombData = new int[2][143];
		battleData.setBombDataArray(bombData);
		bombPhysics.setBombDataArray(bombData);

		lastItemIndex = -1;
		lastMoveDir = 0;
		lastBotDir = 0;
		posTimer = 3.0;
		suddenTime = RandomUtil.getRandom(1.0, 3.0);
	}

	public void setItems(ItemBlock[] items)
	{
		this.items = items;
	}

	public void setLevel(int level)
	{
		this.level = level;
		bombPhysics.setLevel(this.level);
	}

	public void setPlayerNumber(int player)
	{
		this.player = player;
		dataCoordinator.setPlayerNumber(this.player);
		battleData.setPlayerNumber(this.player);
		bombPhysics.setPlayerNumber(this.player);
		main.getBotDraw().setPlayerNumber(this.player);
	}

	/**
	 * deltaSec is the frame time scaled by timeFactor, for example 0.016 s with a factor of 0.5
	 * gives 0.008 s. The host and client branches differ only in that the host also spawns
	 * sudden-death drops.
	 */
	public void update(double delta)
	{
		deltaSec = timeFactor * delta;

		if (main.host)
		{
			// get latest physics processed data
			getLatestNetworkData();
			// Network data is applied first, then the tile check runs before input and movement,
			// so death or an item on the current tile takes effect before the bot moves this
			// frame.
			checkRemoteSounds();

			if (bot[player].alive)
			{
				checkTile(player);
				getPlayerInput(player);
			}

			if (suddenDeath)
			{
				suddenDeath();
				bombPhysics.handleBombs(4, deltaSec);        // sudden death bombs
			}

			for (int i = 0; i < bot.length; i++)
			{
				if (bot[i].playerType != 3)
				{
					checkVirusTime(i);
					bombPhysics.handleBombs(i, deltaSec);
				}
			}

			if (bot[player].alive)
			{
				playerMovement(player);
			}

			for (int i = 0; i < bot.length; i++)
			{
				if (!bot[i].alive)
				{
					// explosionHandled makes sure each dead bot's explosion and color reset happen
					// once, not on every later frame.
					if (!bot[i].explosionHandled)
					{
						bot[i].explosionHandled = true;
						explosionControl.botExplosion(bot[i]);
						setBaseBotColor(i);
					}
				}
			}

			if (colorChange)
			{
				colorChange = false;
				main.getBotDraw().assignColors();
			}

			explosionControl.calculateExplosions(deltaSec);
		} else
		{
			// get latest physics processed data
			getLatestNetworkData();
			checkRemoteSounds();

			if (bot[player].alive)
			{
				checkTile(player);
				getPlayerInput(player);
			}

			if (suddenDeath)
			{
				bombPhysics.handleBombs(4, deltaSec);        // sudden death bombs
			}

			for (int i = 0; i < bot.length; i++)
			{
				if (bot[i].playerType != 3)
				{
					checkVirusTime(i);
					bombPhysics.handleBombs(i, deltaSec);
				}
			}

			if (bot[player].alive)
			{
				playerMovement(player);
			}

			for (int i = 0; i < bot.length; i++)
			{
				if (!bot[i].alive)
				{
					if (!bot[i].explosionHandled)
					{
						bot[i].explosionHandled = true;
						explosionControl.botExplosion(bot[i]);
						setBaseBotColor(i);
					}
				}
			}

			if (colorChange)
			{
				colorChange = false;
				main.getBotDraw().assignColors();
			}

			explosionControl.calculateExplosions(deltaSec);

		}
	}

	private void checkNewStateArray()
	{
		if (newState)
		{
			newState = false;
		}
	}

	public void newStateArray(byte[] tempState)
	{
		this.tempState = tempState;
		newState = true;
	}

	/**
	 * The tile is reset to 1 only if the bomb recorded there is this same bomb. Another bomb may
	 * have taken the tile since.
	 */
	private void undoBomb(Bomb bomb, int bombsOwner, int bombsId)
	{
		int tileState = getTileState(bomb.tile);

		if (tileState == GameConstants.BombInSpace)
		{
			if (bombData[0][bomb.tile] == bombsOwner && bombData[1][bomb.tile] == bombsId)
			{
				log("fixing tile state...");
				changeStateArray(bomb.tile, 1);
			} else
			{
				log("different bomb in old tile, leaving bomb state");
			}
		}
	}

	private void checkRemoteSounds()
	{
		if (punchSound)
		{
			punchSound = false;
			// Sounds triggered by other players play quieter than local ones: punch 0.3 against
			// 0.5, stick 0.5 against 0.7.
			punchSound(0.6f * 0.5f);
		}

		if (stickSound)
		{
			stickSound = false;
			stickSound(0.5f);
		}
	}

	/**
	 * Only the host picks drop times and tiles and broadcasts them. Clients just advance row-4
	 * bombs that they received through setSuddenDeathBomb.
	 */
	private void suddenDeath()
	{
		suddenTime -= deltaSec;
		if (suddenTime < 0.0)
		{
			// The next drop is scheduled before a free slot is looked for. When all row-4 bombs
			// are busy, that drop is skipped rather than retried on the next frame.
			suddenTime = RandomUtil.getRandom(1.0, 3.0);

			// get available bomb...
			int availableBomb = getAvailableBomb();

			if (availableBomb != -1)
			{
				int direction = RandomUtil.getRandom(1, 4);
				int offset = RandomUtil.getRandom(0, 10);
				int tile = tiles[direction - 1][offset];

				setSuddenDeathBomb(availableBomb, tile, direction, 0.0);
				dataCoordinator.sendSuddenDeathBomb(availableBomb, tile, direction);
			}
		}
	}

	/**
	 * Also called with a nonzero lagTime for drops the host sends, so clients place the same bomb
	 * in the same slot.
	 */
	public void setSuddenDeathBomb(int availableBomb, int tile, int direction, double lagTime)
	{
		bombGrid[4][availableBomb].setBombState(GameConstants.Punched);
		float[] bombTarget = bombGrid[4][availableBomb].getTarget();
		// The array from getTarget is first filled with the landing tile's center. One axis is
		// then overwritten with the start point, so the array ends up holding the starting
		// position.
		getTileXY(tile, bombTarget);

		// start the bomb just off the screen edge it comes from
		switch (direction)
		{
			// UP starts one block past y = screenHeight, DOWN one block below y =
			// 0, LEFT one block left of x = 0, and RIGHT one block past x =
			// screenWidth.
			case GameConstants.UP:
				bombTarget[1] = screenHeight + blockSize;
				break;
			case GameConstants.DOWN:
				bombTarget[1] = -blockSize;
				break;
			case GameConstants.LEFT:
				bombTarget[0] = -blockSize;
				break;
			case GameConstants.RIGHT:
				bombTarget[0] = screenWidth + blockSize;
				break;
		}

		bombGrid[4][availableBomb].x = bombTarget[0];
		bombGrid[4][availableBomb].y = bombTarget[1];
		bombGrid[4][availableBomb].direction = direction;
		bombGrid[4][availableBomb].tile = tile;
		bombGrid[4][availableBomb].lagTime = lagTime;
		bombGrid[4][availableBomb].latency = lagTime;
	}

	private int getAvailableBomb()
	{
		for (int i = 0; i < bombGrid[4].length; i++)
		{
			if (bombGrid[4][i].getBombState() == GameConstants.NotSet) return i;
		}
		return -1;
	}

	private void checkVirusTime(int botNumber)
	{
		if (bot[botNumber].virus != 0)
		{
			colorChange = true;
			// This exact comparison holds only on the first frame of an infection, before
			// virusTime is decremented below.
			if (bot[botNumber].virusTime == ItemHandler.VirusDuration)
			{
				for (int i = 0; i < bot[botNumber].color.length; i++)
				{
					// Maps a color channel from [0, 1] to [-1, 1] and takes asin, giving a phase
					// whose sine reproduces the current color. The virus cycle therefore starts
					// from the bot's own color without a jump. For example, 0.75 gives a = 0.5 and
					// phase ≈ 0.524.
					float a = (bot[botNumber].color[i] - 0.5f) * 2;
					bot[botNumber].colorValue[i] = (float) Math.asin(a);
				}
			}

			// change base colors
			changeColors(bot[botNumber]);
			bot[botNumber].virusTime -= deltaSec;

			if (bot[botNumber].virusTime <= 0)
			{
				bot[botNumber].virus = 0;
				System.arraycopy(bot[botNumber].baseColor, 0, bot[botNumber].color, 0, bot[botNumber].color.length);
			}
		}
	}

	private void changeColors(BomberBot bot)
	{
		for (int i = 0; i < bot.color.length; i++)
		{
			// At 4.3982296 rad/s a full color cycle takes 2π / 4.398 ≈ 1.43 s.
			bot.colorValue[i] += deltaSec * colorChangeSpeed;
			bot.color[i] = getColorValue(bot.colorValue[i]);
		}
	}

	private float getColorValue(float colorValue)
	{
		return (float) (Math.sin(colorValue) / 2.0 + 0.5);    // [-1, 1] --> [0, 1]
	}

	private void setBaseBotColor(int botNumber)
	{
		if (bot[botNumber].virus != 0)
		{
			bot[botNumber].virus = 0;
			System.arraycopy(bot[botNumber].baseColor, 0, bot[botNumber].color, 0, bot[botNumber].color.length);
			colorChange = true;
		}
	}

	private void checkTile(int player)
	{
		tileNumber = bot[player].tile;

		switch (stateArray[tileNumber])
		{
			// A soft block or a bomb only stops a bomb being placed here. The states in the next
			// group also kill the bot unless blockDeath is set.
			case GameConstants.BombInSpace:
			case GameConstants.SoftBlockSpace0:
				bot[player].blockBomb = true;
				break;
			case 2:
			case GameConstants.ItemDecay0:
			case GameConstants.ItemDecay1:
			case GameConstants.ItemDecay2:
			case GameConstants.ItemDecay3:
			case GameConstants.SoftBlockSpace1:
			case GameConstants.SoftBlockSpace2:
			case GameConstants.SoftBlockSpace3:
			case GameConstants.SoftBlockSpace4:
			case GameConstants.HardBlockSpace:
				bot[player].blockBomb = true;
				if (!blockDeath)
				{
					bot[player].alive = false;
					dataCoordinator.sendBotState(player, false);
					main.getBotDraw().setBotHeadFrame(0, 1);
				}
				break;
			case GameConstants.ItemInSpace:
				// get item in tile
				int itemInTile = getItemInTile(tileNumber);

				// The host applies the item itself. A client hides it locally and asks the host,
				// and lastItemIndex stops the request from being sent again on every frame the bot
				// stands on the same item.
				if (main.host)
				{
					applyItem(player, itemInTile);
				} else
				{
					if (itemInTile != lastItemIndex)
					{
						items[itemInTile].visible = false;
						lastItemIndex = itemInTile;
						dataCoordinator.sendApplyItemToBot(player, itemInTile);    // <-- players item
					}
				}

				bot[player].blockBomb = false;
				break;
			default:
				bot[player].blockBomb = false;
				break;
		}
	}

	private void getLatestNetworkData()
	{
		battleData.updateNewValues(deltaSec);
	}

	private void getPlayerInput(int player)
	{
		if (allowInput)
		{
			// Get button directions
			dPadDir = virtualController.getDpadDirection();
			buttonArray = virtualController.getButtonArray();

			// reversed controls virus
			if (bot[player].virus == ItemHandler.ReverseControls)
			{
				switch (dPadDir)
				{
					case GameConstants.UP:
						dPadDir = GameConstants.DOWN;
						break;
					case GameConstants.DOWN:
						dPadDir = GameConstants.UP;
						break;
					case GameConstants.LEFT:
						dPadDir = GameConstants.RIGHT;
						break;
					case GameConstants.RIGHT:
						dPadDir = GameConstants.LEFT;
						break;
					case GameConstants.UPLEFT:
						dPadDir = GameConstants.DOWNRIGHT;
						break;
					case GameConstants.UPRIGHT:
						dPadDir = GameConstants.DOWNLEFT;
						break;
					case GameConstants.DOWNLEFT:
						dPadDir = GameConstants.UPRIGHT;
						break;
					case GameConstants.DOWNRIGHT:
						dPadDir = GameConstants.UPLEFT;
						break;
				}
			}

			// Place Bombs
			if (buttonArray[GameConstants.BombButton] && !buttonArrayLast[GameConstants.BombButton])
			{
				buttonArrayLast[GameConstants.BombButton] = true;
				bot[player].setPlaceBombBoolean(true);
			} else if (buttonArray[GameConstants.BombButton])
			{
				buttonArrayLast[GameConstants.BombButton] = true;
				bot[player].setPlaceBombBoolean(false);
			} else
			{
				buttonArrayLast[GameConstants.BombButton] = false;
				bot[player].setPlaceBombBoolean(false);
			}

			// viruses that force or block bomb placing
			if (bot[player].virus == ItemHandler.ShitBombs)
			{
				bot[player].setPlaceBombBoolean(true);
			} else if (bot[player].virus == ItemHandler.NoBombs)
			{
				bot[player].setPlaceBombBoolean(false);
			}

			// Kicking
			if (buttonArray[GameConstants.KickButton] && bot[player].hasKick && !buttonArrayLast[GameConstants.KickButton])
			{
				buttonArrayLast[GameConstants.KickButton] = true;
				if (!bot[player].getPunching())      // if not currently punching
				{
					// The network message is sent only when a kick starts, not when a press
					// arrives during one already running. A kick press is ignored entirely while
					// punching.
					if (!bot[player].getKicking())   // if not currently kicking
					{
						dataCoordinator.sendKicking(player, true);
					}
					bot[player].setKicking(true);
					bot[player].initialKick = true;   // for first kick after press down
				}
			} else if (buttonArray[GameConstants.KickButton] && bot[player].hasKick)
			{
				buttonArrayLast[GameConstants.KickButton] = true;
				if (!bot[player].getPunching())
				{
					bot[player].setKicking(true);
				}
			} else
			{
				buttonArrayLast[GameConstants.KickButton] = false;
			}

			// Punching
			if (buttonArray[GameConstants.PunchButton] && bot[player].hasPunch && !buttonArrayLast[GameConstants.PunchButton])
			{
				buttonArrayLast[GameConstants.PunchButton] = true;
				if (!bot[player].getKicking())
				{
					if (!bot[player].getPunching())
					{
						dataCoordinator.sendPunching(player, true);
					}
					bot[player].setPunching(true);
					bot[player].initialPunch = true;
				}
			} else if (buttonArray[GameConstants.PunchButton] && bot[player].hasPunch)
			{
				buttonArrayLast[GameConstants.PunchButton] = true;
				if (!bot[player].getKicking())
				{
					bot[player].setPunching(true);
				}
			} else
			{
				buttonArrayLast[GameConstants.PunchButton] = false;
			}

			// Group detonate
			if (buttonArray[GameConstants.DetonateButton] && !buttonArrayLast[GameConstants.DetonateButton])
			{
				buttonArrayLast[GameConstants.DetonateButton] = true;
				triggerC4(player);
			} else if (buttonArray[GameConstants.DetonateButton])
			{
				buttonArrayLast[GameConstants.DetonateButton] = true;

			} else
			{
				buttonArrayLast[GameConstants.DetonateButton] = false;
			}
		} else
		{
			dPadDir = 0;
		}
	}

	/**
	 * Marks the bomb button as already held, so the current press is not seen as a new one on the
	 * next frame.
	 */
	public void undoBombButton()
	{
		buttonArrayLast[GameConstants.BombButton] = true;
	}

	/**
	 * Detonates one remote bomb (type 1) per press: the active, untriggered one with the lowest
	 * remoteIndex. Bombs in state 5 are not candidates, and a chosen bomb in state 4 is left
	 * untouched.
	 */
	private void triggerC4(int player)
	{
		bombArray = bot[player].getBombArray();
		int triggeredBombIndex = -1;
		int recentBomb = Integer.MAX_VALUE;

		// pick the untriggered remote bomb with the lowest remote index
		for (int i = 0; i < bombArray.length; i++)
		{
			if (bombArray[i].getBombState() != GameConstants.NotSet)
			{
				if (bombArray[i].type == 1 && bombArray[i].getBombState() != GameConstants.Triggered)
				{
					if (!bombArray[i].beenTriggered)
					{
						int index = bombArray[i].remoteIndex;
						if (index < recentBomb)
						{
							recentBomb = index;
							triggeredBombIndex = i;
						}
					}
				}
			}
		}

		if (triggeredBombIndex >= 0)
		{
			if (bombArray[triggeredBombIndex].getBombState() != GameConstants.Punched)
			{
				bombArray[triggeredBombIndex].triggerBomb();
				dataCoordinator.sendTriggerC4(bombArray[triggeredBombIndex].tile, player, triggeredBombIndex, bombArray[triggeredBombIndex].token);
			}
		}
	}

	private void playerMovement(int player)
	{
		currentBotTile = bot[player].tile;

		hasKick = bot[player].hasKick;
		quantum = bot[player].quantum;
		punching = bot[player].getPunching();
		kicking = bot[player].getKicking();

		x = bot[player].x;
		y = bot[player].y;
		botTempX = x;
		botTempY = y;

		moveDir = 0;
		getTileXY(currentBotTile, botTilePosition);

		if (bot[player].virus == ItemHandler.SnailSpeed)
		{
			speed = 2;
		} else if (bot[player].virus == ItemHandler.SuperSpeed)
		{
			speed = 10;
		} else
		{
			speed = bot[player].speed;
		}

		// Speed is scaled against 12. With screenHeight 720 the top speed is 60 * 13 = 780 px/s,
		// so speed 4 at 0.016 s moves 4/12 * 780 * 0.016 ≈ 4.16 px. Viruses 16 and 17 pin the
		// speed to 2 and 10.
		movementDistance = (float) ((speed / 12.0f) * maxMovementDistancePerSec * deltaSec);

		if (dPadDir != 0 && !punching && !kicking)
		{
			bot[player].moving = true;
		} else
		{
			bot[player].moving = false;
		}

		bot[player].handleFrame(deltaSec);

		/*****************
		 * Movement
		 ******************/

		pTime = bot[player].punchTime;
		kTime = bot[player].kickTime;

		// A punch or kick counts as in progress while its time differs from 0.15. During that time
		// the bot does not move and the time counts down. When it reaches zero the action ends and
		// peers are told.
		if (pTime != 0.15f)
		{
			bot[player].moving = false;
			timeLeft = pTime - deltaSec;

			if (timeLeft <= 0)
			{
				bot[player].setPunching(false);
				dataCoordinator.sendPunching(player, false);
			} else
			{
				bot[player].punchTime = timeLeft;
			}
		} else
		{
			if (kTime != 0.15f)
			{
				bot[player].moving = false;
				timeLeft = kTime - deltaSec;
				if (timeLeft <= 0)
				{
					bot[player].setKicking(false);
					dataCoordinator.sendKicking(player, false);
				} else
				{
					bot[player].kickTime = timeLeft;
				}
			} else
			{
				// movement
				switch (dPadDir)
				{
					case GameConstants.UP:
						calcUp(player, true);
						bot[player].direction = GameConstants.UP;
						// The reported moveDir follows the axis that actually moved more, so
						// sliding around a corner while holding up is reported as a sideways move.
						if (Math.abs(x - botTempX) > Math.abs(y - botTempY))
						{
							if (x < botTempX)
							{
								moveDir = GameConstants.LEFT;
							} else
							{
								moveDir = GameConstants.RIGHT;
							}
						} else
						{
							moveDir = GameConstants.UP;
						}
						break;
					case GameConstants.DOWN:
						calcDown(player, true);
						bot[player].direction = GameConstants.DOWN;
						if (Math.abs(x - botTempX) > Math.abs(y - botTempY))
						{
							if (x < botTempX)
							{
								moveDir = GameConstants.LEFT;
							} else
							{
								moveDir = GameConstants.RIGHT;
							}
						} else
						{
							moveDir = GameConstants.DOWN;
						}
						break;
					case GameConstants.LEFT:
						calcLeft(player, true);
						bot[player].direction = GameConstants.LEFT;
						if (Math.abs(y - botTempY) > Math.abs(x - botTempX))
						{
							if (y < botTempY)
							{
								moveDir = GameConstants.DOWN;
							} else
							{
								moveDir = GameConstants.UP;
							}
						} else
						{
							moveDir = GameConstants.LEFT;
						}
						break;
					case GameConstants.RIGHT:
						calcRight(player, true);
						bot[player].direction = GameConstants.RIGHT;
						if (Math.abs(y - botTempY) > Math.abs(x - botTempX))
						{
							if (y < botTempY)
							{
								moveDir = GameConstants.DOWN;
							} else
							{
								moveDir = GameConstants.UP;
							}
						} else
						{
							moveDir = GameConstants.RIGHT;
						}
						break;
					case GameConstants.UPLEFT:
						calcUpLeft(player);
						if (Math.abs(x - botTempX) > Math.abs(y - botTempY))
						{
							moveDir = GameConstants.LEFT;
							bot[player].direction = GameConstants.LEFT;
						} else
						{
							moveDir = GameConstants.UP;
							bot[player].direction = GameConstants.UP;
						}
						break;
					case GameConstants.UPRIGHT:
						calcUpRight(player);
						if (Math.abs(x - botTempX) > Math.abs(y - botTempY))
						{
							moveDir = GameConstants.RIGHT;
							bot[player].direction = GameConstants.RIGHT;
						} else
						{
							moveDir = GameConstants.UP;
							bot[player].direction = GameConstants.UP;
						}
						break;
					case GameConstants.DOWNLEFT:
						calcDownLeft(player);
						if (Math.abs(x - botTempX) > Math.abs(y - botTempY))
						{
							moveDir = GameConstants.LEFT;
							bot[player].direction = GameConstants.LEFT;
						} else
						{
							moveDir = GameConstants.DOWN;
							bot[player].direction = GameConstants.DOWN;
						}
						break;
					case GameConstants.DOWNRIGHT:
						calcDownRight(player);
						if (Math.abs(x - botTempX) > Math.abs(y - botTempY))
						{
							moveDir = GameConstants.RIGHT;
							bot[player].direction = GameConstants.RIGHT;
						} else
						{
							moveDir = GameConstants.DOWN;
							bot[player].direction = GameConstants.DOWN;
						}
						break;
				}

				// update tile
				currentBotTile = tileLookup(x, y);
				getTileXY(currentBotTile, botTilePosition);

				if (punching)
				{
					if (bot[player].initialPunch)
					{
						bot[player].initialPunch = false;
						// punchTimer is a 0.14 s cooldown between launches, and the launch itself
						// happens only on the first frame of the punch (pTime still 0.15).
						if (punchTimer == 0) // delay before the next bomb can be launched
						{
							punchTimer = 0.14;
							if (pTime == 0.15f)
							{
								switch (bot[player].direction)
								{
									case GameConstants.UP:
										punchKickUp(player, true);
										break;
									case GameConstants.DOWN:
										punchKickDown(player, true);
										break;
									case GameConstants.LEFT:
										punchKickLeft(player, true);
										break;
									case GameConstants.RIGHT:
										punchKickRight(player, true);
										break;
								}
							}
						}
					}
					// reduce punch timer
					bot[player].punchTime = pTime - deltaSec;
				} else if (kicking)    // assumed punching and kicking cannot happen at the same time
				{
					if (bot[player].initialKick)
					{
						bot[player].initialKick = false;

						if (kickTimer == 0) // delay before the next bomb can be launched
						{
							kickTimer = 0.14;

							if (kTime == 0.15f)
							{
								switch (bot[player].direction)
								{
									case GameConstants.UP:
										punchKickUp(player, false);
										break;
									case GameConstants.DOWN:
										punchKickDown(player, false);
										break;
									case GameConstants.LEFT:
										punchKickLeft(player, false);
										break;
									case GameConstants.RIGHT:
										punchKickRight(player, false);
										break;
								}
							}
						}
					}
					// reduce kick timer
					bot[player].kickTime = kTime - deltaSec;
				} else
				{
					bot[player].x = (float) x;
					bot[player].y = (float) y;

					// set previous square
					if (bot[player].tile != currentBotTile)
					{
						bot[player].lastTile = bot[player].tile;
						bot[player].tile = currentBotTile;
					}

					// step back if the new tile is blocked
					if (!quantum && stateArray[bot[player].tile] == GameConstants.SoftBlockSpace0 || stateArray[bot[player].tile] == GameConstants.HardBlockSpace)
					{
						// undo
						getTileXY(bot[player].lastTile, botTilePosition);
						bot[player].tile = bot[player].lastTile;
						bot[player].x = botTilePosition[0];
						bot[player].y = botTilePosition[1];
					}
				}

				// punch and kick timers
				punchTimer -= deltaSec;
				if (punchTimer < 0)
				{
					punchTimer = 0;
				}

				kickTimer -= deltaSec;

				if (kickTimer < 0)
				{
					kickTimer = 0;
				}

				// Position is sent right away when moveDir changes, and otherwise at least every 3
				// s as a refresh.
				posTimer -= deltaSec;

				if (posTimer < 0)
				{
					posTimer = 3.0;
					dataCoordinator.sendBotPosition(player, bot[player].direction, moveDir, bot[player].x, bot[player].y);
				} else if (lastMoveDir != moveDir)
				{
					posTimer = 3.0;
					dataCoordinator.sendBotPosition(player, bot[player].direction, moveDir, bot[player].x, bot[player].y);
					lastMoveDir = moveDir;
				}
			}
		}
	}

	/**
	 * Diagonal move. If the bot is centered on its column and the tile above is passable, it goes
	 * up first. It turns left once it cannot move up or has crossed the tile center, which snaps y
	 * to the center. Otherwise it goes left first and turns up the same way. Passable means not 14
	 * or 15 for quantum bots, and below 8 or above 15 for others.
	 */
	private void calcUpLeft(int player)
	{
		checkUp(currentBotTile, tileData);

		// direct path is available
		// check if in area above the tile
		if (x == botTilePosition[0] && (quantum && tileData[0] != GameConstants.Wall && tileData[0] != GameConstants.HardBlockSpace ||
				!quantum && (tileData[0] < 8 || tileData[0] > 15)))
		{
			tempY = y;
			calcUp(player, false);
			if (tempY == y || (tempY < botTilePosition[1] && y > botTilePosition[1])) // move to above tile and move left
			{
				y = botTilePosition[1];
				calcLeft(player, false);
			}
		} else
		{
			tempX = x;
			calcLeft(player, false);
			if (tempX == x || (tempX > botTilePosition[0] && x < botTilePosition[0])) //( If tempX = x it is against a wall)
			{                           // snap to horizontal center and move up
				x = botTilePosition[0];
				calcUp(player, false);
			}
		}
	}

	private void calcUpRight(int player)
	{
		checkUp(currentBotTile, tileData);

		// direct path is available
		// check if in area above the tile
		if (x == botTilePosition[0] && (quantum && tileData[0] != GameConstants.Wall && tileData[0] != GameConstants.HardBlockSpace ||
				!quantum && (tileData[0] < 8 || tileData[0] > 15)))
		{
			tempY = y;
			calcUp(player, false);
			if (tempY == y || (tempY < botTilePosition[1] && y > botTilePosition[1])) // move to above tile and move right
			{
				y = botTilePosition[1];
				calcRight(player, false);
			}
		} else
		{
			tempX = x;
			calcRight(player, false);
			if (tempX == x || (tempX < botTilePosition[0] && x > botTilePosition[0])) //( If tempX = x it is against a wall)
			{                           // snap to horizontal center and move up
				x = botTilePosition[0];
				calcUp(player, false);
			}
		}
	}

	private void calcDownLeft(int player)
	{
		checkDown(currentBotTile, tileData);

		// direct path is available
		// check if in area below the tile
		if (x == botTilePosition[0] && (quantum && tileData[0] != GameConstants.Wall && tileData[0] != GameConstants.HardBlockSpace ||
				!quantum && (tileData[0] < 8 || tileData[0] > 15)))
		{
			tempY = y;
			calcDown(player, true);
			if (tempY == y || (tempY > botTilePosition[1] && y < botTilePosition[1])) // move to below tile and move left
			{
				y = botTilePosition[1];
				calcLeft(player, false);
			}
		} else
		{
			tempX = x;
			calcLeft(player, false);
			if (tempX == x || (tempX > botTilePosition[0] && x < botTilePosition[0])) //( If tempX = x it is against a wall)
			{                           // snap to horizontal center and move down
				x = botTilePosition[0];
				calcDown(player, false);
			}
		}
	}

	private void calcDownRight(int player)
	{
		checkDown(currentBotTile, tileData);

		// direct path is available
		// check if in area below the tile
		if (x == botTilePosition[0] && (quantum && tileData[0] != GameConstants.Wall && tileData[0] != GameConstants.HardBlockSpace ||
				!quantum && (tileData[0] < 8 || tileData[0] > 15)))
		{
			tempY = y;
			calcDown(player, false);
			if (tempY == y || (tempY > botTilePosition[1] && y < botTilePosition[1])) // move to below tile and move right
			{
				y = botTilePosition[1];
				calcRight(player, false);
			}
		} else
		{
			tempX = x;
			calcRight(player, false);
			if (tempX == x || (tempX < botTilePosition[0] && x > botTilePosition[0])) //( If tempX = x it is against a wall)
			{                           // snap to horizontal center and move down
				x = botTilePosition[0];
				calcDown(player, false);
			}
		}
	}

	/**
	 * firstCall is false when called from a diagonal, which turns off the sideways slide around a
	 * state-14 tile.
	 */
	private void calcUp(int player, boolean firstCall)
	{
		// check tile address --> state lookup
		checkUp(currentBotTile, tileData);

		// Without quantum, states 8-13 stop the bot. A bomb's position is read from the bomb
		// itself because it can be moving. Other obstacles use their tile center.
		if (!quantum && (tileData[0] >= 8 && tileData[0] <= 13))  // block or bomb above the bot
		{
			// get tile position
			if (tileData[0] == GameConstants.BombInSpace)    // bomb above the bot
			{
				bombGrid[bombData[0][tileData[1]]][bombData[1][tileData[1]]].getXY(obPosition);
			} else
			{
				getTileXY(tileData[1], obPosition);
			}

			// Centers one block apart are touching, so dist is the free gap. If the gap is smaller
			// than this frame's step, the bot stops at its tile center, or for a moving bomb
			// closes the gap exactly.
			dist = obPosition[1] - y - blockSize;

			if (dist < movementDistance)
			{
				if (tileData[0] != GameConstants.BombInSpace)
				{
					y = botTilePosition[1];
				} else
				{
					// the bot meets this bomb
					bombGrid[bombData[0][tileData[1]]][bombData[1][tileData[1]]].playerCollide = player;
					// get state x & y
					getTileXY(tileData[1], temp);
					// compare with grid X/Y  if same, stop, if different, leave the block - leaves dead zone before blockScale
					if (obPosition[1] == temp[1])
					{
						y = botTilePosition[1];
					} else
					{
						y += dist;
					}
				}
			} else
			{
				y += movementDistance;
			}
		} else if (tileData[0] == GameConstants.Wall)       // edge of the board
		{
			// At the board edge the bot moves no further than its own tile center.
			dist = botTilePosition[1] - y;

			if (dist < movementDistance)
			{
				y += dist;
			} else
			{
				y += movementDistance;
			}
		} else if (tileData[0] == GameConstants.HardBlockSpace)
		{
			if (firstCall)
			{
				// if in right or left block space then try to move around.

				if (x < botTilePosition[0])
				{
					// check if space to move left is free
					checkLeft(currentBotTile, tileData);
					if (tileData[0] <= 7)
					{
						getTileXY(tileData[1], obPosition);
						dist = x - obPosition[0];

						if (dist < movementDistance)
						{
							x -= dist;
						} else
						{
							x -= movementDistance;
						}

					}
				} else if (x > botTilePosition[0])
				{
					// check if space to move right is free
					checkRight(currentBotTile, tileData);
					if (tileData[0] <= 7)
					{
						getTileXY(tileData[1], obPosition);
						dist = obPosition[0] - x;

						if (dist < movementDistance)
						{
							x += dist;
						} else
						{
							x += movementDistance;
						}
					}
				}
			}
		} else if ((float) x != botTilePosition[0])   // for all others, if it is leaving a block, snap to center and move directly up
		{
			// snap to x pos
			if (x < botTilePosition[0])
			{
				dist = botTilePosition[0] - x;
				if (dist < movementDistance)
				{
					x = botTilePosition[0];
					y += movementDistance;
				} else
				{
					x += movementDistance;
				}
			} else if (x > botTilePosition[0])
			{
				dist = x - botTilePosition[0];
				if (dist < movementDistance)
				{
					x = botTilePosition[0];
					y += movementDistance;
				} else
				{
					x -= movementDistance;
				}
			}
		} else
		{
			y += movementDistance;
		}

		// update current tile
		currentBotTile = tileLookup(x, y);
		getTileXY(currentBotTile, botTilePosition);
	}

	private void calcDown(int player, boolean firstCall)
	{
		// check tile address --> state lookup
		checkDown(currentBotTile, tileData);

		if (!quantum && (tileData[0] >= 8 && tileData[0] <= 13))
		{
			// get tile position
			if (tileData[0] == GameConstants.BombInSpace)
			{
				bombGrid[bombData[0][tileData[1]]][bombData[1][tileData[1]]].getXY(obPosition);
			} else
			{
				getTileXY(tileData[1], obPosition);
			}

			dist = y - obPosition[1] - blockSize;

			if (dist < movementDistance)
			{
				if (tileData[0] != GameConstants.BombInSpace)
				{
					y = botTilePosition[1];
				} else
				{
					// the bot meets this bomb
					bombGrid[bombData[0][tileData[1]]][bombData[1][tileData[1]]].playerCollide = player;
					// get state x & y
					getTileXY(tileData[1], temp);
					// compare with grid X/Y  if same, stop, if different, leave the block - leaves dead zone before blockScale
					if (obPosition[1] == temp[1])
					{
						y = botTilePosition[1];
					} else
					{
						y -= dist;
					}
				}
			} else
			{
				y -= movementDistance;
			}

		} else if (tileData[0] == GameConstants.Wall)       // edge of the board
		{
			dist = y - botTilePosition[1];
			if (dist < movementDistance)
			{
				y -= dist;
			} else
			{
				y -= movementDistance;
			}
		} else if (tileData[0] == GameConstants.HardBlockSpace)
		{
			// if in right or left block space then try to move around.
			if (firstCall)
			{
				if (x < botTilePosition[0])
				{
					// check if space to move left is free
					checkLeft(currentBotTile, tileData);
					if (tileData[0] <= 7)
					{
						getTileXY(tileData[1], obPosition);
						dist = x - obPosition[0];

						if (dist < movementDistance)
						{
							x -= dist;
						} else
						{
							x -= movementDistance;
						}

					}
				} else if (x > botTilePosition[0])
				{
					// check if space to move right is free
					checkRight(currentBotTile, tileData);
					if (tileData[0] <= 7)
					{
						getTileXY(tileData[1], obPosition);
						dist = obPosition[0] - x;

						if (dist < movementDistance)
						{
							x += dist;
						} else
						{
							x += movementDistance;
						}
					}
				}
			}
		} else if ((float) x != botTilePosition[0])
		{   // snap to x pos
			if (x < botTilePosition[0])
			{
				dist = botTilePosition[0] - x;
				if (dist < movementDistance)
				{
					x = botTilePosition[0];
					y -= movementDistance;
				} else
				{
					x += movementDistance;
				}
			} else if (x > botTilePosition[0])
			{
				dist = x - botTilePosition[0];
				if (dist < movementDistance)
				{
					x = botTilePosition[0];
					y -= movementDistance;
				} else
				{
					x -= movementDistance;
				}
			}
		} else
		{
			y -= movementDistance;
		}

		// update current tile
		currentBotTile = tileLookup(x, y);
		getTileXY(currentBotTile, botTilePosition);
	}

	private void calcLeft(int player, boolean firstCall)
	{
		// check tile address --> state lookup
		checkLeft(currentBotTile, tileData);

		if (!quantum && (tileData[0] >= 8 && tileData[0] <= 13))
		{
			// get tile position
			if (tileData[0] == GameConstants.BombInSpace)
			{
				bombGrid[bombData[0][tileData[1]]][bombData[1][tileData[1]]].getXY(obPosition);
			} else
			{
				getTileXY(tileData[1], obPosition);
			}

			dist = x - obPosition[0] - blockSize;

			if (dist < movementDistance)
			{
				if (tileData[0] != GameConstants.BombInSpace)
				{
					x = botTilePosition[0];
				} else
				{
					// the bot meets this bomb
					bombGrid[bombData[0][tileData[1]]][bombData[1][tileData[1]]].playerCollide = player;
					// get state x & y
					getTileXY(tileData[1], temp);
					// compare with grid X/Y  if same, stop, if different, leave the block - leaves dead zone before blockScale
					if (obPosition[0] == temp[0])
					{
						x = botTilePosition[0];
					} else
					{
						x -= dist;
					}
				}
			} else
			{
				x -= movementDistance;
			}
		} else if (tileData[0] == GameConstants.Wall)       // edge of the board
		{
			dist = x - botTilePosition[0];
			if (dist < movementDistance)
			{
				x -= dist;
			} else
			{
				x -= movementDistance;
			}
		} else if (tileData[0] == GameConstants.HardBlockSpace)
		{
			// if in upper or lower block space then try to move around.
			if (firstCall)
			{
				if (y < botTilePosition[1])
				{
					// check if space to move down is free
					checkDown(currentBotTile, tileData);
					if (tileData[0] <= 7)
					{
						getTileXY(tileData[1], obPosition);
						dist = y - obPosition[1];

						if (dist < movementDistance)
						{
							y -= dist;
						} else
						{
							y -= movementDistance;
						}

					}
				} else if (y > botTilePosition[1])
				{
					// check if space to move up is free
					checkUp(currentBotTile, tileData);
					if (tileData[0] <= 7)
					{
						getTileXY(tileData[1], obPosition);
						dist = obPosition[1] - y;

						if (dist < movementDistance)
						{
							y += dist;
						} else
						{
							y += movementDistance;
						}
					}
				}
			}
		} else if ((float) y != botTilePosition[1])
		{
			// snap to y pos
			if (y < botTilePosition[1])
			{
				dist = botTilePosition[1] - y;
				if (dist < movementDistance)
				{
					y = botTilePosition[1];
					x -= movementDistance;
				} else
				{
					y += movementDistance;
				}
			} else if (y > botTilePosition[1])
			{
				dist = y - botTilePosition[1];
				if (dist < movementDistance)
				{
					y = botTilePosition[1];
					x -= movementDistance;
				} else
				{
					y -= movementDistance;
				}
			}
		} else
		{
			x -= movementDistance;
		}

		// update current tile
		currentBotTile = tileLookup(x, y);
		getTileXY(currentBotTile, botTilePosition);
	}

	private void calcRight(int player, boolean firstCall)
	{
		// check tile address --> state lookup
		checkRight(currentBotTile, tileData);

		if (!quantum && (tileData[0] >= 8 && tileData[0] <= 13))
		{
			// get tile position
			if (tileData[0] == GameConstants.BombInSpace)
			{
				bombGrid[bombData[0][tileData[1]]][bombData[1][tileData[1]]].getXY(obPosition);
			} else
			{
				getTileXY(tileData[1], obPosition);
			}

			dist = obPosition[0] - x - blockSize;

			if (dist < movementDistance)
			{
				if (tileData[0] != GameConstants.BombInSpace)
				{
					x = botTilePosition[0];
				} else
				{
					// the bot meets this bomb
					bombGrid[bombData[0][tileData[1]]][bombData[1][tileData[1]]].playerCollide = player;
					// get state x & y
					getTileXY(tileData[1], temp);
					// compare with grid X/Y  if same, stop, if different, leave the block - leaves dead zone before blockScale
					if (obPosition[0] == temp[0])
					{
						x = botTilePosition[0];
					} else
					{
						x += dist;
					}
				}
			} else
			{
				x += movementDistance;
			}
		} else if (tileData[0] == GameConstants.Wall)       // edge of the board
		{
			dist = botTilePosition[0] - x;

			if (dist < movementDistance)
			{
				x += dist;
			} else
			{
				x += movementDistance;
			}
		} else if (tileData[0] == GameConstants.HardBlockSpace)
		{
			// if in upper or lower block space then try to move around.
			if (firstCall)
			{
				if (y < botTilePosition[1])
				{
					// check if space to move down is free
					checkDown(currentBotTile, tileData);
					if (tileData[0] <= 7)
					{
						getTileXY(tileData[1], obPosition);
						dist = y - obPosition[1];

						if (dist < movementDistance)
						{
							y -= dist;
						} else
						{
							y -= movementDistance;
						}

					}
				} else if (y > botTilePosition[1])
				{
					// check if space to move up is free
					checkUp(currentBotTile, tileData);
					if (tileData[0] <= 7)
					{
						getTileXY(tileData[1], obPosition);
						dist = obPosition[1] - y;

						if (dist < movementDistance)
						{
							y += dist;
						} else
						{
							y += movementDistance;
						}
					}
				}
			}
		} else if ((float) y != botTilePosition[1])
		{
			// snap to y pos
			if (y < botTilePosition[1])
			{
				dist = botTilePosition[1] - y;
				if (dist < movementDistance)
				{
					y = botTilePosition[1];
					x += movementDistance;
				} else
				{
					y += movementDistance;
				}
			} else if (y > botTilePosition[1])
			{
				dist = y - botTilePosition[1];
				if (dist < movementDistance)
				{
					y = botTilePosition[1];
					x += movementDistance;
				} else
				{
					y -= movementDistance;
				}
			}
		} else
		{
			x += movementDistance;
		}

		// update current tile
		currentBotTile = tileLookup(x, y);
		getTileXY(currentBotTile, botTilePosition);
	}

	private void punchSound(float volume)
	{
		int sound;
		if (rng.nextBoolean())
		{
			sound = 1;
		} else
		{
			sound = 2;
		}

		soundSystem.playSoundEffect(sound, volume);
	}

	private void stickSound(float volume)
	{
		soundSystem.playSoundEffect(3, volume);
	}

	private void punchKickUp(int player, boolean punch)
	{
		// get tile #
		int tile = 0;
		boolean successPunch = false;

		checkUp(currentBotTile, tileData);

		// check if bomb state is in current tile
		if (stateArray[currentBotTile] == GameConstants.BombInSpace)
		{
			bombGrid[bombData[0][currentBotTile]][bombData[1][currentBotTile]].getXY(obPosition);

			// if player is too far from the bomb in its own tile, check the next tile instead
			if (y > obPosition[1] + punchDist)
			{
				// if upper tile contains bomb, run action
				if (tileData[0] == GameConstants.BombInSpace)
				{
					bombGrid[bombData[0][tileData[1]]][bombData[1][tileData[1]]].getXY(obPosition);
					tile = tileData[1];
					successPunch = true;
				}
			} else    // player is in correct tile for overall bomb link
			{
				tile = currentBotTile;
				successPunch = true;
			}
		} else if (tileData[0] == GameConstants.BombInSpace)   // no bomb in current tile but bomb in upper tile
		{
			bombGrid[bombData[0][tileData[1]]][bombData[1][tileData[1]]].getXY(obPosition);
			tile = tileData[1];
			successPunch = true;
		}

		if (successPunch)
		{
			dist = obPosition[1] - y;

			// check if player is on same side in present tile or upper tile such that bomb is targeted.
			if (dist < blockSize + blockScale)
			{
				if (punch)
				{
					bombGrid[bombData[0][tile]][bombData[1][tile]].setBombState(GameConstants.Punched);
					bombGrid[bombData[0][tile]][bombData[1][tile]].direction = GameConstants.UP;
					dataCoordinator.sendPunchBombData(player, tile, bombData[0][tile], bombData[1][tile], 1, bombGrid[bombData[0][tile]][bombData[1][tile]].token);
					punchSound(PunchVolume);
				} else
				{
					bombGrid[bombData[0][tile]][bombData[1][tile]].setBombState(GameConstants.Moving);
					bombGrid[bombData[0][tile]][bombData[1][tile]].direction = GameConstants.UP;
					dataCoordinator.sendKickBombData(player, tile, bombData[0][tile], bombData[1][tile], 1, bombGrid[bombData[0][tile]][bombData[1][tile]].token);
					stickSound(StickVolume);
				}
			}
		}
	}

	private void punchKickDown(int player, boolean punch)
	{
		// get tile #
		int tile = 0;
		boolean successPunch = false;

		checkDown(currentBotTile, tileData);

		// check if bomb state is in current tile
		if (stateArray[currentBotTile] == GameConstants.BombInSpace)
		{
			bombGrid[bombData[0][currentBotTile]][bombData[1][currentBotTile]].getXY(obPosition);

			// if player is too far from the bomb in its own tile, check the next tile instead
			if (y < obPosition[1] - punchDist)
			{
				// if lower tile contains bomb, run action
				if (tileData[0] == GameConstants.BombInSpace)
				{
					bombGrid[bombData[0][tileData[1]]][bombData[1][tileData[1]]].getXY(obPosition);
					tile = tileData[1];
					successPunch = true;
				}
			} else    // player is in correct tile for overall bomb link
			{
				tile = currentBotTile;
				successPunch = true;
			}
		} else if (tileData[0] == GameConstants.BombInSpace)   // no bomb in current tile but bomb in lower tile
		{
			bombGrid[bombData[0][tileData[1]]][bombData[1][tileData[1]]].getXY(obPosition);
			tile = tileData[1];
			successPunch = true;
		}

		if (successPunch)
		{
			dist = y - obPosition[1];

			// check if player is on same side in present tile || lower tile such that bomb is targeted.
			if (dist < blockSize + blockScale)
			{
				if (punch)
				{
					bombGrid[bombData[0][tile]][bombData[1][tile]].setBombState(GameConstants.Punched);
					bombGrid[bombData[0][tile]][bombData[1][tile]].direction = GameConstants.DOWN;
					dataCoordinator.sendPunchBombData(player, tile, bombData[0][tile], bombData[1][tile], 2, bombGrid[bombData[0][tile]][bombData[1][tile]].token);
					punchSound(PunchVolume);
				} else
				{
					bombGrid[bombData[0][tile]][bombData[1][tile]].setBombState(GameConstants.Moving);
					bombGrid[bombData[0][tile]][bombData[1][tile]].direction = GameConstants.DOWN;
					dataCoordinator.sendKickBombData(player, tile, bombData[0][tile], bombData[1][tile], 2, bombGrid[bombData[0][tile]][bombData[1][tile]].token);
					stickSound(StickVolume);
				}
			}
		}
	}

	private void punchKickLeft(int player, boolean punch)
	{
		// get tile #
		int tile = 0;
		boolean successPunch = false;

		checkLeft(currentBotTile, tileData);

		// check if bomb state is in current tile
		if (stateArray[currentBotTile] == GameConstants.BombInSpace)
		{
			bombGrid[bombData[0][currentBotTile]][bombData[1][currentBotTile]].getXY(obPosition);
			// if player is too far from the bomb in its own tile, check the next tile instead
			if (x < obPosition[0] - punchDist)
			{
				// if left tile contains bomb, run action
				if (tileData[0] == GameConstants.BombInSpace)
				{
					bombGrid[bombData[0][tileData[1]]][bombData[1][tileData[1]]].getXY(obPosition);
					tile = tileData[1];
					successPunch = true;
				}
			} else    // player is in correct tile for overall bomb link
			{
				tile = currentBotTile;
				successPunch = true;
			}
		} else if (tileData[0] == GameConstants.BombInSpace)   // no bomb in current tile but bomb in left tile
		{
			bombGrid[bombData[0][tileData[1]]][bombData[1][tileData[1]]].getXY(obPosition);
			tile = tileData[1];
			successPunch = true;
		}

		if (successPunch)
		{
			dist = x - obPosition[0];

			// check if player is on same side in present tile || left tile such that bomb is targeted.
			if (dist < blockSize + blockScale)
			{
				if (punch)
				{
					bombGrid[bombData[0][tile]][bombData[1][tile]].setBombState(GameConstants.Punched);
					bombGrid[bombData[0][tile]][bombData[1][tile]].direction = GameConstants.LEFT;
					dataCoordinator.sendPunchBombData(player, tile, bombData[0][tile], bombData[1][tile], 3, bombGrid[bombData[0][tile]][bombData[1][tile]].token);
					punchSound(PunchVolume);
				} else
				{
					bombGrid[bombData[0][tile]][bombData[1][tile]].setBombState(GameConstants.Moving);
					bombGrid[bombData[0][tile]][bombData[1][tile]].direction = GameConstants.LEFT;
					dataCoordinator.sendKickBombData(player, tile, bombData[0][tile], bombData[1][tile], 3, bombGrid[bombData[0][tile]][bombData[1][tile]].token);
					stickSound(StickVolume);
				}
			}
		}
	}

	private void punchKickRight(int player, boolean punch)
	{
		// get tile #
		int tile = 0;
		boolean successPunch = false;

		checkRight(currentBotTile, tileData);
		// check if bomb state is in current tile
		if (stateArray[currentBotTile] == GameConstants.BombInSpace)
		{
			bombGrid[bombData[0][currentBotTile]][bombData[1][currentBotTile]].getXY(obPosition);
			// if player is too far from the bomb in its own tile, check the next tile instead
			if (x > obPosition[0] + punchDist)
			{
				// if right tile contains bomb, run action
				if (tileData[0] == GameConstants.BombInSpace)
				{
					bombGrid[bombData[0][tileData[1]]][bombData[1][tileData[1]]].getXY(obPosition);
					tile = tileData[1];
					successPunch = true;
				}
			} else    // player is in correct tile for overall bomb link
			{
				tile = currentBotTile;
				successPunch = true;
			}
		} else if (tileData[0] == GameConstants.BombInSpace)   // no bomb in current tile but bomb in right tile
		{
			bombGrid[bombData[0][tileData[1]]][bombData[1][tileData[1]]].getXY(obPosition);
			tile = tileData[1];
			successPunch = true;
		}

		if (successPunch)
		{
			dist = obPosition[0] - x;

			// check if player is on same side in present tile || right tile such that bomb is targeted.
			if (dist < blockSize + blockScale)
			{
				if (punch)
				{
					bombGrid[bombData[0][tile]][bombData[1][tile]].setBombState(GameConstants.Punched);
					bombGrid[bombData[0][tile]][bombData[1][tile]].direction = GameConstants.RIGHT;
					dataCoordinator.sendPunchBombData(player, tile, bombData[0][tile], bombData[1][tile], 4, bombGrid[bombData[0][tile]][bombData[1][tile]].token);
					punchSound(PunchVolume);
				} else
				{
					bombGrid[bombData[0][tile]][bombData[1][tile]].setBombState(GameConstants.Moving);
					bombGrid[bombData[0][tile]][bombData[1][tile]].direction = GameConstants.RIGHT;
					dataCoordinator.sendKickBombData(player, tile, bombData[0][tile], bombData[1][tile], 4, bombGrid[bombData[0][tile]][bombData[1][tile]].token);
					stickSound(StickVolume);
				}
			}
		}
	}

	/**
	 * Binary search over the ascending row-center arrays. Each tile covers [center - blockScale,
	 * center + blockScale), so a point exactly on a boundary belongs to the higher tile. A point
	 * off the board on either axis returns tileMultiArray[0][0].
	 */
	public int tileLookup(double playerX, double playerY)
	{
		int rowX = -1;
		int rowY = -1;

		// binary search along x
		int low = 0;
		int high = xRowArray.length - 1;
		int middle;

		while (low <= high)
		{
			middle = (low + high) / 2;

			if (playerX >= xRowArray[middle] - blockScale && playerX < xRowArray[middle] + blockScale)
			{
				rowX = middle;
				break;
			} else
			{
				if (playerX < xRowArray[middle] - blockScale)
				{
					high = middle - 1;            // search low end of array
				} else
				{
					low = middle + 1;            //search high end of array
				}
			}
		}

		// binary search along y
		low = 0;
		high = yRowArray.length - 1;

		while (low <= high)
		{
			middle = (low + high) / 2;

			if (playerY >= yRowArray[middle] - blockScale && playerY < yRowArray[middle] + blockScale)
			{
				rowY = middle;
				break;
			} else
			{
				if (playerY < yRowArray[middle] - blockScale)
				{
					high = middle - 1;            // search low end of array
				} else
				{
					low = middle + 1;            //search high end of array
				}
			}
		}

		// off the board falls back to the first tile
		if (rowX == -1 || rowY == -1)
		{
			rowX = 0;
			rowY = 0;
		}

		return tileMultiArray[rowX][rowY];
	}

	/**
	 * For -1 only position[0] is written and position[1] keeps its previous value.
	 */
	public void getTileXY(int tileNumber, float[] position)
	{
		if (tileNumber == -1)
		{
			position[0] = -1;   // not a valid tile (therefore do not display)
		} else
		{
			position[0] = tileXArray[tileNumber];
			position[1] = tileYArray[tileNumber];
		}
	}

	/**
	 * Tiles are numbered row by row, 13 per row with higher numbers further up, so +13 is the tile
	 * above. tileData[0] receives the state and tileData[1] the tile number, or -1 off the board.
	 */
	public void checkUp(int tile, int[] tileData)
	{
		// check above current tile
		tileData[1] = tile + 13;    // adds 1 row up

		// check if value is off the top of the board
		if (tileData[1] > 142)
		{
			tileData[0] = GameConstants.Wall;    // empty object so in effect it is a wall
			// assign tile a -1, so if a bomb is placed in this tile, it is not stored
			tileData[1] = -1;
		} else
		{
			tileData[0] = stateArray[tileData[1]];  // returns state of tile above
		}
	}

	public void checkDown(int tile, int[] tileData)
	{
		tileData[1] = tile - 13;    // 1 row down
		// check if value is off the bottom of the board
		if (tileData[1] < 0)
		{
			tileData[0] = GameConstants.Wall;    // empty object so in effect it is a wall
			// assign tile a -1, so if a bomb is placed in this tile, it is not stored
			tileData[1] = -1;
		} else
		{
			tileData[0] = stateArray[tileData[1]];  // returns state of tile below
		}
	}

	public void checkLeft(int tile, int[] tileData)
	{
		// check if tile is on the left edge of the board
		if (tile == 0 || tile == 13 || tile == 26 || tile == 39 || tile == 52 || tile == 65 || tile == 78 || tile == 91 || tile == 104 || tile == 117 || tile == 130)
		{
			tileData[0] = GameConstants.Wall;    // empty object so in effect it is a wall
			// assign tile a -1, so if a bomb is placed in this tile, it is not stored
			tileData[1] = -1;
		} else
		{
			tileData[1] = tile - 1;
			tileData[0] = stateArray[tileData[1]];  // returns state of tile to the left
		}
	}

	public void checkRight(int tile, int[] tileData)
	{
		// check if tile is on the right edge of the board
		if (tile == 12 || tile == 25 || tile == 38 || tile == 51 || tile == 64 || tile == 77 || tile == 90 || tile == 103 || tile == 116 || tile == 129 || tile == 142)
		{
			tileData[0] = GameConstants.Wall;    // empty object so in effect it is a wall
			// assign tile a -1, so if a bomb is placed in this tile, it is not stored
			tileData[1] = -1;
		} else
		{
			tileData[1] = tile + 1;
			tileData[0] = stateArray[tileData[1]];  // returns state of tile to the right
		}
	}

	/*************************************************************************************************************
	 * Physics processor interface
	 ************************************************************************************************************/

	public void changeStateArray(int stateTile, int state)
	{
		stateArray[stateTile] = (byte) state;
		stateChange = true;
	}

	/**
	 * On the host an item is applied only while still unclaimed (player == -1), which keeps a
	 * second request for the same item from applying it twice. Clients apply whatever the host
	 * forwards.
	 */
	public void applyItem(int player, int itemIndex)
	{
		if (main.host)
		{
			// only an unclaimed item can be applied
			if (items[itemIndex].player == -1)
			{
				applyItemToBot(player, itemIndex);
				dataCoordinator.sendApplyItemToBot(player, itemIndex);    // <-- players item
			}
		} else
		{
			applyItemToBot(player, itemIndex);
		}
	}

	private void applyItemToBot(int player, int itemIndex)
	{
		items[itemIndex].player = player;
		items[itemIndex].visible = false;
		stateArray[items[itemIndex].tileNumber] = GameConstants.EmptySpace;

		int item;
		// Blank items apply their hiddenType instead of their visible type.
		if (items[itemIndex].type == ItemHandler.Blank)
		{
			item = items[itemIndex].hiddenType;
		} else
		{
			item = items[itemIndex].type;
		}

		switch (item)
		{
			case ItemHandler.PowerUp:
				bot[player].incrementBombPower(1);
				break;
			case ItemHandler.PowerDown:
				bot[player].incrementBombPower(-1);
				break;
			case ItemHandler.PowerMax:
				bot[player].bombPower = 10;
				break;
			case ItemHandler.BombUp:
				bot[player].incrementBombCount(1);
				break;
			case ItemHandler.SpeedUp:
				bot[player].incrementBotSpeed(1);
				break;
			case ItemHandler.KickGet:
				bot[player].hasKick = true;
				break;
			case ItemHandler.PunchGet:
				bot[player].hasPunch = true;
				break;
			case ItemHandler.PenetrationUp:
				bot[player].incrementBombPenetration(1);
				break;
			case ItemHandler.C4Get:
				bot[player].bombType = 1;
				break;
			case ItemHandler.QuantumGet:
				bot[player].quantum = true;
				break;
			case ItemHandler.ReverseControls:
			case ItemHandler.ShitBombs:
			case ItemHandler.NoBombs:
			case ItemHandler.SnailSpeed:
			case ItemHandler.SuperSpeed:
				bot[player].setVirus(item);
				break;
			case ItemHandler.BombsDown:
				// halve bomb count and power, lose penetration and bomb type
				int bombCount = bot[player].bombCount / 2;
				int bombPower = bot[player].bombPower / 2;
				bot[player].incrementBombCount(-bombCount);
				bot[player].incrementBombPower(-bombPower);
				bot[player].bombPenetration = 0;
				bot[player].bombType = 0;
				break;
			case ItemHandler.RandomBombs:
				bot[player].bombCount = RandomUtil.getRandom(1, 8);
				bot[player].bombPower = RandomUtil.getRandom(1, 10);
				bot[player].bombPenetration = RandomUtil.getRandom(0, 3);
				bot[player].bombType = RandomUtil.getRandom(0, 1);
				break;
			case ItemHandler.RandomStats:
				bot[player].bombCount = RandomUtil.getRandom(1, 8);
				bot[player].bombPower = RandomUtil.getRandom(1, 10);
				bot[player].bombPenetration = RandomUtil.getRandom(0, 3);
				bot[player].bombType = RandomUtil.getRandom(0, 1);
				bot[player].speed = RandomUtil.getRandom(2, 10);
				bot[player].hasKick = RandomUtil.nextBoolean();
				bot[player].hasPunch = RandomUtil.nextBoolean();
				break;
		}

		// The achievement is checked only for the local player, after the item has changed the
		// stats. The saved flag keeps it from being awarded again in later games.
		if (this.player == player)
		{
			if (!demoUnlocked)
			{
				if (bot[player].bombCount == 8 && bot[player].bombPower == 10)
				{
					demoUnlocked = true;
					main.unlockAchievement(GameConstants.DemoExp);

					main.getSaveData().saveData("demoExpert", true);
				}
			}
		}
	}

	private void log(String message)
	{
		Logger.getLog().log(TAG, message);
	}

	/**
	 * Report exploding tiles
	 *
	 * @param explodingTiles tiles hit by an explosion this frame
	 */

	public void reportExplodingTiles(boolean[] explodingTiles)
	{
		// Re-arms a one-second timer for every tile an explosion reached this frame. Tiles already
		// in states 4 to 11 are skipped, so a blast that hits an animating tile does not restart
		// its animation. Adding deltaSec first means the decrement in the loop below leaves
		// exactly 1.0 s on the first frame.
		for (int i = 0; i < 143; i++)
		{
			// check if tile was told to explode
			if (explodingTiles[i] && (stateArray[i] < 4 || stateArray[i] > 11))
			{
				timer[i] = deltaSec + 1.0;    // 1 second duration
			}
		}

		// Only tiles with a nonzero timer are advanced. Once a timer reaches 0 and its state is
		// restored, the tile is left alone until the next explosion.
		for (int i = 0; i < 143; i++)
		{
			if (timer[i] != 0)
			{
				timer[i] -= deltaSec;

				if (timer[i] <= 0)
				{
					timer[i] = 0;
				}

				// check state to change
				switch (stateArray[i])
				{
					case GameConstants.EmptySpace:
						stateArray[i] = 2;
						break;
					case 2:
						if (timer[i] == 0)
						{
							stateArray[i] = GameConstants.EmptySpace;
						}
						break;

					case GameConstants.ItemInSpace:
						// start blast animation (damage to item)
						stateArray[i] = GameConstants.ItemDecay0;

						// hide item & make item inactive
						int itemIndex = getItemInTile(i);
						items[itemIndex].visible = false;
						// -2 marks the item as destroyed, which is different from -1 (unclaimed).
						// applyItem only hands out items whose player is -1.
						items[itemIndex].player = -2;
						break;

					case GameConstants.ItemDecay0:
					case GameConstants.ItemDecay1:
					case GameConstants.ItemDecay2:
					case GameConstants.ItemDecay3:

						// restore tile if time is up
						if (timer[i] == 0)
						{
							stateArray[i] = GameConstants.EmptySpace;
						} else if (timer[i] < 0.25)
						{
							stateArray[i] = GameConstants.ItemDecay3;
						} else if (timer[i] < 0.5)
						{
							stateArray[i] = GameConstants.ItemDecay2;
						} else if (timer[i] < 0.75)
						{
							stateArray[i] = GameConstants.ItemDecay1;
						}

						break;

					// Uses the same quarter-second staging as the states above. At 0
					// the tile becomes ItemInSpace and the item is shown if an item is registered for the
					// tile, otherwise it becomes EmptySpace.
					case GameConstants.SoftBlockSpace1:
					case GameConstants.SoftBlockSpace2:
					case GameConstants.SoftBlockSpace3:
					case GameConstants.SoftBlockSpace4:

						// restore tile if time is up, showing the power-up if there is one

						if (timer[i] == 0)
						{
							int item = getItemInTile(i);

							if (item >= 0)    // if there is a powerup in the item data, show it
							{
								stateArray[i] = GameConstants.ItemInSpace;
								items[item].visible = true;
							} else
							{
								stateArray[i] = GameConstants.EmptySpace;
							}

						} else if (timer[i] < 0.25)
						{
							stateArray[i] = GameConstants.SoftBlockSpace4;
						} else if (timer[i] < 0.5)
						{
							stateArray[i] = GameConstants.SoftBlockSpace3;
						} else if (timer[i] < 0.75)
						{
							stateArray[i] = GameConstants.SoftBlockSpace2;
						}
						break;

					case GameConstants.SoftBlockSpace0:
						stateArray[i] = GameConstants.SoftBlockSpace1;
						break;

					case GameConstants.BombInSpace:

						// triggers the bomb in the same tile
						triggerBomb(i);
						break;
				}
			}
		}
	}

	private int getItemInTile(int tile)
	{
		// find item
		for (int i = 0; i < items.length; i++)
		{
			if (items[i].tileNumber == tile)
			{
				return i;
			}
		}
		return -1;
	}

	public int getTileState(int tile)
	{
		return stateArray[tile];
	}

	/**
	 * A bomb hit by an explosion is handled by its state. A kicked bomb (state 2) is told to stop
	 * and marked triggered. Any other untriggered bomb moves to state 5, unless it is already in
	 * state 5 or 3.
	 */
	private void triggerBomb(int tileNumber)
	{
		Bomb bomb = bombGrid[bombData[0][tileNumber]][bombData[1][tileNumber]];

		if (bomb.getBombState() == GameConstants.Moving && !bomb.beenTriggered)
		{
			// bomb is kicked, so stop it
			bomb.stopMove = true;
			bomb.beenTriggered = true;
		} else if (!bomb.beenTriggered)
		{
			if (bomb.getBombState() != GameConstants.Triggered
					&& bomb.getBombState() != GameConstants.Exploding)
			{
				bomb.setBombState(GameConstants.Triggered);
			}
		}
	}

	public void setTimeFactor(float timeFactor)
	{
		this.timeFactor = timeFactor;
	}

	public float getTimeFactor()
	{
		return timeFactor;
	}

	public int getPlayerNumber()
	{
		return player;
	}

	public Explosion[] getExplosions()
	{
		return explosionControl.getExplosions();
	}

	public ItemBlock[] getItemArray()
	{
		return items;
	}
}
