/*
 * Runs the per-frame life cycle of every bomb of one owner: placing it on the owner's tile,
 * letting it sit, sliding it after a kick, arcing it through the air after a punch, and turning it
 * into an explosion. handleBombs is the entry point and switches on each bomb's state, while the
 * movement helpers share the scratch fields x, y, target and temp within a single call chain.
 * Every landing or stop writes the shared stateArray and bombData so the tile records which bomb
 * sits there. The host and clients run nearly the same code, but only the host reports explosions,
 * and stop reports are filtered by sendBombStop.
 */
package com.pelveria.bomberbotfree.game;

import com.pelveria.bomberbotfree.GameConstants;
import com.pelveria.bomberbotfree.Main;
import com.pelveria.bomberbotfree.net.DataCoordinator;
import com.pelveria.bomberbotfree.util.App;
import com.pelveria.bomberbotfree.util.Logger;

public class BombPhysics {
	/**
	 * Filled by physics.checkUp/Down/Left/Right with the type and the number of the tile ahead,
	 * read through the TileType and TileNumber indices below.
	 */
	private int[] tileData = new int[2];
	private float[] obPosition = new float[2];
	private static final int TileType = 0;
	private static final int TileNumber = 1;
	
	private static final int BombOwner = 0;
	private static final int BombId = 1;
	
	private Main main;
	private Physics physics; // physics
	private BattleData battleData;
	private DataCoordinator dataCoordinator;
	private BomberBot[] bots;
	/**
	 * Row TileType holds the owner index and row TileNumber holds the bomb index of the bomb last
	 * recorded on each tile, so bombGrid[bombData[0][t]][bombData[1][t]] finds that bomb.
	 */
	private int[][] bombData;
	private ExplosionControl explosionControl;  // explosioncontrol for newExplosion()
	/**
	 * Shared with Main; this class writes 13 on a tile when a bomb lands there and 1 when it
	 * leaves.
	 */
	private byte[] stateArray;
	private float[] xRowArray;
	private float[] yRowArray;
	private int player;
	private int level;
	private float screenHeight;
	private float screenWidth;
	private float blockSize;
	private float blockScale;
	/**
	 * Indexed [owner][bomb]; the loops size every row by bombGrid[0].length, so each row is
	 * assumed to be at least that long.
	 */
	private Bomb[][] bombGrid;
	/**
	 * Position of a blocking bomb, used to compare it against a player on the same tile.
	 */
	private float[] bombPos = new float[2];

	private float[] setXY = new float[2];
	
	private double deltaSec;
	/**
	 * Extra seconds of travel added this frame so a lagging bomb catches up; reset to 0 at the
	 * start of each movement call.
	 */
	private double addTime;
	private float maxMovementDistancePerSec;
	/**
	 * Pixels the bomb may move this frame, derived from maxMovementDistancePerSec, deltaSec and
	 * addTime.
	 */
	private float bombMovementDist;
	private int pIndex;
	private boolean playerOnTile;
	
	private float[] temp = {0,0};
	private float x;
	private float y;
	private float[] point = {0,0};
	private float[] vertex = {0,0};
	/**
	 * Aliases the bomb's own target array from getTarget(), so writes to it persist on the Bomb
	 * between frames.
	 */
	private float[] target;
	private float dist;
	
	private boolean undoBomb;
	
	/**
	 * Level number on which a bomb that reaches a blocked edge may turn instead of stopping.
	 */
	private final int Hockey = 6;
	private float downY;
	private int downTile;
	
	/**
	 * Caches the shared arrays from Main once, so later reassignments inside Main are not seen
	 * here except bombData through setBombDataArray.
	 */
	public BombPhysics(Main main, Physics physics, int[][] bombData) {
		this.main = main;
		this.physics = physics;
		battleData = main.getBattleData();
		dataCoordinator = main.getDataCoordinator();
		bots = main.getBomberbotArray();
		this.bombData = bombData;
		explosionControl = main.getExplosionControl();
		stateArray = main.getStateArray();
		xRowArray = main.getXArray();
		yRowArray = main.getYArray();
		screenHeight = App.screenHeight();
		screenWidth = App.screenWidth();
		// The board is 12 blocks tall; with a 720 px high screen blockSize is 60 and blockScale
		// 30.
		blockSize = screenHeight / 12f;
		blockScale = blockSize / 2f;
		bombGrid = main.getBombArray();
		// Movement uses half of this per second, so a 1280 px wide screen moves bombs 640 px per
		// second, about 10 px in a 16 ms frame.
		maxMovementDistancePerSec = (screenWidth * 1f);
	}
	
	private void changeStateArray(int index, int value) {
		stateArray[index] = (byte) value;
	}
	
	public void setPlayerNumber(int nPlayer) {
		player = nPlayer;
	}
	
	public void setLevel(int nLevel) {
		level = nLevel;
	}
	
	public void setBombDataArray(int[][] array) {
		bombData = array;
	}

	/**
	 * Called once per owner per frame; nBomberBot 4 names a row of bombGrid that has no bot behind
	 * it, so that row can only advance bombs already in flight, never place new ones.
	 */
	public void handleBombs(int nBomberBot, double nDeltaSec) {
		deltaSec = nDeltaSec;
		int bombIndex;
		int bombTile;
		// Owner 4 has no entry read from bots here, so tile 0 stands in and is never used for
		// placement.
		if (nBomberBot != 4) {
			bombTile = bots[nBomberBot].tile;
		}
		else {
			bombTile = 0;
		}
		undoBomb = false;
		// The two branches differ only in the Set, Exploding and Triggered cases: the host sends
		// explosions and times triggered bombs, and the client may roll back a bomb the timer
		// rejects.
		if (main.host) {
			for (bombIndex = 0; bombIndex < bombGrid[0].length; bombIndex++) {
				switch (bombGrid[nBomberBot][bombIndex].getBombState()) {
				case GameConstants.NotSet:
					if (nBomberBot != 4) {
						// Places at most one bomb per frame, because the place flag is cleared as
						// soon as the first free slot below bombCount takes it.
						if (bots[nBomberBot].getPlaceBombBoolean() == true && bombIndex < bots[nBomberBot].bombCount) {
							bombGrid[nBomberBot][bombIndex].setBombState(GameConstants.Set);
							int tempBombType = bots[nBomberBot].bombType;
							// Type 1 bombs also take the next remote index from the bot.
							if (tempBombType == 1) {
								bombGrid[nBomberBot][bombIndex].remoteIndex = bots[nBomberBot].getNextRemoteIndex();
							}
							bombGrid[nBomberBot][bombIndex].type = tempBombType;
							bombGrid[nBomberBot][bombIndex].power = bots[nBomberBot].bombPower;
							bombGrid[nBomberBot][bombIndex].penetration = bots[nBomberBot].bombPenetration;
							
							bombGrid[nBomberBot][bombIndex].tile = bombTile;
							
							// Snaps the new bomb to the centre of the tile the bot stands on.
							physics.getTileXY(bombTile, setXY);
							
							bombGrid[nBomberBot][bombIndex].x = setXY[0];
							bombGrid[nBomberBot][bombIndex].y = setXY[1];

							// Marks the tile with 13 before the bot's flag is cleared, so the same
							// frame's movement checks already see the bomb.
							changeStateArray(bombTile, 13);
							bots[nBomberBot].setPlaceBombBoolean(false);
							
							// Records owner and slot on the tile so collision code can find this
							// bomb from a tile number.
							bombData[TileType][bombTile] = nBomberBot;
							bombData[TileNumber][bombTile] = bombIndex;
							
							// define and send bomb params
							// token retrieve
							bombGrid[nBomberBot][bombIndex].token = dataCoordinator.nextBombToken(); 
							
							// The token taken just above travels with the placement and is sent
							// again with the explosion and stop reports, matching them to this
							// bomb.
							dataCoordinator.sendBombPlacement(nBomberBot, bombIndex, bombTile, 
									bombGrid[nBomberBot][bombIndex].power, bombGrid[nBomberBot][bombIndex].penetration,
									bombGrid[nBomberBot][bombIndex].type, bombGrid[nBomberBot][bombIndex].token);
						}
					}
					break;
				case GameConstants.Set:  // The following processes a bomb that is just sitting, not moving
					// The true flag is passed only on the host; the host ignores the return value,
					// while the client uses it to roll back.
					bombGrid[nBomberBot][bombIndex].checkBombTimer(deltaSec, true);
					break;
				case GameConstants.Moving: // bomb moving
					calculateBombMovement(nBomberBot, bombIndex);
					bombGrid[nBomberBot][bombIndex].checkBombTimer(deltaSec, true);
					break;
				// Clears the tile mark before starting the explosion at the bomb's current tile,
				// then frees the slot for reuse by setting NotSet.
				case GameConstants.Exploding:
					changeStateArray(bombGrid[nBomberBot][bombIndex].tile, 1);
					explosionControl.newExplosion(bombGrid[nBomberBot][bombIndex].tile, bombGrid[nBomberBot][bombIndex].power, bombGrid[nBomberBot][bombIndex].penetration);
					bombGrid[nBomberBot][bombIndex].setBombState(GameConstants.NotSet);
					// Sent with the old token before the token is zeroed on the next line, so the
					// report still identifies the bomb.
					dataCoordinator.sendExplosion(nBomberBot, bombIndex, bombGrid[nBomberBot][bombIndex].token, bombGrid[nBomberBot][bombIndex].tile);
					bombGrid[nBomberBot][bombIndex].token = 0;
					break;
				case GameConstants.Punched: // Bomb is being punched
					calculatePunchMovement(nBomberBot, bombIndex);
					bombGrid[nBomberBot][bombIndex].checkBombTimer(deltaSec, true);
					break;
				// On the host a triggered bomb runs on checkTriggeredTime instead of the normal
				// fuse.
				case GameConstants.Triggered:
					bombGrid[nBomberBot][bombIndex].checkTriggeredTime(deltaSec);
					break;
				}
			}
		}
		
		else {
			// Client loop: same placement, but explosions are applied locally without being
			// reported.
			for (bombIndex = 0; bombIndex < bombGrid[0].length; bombIndex++) {
				switch (bombGrid[nBomberBot][bombIndex].getBombState()) {
				case GameConstants.NotSet:
					if (nBomberBot != 4) {
						if (bots[nBomberBot].getPlaceBombBoolean() == true && bombIndex < bots[nBomberBot].bombCount) {
							bombGrid[nBomberBot][bombIndex].setBombState(GameConstants.Set);
							int tempBombType = bots[nBomberBot].bombType;
							if (tempBombType == 1) {
								bombGrid[nBomberBot][bombIndex].remoteIndex = bots[nBomberBot].getNextRemoteIndex();
							}
							bombGrid[nBomberBot][bombIndex].type = tempBombType;
							bombGrid[nBomberBot][bombIndex].power = bots[nBomberBot].bombPower;
							bombGrid[nBomberBot][bombIndex].penetration = bots[nBomberBot].bombPenetration;
							
							bombGrid[nBomberBot][bombIndex].tile = bombTile;
							
							physics.getTileXY(bombTile, setXY);
							
							bombGrid[nBomberBot][bombIndex].x = setXY[0];
							bombGrid[nBomberBot][bombIndex].y = setXY[1];

							changeStateArray(bombTile, 13);
							bots[nBomberBot].setPlaceBombBoolean(false);
							
							bombData[TileType][bombTile] = nBomberBot;
							bombData[TileNumber][bombTile] = bombIndex;
							
							// define and set bomb params
							// token retrieve
							bombGrid[nBomberBot][bombIndex].token = dataCoordinator.nextBombToken(); 
							
							dataCoordinator.sendBombPlacement(nBomberBot, bombIndex, bombTile, 
									bombGrid[nBomberBot][bombIndex].power, bombGrid[nBomberBot][bombIndex].penetration,
									bombGrid[nBomberBot][bombIndex].type, bombGrid[nBomberBot][bombIndex].token);
						}
					}
					break;
				case GameConstants.Set:
					// With false passed, a true result means the bomb must be removed here, so the
					// tile mark it left is undone.
					undoBomb = bombGrid[nBomberBot][bombIndex].checkBombTimer(deltaSec, false);
					if (undoBomb == true) {
						undoBomb = false;
						undoBomb(bombGrid[nBomberBot][bombIndex], nBomberBot, bombIndex);
					}
					break;
				case GameConstants.Moving: // bomb moving
					calculateBombMovement(nBomberBot, bombIndex);
					bombGrid[nBomberBot][bombIndex].checkBombTimer(deltaSec, false);
					
					break;
				// Same explosion steps as on the host, minus the sendExplosion report.
				case GameConstants.Exploding:
					changeStateArray(bombGrid[nBomberBot][bombIndex].tile, 1);
					explosionControl.newExplosion(bombGrid[nBomberBot][bombIndex].tile, bombGrid[nBomberBot][bombIndex].power, bombGrid[nBomberBot][bombIndex].penetration);
					bombGrid[nBomberBot][bombIndex].setBombState(GameConstants.NotSet);
					bombGrid[nBomberBot][bombIndex].token = 0;
					break;
				case GameConstants.Punched: // Bomb is being punched
					calculatePunchMovement(nBomberBot, bombIndex);
					bombGrid[nBomberBot][bombIndex].checkBombTimer(deltaSec, false);
					
					break;
				case GameConstants.Triggered:
					// Clients time triggered bombs with the ordinary fuse check instead of
					// checkTriggeredTime.
					bombGrid[nBomberBot][bombIndex].checkBombTimer(deltaSec, false);
					break;
				}
			}

		} // end else - host
	}
	
	/**
	 * Clears the tile mark of a removed bomb, but only when the tile still shows 13 and bombData
	 * still points at this owner and slot, so a newer bomb on the same tile keeps its mark.
	 */
	private void undoBomb(Bomb bigBomb, int nBomberBot, int bombIndex) {
		// check if old tile still has bomb and still is of same owner and bombnumber
		if (physics.getTileState(bigBomb.tile) == 13) {
			if (bombData[TileType][bigBomb.tile] == nBomberBot && bombData[TileNumber][bigBomb.tile] == bombIndex) {
				// still holds same bomb, so fix tile state to normal
				log("fixing tile state...");
				physics.changeStateArray(bigBomb.tile, 1); // set state to normal - no info given bomb state
			}
			else {
				// tile mark occupies a different bomb, so leave bomb state
				log("different bomb in old tile, leaving bomb state");
			}
		}
	}
	
	/**
	 * Advances a punched bomb one frame along its direction, then writes the position back and
	 * recomputes its tile from x and y; unlike a kick, the tile mark is not moved here, since the
	 * punch helpers clear it at launch and set it on landing.
	 */
	private void calculatePunchMovement(int nBomberBot, int bombIndex) {
		
		x = bombGrid[nBomberBot][bombIndex].x;
		y = bombGrid[nBomberBot][bombIndex].y;
	
		addTime = 0;
		// While lagTime is positive the bomb gains latency*2*deltaSec extra seconds a frame, and
		// lagTime drains by the same amount; with latency 0.1 and deltaSec 0.016, addTime is
		// 0.0032, and lagTime is clamped at 0.
		if (bombGrid[nBomberBot][bombIndex].lagTime > 0) {
			addTime = bombGrid[nBomberBot][bombIndex].latency * 2 * deltaSec;
			bombGrid[nBomberBot][bombIndex].lagTime -= addTime;
			if (bombGrid[nBomberBot][bombIndex].lagTime < 0) {
				bombGrid[nBomberBot][bombIndex].lagTime = 0;
			}
		}
		// Punched bombs use half the screen width per second; 1280 px and 0.0192 s give about 12.3
		// px this frame.
		bombMovementDist = (float) (maxMovementDistancePerSec * 0.50 * (deltaSec + addTime));
		
		switch (bombGrid[nBomberBot][bombIndex].direction) {
		case GameConstants.UP:
			bombPunchUp(nBomberBot, bombIndex);
			break;
		case GameConstants.DOWN:
			bombPunchDown(nBomberBot, bombIndex);
			break;
		case GameConstants.LEFT:
			bombPunchLeft(nBomberBot, bombIndex);
			break;
		case GameConstants.RIGHT:
			bombPunchRight(nBomberBot, bombIndex);
			break;
		}
		bombGrid[nBomberBot][bombIndex].x = x;
		bombGrid[nBomberBot][bombIndex].y = y;
		// The recomputed tile feeds the next frame's landing test, which reads stateArray at this
		// tile.
		int newTile = physics.tileLookup(x,y);
		bombGrid[nBomberBot][bombIndex].tile = newTile;
	}
	
	/**
	 * Moves a punched bomb upward, toward larger y, in steps along a vertical line: overshoot by
	 * half a block, drop back to a tile centre, then either land or hop one more tile if the tile
	 * is blocked.
	 */
	private void bombPunchUp(int nBomberBot, int bombIndex) {
		float halfScale = blockScale * 0.5f;
		int tile = bombGrid[nBomberBot][bombIndex].tile;
		target = bombGrid[nBomberBot][bombIndex].getTarget();
		// A target x of -100 marks the first frame of the punch, when the target is built from the
		// bomb's tile.
		if (target[0] == -100) {
			physics.getTileXY(tile, temp);

			bombGrid[nBomberBot][bombIndex].x = temp[0];
			target[0] = temp[0];
			// Aims two blocks up plus half a block, so the bomb passes the landing tile and then
			// falls back onto its centre.
			target[1] = temp[1] + (blockSize * 2) + halfScale;
			// Past the last row the target is moved off the top of the screen, so the bomb leaves
			// it and wraps around.
			if (target[1] > yRowArray[10] + halfScale) {
				target[1] = screenHeight + blockScale;
			}
			changeStateArray(tile, 1);
		}

		// Only exact equality ends a leg, which holds because the stepping code snaps y to the
		// target once it is within one step.
		if (x == target[0] && y == target[1]) {

			physics.getTileXY(tile, temp);

			// Reached the off-screen target: retarget to just above the bottom row, and the moving
			// branch below jumps y below the screen.
			if (y > yRowArray[10] + blockScale) {
					
					target[1] = halfScale + yRowArray[0];
			}
			else if (y != temp[1]) {
					
					// Above the tile centre after an overshoot, so the next leg drops back onto
					// it.
					target[1] = temp[1];
			}
			else {
				// At the centre of a tile whose state is 2 or more, the bomb hops one more block
				// up with the same half-block overshoot.
				if (stateArray[tile] >= 2) {//solid wall
					
					target[1] = halfScale + (temp[1] + blockSize);
				}
				else {
					// Lands on a free tile: back to Set, tile marked and recorded, and a stop may
					// be reported.
					bombGrid[nBomberBot][bombIndex].setBombState(GameConstants.Set);
					changeStateArray(tile, 13);
					bombData[TileType][tile] = nBomberBot;
					bombData[TileNumber][tile] = bombIndex;
					// Construct stopBomb packet
					sendBombStop(nBomberBot, bombIndex, bombGrid[nBomberBot][bombIndex].tile, bombGrid[nBomberBot][bombIndex].token, bombGrid[nBomberBot][bombIndex].playerCollide); 
				}
			}
		}
		
		else {
			
			// Wrap case: the target lies near the bottom while the bomb is still above the top
			// row, so y restarts one blockScale below the screen.
			if (target[1] < yRowArray[1] && y > yRowArray[10]) {
				y = 0 - blockScale;
			}
			// Steps toward the target by at most one frame distance and snaps when closer than
			// that; with a 12 px step and a 5 px gap, y becomes the target.
			double diff = target[1] - y;
			if (Math.abs(diff) < bombMovementDist) {
				y = target[1];
			}
			else if (diff < 0) {
				y -= bombMovementDist;
			}
			else {
				y += bombMovementDist;
			}
		}	
	}
	
	/**
	 * Moves a punched bomb downward, toward smaller y: a short hop up first, then falls two blocks
	 * on the first drop and one block on each retry.
	 */
	private void bombPunchDown(int nBomberBot, int bombIndex) {
		float halfScale = blockScale * 0.5f;
		int tile = bombGrid[nBomberBot][bombIndex].tile;
		target = bombGrid[nBomberBot][bombIndex].getTarget();
		if (target[0] == -100) {
			physics.getTileXY(tile, temp);

			bombGrid[nBomberBot][bombIndex].x = temp[0];
			target[0] = temp[0];
			// The first leg rises half a block above the tile centre; initialBounce marks that the
			// two-block fall is still to come.
			target[1] = temp[1] + halfScale;
			if (target[1] < yRowArray[0]) {
				target[1] = 0 - blockScale;
			}
			changeStateArray(tile, 1);
			bombGrid[nBomberBot][bombIndex].initialBounce = true;
		}

		// Only exact equality ends a leg, which holds because the stepping code snaps y to the
		// target once it is within one step.
		if (x == target[0] && y == target[1]) {

			physics.getTileXY(tile, temp);

			// Dropped below the bottom row: retarget to the top row, and the moving branch below
			// jumps y above the screen.
			if (y < yRowArray[0]) {
				target[1] = yRowArray[10];
			}
			else if (y != temp[1]) {
				// The first fall covers two blocks and later falls one; the target snaps to the
				// centre of the tile found there unless that point is below the bottom row, in
				// which case the raw y is kept so the bomb leaves the screen.
				if (bombGrid[nBomberBot][bombIndex].initialBounce == true) {
					bombGrid[nBomberBot][bombIndex].initialBounce = false;
					
					downY = temp[1] - (blockSize * 2);
					if (downY < yRowArray[0]) {
						target[1] = downY;
					}
					else {
						downTile = physics.tileLookup(target[0],temp[1] - (blockSize * 2));
						physics.getTileXY(downTile, temp);
						
						target[1] = temp[1];
					}
				}
				else {
					downY = temp[1] - blockSize;
					if (downY < yRowArray[0]) {
						target[1] = downY;
					}
					else {
						downTile = physics.tileLookup(target[0],temp[1] - blockSize);
						physics.getTileXY(downTile, temp);
						
						target[1] = temp[1];
					}
				}
			}
			else {
				// On a blocked tile the bomb hops half a block up again, and the next fall covers
				// a single block.
				if (stateArray[tile] >= 2) {//solid wall
					target[1] = halfScale + (temp[1]);
				}
				else {
					bombGrid[nBomberBot][bombIndex].setBombState(GameConstants.Set);
					changeStateArray(tile, 13);
					bombData[TileType][tile] = nBomberBot;
					bombData[TileNumber][tile] = bombIndex;
					// Construct stopBomb packet
					sendBombStop(nBomberBot, bombIndex, bombGrid[nBomberBot][bombIndex].tile, bombGrid[nBomberBot][bombIndex].token, bombGrid[nBomberBot][bombIndex].playerCollide); 
				}
			}
		}
		
		else {
			// Wrap case: the target is near the top while the bomb is below the bottom row, so y
			// restarts one blockScale above the screen.
			if (target[1] > yRowArray[9] && y < yRowArray[0]) {
				y = screenHeight + blockScale;
			}
			float diff = target[1] - y;
			if (Math.abs(diff) < bombMovementDist) {
				y = target[1];
			}
			else if (diff < 0) {
				y -= bombMovementDist;
			}
			else {
				y += bombMovementDist;
			}
		}	
	}
	
	/**
	 * Moves a punched bomb left along parabolic arcs; each arc runs from the current x to a
	 * target, and y is recomputed from the bomb's parabola every step.
	 */
	private void bombPunchLeft(int nBomberBot, int bombIndex) {
		int tile = bombGrid[nBomberBot][bombIndex].tile;
		target = bombGrid[nBomberBot][bombIndex].getTarget();
		// condition for when bomb has been spawned
		if (target[0] == -100) {
			physics.getTileXY(tile, temp);
			
			// The first arc spans two blocks left of the bomb's tile at the same height.
			target[0] = temp[0] - (blockSize * 2);
			target[1] = temp[1];
			// if bounces off edge - only one time
			if (target[0] < xRowArray[0]) {

				// Past the first column the target is moved off the left edge, so the bomb leaves
				// the screen.
				target[0] = xRowArray[0] - blockScale - blockSize;
			}
			changeStateArray(tile, 1);//unmark space
			//create the parabola
			point[0] = target[0];
			point[1] = target[1];
			// The vertex sits midway in x and three quarters of a block above the target; with a
			// 60 px block and a tile x of 300, the target is 180, the vertex x is 240 and the
			// vertex is 45 px higher.
			vertex[0] = temp[0] - ((temp[0] - target[0])/2);
			vertex[1] = (float) (target[1] + (blockSize * 0.75));
			bombGrid[nBomberBot][bombIndex].createParabola(point, vertex);
		}
		
		// move bomb on parabola
		if (x == target[0] && y == target[1]) {
			
			// Ended off the left edge: the next arc lands on the last column and starts from a
			// virtual point beyond the right edge.
			if (x < xRowArray[0] - blockScale) {
				target[0] = xRowArray[12];

				//create new parabola from the right edge
				point[0] = target[0];
				point[1] = target[1];

				// The arc is built from a start point one block and one blockScale right of the
				// last column, so the bomb enters from the right.
				float vertexEdge = xRowArray[12] + blockScale + blockSize;
				vertex[0] = vertexEdge - ((vertexEdge - target[0])/2);
				vertex[1] = (float) (target[1] + (blockSize * 0.75));
				
				bombGrid[nBomberBot][bombIndex].createParabola(point, vertex);
			}
			
			// meaning that there was something to collide with
			else if (stateArray[tile] >= 2) {
				
				// create parabola to hit something
				physics.getTileXY(tile, temp);
				// A blocked tile gives a one-block arc further left, starting from where the bomb
				// is.
				target[0] = temp[0] - blockSize;

				//create new parabola one tile further
				point[0] = target[0];
				point[1] = target[1];
				vertex[0] = x - ((x - target[0])/2);
				vertex[1] = (float) (target[1] + (blockSize * 0.75));
				
				bombGrid[nBomberBot][bombIndex].createParabola(point, vertex);	
			}
			
			// landed on a free tile
			else {
				bombGrid[nBomberBot][bombIndex].setBombState(GameConstants.Set);
				changeStateArray(tile, 13);
				bombData[TileType][tile] = nBomberBot;
				bombData[TileNumber][tile] = bombIndex;
				
				// Construct stopBomb packet
				sendBombStop(nBomberBot, bombIndex, bombGrid[nBomberBot][bombIndex].tile, bombGrid[nBomberBot][bombIndex].token, bombGrid[nBomberBot][bombIndex].playerCollide);
			}
		}
		
		else {
			// A target to the right of x only happens after the wrap above, so x jumps to the
			// virtual start beyond the right edge.
			if (target[0] > x) {
				x = xRowArray[12] + blockScale + blockSize;
			}
			// left
			if ((x-target[0]) < bombMovementDist) {
				x = target[0];
				y = target[1];
			}
			else {

				x -= bombMovementDist;
				float[] parabola = bombGrid[nBomberBot][bombIndex].getParabolaConstants();
				// y = a(x - h)^2 + k, with a, h and k taken in that order from
				// getParabolaConstants.
				double newY =  parabola[0] * Math.pow((x - parabola[1]), 2);
				
				y = (float) (newY + parabola[2]);
			}
		}
	}

	/**
	 * Mirror of bombPunchLeft moving toward larger x, wrapping from beyond the last column to the
	 * first.
	 */
	private void bombPunchRight(int nBomberBot, int bombIndex) {
		int tile = bombGrid[nBomberBot][bombIndex].tile;
		target = bombGrid[nBomberBot][bombIndex].getTarget();
		if (target[0] == -100) {
			physics.getTileXY(tile, temp);
			
			target[0] = temp[0] + (blockSize * 2);
			target[1] = temp[1];
			// Past the last column the target is moved off the right edge, so the bomb leaves the
			// screen.
			if (target[0] > xRowArray[12]) {
				target[0] = xRowArray[12] + blockScale + blockSize;
			}
			
			changeStateArray(tile, 1);
			
			point[0] = target[0];
			point[1] = target[1];
			vertex[0] = temp[0] + ((target[0] - temp[0])/2);
			vertex[1] = (float) (target[1] + (blockSize * 0.75));
			bombGrid[nBomberBot][bombIndex].createParabola(point, vertex);
		}
		
		if (x == target[0] && y == target[1]) {
			
			// Ended beyond the right edge: the next arc lands on the first column, starting from a
			// virtual point left of the screen.
			if (x > xRowArray[12] + blockScale) {
					target[0] = xRowArray[0];
					
					//create new parabola from the left edge
					point[0] = target[0];
					point[1] = target[1];
					float vertexEdge = xRowArray[0] - blockScale - blockSize;
					vertex[0] = vertexEdge + ((target[0] - vertexEdge)/2);
					vertex[1] = (float) (target[1] + (blockSize * 0.75));
					
					bombGrid[nBomberBot][bombIndex].createParabola(point, vertex);
			}
			
			// something to collide with
			else if (stateArray[tile] >= 2) {
				
				// create parabola to hit something
				physics.getTileXY(tile, temp);
				// A blocked tile gives a one-block arc further right, starting from the current x.
				target[0] = temp[0] + blockSize;
				
				//create new parabola one tile further
				point[0] = target[0];
				point[1] = target[1];
				vertex[0] = x + ((target[0] - x)/2);
				vertex[1] = (float) (target[1] + (blockSize * 0.75));
				
				bombGrid[nBomberBot][bombIndex].createParabola(point, vertex);	
			}
			
			else {
				bombGrid[nBomberBot][bombIndex].setBombState(GameConstants.Set);
				changeStateArray(tile, 13);
				bombData[TileType][tile] = nBomberBot;
				bombData[TileNumber][tile] = bombIndex;
				
				// Construct stopBomb packet
				sendBombStop(nBomberBot, bombIndex, bombGrid[nBomberBot][bombIndex].tile, bombGrid[nBomberBot][bombIndex].token, bombGrid[nBomberBot][bombIndex].playerCollide); 
			}
		}
		
		else {
			// A target to the left of x only happens after the wrap, so x jumps to the virtual
			// start beyond the left edge.
			if (target[0] < x) { // if should bounce off edge 
				x = xRowArray[0] - blockScale - blockSize;
			}
			// Within one step of the target, both coordinates snap to it so the equality test
			// above can end the leg.
			if ((target[0] - x) < bombMovementDist) { // if close to it
				x = target[0];
				y = target[1];
			}
			else {
				
				x += bombMovementDist;
				
				float[] parabola = bombGrid[nBomberBot][bombIndex].getParabolaConstants();
				double newY =  parabola[0] * Math.pow((x - parabola[1]), 2);
				
				y = (float) (newY + parabola[2]);
			}
		}
		
	}
	
	/**
	 * Advances a kicked bomb one frame, then writes back x and y, recomputes the tile, records the
	 * bomb there in bombData and moves the 13 mark when the tile changes.
	 */
	private void calculateBombMovement(int nBomberBot, int bombIndex) {
		x = bombGrid[nBomberBot][bombIndex].x;
		y = bombGrid[nBomberBot][bombIndex].y;
		int tile = bombGrid[nBomberBot][bombIndex].tile;
	
		addTime = 0;

		// Same lag catch-up as the punch path, so a late bomb moves faster until lagTime runs out.
		if (bombGrid[nBomberBot][bombIndex].lagTime > 0) {
			addTime = (bombGrid[nBomberBot][bombIndex].latency) * 2 * deltaSec;
			bombGrid[nBomberBot][bombIndex].lagTime -= addTime;
			if (bombGrid[nBomberBot][bombIndex].lagTime < 0) {
				bombGrid[nBomberBot][bombIndex].lagTime = 0;
			}
		}
		
		bombMovementDist = (float) (maxMovementDistancePerSec * 0.50 * (deltaSec + addTime));
		
		
		// stopMove is set by a direction helper when the bomb halted between tiles or met the
		// local player; from then on the bomb only glides to its current tile centre.
		if (bombGrid[nBomberBot][bombIndex].stopMove == true) {
			
			// manually calculate where to stop bomb
			float[] tileXY = new float[2];
			physics.getTileXY(bombGrid[nBomberBot][bombIndex].tile, tileXY);
			
			switch(bombGrid[nBomberBot][bombIndex].direction) {
			case GameConstants.UP:			
			case GameConstants.DOWN:
				// A signed gap is used, so the bomb can move back as well as forward onto the
				// centre.
				double diffY = tileXY[1] - y; 
				if (Math.abs(diffY) < bombMovementDist) {
					y = tileXY[1];
					// State goes to Set before the stop is reported, then to Triggered if the bomb
					// had been triggered, so a triggered bomb never stays in Set.
					bombGrid[nBomberBot][bombIndex].setBombState(GameConstants.Set);
					// Construct stopBomb packet
					sendBombStop(nBomberBot, bombIndex, bombGrid[nBomberBot][bombIndex].tile, bombGrid[nBomberBot][bombIndex].token, bombGrid[nBomberBot][bombIndex].playerCollide);
					if (bombGrid[nBomberBot][bombIndex].beenTriggered == true) {
						bombGrid[nBomberBot][bombIndex].setBombState(GameConstants.Triggered);
					}
				}
				else {
					if (diffY < 0) {
						bombMovementDist *= -1f;
					}
					y += bombMovementDist;
				}
				break;
			case GameConstants.LEFT:
			case GameConstants.RIGHT:
				double diffX = tileXY[0] - x;
				if (Math.abs(diffX) < bombMovementDist) {
					x = tileXY[0];
					bombGrid[nBomberBot][bombIndex].setBombState(GameConstants.Set);
					// Construct stopBomb packet
					sendBombStop(nBomberBot, bombIndex,bombGrid[nBomberBot][bombIndex].tile, bombGrid[nBomberBot][bombIndex].token, bombGrid[nBomberBot][bombIndex].playerCollide); 
					if (bombGrid[nBomberBot][bombIndex].beenTriggered == true) {
						bombGrid[nBomberBot][bombIndex].setBombState(GameConstants.Triggered);
					}
				}
				else {
					if (diffX < 0) {
						bombMovementDist *= -1f;
					}
					x += bombMovementDist;
				}
				break;
			}
		}
		
		else {
			switch (bombGrid[nBomberBot][bombIndex].direction) {
			case GameConstants.UP:
				bombUp(nBomberBot, bombIndex);
				break;
			case GameConstants.DOWN:
				bombDown(nBomberBot, bombIndex);
				break;
			case GameConstants.LEFT:
				bombLeft(nBomberBot, bombIndex);
				break;
			case GameConstants.RIGHT:
				bombRight(nBomberBot, bombIndex);
				break;
			}
		}
		
		
		bombGrid[nBomberBot][bombIndex].x = x;
		bombGrid[nBomberBot][bombIndex].y = y;
		int newTile = physics.tileLookup(x,y);
		bombGrid[nBomberBot][bombIndex].tile = newTile;
		// Re-recorded every frame, even when the tile is unchanged, so the entry at the bomb's
		// current tile always points at it.
		bombData[TileType][newTile] = nBomberBot;
		bombData[TileNumber][newTile] = bombIndex;
		
		
		// Moves the mark only on a tile change, clearing the old tile to 1 first.
		if (newTile != tile) {
			changeStateArray(tile, 1);
			changeStateArray(newTile, 13);
		}
		
	}
	
	/**
	 * Moves a kicked bomb upward (larger y) for one frame: checkUp reports the tile ahead, then
	 * the bomb either advances or closes the gap to the nearest blocker.
	 */
	private void bombUp(int nBomberBot, int bombIndex) {
		physics.checkUp(bombGrid[nBomberBot][bombIndex].tile, tileData);
		pIndex = 0;
		playerOnTile = false;
		// Finds the first living bot, of the four checked, that stands on the tile ahead; pIndex
		// is read only when one was found.
		while (pIndex < 4) {
			if (bots[pIndex].alive == false) {
				//do nothing
			}
			else if (tileData[TileNumber] == bots[pIndex].tile) {
				playerOnTile = true;
				break;
			}
			pIndex++;
		}
		// A tile is passable only when no player stands on it and its type is below 3, since the
		// second clause can hold only for values above 13, which the first excludes.
		if (playerOnTile == false && tileData[TileType] < 14 && (tileData[TileType] < 3 || tileData[TileType] > 13)) {
			// free path, keep moving
			bombGrid[nBomberBot][bombIndex].playerCollide = -1;
			// While moving up the bomb also slides back toward its tile's x centre by up to one
			// step a frame.
			y += bombMovementDist;
			physics.getTileXY(bombGrid[nBomberBot][bombIndex].tile, temp);

			if (x != temp[0]) { // if it should bounce towards center
				dist = temp[0] - x;
				if (Math.abs(dist) < bombMovementDist) {
					x = temp[0];
				}
				else if (dist < 0) {
					x -= bombMovementDist;
				}
				else {
					x += bombMovementDist;
				}
			}
			
		}
		else {
			if (playerOnTile == true && tileData[TileType] == GameConstants.BombInSpace) { // if player and bomb
				// A player counts as an obstacle half a block below its y, and whichever of player
				// and bomb has the smaller y is met first.
				float yEnd = bots[pIndex].y - blockScale;
				bombGrid[bombData[TileType][tileData[TileNumber]]][bombData[TileNumber][tileData[TileNumber]]].getXY(bombPos);	
				
				if (yEnd < bombPos[1]) { // if player is closer to end of movement.
					obPosition[1] = yEnd;
					bombGrid[nBomberBot][bombIndex].playerCollide = pIndex;
					// Only a collision with the local player sets stopMove directly; other players
					// are only recorded in playerCollide.
					if (pIndex == player) {
						bombGrid[nBomberBot][bombIndex].stopMove = true;
					}

				}
				else { // if bomb else where or stops before other bomb can handle it
					System.arraycopy(bombPos, 0, obPosition, 0, bombPos.length);
					bombGrid[nBomberBot][bombIndex].playerCollide = -1;
				}
			}
			else if (tileData[TileType] == GameConstants.BombInSpace) {
				bombGrid[bombData[TileType][tileData[TileNumber]]][bombData[TileNumber][tileData[TileNumber]]].getXY(obPosition);
				bombGrid[nBomberBot][bombIndex].playerCollide = -1;
			}
			else if (playerOnTile == true) {
				obPosition[1] = bots[pIndex].y;
				obPosition[1] -= blockScale;
				bombGrid[nBomberBot][bombIndex].playerCollide = pIndex;
				if (pIndex == player) {
					bombGrid[nBomberBot][bombIndex].stopMove = true;
				}
			}
			else {
				// A blocking tile uses its own centre as the obstacle.
				physics.getTileXY(tileData[TileNumber], obPosition);
				bombGrid[nBomberBot][bombIndex].playerCollide = -1;
			}
			
			//Check for ending ygap

			if (obPosition[0] == -1) { //if off screen
				// With the obstacle x at -1 there is nothing to stop against, so the bomb glides
				// to its own tile centre.
				physics.getTileXY(bombGrid[nBomberBot][bombIndex].tile, temp);
				dist = temp[1] - y;
				
				if (dist < bombMovementDist) {
					y = temp[1];
					// On the Hockey level, tiles 130 and 142 turn the bomb right or left instead
					// of stopping it.
					if (level != Hockey) {
						bombGrid[nBomberBot][bombIndex].setBombState(GameConstants.Set);
						// Construct stopBomb packet
						sendBombStop(nBomberBot, bombIndex, bombGrid[nBomberBot][bombIndex].tile, bombGrid[nBomberBot][bombIndex].token, bombGrid[nBomberBot][bombIndex].playerCollide); 
					}
					else {
						if (bombGrid[nBomberBot][bombIndex].tile == 130) {
							bombGrid[nBomberBot][bombIndex].direction = GameConstants.RIGHT;
						}
						else if (bombGrid[nBomberBot][bombIndex].tile == 142) {
							bombGrid[nBomberBot][bombIndex].direction = GameConstants.LEFT;
						}
						else {
							bombGrid[nBomberBot][bombIndex].setBombState(GameConstants.Set);
							// Construct stopBomb packet
							sendBombStop(nBomberBot, bombIndex, bombGrid[nBomberBot][bombIndex].tile, bombGrid[nBomberBot][bombIndex].token, bombGrid[nBomberBot][bombIndex].playerCollide); 
						}
					}
				}
				else {
					y += bombMovementDist;
				}
			}
			else {
				// Gap left before the bomb sits one block short of the obstacle; with y 200,
				// obstacle 275 and block 60 the gap is 15, so a 10 px step moves on and the next
				// frame closes the remaining 5.
				dist = obPosition[1] - y;
				dist -= blockSize;
				if (dist < bombMovementDist) {
					y += dist;
					physics.getTileXY(bombGrid[nBomberBot][bombIndex].tile, temp);
					// If that stop point is not the tile centre, stopMove lets
					// calculateBombMovement settle the bomb on the centre next frame.
					if (temp[1] != y) { //if should bounce off
						bombGrid[nBomberBot][bombIndex].stopMove = true;
					}
					else {
						bombGrid[nBomberBot][bombIndex].setBombState(GameConstants.Set);
						// Construct stopBomb packet
						sendBombStop(nBomberBot, bombIndex, bombGrid[nBomberBot][bombIndex].tile, bombGrid[nBomberBot][bombIndex].token, bombGrid[nBomberBot][bombIndex].playerCollide); 

					}
				}
				else {
					y += bombMovementDist;					
				}
			}
		}
	}
	
	/**
	 * Mirror of bombUp moving toward smaller y, using checkDown.
	 */
	private void bombDown(int nBomberBot, int bombIndex) {
		physics.checkDown(bombGrid[nBomberBot][bombIndex].tile, tileData);
		pIndex = 0;
		playerOnTile = false;
		while (pIndex < 4) {
			if (bots[pIndex].alive == false) {
				//do nothing
			}
			else if (tileData[TileNumber] == bots[pIndex].tile) {
				playerOnTile = true;
				break;
			}
			pIndex++;
		}
		if (playerOnTile == false && tileData[TileType] < 14 && (tileData[TileType] < 3 || tileData[TileType] > 13)) {
			// free path, keep moving
			bombGrid[nBomberBot][bombIndex].playerCollide = -1;
			// Free path: step down and re-centre x as in bombUp.
			y -= bombMovementDist;
			physics.getTileXY(bombGrid[nBomberBot][bombIndex].tile, temp);

			if (x != temp[0]) { // if it should bounce towards center
				dist = temp[0] - x;
				if (Math.abs(dist) < bombMovementDist) { // if should be close
					x = temp[0];
				}
				else if (dist < 0) {
					x -= bombMovementDist;
				}
				else {
					x += bombMovementDist;
				}
			}
			
		}
		else {
			if (playerOnTile == true && tileData[TileType] == GameConstants.BombInSpace) { // if player and bomb
				float yEnd = bots[pIndex].y - blockScale;
				bombGrid[bombData[TileType][tileData[TileNumber]]][bombData[TileNumber][tileData[TileNumber]]].getXY(bombPos);
				
				// Moving down, the obstacle with the larger y, player or bomb, is met first.
				if (yEnd > bombPos[1]) { // if player is closer to ending.
					obPosition[1] = yEnd;
					bombGrid[nBomberBot][bombIndex].playerCollide = pIndex;
					if (pIndex == player) {
						bombGrid[nBomberBot][bombIndex].stopMove = true;
					}
					
				}
				else { // if bomb else where
					System.arraycopy(bombPos, 0, obPosition, 0, bombPos.length);
					bombGrid[nBomberBot][bombIndex].playerCollide = -1;
				}
			}
			else if (tileData[TileType] == GameConstants.BombInSpace) {
				bombGrid[bombData[TileType][tileData[TileNumber]]][bombData[TileNumber][tileData[TileNumber]]].getXY(obPosition);
				bombGrid[nBomberBot][bombIndex].playerCollide = -1;
			}
			else if (playerOnTile == true) {
				obPosition[1] = bots[pIndex].y;
				obPosition[1] -= blockScale;
				bombGrid[nBomberBot][bombIndex].playerCollide = pIndex;
				if (pIndex == player) {
					bombGrid[nBomberBot][bombIndex].stopMove = true;
				}
			}
			else {
				physics.getTileXY(tileData[TileNumber], obPosition);
				bombGrid[nBomberBot][bombIndex].playerCollide = -1;
			}
			
			//Check for ending ygap

			if (obPosition[0] == -1) { //if off screen	
				physics.getTileXY(bombGrid[nBomberBot][bombIndex].tile, temp);
				// Distance to the tile centre below the bomb; it is snapped once that is less than
				// a step.
				dist = y - temp[1];
				if (dist < bombMovementDist) {
					y = temp[1];
					if (level != Hockey) {
						bombGrid[nBomberBot][bombIndex].setBombState(GameConstants.Set);
						// Construct stopBomb packet
						sendBombStop(nBomberBot, bombIndex, bombGrid[nBomberBot][bombIndex].tile, bombGrid[nBomberBot][bombIndex].token, bombGrid[nBomberBot][bombIndex].playerCollide); 
					}
					else {
						// On the Hockey level, tiles 0 and 12 turn the bomb right or left instead
						// of stopping it.
						if (bombGrid[nBomberBot][bombIndex].tile == 0) {
							bombGrid[nBomberBot][bombIndex].direction = GameConstants.RIGHT;
						}
						else if (bombGrid[nBomberBot][bombIndex].tile == 12) {
							bombGrid[nBomberBot][bombIndex].direction = GameConstants.LEFT;
						}
						else {
							bombGrid[nBomberBot][bombIndex].setBombState(GameConstants.Set);
							// Construct stopBomb packet
							sendBombStop(nBomberBot, bombIndex, bombGrid[nBomberBot][bombIndex].tile, bombGrid[nBomberBot][bombIndex].token, bombGrid[nBomberBot][bombIndex].playerCollide); 
						}
					}
				}
				else {
					y -= bombMovementDist;					
				}
			}
			else {
				// Gap measured downward, keeping the bomb one block above the obstacle.
				dist = y - obPosition[1];
				dist -= blockSize;
				if (dist < bombMovementDist) {
					y -= dist;
					physics.getTileXY(bombGrid[nBomberBot][bombIndex].tile, temp);
					if (temp[1] != y) { //if should bounce off
						bombGrid[nBomberBot][bombIndex].stopMove = true;
					}
					else {
						bombGrid[nBomberBot][bombIndex].setBombState(GameConstants.Set);
						// Construct stopBomb packet
						sendBombStop(nBomberBot, bombIndex, bombGrid[nBomberBot][bombIndex].tile, bombGrid[nBomberBot][bombIndex].token, bombGrid[nBomberBot][bombIndex].playerCollide); 
					}
				}
				else {
					y -= bombMovementDist;					
				}
			}
		}
	}
		
	/**
	 * Mirror of bombUp along x toward smaller x, using checkLeft and re-centring y.
	 */
	private void bombLeft(int nBomberBot, int bombIndex) {
		physics.checkLeft(bombGrid[nBomberBot][bombIndex].tile, tileData);
		pIndex = 0;
		playerOnTile = false;
		while (pIndex < 4) {
			if (bots[pIndex].alive == false) {
				//do nothing
			}
			else if (tileData[TileNumber] == bots[pIndex].tile) {
				playerOnTile = true;
				break;
			}
			pIndex++;
		}
		if (playerOnTile == false && tileData[TileType] < 14 && (tileData[TileType] < 3 || tileData[TileType] > 13)) {
			// free path, keep moving
			bombGrid[nBomberBot][bombIndex].playerCollide = -1;
			this.x -= bombMovementDist;
			physics.getTileXY(bombGrid[nBomberBot][bombIndex].tile, temp);

			if (y != temp[1]) { // if it should bounce towards center
				dist = temp[1] - y;
				if (Math.abs(dist) < bombMovementDist) { // if should be close
					y = temp[1];
				}
				else if (dist < 0) {
					y -= bombMovementDist;
				}
				else {
					y += bombMovementDist;
				}
			}
			
		}
		else {
			// if player and bomb
			if (playerOnTile == true && tileData[TileType] == GameConstants.BombInSpace) { 
				// A player's x is used with no offset, unlike the half-block y offset in the
				// vertical cases.
				float xEnd = bots[pIndex].x;
				bombGrid[bombData[TileType][tileData[TileNumber]]][bombData[TileNumber][tileData[TileNumber]]].getXY(bombPos);
				
				// Moving left, the obstacle with the larger x is met first.
				if (xEnd > bombPos[0]) { // if player is closer to ending.
					obPosition[0] = xEnd;
					bombGrid[nBomberBot][bombIndex].playerCollide = pIndex;
					if (pIndex == player) {
						bombGrid[nBomberBot][bombIndex].stopMove = true;
					}
				}
				else { // if bomb else where
					System.arraycopy(bombPos, 0, obPosition, 0, bombPos.length);
					bombGrid[nBomberBot][bombIndex].playerCollide = -1;
				}
			}
			else if (tileData[TileType] == GameConstants.BombInSpace) {
				bombGrid[bombData[TileType][tileData[TileNumber]]][bombData[TileNumber][tileData[TileNumber]]].getXY(obPosition);
				bombGrid[nBomberBot][bombIndex].playerCollide = -1;
			}
			else if (playerOnTile == true) {
				obPosition[0] = bots[pIndex].x;
				bombGrid[nBomberBot][bombIndex].playerCollide = pIndex;
				if (pIndex == player) {
					bombGrid[nBomberBot][bombIndex].stopMove = true;
				}
			}
			else {
				physics.getTileXY(tileData[TileNumber], obPosition);
				bombGrid[nBomberBot][bombIndex].playerCollide = -1;
			}
			
			//Check for ending gap

			if (obPosition[0] == -1) { //if off screen	
				physics.getTileXY(bombGrid[nBomberBot][bombIndex].tile, temp);
				// Distance to the tile centre to the left; the bomb is snapped once that is less
				// than a step.
				dist = this.x - temp[0];
				if (dist < bombMovementDist) { // if close
					this.x = temp[0];
					if (level != Hockey) {
						bombGrid[nBomberBot][bombIndex].setBombState(GameConstants.Set);
						// Construct stopBomb packet
						sendBombStop(nBomberBot, bombIndex, bombGrid[nBomberBot][bombIndex].tile, bombGrid[nBomberBot][bombIndex].token, bombGrid[nBomberBot][bombIndex].playerCollide);
					}
					else {
						// On the Hockey level, tile 0 turns the bomb up and tile 130 turns it
						// down.
						if (bombGrid[nBomberBot][bombIndex].tile == 0) {
							bombGrid[nBomberBot][bombIndex].direction = GameConstants.UP;
						}
						else if (bombGrid[nBomberBot][bombIndex].tile == 130) {
							bombGrid[nBomberBot][bombIndex].direction = GameConstants.DOWN;
						}
						else {
							bombGrid[nBomberBot][bombIndex].setBombState(GameConstants.Set);
							// Construct stopBomb packet
							sendBombStop(nBomberBot, bombIndex, bombGrid[nBomberBot][bombIndex].tile, bombGrid[nBomberBot][bombIndex].token, bombGrid[nBomberBot][bombIndex].playerCollide);
						}
					}
				}
				else {
					this.x -= bombMovementDist;					
				}
			}
			else {
				// Gap measured leftward, keeping the bomb one block right of the obstacle.
				dist = this.x - obPosition[0];
				dist -= blockSize;
				if (dist < bombMovementDist) {
					this.x -= dist;
					physics.getTileXY(bombGrid[nBomberBot][bombIndex].tile, temp);
					if (temp[0] != this.x) { //if should bounce off
						bombGrid[nBomberBot][bombIndex].stopMove = true;
					}
					else {
						bombGrid[nBomberBot][bombIndex].setBombState(GameConstants.Set);
						// Construct stopBomb packet
						sendBombStop(nBomberBot, bombIndex, bombGrid[nBomberBot][bombIndex].tile, bombGrid[nBomberBot][bombIndex].token, bombGrid[nBomberBot][bombIndex].playerCollide);
					}
				}
				else {
					this.x -= bombMovementDist;					
				}
			}
		}
	}
	
	/**
	 * Mirror of bombLeft toward larger x, using checkRight.
	 */
	private void bombRight(int nBomberBot, int bombIndex) {
		physics.checkRight(bombGrid[nBomberBot][bombIndex].tile, tileData);
		pIndex = 0;
		playerOnTile = false;
		while (pIndex < 4) {
			if (bots[pIndex].alive == false) {
				//do nothing
			}
			else if (tileData[TileNumber] == bots[pIndex].tile) {
				playerOnTile = true;
				break;
			}
			pIndex++;
		}
		if (playerOnTile == false && tileData[TileType] < 14 && (tileData[TileType] < 3 || tileData[TileType] > 13)) {
			// free path, keep moving
			bombGrid[nBomberBot][bombIndex].playerCollide = -1;
			this.x += bombMovementDist;
			physics.getTileXY(bombGrid[nBomberBot][bombIndex].tile, temp);

			if (y != temp[1]) { // if it should bounce towards center
				dist = temp[1] - y;
				if (Math.abs(dist) < bombMovementDist) { // if should be close
					y = temp[1];
				}
				else if (dist < 0) {
					y -= bombMovementDist;
				}
				else {
					y += bombMovementDist;
				}
			}
			
		}
		else {
			// if player and bomb
			if (playerOnTile == true && tileData[TileType] == GameConstants.BombInSpace) { 
				float xEnd = bots[pIndex].x;
				bombGrid[bombData[TileType][tileData[TileNumber]]][bombData[TileNumber][tileData[TileNumber]]].getXY(bombPos);
				
				// Moving right, the obstacle with the smaller x is met first.
				if (xEnd < bombPos[0]) { // if player is closer to ending.
					obPosition[0] = xEnd;
					bombGrid[nBomberBot][bombIndex].playerCollide = pIndex;
					if (pIndex == player) {
						bombGrid[nBomberBot][bombIndex].stopMove = true;
					}
				}
				else { // if bomb else where
					System.arraycopy(bombPos, 0, obPosition, 0, bombPos.length);
					bombGrid[nBomberBot][bombIndex].playerCollide = -1;
				}
			}
			else if (tileData[TileType] == GameConstants.BombInSpace) {
				bombGrid[bombData[TileType][tileData[TileNumber]]][bombData[TileNumber][tileData[TileNumber]]].getXY(obPosition);
				bombGrid[nBomberBot][bombIndex].playerCollide = -1;
			}
			else if (playerOnTile == true) {
				obPosition[0] = bots[pIndex].x;
				bombGrid[nBomberBot][bombIndex].playerCollide = pIndex;
				if (pIndex == player) {
					bombGrid[nBomberBot][bombIndex].stopMove = true;
				}
			}
			else {
				physics.getTileXY(tileData[TileNumber], obPosition);
				bombGrid[nBomberBot][bombIndex].playerCollide = -1;
			}
			
			//Check for ending gap

			if (obPosition[0] == -1) { //if off screen	
				physics.getTileXY(bombGrid[nBomberBot][bombIndex].tile, temp);
				dist = temp[0] - this.x;
				if (dist < bombMovementDist) { // if close
					this.x = temp[0];
					if (level != Hockey) {
						bombGrid[nBomberBot][bombIndex].setBombState(GameConstants.Set);
						// Construct stopBomb packet
						sendBombStop(nBomberBot, bombIndex, bombGrid[nBomberBot][bombIndex].tile, bombGrid[nBomberBot][bombIndex].token, bombGrid[nBomberBot][bombIndex].playerCollide);
					}
					else {
						// On the Hockey level, tile 12 turns the bomb up and tile 142 turns it
						// down.
						if (bombGrid[nBomberBot][bombIndex].tile == 12) {
							bombGrid[nBomberBot][bombIndex].direction = GameConstants.UP;
						}
						else if (bombGrid[nBomberBot][bombIndex].tile == 142) {
							bombGrid[nBomberBot][bombIndex].direction = GameConstants.DOWN;
						}
						else {
							bombGrid[nBomberBot][bombIndex].setBombState(GameConstants.Set);
							// Construct stopBomb packet
							sendBombStop(nBomberBot, bombIndex, bombGrid[nBomberBot][bombIndex].tile, bombGrid[nBomberBot][bombIndex].token, bombGrid[nBomberBot][bombIndex].playerCollide);
						}
					}
				}
				else {
					this.x += bombMovementDist;					
				}
			}
			else {
				// Gap measured rightward, keeping the bomb one block left of the obstacle.
				dist = obPosition[0] - this.x;
				dist -= blockSize;
				if (dist < bombMovementDist) {
					this.x += dist;
					physics.getTileXY(bombGrid[nBomberBot][bombIndex].tile, temp);
					if (temp[0] != this.x) { //if should bounce off
						bombGrid[nBomberBot][bombIndex].stopMove = true;
					}
					else {
						bombGrid[nBomberBot][bombIndex].setBombState(GameConstants.Set);
						// Construct stopBomb packet
						sendBombStop(nBomberBot, bombIndex, bombGrid[nBomberBot][bombIndex].tile, bombGrid[nBomberBot][bombIndex].token, bombGrid[nBomberBot][bombIndex].playerCollide);
					}
				}
				else {
					this.x += bombMovementDist;					
				}
			}
		}
	}
	
	/**
	 * Reports a stop from the machine that owns the decision: the host when no player was hit, or
	 * whichever machine's local player the bomb hit.
	 */
	private void sendBombStop(int nBomberBot, int bombIndex, int tile, int token, int playerCollide) {
		boolean stopIt = false;
		if (playerCollide == -1 && main.host) {
			stopIt = true;
		}
		else if (playerCollide == player) {
			stopIt = true;
		}
		if (stopIt) {
			dataCoordinator.sendBombStop(nBomberBot, bombIndex, tile,  token);
		}
	}

	/**
	 * Tags every message with this class name.
	 */
	private void log(String message) {
		Logger.getLog().log("BombPhysics", message);
	}
	
}// end class
