package com.pelveria.bomberbotfree.map;

import com.pelveria.bomberbotfree.GameConstants;
import com.pelveria.bomberbotfree.Main;
import com.pelveria.bomberbotfree.graphics.Renderable;
import com.pelveria.bomberbotfree.graphics.Sprite;
import com.pelveria.bomberbotfree.graphics.TextureUtil;
import com.pelveria.bomberbotfree.util.App;
import com.pelveria.bomberbotfree.util.RandomUtil;

import java.nio.Buffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Screen-space map of a 13 by 11 tile floor with hard and soft tiles, plus a small projection of
 * it for a mini map.
 */
public class BaseMap {
	public float width,height,
	// Arrays of tile x and y positions
	xArray[], yArray[];
	// Array for storing state of tiles.
	public byte stateArray[];

	public Renderable floor;
	public Sprite hard;
	public Sprite soft[];

	// Half width and height of the floor
	public float baseW,
	// Scaling factor for hard and soft tiles
	baseH, hardScale;
	public Renderable miniFloor, miniHard, miniSoft[];

	/*
	 * Initialize map
	 * @param main Main game object
	 * @param floorTile Resource ID of floor tile
	 * @param hardTile Resource ID of hard tile
	 */
	public BaseMap(Main main, int floorTile, int hardTile) {
		Buffer vertexBuffer;
		float ts; // Size of a tile on screen
		float u[] = new float[4];

		vertexBuffer = main.getBlankSprite().getVBuffer();
		width = App.screenWidth();
		height = App.screenHeight();
		xArray = main.getTileXArray();
		yArray = main.getTileYArray();
		stateArray = main.getStateArray();
		// A tile is a twelfth of the screen height, and the floor is centred on screen. With a
		// height of 720, ts is 60, baseW is 390 and baseH is 330.
		ts = height / 12;
		// Map sprites from image onto 4-element array lookup
		TextureUtil.textureCutout(u, 0, 416, 0, 352, 32, 32);
		floor = new Renderable(new Sprite(u, vertexBuffer, 0));
		TextureUtil.textureCutout(u, 96, 128, 32, 64, 128, 64);
		hard = new Sprite(u, vertexBuffer, 0);
		soft = new Sprite[5];
		TextureUtil.textureCutout(u, 0, 32, 32, 64, 128, 64);
		soft[0] = new Sprite(u, vertexBuffer, 0);
		TextureUtil.textureCutout(u, 0, 32, 0, 32, 128, 64);
		soft[1] = new Sprite(u, vertexBuffer, 0);
		TextureUtil.textureCutout(u, 32, 64, 0, 32, 128, 64);
		soft[2] = new Sprite(u, vertexBuffer, 0);
		TextureUtil.textureCutout(u, 64, 96, 0, 32, 128, 64);
		soft[3] = new Sprite(u, vertexBuffer, 0);
		TextureUtil.textureCutout(u, 96, 128, 0, 32, 128, 64);
		soft[4] = new Sprite(u, vertexBuffer, 0);
		// Set resource ID of each single Sprite
		floor.getSprite().setResourceID(floorTile);
		hard.setResourceID(hardTile);
		for (int i = 0; i < soft.length; i++) {
			// Soft tiles are cut from the same sheet as the hard tile, so they take its resource
			// ID and one bind in drawSoftBlocks covers all five.
			soft[i].setResourceID(hardTile);
		}
		// Set floor position and size
		floor.x = width / 2;
		floor.y = height / 2;
		floor.w = baseW = ts * 13 / 2;
		floor.h = baseH = ts * 11 / 2;
		// Set scale of hard and soft tiles
		hardScale = ts / 2;
		// Map sprites from image onto 4-element array lookup
		TextureUtil.textureCutout(u, 0, 96, 0, 96, 32, 32);
		miniFloor = new Renderable(new Sprite(u, vertexBuffer, 0));
		// Set resource ID of each single Sprite
		miniFloor.getSprite().setResourceID(floorTile);
		miniHard = new Renderable(hard);
		miniSoft = new Renderable[RandomUtil.getRandom(2,5)];
		for (int i = 0; i < miniSoft.length; i++) {
			miniSoft[i] = new Renderable(soft[0]);
		}
		// The first hard block centre is three half-tiles (1.5 tiles) in from the floor's minimum
		// x and y corner. With ts 60, startX is floor.x - 390 + 90.
		startX = floor.x - baseW + hardScale * 3;
		startY = floor.y - baseH + hardScale * 3;
		// This is always 4 for a nonzero hardScale. Translations made after glScalef are in
		// hardScale units, so 4 units move two tiles.
		tran = (hardScale * 4) / hardScale;
	}

	/*
	 * Draw the floor and hard tiles
	 * @param gl OpenGL ES renderer
	 * @param delta Rate of change
	 */
	public void drawBase(GL10 gl, double delta) {
		// Draw the floor
		gl.glBindTexture(GL10.GL_TEXTURE_2D, floor.getSprite().getTextureName());
		floor.draw(gl);
		// Draw the hard blocks on top of floor
		drawHardBlocks(gl);
	}

	// Start position and step of the hard block grid
	private float startX, startY, tran;

	/*
	 * Draw the hard tiles
	 * @param gl OpenGL ES renderer
	 */
	public void drawHardBlocks(GL10 gl) {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, hard.getTextureName());
		gl.glPushMatrix();
		// Loading the identity discards the caller's modelview, so startX and startY are absolute
		// screen positions.
		gl.glLoadIdentity();
		gl.glTranslatef(startX,startY,0.0f);
		gl.glScalef(hardScale, hardScale, 0.0f);
		// Five rows of six blocks, one on every second tile.
		for (int a = 0; a < 5; a++) {
			for (int all = 0; all < 6; all++) {
				hard.draw(gl, true);
				gl.glTranslatef(tran, 0, 0);
			}
			// Undo the six steps along x and move one row along y.
			gl.glTranslatef(-(tran * 6), tran, 0);
		}
		gl.glPopMatrix();
	}

	private boolean iBurn;
	private int  drawIndex;

	/**
	 * Draw soft blocks
	 * @param gl OpenGL ES renderer
	 * @return True if a soft tile is burning.
	 */
	public boolean drawSoftBlocks(GL10 gl) {
		iBurn = false;
		gl.glBindTexture(GL10.GL_TEXTURE_2D, soft[0].getTextureName());
		// xArray, yArray and stateArray are read with the same index, so the position arrays must
		// be at least as long as stateArray.
		for (int index = 0; index < stateArray.length; index++) {
			switch (stateArray[index]) {
			// Burning states ItemDecay0 to ItemDecay3 fall through on purpose: they set iBurn but draw nothing here.
			// Soft block states pick a soft sprite, and every other state is skipped.
			case GameConstants.ItemDecay0:
			case GameConstants.ItemDecay1:
			case GameConstants.ItemDecay2:
			case GameConstants.ItemDecay3:
				iBurn = true;
			default:
				drawIndex = -1;
				break;
			case GameConstants.SoftBlockSpace1:
				drawIndex = 1;
				break;
			case GameConstants.SoftBlockSpace2:
				drawIndex = 2;
				break;
			case GameConstants.SoftBlockSpace3:
				drawIndex = 3;
				break;
			case GameConstants.SoftBlockSpace4:
				drawIndex = 4;
				break;
			case GameConstants.SoftBlockSpace0:
				drawIndex = 0;
				break;
			}
			if (drawIndex >= 0) {
				gl.glPushMatrix();
				gl.glLoadIdentity();
				gl.glTranslatef(xArray[index], yArray[index], 0);
				gl.glScalef(hardScale, hardScale, 0);
				soft[drawIndex].draw(gl, true);
				gl.glPopMatrix();
			}
		}
		return iBurn;
	}

	/**
	 * Returns an array of the floor, hard and soft tile sprites
	 */
	public Sprite[] getSprites() {
		// Sized for the floor, the hard tile and the five soft sprites; it must grow if soft does.
		Sprite s[] = new Sprite[7];
		s[0] = floor.getSprite();
		s[1] = hard;
		System.arraycopy(soft, 0, s, 2, soft.length);
		return s;
	}

	/**
	 * Called after the Bot is drawn.
	 * 
	 * @param gl OpenGL ES renderer
	 * @param delta Rate of change 
	 */
	public void afterBotDraw(GL10 gl, double delta) {
	}

	/**
	 * Called after the Stick is drawn.
	 * 
	 * @param gl OpenGL ES renderer
	 * @param delta Rate of change
	 */
	public void afterStickDraw(GL10 gl, double delta) {
	}

	/**
	 * Set width of entire base map projection
	 * 
	 * @param width The width of base map projection
	 */
	public void setMiniMapWidth(float width) {
		float ts;
		ts = width / 4;
		// The floor projection is three units wide out of four, and each block is one unit. With a
		// width of 120, ts is 30, the miniFloor half-size is 45 and the block half-size is 15.
		miniFloor.h = miniFloor.w = 3f * ts / 2;
		miniHard.h = miniHard.w = ts / 2;
		for (int a = 0; a < miniSoft.length; a++) {
			miniSoft[a].h = miniSoft[a].w = ts / 2;
		}
	}

	/**
	 * Set position of entire base map projection
	 * 
	 * @param miniX New x-position of base map
	 * @param miniY New y-position of base map
	 */
	public void setMiniMapXY(float miniX, float miniY) {
		int rand;
		float finalX, finalY;
		// The grid step is one full block. setMiniMapWidth must run first, since the step comes
		// from miniHard.w.
		finalX = miniHard.w * 2;
		miniFloor.x = miniHard.x = miniX;
		miniFloor.y = miniHard.y = miniY;
		for (int random = 0; random < miniSoft.length; random++) {
			rand = RandomUtil.getRandom(0, 2);
			// rand - 1 turns the random pick into an offset of whole steps around the centre on
			// each axis.
			miniSoft[random].x = (finalX * (rand - 1))
					+ miniFloor.x;
			rand = RandomUtil.getRandom(0, 2);
			miniSoft[random].y = (finalX * (rand - 1))
					+ miniFloor.y;
			// Move a soft block off the centre
			if (miniSoft[random].x == miniFloor.x
					&& miniSoft[random].y == miniFloor.y) {
				if (RandomUtil.nextBoolean()) {
					finalY = 1;
					if (RandomUtil.nextBoolean()) {
						finalY = -1;
					}
					miniSoft[random].x = (finalX * finalY) + miniFloor.x;
				} else {
					finalY = 1;
					if (RandomUtil.nextBoolean()) {
						finalY = -1;
					}
					miniSoft[random].y = (finalX * finalY) + miniFloor.y;
				}
			}
		}
	}

	/**
	 * Draw entire base map projection.
	 * 
	 * @param gl OpenGL ES renderer
	 * @param delta Rate of change
	 */
	public void drawMiniMap(GL10 gl, double delta) {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, miniFloor.getSprite()
				.getTextureName());
		// Only the floor and the centre hard block are drawn here; miniSoft is drawn by
		// subclasses.
		miniFloor.draw(gl);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, miniHard.getSprite()
				.getTextureName());
		miniHard.draw(gl);
	}
}
