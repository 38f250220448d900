/*
 * Lays out sixteen preset boxes in two rows of eight, each holding a bot drawn in one of Main's
 * bot colours. The chosen index is reported to the owning CustomMenuScreen through setBotPreset.
 * This class is not a Screen: its owner forwards touch, key and draw calls to it. setupScreen, run
 * by the constructor, fixes box positions, bots and hit boxes. Touches highlight a box by filling
 * it; keys move a selection across the grid, where Bomb chooses and Detonate clears the
 * CustomMenuScreen's presets flag.
 */
package com.pelveria.bomberbotfree.screens;

import android.view.MotionEvent;

import com.pelveria.bomberbotfree.Main;
import com.pelveria.bomberbotfree.game.BomberBot;
import com.pelveria.bomberbotfree.graphics.BotGraphic;
import com.pelveria.bomberbotfree.graphics.FrameSprite;
import com.pelveria.bomberbotfree.menugraphics.BoxDraw;
import com.pelveria.bomberbotfree.util.App;
import com.pelveria.bomberbotfree.util.GraphicUtil;
import com.pelveria.bomberbotfree.util.HitBoxer;

import javax.microedition.khronos.opengles.GL10;

public class BotPresets
{
	private float width, height;
	private float pointerX, pointerY;
	private Main main;
	private CustomMenuScreen cms;
	private BoxDraw box[];
	private float buttonHitBox[][];
	/**
	 * Index of the box the last ACTION_DOWN hit, starting at 0. A miss leaves it unchanged, and
	 * the isFilled check keeps UP from acting on an unhighlighted box.
	 */
	private int lastButtonHit;
	private BotGraphic[] bot;
	private float botWidth;
	
	//Constructor
	public BotPresets(Main main, CustomMenuScreen cms)
	{
		this.main = main;
		this.cms = cms;
		width = App.screenWidth();
		height = App.screenHeight();
		setupScreen();
	}
	
	public void handleTouchEvent(MotionEvent event) 
	{
		pointerX = event.getX();
		pointerY = event.getY();
		switch(event.getAction()&MotionEvent.ACTION_MASK)
		{
			case (MotionEvent.ACTION_DOWN):
			{
				for(int i = 0; i < buttonHitBox.length; i++)
				{
					if(HitBoxer.isTouched(buttonHitBox[i], pointerX, pointerY))
					{
						lastButtonHit = i;
						invertBox(i);
						break;
					}
				}
				break;
			}
			case (MotionEvent.ACTION_UP):
			{
				if(HitBoxer.isTouched(buttonHitBox[lastButtonHit], pointerX, pointerY) && box[lastButtonHit].isFilled())
				{
						invertBox(lastButtonHit);
						triggerButtonAction(lastButtonHit);
				}
				break;
			}
			case (MotionEvent.ACTION_MOVE):
			{
				if(!HitBoxer.isTouched(buttonHitBox[lastButtonHit], pointerX, pointerY) && box[lastButtonHit].isFilled())
					invertBox(lastButtonHit);
				break;
			}
		}
	}

	private void triggerButtonAction(int num)
	{
		cms.setBotPreset(num);
	}
	
	private void invertBox(int num)
	{
		box[num].setFilled(!box[num].isFilled());
	}
	

	// ------------ Initialize -  Draw
	
	private void setupScreen()
	{
		float marginX = 0.05f * width;
		float marginY = 0.05f * height;
		float gap = 0.01f * width;
		float rectUpper = 0.2f * height;
		// Eight columns with seven gaps fill the width inside the side margins, and each box is
		// 1.7 times as tall as it is wide. For width 800, marginX 40 and gap 8 give a width of
		// (800 - 56 - 80) / 8 = 83 and a height of about 141.
		float rectHeight = 0.85f * 2 * ((width - 7 * gap - 2 * marginX)/8f);
		float rectWidth = (width - 7 * gap - 2 * marginX)/8f;
		float greenFill[] = new float[]{0f,0.4f,0f};
		box = new BoxDraw[16];
		for(int i = 0; i < box.length; i++)
		{
			box[i] = new BoxDraw(rectWidth / width, rectHeight / height, (0.5f) * (0.01f));
			box[i].setFillColor(greenFill);
			box[i].setBlankSprite(main.getBlankSprite());
		}
		// The two rows sit middleSpace above and below the screen middle. Boxes 0 to 7 take the
		// first row and 8 to 15 the second, matching the key navigation.
		float middleSpace = (height - 2 * rectHeight ) / 8f;
		float startX = marginX + box[0].getWidth() / 2f;
		float startY = 1 * (height / 2f) + middleSpace + box[0].getHeight() / 2f;
		float moveX = box[0].getWidth() + gap;
			for(int i = 0; i < box.length/2; i++)
			{
				box[i].setXY(startX, startY);
				startX += moveX;
			}
			startX = marginX + box[0].getWidth() / 2f;
			startY = (height / 2f) - middleSpace - box[0].getHeight() / 2f;
			for(int i = box.length/2; i < box.length; i++)
			{
				box[i].setXY(startX, startY);
				startX += moveX;
			}
		botWidth = box[0].getWidth() * 0.85f;
		//Setup the botDraw
		BomberBot[] color = new BomberBot[box.length];
		// Each bot takes 85 percent of a box width: w is half of that and h is the full value. The
		// bot sits w/2 below the box centre.
		for(int i = 0; i < color.length; i++)
		{
			color[i] = new BomberBot(0);
			color[i].color = main.botColors[i];
			color[i].w = botWidth / 2f;
			color[i].h = botWidth;
			color[i].x = box[i].getX();
			color[i].y = box[i].getY() - color[i].w / 2f;
		}
		FrameSprite[] s = main.getBotDraw().getFrameSprites();
		bot = new BotGraphic[box.length];
		for(int i = 0; i < bot.length; i++)
		{
			// Every preset shares frame sprites 0 to 2 from Main's bot draw and differs only in
			// the colour of the BomberBot passed in.
			bot[i] = new BotGraphic(main, s[0], s[1], s[2], null, color[i]);
		}
		buttonHitBox = HitBoxer.generateHitBoxes(box);
	}
	
	public void draw(GL10 gl, double dt)
	{
		GraphicUtil.beginDrawing(gl, false);
		// Sets the width on Main's bot draw object before the bots are drawn, so they render at
		// this panel's bot size.
		main.getBotDraw().setWidth(botWidth);
		drawBots(gl, dt);
	}
	
	private void drawBots(GL10 gl, double dt)
	{
		for(int i = 0; i < box.length; i++)
			box[i].draw(gl);
		// Boxes are drawn untextured first, then textured drawing is switched on for the bots.
		GraphicUtil.beginDrawing(gl, true);
		for(int i = 0; i < bot.length; i++)
		{
			bot[i].lazyDraw(gl);
		}
	}
	
	public void handleKey(int key, boolean down) 
	{
		if(down)
		{
			keyAction(key);
			if(key >= 0 && key <= 3)
				highlightButton(selection);
		}
	}
	/**
	 * Up and Down move 8 to change rows within the same column. Left and Right stop at row ends,
	 * so 0 and 8 go no further left and 7 and 15 no further right. From no selection, any
	 * direction picks box 0. For example, Down, Right, Down, Up gives 0, 1, 9, 1.
	 */
	private void keyAction(int key)
	{
		switch(key)
		{
			case Up:
			{
				if(selection == -1)
					selection = 0;
				else if(selection >= 8 && selection <=15)
					selection -= 8;
				break;
			}
			case Down:
			{
				if(selection == -1)
					selection = 0;
				else if(selection >= 0 && selection <= 7)
					selection += 8;
				break;
			}
			case Left:
			{
				if(selection == -1)
					selection = 0;
				else if(selection>= 1 && selection <= 7|| selection >= 9 && selection <= 15)
					selection--;
				break;
			}
			case Right:
			{
				if(selection == -1)
					selection = 0;
				else if(selection >= 0 && selection <= 6|| selection >= 8 && selection <= 14)
					selection++;
				break;
			}
			case Bomb:
			{
				if(selection != -1)
				{
					triggerButtonAction(selection);
					highlightButton(-1);
					selection = -1;
				}
				break;
			}
			case Detonate:
			{
				// Clears the CustomMenuScreen's presets flag without choosing a preset, and resets
				// the highlight and selection.
				cms.presets = false;
				highlightButton(-1);
				selection = -1;
				break;
			}
		}
	}
	private void highlightButton(int sel)
	{
		for(int i = 0; i < box.length; i++)
		{
			if(i == sel)
			{
				box[i].setFilled(true);
			}
			else
			{
				box[i].setFilled(false);
			}
		}
	}
	/**
	 * -1 means no box is selected; otherwise the value is a box index from 0 to 15.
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

}
