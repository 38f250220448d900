/*
 * Adds nothing to PopUpBox; the constructor forwards the three size ratios.
 */
package com.pelveria.bomberbotfree.menugraphics;

public class DialogBox extends PopUpBox
{
	public DialogBox(float boxWidth, float boxHeight, float boxThickness)
	{
		super(boxWidth, boxHeight, boxThickness);
	}
}
