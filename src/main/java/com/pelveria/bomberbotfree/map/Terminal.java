/*
 * Animates a three-line display whose lines are sprites picked at random and scroll upward on a
 * timer. update switches at random between idle, slow and fast scrolling after each random
 * interval. setDark forces a dark mode with the fastest scrolling until it is turned off, and draw
 * places the three lines at fixed positions.
 */
package com.pelveria.bomberbotfree.map;

import com.pelveria.bomberbotfree.graphics.Renderable;
import com.pelveria.bomberbotfree.graphics.Sprite;
import com.pelveria.bomberbotfree.util.RandomUtil;

import javax.microedition.khronos.opengles.GL10;

public class Terminal {
	private static final int Idle = 0;
	private static final int Slow = 1;
	private static final int Fast = 2;
	private static final int Dark = 3;
	
	private Sprite[] sprites;
	private Renderable[] text;
	private float x;
	private float y;
	private float line1Y;
	private float line3Y;
	private float w;
	private float h;
	private double modeTime;
	private int mode;
	private float changeTime;
	private double textTime;
	private float textChangeTime;
	private int[] index;
	
	public Terminal(float x, float y, float h, Sprite[] sprites) {
		this.sprites = sprites;
		this.x = x;
		this.y = y;
		// Lines sit 4h apart around the centre y. The stored w and h are half extents, giving each
		// line a size of 22h by 2h.
		line1Y = y + h * 4f;
		line3Y = y - h * 4f;
		this.w = 22f * h / 2f;
		this.h = 2f * h / 2f;
		index = new int[3];
		// Each entry is a sprite index from randomInt(0, 31), so sprites needs an entry for every
		// value that call can return.
		index[0] = randomInt(0, 31);
		index[1] = randomInt(0, 31);
		index[2] = randomInt(0, 31);
		mode = randomInt(0, 2);
		changeTime = randomBetween(1.0f, 5.0f);
		textChangeTime = randomBetween(0.5f, 3.0f);
	}
	
	private int randomInt(int a, int b) {
		return RandomUtil.getRandom(a, b);
	}
	
	private float randomBetween(float a, float b) {
		return RandomUtil.getRandom(a, b);
	}
	
	public void update(double dt) {
		// Dark mode never times out here: only setDark leaves it, and modeTime does not advance
		// while it lasts.
		if (mode != Dark) {
			modeTime += dt;
			if (modeTime > changeTime) {
				modeTime = 0.0;
				textTime = 0.0;
				// Idle leaves textChangeTime as it was, since idle never cycles text. textTime is
				// reset so the new mode waits a full interval before its first scroll.
				mode = randomInt(0, 2);
				switch (mode) {
				case Idle:
					changeTime = randomBetween(1.0f, 10.0f);
					break;
				case Slow:
					changeTime = randomBetween(1.0f, 10.0f);
					textChangeTime = randomBetween(0.5f, 3.0f);
					break;
				case Fast:
					changeTime = randomBetween(1.0f, 10.0f);
					textChangeTime = randomBetween(0.2f, 1.0f);
					break;
				}
			}
		}
		
		textTime += dt;
		switch (mode) {
		case Slow:
			if (textTime > textChangeTime) {
				textTime = 0.0;
				textChangeTime = randomBetween(0.5f, 3.0f);
				cycleText(randomInt(0, 31));
			}
			break;
		case Fast:
			if (textTime > textChangeTime) {
				textTime = 0.0;
				textChangeTime = randomBetween(0.2f, 0.75f);
				cycleText(randomInt(0, 31));
			}
			break;
		case Dark:
			if (textTime > textChangeTime) {
				textTime = 0.0;
				textChangeTime = randomBetween(0.05f, 0.2f);
				cycleText(randomInt(0, 31));
			}
			break;
		}
	}
	
	private void cycleText(int next) {
		// Scrolls the lines up: the top line drops, the middle and bottom move up, and next
		// becomes the bottom line, drawn at line3Y.
		index[0] = index[1];
		index[1] = index[2];
		index[2] = next;
	}
	
	public void setDark(boolean dark) {
		if (dark) {
			mode = Dark;
			textChangeTime = randomBetween(0.05f, 0.2f);
		} else {
			// Leaving dark keeps modeTime and changeTime from before, so the next mode change
			// comes when the old interval runs out.
			mode = randomInt(0, 2);
		}
	}
	
	public void draw(GL10 gl) {
		// Each line gets its own push, identity load and pop, so the three draws are placed
		// absolutely and leave the caller's matrix unchanged.
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glTranslatef(x, line1Y, 0);
		gl.glScalef(w, h, 0);
		sprites[index[0]].draw(gl, true);
		gl.glPopMatrix();
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glTranslatef(x, y, 0);
		gl.glScalef(w, h, 0);
		sprites[index[1]].draw(gl, true);
		gl.glPopMatrix();
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glTranslatef(x, line3Y, 0);
		gl.glScalef(w, h, 0);
		sprites[index[2]].draw(gl, true);
		gl.glPopMatrix();
	}
}
