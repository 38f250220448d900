/*
 * Works out where a bomb blast reaches on the tile grid. calculateBlast writes the center tile,
 * then casts four rays, up, down, left and right; each asks Physics for the next tile's type and
 * number and steps until range runs out, a wall stops it, or its pass-through budget is spent.
 * Drawable tiles go into the caller's tiles rows and every hit tile number into exploding;
 * createExplosionTiles then turns the drawable rows into positioned, rotated ExplosionTile
 * objects. Counters and the tileData scratch array are fields, so one instance serves one blast at
 * a time and getExplosionCount is only meaningful right after a calculateBlast call.
 */
package com.pelveria.bomberbotfree.game;

import com.pelveria.bomberbotfree.GameConstants;
import com.pelveria.bomberbotfree.util.Logger;

public class ExplosionPhysics {
	
	/**
	 * Column indexes into each row of the caller's tiles array: tile number, tile type,
	 * orientation.
	 */
	private static final int TileNumber = 0;
	private static final int TileType = 1;
	private static final int TileOrientation = 2;
	/**
	 * Indexes into tileData as filled by the Physics check methods: next tile's type, then its
	 * tile number.
	 */
	private static final int NextTileType = 0;
	private static final int NextTile = 1;
	/**
	 * Slots of the per-tile rotation array: angle in degrees, then the rotation axis.
	 */
	private static final int Angle = 0;
	private static final int X = 1;
	private static final int Y = 2;
	private static final int Z = 3;
	
	// Physics reference
	private Physics physics;
	
	// Internal data
	private int explosionCount;
	/**
	 * Count of drawable rows written into tiles, which is also the length of the array
	 * createExplosionTiles returns.
	 */
	private int tileCount;
	/**
	 * Shared by all four rays; each ray primes it afresh, so they must run one after another.
	 */
	private int[] tileData = new int[2];
	
	public ExplosionPhysics(Physics p) {
		physics = p;
	}
	
	public int getExplosionCount() { return explosionCount; }
	
	private void log(String data) { Logger.getLog().log("ExplosionPhysics", data); }
	
	/**
	 * Fills tiles and exploding from index 0 and returns one ExplosionTile per drawable row. Both
	 * arrays need room for the center plus up to range entries per direction. power is passed by
	 * value, so every direction starts with the full amount.
	 */
	public ExplosionTile[] calculateBlast(int[][] tiles, int[] exploding, int startTile, int range, int power) {
		tileCount = 0;
		explosionCount = 0;
		// Add center tile
		tiles[tileCount][TileNumber] = startTile;
		tiles[tileCount][TileType] = GameConstants.ExplosionCenter;
		tiles[tileCount][TileOrientation] = GameConstants.CENTER;
		tileCount++;
		// Register exploding tile
		exploding[explosionCount] = startTile;
		explosionCount++;
		
		// UP
		checkUp(tiles, exploding, startTile, range, power);
		// DOWN
		checkDown(tiles, exploding, startTile, range, power);
		// LEFT
		checkLeft(tiles, exploding, startTile, range, power);
		// RIGHT
		checkRight(tiles, exploding, startTile, range, power);
		
		return createExplosionTiles(tiles);
	}
	
	
	/**
	 * Each row gets its screen position from Physics by tile number and an angle from its
	 * orientation.
	 */
	private ExplosionTile[] createExplosionTiles(int[][] tiles) {
		ExplosionTile[] aux = new ExplosionTile[tileCount];
		
		for (int i=0; i<aux.length; i++) {
			float xy[] = new float[2];
			physics.getTileXY(tiles[i][TileNumber], xy);
			int type = tiles[i][TileType];
			
			// Angle followed by axis (0,0,1), so sprites turn within the screen plane; any
			// orientation not listed falls to 45 degrees.
			float rotation[] = new float[4];
			
			// Angle
			switch (tiles[i][TileOrientation]) {
			case GameConstants.CENTER:
				rotation[Angle] = 0;
				break;
			case GameConstants.UP:
				rotation[Angle] = 0;
				break;
			case GameConstants.DOWN:
				rotation[Angle] = 180;
				break;
			case GameConstants.LEFT:
				rotation[Angle] = 90;
				break;
			case GameConstants.RIGHT:
				rotation[Angle] = -90;
				break;
			case GameConstants.Horizontal:
				rotation[Angle] = 90;
				break;
			case GameConstants.Vertical:
				rotation[Angle] = 0;
				break;
			default:
				rotation[Angle] = 45;
				break;
			}
			
			rotation[X] = 0;
			rotation[Y] = 0;
			rotation[Z] = 1;
			
			aux[i] = new ExplosionTile();
			aux[i].type = type;
			aux[i].x = xy[0];
			aux[i].y = xy[1];
			aux[i].rotation = rotation;
		} // End for
		
		return aux;
	} // End createExplosionTiles
	
	// Orientation values
	// Up {1} || Down {2} || Left {3} || Right {4}
	
	private void checkUp(int[][] tiles, int[] exploding, int startTile, int range, int power) {
		// Primes tileData with the first tile above the start; each later step feeds the previous
		// NextTile back in.
		physics.checkUp(startTile, tileData);
		// positionCount counts tiles this ray has hit, drawn or not; block turns true at the first
		// obstruction and stays so, switching the ray to spending power.
		int positionCount = 0;
		int countIndex = 0;
		boolean collision = false;
		boolean block = false;
		// Fill up up counter
		while (countIndex < range) {
			// A type of 14 or more ends the ray as a wall; below that, a type above 2 is an
			// obstruction and 2 or less is open.
			if (tileData[NextTileType] < 14) {
				collision = false;
				// Past an obstruction each step costs one power: an open tile is drawn, a further
				// obstruction is only marked exploding. Once power is spent the ray returns.
				// Example: range 3, power 1, path open, obstruction, open gives a shaft, an
				// undrawn hit, then a tip because power reached 0.
				if (block) {
					// Neutralized path
					if (power > 0) {
						power--;
						// Check for obstructions
						if (tileData[NextTileType] > 2) collision = true;
						else {
							// Populate tiles array
							tiles[tileCount][TileNumber] = tileData[NextTile];
							// The drawn tile ends the ray if it used the last power or the last
							// range step.
							if (power == 0 || countIndex == range-1) {
								// Make a end tile
								tiles[tileCount][TileType] = GameConstants.ExplosionTip;
								tiles[tileCount][TileOrientation] = GameConstants.UP;
							}
							else {
								tiles[tileCount][TileType] = GameConstants.ExplosionShaft;
								tiles[tileCount][TileOrientation] = GameConstants.UP;
							}
							tileCount++;
						}
						// Register exploding tile
						positionCount++;
						exploding[explosionCount] = tileData[NextTile];
						explosionCount++;
					}
					else return; // Done with this method
				}
				// Obstructed path
				else if (tileData[NextTileType] > 2) {
					// The first obstruction is hit but not drawn, and puts the ray into
					// pass-through mode.
					block = true;
					// Register exploding tile
					positionCount++;
					exploding[explosionCount] = tileData[NextTile];
					explosionCount++;
					collision = true;
				}
				// Clear path
				else {
					// Populate tiles array
					tiles[tileCount][TileNumber] = tileData[NextTile];
					// On the last range step the tile is a tip; otherwise a shaft, which a
					// following wall may turn into a tip.
					if (countIndex == range-1) {
						tiles[tileCount][TileType] = GameConstants.ExplosionTip; // Make an end tile
						tiles[tileCount][TileOrientation] = GameConstants.UP;
					}
					else {
						tiles[tileCount][TileType] = GameConstants.ExplosionShaft;
						tiles[tileCount][TileOrientation] = GameConstants.UP;
					}
					tileCount++;
					// Register exploding tile
					positionCount++;
					exploding[explosionCount] = tileData[NextTile];
					explosionCount++;
				}
			} // End if block
			else {
				// Wall found

				if (positionCount > 0) {
					// If the step before the wall drew a tile (collision false) and it is a shaft,
					// it becomes the tip. Example: range 3, path open, open, wall: steps 0 and 1
					// make shafts, step 2 meets the wall and turns the second shaft into a tip.
					if (!collision) {
						if (tiles[tileCount-1][TileType] == GameConstants.ExplosionShaft) { // Make an 'end' tile out of it
							tiles[tileCount-1][TileType] = GameConstants.ExplosionTip;
							tiles[tileCount-1][TileOrientation] = GameConstants.UP;
						}
					}
				}
				break;
			}
			// Advances from the tile just examined, not from the start.
			physics.checkUp(tileData[NextTile], tileData);
			countIndex++;
		} // End while
	}
	
	private void checkDown(int[][] tiles, int[] exploding, int startTile, int range, int power) {
		// Same walk as checkUp stepping downward; only the orientation written differs, and DOWN
		// maps to a 180 degree sprite turn.
		physics.checkDown(startTile, tileData);
		int positionCount = 0;
		int countIndex = 0;
		boolean collision = false;
		boolean block = false;
		while (countIndex < range) {
			if (tileData[NextTileType] < 14) {
				collision = false;
				if (block) {
					if (power > 0) {
						power--;
						// Check for obstructions
						if (tileData[NextTileType] > 2) collision = true;
						else {
							// Populate tiles
							tiles[tileCount][TileNumber] = tileData[NextTile];
							if (power==0 || countIndex == range-1) {
								tiles[tileCount][TileType] = GameConstants.ExplosionTip;
								tiles[tileCount][TileOrientation] = GameConstants.DOWN;
							}
							else {
								tiles[tileCount][TileType] = GameConstants.ExplosionShaft; // Make an 'inner' tile out of it
								tiles[tileCount][TileOrientation] = GameConstants.DOWN;
							}
							tileCount++;
						}
						// Register exploding tile
						positionCount++;
						exploding[explosionCount] = tileData[NextTile];
						explosionCount++;
					}
					else return;
				}
				else if (tileData[NextTileType] > 2) {
					block = true;
					// Register exploding tile
					positionCount++;
					exploding[explosionCount] = tileData[NextTile];
					explosionCount++;
					collision = true;
				}
				else {
					// Clear path
					// Populate tiles
					tiles[tileCount][TileNumber] = tileData[NextTile];
					if (countIndex==range-1) {
						tiles[tileCount][TileType] = GameConstants.ExplosionTip; // Make an end tile
						tiles[tileCount][TileOrientation] = GameConstants.DOWN;
					}
					else {
						tiles[tileCount][TileType] = GameConstants.ExplosionShaft; // Make an 'inner' tile out of it
						tiles[tileCount][TileOrientation] = GameConstants.DOWN;
					}
					tileCount++;
					// Register exploding tile
					positionCount++;
					exploding[explosionCount] = tileData[NextTile];
					explosionCount++;
				}
			}
			else { // Wall found
				// positionCount > 0 guards tileCount-1: a wall on the very first step leaves the
				// previous row, owned by the center or another ray, untouched.
				if (positionCount > 0) {
					if (!collision) {
						if (tiles[tileCount-1][TileType] == GameConstants.ExplosionShaft) {
							// Make an end tile out of it
							tiles[tileCount-1][TileType] = GameConstants.ExplosionTip;
							tiles[tileCount-1][TileOrientation] = GameConstants.DOWN;
						}
					}
				}
				break;
			}
			physics.checkDown(tileData[NextTile], tileData);
			countIndex++;
		} // End while
	}
	
	private void checkLeft(int[][] tiles, int[] exploding, int startTile, int range, int power) {
		// Same walk stepping left; LEFT maps to a 90 degree turn.
		physics.checkLeft(startTile, tileData);
		int positionCount = 0;
		int countIndex = 0;
		boolean collision = false;
		boolean block = false;
		while (countIndex < range) {
			if (tileData[NextTileType] < 14) {
				collision = false;
				if (block) {
					if (power > 0) {
						power--;
						// Check for obstructions
						if (tileData[NextTileType] > 2) collision = true;
						else {
							// Populate tiles
							tiles[tileCount][TileNumber] = tileData[NextTile];
							// With range 1 nothing past an obstruction is reached, since the
							// obstruction itself uses the only step.
							if (power==0 || countIndex == range-1) {
								tiles[tileCount][TileType] = GameConstants.ExplosionTip;
								tiles[tileCount][TileOrientation] = GameConstants.LEFT;
							}
							else {
								tiles[tileCount][TileType] = GameConstants.ExplosionShaft; // Make an 'inner' tile out of it
								tiles[tileCount][TileOrientation] = GameConstants.LEFT;
							}
							tileCount++;
						}
						// Register exploding tile
						positionCount++;
						exploding[explosionCount] = tileData[NextTile];
						explosionCount++;
					}
					else return;
				}
				else if (tileData[NextTileType] > 2) {
					block = true;
					// Register exploding tile
					positionCount++;
					exploding[explosionCount] = tileData[NextTile];
					explosionCount++;
					collision = true;
				}
				else {
					// Clear path
					// Populate tiles
					tiles[tileCount][TileNumber] = tileData[NextTile];
					if (countIndex==range-1) {
						tiles[tileCount][TileType] = GameConstants.ExplosionTip; // Make an end tile
						tiles[tileCount][TileOrientation] = GameConstants.LEFT;
					}
					else {
						tiles[tileCount][TileType] = GameConstants.ExplosionShaft; // Make an 'inner' tile out of it
						tiles[tileCount][TileOrientation] = GameConstants.LEFT;
					}
					tileCount++;
					// Register exploding tile
					positionCount++;
					exploding[explosionCount] = tileData[NextTile];
					explosionCount++;
				}
			} // End if
			else { // Wall found
				
				// A wall right after an obstruction leaves nothing to convert, because collision
				// is still true from that step.
				if (positionCount > 0) {
					if (!collision) {
						if (tiles[tileCount-1][TileType] == GameConstants.ExplosionShaft) {
							// Make an end tile out of it
							tiles[tileCount-1][TileType] = GameConstants.ExplosionTip;
							tiles[tileCount-1][TileOrientation] = GameConstants.LEFT;
						}
					}
				}
				break;
			}
			physics.checkLeft(tileData[NextTile], tileData);
			countIndex++;
		} // End while
	}
	
	
	private void checkRight(int[][] tiles, int[] exploding, int startTile, int range, int power) {
		// Same walk stepping right; RIGHT maps to a -90 degree turn.
		physics.checkRight(startTile, tileData);
		int positionCount = 0;
		int countIndex = 0;
		boolean collision = false;
		boolean block = false;
		while (countIndex < range) {
			if (tileData[NextTileType] < 14) {
				collision = false;
				if (block) {
					if (power > 0) {
						power--;
						// Check for obstructions
						if (tileData[NextTileType] > 2) collision = true;
						else {
							// Populate tiles
							tiles[tileCount][TileNumber] = tileData[NextTile];
							if (power==0 || countIndex == range-1) {
								tiles[tileCount][TileType] = GameConstants.ExplosionTip;
								tiles[tileCount][TileOrientation] = GameConstants.RIGHT;
							}
							else {
								tiles[tileCount][TileType] = GameConstants.ExplosionShaft; // Make an 'inner' tile out of it
								tiles[tileCount][TileOrientation] = GameConstants.RIGHT;
							}
							tileCount++;
						}
						// Register exploding tile
						positionCount++;
						exploding[explosionCount] = tileData[NextTile];
						explosionCount++;
					}
					else return;
				}
				else if (tileData[NextTileType] > 2) {
					block = true;
					// Register exploding tile
					positionCount++;
					exploding[explosionCount] = tileData[NextTile];
					explosionCount++;
					collision = true;
				}
				else {
					// Clear path
					// Populate tiles
					tiles[tileCount][TileNumber] = tileData[NextTile];
					if (countIndex==range-1) {
						tiles[tileCount][TileType] = GameConstants.ExplosionTip; // Make an end tile
						tiles[tileCount][TileOrientation] = GameConstants.RIGHT;
					}
					else {
						tiles[tileCount][TileType] = GameConstants.ExplosionShaft; // Make an 'inner' tile out of it
						tiles[tileCount][TileOrientation] = GameConstants.RIGHT;
					}
					tileCount++;
					// Register exploding tile
					positionCount++;
					exploding[explosionCount] = tileData[NextTile];
					explosionCount++;
				}
			}
			else { // Wall found
				// A wall reached after a power-spending tip finds that tip already in place,
				// because the wall test runs before the power check, and leaves it as is.
				if (positionCount > 0) {
					if (!collision) {
						if (tiles[tileCount-1][TileType] == GameConstants.ExplosionShaft) { // Make an end tile out of it
							tiles[tileCount-1][TileType] = GameConstants.ExplosionTip;
							tiles[tileCount-1][TileOrientation] = GameConstants.RIGHT;
						}
					}
				}
				break;
			}
			// Each ray visits at most range tiles, so it adds at most range entries to exploding.
			physics.checkRight(tileData[NextTile], tileData);
			countIndex++;
		} // End while
	}
	
}
