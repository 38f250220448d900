/*
 * Draws a rectangle as four solid bars forming a frame, as one solid fill, or as both, by
 * translating and scaling a shared blank sprite. Sizes come in as fractions of the screen and are
 * turned into screen units once. setScale fills in each piece's half-extents and assignCoordinates
 * places each piece's center around mX, mY, and the size setters rerun both. setXY places the box,
 * and setBlankSprite must be called before the first visible draw.
 */
package com.pelveria.bomberbotfree.menugraphics;

import com.pelveria.bomberbotfree.graphics.Sprite;
import com.pelveria.bomberbotfree.util.App;

import javax.microedition.khronos.opengles.GL10;

public class BoxDraw 
{
	//blank sprite
	private Sprite blankSprite;
	
	 //xy is placed at center
	private float[][] box;
	/**
	 * Each row of box, and fillBox itself, holds centerX, centerY, then the x and y scale factors,
	 * which are half the piece's width and height; rows 0 to 3 are the top, bottom, left and right
	 * bars.
	 */
	private float[] fillBox;
	
	/**
	 * Only the first three entries (RGB) are read; alpha comes from the alpha field.
	 */
	private float[] colorArray = new float[]{0, 0.8f, 0};
	private float[] fillColor = new float[]{0, 0.8f, 0};
	
	private float alpha = 1;
	
	private float mX;
	private float mY;
	
	private float width;
	private float height;
	private float bt;
	
	private boolean filled = false;
	private boolean alwaysBordered = false;
	private boolean visible = true;
	
	private float sWidth = App.screenWidth();
	private float sHeight = App.screenHeight();
	
	public BoxDraw(float widthRatio, float heightRatio, float thicknessRatio)
	{
		this.width = sWidth * widthRatio;
		this.height = sHeight * heightRatio;
		// Thickness is scaled by screen height for all four bars, so horizontal and vertical bars
		// match; on a 480-high screen a ratio of 0.02 gives 9.6.
		this.bt = sHeight * thicknessRatio;
		
		//initialize arrays
		box = new float[4][4];

		fillBox = new float[4];
		
		//set scale
		setScale();
	}
	
	public void setXY(float xCoord, float yCoord)
	{
		this.mX = xCoord;
		this.mY = yCoord;
		
		assignCoordinates();
	}
	
	private void assignCoordinates()
	{
		float tempX = mX;
		// Bars sit inside the outer edge: with mY 100, height 200 and bt 10, the top bar's center
		// is 195, so its outer edge lands at 200.
		float tempY = mY + height / 2 - bt / 2;
		
		//sets top of box
		box[0][0] = tempX;
		box[0][1] = tempY;
		
		//sets bottom of box
		tempY = mY - height / 2 + bt / 2;
		box[1][0] = tempX;
		box[1][1] = tempY;
		
		//sets left side of box
		tempX = mX - width / 2 + bt / 2;
		tempY = mY;
		box[2][0] = tempX;
		box[2][1] = tempY;
		
		//sets right side of box
		tempX = mX + width / 2 - bt / 2;
		box[3][0] = tempX;
		box[3][1] = tempY;
		
		fillBox[0] = mX;
		fillBox[1] = mY;
	}
	
	private void setScale()
	{
		box[0][2] = width / 2;
		box[0][3] = bt / 2;
		box[1][2] = box[0][2];
		box[1][3] = box[0][3];
		box[2][2] = bt / 2;
		box[2][3] = height / 2;
		box[3][2] = box[2][2];
		box[3][3] = box[2][3];
		
		fillBox[2] = box[0][2];
		fillBox[3] = box[2][3];
	}
	
	/**
	 * Unlike the constructor, newBorder is an absolute thickness, not a ratio of the screen
	 * height.
	 */
	public void setThickness(float newBorder)
	{
		this.bt = newBorder;
		
		setScale();
		assignCoordinates();
	}
	
	public void setBlankSprite(Sprite blank)
	{
		this.blankSprite = blank;
	}
	
	public Sprite getBlankSprite()
	{
		return blankSprite;
	}
	
	public void draw(GL10 gl)
	{
		if(visible)
		{
			//draw fill box
			if(filled)
			{
				gl.glColor4f(fillColor[0], fillColor[1], fillColor[2], alpha);
				
				gl.glPushMatrix();
				gl.glLoadIdentity();
				
				gl.glTranslatef(fillBox[0], fillBox[1], 0);
				gl.glScalef(fillBox[2], fillBox[3], 0);
				
				blankSprite.draw(gl, false);
				
				gl.glPopMatrix();
			}
			// The fill is drawn first so the border lands on top; a filled box shows its border
			// only when alwaysBordered is set.
			if(!filled || alwaysBordered)
			{
				gl.glColor4f(colorArray[0], colorArray[1], colorArray[2], alpha);
				
				for(int i = 0; i < box.length; i++)
				{
					gl.glPushMatrix();
					gl.glLoadIdentity();
					
					gl.glTranslatef(box[i][0], box[i][1], 0);
					gl.glScalef(box[i][2], box[i][3], 0);
					
					blankSprite.draw(gl, false);
					
					gl.glPopMatrix();
				}
			}
			
		}
	}
	
	public void setColorArray(float[] colorArray)
	{
		this.colorArray = colorArray;
	}
	
	public void setFillColor(float[] colorArray)
	{
		this.fillColor = colorArray;
	}
	
	public void setAlpha(float newAlpha)
	{
		this.alpha = newAlpha;
	}
	
	public float getWidth()
	{
		return width;
	}
	
	public void setWidth(float widthRatio)
	{
		this.width = sWidth * widthRatio;
		
		setScale();
		assignCoordinates();
	}
	
	public float getHeight()
	{
		return height;
	}
	
	public void setHeight(float heightRatio)
	{
		this.height = sHeight * heightRatio;
				
		setScale();
		assignCoordinates();
	}
	
	public float getX()
	{
		return mX;
	}
	
	public float getY()
	{
		return mY;
	}
	
	public float getThickness()
	{
		return bt;
	}
	
	public float getAlpha()
	{
		return alpha;
	}
	
	public void setFilled(boolean filled)
	{
		this.filled = filled;
	}
	
	public void setVisibility(boolean visible)
	{
		this.visible = visible;
	}
	
	public boolean isVisible()
	{
		return visible;
	}
	
	public void alwaysBordered(boolean bordered)
	{
		this.alwaysBordered = bordered;
	}
	
	public float[] getFillBox()
	{
		return fillBox;
	}
	
	public boolean isFilled()
	{
		return filled;
	}
}
