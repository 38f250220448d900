/*
 * Turns a pixel rectangle into 0..1 texture coordinates in Sprite's {left, right, top, bottom}
 * order; left 32 of width 128 gives 0.25.
 */
package com.pelveria.bomberbotfree.graphics;

public class TextureUtil {
	// ---------------------------------------------------------------
	// //
	// Methods
	// //
	// ---------------------------------------------------------------

	public static void textureCutout(float[] cut, float left, float right,
			float top, float bot, float width, float height) {
		cut[0] = left / width;
		cut[1] = right / width;
		cut[2] = top / height;
		cut[3] = bot / height;
	}

}
