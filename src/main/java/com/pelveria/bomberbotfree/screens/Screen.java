package com.pelveria.bomberbotfree.screens;

import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

/**
 * Implemented by every screen; receives drawing, input and
 * lifecycle events so the game engine is kept apart from the
 * screen's own physics and rendering.
 */
public interface Screen {
	/**
	 * Prepares the screen before it is shown.
	 */
	public void initScreen();

	/**
	 * Receives each touch event while this screen is active.
	 */
	public void handleTouchEvent( MotionEvent event );
	
	/**
	 * Handle keyboard and dpad input with this method
	 * based on the key code.
	 * 
	 * @param keyCode
	 * @param longPress
	 */
	public void handleKey(int keyCode, boolean longPress);
	

	/**
	 * Performs all physics and drawing code for the screen.
	 * 
	 * @param gl -- used to call low-level openGL-ES 1.0 commands
	 * @param deltaNano -- the amount of time passed since the previous frame, in nanoseconds
	 */
	public void draw( GL10 gl, double deltaNano );

	/** Controls the back button being pressed **/
	public void onBackPressed();

	/** Controls the home button being pressed **/
	public void onHomePressed();

	/**
	 * Called when the app pauses. The practice screens save the chosen map or leave the game here.
	 */
	public void pause();

	public void resume();
}
