package com.pelveria.bomberbotfree.graphics;

import com.pelveria.bomberbotfree.game.BomberBot;

import javax.microedition.khronos.opengles.GL10;

/**
 * Holds one rect set per pose and keeps each set in step with the bot's position and facing.
 */
public class BotRect {
	private BomberBot bot;
	private boolean needMirror, mirrored2, mirrored5;
	private float mirrorDist;
	/**
	 * The last bot position seen by each set. A set only moves while it is drawn, so an undrawn
	 * set catches up by the whole delta when it is next picked.
	 */
	private float[][] lastXY;
	private float x, y, dx, dy;
	private ColorRenderable[] r0, r1, r2, r3, r4, r5;
	
	public BotRect(BomberBot bot, Sprite blank) {
		lastXY = new float[6][2];
		this.bot = bot;
		createRects(blank);
	}
	
	public void draw(GL10 gl, int index, boolean left) {
		// Index values outside 0-7 draw nothing.
		switch (index) {
		case 0: {
			moveRects(r0, lastXY[0]);
			drawRects(gl, r0);
			break;
		}
		case 1: {
			moveRects(r1, lastXY[1]);
			drawRects(gl, r1);
			break;
		}
		case 2:
		case 6: {
			moveRects(r2, lastXY[2]);
			mirror(left, 2, r2);
			drawRects(gl, r2);
			break;
		}
		case 3: {
			moveRects(r3, lastXY[3]);
			drawRects(gl, r3);
			break;
		}
		case 4: {
			moveRects(r4, lastXY[4]);
			drawRects(gl, r4);
			break;
		}
		case 5:
		case 7: {
			moveRects(r5, lastXY[5]);
			mirror(left, 5, r5);
			drawRects(gl, r5);
			break;
		}
		}
	}
	
	/**
	 * If the BomberBot actually moves away from these coordinates, updates the coordinates of
	 * all of the rects used as the body.
	 * 
	 * @param rs The rectangles to move
	 * @param oldxy The array of values for the old coordinates; the new values will be stored in it.
	 */
	private void moveRects(ColorRenderable[] rs, float[] oldxy) {
		x = bot.x;
		y = bot.y;
		// Shifts by the delta only. A bot moving from (10, 5) to (12, 5) shifts every rect 2 in x.
		if (oldxy[0] != x || oldxy[1] != y) {
			dx = x - oldxy[0];
			dy = y - oldxy[1];
			oldxy[0] = x;
			oldxy[1] = y;
			for (int i = 0; i < rs.length; i++) {
				rs[i].x += dx;
				rs[i].y += dy;
			}
		}
	}
	
	private void mirror(boolean left, int index, ColorRenderable[] in) {
		// The flags track each side set's current mirror state, so the flip is applied once per
		// change of facing rather than every frame.
		needMirror = false;
		// The rects are mirrored around the bot's center x coordinate
		if (index == 2) {
			if (left && !mirrored2) {
				mirrored2 = true;
				needMirror = true;
			} else if (!left && mirrored2) {
				mirrored2 = false;
				needMirror = true;
			}
		} else {
			if (left && !mirrored5) {
				mirrored5 = true;
				needMirror = true;
			} else if (!left && mirrored5) {
				mirrored5 = false;
				needMirror = true;
			}
		}
		if (needMirror) {
			x = bot.x;
			for (int i = 0; i < in.length; i++) {
				mirrorDist = x - in[i].x;
				// Gives x' = 2 * bot.x - x, so with bot.x = 100 a rect at 110 moves to 90.
				// Applying it twice restores the original.
				in[i].x = x + mirrorDist;
			}
		}
	}
	
	/** Iterates over each index in the in array and draws it */
	private void drawRects(GL10 gl, ColorRenderable[] in) {
		for (int i = 0; i < in.length; i++) {
			in[i].draw(gl);
		}
	}
	
	/**
	 * Constructs all of the renderables and positions and colors them to draw the bomberbot.
	 */
	private void createRects(Sprite blank) {
		r0 = new ColorRenderable[7];
		generateRenderables(r0, blank);
		r1 = new ColorRenderable[9];
		generateRenderables(r1, blank);
		r2 = new ColorRenderable[10];
		generateRenderables(r2, blank);
		r3 = new ColorRenderable[9];
		generateRenderables(r3, blank);
		r4 = new ColorRenderable[9];
		generateRenderables(r4, blank);
		r5 = new ColorRenderable[9];
		generateRenderables(r5, blank);
		assignAttributes();
		assignColor();
	}
	
	/** Assigns their real dimension values based on the bomber's current x/y position and size */
	public void assignAttributes() {
		float x = this.bot.x;
		float y = this.bot.y;
		// BotMath places rects at the current position, so the stored positions must match it.
		// Otherwise the next moveRects adds a stale delta.
		for (int i = 0; i < lastXY.length; i++) {
			lastXY[i][0] = x;
			lastXY[i][1] = y;
		}
		BotMath.assignAttributes(bot, r0, r1, r2, r3, r4, r5);
		// The sets are rebuilt unmirrored, so a left-facing side set is mirrored again when drawn.
		mirrored2 = mirrored5 = false;
	}
	
	public void assignColor() {
		BotMath.assignColor(bot, r0, r1, r2, r3, r4, r5);
	}
	
	/**
	 * Fills r with new renderables using the blank sprite, with textures disabled.
	 * 
	 * @param r The renderables to construct
	 */
	private void generateRenderables(ColorRenderable[] r, Sprite blank) {
		for (int i = 0; i < r.length; i++) {
			r[i] = new ColorRenderable(blank);
			r[i].useTexture = false;
		}
	}
}
