/*
 * Builds one sprite per character from a 128×128 glyph atlas laid out in 18 columns of 7×12 cells
 * starting at code point 32, and maps each character to its sprite. Both constructors go through
 * createSprite, which finds the character's cell and stores that cell's texture coordinates. Every
 * sprite shares the blank sprite's vertex buffer.
 */
package com.pelveria.bomberbotfree.menugraphics;

import com.pelveria.bomberbotfree.graphics.Sprite;

import java.nio.Buffer;
import java.util.HashMap;

public class TextSpriteHolder 
{
	private static final int charOffset = 32;
	private Sprite[] sprite;
	private Sprite blankSprite;
	private static final int width = 128;
	private static final int height = 128;
	/**
	 * These are the cell size in texels; 12/7 matches the ratio constant.
	 */
	private static final int xOffset = 7;
	private static final int yOffset = 12;
	private static final int columns = 18;
	private static final int rows = 6;
	
	/*proper spacing values*/
	public static final float descent = 1.0F/6.0F;
	public static final float ascent = 4.0F/6.0F;
	//glyph cell height to width
	public static final float ratio = 1.7142857F;
	
	private HashMap<Character, Integer> spriteMap = new HashMap<Character, Integer>();
	
	private static final char lineBreak = '\n';
	
	public TextSpriteHolder(String characters, int resourceID, Sprite blankSprite, int height)
	{
		this.blankSprite = blankSprite;
		sprite = new Sprite[characters.length()];
		
		Buffer vBuffer = blankSprite.getVBuffer();
		String charString = "";
		
		for(int i = 0; i < characters.length(); i++)
		{
			char newLetter = characters.charAt(i);
			
			createSprite(i, newLetter, resourceID, vBuffer, height);
			
			charString += newLetter;
		}
	}
	
	/**
	 * Each row is an inclusive range [first, last], so {{'0','9'}} yields ten sprites.
	 */
	public TextSpriteHolder(char[][] characters, int resourceID, Sprite blankSprite, int height)
	{
		this.blankSprite = blankSprite;
		
		int length = 0;
		
		for(int i = 0; i < characters.length; i++)
			length += (characters[i][1] - characters[i][0]) + 1;
		
		sprite = new Sprite[length];
		
		String charString = "";
		
		Buffer vBuffer = blankSprite.getVBuffer();
		int index = 0;
		
		for(int i = 0; i < characters.length; i++)
		{
			for(int j = characters[i][0]; j <= characters[i][1]; j++)
			{
				char newLetter = (char)j;
				
				createSprite(index, newLetter, resourceID, vBuffer, height);
				index++;
				
				charString += newLetter;
			}
		}
	}
	
	private void createSprite(int index, char letter, int resourceID, Buffer vBuffer, int spriteHeight)
	{
		// For 'A' (65) the offset 33 gives row 1 and column round((33/18 - 1)*18) = 15, so u spans
		// 105/128 to 112/128 and v spans 12/128 to 24/128.
		float newCharacter = letter - charOffset;
		int ypos = (int)(newCharacter / columns);
		int xpos = Math.round((newCharacter / columns - ypos) * columns);
		
		float[] uvArray = new float[]{xpos * xOffset / (float)width, (xpos + 1) * xOffset / (float)width, 
				   					  ypos * yOffset / (float)height, (ypos + 1) * yOffset / (float)height};
		sprite[index] = new Sprite(uvArray, vBuffer, spriteHeight);
		sprite[index].setResourceID(resourceID);
		
		// A repeated character overwrites its earlier mapping, so lookups return the last sprite
		// made for it.
		spriteMap.put(letter, index);
	}
	
	public Sprite getSprite(char letter)
	{
		// For a character that was never mapped, get returns null, and unboxing it to int throws
		// NullPointerException.
		int index = spriteMap.get(letter);
	
		return sprite[index];
	}
	
	public Sprite[] getSprites()
	{
		return sprite;
	}
	
	public Sprite getBlankSprite()
	{
		return blankSprite;
	}
	
	private void log(String line)
	{
	}
}
