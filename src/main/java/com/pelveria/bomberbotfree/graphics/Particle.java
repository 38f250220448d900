/*
 * A moving, spinning, growing and fading sprite: updateValues advances position, z-axis rotation,
 * size and alpha by per-second rates times the elapsed seconds, clamps alpha at zero and hides the
 * particle once it leaves the screen.
 */
package com.pelveria.bomberbotfree.graphics;

import com.pelveria.bomberbotfree.util.App;

public class Particle extends ColorRenderable {

	public int type;
	public float vx, vy;
	public float velocity, angle, rotationV;

	private float width, height;

	public float scalePerSec, alphaChangePerSec;

	public Particle(Sprite sprite) {
		super(sprite);

		rotation[3] = 1;

		width = App.screenWidth();
		height = App.screenHeight();
	}

	public void updateValues(double sec) {
		x += (vx * sec);
		y += (vy * sec);
		rotation[0] += (rotationV * sec);

		// Keeps the height-to-width ratio while the width scales.
		float hash = h / w;
		w += (w * (scalePerSec * sec));
		h = w * hash;
		
		color[3] -= (alphaChangePerSec * sec);

		if (color[3] < 0)
			color[3] = 0;
		if (x > w + width || x < -w || y > h + height || y < -h)
			visible = false;
	}

}
