package com.pelveria.bomberbotfree.screens;

import android.view.MotionEvent;

import com.pelveria.bomberbotfree.GameConstants;
import com.pelveria.bomberbotfree.Main;
import com.pelveria.bomberbotfree.game.BomberBot;
import com.pelveria.bomberbotfree.util.Logger;

import javax.microedition.khronos.opengles.GL10;

/**
 * Screen that holds the preset chooser
 *
 */
public class CustomMenuScreen implements Screen {

	private static final String TAG = CustomMenuScreen.class.getSimpleName();
	
	private Main main;
	
	/** Preset chooser */
	private BotPresets bp;
	/** Index of chosen preset */
	private int colorIndex;
	/** Whether or not to save the new colors of the bot*/
	private boolean saveNeeded;
	
	public boolean presets;

	/**
	 * Constructs a new screen for choosing a bot preset
	 * @param main The main class that governs the current screen(s)
	 */
	public CustomMenuScreen(Main main) {
		this.main = main;
	}

	public void handleTouchEvent(MotionEvent me) {
		bp.handleTouchEvent(me);
	}

	public void initScreen() {
		bp = new BotPresets(main, this);
	}
	
	/**
	 * Logs the supplied message
	 * @param s Message to be logged
	 */
	private void log(String s) {
		Logger.getLog().log(TAG, s);
	}

	public void draw(GL10 gl, double diff) {
		// diff is in nanoseconds. It is turned into seconds and capped at 0.1, so one long frame
		// counts as at most 0.1 s: 16,666,667 ns gives about 0.0167 s, and 250 ms gives 0.1.
		double delta = diff / GameConstants.nanosPerSec;
		delta = delta > 0.1 ? 0.1 : delta;
		bp.draw(gl, delta);
	}

	public void onBackPressed() {
		// Back discards any chosen preset, so leaving this way never saves.
		saveNeeded = false;
		fullLeaveScreen();
	}
	
	private void fullLeaveScreen() {
		// Only true when reached through setBotPreset, and colorIndex must then index botColors.
		// Colors are copied into bot 0's existing arrays, with the count taken from those arrays.
		if(saveNeeded) {
			main.getSaveData().saveData("botColor", main.botColors[colorIndex]);
			BomberBot[] bots = main.getBomberbotArray();
			
			
			System.arraycopy(main.botColors[colorIndex], 0, 
							bots[0].color, 0, bots[0].color.length);
			System.arraycopy(main.botColors[colorIndex], 0, 
					bots[0].baseColor, 0, bots[0].baseColor.length);
			main.getBotDraw().assignColors();
			main.saveData();
		}
		main.setScreen(GameConstants.StartMenuFree);
	}
	
	public void onHomePressed() {
		
	}
	
	public void pause() {
		
	}

	public void resume() {
		
	}
	
	/**
	 * Set the index of the preset that was chosen
	 * @param colorIndex Index of the preset that was chosen
	 */
	public void setBotPreset(int colorIndex) {
		this.colorIndex = colorIndex;
		// saveNeeded must be set before fullLeaveScreen runs, or the choice is not saved.
		saveNeeded = true;
		fullLeaveScreen();
	}
	
	public void handleKey(int keyCode, boolean down){
		if(down){
			bp.handleKey(keyCode, down);
		}
	}
	
}
