/*
 * Lays out text over several lines, splitting on newline characters and skipping tab characters,
 * which get no glyph slot. setupArrays records where each line starts in the glyph array, and
 * calculateLongestLine turns that into per-line counts and the longest line. assignCoordinates
 * then places every glyph center row by row under the chosen justification. A non-null box array
 * in TextTexture marks the text as boxed; createBoxArray frames it from the same layout values,
 * and the width and height methods switch formulas on it.
 */
package com.pelveria.bomberbotfree.menugraphics;

import com.pelveria.bomberbotfree.graphics.Sprite;
import com.pelveria.bomberbotfree.util.App;

import javax.microedition.khronos.opengles.GL10;

public class MultiLineText extends TextTexture
{
	private static final char lineBreak = '\n';
	private static final char symbolSentinal = '\t';
	
	/**
	 * lineIndex[k] is the glyph index where line k+1 starts, which is the count of drawable
	 * characters before the k-th newline; charCount holds each line's glyph count.
	 */
	private int[] lineIndex;
	private int[] charCount;
	
	private int longest = 0;
	private int lineCount = 1;
	private int justification = 0;
		
	private static final int Center = 0;
	private static final int Left = 1;
	
	private float mX;
	private float mY;
	private float sWidth;
	private float sHeight;
	
	public MultiLineText(String line)
	{
		//call super constructor
		super(line);
		
		//setup other arrays
		setupArrays(line);
				
		sWidth = App.screenWidth();
		sHeight = App.screenHeight();
		
		calculateLongestLine();
	}
	
	/**
	 * For "AB\nC\tD" the first pass finds one break and four glyphs, and the second pass gives
	 * lineIndex {2}.
	 */
	private void setupArrays(String line)
	{
		int lineTotal = 0;
		int charTotal = 0;
		
		//count line breaks and drawable chars
		for(int i = 0; i < line.length(); i++)
		{
			char nextCharacter = line.charAt(i);
			
			if(nextCharacter == lineBreak)
				lineTotal++;
			else if(nextCharacter != symbolSentinal)
				charTotal++;
		}
		
		//set up lineIndex array, empty for a single line
		lineIndex = new int[lineTotal];
		lineTotal = 0;
		
		//set up super drawArray with total number of chars
		super.setDrawArray(new float[charTotal][4]);
		charTotal = 0;
		
		for(int i = 0; i < line.length(); i++)
		{
			char newChar = line.charAt(i);
			
			if(newChar == lineBreak)
			{
				lineIndex[lineTotal] = charTotal;
				lineTotal++;
			}
			else if(newChar != symbolSentinal)
			{
				charTotal++;
			}
		}
	}
	
	public void setText(String newLine)
	{
		// setupArrays replaces the draw array and calculateLongestLine reads that array's length,
		// so this order is needed.
		super.setText(newLine);
		
		setupArrays(newLine);
		calculateLongestLine();
		
		super.setScale(true);
	}
	
	@Override
	public void setXY(float xCoord, float yCoord)
	{
		this.mX = xCoord;
		this.mY = yCoord;
		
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
	
	@Override
	public void assignCoordinates()
	{
		float x = 0;
		float charSize = super.getCharSize();
		
		float yIncrement = charSize * TextSpriteHolder.ratio;
		float fullLength = lineCount * charSize * TextSpriteHolder.ratio;
		float fullWidth = longest * charSize;
		
		//set temp x coordinate
		switch(justification)
		{
		case Center:
			// Centers a line of n glyphs on mX: with mX 100, charSize 10 and 4 glyphs the centers
			// are 85, 95, 105 and 115.
			x = mX - charCount[0] * charSize / 2 + charSize / 2;
			break;
		case Left:
			x = mX - fullWidth / 2 + charSize / 2;
			break;
		}
		
		// The first row's center sits half a row below the block's top: with 3 lines and charSize
		// 10 the block is about 51.4 tall and the row is at mY + 17.1.
		float y = mY + fullLength / 2 - yIncrement / 2;
		float[][] drawArray = super.getDrawArray();
		
		//loop through letter draw array
		for(int i = 0, index = 0; i < drawArray.length; i++)
		{
			// On reaching the next line's first character, the text drops one line and x is reset;
			// an empty line drops one more. fullLength / lineCount equals yIncrement.
			while(index < lineIndex.length && lineIndex[index] == i)
			{
				y -= fullLength / lineCount;
				index++;
				
				//adjust x based on justification setting
				switch(justification)
				{
				case Center:
					x = mX - charCount[index] * charSize / 2 + charSize / 2;
					break;
				case Left:
					x = mX - fullWidth / 2 + charSize / 2;
					break;
				}
			}
			
			drawArray[i][0] = x;
			drawArray[i][1] = y;
			
			x += charSize;
		}
		
		// The frame depends on mX, mY and the line sizes, so it is rebuilt whenever the glyphs
		// move.
		if(super.getBoxArray() != null)
		{
			createBoxArray();
		}
	}
	
	@Override
	public void setBoxed(boolean boxed)
	{
		//generate blank BoxArray
		if(boxed)
		{
			// A non-null box array is what marks this text as boxed for the width, height and
			// layout code.
			super.setBoxArray(new float[4][4]);
			createBoxArray();
		}
		else
		{
			super.setBoxArray(null);
		}
	}
	
	public void setLineIndex(int[] index)
	{
		// Glyph positions are not recomputed here; the next setXY or assignCoordinates applies the
		// new breaks.
		this.lineIndex = index;
		
		calculateLongestLine();
	}
	
	public float getWidth()
	{
		float[][] boxArray = super.getBoxArray();
		
		if(boxArray == null)
		{
			return longest * super.getCharSize();
		}
		
		// The distance between the side-bar centers plus one thickness is the outer width,
		// longest*charSize + 3*thickness.
		return boxArray[3][0] - boxArray[2][0] + super.getBoxThickness();
	}
	
	public float getHeight()
	{
		float[][] boxArray = super.getBoxArray();
		
		if(boxArray == null)
		{
			return lineCount * super.getCharSize() * TextSpriteHolder.ratio;
		}
		
		return boxArray[0][1] - boxArray[1][1] + super.getBoxThickness();
	}
	
	public void setWidth(float widthRatio)
	{
		if(super.getBoxArray() == null)
		{
			float newCharSize = sWidth * widthRatio / longest;
			
			setCharSize(newCharSize);
		}
		else
		{
			float boxWidth = super.getBoxRatio();
			// The built box spans the longest line and three thicknesses (see getWidth), so this
			// solves longest*charSize + 3*buffer = W with buffer = boxRatio*charSize. For example,
			// W=330, longest=8 and boxRatio=1 give charSize 30 and buffer 30.
			float buffer = sWidth * widthRatio * boxWidth / (longest + boxWidth * 3);
			float newCharSize = (sWidth * widthRatio - buffer * 3) / longest;
			
			setCharSize(newCharSize);
		}
	}
	
	public void setHeight(float heightRatio)
	{
		if(super.getBoxArray() == null)
		{
			float newCharSize = sHeight * heightRatio / lineCount / TextSpriteHolder.ratio;
			
			setCharSize(newCharSize);
		}
		else
		{
			float boxWidth = super.getBoxRatio();
			// For a single line this reduces to charSize = H / (2*boxRatio + ratio) with buffer =
			// boxRatio*charSize.
			float buffer = sHeight * heightRatio * boxWidth / ((boxWidth * 2 + TextSpriteHolder.ratio) * lineCount);
			float newCharSize = (sHeight * heightRatio - buffer * 2) / lineCount / TextSpriteHolder.ratio;
			
			setCharSize(newCharSize);
		}
	}
	
	public void setJustification(int justifyType)
	{
		this.justification = justifyType;
	}
	
	public int getJustification()
	{
		return justification;
	}
	
	private void calculateLongestLine()
	{
		// For "AB\nC\tD", lineIndex {2} gives charCount {2, 2}, longest 2 and lineCount 2; the
		// last line's count is the glyph total minus the last break index.
		lineCount = lineIndex.length + 1;
		charCount = new int[lineCount];
		longest = 0;
		int lastLen = 0;
		
		int i = 0;
		
		while(i < lineIndex.length)
		{
			int len = lineIndex[i] - lastLen;
			charCount[i++] = (short)len;
			
			if(len > longest)
			{
				longest = len;
			}
			
			lastLen = lineIndex[i - 1];
		}
		
		int len = super.getDrawArray().length - lastLen;
		charCount[i++] = (short)len;
		
		//check final len
		if(len > longest)
		{
			longest = len;
		}
	}
	
	@Override
	public void drawBox(GL10 gl)
	{
		if(super.getVisibility())
		{
			float[] colorArray = super.getColorArray();
			float alpha = super.getAlpha();
			Sprite blankSprite = super.getBlankSprite();
			
			gl.glColor4f(colorArray[0], colorArray[1], colorArray[2], alpha);
			
			// Inverted mode draws one solid rectangle over the whole text area, boxed or not,
			// instead of the four bars.
			if(super.isInverted())
			{
				float[] invertBox = new float[]{mX, mY, getWidth() / 2, getHeight() / 2};
				
				gl.glPushMatrix();
				gl.glLoadIdentity();
				
				gl.glTranslatef(invertBox[0], invertBox[1], 0);
				gl.glScalef(invertBox[2], invertBox[3], 0);
				
				blankSprite.draw(gl, false);
				
				gl.glPopMatrix();
			}
			else
			{				
				float[][] boxArray = super.getBoxArray();
				
				if(boxArray != null)
				{
					for(int i = 0; i < boxArray.length; i++)
					{
						gl.glPushMatrix();
						gl.glLoadIdentity();
						
						gl.glTranslatef(boxArray[i][0], boxArray[i][1], 0);
						gl.glScalef(boxArray[i][2], boxArray[i][3], 0);
						
						blankSprite.draw(gl, false);
						
						gl.glPopMatrix();
					}
				}
			}
		}
	}
	
	private void createBoxArray()
	{
		float[][] boxArray = super.getBoxArray();
		float charSize = super.getCharSize();
		float bt = super.getBoxThickness();
		float yIncrement = charSize * TextSpriteHolder.ratio;
		// inc2 is vertical padding beyond the outer row centers, equal to 0.8 of the ascent share
		// of one row height.
		float inc2 = TextSpriteHolder.ratio * charSize * (0.8f * TextSpriteHolder.ascent);
		float fullLength = lineCount * charSize * TextSpriteHolder.ratio;
		float fullWidth = longest * charSize;
				
		float tempX = mX;
		// The top bar's inner edge lies inc2 above the first row's center; the bottom bar mirrors
		// this below the last row.
		float tempY = mY + fullLength / 2 - yIncrement / 2 + inc2 + bt / 2;
		
		//sets top of box
		boxArray[0][0] = tempX;
		boxArray[0][1] = tempY;
		boxArray[0][2] = fullWidth / 2 + bt / 2;
		boxArray[0][3] = bt / 2;
		
		//sets bottom of box
		tempY = mY - fullLength / 2 + charSize * TextSpriteHolder.ratio / 2 - inc2 - bt / 2;
		boxArray[1][0] = tempX;
		boxArray[1][1] = tempY;
		boxArray[1][2] = boxArray[0][2];
		boxArray[1][3] = boxArray[0][3];
		
		// inc2 is reused as half the gap between the top and bottom bar centers, so side bars
		// centered between them with half-height inc2 + bt/2 reach both bars' outer edges.
		inc2 = (boxArray[0][1] - boxArray[1][1]) / 2;
				
		//sets left side of box
		tempX = mX - fullWidth / 2 - bt;
		// The horizontal bars end bt/2 past the text on each side, which is exactly where these
		// side bars, centered bt past the text, begin.
		tempY = boxArray[1][1] + inc2;
		boxArray[2][0] = tempX;
		boxArray[2][1] = tempY;
		boxArray[2][2] = bt / 2;
		boxArray[2][3] = inc2 + bt / 2;
		
		//sets right side of box
		tempX = mX + fullWidth / 2 + bt;
		boxArray[3][0] = tempX;
		boxArray[3][1] = tempY;
		boxArray[3][2] = boxArray[2][2];
		boxArray[3][3] = boxArray[2][3];
	}
}
