/*
 * Wraps one ColorRenderable per sprite, so a set of animation frames can be positioned, sized and
 * colored as a group, while frame picks which one draw renders. The x, y, w and h fields hold the
 * group values. The per-index setters change a single renderable and leave those fields as they
 * were.
 */
package com.pelveria.bomberbotfree.graphics;

import javax.microedition.khronos.opengles.GL10;

public class FrameSprite {
	public int frame;
	public ColorRenderable[] graphic;
	public float x, y, w, h;
	
	public FrameSprite(Sprite[] sprite) {
		this.frame = 0;
		this.graphic = new ColorRenderable[sprite.length];
		for (int i = 0; i < sprite.length; i++) {
			this.graphic[i] = new ColorRenderable(sprite[i]);
		}
	}
	
	/**
	 * frame must lie in 0 to graphic.length - 1, or this throws ArrayIndexOutOfBoundsException.
	 */
	public void draw(GL10 gl) {
		this.graphic[this.frame].draw(gl);
	}
	
	public void assignCoordinates() {
		setXY(this.x, this.y);
	}
	
	/**
	 * Doubles w and h because setWidth and setHeight halve their input; with w = 10, setWidth(20)
	 * stores 10 again and copies it to every renderable.
	 */
	public void assignDimesions() {
		setWidth(this.w * 2);
		setHeight(this.h * 2);
	}
	
	public void setXY(float x, float y) {
		this.x = x;
		this.y = y;
		for (int i = 0; i < this.graphic.length; i++) {
			this.graphic[i].x = x;
			this.graphic[i].y = y;
		}
	}
	
	public void setXY(float x, float y, int i) {
		this.graphic[i].x = x;
		this.graphic[i].y = y;
	}
	
	public void setWidth(float w) {
		this.w = w / 2;
		for (int i = 0; i < this.graphic.length; i++) {
			this.graphic[i].w = this.w;
		}
	}
	
	public void setWidth(float w, int i) {
		this.graphic[i].w = w / 2;
	}
	
	public void setHeight(float h) {
		this.h = h / 2;
		for (int i = 0; i < this.graphic.length; i++) {
			this.graphic[i].h = this.h;
		}
	}
	
	public void setHeight(float h, int i) {
		this.graphic[i].h = h / 2;
	}
	
	/**
	 * Every renderable gets the same array reference, so a later change to the array's entries
	 * shows on all frames.
	 */
	public void setColor(float[] color) {
		for (int i = 0; i < this.graphic.length; i++) {
			this.graphic[i].color = color;
		}
	}
	
	public void setColor(float[] color, int i) {
		this.graphic[i].color = color;
	}
	
	public Sprite[] getSprites() {
		Sprite[] sprites = new Sprite[this.graphic.length];
		for (int i = 0; i < sprites.length; i++) {
			sprites[i] = this.graphic[i].getSprite();
		}
		return sprites;
	}
}
