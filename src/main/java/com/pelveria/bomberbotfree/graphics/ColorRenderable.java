package com.pelveria.bomberbotfree.graphics;

import javax.microedition.khronos.opengles.GL10;

/**
 * A Renderable tinted by its own RGBA colour, white by default. Callers reset the GL colour
 * themselves after drawing.
 */
public class ColorRenderable extends Renderable {

	public float[] color = new float[] { 1f, 1f, 1f, 1f };

	public ColorRenderable(Sprite sprite) {
		super(sprite);
	}

	@Override
	public void draw(GL10 gl) {
		if (!visible)
			return;
		gl.glColor4f(color[0], color[1], color[2], color[3]);
		super.draw(gl);
	}
}
