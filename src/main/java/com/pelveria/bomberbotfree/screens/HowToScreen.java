/*
 * Runs a paged help screen with Previous, Next and Cancel buttons that step through seven pages or
 * return to the start menu. The pages cover virtual-controller labels, game modes, two lobby pages
 * and three pages of floppy items. initScreen builds every text, box and sprite once, sizing and
 * placing each from the screen size. draw then reads page on each frame and draws only that page's
 * set. Touch input and key input both drive the same buttons through the box fill and text
 * inversion state. setInfoText only records a pending header string, and the next draw call
 * applies it.
 */
package com.pelveria.bomberbotfree.screens;

import android.view.MotionEvent;

import com.pelveria.bomberbotfree.GameConstants;
import com.pelveria.bomberbotfree.Main;
import com.pelveria.bomberbotfree.game.ControllerHandler;
import com.pelveria.bomberbotfree.graphics.BotDraw;
import com.pelveria.bomberbotfree.graphics.ColorRenderable;
import com.pelveria.bomberbotfree.graphics.Renderable;
import com.pelveria.bomberbotfree.graphics.Sprite;
import com.pelveria.bomberbotfree.map.BaseMap;
import com.pelveria.bomberbotfree.menugraphics.BoxDraw;
import com.pelveria.bomberbotfree.menugraphics.MultiLineText;
import com.pelveria.bomberbotfree.menugraphics.TextTexture;
import com.pelveria.bomberbotfree.util.App;
import com.pelveria.bomberbotfree.util.GraphicUtil;
import com.pelveria.bomberbotfree.util.HitBoxer;

import javax.microedition.khronos.opengles.GL10;

/**
 * The constructor only caches collaborators and the screen size, so initScreen must run before any
 * touch, key or draw call, because those read the arrays it creates.
 */
public class HowToScreen implements Screen {
	/**
	 * Screen size in pixels, read once at construction. Pixel sizes are divided by these values to
	 * get the fractions passed to setWidth, setHeight and BoxDraw.
	 */
	private float width, height;
	private Main main;
	private ControllerHandler ch;
	private BotDraw bd;
	private BaseMap map;
	
	private float pointerX, pointerY;
	/**
	 * One hit box per entry of box, using the same index as buttons: 0 Previous, 1 Next, 2 Cancel.
	 */
	private float[][] buttonHitBox;
	/**
	 * Set on ACTION_DOWN. If a press misses every box, the old value stays, so the UP and MOVE
	 * checks test that older button, which is not inverted and so does nothing.
	 */
	private int lastButtonHit = 0;
	private static final int Previous = 0, Next = 1, Cancel = 2;
	private TextTexture[] buttons, vcText, playerText, lobbyText, mapButton, floppyText, gameButton;
	private MultiLineText[] gameText;
	private BoxDraw[] box, gameBox;
	private BoxDraw playerBox;
	private Renderable[] trophy, floppy;
	private float botHeadH;
	private TextTexture info;
	private String newInfo;
	private boolean infoUpdated;
	/**
	 * Kept within 0..6 by changePage and matched against the page constants below.
	 */
	private int page = 0;
	private static final int VCPage = 0, GamePage = 1, LobbyPage1 = 2, LobbyPage2 = 3, FloppyPage1 = 4, FloppyPage2 = 5, FloppyPage3 = 6;
	private static final int Up = 0, Down = 1, Left = 2, Right = 3, Bomb = 4, Punch = 5, Kick = 6, Detonate = 7;
	
	/**
	 * -1 means no keyboard selection yet; otherwise it holds a button index.
	 */
	private int selection = -1;
	
	private ColorRenderable line[], ll[];
	
	private MultiLineText mapText;
	
	public HowToScreen(Main main){
		this.main = main;
		this.ch = main.getControllerHandler();
		this.bd = main.getBotDraw();
		width = App.screenWidth();
		height = App.screenHeight();
	}
	
	@Override
	public void handleTouchEvent(MotionEvent event) {
		pointerX = event.getX();
		pointerY = event.getY();
		// ACTION_MASK strips the pointer-index bits so multi-touch down and up codes compare equal
		// to the plain actions.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// The first box containing the touch wins, and inverting it shows the press.
			for(int i=0; i < buttonHitBox.length; i++){
				if(HitBoxer.isTouched(buttonHitBox[i], pointerX, pointerY)) {
						lastButtonHit = i;
						invertButton(i);
						break;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			//check if still touching the same target
			if(HitBoxer.isTouched(buttonHitBox[lastButtonHit], pointerX, pointerY) 
					&& buttons[lastButtonHit].isInverted()){
				//revert the trigger button back to uninverted
				invertButton(lastButtonHit);
				triggerButtonAction(lastButtonHit);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Sliding off the pressed box un-inverts it, so the later ACTION_UP fails its
			// isInverted check and the press is cancelled.
			if(!HitBoxer.isTouched(buttonHitBox[lastButtonHit], pointerX, pointerY)
					&& buttons[lastButtonHit].isInverted()){
				invertButton(lastButtonHit);
			}
			break;
		}
		
	}
	
	private void triggerButtonAction(int buttonIndex){
		switch(buttonIndex){
		case Previous:
			changePage(-1);
			break;
		case Next:
			changePage(1);
			break;
		case Cancel:
			leaveScreen();
		}
	}
	
	/**
	 * Clamped rather than wrapped: pressing Next on page 6 leaves page at 6 and only sets the
	 * header to "Floppy Disks" again.
	 */
	private void changePage(int amount){
		page += amount;
		if(page < 0) page = 0;
		else if(page > 6) page = 6;
		switch(page){
		case VCPage:
			setInfoText(" ");
			break;
		case GamePage:
			setInfoText(" ");
			break;
		case LobbyPage1:
		case LobbyPage2:
			setInfoText("Game Lobby");
			break;
		case FloppyPage1:
		case FloppyPage2:
		case FloppyPage3:
			setInfoText("Floppy Disks");
			break;
		}
	}
	
	private void setInfoText(String text){
		newInfo = text;
		infoUpdated = true;
	}
	
	/**
	 * Text inversion and box fill are toggled together so they stay in step. Hidden boxes are left
	 * untouched.
	 */
	private void invertButton(int i){
		if(box[i].isVisible()){
			buttons[i].setInverted(!buttons[i].isInverted());
			box[i].setFilled(!box[i].isFilled());
		}
	}

	@Override
	public void initScreen() {
		// Buttons and the info header are built first because the floppy and lobby layouts read
		// box[0] and info sizes and positions. createVCText reads the controller button positions,
		// so it runs after assignDefaultSettings.
		createButtons();
		createInfoText();
		ch.assignDefaultSettings();
		ch.controllerTimeout = 0;
		createVCText();
		createFloppyPage();
		createGamePage();
		createLobbyPage();
	}
	
	private void createButtons(){
		buttons = new TextTexture[3];
        buttons[0] = new TextTexture("Previous");
        buttons[1] = new TextTexture("Next");
        buttons[2] = new TextTexture("Cancel");
        for(int i=0;i < buttons.length; i++){
        	buttons[i].setHeight(0.09f);
        	buttons[i].setTextSpriteHolder(main.getTextSpriteHolder());
        }
        float boxWidth, boxHeight;
        // All three boxes take their size from "Previous", the longest label, so they match.
        // Cancel is then shrunk to a 0.07 height and its box is resized to fit it.
        boxWidth = (buttons[0].getWidth() * 1.15f);
        boxHeight = (buttons[0].getHeight() * 1.2f);
        box = new BoxDraw[3];
        for(int i=0; i < box.length; i++){
        	box[i] = new BoxDraw(boxWidth/width, boxHeight/height, 0.01f);
        	box[i].setBlankSprite(main.getBlankSprite());
        }
        buttons[2].setHeight(0.07f);
        boxWidth = (buttons[2].getWidth() * 1.2f);
        boxHeight = (buttons[2].getHeight() * 1.4f);
        box[2].setWidth(boxWidth/width);
        box[2].setHeight(boxHeight/height);
        final float XYMargin = .05f; // as a percent of the screen 
        final float XYButtonMargin = .03f;
        float marginX = XYMargin * width;
        float marginY = XYMargin * height;
        float buttonMargin = XYButtonMargin * width;
        //put cancel at bottom left
        float x, y;
        //cancel button first
        x = marginX + (box[2].getWidth() / 2f);
        // Next and Previous reuse this y, so all three buttons share Cancel's center line.
        y = marginY + (box[2].getHeight() / 2f);
        buttons[2].setXY(x, y);
        box[2].setXY(x, y);
        //next button
        x = width - marginX - (box[1].getWidth()/2f);
        //y still the same
        buttons[1].setXY(x, y);
        box[1].setXY(x, y);
        //previous button
        x = x - (box[1].getWidth()/2f) - buttonMargin - (box[0].getWidth()/2f);
        buttons[0].setXY(x, y);
        box[0].setXY(x,y);
        //generate hitboxes for buttons
        buttonHitBox = HitBoxer.generateHitBoxes(box);
	}
	
	private void createInfoText(){
		info = new TextTexture(" ");
		info.setHeight(0.05f);
		info.setTextSpriteHolder(main.getTextSpriteHolder());
		final float marginY = height * .05f;
		float x = width / 2f;
		// Centered horizontally, with its edge 5% of the height in from y = height.
		float y = height - marginY - info.getHeight() / 2f;
		info.setXY(x, y);
	}
	
	private void createVCText(){
		vcText = new TextTexture[4];
		vcText[0] = new TextTexture("Bomb Button");
		vcText[1] = new TextTexture("Punch Button");
		vcText[2] = new TextTexture("Detonate Button");
		vcText[3] = new TextTexture("Stick Button");
		for(int i=0;i < vcText.length; i++){
			vcText[i].setHeight(.05f);
			vcText[i].setTextSpriteHolder(main.getTextSpriteHolder());
		}
		// The controller's w and h act as half extents here. Label rows follow button[0],
		// button[1] and button[3], and the stick label sits under button[2]. Every left-hand label
		// is placed from button[1]'s x, so they share a column.
		ColorRenderable[] button = ch.getButtons();
		//position text next to buttons
		final float xMarginPercent = .05f, yMarginPercent = 0.04f, lineMarginPercent = 0.02f;
		float xMargin = width * xMarginPercent;
		float yMargin = height * yMarginPercent;
		float lineMargin = width * lineMarginPercent;
		float interButtonMargin = width * 0.08f;
		//first set x,y for the labels left of the buttons
		for(int i=0;i< vcText.length-1;i++){
			float x = button[1].x - button[1].w - (2 * lineMargin) - interButtonMargin - (vcText[i].getWidth() / 2f);
			float y;
			if(i == 2) y = button[3].y; //the detonate label lines up with button 3
			else y = button[i].y;
			vcText[i].setXY(x, y);
		}
		//then handle the stick guy as well since he is different
		float y = button[2].y - button[2].h - (2 * lineMargin) - interButtonMargin - (vcText[3].getHeight() / 2f);
		float x = button[2].x - (vcText[3].getWidth() / 2f);
		vcText[3].setXY(x, y);
		//create connections to the buttons with a light-green line
		float[] lineColor = new float[]{0f, .8f, 0f, 1f};
		line = new ColorRenderable[4];
		//first the horizontal lines
		for(int i=0; i < line.length; i++){
			line[i] = new ColorRenderable(main.getBlankSprite());
			line[i].useTexture = false;
			line[i].color = lineColor;
			// w is half the line length: the gap from the label's right edge to the button's left
			// edge, less lineMargin at each end. With button x 600 and w 40, label x 300 and width
			// 120, and lineMargin 16, w = (600-300-32-40-60)/2 = 84 and x = 600-40-16-84 = 460, so
			// the line spans 376..544.
			line[i].w = ((button[i].x - vcText[i].getX() - (2 * lineMargin) - button[i].w - (vcText[i].getWidth()/2f)) / 2f);
			line[i].h = (vcText[0].getHeight() * .2f)/2f;
			// The detonate line follows button[3], as its label does.
			if(i == 2){
				line[i].w = ((button[3].x - vcText[i].getX() - (2 * lineMargin) - button[3].w - (vcText[i].getWidth()/2f)) / 2f);
				line[i].y = button[3].y;
				line[i].x = button[3].x - button[3].w - lineMargin - line[i].w;
			}
			else{
				line[i].y = button[i].y;
				line[i].x = button[i].x - button[i].w - lineMargin - line[i].w;
			}
		}
			// Index 3 is filled in by the loop and then replaced here by a vertical line. Its
			// width equals the horizontal lines' thickness.
			line[3].w = line[0].h;
			line[3].h = (button[2].y - vcText[3].getY() - (2 * lineMargin) - button[2].w - (vcText[3].getHeight()/2f)) / 2f;
			line[3].x = button[2].x;
			line[3].y = button[2].y - button[2].h - lineMargin - line[3].h;
	}
	
	private void createFloppyPage(){
		// Uses item sprites 4..14, eleven in all, so the sprite array needs at least 15 entries.
		Sprite[] s = main.getItemHandler().getSprites();
		floppy = new Renderable[11];
		final float xMarginPercent = .05f, yMarginPercent = 0.05f, lineMarginPercent = 0.02f, interLineMarginPercent = 0.02f;
		float xMargin = width * xMarginPercent;
		float yMarginTop = height * yMarginPercent;
		float yMarginBottom = height * yMarginPercent;
		float interLineMargin = height * interLineMarginPercent;
		float lineMargin = width * lineMarginPercent;
		// Space left after the margins, the header and the button row is split among four rows
		// plus three gaps, giving each icon's full height.
		float floppyHeight = (height - (2 * yMarginTop) - info.getHeight() - box[0].getHeight() - (3 * interLineMargin) - (2 * yMarginBottom)) / 4f;
		
		for(int i=4,j=0;j<floppy.length;j++,i++){
			floppy[j] = new Renderable(s[i]);
			// Renderable w and h are half extents, so each icon is floppyHeight tall.
			floppy[j].h = floppy[j].w = floppyHeight/2f;
		}
		floppyText = new TextTexture[floppy.length];
		floppyText[0] = new TextTexture("Raises bomb power by 1.");
		floppyText[1] = new TextTexture("Lowers bomb power by 1.");
		floppyText[2] = new TextTexture("Raises bomb power to maximum.");
		floppyText[3] = new TextTexture("Raises bombs by 1.");
		floppyText[4] = new TextTexture("Raises speed by 1.");
		floppyText[5] = new TextTexture("Gives ability to send bombs sliding.");
		floppyText[6] = new TextTexture("Gives ability to punch bombs.");
		floppyText[7] = new TextTexture("Raises explosion block penetration by 1.");
		floppyText[8] = new TextTexture("Gives remote detonation bombs.");
		floppyText[9] = new TextTexture("Allows movement through destructable blocks.");
		floppyText[10] = new TextTexture("Unknown code, use with caution.");
		//base the text width off of item 9's length since it is the longest name
		float maxTextWidth = width - (floppyHeight) - (2 * xMargin) - lineMargin;
		floppyText[9].setWidth(maxTextWidth/width);
		float tempHeight = floppyHeight * .4f;
		float textHeight = floppyText[9].getHeight();
		for(int i=0; i< floppyText.length;i++){
			floppyText[i].setHeight(textHeight / height);
			floppyText[i].setTextSpriteHolder(main.getTextSpriteHolder());
		}

		float totalWidth = floppyText[9].getWidth() + lineMargin + (floppy[0].w * 2f);
		float x = (width / 2f) - (totalWidth / 2f) + floppy[0].w;
		float posX = xMargin + floppy[0].w;
		//first y position
		float posY1 = info.getY() - (info.getHeight() / 2f) - yMarginBottom - floppy[0].h;
		// Each step moves down one gap plus one full icon height.
		float rowSpacing = interLineMargin + (2 * floppy[0].h);
		//fill in coordinates separately for each region
		float posY = posY1;
		for(int i=0;i<floppy.length;i++){
			floppy[i].x = posX;
			floppy[i].y = posY;
			posY -= rowSpacing;
			// Resetting after items 3 and 7 starts items 0-3, 4-7 and 8-10 at the top row. These
			// groups are exactly the ranges drawFloppyPage shows per page.
			if(i == 3 || i == 7) posY = posY1;
		}
		for(int i=0;i<floppyText.length;i++){
			// The text's left edge sits lineMargin past the icon's right edge.
			float fx = floppy[i].x + floppy[i].w + lineMargin + (floppyText[i].getWidth()/2f);
			float fy = floppy[i].y;
			floppyText[i].setXY(fx, fy);
		}
	}
	
	private void createGamePage(){
		gameButton = new TextTexture[2];
		// Boxed is on while the two buttons are sized and placed, then turned off below. The page
		// draws gameBox around them instead.
		gameButton[0] = new MultiLineText(" Quick \nGame");
		gameButton[1] = new MultiLineText("Invite\nPlayers");
		for(int i=0; i < gameButton.length; i++){
			gameButton[i].setBoxed(true);
			gameButton[i].setHeight(.20f);
			gameButton[i].setTextSpriteHolder(main.getTextSpriteHolder());
		}
		float margin = 1.1f;
		float boxWidth = gameButton[0].getWidth() * margin;
		float boxHeight = gameButton[0].getHeight() * margin;
		gameBox = new BoxDraw[gameButton.length];
		for(int i=0; i < gameBox.length; i++){
			gameBox[i] = new BoxDraw(boxWidth / width,boxHeight/height,0.01f);
			gameBox[i].setBlankSprite(main.getBlankSprite());
		}
		
		final float xMarginPercent = 0.05f, yMarginPercent = 0.05f, lineMarginPercent = 0.1f;
		float xMargin = width * xMarginPercent;
		float yMargin = height * yMarginPercent;
		float lineMargin = height * lineMarginPercent;
		
		float x = xMargin + gameBox[0].getWidth()/2f;
		// The first button sits below the top margin plus lineMargin. The second sits one box
		// height plus lineMargin lower.
		float y = height - yMargin - lineMargin - (gameBox[0].getHeight()/2f);
		gameButton[0].setXY(x, y);
		gameBox[0].setXY(x, y);
		y = y - gameBox[0].getHeight() - lineMargin;
		gameButton[1].setXY(x, y);
		gameBox[1].setXY(x, y);
		
		for(int i=0;i<gameButton.length;i++) gameButton[i].setBoxed(false);
		
		//create game page text
		gameText = new MultiLineText[gameButton.length];
		gameText[0] = new MultiLineText("Starts a game and attempts to connect\nup to 3 auto-matched opponents.");
		gameText[1] = new MultiLineText(" \nNot available in free version.\n ");
		final float textMarginPercent = 0.05f;
		float textXMargin = width * textMarginPercent;
		float textMaxWidth = width - gameBox[0].getWidth() - (2 * xMargin) - textXMargin;
		gameText[0].setWidth(textMaxWidth/width);
		// The second description is sized to 1.5 times the measured height of the first.
		y = gameText[0].getHeight() * 1.5f;
		gameText[1].setHeight(y/height);
		for(int i=0;i<gameText.length;i++){
			gameText[i].setTextSpriteHolder(main.getTextSpriteHolder());
			gameText[i].setJustification(1);
			// Each description's left edge sits textXMargin right of its box, centered on the
			// box's y.
			x = gameBox[i].getX() + (gameBox[i].getWidth() / 2f) + textXMargin + (gameText[i].getWidth()/2f);
			y = gameBox[i].getY();
			gameText[i].setXY(x, y);
		}
	}
	
	private void createLobbyPage(){
		//lobby text
		final float xMarginPercent = .05f, yMarginPercent = 0.05f, lineMarginPercent = 0.03f, widthPercent = 0.4f;
		float xMargin = width * xMarginPercent;
		float yMargin = height * yMarginPercent;
		float lineMargin = height * lineMarginPercent;
		float boxWidth = (width * widthPercent) - xMargin - lineMargin;
		float boxHeight = height - (2 * yMargin) - lineMargin;
		boxWidth /= 2f;
		boxHeight /= 2f;
		//start building player box
		playerBox = new BoxDraw(boxWidth/width, boxHeight/height, 0.01f);
		playerBox.setBlankSprite(main.getBlankSprite());
		float x = (playerBox.getWidth()/2f) + (2 * xMargin);
		float y = info.getY() - (info.getHeight()/2f) - (playerBox.getHeight()/2f) - yMargin;
		playerBox.setXY(x, y);
		//start with the bots heads
		final float botHeadMarginPercent = 0.06f, botHeadSizePercent = 0.5f;
		float botHeadMargin = playerBox.getHeight() * botHeadMarginPercent;
		float botHeadWidth = playerBox.getWidth() * botHeadSizePercent;
		botHeadH = (botHeadWidth * 0.7307692f) / 2f;
		bd.setBotHeadFrame(0, 0);
		bd.setBotHeadWidth(botHeadWidth);
		// Uses the saved bot color, or main.botColors[0] when none is stored.
		float[] botColor = main.getSaveData().getData("botColor", main.botColors[0]);
		bd.assignBotHeadColor(botColor);
		x = playerBox.getX();
		y = playerBox.getY() + (playerBox.getHeight()/2) - botHeadMargin - botHeadH;
		bd.setBotHeadXY(0, x, y);
		//trophies & text
		final float numTrophies = 16f;
		Sprite[] s = main.getTrophySprites();
		final float trophyMarginPercent = 0.06f, trophyXOriginPercent = 0.1f, trophyXMarginPercent = 0.04f, trophyWidthPercent = 0.5f;
		float trophyMargin = playerBox.getHeight() * trophyMarginPercent;
		float trophyXOrigin = playerBox.getWidth() * trophyXOriginPercent;
		float trophyXMargin = playerBox.getWidth() * trophyXMarginPercent;
		float trophyWidth = playerBox.getWidth() * trophyWidthPercent - trophyXMargin/2f - trophyXOrigin;
		float trophyMiniPixelSize = trophyWidth / numTrophies;
		trophy = new Renderable[2];
		trophy[0] = new Renderable(s[1]);
		trophy[0].w = trophyWidth/2f;
		trophy[0].h = (7 * trophyMiniPixelSize)/2f;
		trophy[1] = new Renderable(s[0]);
		trophy[1].w = (14 * trophyMiniPixelSize)/2f;
		trophy[1].h = (12 * trophyMiniPixelSize)/2f;
		//text strings
		playerText = new TextTexture[2];
		final float trophyTextMarginPercent = 0.05f;
		float trophyTextMargin = playerBox.getHeight() * trophyTextMarginPercent;
		float totalTrophyHeight = (playerBox.getHeight() - (2 * botHeadH) - trophyMargin - (4 * trophy[1].h) - trophyTextMargin + (5 * trophyMiniPixelSize));
		totalTrophyHeight /= 2f;
		float trophySpaceWidth = trophyWidth / 3f;
		playerText[0] = new TextTexture("0");
		playerText[1] = new TextTexture("0");
		playerText[0].setTextSpriteHolder(main.getTextSpriteHolder());
		playerText[1].setTextSpriteHolder(main.getTextSpriteHolder());
		playerText[0].setWidth(trophySpaceWidth/width);
		playerText[1].setWidth(trophySpaceWidth/width);
		x = playerBox.getX() - (trophyXMargin/2f) - (trophyWidth/2f);
		trophy[0].x = x;
		trophy[1].x = x;
		x = playerBox.getX() + (trophyXMargin/2f) + (3 * trophySpaceWidth/2f);
		y = playerBox.getY() + (playerBox.getHeight()/2f) - totalTrophyHeight - trophyMargin - (2 * botHeadH) - trophy[1].h + (5 * trophyMiniPixelSize);
		trophy[0].y = y;
		// Lowering by half the descent centers the digits on the trophy row.
		playerText[0].setXY(x, y - playerText[0].getDescent()/2f);
		y = y - trophyTextMargin - 2 * trophy[1].h;
		trophy[1].y = y;
		y -= playerText[1].getDescent()/2f;
		playerText[1].setXY(x, y);
		//lobby text next to trophies and text strings
		lobbyText = new TextTexture[2];
		lobbyText[0] = new TextTexture("Match wins.");
		lobbyText[1] = new TextTexture("Game wins.");
		lobbyText[0].setTextSpriteHolder(main.getTextSpriteHolder());
		lobbyText[1].setTextSpriteHolder(main.getTextSpriteHolder());
		y = playerText[0].getHeight();
		// Both lobby captions take the height measured for the counter text, so the sizes match.
		lobbyText[0].setHeight(y/height);
		lobbyText[1].setHeight(y/height);
		
		//create little connecting lines for trophy text
		float[] lineColor = new float[]{0f, .8f, 0f, 1f};
		ll = new ColorRenderable[2];
		for(int i=0;i<ll.length;i++){
			ll[i] = new ColorRenderable(main.getBlankSprite());
			ll[i].useTexture = false;
			ll[i].color = lineColor;
			ll[i].h = (lobbyText[0].getHeight() * .15f)/2f;
			// Each connector is half a player-box width long and starts lineMargin right of the
			// box's right edge, on its trophy's row.
			ll[i].w = (playerBox.getWidth() * .5f) / 2f;
		}
		// lineMargin is reused here, now as 2% of the width rather than 3% of the height.
		lineMargin = width * 0.02f;
		x = playerBox.getX() + playerBox.getWidth()/2f + lineMargin + ll[0].w;
		y = trophy[0].y;
		ll[0].x = x;
		ll[0].y = y;
		y = trophy[1].y;
		ll[1].x = x;
		ll[1].y = y;
		x = x + ll[0].w + lineMargin + (lobbyText[0].getWidth()/2f);
		y = ll[0].y;
		lobbyText[0].setXY(x, y);
		x = ll[0].x + ll[0].w + lineMargin + (lobbyText[1].getWidth()/2f);
		y = ll[1].y;
		lobbyText[1].setXY(x, y);
		
		//start map vote creation
		mapButton = new TextTexture[3];
		mapButton[0] = new TextTexture("<-");
		mapButton[1] = new TextTexture("->");
		mapButton[2] = new TextTexture("Vote");
		for(int i=0; i< mapButton.length;i++){
			mapButton[i].setTextSpriteHolder(main.getTextSpriteHolder());
			mapButton[i].setBoxed(true);
			mapButton[i].setHeight(0.1f);
		}
		// Loads map 0 through the shared level loader, replacing whatever map it held, to preview
		// the minimap.
		main.getLevelLoader().loadMap(0);
		map = main.getLevelLoader().getMap();
		final float mapSizePercent = 0.4f;
		final float mapXMarginPercent = 0.02f;
		float textXMargin = width * mapXMarginPercent;
		float size = height * mapSizePercent;
		map.setMiniMapWidth(size);
		// The minimap center lies right of the "<-" button. The arrows sit textXMargin out from
		// each side, and Vote sits below.
		x = xMargin + mapButton[0].getWidth() + textXMargin + size/2f;
		y = info.getY() - (info.getHeight()/2f) - yMargin - size/2f;
		map.setMiniMapXY(x, y);
		mapButton[0].setXY(x - size/2f - textXMargin - (mapButton[0].getWidth() / 2f), y);
		mapButton[1].setXY(x + size/2f + textXMargin + (mapButton[1].getWidth()/2f), y);
		y = y - size/2f - textXMargin - (mapButton[2].getHeight()/2f);
		mapButton[2].setXY(x, y);
		mapText = new MultiLineText("Once connected to other players,\nyou will have a chance to vote\nfor your prefered map. A map\nwill be chosen randomly from\nall maps that are voted for.");
		mapText.setTextSpriteHolder(main.getTextSpriteHolder());
		mapText.setJustification(1);
		float mapTextMargin = width * 0.03f;
		// This local shadows the field, so this.width is the screen width in this block.
		float width = this.width - size - (2 * mapButton[0].getWidth()) - (2 * textXMargin) - (2 * xMargin) - mapTextMargin;
		mapText.setWidth(width/this.width);
		x = mapButton[1].getX() + (mapButton[1].getWidth()/2f) + mapTextMargin + (mapText.getWidth()/2f);
		y = info.getY() - (info.getHeight()/2f) - yMargin - size/2f;
		mapText.setXY(x, y);
	}
	
	@Override
	public void draw(GL10 gl, double secs) {
		// delta time for the mini map
		final double MaxDT = .1;// upper limit for the delta time
		// secs arrives in nanoseconds. It is capped at 0.1 s so a long frame does not jump the
		// minimap animation: 250,000,000 ns becomes 0.25 s, then 0.1 s.
		secs /= (1000 * 1000 * 1000); // convert to seconds
		secs = (secs > MaxDT) ? MaxDT : secs;
		
		drawButtons(gl);
		// The pending header text from setInfoText is applied here, and its coordinates are
		// rebuilt for the new string.
		if(infoUpdated){
			infoUpdated = false;
			info.setText(newInfo);
			info.assignCoordinates();
		}
		info.drawText(gl);
		
		switch(page){
			case VCPage:
				drawVCText(gl);
		        ch.draw(gl, 0);
		        break;
			case GamePage:
				drawGamePage(gl);
				break;
			case LobbyPage1:
				drawLobby1(gl);
				break;
			case LobbyPage2:
				drawLobby2(gl, secs);
				break;
			case FloppyPage1:
			case FloppyPage2:
			case FloppyPage3:
				drawFloppyPage(gl);
		}
	}
	
	private void drawButtons(GL10 gl){
		// Untextured shapes are drawn after beginDrawing(gl, false) and text after
		// beginDrawing(gl, true).
		GraphicUtil.beginDrawing(gl, false);
		for(int i=0;i<box.length;i++) box[i].draw(gl);
		
		GraphicUtil.beginDrawing(gl, true);
		// One bind serves all three button texts.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, buttons[0].getBlankSprite().getTextureName());
	
		for(int i=0; i < buttons.length; i++){
			buttons[i].drawText(gl);
		}
	}
	
	private void drawVCText(GL10 gl){
		for(int i=0; i < vcText.length; i++){
			vcText[i].drawText(gl);
		}
		GraphicUtil.beginDrawing(gl, false);
		for(int i=0; i < line.length; i++){
			line[i].draw(gl);
		}
		// Textured mode is restored because ch.draw follows on this page.
		GraphicUtil.beginDrawing(gl, true);
	}
	
	private void drawGamePage(GL10 gl){
		for(int i=0; i < gameButton.length; i++) gameButton[i].drawText(gl);
		for(int i=0;i< gameText.length;i++) gameText[i].drawText(gl);
		GraphicUtil.beginDrawing(gl, false);
		for(int i=0; i < gameBox.length; i++) gameBox[i].draw(gl);
	}
	
	private void drawLobby1(GL10 gl){
		//Text strings & trophies
		playerText[0].drawText(gl);
		playerText[1].drawText(gl);
		lobbyText[0].drawText(gl);
		lobbyText[1].drawText(gl);
		// White color keeps the trophy sprites untinted. One bind of trophy[0]'s texture serves
		// both trophies.
		gl.glColor4f(1f, 1f, 1f, 1f);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, trophy[0].getSprite().getTextureName());
		trophy[0].draw(gl);
		trophy[1].draw(gl);
		//bot-heads
		bd.drawBotHeads(gl);
		//green lines & box
		GraphicUtil.beginDrawing(gl, false);
		playerBox.draw(gl);
		ll[0].draw(gl);
		ll[1].draw(gl);
	}
	
	private void drawLobby2(GL10 gl, double secs){
		//map choice
	
		for(int i=0;i<mapButton.length;i++) mapButton[i].drawText(gl);
		mapText.drawText(gl);
		gl.glColor4f(1f, 1f, 1f, 1f);
		map.drawMiniMap(gl, secs);
		GraphicUtil.beginDrawing(gl, false);
		for(int i=0;i<mapButton.length;i++) mapButton[i].drawBox(gl);
	}
	
	private void drawFloppyPage(GL10 gl){
		// The ranges of 4, 4 and 3 items match the column resets in createFloppyPage.
		int start = 0,end = 0;
		switch(page){
		case FloppyPage1:
			start = 0;
			end = 4;
			break;
		case FloppyPage2:
			start = 4;
			end = 8;
			break;
		case FloppyPage3:
			start = 8;
			end = 11;
			break;
		}
		for(int i=start;i<end;i++) floppyText[i].drawText(gl);
		gl.glColor4f(1f, 1f, 1f, 1f);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, floppy[0].getSprite().getTextureName());
		for(int i=start;i<end;i++) floppy[i].draw(gl);
	}

	@Override
	public void onBackPressed() {
		leaveScreen();
	}
	
	private void leaveScreen(){
		// Restores the controller settings that initScreen replaced with defaults before switching
		// screens.
		ch.assignSettings();
		main.setScreen(GameConstants.StartMenuFree);
	}

	@Override
	public void onHomePressed() {
		
	}

	@Override
	public void pause() {
		
	}
	
	@Override
	public void resume(){
		
	}

	@Override
	public void handleKey(int keyCode, boolean down) {
		// Key codes are matched against Up..Detonate. Only the directional codes 0..3 change the
		// highlight; Bomb triggers the selected button and Detonate leaves.
		if(down){
			keyAction(keyCode);
			//only highlight the buttons if the keyboard was used
			if(keyCode >= 0 && keyCode <= 3)
				highlightButton(selection);
		}
	}
	
	private void keyAction(int i){
		switch(i){
		case Up:
			switch(selection){
			case -1:
				selection = 1;
				break;
			}
			break;
		case Down:
			switch(selection){
			case -1:
				selection = 1;
				break;
			}
			break;
		case Left:
			// Left cycles Next(1) to Previous(0) to Cancel(2) and stops there. Right reverses it,
			// Cancel to Previous to Next. Starting with no selection, Left, Left, Left, Right goes
			// Next, Previous, Cancel, Previous.
			switch(selection){
			case -1:
				selection = 1;
				break;
			case 0:
				selection = 2;
				break;
			case 1:
				selection = 0;
				break;
			}
			break;
		case Right:
			switch(selection){
			case -1:
			case 0:
				selection = 1;
				break;
			case 2:
				selection = 0;
				break;
			}
			break;
		case Bomb:
			// The selection survives page changes, so repeated Bomb presses keep paging.
			if(selection != -1) triggerButtonAction(selection);
			break;
		case Detonate:
			leaveScreen();
			break;
		}
	}
	
	/**
	 * Exactly the selected button is highlighted, and -1 clears all three. Unlike invertButton,
	 * this ignores box visibility.
	 */
	private void highlightButton(int selection){
		for(int i=0;i<buttons.length;i++){
			if(i == selection){
				buttons[i].setInverted(true);
				box[i].setFilled(true);
			}
			else{
				buttons[i].setInverted(false);
				box[i].setFilled(false);
			}
		}
	}

}
