/*
 * Holds the current d-pad direction, four button states and a flag for ignoring screen input, set
 * and read through plain accessors.
 */
package com.pelveria.bomberbotfree.game;

public class VirtualController {
	private int dPadDirection;
	private boolean[] buttonArray;
	private boolean ignoreScreen = false;

	public VirtualController() {
		this.dPadDirection = 0;
		this.buttonArray = new boolean[4];
	}
	public void setDpadDirection(int direction) {
		this.dPadDirection = direction;
	}
	public int getDpadDirection() {
		return dPadDirection;
	}
	/**
	 * Returns the internal array, so writes by the caller change this controller.
	 */
	public boolean[] getButtonArray() {
		return buttonArray;
	}
	/**
	 * Copies only the first four entries; the argument needs at least four.
	 */
	public void setButtonArray(boolean[] array) {
		this.buttonArray[0] = array[0];
		this.buttonArray[1] = array[1];
		this.buttonArray[2] = array[2];
		this.buttonArray[3] = array[3];
	}
	public boolean ignoreScreen() {
		return ignoreScreen;
	}
	public void setIgnoreScreen(boolean ignoreScreen) {
		this.ignoreScreen = ignoreScreen;
	}
}
