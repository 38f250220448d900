/*
 * Shows a fixed block of credits text centred on screen and returns to the free start menu on a
 * back press or a press of key code 7. Touch, home, pause and resume do nothing. initScreen builds
 * the text, so it must run before the first draw.
 */
package com.pelveria.bomberbotfree.screens;

import android.view.MotionEvent;

import com.pelveria.bomberbotfree.GameConstants;
import com.pelveria.bomberbotfree.Main;
import com.pelveria.bomberbotfree.menugraphics.MultiLineText;
import com.pelveria.bomberbotfree.util.App;
import com.pelveria.bomberbotfree.util.GraphicUtil;

import javax.microedition.khronos.opengles.GL10;

/**
 * Screen that displays all the credits
 *
 */
public class CreditScreen implements Screen {
	
	private Main main;
	
	private MultiLineText credits;

	public CreditScreen(Main main) {
		this.main = main;
	}

	public void initScreen() {
		createCredits();
	}
	
	private void createCredits() {
		float h = App.screenHeight(), w = App.screenWidth();
		credits = new MultiLineText("Programming\n" +
				"Jordan Pike\n" +
				" \n" +
				"Graphics\n" +
				"Casey Holt\n" +
				" \n" +
				"Music\n" +
				"Robin Ash\n" +
				"\"Electronic D Turn Around\"\n" +
				"\"Electronic Q 80s Incarnate\"\n" +
				"\"Electronic T Terrible\"\n" +
				"\"Tech F Grind\"\n" +
				"\"Trance A Metal Rush\"\n" +
				"\"Trance B Clunk\"\n" +
				"\"Trance G Dampen\"\n" +
				"\"Trance H Jumper\"\n" +
				"\"Trance L Pickitah Motion\"\n" +
				" \n" +
				"Hollow Lantern\n" +
				"\"Heavily Medicated\"\n" +
				"\"Mana\"\n" +
				"\"Suicide\"");
        credits.setTextSpriteHolder(main.getTextSpriteHolder());		
		// Height is passed as a fraction of the screen, with a 5% margin at the top and bottom.
		// For example, h = 800 gives (800 - 80) / 800 = 0.9.
		credits.setHeight((h - h * .05f * 2) / h);
		credits.setXY(w / 2, h / 2);
	}
	
	public void draw(GL10 gl, double diff) {
		GraphicUtil.beginDrawing(gl, true);
		// The texture is bound after beginDrawing and before drawText, since drawText is given
		// only gl.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, credits.getBlankSprite().getTextureName());
		credits.drawText(gl);
	}

	public void handleTouchEvent(MotionEvent me) {

	}

	public void onBackPressed() {
		back();
	}
	
	private void back() {
		main.setScreen(GameConstants.StartMenuFree);
	}
	
	public void onHomePressed() {
		
	}
	
	public void pause() {
		
	}

	public void resume() {
		
	}
	
	public void handleKey(int keyCode, boolean down){
        // Only key-down events act, so releasing the same key does nothing.
        if(down) switch(keyCode){
        case 7:
            back();
            break;
        }
	}
}
