/*
 * Animates one explosion for a fixed time. The constructor asks the control's ExplosionPhysics to
 * work out the blast, which fills the affected-tile arrays and tile count. The first update passes
 * those tiles to the control and starts the clock. Later updates step the frame and flip timers
 * until the timer runs out, and then the explosion clears itself through the control.
 */
package com.pelveria.bomberbotfree.game;

import com.pelveria.bomberbotfree.util.Logger;

public class Explosion {
	
	private static final String TAG = Explosion.class.getSimpleName();
	private double timePassed = 0;
	private double frameTime;
	private double framePeriod;
	private double tileFlipPeriod;
	private double flipTime;
	private ExplosionTile[] explosionTiles;
	private int[] explodingTiles = new int[24];
	private int[][] tileArray = new int[24][3];
	private int explosionNumber;
	private int explosionCount = 0;
	private boolean firstUpdate;
	private ExplosionControl explosionControl;
	private int frameChange = -1;
	
	private float explosionTimer = 1f;
	
	public Explosion(int number, int x, int y, int blastRange, Physics physics, ExplosionControl explControl){
		explosionControl = explControl;
		// With explosionTimer at 1, a frame lasts 0.125 and a flip 0.1125.
		frameTime = (explosionTimer/8);
		framePeriod = frameTime;
		flipTime = (frameTime*0.9);
		tileFlipPeriod = flipTime;
		explosionNumber = number;
		firstUpdate = true;
		ExplosionPhysics xPhysics = explosionControl.getExplosionPhysics();
		explosionTiles = xPhysics.calculateBlast(tileArray, explodingTiles, x, y, blastRange);
		explosionCount = xPhysics.getExplosionCount();
	}
	
	public void update(double delta){
		// The first update reports the exploding tiles and starts the timer
		if (firstUpdate) {
			firstUpdate = false;
			reportStates();
			timePassed = 0;
		} else {
			timePassed += delta;
		}
		// Only one branch runs per call, so a large delta advances at most one frame or flip.
		if (timePassed > explosionTimer) {
			nullifyExplosion();
		} else if (timePassed > framePeriod) {
			triggerNextFrame();
			framePeriod += frameTime;
		} else if (timePassed > tileFlipPeriod) {
			flipTiles();
			tileFlipPeriod += flipTime;
		}
	}
	
	private void triggerNextFrame() {
		// frameChange starts at -1: from frame 0 the result is -1, so the frame is set to 1 and
		// the step turns to +1; it then climbs to 3 and stays there.
		int frame = explosionTiles[0].frame + frameChange;
		if (frame < 0) {
			frame = 1;
			frameChange = 1;
		} else if (frame > 3) {
			frame = 3;
		}
		explosionTiles[0].frame = frame;
	}
	
	private void flipTiles() {
		explosionTiles[0].flipped = !explosionTiles[0].flipped;
	}
	
	private void reportStates(){
		explosionControl.setExplodingTiles(explodingTiles, explosionCount);
	}
	
	public ExplosionTile[] getExplosionTiles(){
		return explosionTiles;
	}
	
	private void nullifyExplosion(){
		// Clears each tile slot, then passes this explosion's number to the control.
		for (int i = 0; i < explosionTiles.length; i++) {
			explosionTiles[i] = null;
		}
		explosionControl.nullifyExplosion(explosionNumber);
	}
	
	// Logs a message under this class's tag
	private void log(String message){
		Logger.getLog().log(TAG, message);
	}
}
