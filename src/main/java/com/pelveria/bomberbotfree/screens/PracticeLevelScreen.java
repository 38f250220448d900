/*
 * Lets the player pick a practice level by stepping through a wrapping range of level numbers,
 * shows a mini map of the chosen level, and on Go builds the game state and switches to the
 * practice screen. initScreen must run before any draw or input: setupMap loads the saved level
 * and places the mini map, then setupButtons lays out four buttons around that map and builds the
 * hit boxes that the touch handler reads. Touch and key input both end in triggerButtonAction, and
 * the chosen level is saved whenever the screen is left, paused or started.
 */
package com.pelveria.bomberbotfree.screens;

import android.view.MotionEvent;

import com.pelveria.bomberbotfree.GameConstants;
import com.pelveria.bomberbotfree.Main;
import com.pelveria.bomberbotfree.SoundSystem;
import com.pelveria.bomberbotfree.map.BaseMap;
import com.pelveria.bomberbotfree.map.LevelLoader;
import com.pelveria.bomberbotfree.menugraphics.BoxDraw;
import com.pelveria.bomberbotfree.menugraphics.TextTexture;
import com.pelveria.bomberbotfree.util.App;
import com.pelveria.bomberbotfree.util.GraphicUtil;
import com.pelveria.bomberbotfree.util.HitBoxer;
import com.pelveria.bomberbotfree.util.SaveData;

import javax.microedition.khronos.opengles.GL10;

public class PracticeLevelScreen implements Screen {

	/**
	 * Indices into buttons, box and buttonHitBox: 0 is the "<-" button, 1 is "->", 2 is "Go" and 3
	 * is "Back", as set up in setupButtons.
	 */
	private static final int Back = 0;
	private static final int Down = 1;
	private static final int Left = 2;
	private static final int Right = 3;

	/**
	 * keyAction matches key codes 0 to 3 against Up and the Down, Left and Right values above, and
	 * 4 and 7 against Bomb and Detonate, while selection holds a button index named by Back,
	 * Forward, Go or Cancel.
	 */
	private static final int Up = 0;
	private static final int Forward = 1;
	private static final int Go = 2;
	private static final int Cancel = 3;
	private static final int Bomb = 4;
	private static final int Punch = 5;
	private static final int Kick = 6;
	private static final int Detonate = 7;

	private Main main;
	private SoundSystem soundSystem;
	private SaveData data;

	private float width, height;

	// ---Buttons------------
	private TextTexture[] buttons;
	private float[][] buttonHitBox;
	private BoxDraw[] box;
	/**
	 * Index of the button last pressed down; ACTION_UP and ACTION_MOVE test only this button, and
	 * it keeps its old value when a touch lands outside every box.
	 */
	private int lastButtonHit = 0;

	// ------MUSIC------
	private boolean checkMusic = true;
	/**
	 * Fade rate in volume units per second for checkMusic; at 1.0 a song at full volume fades out
	 * in about one second.
	 */
	private float volumeChange = 1.0f;

	// ---------MAP----------------
	private BaseMap map;
	/**
	 * Centre and side length of the mini map in pixels, set by setMap and read by setupButtons to
	 * place the buttons around it.
	 */
	private float mapX, mapY, mapW;
	private int miniLevel;
	/**
	 * mapLoaded is cleared on a level change and set again in draw once the renderer reports new
	 * sprites, so the mini map is not drawn before its sprites exist.
	 */
	private boolean mapLoaded, allowMap;

	// -------POINTER DATA-------
	private float pointerX, pointerY;

	// -------KEYBOARD------
	private int selection = -1;

	/**
	 * Screen size is read once here; setMap and setupButtons lay out everything from these values.
	 */
	public PracticeLevelScreen(Main main) {
		this.main = main;
		data = main.getSaveData();
		soundSystem = main.getSoundSystem();
		width = App.screenWidth();
		height = App.screenHeight();
	}

	@Override
	public void handleTouchEvent(MotionEvent event) {
		pointerX = event.getX();
		pointerY = event.getY();

		// Masking removes the pointer index bits so that multi-touch actions match their
		// constants.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		// ---first touch -- initial coordinate
		case MotionEvent.ACTION_DOWN:
			// Only the first box containing the touch is pressed; it stays inverted until the
			// finger lifts or leaves it.
			for(int i = 0; i < buttonHitBox.length; i++) {
				if(HitBoxer.isTouched(buttonHitBox[i], pointerX, pointerY)) {
					lastButtonHit = i;
					invertButton(i);
					break;
				}
			}
			break;

		// --- first touch lifted -- new coordinate unassigned
		case MotionEvent.ACTION_UP:
			// The action fires only if the finger lifts inside the box it pressed and that box is
			// still inverted; sliding out un-inverts it in ACTION_MOVE, which cancels the press.
			if(HitBoxer.isTouched(buttonHitBox[lastButtonHit], pointerX, pointerY) && buttons[lastButtonHit].isInverted()) {
				invertButton(lastButtonHit);
				triggerButtonAction(lastButtonHit);
			}
			break;

		case MotionEvent.ACTION_MOVE:

			// check is current pointer is in last button hit 
			if(!HitBoxer.isTouched(buttonHitBox[lastButtonHit], pointerX, pointerY)) {
				// restore button to normal position
				if(buttons[lastButtonHit].isInverted())
					invertButton(lastButtonHit);

			}
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			// more pointers except main one are down
			break;

		case MotionEvent.ACTION_POINTER_UP:
			// any pointer except main one is up
			break;

		case MotionEvent.ACTION_HOVER_ENTER:
		case MotionEvent.ACTION_HOVER_MOVE:
		case MotionEvent.ACTION_HOVER_EXIT:
			break;		
		}
	}

	/**
	 * Button 0 steps the level back, 1 steps it forward, 2 saves the level and starts practice,
	 * and 3 saves and returns to the start menu; other values do nothing.
	 */
	private void triggerButtonAction(int button) {
		switch(button) {
		case Back:
			changeMiniMap(-1);
			break;
		case Forward:
			changeMiniMap(1);
			break;
		case Go:
			saveMiniMap();
			startPractice();
			break;
		case Cancel:
			leaveScreen();
			break;
		}
	}
	
	/**
	 * Game state is built for miniLevel before switching to the practice screen, so that screen starts with
	 * a prepared level.
	 */
	private void startPractice() {
		// Runs before the game state is built and touches only save data and the achievement call.
		checkAchievement();
		
		// set game data for the chosen practice map
		main.host = true;
		main.setLevel(miniLevel);
		main.getGameRoom().test = true;
		main.getDataCoordinator().test = true;
		main.createStateArray();
		main.getItemHandler().createItems();
		main.getPhysics().initGame();
		main.getPhysics().setPlayerNumber(0);
		main.initBotParameters();
		main.getBotDraw().assignColors();
		main.setupInitialBattle();
		
		main.setScreen(GameConstants.PracticeScreen);
		
	}
	
	private void checkAchievement() {
		// The flag is set only while signed in, so a player who is signed out can still earn the
		// achievement on a later start once signed in.
		if(main.signedIn() && !data.getData("talkinBoutPractice", false)) {
			data.saveData("talkinBoutPractice", true);
			main.unlockAchievement(GameConstants.Practice);
		}
	}

	private void invertButton(int button) {
		// Toggles rather than sets, so a second call restores the button; the label and its box
		// change together.
		buttons[button].setInverted(!buttons[button].isInverted());
		box[button].setFilled(!box[button].isFilled());

	}

	@Override
	public void initScreen() {
		// Order matters: setupButtons reads mapX, mapY and mapW, which setupMap computes.
		setupMap();
		setupButtons();
	}

	private void setupMap() {
		// Restores the last chosen level, or 0 when none was saved.
		miniLevel = data.getData("lastPracticeMap", 0);
		main.getLevelLoader().loadMap(miniLevel);
		map = main.getLevelLoader().getMap();
		mapLoaded = true;
		setMap();
	}

	private void setMap() {
		// Example with a height of 1000 px: mapW is 600 and mapY is 1000 - 50 - 300 = 650, so the
		// map's far edge sits 5% of the height from the screen edge; mapX centres it horizontally.
		float mapYOffset = height * 0.05f;
		mapW = height * 0.6f;
		map.setMiniMapWidth(mapW);
		mapX = width / 2.0f;
		mapY = height - mapYOffset - mapW / 2.0f;
		map.setMiniMapXY(mapX, mapY);
		allowMap = true;
	}

	private void changeMiniMap(int way) {
		// Wraps at both ends: stepping back from 0 gives LevelLoader.LevelMax, and stepping past
		// LevelMax gives 0, so LevelMax + 1 levels can be reached.
		miniLevel += way;
		if(miniLevel < 0)
			miniLevel = LevelLoader.LevelMax;
		else if(miniLevel > LevelLoader.LevelMax)
			miniLevel = 0;
		// Clearing both flags keeps draw from showing the map until setMap re-enables allowMap and
		// the renderer signals that new sprites are loaded.
		mapLoaded = false;
		allowMap = false;
		main.getLevelLoader().loadMap(miniLevel);
		map = main.getLevelLoader().getMap();
		setMap();
	}

	private void setupButtons() {
		// Buttons + BoxDraw
		buttons = new TextTexture[4];
		buttons[Back] = new TextTexture("<-");
		buttons[Down] = new TextTexture("->");
		buttons[Left] = new TextTexture("Go");
		buttons[Right] = new TextTexture("Back");

		for(int i = 0; i < buttons.length; i++) {
			buttons[i].setTextSpriteHolder(main.getTextSpriteHolder());
			// Heights are given as fractions of the screen; the Back label is then made smaller.
			buttons[i].setHeight(0.13f);
		}

		buttons[Right].setHeight(0.09f);

		// region button
		float wHoldButtonPX = 1.4f * buttons[Back].getWidth();
		float hHoldButtonPX = 1.3f * buttons[Back].getHeight();

		box = new BoxDraw[buttons.length];
		for(int i = 0; i < box.length; i++) {
			box[i] = new BoxDraw(wHoldButtonPX / width, hHoldButtonPX / height, 0.01f);
			box[i].setBlankSprite(main.getBlankSprite());
			box[i].alwaysBordered(true);
		}

		float wGoButtonPX = buttons[Left].getWidth() * 2.0f;
		float hGoButtonPX = buttons[Left].getHeight() * 1.3f;
		box[Left].setWidth(wGoButtonPX / width);

		float wBackButtonPX = buttons[Right].getWidth() * 1.4f;
		float hBackButtonPX = buttons[Right].getHeight() * 1.4f;
		box[Right].setWidth(wBackButtonPX / width);
		box[Right].setHeight(hBackButtonPX / height);

		float mapMargin = width * 0.05f;
		float lrMapMargin = width * 0.05f;
		float bottomMapMargin = height * 0.05f;
		// Map edges in pixels; for example, mapX 800 and mapW 600 give mapLeft 500 and mapRight
		// 1100.
		float mapBottom = mapY - mapW / 2.0f;
		float mapLeft = mapX - mapW / 2.0f;
		float mapRight = mapX + mapW / 2.0f;


		// left
		setButton(Back, mapLeft - lrMapMargin - box[Back].getWidth() / 2.0f, mapY);

		// right
		setButton(Down, mapRight + lrMapMargin + box[Back].getWidth() / 2.0f, mapY);

		// below the map
		setButton(Left, mapX, mapBottom - mapMargin * 0.5f - box[Back].getHeight() / 2.0f);

		// bottom
		setButton(Right, width - mapMargin - box[Right].getWidth() / 2.0f, bottomMapMargin + box[Right].getHeight() / 2.0f);

		// Hit boxes are built from the boxes after they are positioned, so any later move of a box
		// needs them rebuilt.
		buttonHitBox = HitBoxer.generateHitBoxes(box);
	}

	private void setButton(int button, float x, float y) {
		// Label and box share one centre, so the text sits inside its box.
		buttons[button].setXY(x, y);
		box[button].setXY(x, y);
	}

	/**
	 * Runs until the menu song is at full volume. With no song playing, it starts the Lobby song.
	 * If the Lobby song is playing, it plays on at full volume. Any other song fades out, and the
	 * Lobby song starts once the volume would drop below zero.
	 */
	private void checkMusic(double sec) {
		// Once cleared, checkMusic stays false for the life of this object, so the music is
		// checked only until it settles.
		if(checkMusic) {
			// no song playing, start menu music
			if(soundSystem.currentSong == -1) {
				soundSystem.playSong(SoundSystem.Lobby, 1.0f);
				checkMusic = false;
			}
			// the menu song plays on, at full volume if it was faded
			else if(soundSystem.currentSong == SoundSystem.Lobby) {
				soundSystem.changeVolume(1.0f);
				checkMusic = false;
			}
			else {
				// Example: volume 0.5, rate 1.0 and a 0.1 s frame give 0.4; the Lobby song starts
				// on the first frame whose result goes below zero.
				float tempVol = (float) (soundSystem.currentSongVolume - volumeChange * sec);
				if(tempVol < 0.00f) {
					soundSystem.playSong(SoundSystem.Lobby, 1.0f);
					checkMusic = false;
				}
				else {
					soundSystem.changeVolume(tempVol);
				}
			}
		}
	}

	@Override
	public void draw(GL10 gl, double nanoSec) {
		// Capping the frame time at 0.1 s keeps one long stall from making a big jump in the fade
		// or the map animation.
		double sec = nanoSec / GameConstants.nanosPerSec;
		if( sec > 0.1)
			sec = 0.1;

		checkMusic(sec);

		{
			if(!mapLoaded) {
				// After a level change, waits for the renderer's flag, then draws the map from the
				// next frame on.
				if(main.getRenderer().newSpritesLoaded) {
					mapLoaded = true;
				}
			}
			else {
				if(allowMap) {
					// solid alpha
					gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
					map.drawMiniMap(gl, sec);
				}
			}
		}

		drawButtons(gl);
	}

	private void drawButtons(GL10 gl) {
		// backing box
		{
			// Boxes are drawn first with textures off, then labels with textures on, so the text
			// lands over its box.
			GraphicUtil.beginDrawing(gl, false);
			for(int i = 0; i < box.length; i++)
				box[i].draw(gl);

			GraphicUtil.beginDrawing(gl, true);
			// One texture bind, taken from the first button's blank sprite, serves all four
			// labels.
			gl.glBindTexture(GL10.GL_TEXTURE_2D, buttons[0].getBlankSprite().getTextureName());
			for(int i = 0; i < buttons.length; i++)
				buttons[i].drawText(gl);
		}
	}


	@Override
	public void onBackPressed() {
		leaveScreen();
	}

	private void saveMiniMap() {
		// Stores the level under the key that setupMap reads, so the next visit starts on it.
		data.saveData("lastPracticeMap", miniLevel);
	}
	
	private void leaveScreen() {
		saveMiniMap();
		main.setScreen(GameConstants.StartMenuFree);
	}

	@Override
	public void onHomePressed() {

	}

	@Override
	public void pause() {
		// Saving here keeps the choice if the app is closed while paused.
		saveMiniMap();
	}

	@Override
	public void resume() {

	}

	@Override
	public void handleKey(int keyCode, boolean longPress) {
		// Only presses flagged longPress act; the highlight is redrawn only after the four
		// direction keys, not after Bomb or Detonate.
		if(longPress) {
			keyAction(keyCode);
			if(keyCode >= 0 && keyCode <= 3)
				highlightButton(selection);
		}
	}

	/**
	 * With nothing selected, any direction picks Go. Left moves to "<-", Right moves to "->", Up
	 * from Go moves to "->", and Down from either arrow returns to Go; moves not listed leave
	 * selection as it is. Example: from -1, Right gives Go, then Left gives "<-".
	 */
	private void keyAction(int keyCode) {
		switch(keyCode) {
		case Up:
			switch(selection) {
			case -1:
				selection = Go;
				break;
			case Go:
				selection = Forward;
				break;
			case Cancel:
				selection = Go;
				break;
			}
			break;
		case Down:
			switch(selection) {
			case -1:
				selection = Go;
				break;
			case Back:
				selection = Go;
				break;
			case Forward:
				selection = Go;
				break;
			}
			break;
		case Left:
			switch(selection) {
			case -1:
				selection = Go;
				break;
			case Forward:
				selection = Back;
				break;
			case Go:
				selection = Back;
				break;
			case Cancel:
				selection = Go;
				break;
			}
			break;
		case Right:
			switch(selection) {
			case -1:
				selection = Go;
				break;
			case Back:
				selection = Forward;
				break;
			case Go:
				selection = Forward;
				break;
			}
			break;
		case Bomb:
			// Presses the selected button as a tap would; with nothing selected it does nothing.
			if(selection != -1)
				triggerButtonAction(selection);
			break;
			
		case Detonate:
			// Detonate always leaves the screen, saving the level first.
			leaveScreen();
			break;
		}
	}

	private void highlightButton(int button) {
		// Sets exactly the given button inverted and filled and clears the rest; with selection -1
		// all of them are cleared.
		for(int i = 0; i < buttons.length; i++) {
			if(i == button) {
				buttons[i].setInverted(true);
				box[i].setFilled(true);
			}
			else {
				buttons[i].setInverted(false);
				box[i].setFilled(false);
			}
		}
	}

}
