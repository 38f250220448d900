/*
 * Paints a solid fill behind the BoxDraw frame whenever the box is visible, using this class's own
 * fillColor, black by default, and the shared alpha.
 */
package com.pelveria.bomberbotfree.menugraphics;

import com.pelveria.bomberbotfree.graphics.Sprite;

import javax.microedition.khronos.opengles.GL10;

public class PopUpBox extends BoxDraw
{
	private float[] fillColor = new float[]{0, 0, 0};
	
	public PopUpBox(float width, float height, float thickness)
	{
		super(width, height, thickness);
	}
	
	public void draw(GL10 gl)
	{
		if(super.isVisible())
		{
			gl.glColor4f(fillColor[0], fillColor[1], fillColor[2], super.getAlpha());
			
			gl.glPushMatrix();
			gl.glLoadIdentity();
			
			float[] fillBox = super.getFillBox();
			Sprite blankSprite = super.getBlankSprite();
			
			gl.glTranslatef(fillBox[0], fillBox[1], 0);
			gl.glScalef(fillBox[2], fillBox[3], 0);
			
			blankSprite.draw(gl, false);
			
			gl.glPopMatrix();
		}
		
		super.draw(gl);
	}
	
	/**
	 * The override points fill color at this class's field, so BoxDraw's own fill color, used when
	 * setFilled is on, keeps its default.
	 */
	@Override
	public void setFillColor(float[] colorArray)
	{
		this.fillColor = colorArray;
	}
}
