package com.pelveria.bomberbotfree.game;

public class ItemBlock {

	public int id;
	public int type;
	public int hiddenType = -1; // None
	public float x;
	public float y;
	public int tileNumber;
	public int player = -1;
	public boolean visible = false;

	
	// Parameters: id, Model constant, x, y, tile number
	public ItemBlock(int mainID, int Type, float posX, float posY, int tileNum) {
		id = mainID;
		type = Type;
		x = posX;
		y = posY;
		tileNumber = tileNum;
	}
	
}
