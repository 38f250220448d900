package com.pelveria.bomberbotfree.game;

import com.pelveria.bomberbotfree.GameConstants;
import com.pelveria.bomberbotfree.util.Logger;

/**
 * Fuse: 22/8 = 2.75 s on the server. Animation frames step every 2/8 = 0.25 s.
 */
public class Bomb {
	public float x, y;
	private float[] xy = new float[2], target = new float[2], parabola = new float[3];
	
	public int power = 2;
	public int penetration = 0;
	//animation frame (0,1,2,3)
	public int frame = 0;
	//0=no bomb; 1=no direction; 2=moving; 3=exploding; 4=kicked/punched
	public int bombState = GameConstants.NotSet;
	//direction the bomb is going
	public int direction = 0;
	//type of bomb, 0=normal, etc...
	public int type = 0;
	//tile, token, and player collisionIndex
	public int tile, token, playerCollide = -1;
	public int remoteIndex;
	
	private int frameChange = 1;
	//bomb timer duration
	private float bombTimerDuration = 22f/8;
	//animation timer duration
	private float bombAnimationTimer = 2f/8;
	//lag times, trigger timing and the current amount of time the bomb has lived
	public double latency, lagTime;
	private double triggeredTimeDuration = .15, triggeredTime, timePassed = 0;
	public boolean beenTriggered, stopMove, initialBounce;
	public float speed = 1;
	
	public Bomb() {
		
	}
	
	public void getXY(float[] array) {
		array[0] = x;
		array[1] = y;
	}
	
	/**
	 * 0=no bomb, 1=no direction, 2=moving, 3=exploding, 4=kicked/punched
	 * @param i
	 */
	public void setBombState(int i) {
		// Entering a state resets the fields that state depends on. State 0 clears timers and
		// trigger flags, so a reused slot starts fresh.
		bombState = i;
		switch (bombState) {
		case GameConstants.NotSet:
			timePassed = 0;
			triggeredTime = 0;
			beenTriggered = false;
			playerCollide = -1;
			speed = 1;
			lagTime = 0;
			break;
		case GameConstants.Set:
			direction = 0;
			speed = 1;
			lagTime = 0;
			break;
		case GameConstants.Moving:
			stopMove = false;
			break;
		case GameConstants.Exploding:
			playerCollide = -1;
			timePassed = 0;
			break;
		case GameConstants.Punched:
			target[0] = target[1] = -100;
			playerCollide = -1;
			break;
		}
	}
	
	/**
	 * 0=no bomb, 1=no direction, 2=moving, 3=exploding, 4=punched/kicked
	 * @return
	 */
	public int getBombState() {
		return bombState;
	}
	
	/**
	 * Adds the lag time to the bomb
	 * @param lag
	 */
	public void addLatency(double lag) {
		timePassed += lag;
	}
	
	/**
	 * The server ages the bomb and returns false; explosion is signalled through state 3. A client
	 * only ages it outside state 4, and after 5.5 s (twice the server fuse) clears it itself and
	 * returns true. Only type 0 runs on a timer.
	 */
	public boolean checkBombTimer(double elapsedTime, boolean server) {
		if (server)
			timePassed += elapsedTime;
		animation(elapsedTime);
		if (bombState != GameConstants.Punched) {
			if (server) {
				if (type == 0 && timePassed >= bombTimerDuration) {
					setBombState(GameConstants.Exploding);
				}
			}
			else {
				timePassed += elapsedTime;
				if (type == 0 && timePassed >= 5.5) {
					setBombState(GameConstants.NotSet);
					return true;
				}
			}
		}
		return false;
	}
	
	private void animation(double elapsedTime) {
		bombAnimationTimer -= elapsedTime;
		if (bombAnimationTimer <= 0f) {
			bombAnimationTimer = 2f/8;
				//switch direction
			if (frame == 0)
				frameChange = 1;
			else if (frame == 3)
				frameChange = -1;
			// Frames bounce 0,1,2,3,2,1,0 rather than wrapping.
			frame += frameChange;
		}
	}
	
	public void checkTriggeredTime(double elapsedTime) {
		triggeredTime += elapsedTime;
		animation(elapsedTime);
		if (triggeredTime >= triggeredTimeDuration)
			setBombState(GameConstants.Exploding);
	}

	private void log(String str) {
		Logger.getLog().log("Bomb",str);
	}
	
	public void triggerBomb() {
		setBombState(GameConstants.Exploding);
	}
	
	public void setTarget(float[] array) {
		target[0] = array[0];
		target[1] = array[1];
	}
	
	/**
	 * Returns the internal array, so writes to it change the bomb's target.
	 */
	public float[] getTarget() {
		return target;
	}
	
	public void createParabola(float[] bombXY, float[] targetXY) {
		// Curve y = a(x - tx)^2 + ty with its vertex at the target and passing through the bomb.
		// Example: bomb (0,10), target (4,2) gives a = 8/16 = 0.5. Equal x values divide by zero
		// and give an infinite or NaN coefficient.
		parabola[0] = (float) ((bombXY[1] - targetXY[1])/Math.pow(bombXY[0] - targetXY[0],2));
		parabola[1] = targetXY[0];
		parabola[2] = targetXY[1];
	}
	
	public float[] getParabolaConstants() {
		return parabola;
	}
}
