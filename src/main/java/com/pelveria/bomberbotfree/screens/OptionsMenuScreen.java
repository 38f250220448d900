/*
 * Runs the options screen: three horizontal sliders set music volume, sound-effect volume and
 * screen brightness, and four boxed buttons along the bottom open the controller and key screens,
 * toggle vibration or go back. Touch drags a slider directly, while directional keys move a shared
 * `selection` index across buttons (0–3) and bars (4–6). Every slider change goes through
 * changeValues, which applies the setting at once and sets `saveNeeded`. saveData writes only the
 * settings that changed, when the screen is left, paused or exited to a sub-screen. initScreen
 * must run before any touch, key or draw call, because it builds every array those use.
 */
package com.pelveria.bomberbotfree.screens;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.pelveria.bomberbotfree.GameConstants;
import com.pelveria.bomberbotfree.Main;
import com.pelveria.bomberbotfree.SoundSystem;
import com.pelveria.bomberbotfree.graphics.ColorRenderable;
import com.pelveria.bomberbotfree.graphics.Sprite;
import com.pelveria.bomberbotfree.menugraphics.BoxDraw;
import com.pelveria.bomberbotfree.menugraphics.MultiLineText;
import com.pelveria.bomberbotfree.menugraphics.TextSpriteHolder;
import com.pelveria.bomberbotfree.menugraphics.TextTexture;
import com.pelveria.bomberbotfree.util.App;
import com.pelveria.bomberbotfree.util.GraphicUtil;
import com.pelveria.bomberbotfree.util.HitBoxer;
import com.pelveria.bomberbotfree.util.Logger;
import com.pelveria.bomberbotfree.util.SaveData;

import javax.microedition.khronos.opengles.GL10;

public class OptionsMenuScreen implements Screen {
	
	private static final String TAG = OptionsMenuScreen.class.getSimpleName();
	
	/**
	 * Music, SFX and Bright index `values` and `sliderValues`; in keyAction they also stand for
	 * button indices 0–2, which are Controller, Keys and Vibrate.
	 */
	private static final int Music = 0;
	private static final int SFX = 1;
	private static final int Bright = 2;
	private static final int Detonate = 7;
	/**
	 * Bar selections 4–6; subtracting 4 gives the slider index, so BrightBar (6) maps to slider 2.
	 */
	private static final int MusicBar = 4;
	private static final int SFXBar = 5;
	private static final int BrightBar = 6;
	/**
	 * Keys, Controller, Vibrate and Back index `buttons` and `box`, while Up through Kick and
	 * Detonate are key codes tested in handleKey and keyAction.
	 */
	private static final int Keys = 1;
	private static final int Up = 0;
	private static final int Down = 1;
	private static final int Left = 2;
	private static final int Right = 3;
	private static final int Bomb = 4;
	private static final int Punch = 5;
	private static final int Kick = 6;
	private static final int Controller = 0;
	private static final int Vibrate = 2;
	private static final int Back = 3;
	
	private Main main;
	private SoundSystem soundSystem;
	
	//buttons
	private TextTexture[] buttons;
	private BoxDraw[] box;
	/**
	 * Starts at 0, so a move or up event with no prior down hit tests the Controller box.
	 */
	private int lastButtonHit = 0;
	private float[][] buttonHitBox;
	private TextTexture[] percentLabel;
	private TextTexture[] percent;
	/**
	 * Shared right edge for the percent texts; alignPercents centres each text half its width left
	 * of it, so all three end at the same x.
	 */
	private float percentWallX;
	private boolean saveNeeded;
	
	//bars
	private int tracked = -1;
	/**
	 * For each bar: [0] left tick, [1] centre line, [2] right tick. All bars share x positions, so
	 * bar[0] ends serve as the range for every slider.
	 */
	private ColorRenderable[][] bar;
	private ColorRenderable[] slider;
	/**
	 * -1 marks a setting untouched on this visit; saveData skips those, so loading never
	 * overwrites stored values.
	 */
	private float[] values = { -1, -1, -1 };
	private float pointerX = -1;
	private float pointerY = -1;
	/**
	 * Slider positions as fractions 0..1 of bar width, kept separate from the curved volume values
	 * in `values`.
	 */
	private float[] sliderValues = new float[3];
	
	//vibration
	private TextTexture vibrateText;
	/**
	 * Vibration text is staged here and applied in draw just before the buttons are drawn.
	 */
	private String tempVibrate;
	private boolean textUpdated;
	
	/**
	 * moveBar sends the bar index as `what`, so changeValues for held keys runs on the main
	 * looper's thread rather than inside draw.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message m) {
			changeValues(m.what);
		}
	};
	private boolean sliderChange;
	
	//Hitboxes
	private float[][] sliderHitBox = new float[3][4];
	
	//playSFX
	private boolean playSFX;
	/**
	 * Countdown for the sound-effect preview; 1 means "play on the next check", so the explosion
	 * repeats about once per second while active.
	 */
	private double sfxTime = 1;
	
	//change bars
	private int selection = -1;
	/**
	 * Fraction of the bar moved per second while a direction key is held: 0.2 means 20% per
	 * second.
	 */
	private float percentChange = 0.2f;
	private boolean changeBar;
	/**
	 * Seconds the current direction key has been held; moveBar only runs once this passes 0.5.
	 */
	private double barTime;
	private float barChange;
	
	//window
	private WindowManager.LayoutParams windowParams;
	private float width, height;
	private boolean vibrate;
	
	/**
	 * Caches screen size and window attributes; vibration defaults to on when nothing is saved.
	 */
	public OptionsMenuScreen(Main main) {
		this.main = main;
		soundSystem = main.getSoundSystem();
		width = App.screenWidth();
		height = App.screenHeight();
		windowParams = main.getWindow().getAttributes();
		vibrate = main.getSaveData().getData("vibrate", true);
	}

	@Override
	public void handleTouchEvent(MotionEvent event) {
		
		pointerX = event.getX();
		pointerY = event.getY();
		
		// Masking strips the pointer index bits so multi-touch variants compare as plain actions.
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		
		switch(action) {
		case MotionEvent.ACTION_DOWN:		
			// Highlights only the first box touched and remembers it for the move and up events.
			for(int i = 0; i < buttonHitBox.length; i++) {
				if(HitBoxer.isTouched(buttonHitBox[i], pointerX, pointerY)) {
					lastButtonHit = i;
					invertButton(i);	
					break;
				}
			}
			
			// Slider 1 is sound effects, so grabbing it starts the repeating preview sound in
			// checkSoundFX.
			for(int i = 0; i < sliderHitBox.length; i++) {
				if(HitBoxer.isTouched(sliderHitBox[i], pointerX, pointerY)) {
					tracked = i;
					if(i == 1) playSFX = true;
					break;
				}
			}
			
			break;
			
		case MotionEvent.ACTION_MOVE:
			
			//Check last button hit to see if still touched
			if(!HitBoxer.isTouched(buttonHitBox[lastButtonHit], pointerX, pointerY)) {
				if(buttons[lastButtonHit].isInverted()) invertButton(lastButtonHit);
			}
			
			if(tracked != -1) {
				
				sliderChange = true;
				
				// Clamps to the bar ends; e.g. with ends at 100 and 300, a pointer at 350 puts the
				// slider at 300.
				if(pointerX < bar[0][0].x) {
					slider[tracked].x = bar[0][0].x;
				}else if(pointerX > bar[0][2].x) {
					slider[tracked].x = bar[0][2].x;
				}else {
					slider[tracked].x = pointerX;
				}
				
				// Moves the hit box's first entry with the slider so the next grab finds it at its
				// new place.
				sliderHitBox[tracked][0] = slider[tracked].x;

			}
			
			break;
		
		case MotionEvent.ACTION_UP:
			
			// Resetting the countdown to 1 makes the next preview play immediately.
			playSFX = false;
			sfxTime = 1;
			
			// The action fires only if the finger lifts inside the same box that is still
			// highlighted.
			if(HitBoxer.isTouched(buttonHitBox[lastButtonHit], pointerX, pointerY)) {
				
				if(buttons[lastButtonHit].isInverted()) {
					invertButton(lastButtonHit);
					triggerButtonAction(lastButtonHit);
				}
				
			}
			
			tracked = -1;

			break;
		}
		
		// sliderChange is set only in the move case, after `tracked` was checked, so changeValues
		// always gets a valid index here.
		if(sliderChange) {
			sliderChange = false;
			changeValues(tracked);
		}
		
	}
	
	/**
	 * Turns a slider's x into a fraction and applies it. E.g. bar 100–300 with slider at 150 gives
	 * 0.25 and the text "25%", truncated not rounded. Volumes use (e^p − 1)/(e − 1): 0 stays 0, 1
	 * stays 1, and 0.5 gives about 0.378, so low positions are quieter than linear. Called from
	 * touch moves, barChange and the handler.
	 */
	private void changeValues(int tracked) {
		
		saveNeeded = true;
		
		float barWidth = (bar[0][2].x - bar[0][0].x);
		float sliderPosition = (slider[tracked].x - bar[0][0].x);		
		int sliderPercent = (int)(100 * (sliderPosition / barWidth));
		percent[tracked].setText(sliderPercent + "%");
		alignPercents();
		
		switch(tracked) {
		case 0:
			float percentMusicVolume = sliderPosition / barWidth;
			sliderValues[0] = percentMusicVolume;
			float musicValue = (float)((Math.exp(percentMusicVolume) - 1) / (Math.E - 1));
			values[0] = musicValue;
			soundSystem.setMusicVolume(musicValue);
			// Raising music above zero starts the Lobby song if nothing is playing.
			if(musicValue > 0 && soundSystem.currentSong == -1) {
				soundSystem.playSong(SoundSystem.Lobby, 1);
			}
			break;
		case 1:
			float percentSFXVolume = sliderPosition / barWidth;
			sliderValues[1] = percentSFXVolume;
			float sfxValue = (float)((Math.exp(percentSFXVolume) - 1) / (Math.E - 1));
			values[1] = sfxValue;
			soundSystem.setSoundEffectVolume(sfxValue);
			break;
		case 2:
			float percentBright = sliderPosition / barWidth;
			sliderValues[2] = percentBright;
			// The slider fraction stays unclamped; only the applied and saved brightness is raised
			// to 0.01.
			if(percentBright < 0.01f) percentBright = 0.01f; //don't set below 0.01
			windowParams.screenBrightness = percentBright;
			values[2] = percentBright; //value to save
			main.getWindow().setAttributes(windowParams);

			break;
		}
		
	}
	
	/**
	 * Key presses pass `selection`, which may be a bar value 4–6; those match no case and do
	 * nothing.
	 */
	private void triggerButtonAction(int lastButtonHit) {

		switch(lastButtonHit) {
		case Controller:
			// Saves before switching screens, so changes survive the sub-screen.
			saveData();	
			main.setScreen(GameConstants.ControllerMenuScreen);
			break;	
		case Keys:
			saveData();
			main.setScreen(GameConstants.KeyMapScreen);
			break;
		case Vibrate:
			toggleVibrate();
			break;
		case Back:
			leaveScreen();
			break;
		}
		
	}
	
	/**
	 * The flag is saved and pushed to Main only in saveData.
	 */
	private void toggleVibrate() {
		vibrate = !vibrate;
		saveNeeded = true;
		if(vibrate) setVibrateText("Vibration\nOn");
		else setVibrateText("Vibration\nOff");
	}
	
	private void setVibrateText(String s) {
		tempVibrate = s;
		textUpdated = true;
	}
	
	/**
	 * Flips text and box together, so a second call undoes the first.
	 */
	private void invertButton(int buttonID) {
		buttons[buttonID].setInverted(!buttons[buttonID].isInverted());
		box[buttonID].setFilled(!box[buttonID].isFilled());
	}
	
	/**
	 * Order matters: setSliders reads `bar` and `percent` from setupPercentBars, and
	 * setTextSpriteHolder needs the `buttons` array from setupButtons.
	 */
	@Override
	public void initScreen() {
		setupPercentBars();
		setupButtons();
		setTextSpriteHolder();
		setSliders();
	}
	
	/**
	 * Places each slider from its saved fraction (defaults 0.5, 0.5 and 0.9) without filling
	 * `values`, so loading alone marks nothing for saving.
	 */
	private void setSliders() {
		float barWidth = bar[0][2].x - bar[0][0].x;
		SaveData saveData = main.getSaveData();
		
		sliderValues[0] = saveData.getData("musicVolumePercent", 0.5f);
		slider[0].x = (barWidth * sliderValues[0]) + bar[0][0].x;
		int percentSettingMusic = (int)(100 * sliderValues[0]);
		percent[0].setText(percentSettingMusic + "%");
		
		sliderValues[1] = saveData.getData("soundFXVolumePercent", 0.5f);
		slider[1].x = (barWidth * sliderValues[1]) + bar[0][0].x;
		int percentSettingSFX = (int)(100 * sliderValues[1]);
		percent[1].setText(percentSettingSFX + "%");
		
		// Brightness has one key both for slider position and applied value, so a value raised to
		// 0.01 reloads at 1%.
		float percentBrightness = saveData.getData("screenBrightness", 0.9f);
		sliderValues[2] = percentBrightness;
		slider[2].x = (barWidth * percentBrightness) + bar[0][0].x;
		int percentSettingBright = (int)(100 * percentBrightness);
		percent[2].setText(percentSettingBright + "%");
		
		alignPercents();
		
		// Rebuilds the hit boxes from the placed sliders, then sets the third entry of each to
		// twice the slider's w.
		sliderHitBox = HitBoxer.getHitBoxes(slider);
		sliderHitBox[0][2] = sliderHitBox[1][2] = sliderHitBox[2][2] = slider[0].w * 2;
	}
	
	/**
	 * Lays out from the top down, since y starts at `height` minus a margin and decreases: label,
	 * bar, next label, and so on. Each step down is half a label height, a margin, a bar height
	 * and a margin.
	 */
	private void setupPercentBars() {
		
		percentLabel = new TextTexture[3];
		percentLabel[0] = new TextTexture("Music");
		percentLabel[1] = new TextTexture("Sound Effects");
		percentLabel[2] = new TextTexture("Brightness");
		for(int i = 0; i < percentLabel.length; i++) percentLabel[i].setHeight(0.05f);
		
		float yMargin = height * 0.03f;
		float xMargin = height * 0.05f;
		float barHeight = height * 0.1f;
		float sliderWidth = width * 0.007f;
		float barWidth = width * 0.5f;
		float barColor = 0.3f;
		
		float centeredX = width / 2.0f;
		
		float labelY = height - xMargin - (percentLabel[0].getHeight() / 2.0f);
		percentLabel[0].setXY(centeredX, labelY);
		labelY -= (percentLabel[0].getHeight() / 2.0f) + yMargin + barHeight + yMargin;
		labelY -= (percentLabel[1].getHeight() / 2.0f);
		percentLabel[1].setXY(centeredX, labelY);
		labelY -= (percentLabel[1].getHeight() / 2.0f) + yMargin + barHeight + yMargin;
		labelY -= (percentLabel[2].getHeight() / 2.0f);
		percentLabel[2].setXY(centeredX, labelY);
		
		Sprite playingBoxSprite = main.getBlankSprite();
		
		//bars
		float[] barColors = { barColor, barColor, barColor, 1 };
		bar = new ColorRenderable[3][3];
		
		for(int i = 0; i < bar.length; i++) {
			for(int j = 0; j < bar[0].length; j++) {
				bar[i][j] = new ColorRenderable(playingBoxSprite);
				bar[i][j].useTexture = false;
				bar[i][j].color = barColors;
				
				// The end ticks are thin and tall, and the centre piece is wide and thin, which
				// forms a line with a tick at each end.
				switch(j) {
				case 0:
				case 2:
					bar[i][j].w = sliderWidth / 2;
					bar[i][j].h = barHeight / 4;
					break;
				case 1:
					bar[i][j].w = barWidth / 2;
					bar[i][j].h = sliderWidth / 2;
					break;
				}
				
			}
			
		}
		
		

		// Each bar sits one margin plus half a bar height below its label; the next step skips the
		// following label and both margins.
		float barY = percentLabel[0].getY() - (percentLabel[0].getHeight() / 2.0f);
		barY -= yMargin + (barHeight / 2.0f);
		bar[0][0].y = bar[0][1].y = bar[0][2].y = barY;
		barY -= (barHeight / 2.0f) + yMargin + percentLabel[1].getHeight() + yMargin + (barHeight / 2.0f);
		bar[1][0].y = bar[1][1].y = bar[1][2].y = barY;
		barY -= (barHeight / 2.0f) + yMargin + percentLabel[2].getHeight() + yMargin + (barHeight / 2.0f);
		bar[2][0].y = bar[2][1].y = bar[2][2].y = barY;
		
		float barCenterX = width / 2.0f;
		bar[0][1].x = bar[1][1].x = bar[2][1].x = barCenterX;
		float barLeftX = barCenterX - (barWidth / 2.0f);
		bar[0][0].x = bar[1][0].x = bar[2][0].x = barLeftX;
		float barRightX = (width / 2.0f) + (barWidth / 2.0f);
		bar[0][2].x = bar[1][2].x = bar[2][2].x = barRightX;
		
		//sliders
		slider = new ColorRenderable[3];
		for(int i = 0; i < slider.length; i++) {
			slider[i] = new ColorRenderable(playingBoxSprite);
			slider[i].useTexture = false;
			slider[i].w = sliderWidth * 2;
			slider[i].h = barHeight / 2;
			// Start centred; setSliders moves them to their saved positions.
			slider[i].x = width / 2.0f;
			slider[i].y = bar[i][0].y;
		}
		
		//percents
		percent = new TextTexture[3];
		
		for(int i = 0; i < percent.length; i++) {
			// "100%" is the widest text shown, so using it to size the texts keeps later labels
			// inside the space reserved by `percentWallX`.
			percent[i] = new TextTexture("100%");
			percent[i].setHeight(0.07f);
		}
		
		// 3% of screen width past the right tick, plus one full text width, gives the wall that
		// right-aligns the texts.
		percentWallX = width * 0.03f + (bar[0][2].x + bar[0][2].w) + percent[0].getWidth();
		alignPercents();
		
	}
	
	private void alignPercents() {
		percent[0].setXY(percentWallX - (percent[0].getWidth() / 2.0f), bar[0][0].y);
		percent[1].setXY(percentWallX - (percent[1].getWidth() / 2.0f), bar[1][0].y);
		percent[2].setXY(percentWallX - (percent[2].getWidth() / 2.0f), bar[2][0].y);
	}
	
	private void setTextSpriteHolder() {
		
		TextSpriteHolder textSpriteHolder = main.getTextSpriteHolder();
		
		for(int i = 0; i < buttons.length; i++) {
			buttons[i].setTextSpriteHolder(textSpriteHolder);
		}
		
		for(int i = 0; i < percentLabel.length; i++) {
			percentLabel[i].setTextSpriteHolder(textSpriteHolder);
		}
		
		for(int i = 0; i < percent.length; i++) {
			percent[i].setTextSpriteHolder(textSpriteHolder);
		}
		
	}
	
	/**
	 * Four equal boxes span the bottom. For width 1000: margins 50, spacing 20, and box width
	 * (1000 − 100 − 60)/4 = 210. From left to right the order is Back, Vibrate, Controller, Keys,
	 * not index order.
	 */
	private void setupButtons() {
		
		//buttons
		buttons = new TextTexture[4];
		
		buttons[Controller] = new MultiLineText("On Screen\nController");
		buttons[Keys] = new MultiLineText("Key\nConfig");
		buttons[Back] = new TextTexture("Back"); 
		
		if(vibrate) buttons[Vibrate] = new MultiLineText("Vibration\nOn");
		else buttons[Vibrate] = new MultiLineText("Vibration\nOff");
		
		float xMargin = width * 0.05f;
		float yMargin = height * 0.05f;
		float spacing = width * 0.02f;
		float optionWidth = (width - (xMargin * 2) - (spacing * 3)) / 4;
		// Text width is 80% of a box; its resulting height then sets every other button's height.
		buttons[Controller].setWidth( (0.8f * optionWidth) / width);
		
		float textHeight = buttons[Controller].getHeight();
		
		for(int i = 0; i < buttons.length; i++) {
			// Back (index 3) has one line, so it gets half the two-line height and matches the
			// line size of the others.
			if(i < 3) buttons[i].setHeight(textHeight / height);
			else buttons[i].setHeight( textHeight / 2 / height);
		}
		
		//box
		float boxHeight = 1.4f * buttons[Controller].getHeight();
		box = new BoxDraw[buttons.length];
		
		for(int i = 0; i < box.length; i++) {
			box[i] = new BoxDraw(optionWidth / width, boxHeight / height, 0.01f);
			box[i].setBlankSprite(main.getBlankSprite());
		}

		float boxX = xMargin;
		boxX += box[0].getWidth() / 2.0f;
		float boxY = yMargin;
		boxY += box[0].getHeight() / 2.0f;		
		
		float buttonX = boxX; 
		float buttonY = boxY;
		
		buttons[Back].setXY(buttonX, buttonY);
		box[Back].setXY(buttonX, buttonY);
		
		// Each step advances half a box, the spacing and another half box, from one box centre to
		// the next.
		buttonX += box[0].getWidth() / 2.0f;
		buttonX += spacing;
		buttonX += box[0].getWidth() / 2.0f;
		buttons[Vibrate].setXY(buttonX, buttonY);
		box[Vibrate].setXY(buttonX, buttonY);
		
		buttonX += box[0].getWidth() / 2.0f;
		buttonX += spacing;
		buttonX += box[0].getWidth() / 2.0f;
		buttons[Controller].setXY(buttonX, buttonY);
		box[Controller].setXY(buttonX, buttonY);
		
		buttonX += box[0].getWidth() / 2.0f;
		buttonX += spacing;
		buttonX += box[0].getWidth() / 2.0f;
		buttons[Keys].setXY(buttonX, buttonY);
		box[Keys].setXY(buttonX, buttonY);
		
		//hitboxes
		buttonHitBox = HitBoxer.generateHitBoxes(box);
	}
	
	@Override
	public void draw(GL10 graphics, double nanoElapsed) {
		
		double elapsedTime = nanoElapsed / GameConstants.nanosPerSec;
		
		// Capping the step at 0.1 s stops a stalled frame from jumping a held slider or skipping
		// the sound countdown.
		if(elapsedTime > 0.1) elapsedTime = 0.1;
		
		checkSoundFX(elapsedTime);
		
		if(changeBar && (selection >= MusicBar && selection <= BrightBar)) {
			
			barTime += elapsedTime;
			
			// A held key only steps once (in barChange) for the first half second, then moves
			// continuously.
			if(barTime > 0.5) {
				moveBar(selection - MusicBar, elapsedTime);
			}
			
		}
		
		drawBars(graphics);
		
		if(textUpdated) {
			textUpdated = false;
			buttons[Vibrate].setText(tempVibrate);
			buttons[Vibrate].assignCoordinates();
		}
		
		drawButtons(graphics);
		
	}
	
	/**
	 * Plays once when the countdown is at 1, then counts down. After dropping below zero it resets
	 * to 1, so the sound plays again on the next frame.
	 */
	private void checkSoundFX(double elapsedTime) {

		if((playSFX) || (changeBar && selection == SFXBar)) {
			
			if(sfxTime == 1) soundSystem.playSoundEffect(SoundSystem.Explosion, 1f);
			sfxTime -= elapsedTime;
			if(sfxTime < 0) sfxTime = 1;
		}
		
		
	}
	
	private void drawBars(GL10 graphics) {
		
		// Untextured pass for bars and sliders, then a textured pass that binds the label sprite's
		// texture once for all text.
		GraphicUtil.beginDrawing(graphics, false);
		
		for(int i = 0; i < bar.length; i++) {
			for(int j = 0; j < bar[0].length; j++) {
				bar[i][j].draw(graphics);
			}
		}
		
		for(int i = 0; i < slider.length; i++) {
			slider[i].draw(graphics);
		}
		
		GraphicUtil.beginDrawing(graphics, true);
		
		graphics.glBindTexture(GL10.GL_TEXTURE_2D, percentLabel[0].getBlankSprite().getTextureName());

		for(int i = 0; i < percentLabel.length; i++) percentLabel[i].drawText(graphics);

		for(int i = 0; i < percent.length; i++) percent[i].drawText(graphics);
		
	}
	
	private void drawButtons(GL10 graphics) {
		
		GraphicUtil.beginDrawing(graphics, false);
		
		for(int i = 0; i < box.length; i++) {
			box[i].draw(graphics);
		}
		
		GraphicUtil.beginDrawing(graphics, true);
		
		graphics.glBindTexture(GL10.GL_TEXTURE_2D, buttons[0].getBlankSprite().getTextureName());
		
		for(int i = 0; i < buttons.length; i++) buttons[i].drawText(graphics);
		
	}
	
	private void log(String s) {
		Logger.getLog().log(TAG, s);
	}

	@Override
	public void onBackPressed() {
		leaveScreen();
	}
	
	private void leaveScreen() {
		saveData();
		main.setScreen(GameConstants.StartMenuFree);
	}

	@Override
	public void onHomePressed() {
		
	}
	
	/**
	 * Percent keys store slider positions; the plain keys store the curved volume.
	 */
	private void saveData() {
		if(saveNeeded) {
			
			SaveData saveData = main.getSaveData();
			
			if(values[Music] != -1) {
				saveData.saveData("musicVolume", values[Music]);
				saveData.saveData("musicVolumePercent", sliderValues[0]);
			}
			
			if(values[SFX] != -1) {
				saveData.saveData("soundFXVolume", values[SFX]);
				saveData.saveData("soundFXVolumePercent", sliderValues[1]);
			}
			
			if(values[Bright] != -1) {
				saveData.saveData("screenBrightness", values[Bright]);
			}
			
			saveData.saveData("vibrate", vibrate);
			main.allowVibrate = vibrate;
			
		}
	}

	@Override
	public void pause() {
		// Saving on pause keeps changes if the app is closed from the background.
		saveData();
	}

	@Override
	public void resume() {

	}

	@Override
	public void handleKey(int key, boolean down) {
		// Directional presses re-highlight after keyAction so the highlight follows the new
		// selection; releasing one stops held-bar movement and resets its timers.
		if(down) {
			keyAction(key);
			if(key >= Up && key <= Right) highlightButton(selection);
		}else {
			if(key >= Up && key <= Right) {
				changeBar = false;
				sfxTime = 1;
				barTime = 0;
			}
		}
	}

	private void keyAction(int key) {
		switch(key) {
		
		case Up:
			// Any button selection goes up to the brightness bar, and pressing Up with nothing
			// selected picks Back.
			switch(selection) {
			case -1:
				selection = Back;
				break;
			case Music:
			case SFX:
			case Bright:
			case Back:
				selection = BrightBar;
				break;
			case BrightBar:
				selection = SFXBar;
				break;
			case SFXBar:
				selection = MusicBar;
				break;
			}
			break;
			
		case Down:
			switch(selection) {
			case -1:
				selection = MusicBar;
				break;
			case MusicBar:
				selection = SFXBar;
				break;
			case BrightBar:
				selection = Back;
				break;
			case SFXBar:
				selection = BrightBar;
				break;
			}
			break;
			
		case Left:
			if(selection >= MusicBar && selection <= BrightBar) {
				// On a bar, left and right change its value instead of moving the selection.
				barChange(-1, selection - 4);
			}else { 
				// Music, Keys and Vibrate here are button indices 0, 1 and 2: Controller →
				// Vibrate, Keys → Controller, Vibrate → Back, following the left-to-right layout.
				switch(selection) {
					case Music:
						selection = Bright;
						break;
					case Keys:
						selection = Music;
						break;
					case Vibrate:
						selection = Back;
						break;
					case -1:
						selection = Back;
						break;
				}
			}
			break;
			
		case Right:
			if(selection >= MusicBar && selection <= BrightBar) {
				barChange(1, selection - 4);
			}else {
				switch(selection) {
					case Music:
						selection = Keys;
						break;
					case Bright:
						selection = Music;
						break;
					case Back:
						selection = Bright;
						break;
					case -1:
						selection = Back;
						break;
				}
			}
			break;
			
		case Bomb:
			if(selection != -1) {
				triggerButtonAction(selection);
			}
			break;
			
		case Detonate:
			leaveScreen();
			break;
		
		}
	}

	/**
	 * One press steps 1%, e.g. 0.50 → 0.51, clamped to 0..1, and arms `changeBar` so draw keeps
	 * moving the bar while the key is held.
	 */
	private void barChange(float change, int barID) {
		barChange = change;
		changeBar = true;
		
		float barWidth = (bar[0][2].x - bar[0][0].x);
		sliderValues[barID] += (0.01f * barChange);
		
		if(sliderValues[barID] < 0) sliderValues[barID] = 0;
		else if(sliderValues[barID] > 1.0f) sliderValues[barID] = 1;
		
		float sliderX = (barWidth * sliderValues[barID]) + bar[0][0].x;
		slider[barID].x = sliderX;
		
		changeValues(barID);
	}

	private void moveBar(int barID, double elapsedTime) {
		
		// E.g. a 0.016 s frame moving right adds 0.2 × 0.016 = 0.0032 to the fraction.
		float change = (float)(percentChange * elapsedTime * barChange);
		sliderValues[barID] += change;
		
		if(sliderValues[barID] < 0) sliderValues[barID] = 0;
		else if(sliderValues[barID] > 1.0f) sliderValues[barID] = 1;
		
		float barWidth = (bar[0][2].x - bar[0][0].x);
		float sliderX = (barWidth * sliderValues[barID]) + bar[0][0].x;
		slider[barID].x = sliderX;
		
		// The setting is applied through the handler, not called here.
		handler.sendEmptyMessage(barID);
	}
	
	/**
	 * A bar selection (4–6) matches no button, so every button is cleared; that bar's slider turns
	 * green and the others white.
	 */
	private void highlightButton(int buttonID) {
		
		for(int i = 0; i < buttons.length; i++) {
			
			if(i == buttonID) {
				buttons[i].setInverted(true);
				box[i].setFilled(true);
			}else {
				buttons[i].setInverted(false);
				box[i].setFilled(false);
			}
			
		}
		
		if(buttonID >= MusicBar && buttonID <= BrightBar) {
			
			int active = buttonID - 4;
			
			for(int i = 0; i < slider.length; i++) {
				
				if(i == active) {
					slider[i].color[0] = 0;
					slider[i].color[1] = 0.8f;
					slider[i].color[2] = 0;
				}else {
					slider[i].color[0] = 1;
					slider[i].color[1] = 1;
					slider[i].color[2] = 1;
				}
				
			}
			
		}
		
	}
	
}
