/*
 * Shows a menu with three boxed text buttons: Leaderboards and Achievements side by side at
 * mid-screen with a trophy under each, and Back near the bottom. createButtons, run from
 * initScreen, builds the labels, boxes, trophies and hit boxes, so it must run before any touch,
 * key or draw call. Touch and key input both mark a button by inverting its text and filling its
 * box. A confirmed press goes to triggerButtonAction, which opens leaderboards or achievements
 * through Main or returns to the free start menu.
 */
package com.pelveria.bomberbotfree.screens;

import android.view.MotionEvent;

import com.pelveria.bomberbotfree.GameConstants;
import com.pelveria.bomberbotfree.Main;
import com.pelveria.bomberbotfree.graphics.Renderable;
import com.pelveria.bomberbotfree.graphics.Sprite;
import com.pelveria.bomberbotfree.menugraphics.BoxDraw;
import com.pelveria.bomberbotfree.menugraphics.TextTexture;
import com.pelveria.bomberbotfree.util.App;
import com.pelveria.bomberbotfree.util.GraphicUtil;
import com.pelveria.bomberbotfree.util.HitBoxer;

import javax.microedition.khronos.opengles.GL10;

public class AchievementScreen implements Screen
{
	private Main main;
	private float width, height;
	private float pointerX, pointerY;
	private BoxDraw box[];
	private TextTexture buttons[];
	private Renderable trophies[];
	private float buttonHitBox[][];
	/**
	 * Index of the button the last ACTION_DOWN landed on. A touch that misses every box leaves it
	 * unchanged, so MOVE and UP then test that older button, and their isInverted check keeps them
	 * from acting on it.
	 */
	private int lastButtonHit = 0;
	private static final int Leader = 0;
	private static final int Achieve = 1;
	private static final int Back = 2;
	
	public AchievementScreen(Main main)
	{
		this.main = main;
		width = App.screenWidth();
		height = App.screenHeight();
	}

	@Override
	public void initScreen()
	{
		createButtons();
	}
	
	private void createButtons()
	{
		buttons = new TextTexture[3];
		buttons[Leader] = new TextTexture("Leaderboards");
		buttons[Achieve] = new TextTexture("Achievements");
		buttons[Back] = new TextTexture("Back");
		for(int i = 0; i < buttons.length; i++)
		{
			buttons[i].setHeight(0.09f);
			buttons[i].setTextSpriteHolder(main.getTextSpriteHolder());
		}
		
		float margin = 1.1f;
		// Leaderboards and Achievements share one box size: 1.1 times the Leaderboards label width
		// and 3.5 label heights, which leaves room for a trophy under the label. Back is resized
		// below.
		float boxWidth = margin  * buttons[Leader].getWidth();
		float boxHeight = 3.5f * buttons[Leader].getHeight();
		box = new BoxDraw[buttons.length];
		for(int i = 0; i < box.length; i++)
		{
			// BoxDraw takes its size as a fraction of the screen, hence the division by width and
			// height.
			box[i] = new BoxDraw(boxWidth / width, boxHeight / height, 0.01f);
			box[i].setBlankSprite(main.getBlankSprite());
		}
		float backBoxWidth = 1.3f * buttons[Back].getWidth();
		float backBoxHeight = 1.4f * buttons[Back].getHeight();
		box[Back].setWidth(backBoxWidth / width);
		box[Back].setHeight(backBoxHeight / height);
		
		//Trophy Sprites
		
		Sprite trophySprites[] = main.getTrophySprites();
		trophies = new Renderable[2];
		trophies[0] = new Renderable(trophySprites[2]);
		trophies[1] = new Renderable(trophySprites[3]);
		
		float marginX = 0.05f * width;
		float boxMarginY = 0.05f * height;
		float middleX = 0.05f * width;
		float middleY = 0.05f * box[Leader].getHeight();
		// Trophy sizes are in sprite units on a 16-unit base, scaled so that a 16-unit side equals
		// 1.3 label heights. The resulting w and h are then halved.
		float trophyScale = 1.3f * buttons[Leader].getHeight() / 16f;
		trophies[0].w = 16f * trophyScale / 2f;
		trophies[0].h = 16f * trophyScale / 2f;
		trophies[1].w = 28f * trophyScale / 2f;
		trophies[1].h = 7f * trophyScale / 2f;
		
		//Leaderboards XY
			float y = height / 2f;
			// Centres the pair about the screen middle with a gap of middleX between them. For
			// width 800, middleX is 40, so the Leaderboards box's right edge is at 380 and the
			// Achievements box's left edge is at 420.
			float x = width / 2f - middleX / 2f - box[Leader].getWidth() / 2f;
		box[Leader].setXY(x, y);
		
		//Achievements XY
			x = width / 2f + middleX / 2f + box[Achieve].getWidth() / 2f;
		box[Achieve].setXY(x, y);

		//Back XY
			x = width / 2f;
			y = boxMarginY + box[Back].getHeight() / 2f;
		buttons[Back].setXY(x, y);
		box[Back].setXY(x, y);
		
		// Hit boxes are built from the box positions, so this must follow every box setXY. Placing
		// labels and trophies afterwards does not move the boxes.
		buttonHitBox = HitBoxer.generateHitBoxes(box);
		
		//Set Trophy XY --------------------------
		
		//Leaderboards
			x = box[Leader].getX();
			// The label sits above the box centre and the trophy below it, each offset by half of
			// middleY.
			y = box[Leader].getY() + middleY / 2f + buttons[Leader].getHeight() / 2f;
		buttons[Leader].setXY(x, y);
			y = box[Leader].getY() - middleY / 2f - trophies[0].h;
			trophies[0].x = x;
			trophies[0].y = y;
		//Achievements
			x = box[Achieve].getX();
			y = box[Achieve].getY() + middleY / 2f + buttons[Achieve].getHeight() / 2f;
		buttons[Achieve].setXY(x, y);
			y = box[Achieve].getY() - middleY / 2f - trophies[0].h;
			trophies[1].x = x;
			trophies[1].y = y;
	}
	

	@Override
	public void handleTouchEvent(MotionEvent event)
	{
		pointerX = event.getX();
		pointerY = event.getY();
		// A press highlights the first box it hits. Dragging off that box drops the highlight, and
		// releasing on it while it is still highlighted runs its action, so sliding off and back
		// on does not trigger it.
		switch(event.getAction()&MotionEvent.ACTION_MASK)
		{
			case (MotionEvent.ACTION_DOWN):
			{
				for(int i = 0; i < buttonHitBox.length; i++)
				{
					if(HitBoxer.isTouched(buttonHitBox[i], pointerX, pointerY))
					{
						lastButtonHit = i;
						invertButton(i);
						break;
					}
				}
				break;
			}
			case (MotionEvent.ACTION_MOVE):
			{
				if(!HitBoxer.isTouched(buttonHitBox[lastButtonHit], pointerX, pointerY) && buttons[lastButtonHit].isInverted())
					invertButton(lastButtonHit);
				break;
			}
			case (MotionEvent.ACTION_UP):
			{
				if(HitBoxer.isTouched(buttonHitBox[lastButtonHit], pointerX, pointerY) && buttons[lastButtonHit].isInverted())
				{
						invertButton(lastButtonHit);
						triggerButtonAction(lastButtonHit);
				}
				break;
			}
		}
	}
	
	private void triggerButtonAction(int hit)
	{
		switch(hit)
		{
			case Leader:
			{
				main.openLeaderBoards();
				break;
			}
			case Achieve:
			{
				main.openAchievements();
				break;
			}
			case Back:
			{
				leaveScreen();
				break;
			}
		}
	}
	private void invertButton(int b)
	{
		buttons[b].setInverted(!buttons[b].isInverted());
		box[b].setFilled(!box[b].isFilled());
	}

	@Override
	public void draw(GL10 gl, double dt)
	{
		drawButtons(gl);
	}
	
	private void drawButtons(GL10 gl)
	{
		//Draw boxes first
		GraphicUtil.beginDrawing(gl, false);
		// Boxes are drawn with beginDrawing(gl, false); labels and trophies follow after switching
		// to true. The colour is reset to opaque white before the trophies so they are not tinted.
		for(int i = 0; i < box.length; i++)
			box[i].draw(gl);
		GraphicUtil.beginDrawing(gl, true);
		// Binds the texture of the Leaderboards label's blank sprite once, before any label draws
		// its text.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, buttons[Leader].getBlankSprite().getTextureName());
		//Draw the text sprites
		for(int i = 0; i < buttons.length; i++)
			buttons[i].drawText(gl);
		//Draw static trophies
		gl.glColor4f(1, 1, 1, 1);
		trophies[0].draw(gl);
		trophies[1].draw(gl);
	}

	@Override
	public void onBackPressed()
	{
		leaveScreen();
	}
	
	private void leaveScreen()
	{
		main.setScreen(GameConstants.StartMenuFree);
	}

	@Override
	public void onHomePressed() {}
	@Override
	public void pause() {}

	@Override
	public void resume() {}

	/**
	 * Keyboard selection: -1 when nothing is highlighted, 0 and 1 for the top pair, 2 for Back.
	 */
	private int selection = -1;
	private static final int Up = 0;
	private static final int Down = 1;
	private static final int Left = 2;
	private static final int Right = 3;
	private static final int Bomb = 4;
	private static final int Punch = 5;
	private static final int Kick = 6;
	private static final int Detonate = 7;
	
	@Override
	public void handleKey(int key, boolean down)
	{
		// Only key presses act. After a directional key (0 to 3), the highlight is redrawn to
		// match the new selection.
		if(down)
		{
			keyAction(key);
			if(key >= 0 && key <= 3)
				highlightButton(selection);
		}
	}
	private void highlightButton(int sel)
	{
		for(int i = 0; i < buttons.length; i++)
		{
			if(i == sel)
			{
				buttons[i].setInverted(true);
				box[i].setFilled(true);
			}
			else
			{
				buttons[i].setInverted(false);
				box[i].setFilled(false);
			}
		}
	}
	/**
	 * From no selection, the first directional press picks Leaderboards. After that, Left and
	 * Right swap within the top pair, and Up and Down move between it and Back. For example,
	 * Right, Right, Down goes -1, 0, 1, 2.
	 */
	private void keyAction(int key)
	{
		switch(key)
		{
			case Up:
			{
				if(selection == -1)
					selection = 0;
				else if(selection == 2)
					selection = 0;
				break;
			}
			case Down:
			{
				if(selection == -1)
					selection = 0;
				else if(selection == 0 || selection == 1)
					selection = 2;
				break;
			}
			case Left:
			{
				if(selection == -1)
					selection = 0;
				else if(selection == 1)
					selection = 0;
				break;
			}
			case Right:
			{
				if(selection == -1)
					selection = 0;
				else if(selection == 0)
					selection = 1;
				break;
			}
			case Bomb:
			{
				if(selection != -1)
				{
					// Clears every highlight, runs the selected button's action, then resets the
					// selection to none.
					highlightButton(-1);
					triggerButtonAction(selection);
					selection = -1;
				}
				break;
			}
			case Detonate:
			{
				// Detonate leaves the screen whatever is selected.
				leaveScreen();
				break;
			}
		}
	}

}
