package com.pelveria.bomberbotfree.menugraphics;

import com.pelveria.bomberbotfree.graphics.Sprite;
import com.pelveria.bomberbotfree.util.App;

import javax.microedition.khronos.opengles.GL10;

public class TextTexture
{
	private static final char lineBreak = '\n';
	private TextSpriteHolder spriteHolder;

	private String textString; 
	private float[][] drawArray;
	private float[][] boxArray = null;
	private float[] colorArray = {0.0f,0.8f,0.0f};
	private float alpha = 1f;
	private float mX, mY;										
	private float charSize = 10.0f; 
	private float boxRatio =  0.15f; 				//Ratio of the box lines to image size
	/**
	 * Computed from the initial values (0.15*10 = 1.5); calculateBoxThickness keeps it in step
	 * afterwards.
	 */
	private float boxThickness = boxRatio * charSize;
	private boolean inverted = false; 					//Draw as inverted.
	private boolean visible = true;
	private float sWidth, sHeight;

	public TextTexture(String initTextString)
	{	
		textString = checkText(initTextString); 
		// Line breaks get an entry too, so the array length is the full string length.
		drawArray = new float[textString.length()][4]; 	// len = # of chars in string, 0 = x, 1 = y, 2 and 3 = scale factors
		sWidth = App.screenWidth();
		sHeight = App.screenHeight();
	}

	// Replace characters outside printable ASCII (line breaks excepted) with '?'
	private String checkText(String stringIn)
	{
		for (int i = 0; i < stringIn.length(); i++)
		{
			char tempChar = stringIn.charAt(i);
			if (tempChar != lineBreak)
			{
				if (tempChar < 32 || tempChar > 126)
					stringIn = stringIn.replace(tempChar, '?');
			}
		}
		return stringIn;
	}

	public void setXY(float X, float Y)
	{
		mX = X;		
		mY = Y;
		assignCoordinates();
	}


	public void assignCoordinates() 
	{
		//All characters are laid out on a single row centered on mX; line breaks don't change the y-coordinate.

		float xStart;
		float rowNum; 

		// The first center sits half a character in from the left edge. For mX=100, 4 chars,
		// charSize=10: centers 85, 95, 105, 115, spanning 80 to 120.
		xStart = mX - (drawArray.length * charSize )/2 + charSize/2;
		rowNum = mY;

		for (int j = 0; j< drawArray.length; j++)
		{
			drawArray[j][0] = xStart;

			drawArray[j][1] = rowNum;
			xStart = xStart + charSize;  
		}

		if (boxArray != null)
			createBoxArray();
	}


	public void setText(String textIn)
	{
		this.textString = checkText(textIn);

		// The new array is laid out again at the current position, and a box follows its width.
		drawArray = new float[textString.length()][4];	//Takes new assigned text and changes draw array length to match what will be drawn

		setScale(true);
	}


	public float getWidth()
	{
		if (boxArray == null)
			return drawArray.length * charSize;
		else
			return boxArray[3][0] - boxArray[2][0] + boxThickness;
	}

	public float getHeight()
	{
		if (boxArray == null)
			return 1*charSize*1.7142857f;
		else
			return boxArray[0][1] - boxArray[1][1] + boxThickness;
	}

	public float getAscent()
	{	
		return 1*charSize*1.7142857f *(2f/3f);
	}

	public float getDescent()
	{	
		return 1*charSize*1.7142857f *(1f/6f);
	}

	public float getX()
	{
		return mX;
	}

	public float getY()
	{
		return mY;
	}


	public void setCharSize(float sizeIn)
	{
		charSize = sizeIn;
		// The thickness follows the size first, so a box that setScale(true) rebuilds uses it.
		calculateBoxThickness();
		setScale(true);	
	}

	public void setWidth(float width)
	{
		if(! (boxArray == null) )
		{
			float newCharSize;
			// The built box spans the characters and three thicknesses (see getWidth). With W =
			// sWidth*width, n characters and ratio r, this split gives n*charSize + 3*r*charSize =
			// W. For W=100, n=4, r=0.15: boxSize ≈ 3.38, charSize ≈ 22.47, and the later thickness
			// 0.15*22.47 ≈ 3.37 equals boxSize.
			float boxSize = (sWidth * width) * boxRatio / (3*boxRatio + drawArray.length);
			newCharSize = (sWidth * width - (3*boxSize))/ drawArray.length;
			setCharSize(newCharSize);
		}

		else
		{
			setCharSize(sWidth * width / drawArray.length);
		}

	}

	public void setHeight(float height)
	{
		if(! (boxArray == null) )
		{
			float newCharSize;
			// Same split vertically: 1.7142857*charSize plus two box thicknesses fills
			// sHeight*height.
			float boxSize = (sHeight * height) * (boxRatio) / (2*boxRatio + 1.7142857f);
			newCharSize = ( sHeight * height - 2*boxSize) / 1.7142857f;
			setCharSize(newCharSize);
		}
		else
			setCharSize(sHeight * height / 1.7142857f); 


	}



	public float getCharSize()
	{
		return charSize;
	}

	public void setScale(boolean assignCoordFlag)
	{
		float textScaleX = charSize/2;	
		float textScaleY = charSize/2;
		textScaleY *= 1.7142857f;  //character height-to-width ratio
		for (int i = 0; i < drawArray.length; i++) 
		{
			// Scale factors are half extents, like the halves used for the box sides and the
			// inverted fill.
			drawArray[i][2] = textScaleX;
			drawArray[i][3] = textScaleY;
		}
		if (assignCoordFlag)
			assignCoordinates();	
	}

	public void setColor(float R, float G, float B, float alphaIn)
	{
		colorArray[0] = R;
		colorArray[1] = G;
		colorArray[2] = B;
		alpha = alphaIn;
	}

	public float[] getColorArray()
	{
		// Returns the live array, so changes by the caller alter the drawn color.
		return colorArray;
	}

	public void setAlpha(float alphaIn)
	{
		alpha = alphaIn;
	}

	public float getAlpha()
	{
		return alpha;
	}

	public void setInverted(boolean invertedIn)
	{
		inverted = invertedIn;
	}

	public boolean isInverted()
	{
		return inverted;
	}

	public void setVisibility(boolean setVis)
	{
		visible = setVis;
	}

	public boolean getVisibility()
	{
		return visible;
	}

	public String getString()
	{
		return textString;
	}


	public float[][] getDrawArray()
	{
		return drawArray;
	}

	public void setDrawArray(float[][] drawArrayIn)
	{
		drawArray = drawArrayIn;
	}

	public float[][] getBoxArray()
	{
		return boxArray;
	}

	public void setBoxThicknessRatio(float ratioIn)
	{
		boxRatio = ratioIn;
		calculateBoxThickness();
	}

	private void calculateBoxThickness()
	{
		boxThickness = boxRatio * charSize;
	}

	public float getBoxThickness()
	{
		return boxThickness;
	}

	public void setBoxed(boolean boxedIn)
	{
		if (boxedIn)
		{
			boxArray = new float [4][4]; //4 box sides
			createBoxArray();	
		}
		else
			boxArray = null;
	}

	private void createBoxArray()
	{
		float sideWidth = charSize;
		float sideHeight = charSize*1.7142857f;
		float boxWidth = sideWidth * drawArray.length;

		int boxLocRatio =2;

		//Draw (x,y,width,height)
		boxArray[0][0] = mX;   																	//Top
		boxArray[0][1] = mY + boxLocRatio * 0.26666668f * sideHeight + boxThickness/2;
		boxArray[0][2] = boxWidth/2 + boxThickness/2;
		boxArray[0][3] = boxThickness/2;

		boxArray[1][0] = mX;   																	//Bottom
		boxArray[1][1] = mY - boxLocRatio * 0.26666668f * sideHeight - boxThickness/2;
		boxArray[1][2] = boxWidth/2 + boxThickness/2;
		boxArray[1][3] = boxThickness/2;		

		float sideBoxHeight =  (boxArray[0][1] - boxArray[1][1])/2;								//left/right halfway between top/bottom
		boxArray[2][0] = mX - boxWidth/2 - boxThickness;   										//Left
		boxArray[2][1] = boxArray[1][1] + sideBoxHeight;	
		boxArray[2][2] = boxThickness/2;
		boxArray[2][3] = boxThickness/2 + sideBoxHeight;

		boxArray[3][0] = mX + boxWidth/2 + boxThickness;   	
		boxArray[3][1] = boxArray[1][1] + sideBoxHeight;//Right
		boxArray[3][2] = boxThickness/2;
		boxArray[3][3] = boxThickness/2 + sideBoxHeight;
	}
	
	public void setBoxArray(float[][] boxArrayIn)
	{
		boxArray = boxArrayIn; 
	}
	
	public float getBoxRatio()
	{	return boxRatio;	}
	
	public void drawBox(GL10 gl)
	{
		if (visible)
		{
			// setTextSpriteHolder must be called before drawing, since spriteHolder starts null.
			Sprite blankSprite = spriteHolder.getBlankSprite();
			
			gl.glColor4f(colorArray[0], colorArray[1], colorArray[2], alpha);
			if(inverted)  // fill the whole text area
			{
				float[] tempBoxPositions = {mX, mY, getWidth()/2 , getHeight()/2};
				gl.glPushMatrix();
				// Identity load places the sprite in absolute coordinates; push and pop restore
				// the caller's matrix.
				gl.glLoadIdentity();
				gl.glTranslatef(tempBoxPositions[0],tempBoxPositions[1],0 );   
				gl.glScalef(tempBoxPositions[2],tempBoxPositions[3],0 );			
				blankSprite.draw(gl, false);
				gl.glPopMatrix();	            	
			}
			else
			{
				if(! (boxArray == null))
				{
					for(int i = 0; i < boxArray.length; i++)
					{
						gl.glPushMatrix();
						gl.glLoadIdentity();
						gl.glTranslatef(boxArray[i][0],boxArray[i][1],0 );   
						gl.glScalef(boxArray[i][2],boxArray[i][3],0 );			
						blankSprite.draw(gl, false);
						gl.glPopMatrix();
					}
				}
			}
		}
	}
	
	public void setTextSpriteHolder(TextSpriteHolder holderIn)
	{
		spriteHolder = holderIn;
	}
	
	public Sprite getBlankSprite()
	{
		return spriteHolder.getBlankSprite();
	}

	
	public void drawText(GL10 gl)
	{
		if (visible)
		{
			if (inverted == false)
				gl.glColor4f(colorArray[0], colorArray[1], colorArray[2], alpha);
			else
				gl.glColor4f(0, 0, 0, alpha);
			// k indexes drawArray apart from i, because skipped line breaks do not advance it.
			int k = 0;

			//Match each character in the string with its corresponding sprite
			for (int i = 0; i < textString.length(); i++) 	//for all chars in the character array
			{
				char tempGetChar = textString.charAt(i);    
				if(tempGetChar != 0x0A) //Line breaks are not drawn
				{
					gl.glPushMatrix();
					gl.glLoadIdentity();
					gl.glTranslatef(drawArray[k][0],drawArray[k][1],0 );   
					gl.glScalef(drawArray[k][2],drawArray[k][3],0 );			
					spriteHolder.getSprite(tempGetChar).draw(gl, true);
					k++;
					gl.glPopMatrix();
				}
			}
		}
	}
	
}
