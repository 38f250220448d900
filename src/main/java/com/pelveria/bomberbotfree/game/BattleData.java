/*
 * Keeps the latest network state for remote bomberbots and applies incoming bomb events to the
 * shared bomb grid and the physics tile state. Each frame, updateNewValues either snaps a remote
 * bot to the position last given by setBotXY or, when no new position has arrived, extrapolates
 * its motion through the moveUp, moveDown, moveLeft and moveRight collision routines. Place, stop,
 * C4, kick, punch and explosion messages are matched against each bomb's token, so stale or
 * repeated messages leave the bomb alone, and they keep bombData and the tile state in step with
 * where each bomb sits. After construction, setPhysics and setBombDataArray must run before the
 * update and bomb methods are used, since those methods dereference physics, dataCoordinator and
 * bombData.
 */
package com.pelveria.bomberbotfree.game;

import com.pelveria.bomberbotfree.GameConstants;
import com.pelveria.bomberbotfree.Main;
import com.pelveria.bomberbotfree.SoundSystem;
import com.pelveria.bomberbotfree.net.DataCoordinator;
import com.pelveria.bomberbotfree.util.Logger;

public class BattleData {
	static final String TAG = BattleData.class.getSimpleName();

	/**
	 * Row indexes into bombData: row BombOwner holds the player who owns the bomb on a tile, and
	 * row BombId holds that bomb's index in the player's row of grid.
	 */
	private static final int BombOwner = 0, BombId = 1;

	/**
	 * Indexes into tileData, which the physics check methods fill with the type of the
	 * neighbouring tile and that tile's number.
	 */
	private static final int TileType = 0, TileNumber = 1;
	
	private Physics physics;
	private float blockSize;
	
	private int playerNumber;
	/**
	 * Per-player network state written by setBotXY and consumed by updateNewValues; lastMoveDir
	 * starts at -1 and reset restores that.
	 */
	private int[] botDirection = new int[4], moveDirection = new int[4], lastMoveDir = new int[]{-1,-1,-1,-1};
	private float[][] botXY = new float[4][2];
	private boolean[] botUpdated = new boolean[4];
	private BomberBot[] bot;
	private ExplosionControl explosionControl;
	private Bomb[][] grid;
	/**
	 * remotePlayer marks which bots are driven by network data; setPunching and setKicking hold
	 * the latest flags, copied onto those bots every frame.
	 */
	private boolean[] remotePlayer = new boolean[4], setPunching = new boolean[4], setKicking = new boolean[4];
	
	/**
	 * Indexed as [row][tile] and supplied by setBombDataArray; isTileInRange reads its row
	 * lengths, so it must be set before any bomb message is handled.
	 */
	private int[][] bombData;
	
	private SoundSystem soundSystem;
	private DataCoordinator dataCoordinator;
	
	private int[] tileData = new int[2];
	/**
	 * Scratch buffers overwritten by each move and fixTile call; their contents only mean anything
	 * within the call that filled them.
	 */
	private float[] botTilePosition = new float[2], obPosition = new float[2], temp = new float[2], fixXY = new float[2];
	
	private float maxMovementDistancePerSec;
	private float speed;
	private double dist;
	
	private Main main;
	
	public BattleData(Main main) {
		this.main = main;
		this.blockSize = main.getBlockSize();
		this.bot = main.getBomberbotArray();
		this.explosionControl = main.getExplosionControl();
		this.grid = main.getBombArray();
		// Thirteen blocks per second; extrapolateMovement scales this by speed / 12, so with
		// blockSize 32 and speed 4 a bot covers 4/12 * 416 ≈ 138.7 units per second.
		maxMovementDistancePerSec = blockSize * 13 * 1;
	}
	
	/**
	 * The data coordinator and sound system are read from main at this point and kept, so later
	 * replacements in main are not seen here.
	 */
	public void setPhysics(Physics physics) {
		this.physics = physics;
		this.dataCoordinator = main.getDataCoordinator();
		this.soundSystem = main.getSoundSystem();
	}

	/**
	 * For every remote bot, copies the punch and kick flags, then either applies a fresh network
	 * position once, clearing botUpdated so later frames extrapolate, or predicts movement from
	 * the last known move direction. Local bots are not touched.
	 */
	public void updateNewValues(double elapsedTime) {
		for (int i=0; i < bot.length; i++) {
			if (remotePlayer[i]) {
				bot[i].setPunching(setPunching[i]);
				bot[i].setKicking(setKicking[i]);
				if (botUpdated[i]) {
					botUpdated[i] = false;
					bot[i].x = botXY[i][0];
					bot[i].y = botXY[i][1];
					// The tile index is derived from the received coordinates.
					bot[i].tile = physics.tileLookup(botXY[i][0], botXY[i][1]);
					bot[i].direction = botDirection[i];
					lastMoveDir[i] = moveDirection[i];
					// A bot counts as moving only with a nonzero move direction while neither
					// punching nor kicking; this is what advances the walk animation in
					// handleFrame.
					if (moveDirection[i] != 0 && !bot[i].getPunching() && !bot[i].getKicking())
						bot[i].moving = true;
					else
						bot[i].moving = false;
					bot[i].handleFrame(elapsedTime);
				}
				else {
					extrapolateMovement(i, elapsedTime);
				}
			}
		}
	}
	
	/**
	 * Predicts one frame of movement from the last known direction. Virus effects override the
	 * bot's own speed: SnailSpeed uses 2 and SuperSpeed uses 10.
	 */
	private void extrapolateMovement(int botNumber, double elapsedTime) {
		lastMoveDir[botNumber] = moveDirection[botNumber];
		if(bot[botNumber].virus == ItemHandler.SnailSpeed)
			speed = 2;
		else if(bot[botNumber].virus == ItemHandler.SuperSpeed)
			speed = 100 / 10;
		else
			speed = bot[botNumber].speed;
		if (moveDirection[botNumber] != 0 && !bot[botNumber].getPunching() && !bot[botNumber].getKicking())
			bot[botNumber].moving = true;
		else
			bot[botNumber].moving = false;
		bot[botNumber].handleFrame(elapsedTime);
		
		// Worked example: speed 10, blockSize 32 and elapsedTime 0.05 give 10/12 * 416 * 0.05 ≈
		// 17.3 units for this frame.
		float distance = (float) (speed / 12 * maxMovementDistancePerSec * elapsedTime);
		if (moveDirection[botNumber] != 0 && !setPunching[botNumber] && !setKicking[botNumber]) {
			switch (moveDirection[botNumber]) {
			case GameConstants.UP:
				moveUp(botNumber, distance);
				break;
			case GameConstants.DOWN:
				moveDown(botNumber, distance);
				break;
			case GameConstants.LEFT:
				moveLeft(botNumber, distance);
				break;
			case GameConstants.RIGHT:
				moveRight(botNumber, distance);
				break;
			}
		}
	}
	
	/**
	 * Moves the bot up by distance unless the tile above stops it; up increases y here. A
	 * non-quantum bot treats tile types 8 to 14 as obstacles, while a quantum bot, or any other
	 * tile type, is stopped only by a Wall.
	 */
	private void moveUp(int botNumber, float distance) {
		physics.checkUp(bot[botNumber].tile, tileData);
		physics.getTileXY(bot[botNumber].tile, botTilePosition);
		double newY;
		if (!bot[botNumber].quantum && (tileData[TileType] >= 8 && tileData[TileType] <= 14)) {
			// A bomb in space can sit between tiles, so its live position is read from the bomb
			// found through bombData; other obstacles use their tile's coordinates.
			if (tileData[TileType] == GameConstants.BombInSpace)
				grid[bombData[BombOwner][tileData[TileNumber]]][bombData[BombId][tileData[TileNumber]]].getXY(obPosition);
			else
				physics.getTileXY(tileData[TileNumber],obPosition);
			// Gap between the bot's top edge and the obstacle. Example: blockSize 32, bot y 100
			// and obstacle y 140 give 8, so a step of 13.9 snaps the bot back to its own tile's y.
			dist = obPosition[1] - (double) bot[botNumber].y - blockSize;
			if (dist < distance) {
				if (tileData[TileType] != GameConstants.BombInSpace) {
					newY = botTilePosition[1];
				}
				else {
					physics.getTileXY(tileData[TileNumber], temp);
					// A bomb resting exactly on its tile's coordinates is treated like a fixed
					// obstacle; a bomb part way between tiles lets the bot close only the
					// remaining gap.
					if(obPosition[1] == temp[1]) {
						newY = botTilePosition[1];
					}
					else {
						newY = bot[botNumber].y + dist;
					}
				}
			}
			else {
				newY = bot[botNumber].y + distance;
			}
		}
		else {
			if (tileData[TileType] == GameConstants.Wall) {
				// Against a wall the bot may only reach its own tile's coordinate, moving at most
				// the remaining distance to it.
				dist = botTilePosition[1] - (double) bot[botNumber].y;
				if (dist < distance) {
					newY = bot[botNumber].y + dist;
				}
				else {
					newY = bot[botNumber].y + distance;
				}
			}
			else {
				newY = bot[botNumber].y + distance;
			}
		}
		bot[botNumber].y = (float) newY;
		// The tile follows the new coordinates so the next frame's neighbour check starts from the
		// right tile.
		bot[botNumber].tile = physics.tileLookup(bot[botNumber].x, bot[botNumber].y);
	}
	
	/**
	 * Mirror of moveUp with y decreasing; the gap is measured from the obstacle's edge below the
	 * bot.
	 */
	private void moveDown(int botNumber, float distance) {
		physics.checkDown(bot[botNumber].tile, tileData);
		physics.getTileXY(bot[botNumber].tile, botTilePosition);
		double newY;
		if (!bot[botNumber].quantum && (tileData[TileType] >= 8 && tileData[TileType] <= 14)) {
			if (tileData[TileType] == GameConstants.BombInSpace)
				grid[bombData[BombOwner][tileData[TileNumber]]][bombData[BombId][tileData[TileNumber]]].getXY(obPosition);
			else
				physics.getTileXY(tileData[TileNumber],obPosition);
			// Example: bot y 140, obstacle y 100 and blockSize 32 give a gap of 8.
			dist = (double) bot[botNumber].y - obPosition[1] - blockSize;
			if (dist < distance) {
				if (tileData[TileType] != GameConstants.BombInSpace) {
					newY = botTilePosition[1];
				}
				else {
					physics.getTileXY(tileData[TileNumber], temp);
					if(obPosition[1] == temp[1]) {
						newY = botTilePosition[1];
					}
					else {
						newY = bot[botNumber].y - dist;
					}
				}
			}
			else {
				newY = bot[botNumber].y - distance;
			}
		}
		else {
			if (tileData[TileType] == GameConstants.Wall) {
				dist = (double) bot[botNumber].y - botTilePosition[1];
				if (dist < distance) {
					newY = bot[botNumber].y - dist;
				}
				else {
					newY = bot[botNumber].y - distance;
				}
			}
			else {
				newY = bot[botNumber].y - distance;
			}
		}
		bot[botNumber].y = (float) newY;
		bot[botNumber].tile = physics.tileLookup(bot[botNumber].x, bot[botNumber].y);
	}

	/**
	 * Same collision rules as moveUp, applied along x with x decreasing.
	 */
	private void moveLeft(int botNumber, float distance) {
		physics.checkLeft(bot[botNumber].tile, tileData);
		physics.getTileXY(bot[botNumber].tile, botTilePosition);
		double newX;
		if (!bot[botNumber].quantum && (tileData[TileType] >= 8 && tileData[TileType] <= 14)) {
			if (tileData[TileType] == GameConstants.BombInSpace)
				grid[bombData[BombOwner][tileData[TileNumber]]][bombData[BombId][tileData[TileNumber]]].getXY(obPosition);
			else
				physics.getTileXY(tileData[TileNumber],obPosition);
			dist = (double) bot[botNumber].x - obPosition[0] - blockSize;
			if (dist < distance) {
				if (tileData[TileType] != GameConstants.BombInSpace) {
					newX = botTilePosition[0];
				}
				else {
					physics.getTileXY(tileData[TileNumber], temp);
					if(obPosition[0] == temp[0]) {
						newX = botTilePosition[0];
					}
					else {
						newX = bot[botNumber].x - dist;
					}
				}
			}
			else {
				newX = bot[botNumber].x - distance;
			}
		}
		else {
			if (tileData[TileType] == GameConstants.Wall) {
				dist = (double) bot[botNumber].x - botTilePosition[0];
				if (dist < distance) {
					newX = bot[botNumber].x - dist;
				}
				else {
					newX = bot[botNumber].x - distance;
				}
			}
			else {
				newX = bot[botNumber].x - distance;
			}
		}
		bot[botNumber].x = (float) newX;
		bot[botNumber].tile = physics.tileLookup(bot[botNumber].x, bot[botNumber].y);
	}

	/**
	 * Same collision rules along x with x increasing; the local newY holds the new x coordinate.
	 */
	private void moveRight(int botNumber, float distance) {
		physics.checkRight(bot[botNumber].tile, tileData);
		physics.getTileXY(bot[botNumber].tile, botTilePosition);
		double newY;
		if (!bot[botNumber].quantum && (tileData[TileType] >= 8 && tileData[TileType] <= 14)) {
			if (tileData[TileType] == GameConstants.BombInSpace)
				grid[bombData[BombOwner][tileData[TileNumber]]][bombData[BombId][tileData[TileNumber]]].getXY(obPosition);
			else
				physics.getTileXY(tileData[TileNumber],obPosition);
			dist = obPosition[0] - (double) bot[botNumber].x - blockSize;
			if (dist < distance) {
				if (tileData[TileType] != GameConstants.BombInSpace) {
					newY = botTilePosition[0];
				}
				else {
					physics.getTileXY(tileData[TileNumber], temp);
					if(obPosition[0] == temp[0]) {
						newY = botTilePosition[0];
					}
					else {
						newY = bot[botNumber].x + dist;
					}
				}
			}
			else {
				newY = bot[botNumber].x + distance;
			}
		}
		else {
			if (tileData[TileType] == GameConstants.Wall) {
				dist = botTilePosition[0] - (double) bot[botNumber].x;
				if (dist < distance) {
					newY = bot[botNumber].x + dist;
				}
				else {
					newY = bot[botNumber].x + distance;
				}
			}
			else {
				newY = bot[botNumber].x + distance;
			}
		}
		bot[botNumber].x = (float) newY;
		bot[botNumber].tile = physics.tileLookup(bot[botNumber].x, bot[botNumber].y);
	}
	
	
	/**
	 * Identifies the local player, so client-side kick and punch messages about that player are
	 * ignored.
	 */
	public void setPlayerNumber(int playerNumber) {
		this.playerNumber = playerNumber;
	}
	
	/**
	 * Sets the x,y position and direction that the remote bomberbot is in
	 * @param botNumber
	 * @param x
	 * @param y
	 * @param botDirection
	 * @param moveDirection
	 */
	public void setBotXY(int botNumber, float x, float y, int botDirection, int moveDirection) {
		// Out-of-range bot numbers are dropped; a valid call marks the position fresh for the next
		// updateNewValues, and a second call before then overwrites the first.
		if (!isPlayerInRange(botNumber))
			return;
		this.botXY[botNumber][0] = x;
		this.botXY[botNumber][1] = y;
		this.botDirection[botNumber] = botDirection;
		this.moveDirection[botNumber] = moveDirection;
		botUpdated[botNumber] = true;
	}
	
	/**
	 * Tries to place a bomb.
	 * Data of the place bomb request:
	 * <p>- Player number that sent the place bomb request</p>
	 * <p>- Index of the bomb in the player's bombs</p>
	 * <p>- Tile to place the bomb at</p>
	 * <p>- Bomb power that the bomb will have when it's triggered</p>
	 * <p>- Bomb penetration that the bomb will use when triggered</p>
	 * <p>- Bomb type that it is (normal, C4, etc...)</p>
	 * <p>- Bomb token that was used for the request</p>
	 * <p>- Lag time of the request</p>
	 * @param playerNumber
	 * @param bombIndex
	 * @param tile
	 * @param power
	 * @param penetration
	 * @param type
	 * @param bombToken
	 * @param lagTime
	 */
	public void placeBomb(int playerNumber, int bombIndex, int tile, int power, int penetration, int type, int bombToken, double lagTime) {
		// Messages with a bomb index or tile outside the arrays are ignored.
		if (!isBombInRange(playerNumber, bombIndex) || !isTileInRange(tile))
			return;
		Bomb[] playerBomb = grid[playerNumber];
		// server place bomb
		if (main.host) {
			// if the tile already holds a bomb, send a failed bomb place
			if (physics.getTileState(tile) == 13) {
				// The undo carries the request token, which undoPlaceBomb compares against the
				// bomb's token.
				dataCoordinator.sendUndoPlaceBomb(playerNumber, bombIndex, bombToken);
			}
			else {
				// A bomb slot still in use is detonated at its old tile before being reused, so
				// one slot never stands for two bombs.
				if (playerBomb[bombIndex].getBombState() != GameConstants.NotSet) {
					detonateBomb(playerBomb[bombIndex]);
					setBomb(playerBomb[bombIndex], playerNumber, bombIndex, power, penetration, type, tile, bombToken, lagTime);
				}
				else {
					setBomb(playerBomb[bombIndex], playerNumber, bombIndex, power, penetration, type, tile, bombToken, lagTime);
				}
			}
		}
		// non-server place bomb
		else {
			// Clients apply a placement only when its token differs from the slot's current token,
			// so a repeat of an already applied placement does nothing.
			if (bombToken != playerBomb[bombIndex].token) {
				if (playerBomb[bombIndex].getBombState() != GameConstants.NotSet) {
					detonateBomb(playerBomb[bombIndex]);
					setBomb(playerBomb[bombIndex], playerNumber, bombIndex, power, penetration, type, tile, bombToken, lagTime);
				}
				else {
					setBomb(playerBomb[bombIndex], playerNumber, bombIndex, power, penetration, type, tile, bombToken, lagTime);
				}
			}
		}
	}
	
	/**
	 * Places the bomb at the tile's coordinates, advances its timer by the lag through addLatency,
	 * marks the tile with state 13 (the value placeBomb treats as occupied) and records owner and
	 * index in bombData.
	 */
	private void setBomb(Bomb bomb, int playerNumber, int bombIndex, int power, int penetration, int type, int tile, int bombToken, double lagTime) {
		bomb.setBombState(GameConstants.Set);
		bomb.power = power;
		bomb.penetration = penetration;
		bomb.type = type;
		bomb.tile = tile;
		float[] bombXY = new float[2];
		physics.getTileXY(tile, bombXY);
		bomb.x = bombXY[0];
		bomb.y = bombXY[1];
		bomb.token = bombToken;
		bomb.addLatency(lagTime);
		physics.changeStateArray(tile, 13);
		bombData[0][tile] = playerNumber;
		bombData[1][tile] = bombIndex;
	}
	
	/**
	 * Resets the tile to state 1, starts an explosion with the bomb's power and penetration, then
	 * frees the slot and clears its token to 0.
	 */
	private void detonateBomb(Bomb bomb) {
		physics.changeStateArray(bomb.tile, 1);
		explosionControl.newExplosion(bomb.tile, bomb.power, bomb.penetration);
		bomb.setBombState(GameConstants.NotSet);
		bomb.token = 0;
	}
	
	/**
	 * Undoes a bomb placement that failed because the tile already had a bomb on it.
	 * @param playerNumber
	 * @param bombIndex
	 * @param bombToken
	 */
	public void undoPlaceBomb(int playerNumber, int bombIndex, int bombToken) {
		// If the slot has no token yet, the failed request's token is stored; if it already holds
		// that token, the bomb is cleared and its token reset to 0. Any other token leaves the
		// bomb untouched.
		if (!isBombInRange(playerNumber, bombIndex))
			return;
		Bomb[] playerBomb = grid[playerNumber];
		if (playerBomb[bombIndex].token == 0) {
			playerBomb[bombIndex].token = bombToken;
		}
		else if (playerBomb[bombIndex].token == bombToken) {
			playerBomb[bombIndex].setBombState(GameConstants.NotSet);
			playerBomb[bombIndex].token = 0;
		}
	}
	
	/**
	 * Bomb that was moving was stopped.
	 * New bomb location is where it stopped.
	 * @param playerNumber
	 * @param bombIndex
	 * @param tile
	 * @param bombToken
	 */
	public void bombStop(int playerNumber, int bombIndex, int tile, int bombToken) {
		if (!isBombInRange(playerNumber, bombIndex) || !isTileInRange(tile))
			return;
		Bomb[] playerBomb = grid[playerNumber];
		// Only a bomb with the same token that reports a different tile is moved; a stop at the
		// tile it already holds changes nothing.
		if (playerBomb[bombIndex].token == bombToken && playerBomb[bombIndex].tile != tile) {
			fixTile(playerBomb[bombIndex], tile, playerNumber, bombIndex);
			// State Set also zeroes direction and lagTime and resets speed to 1 inside Bomb.
			playerBomb[bombIndex].setBombState(GameConstants.Set);
			physics.changeStateArray(tile, 13);
			bombData[0][tile] = playerNumber;
			bombData[1][tile] = bombIndex;
		}
	}
	
	/**
	 * Detonate the bomb
	 * @param tile
	 * @param playerNumber
	 * @param bombIndex
	 * @param bombToken
	 */
	public void triggerC4(int tile, int playerNumber, int bombIndex, int bombToken) {
		if (!isBombInRange(playerNumber, bombIndex) || !isTileInRange(tile))
			return;
		Bomb[] playerBomb = grid[playerNumber];
		// After moving the bomb to the reported tile, triggerBomb only switches it to Exploding;
		// no explosion is created here.
		if (playerBomb[bombIndex].token == bombToken) {
			fixTile(playerBomb[bombIndex], tile, playerNumber, bombIndex);
			playerBomb[bombIndex].triggerBomb();
		}
	}
	
	public void setPunchBombData(int playerToChangeTokenTo, int playerNumber, int bombIndex, int direction, int playerCollide, int bombToken, double lagTimeRecipient) {
		setPunchKickBombData(GameConstants.Punched, playerToChangeTokenTo, playerNumber, bombIndex, direction, playerCollide, bombToken, lagTimeRecipient);
	}
	
	public void setKickBombData(int playerToChangeTokenTo, int playerNumber, int bombIndex, int direction, int playerCollide, int bombToken, double lagTimeRecipient) {
		setPunchKickBombData(GameConstants.Moving, playerToChangeTokenTo, playerNumber, bombIndex, direction, playerCollide, bombToken, lagTimeRecipient);
	}
	
	/**
	 * Kick/punch bomb request
	 * @param bombState	4 = punch, 2 = kick
	 * @param playerToChangeTokenTo	the player recorded as the owner of the bomb's tile
	 * @param playerNumber	the player whose bombs hold the bomb
	 * @param bombIndex	the index of the bomb
	 * @param direction	the direction the bomb should start moving in
	 * @param playerCollide	the tile the bomb is set to
	 * @param bombToken	the bomb's token
	 * @param lagTimeRecipient	the lag time of the request
	 */
	private void setPunchKickBombData(int bombState, int playerToChangeTokenTo, int playerNumber, int bombIndex, int direction, int playerCollide, int bombToken, double lagTimeRecipient) {
		// Both player numbers are checked against the same bomb index, and playerCollide is
		// range-checked as a tile.
		if (!isBombInRange(playerNumber, bombIndex) || !isBombInRange(playerToChangeTokenTo, bombIndex) || !isTileInRange(playerCollide))
			return;
		Bomb[] playerPunchBomb = grid[playerNumber];
		// the host applies the punch/kick if the tokens match and sends it on
		if (main.host) {
			// Direction or state must differ from the bomb's current values, so a duplicate
			// message with the same direction and state changes nothing.
			if (playerPunchBomb[bombIndex].token == bombToken && (playerPunchBomb[bombIndex].direction != direction || playerPunchBomb[bombIndex].getBombState() != bombState)) {
				// fixTile frees the old tile only if bombData credits it to playerToChangeTokenTo
				// and this index.
				fixTile(playerPunchBomb[bombIndex], playerCollide, playerToChangeTokenTo, bombIndex);
				playerPunchBomb[bombIndex].direction = direction;
				playerPunchBomb[bombIndex].setBombState(bombState);
				playerPunchBomb[bombIndex].lagTime = playerPunchBomb[bombIndex].latency = lagTimeRecipient;
				if (bombState == GameConstants.Punched) {
					dataCoordinator.sendPunchBombData(playerToChangeTokenTo, playerCollide, playerNumber, bombIndex, direction, bombToken);
					punchSound();
				}
				else {
					dataCoordinator.sendKickBombData(playerToChangeTokenTo, playerCollide, playerNumber, bombIndex, direction, bombToken);
					// Only a kick rewrites bombData for the tile; a punch leaves it as it was.
					bombData[0][playerCollide] = playerToChangeTokenTo;
					bombData[1][playerCollide] = bombIndex;
					stickSound();
				}
			}
		}
		// clients ignore requests whose player is the local player
		else {
			// if not the host check if bomb tokens match.
			if (playerToChangeTokenTo != this.playerNumber && playerPunchBomb[bombIndex].token == bombToken && (playerPunchBomb[bombIndex].direction != direction || playerPunchBomb[bombIndex].getBombState() != bombState)) {
				fixTile(playerPunchBomb[bombIndex], playerCollide, playerToChangeTokenTo, bombIndex);
				playerPunchBomb[bombIndex].direction = direction;
				playerPunchBomb[bombIndex].setBombState(bombState);
				playerPunchBomb[bombIndex].lagTime = playerPunchBomb[bombIndex].latency = lagTimeRecipient;
				// a kicked bomb also updates the bomb data of its tile
				if (bombState != GameConstants.Punched) {
					bombData[0][playerCollide] = playerToChangeTokenTo;
					bombData[1][playerCollide] = bombIndex;
					stickSound();
				}
				else {
					punchSound();
				}
			}
		}
	}
	
	/**
	 * Raises a flag on physics instead of playing the sound here.
	 */
	private void punchSound() {
		physics.punchSound = true;
	}
	
	private void stickSound() {
		physics.stickSound = true;
	}
	
	/**
	 * Handles detonations.
	 * @param playerNumber
	 * @param bombIndex
	 * @param tile
	 * @param bombToken
	 */
	public void handleExplosion(int playerNumber, int bombIndex, int tile, int bombToken) {
		if (!isBombInRange(playerNumber, bombIndex) || !isTileInRange(tile))
			return;
		Bomb[] playerBomb = grid[playerNumber];
		// check to see if previous explosion have happened yet
		if (playerBomb[bombIndex].token == bombToken && playerBomb[bombIndex].getBombState() != GameConstants.NotSet) {
			// Moving the bomb to the reported tile first centres the explosion there even if this
			// side had it elsewhere; the NotSet check keeps a repeated message from detonating
			// twice.
			fixTile(playerBomb[bombIndex], tile, playerNumber, bombIndex);
			detonateBomb(playerBomb[bombIndex]);
		}
	}
	
	/**
	 * Moves a bomb to locationToSet. The old tile's occupied state is cleared only when bombData
	 * shows this very bomb there, so a different bomb now on that tile keeps its marker; the new
	 * tile's state is left to the caller.
	 */
	private void fixTile(Bomb bomb, int locationToSet, int playerNumber, int bombIndex) {
		if (bomb.tile != locationToSet) {
			if (physics.getTileState(bomb.tile) == 13) {
				if (bombData[0][bomb.tile] == playerNumber && bombData[1][bomb.tile] == bombIndex) {
					log("fixing tile state...");
					physics.changeStateArray(bomb.tile, 1);
				}
				else {
					log("different bomb in old tile, leaving bomb state");
				}
			}
			physics.getTileXY(locationToSet, fixXY);
			bomb.x = fixXY[0];
			bomb.y = fixXY[1];
			bomb.tile = locationToSet;
		}
	}
	
	public void resetRemotePlayers() {
		// A new array replaces the old one, so an array returned earlier by getRemotePlayers is no
		// longer the one this class reads.
		remotePlayer = new boolean[4];
		reset();
	}
	
	public void reset() {
		// Arrays are replaced rather than cleared; botXY and botDirection keep their last values.
		moveDirection = new int[4];
		botUpdated = new boolean[4];
		setPunching = new boolean[4];
		setKicking = new boolean[4];
		lastMoveDir[3] = lastMoveDir[2] = lastMoveDir[1] = lastMoveDir[0] = -1;
	}
	
	public boolean[] getRemotePlayers() {
		return remotePlayer;
	}
	
	public void setBombDataArray(int[][] array) {
		this.bombData = array;
	}
	
	public void setPunching(int playerNumber, boolean fart) {
		if (isPlayerInRange(playerNumber))
			this.setPunching[playerNumber] = fart;
	}
	
	public void setKicking(int playerNumber, boolean rly) {
		if (isPlayerInRange(playerNumber))
			this.setKicking[playerNumber] = rly;
	}
	
	public void addRemotePlayer(int playerNumber) {
		if (isPlayerInRange(playerNumber))
			this.remotePlayer[playerNumber] = true;
	}
	
	private boolean isPlayerInRange(int playerNumber) {
		// Every per-player array checked here has four entries, so this accepts 0 to 3.
		return playerNumber >= 0 && playerNumber < remotePlayer.length && playerNumber < setPunching.length
				&& playerNumber < setKicking.length && playerNumber < botXY.length && playerNumber < moveDirection.length;
	}
	
	private boolean isBombInRange(int playerNumber, int bombIndex) {
		// A null player row counts as out of range.
		return playerNumber >= 0 && playerNumber < grid.length && grid[playerNumber] != null
				&& bombIndex >= 0 && bombIndex < grid[playerNumber].length;
	}
	
	private boolean isTileInRange(int tile) {
		// Needs setBombDataArray to have run first, since bombData is dereferenced here.
		return tile >= 0 && tile < bombData[0].length && tile < bombData[1].length;
	}

	private void log(String str) {
		Logger.getLog().log(TAG, str);
	}
}
