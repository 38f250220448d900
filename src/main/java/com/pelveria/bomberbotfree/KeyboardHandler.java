/*
 * Maps raw key codes to eight action slots loaded from SaveData and routes each press by mode. Key
 * mapping takes priority and gets the raw event, menus get the slot number, and in game slots 4 to
 * 7 set VirtualController buttons while slots 0 to 3 combine into one d-pad direction.
 */
package com.pelveria.bomberbotfree;

import android.view.KeyEvent;

import com.pelveria.bomberbotfree.game.VirtualController;
import com.pelveria.bomberbotfree.screens.KeyMapScreen;
import com.pelveria.bomberbotfree.util.SaveData;

/**
 * Turns the mapped keys into actions: 0 up, 1 down, 2 left, 3 right, 4 bomb, 5 punch, 6 kick and
 * 7 detonate. In game they drive the VirtualController, elsewhere the current screen's handleKey,
 * and while the key map is open every press goes to it.
 */
public class KeyboardHandler {

	public boolean inGame;
	public boolean keyMapping;

	private final VirtualController vc;
	private final Main main;
	private final int[] keys = new int[8];
	/**
	 * Which direction slots are down, updated only while inGame; the direction is rebuilt from all
	 * four each time, so releasing one key of a diagonal leaves the other.
	 */
	private final boolean[] held = new boolean[8];
	private KeyMapScreen keyMapScreen;

	public KeyboardHandler(VirtualController vc, Main main) {
		this.vc = vc;
		this.main = main;
		loadKeys();
	}

	/** The same saved names and defaults as KeyMapScreen's. */
	public void loadKeys() {
		// A default applies when nothing is saved under the name or the saved value is not an
		// Integer; new bindings take effect only when this runs again.
		SaveData data = main.getSaveData();
		keys[0] = data.getData("buttonUp", 51);
		keys[1] = data.getData("buttonDown", 47);
		keys[2] = data.getData("buttonLeft", 29);
		keys[3] = data.getData("buttonRight", 32);
		keys[4] = data.getData("buttonBomb", 39);
		keys[5] = data.getData("buttonPunch", 38);
		keys[6] = data.getData("buttonKick", 40);
		keys[7] = data.getData("buttonDetonate", 37);
	}

	/**
	 * Returns the first slot bound to keyCode, so if two slots share a code the lower one wins; -1
	 * means unbound.
	 */
	private int action(int keyCode) {
		for (int i = 0; i < keys.length; i++) {
			if (keys[i] == keyCode) {
				return i;
			}
		}
		return -1;
	}

	public boolean gameKeysPressed(int keyCode) {
		return action(keyCode) != -1;
	}

	public void startKeyMapping(KeyMapScreen screen) {
		keyMapScreen = screen;
		keyMapping = true;
	}

	public void stopKeyMapping() {
		keyMapping = false;
		keyMapScreen = null;
	}

	public void handleKeyPress(int keyCode, KeyEvent event, boolean down) {
		if (keyMapping) {
			keyMapScreen.handleKeyPress(keyCode, event, down);
			return;
		}
		int action = action(keyCode);
		if (action == -1) {
			return;
		}
		if (!inGame) {
			main.getScreen().handleKey(action, down);
			return;
		}
		held[action] = down;
		// Slot 4 (bomb) becomes button 0 up to slot 7 (detonate) at button 3, matching BombButton
		// to DetonateButton; the change reaches the controller through setButtonArray on a clone.
		if (action >= 4) {
			boolean[] buttons = vc.getButtonArray().clone();
			buttons[action - 4] = down;
			vc.setButtonArray(buttons);
			return;
		}
		int dir = 0;
		// Up beats down and left beats right: up plus right gives UPRIGHT (6), up plus down gives
		// UP (1), and nothing held leaves 0, CENTER.
		if (held[0]) {
			dir = held[2] ? GameConstants.UPLEFT : held[3] ? GameConstants.UPRIGHT : GameConstants.UP;
		} else if (held[1]) {
			dir = held[2] ? GameConstants.DOWNLEFT : held[3] ? GameConstants.DOWNRIGHT : GameConstants.DOWN;
		} else if (held[2]) {
			dir = GameConstants.LEFT;
		} else if (held[3]) {
			dir = GameConstants.RIGHT;
		}
		vc.setDpadDirection(dir);
	}
}
