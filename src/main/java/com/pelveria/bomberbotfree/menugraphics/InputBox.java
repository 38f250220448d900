/*
 * Pairs a TextTexture with a BoxDraw frame to make an entry field sized by a formatted-number
 * placeholder. setXY centers both on one point and builds the hit box, which stays null until
 * then. setSprites must run before draw, which paints the frame first and then the text.
 */
package com.pelveria.bomberbotfree.menugraphics;

import com.pelveria.bomberbotfree.graphics.Sprite;
import com.pelveria.bomberbotfree.util.App;
import com.pelveria.bomberbotfree.util.GraphicUtil;
import com.pelveria.bomberbotfree.util.HitBoxer;

import javax.microedition.khronos.opengles.GL10;

public class InputBox 
{
	private BoxDraw box;
	private TextTexture text;
	
	private int charLimit;
	private int precision;
	private float[] hitbox;
	
	/**
	 * These are the fill while highlighted, the border while not highlighted, and the border while
	 * highlighted; BoxDraw reads only the RGB entries.
	 */
	private float[] hlColor = new float[]{0, 0.1f, 0, 1};
	private float[] dbColor = new float[]{0, 0.3f, 0, 1};
	private float[] hlbColor = new float[]{0, 1, 0, 1};
	
	private boolean highLighted;
	private boolean visible = true;
	
	private String id = null;
	
	private float mX;
	private float mY;
	
	private float width;
	private float height;
	private float sWidth = App.screenWidth();
	private float sHeight = App.screenHeight();
	
	public InputBox(float boxWidth, int charLimit, int decimalPlaces)
	{
		this.width = sWidth * boxWidth;
		this.charLimit = charLimit;
		this.precision = decimalPlaces;
		
		//create elements
		createElements();
	}
	
	private void createElements()
	{
		// The placeholder fixes the text's size: charLimit 5 with precision 2 gives exponent 1 and
		// "10.00", and charLimit 4 with precision 0 gives exponent 3 and "1000", both charLimit
		// characters long.
		int defaultPrecision = charLimit;
		
		if(precision != 0)
			defaultPrecision = charLimit - (precision + 1); 
		
		defaultPrecision -= 1;
		float defaultNum = (float)Math.pow(10, defaultPrecision);
		String defaultString = String.format("%." + precision + "f" , defaultNum);
		
		text = new TextTexture(defaultString);
		text.setBoxed(true);
		text.setWidth(width / sWidth);
		
		// BoxDraw multiplies by screen size again, so the text's measured sizes are turned back
		// into ratios here.
		float boxWidth = text.getWidth() / sWidth;
		float boxHeight = text.getHeight() / sHeight;
		height = text.getHeight();
		float boxThickness = text.getBoxThickness() / sHeight;
		
		box = new BoxDraw(boxWidth, boxHeight, boxThickness);
		box.alwaysBordered(true);
		box.setFillColor(hlColor);
		box.setColorArray(dbColor);
	}
	
	private void generateHitBox()
	{
		// Center plus half-extents, where height is the text's measured height but width is the
		// requested one.
		hitbox = HitBoxer.getHitBox(new float[]{mX, mY, width / 2, height / 2});
	}
	
	public String getString()
	{
		return text.getString();
	}
	
	public float[] getHitBox()
	{
		return hitbox;
	}
	
	public void setID(String id)
	{
		this.id = id;
	}
	
	public String getID()
	{
		return id;
	}
	
	private void centerText()
	{
		text.setBoxed(true);
		// Re-applies the current position so the new string is laid out around the same point,
		// with boxing on only during the call, as in setXY.
		text.setXY(text.getX(), text.getY());
		text.setBoxed(false);
	}
	
	public void setText(String line)
	{
		text.setText(line);
		
		centerText();
	}
	
	public void setXY(float xCoord, float yCoord)
	{
		this.mX = xCoord;
		this.mY = yCoord;
		
		text.setBoxed(true);
		text.setXY(xCoord, yCoord);
		box.setXY(xCoord, yCoord);
		text.setBoxed(false);
		
		generateHitBox();
	}
	
	public void setHighLighted(boolean hl)
	{
		this.highLighted = hl;
		
		box.setFilled(hl);
		
		// The box stays always bordered, so the highlight shows as the fill appearing and the
		// border brightening.
		if(highLighted)
			box.setColorArray(hlbColor);
		else
			box.setColorArray(dbColor);
	}
	
	public boolean isHighLighted()
	{
		return highLighted;
	}
	
	public void setVisibility(boolean visible)
	{
		this.visible = visible;
	}
	
	public boolean isVisible()
	{
		return visible;
	}
	
	public float getX()
	{
		return mX;
	}
	
	public float getY()
	{
		return mY;
	}
	
	public float getHeight()
	{
		return height;
	}
	
	public float getWidth()
	{
		return width;
	}
	
	public void setSprites(TextSpriteHolder holder)
	{
		Sprite blank = holder.getBlankSprite();
		
		box.setBlankSprite(blank);
		text.setTextSpriteHolder(holder);
	}
	
	public void draw(GL10 gl, int textureID)
	{
		if(visible)
		{
			GraphicUtil.beginDrawing(gl, false);
			box.draw(gl);
			
			//draw text
			GraphicUtil.beginDrawing(gl, true);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureID);
			text.drawText(gl);
		}
	}
}
