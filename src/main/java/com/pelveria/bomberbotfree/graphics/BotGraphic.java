package com.pelveria.bomberbotfree.graphics;

import com.pelveria.bomberbotfree.GameConstants;
import com.pelveria.bomberbotfree.Main;
import com.pelveria.bomberbotfree.game.BomberBot;
import com.pelveria.bomberbotfree.util.GraphicUtil;
import com.pelveria.bomberbotfree.util.Logger;

import javax.microedition.khronos.opengles.GL10;

/**
 * This class is responsible for drawing its BomberBot. It uses the FrameSprites that the Main
 * class has sent to this constructor.
 * <br><br>
 * The rectangles are drawn by the BotRect class, and each frame is sent there to draw when using
 * the drawRects() method.
 */
public class BotGraphic {
	/** The array of images for the outline texture */
	private ColorRenderable[] outline;
	/** The array of arrays of images for the tread texture and its animations */
	private ColorRenderable[][] treads;
	/** The array of images for the stick texture */
	private Renderable[] stick;
	/** The BomberBot this BotGraphic is drawing */
	private BomberBot bot;
	// These are all used when drawing the tread texture, so every frame doesn't waste time.
	private int treadIndex;
	private float treadOffset;
	
	/** Set once the bot kicks */
	public boolean useStick;
	private float x, y, xOffset, yOffset, pixel;
	private int dir, outlineIndex, stickIndex;
	private boolean punching, left;
	
	// This object takes over drawing and moving the BotRects
	private BotRect botRect;
	
	public BotGraphic(Main main, FrameSprite outline, FrameSprite tread1, FrameSprite tread2,
		Renderable[] stick, BomberBot bot) {
		this.outline = outline.graphic;
		
		// Rows are picked by treadIndex. Row 0 holds tread1's first 8 frames, and rows 1 and 2
		// hold tread2's frames 0-7 and 8-15. So tread2 needs at least 16 frames, and bot.frame
		// must stay in 0-7.
		this.treads = new ColorRenderable[3][8];
		
		// Has to be stored in this order, or else the mapping of what array index is what 
		// direction will be completely off.
		System.arraycopy(tread1.graphic, 0, this.treads[0], 0, this.treads[0].length);
		System.arraycopy(tread2.graphic, 0, this.treads[1], 0, this.treads[1].length);
		System.arraycopy(tread2.graphic, this.treads[1].length, this.treads[2], 0, this.treads[2].length);
		
		this.stick = stick;
		this.bot = bot;
		// One 32nd of the bot's height, so h = 64 gives a pixel of 2 units. All tread, outline and
		// stick offsets are in these units.
		pixel = this.bot.h / 32;
		
		this.botRect = new BotRect(this.bot, main.getBlankSprite());
	}
	
	/**
	 * Draws the treads, the rects and the outline at the appropriate size, color, and position.
	 * The rects are drawn by the BotRect object.
	 * 
	 * @param gl The OpenGL object needed to draw in the current frame.
	 */
	public void lazyDraw(GL10 gl) {
		// Use the tread texture.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, 
			treads[0][0].getSprite().getTextureName());
		// Must run first: it sets dir, x, y and punching, which drawRects, drawOutline and
		// drawStick all read.
		drawTreads(gl);
		// Draw the rects without textures, then switch textures back on for the outline.
		GraphicUtil.beginDrawing(gl, false);
		drawRects(gl);
		GraphicUtil.beginDrawing(gl, true);
		gl.glBindTexture(GL10.GL_TEXTURE_2D,
			outline[0].getSprite().getTextureName());
		// The outline is blended with GL_ONE as the source factor. The usual SRC_ALPHA blend is
		// put back afterwards so later draws are unaffected.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		drawOutline(gl);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}
	
	/** Draws the treads for the bot's current direction and frame */
	public void drawTreads(GL10 gl) {
		if (bot.getKicking()) {
			// Once set, nothing here clears it.
			useStick = true;
		}
		punching = (bot.getPunching()) ? true : bot.getKicking();
		dir = bot.direction;
		x = bot.x;
		y = bot.y;
		// UP and DOWN share row 0 and a 2-pixel drop. A direction outside UP to RIGHT keeps the
		// previous frame's row and offset.
		switch (dir) {
			case GameConstants.UP: {
				treadIndex = 0;
				treadOffset = pixel * 2;
				break;
			}
			case GameConstants.DOWN: {
				treadIndex = 0;
				treadOffset = pixel * 2;
				break;
			}
			case GameConstants.LEFT: {
				treadIndex = 2;
				treadOffset = pixel * 5.5f;
				break;
			}
			case GameConstants.RIGHT: {
				treadIndex = 1;
				treadOffset = pixel * 5.5f;
				break;
			}
		}
		treads[treadIndex][bot.frame].x = x;
		treads[treadIndex][bot.frame].y = y - treadOffset;
		// Row 0 is shared, so UP differs from DOWN only by this rotation. Every
		// other direction must reset rotation[0] on the shared frame.
		if (dir == GameConstants.UP) {
			treads[treadIndex][bot.frame].rotation[0] = 180;
			treads[treadIndex][bot.frame].rotation[3] = 1;
		} else {
			treads[treadIndex][bot.frame].rotation[0] = 0;
		}
		treads[treadIndex][bot.frame].draw(gl);
	}
	
	/** Picks the rect set for the current direction (punching uses PunchUP to PunchRIGHT) and draws it. */
	public void drawRects(GL10 gl) {
		// Rewrites dir to PunchUP to PunchRIGHT while punching or kicking. drawStick reads these values, so it
		// only picks the right stick after this call in the same frame.
		if (punching) {
			switch (dir) {
			case GameConstants.UP: {
				dir = GameConstants.PunchUP;
				break;
			}
			case GameConstants.DOWN: {
				dir = GameConstants.PunchDOWN;
				break;
			}
			case GameConstants.LEFT: {
				dir = GameConstants.PunchLEFT;
				break;
			}
			case GameConstants.RIGHT: {
				dir = GameConstants.PunchRIGHT;
				break;
			}
			}
		}
		left = false;
		if (dir == GameConstants.LEFT || dir == GameConstants.PunchLEFT) {
			left = true;
		}
		// The outline index doubles as the BotRect set index: 0 is r0, 1 is r1, 2 and 6 are r2, 3
		// is r3, 4 is r4, 5 and 7 are r5. The left flag makes 6 and 7 reuse their sets mirrored.
		switch (dir) {
		case GameConstants.UP: {
			outlineIndex = 4;
			break;
		}
		case GameConstants.DOWN: {
			outlineIndex = 3;
			break;
		}
		case GameConstants.LEFT: {
			outlineIndex = 7;
			break;
		}
		case GameConstants.RIGHT: {
			outlineIndex = 5;
			break;
		}
		case GameConstants.PunchUP: {
			outlineIndex = 1;
			break;
		}
		case GameConstants.PunchDOWN: {
			outlineIndex = 0;
			break;
		}
		case GameConstants.PunchLEFT: {
			outlineIndex = 6;
			break;
		}
		case GameConstants.PunchRIGHT: {
			outlineIndex = 2;
			break;
		}
		}
		botRect.draw(gl, outlineIndex, left);
	}
	
	/** Draws the body's outline. */
	public void drawOutline(GL10 gl) {
		outline[outlineIndex].x = x;
		// Raised 9 pixels above the bot's y. Uses the outlineIndex chosen by the latest drawRects.
		outline[outlineIndex].y = y + (pixel * 9);
		outline[outlineIndex].draw(gl);
	}
	
	/** Draws the body's stick during the attack frames */
	public void drawStick(GL10 gl) {
		// A dir outside PunchUP to PunchRIGHT keeps the previous stick index and offsets.
		switch (dir) {
			case GameConstants.PunchUP: {
				stickIndex = 0;
				xOffset = pixel * 9.5f;
				yOffset = pixel * 32.5f;
				break;
			}
			case GameConstants.PunchDOWN: {
				stickIndex = 1;
				xOffset = -(pixel * .5f);
				yOffset = -(pixel * 13);
				break;
			}
			case GameConstants.PunchLEFT: {
				stickIndex = 2;
				xOffset = -(pixel * 18);
				yOffset = pixel * 12;
				break;
			}
			case GameConstants.PunchRIGHT: {
				stickIndex = 3;
				xOffset = pixel * 18;
				yOffset = pixel * 12;
				break;
			}
		}
		stick[stickIndex].x = x + xOffset;
		stick[stickIndex].y = y + yOffset;
		stick[stickIndex].draw(gl);
	}
	
	/** @return The closest whole number to val. */
	private float getClosestPixel(float val) {
		return Math.round(val);
	}
	
	/** @return The closest .5 number to val. */
	private float getClosestHalfPixel(float val) {
		// For example, 3.2 gives 3.5, and 3.7 also gives 3.5. For negative values dif is below 0,
		// so the rounded whole number is returned unchanged.
		float dif = val - (int)val;
		val = Math.round(val);
		
		if (dif >= 0 && dif < .5f) {
			val += .5f;
		} else if (dif >= .5f && dif < 1) {
			val -= .5f;
		}
		return val;
	}
	
	/** Assigns the appropriate color values to the rects */
	public void assignColor() {
		botRect.assignColor();
	}
	
	/** Recomputes the pixel size and reassigns the rects' positions and sizes */
	public void assignRectAttributes() {
		// Must follow any change to bot.h, or the tread, outline and stick offsets keep the old
		// scale.
		pixel = bot.h / 32;
		
		botRect.assignAttributes();
	}
	
	private void log(String msg) {
		Logger.getLog().log("BotGraphic", msg);
	}
}
