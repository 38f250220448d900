/*
 * A textured quad spanning -1 to 1, built as a 2x2 Grid whose texture cut is {left, right, top,
 * bottom} in 0..1; null means the whole texture.
 */
package com.pelveria.bomberbotfree.graphics;

import java.nio.Buffer;

public class Sprite extends Grid {
	 private int sharedIndex;
	 private boolean sharedVertexBuffer;

	public Sprite(float[] textureCutout) {
		super(2, 2, false);
		setTextureCut(textureCutout);
	}
	
	public Sprite(float[] textureCutout, Buffer vb, int sharedVB){
		super(2, 2, false);
		// The corners are written before the shared buffer replaces the grid's own vertex buffer,
		// because set writes into that own buffer.
		setTextureCut(textureCutout);
			super.setVertexBuffer(vb);
			sharedIndex=sharedVB;
			sharedVertexBuffer = true;
	}
	
	public int getSharedIndex() {
		return sharedIndex;
	}
	
	public boolean sharedVertexBuffer() {
		return sharedVertexBuffer;
	}
	
	private void setTextureCut(float[] cut){
		if(cut==null){
			float[] cut2 = {0, 1, 0, 1};
			cut = cut2;
		}
		
		super.set(0, 0, -1.0f, -1.0f, 0, cut[0], cut[3], null);
		super.set(1, 0, 1.0f, -1.0f, 0, cut[1], cut[3], null);
		super.set(0, 1, -1.0f, 1.0f, 0, cut[0], cut[2], null);
		super.set(1, 1, 1.0f, 1.0f, 0, cut[1], cut[2], null);
	}
}
