package com.pelveria.bomberbotfree.game;

import com.pelveria.bomberbotfree.GameConstants;

public class BomberBot {
	/**
	 * The walk cycle advances once more than 0.07 s has built up.
	 */
	private static final double FrameTime = 7.0 / 100;
	//x,y,width,height
	public float x, y, w, h;
	//tile index
	public int tile = 0;
	//2=down, 1=up, 3=left, 4=right
	public int direction = GameConstants.DOWN;
	//0 = normal bomb
	public int bombType = 0;
	//color array and player type
	public float[] color = new float[18], baseColor = new float[18], colorValue = new float[18];
	public int playerType;
	//bomb count (max 8)
	public int bombCount = 1;
	//bomb power (max 10)
	public int bombPower = 2;
	//quantum bomberbot
	public boolean quantum;
	//virus
	public int virus;
	//virus timer
	public double virusTime = ItemHandler.VirusDuration;
	//bomb penetration (0 - 5)
	public int bombPenetration = 0;
	//movement speed (max 10)
	public int speed = 4;
	//list of bombs that are owned by this bomberbot
	private Bomb[] bombArray;
	//kick & punch bombs
	public boolean hasPunch = true, hasKick = false,
	//the bomberbot has been destroyed
	alive = true,
	//initial kick or punch; if the kick or punch was used for the first time
	initialKick, initialPunch;
	//time for each of the kick and punch methods
	public double punchTime = .15f, kickTime = .15f;
	//bomb collision
	public boolean blockBomb;
	//bomberbot frame and moving state
	public int frame;
	public boolean moving = false;
	//next remote index handed out by getNextRemoteIndex
	private int remoteIndex = 0;
	//current frame time; time since last frame was animated
	private double currentFrameTime = 0;
	//explosion handled & last tile the bomberbot was on
	public boolean explosionHandled;
	public int lastTile;
	//whether a bomb should be placed
	private boolean placeBomb;
	//is punching/kicking
	private boolean punching, kicking;
	
	public BomberBot(int tileNumber) {
		tile = tileNumber;
	}

	public void setBombArray(Bomb[] array) {
		bombArray = array;
	}
	
	public Bomb[] getBombArray() {
		return bombArray;
	}
	
	/**
	 * Increments the bomberbot's speed by increment value. Max of 10
	 * @param increment
	 */
	public void incrementBotSpeed(int increment) {
		// Clamped to 1 to 10, so negative increments floor at 1. Example: 9 + 3 becomes 10.
		speed += increment;
		if (speed > 10)
			speed = 10;
		else if (speed < 1)
			speed = 1;
	}
	/**
	 * Increments the bomberbot's bomb count by the increment value. Max of 8
	 * @param increment
	 */
	public void incrementBombCount(int increment) {
		bombCount += increment;
		if (bombCount > 8)
			bombCount = 8;
		else if (bombCount < 1)
			bombCount = 1;
	}
	
	public void incrementBombPower(int increment) {
		bombPower += increment;
		if (bombPower > 10)
			bombPower = 10;
		else if (bombPower < 1)
			bombPower = 1;
	}
	
	public void incrementBombPenetration(int increment) {
		bombPenetration += increment;
		if (bombPenetration > 5)
			bombPenetration = 5;
		else if (bombPenetration < 0)
			bombPenetration = 0;
	}
	
	public boolean getPlaceBombBoolean() {
		return placeBomb;
	}
	
	public void setPlaceBombBoolean(boolean canPlace) {
		// While blockBomb is set, placement is always refused, whatever canPlace is.
		if (blockBomb)
			placeBomb = false;
		else
			placeBomb = canPlace;
	}
	
	public void setKicking(boolean bit) {
		kicking = bit;
		// The kick timer restarts on every call, including when the flag is cleared.
		kickTime = .15f;
	}
	public boolean getKicking() {
		return kicking;
	}
	
	public void setPunching(boolean bit) {
		punching = bit;
		punchTime = .15f;
	}
	public boolean getPunching() {
		return punching;
	}
	/**
	 * Returns the next remote index
	 * @return
	 */
	public int getNextRemoteIndex() {
		// Post-increment: the first call returns 0. resetStats restarts the count.
		return remoteIndex++;
	}
	
	public void resetStats() {
		bombType = 0;
		bombPower = 2;
		bombPenetration = 0;
		bombCount = 1;
		speed = 4;
		hasPunch = false;
		hasKick = false;
		quantum = false;
		placeBomb = false;
		virus = 0;
		remoteIndex = 0;
		punching = false;
		kicking = false;
		// Requires setBombArray first. Every owned bomb is freed and its token cleared, so old
		// network events no longer match.
		for (int i = 0; i < bombArray.length; i++) {
			bombArray[i].setBombState(GameConstants.NotSet);
			bombArray[i].token = 0;
			bombArray[i].playerCollide = -1;
		}
	}
	
	public void handleFrame(double elapsedTime) {
		if (moving) {
			currentFrameTime += elapsedTime;
			if (currentFrameTime > FrameTime) {
				// Resetting to 0 drops the overshoot. At 60 fps (about 0.0167 s per frame) the
				// frame advances every 5th call, since 4 calls are only 0.0667 s. Frames run 0 to
				// 7 and only change while moving.
				currentFrameTime = 0;
				frame++;
				if (frame > 7) {
					frame = 0;
				}
			}
		}
	}
	
	public void setVirus(int virusType) {
		virus = virusType;
		// Each new virus restarts the 15 s timer.
		virusTime = ItemHandler.VirusDuration;
	}
}
