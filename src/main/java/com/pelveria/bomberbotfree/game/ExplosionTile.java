package com.pelveria.bomberbotfree.game;

public class ExplosionTile {
	
	public float x;
	public float y;
	/**
	 * Indexes a column of ExplosionControl.graphic, so it must stay within 0–3.
	 */
	public int frame = 3;
	public int type; // used for graphic index on ExplosionControl
	public float[] rotation;
	public float alpha = 1f;
	public boolean flipped = false;
	
	
	
	// Helper methods
	public void cycleCenterRotation() {
		float temp = rotation[0] + 90f; // 90 degree rotation
		if (temp == 360f) temp = 0f;
		rotation[0] = temp;
	}
	// End helper methods 
	
}
