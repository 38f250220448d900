/*
 * Plays an animated intro and then switches to the free start menu. Each draw paints the bot, a
 * black panel, a typed prompt, a text-art banner and a cursor, then advances a state machine by
 * the frame time. In Start the bot grows and sinks, in Text the prompt types a command, in AA the
 * banner shows, in Load the bot and banner grow further, and in Done the screen leaves after a
 * pause. A touch or back press sets leaveScreen so the next draw leaves, and some key presses
 * leave at once. initScreen must run before draw, because it creates every drawn object.
 */
package com.pelveria.bomberbotfree.screens;

import android.view.MotionEvent;

import com.pelveria.bomberbotfree.GameConstants;
import com.pelveria.bomberbotfree.Main;
import com.pelveria.bomberbotfree.game.BomberBot;
import com.pelveria.bomberbotfree.graphics.BotGraphic;
import com.pelveria.bomberbotfree.graphics.ColorRenderable;
import com.pelveria.bomberbotfree.graphics.FrameSprite;
import com.pelveria.bomberbotfree.menugraphics.MultiLineText;
import com.pelveria.bomberbotfree.menugraphics.TextTexture;
import com.pelveria.bomberbotfree.util.App;
import com.pelveria.bomberbotfree.util.GraphicUtil;

import javax.microedition.khronos.opengles.GL10;

public class IntroScreen implements Screen {

	/**
	 * Stages of the intro, which update advances in this order.
	 */
	private static final int Start = 0;
	private static final int Text  = 1;
	private static final int AA    = 2;
	private static final int Load  = 3;
	private static final int Done  = 4;
	
    private static final int Up     = 0;
    private static final int Down   = 1;
    private static final int Left   = 2;
    private static final int Right  = 3;
    
    /**
     * Key codes that skip the intro through handleKey.
     */
    private static final int Bomb    = 4;
    private static final int Kick    = 6;
    private static final int Punch   = 5;
    private static final int Detonate = 7;
	
	private Main main;
	
	private int mode      = Start;
	
	private BotGraphic bg;
	private BomberBot bot;
	private ColorRenderable black;
	private ColorRenderable cursor;
	private TextTexture aa;
	private TextTexture text;
	
	private float width;
	private float height;
	
	private float botW;
	private float pixel;
	
	private float targetBotW;
	private float targetBotY;
	
	/** How much the bot's width varies over one second */
	private float changeW;
	/** How much the bot's y varies over one second */
	private float changeY;
	
	private float nextTargetW;
	private float nextTargetY;
	
	/** How much the bot's width varies over one second */
	private float nextChangeW;
	/** How much the bot's y varies over one second */
	private float nextChangeY;
	
	/**
	 * leaveScreen asks to leave, and leftScreen makes the screen switch happen on only one draw,
	 * since draw may be called again after leaveScreen is set.
	 */
	private boolean leaveScreen;
	private boolean leftScreen;
	
	/** Characters for the bot to "type" */
	private char[] chars   = new char[]{'.', '/', 'b', 'o', 'm', 'b', 'e', 'r', 'b', 'o', 't'};
	
	/** Counter for typing the next character */
	private double textTime;
	/**
	 * Seconds spent in the pre-typing wait, the banner stage and the final stage, each compared
	 * with its own limit.
	 */
	private double preTime;
	private double aaTime;
	private double doneTime;
	
	/** Determines whether or not the initial wait period of text */
	private boolean preText = true;
	/** Index of current character */
	private int charIndex  = 0;
	
	private boolean textDone;
	
	public IntroScreen(Main main) {
		this.main = main;
		width = App.screenWidth();
		height = App.screenHeight();
	}

	public void handleTouchEvent(MotionEvent me) {
		leaveScreen = true;
	}

	public void initScreen() {
		setupBot();
		setupText();
	}
	
	private void setupBot() {
		// The starting width is 0.4375 of the screen height, e.g. 210 at a height of 480. The bot
		// is treated as 32 pixels wide, so pixel is 6.5625 there.
		botW = height * 0.7f * 0.625f;
		pixel = botW / 32;
		
		float[] color = main.getSaveData().getData("botColor", main.botColors[0]);
		bot = new BomberBot(0);
		bot.color = color;
		bot.w = botW / 2;
		bot.h = botW;
		
		bot.x = width / 2;
		// Starts 7 pixels short of the screen middle in y.
		bot.y = height / 2 - pixel * 9 + pixel * 2;
		
		FrameSprite[] sprites = main.getBotDraw().getFrameSprites();
		bg = new BotGraphic(main, sprites[0], sprites[1], sprites[2], null, bot);
        
        //setup change w's
        targetBotW = height / 12 * 48 * 0.625f;
        float targetPixel = targetBotW / 32;
        targetBotY = height / 2 - targetPixel * 9 - targetPixel * 9;
        
        // Dividing by 1 second makes Start last about one second: (1200 - 210) / 1 = 990 width per
        // second. changeY is positive because the target y is smaller, and update subtracts it.
        changeW = (targetBotW - botW) / 1f;
        changeY = (bot.y - targetBotY) / 1f;
        
        nextTargetW = height / 8 * 48 * 0.625f;
        float nextPixel = nextTargetW / 32;
        nextTargetY = height / 2 - nextPixel * 9 - nextPixel * 9;
        // The Load stage spans 1.5 seconds. Its target is 3.75 times the height, e.g. 1800 at 480,
        // giving (1800 - 1200) / 1.5 = 400 per second.
        nextChangeW = (nextTargetW - targetBotW) / 1.5f;
        nextChangeY = (targetBotY - nextTargetY) / 1.5f;
	}
	
	private void setupText() {
		// Sizes use the pixel of the first target width, so the panel and text fit the bot after
		// Start ends rather than at its smaller starting size.
		float pixel = targetBotW / 32;
		aa = new MultiLineText("__________              ___.               __________        __   \n" +
							   "\\______   \\ ____   _____\\_ |__   __________\\______   \\ _____/  |_ \n" +
							   " |    |  _//  _ \\ /     \\| __ \\_/ __ \\_  __ \\    |  _//  _ \\   __\\\n" +
							   " |    |   (  <_> )  Y Y  \\ \\_\\ \\  ___/|  | \\/    |   (  <_> )  |  \n" +
							   " |______  /\\____/|__|_|  /___  /\\___  >__|  |______  /\\____/|__|  \n" +
							   "        \\/             \\/    \\/     \\/             \\/             ");
		aa.setTextSpriteHolder(main.getTextSpriteHolder());
		aa.setVisibility(false);
		// The banner is 17 pixels wide (18 pixels less half a pixel on each side), given as a
		// fraction of the screen width.
		aa.setWidth((18 * pixel - .5f * pixel * 2) / width);
		// Read after setWidth so that it reflects the scaled banner. The prompt text gets a
		// quarter of this height.
		float textHeight = aa.getHeight();
		textHeight *= .25f;
		
		aa.setXY(width / 2, height / 2);
		
		black = new ColorRenderable(main.getBlankSprite());
		black.useTexture = false;
		black.visible = false;
		black.color[0] = 0;
		black.color[1] = 0;
		black.color[2] = 0;
        
        black.w = 17.9f * pixel / 2;
        black.h = 9.9f * pixel / 2;
        
        black.x = width / 2;
        black.y = height / 2;
        
		text = new TextTexture("bot@home ~ $ ");
		text.setTextSpriteHolder(main.getTextSpriteHolder());
		text.setVisibility(false);
		text.setHeight(textHeight / height);
		
		cursor = new ColorRenderable(main.getBlankSprite());
		cursor.useTexture = false;
		cursor.visible = false;
		cursor.color[0] = 0;
		cursor.color[1] = 0.8f;
		cursor.color[2] = 0;
		
		// The prompt holds 13 characters, so this is one character's width, then halved.
		cursor.w = text.getWidth() / 13 / 2;
		cursor.h = (text.getHeight() - text.getDescent() / 2) / 2;
	}
	
	private void alignText() {
		float pixel = botW / 32;
		
		// Places the prompt's top-left corner inside the panel: half a pixel in from 9 pixels left
		// of centre, and 4.5 pixels from the middle in y. Adding half the text size turns that
		// corner into the centre that setXY takes.
		float xStart = (width / 2 - 9 * pixel) + 0.5f * pixel;
		float yStart = height / 2 - .5f * pixel + 5 * pixel;
		xStart += text.getWidth() / 2;
		yStart -= text.getHeight() / 2;
		
		text.setXY(xStart, yStart);
		
		// The cursor sits just past the text's right end, so alignText must run again after each
		// typed character widens the text.
		float cursorX = xStart + text.getWidth() / 2 + cursor.w;
		cursor.x = cursorX;
		cursor.y = yStart;
	}
	
	public void draw(GL10 gl, double diff) {
		
		// Frame time arrives in nanoseconds. It is clamped to 0.1 seconds so that one long stall
		// cannot jump the animation far in a single step.
		double delta = diff / GameConstants.nanosPerSec;
		delta = delta > 0.1 ? 0.1 : delta;
		
		if(!leaveScreen) {
			main.getBotDraw().setWidth(botW);
			bg.lazyDraw(gl);

			// The panel and cursor are drawn with beginDrawing(false) and the texts with true,
			// with the text texture bound in between. The cursor comes last, after the texts.
			GraphicUtil.beginDrawing(gl, false);
			black.draw(gl);
			GraphicUtil.beginDrawing(gl, true);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, aa.getBlankSprite().getTextureName());
			
			text.drawText(gl);
			aa.drawText(gl);
			
			GraphicUtil.beginDrawing(gl, false);
			cursor.draw(gl);
			
			// State advances after drawing, so each frame shows the sizes from the previous step.
			update(delta);
		} else if(!leftScreen) {
			leftScreen = true;
			goToMain();
		}
	}
	
	private void update(double delta) {
		boolean wDone;
		switch(mode) {
		case Start:
			wDone = false;
			boolean yDone = false;
			
			// Width and y are clamped separately, and the stage ends only once both have reached
			// their targets.
			botW += changeW * delta;
			if(botW > targetBotW) {
				botW = targetBotW;
				wDone = true;
			}
			
			bot.w = botW / 2;
			bot.h = botW;
			
			bot.y -= changeY * delta;
			if(bot.y < targetBotY) {
				bot.y = targetBotY;
				yDone = true;
			}
			// Runs after the bot's size and position change so the graphic uses the new values.
			bg.assignRectAttributes();
			
			if(wDone && yDone) {
				mode = Text;
				black.visible = true;
				cursor.visible = true;
				text.setVisibility(true);
				// Positions the prompt and cursor now that botW has its final Start value.
				alignText();
			}
			break;
		case Text:
			textUpdate(delta);
			break;
		case AA:
			AAUpdate(delta);
			break;
		case Load:
			wDone = false;
			boolean doneY = false;
			botW += nextChangeW * delta;
			if(botW > nextTargetW) {
				botW = nextTargetW;
				wDone = true;
			}
			
			bot.w = botW / 2;
			bot.h = botW;
			
			float pixel = botW / 32;
			black.w = 17.9f * pixel / 2;
	        black.h = 9.9f * pixel / 2;
	        
	        // The banner keeps its 17-pixel width while growing, but it is capped at 95% of the
	        // screen width.
	        float aaWidth = 18 * pixel - .5f * pixel * 2;
	        if(aaWidth > width * 0.95f) {
	        	aaWidth = width * 0.95f;
	        }
			aa.setWidth(aaWidth / width);
			aa.assignCoordinates();
			
			bot.y -= nextChangeY * delta;
			if(bot.y < nextTargetY) {
				bot.y = nextTargetY;
				doneY = true;
			}
			bg.assignRectAttributes();
			
			if(wDone && doneY) {
				mode = Done;
			}
			break;
		case Done:
			doneTime += delta;
			// Holds the final layout for one second, then the next draw performs the switch.
			if(doneTime > 1.0) {
				aa.setVisibility(false);
				leaveScreen = true;
			}
			break;
			default:
		}
	}
	
	/**
	 * Updates text
	 * @param delta How much time has passed since last draw
	 */
	private void textUpdate(double delta) {
		if(preText) {
			preTime += delta;
			// A quarter-second pause before the first character.
			if(preTime > 0.25) {
				preText = false;
			}
		} else {
			if(!textDone) {
				textTime += delta;
				// Types one character every 0.075 seconds, so the 11 characters take a bit over
				// 0.8 seconds.
				if(textTime > 0.075) {
					// This reset also starts the 0.5-second hold after the last character from
					// zero.
					textTime = 0;
					String nStr = text.getString() + chars[charIndex ++];
					text.setText(nStr);
					alignText();
					if(charIndex >= chars.length) {
						textDone = true;
					}
				}
			} else {
				textTime += delta;
				// After half a second the prompt and cursor hide and the banner appears.
				if(textTime > 0.5) {
					mode = AA;
					text.setVisibility(false);
					cursor.visible = false;
					aa.setVisibility(true);
				}
			}
		}
	}
	
	private void AAUpdate(double delta) {
		aaTime += delta;
		// The banner shows alone for one second before Load starts.
		if(aaTime > 1.0) {
			mode = Load;
		}
	}
	
	public void onBackPressed() {
		leaveScreen = true;
	}
	
	private void goToMain() {
		main.setScreen(GameConstants.StartMenuFree);
	}
	
	public void onHomePressed() {
		
	}
	
	public void pause() {
		
	}

	public void resume() {
		
	}
	
	public void handleKey(int keyCode, boolean down){
		if(down){
			keyAction(keyCode);
		}
	}
	
	private void keyAction(int keyCode) {
		switch(keyCode) {
		case Bomb:
		case Kick:
		case Punch:
		case Detonate:
			// These keys switch screens directly, without going through leaveScreen.
			goToMain();
			break;
		default:
		}
	}

}
