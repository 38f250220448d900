/*
 * Implements every Screen callback as a no-op, so showing this screen draws nothing and ignores
 * all input, pause and resume.
 */
package com.pelveria.bomberbotfree.screens;

import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

public class BlankScreen implements Screen
{
	@Override
	public void initScreen() {
	}

	@Override
	public void draw(GL10 gl, double dt) {}

	@Override
	public void onBackPressed() {
	}

	@Override
	public void onHomePressed() {
	}

	@Override
	public void handleTouchEvent(MotionEvent event) {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void handleKey(int key, boolean down) {
	}

}
