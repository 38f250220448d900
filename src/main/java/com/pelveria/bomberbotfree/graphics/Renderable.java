/*
 * Places a sprite on screen. draw resets the modelview to identity, then translates to (x, y),
 * rotates by rotation[0] degrees about the axis in rotation[1..3], scales by w and h and draws.
 * Positions are therefore absolute, and w and h are half-extents of the -1..1 sprite quad.
 */
package com.pelveria.bomberbotfree.graphics;

import javax.microedition.khronos.opengles.GL10;

public class Renderable {

	// ---------------------------------------------------------------
	// //
	// Data
	// //
	// ---------------------------------------------------------------

	public float x, y;
	public float w, h;
	public float[] rotation = new float[4];

	public boolean visible = true;
	public boolean useTexture = true;

	private Sprite sprite;

	// ---------------------------------------------------------------
	// //
	// Constructor
	// //
	// ---------------------------------------------------------------

	public Renderable(Sprite sprite) {
		this.sprite = sprite;
	}

	public Sprite getSprite() {
		return sprite;
	}

	public void draw(GL10 gl) {
		if (!visible)
			return;

		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glTranslatef(x, y, 0);
		if (rotation[0] != 0)
			gl.glRotatef(rotation[0], rotation[1], rotation[2], rotation[3]);
		gl.glScalef(w, h, 0);
		sprite.draw(gl, useTexture);
		gl.glPopMatrix();
	}
}
