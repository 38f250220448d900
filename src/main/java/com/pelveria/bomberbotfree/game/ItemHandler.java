/*
 * Builds, restores and draws the power-up items hidden under soft blocks. createItems either scans
 * the tile state array for soft-block tiles and deals them a per-level random mix of item types,
 * or rebuilds the items from a packed byte array; both hand the resulting ItemBlock array to the
 * physics object. drawItems then renders visible items and the burn frames of decaying tiles,
 * using sprites cut from two texture sheets in createSprites. Tile state and tile coordinates come
 * from Main and are read on every draw.
 */
package com.pelveria.bomberbotfree.game;

import com.pelveria.bomberbotfree.GameConstants;
import com.pelveria.bomberbotfree.Main;
import com.pelveria.bomberbotfree.R;
import com.pelveria.bomberbotfree.graphics.Sprite;
import com.pelveria.bomberbotfree.graphics.TextureUtil;
import com.pelveria.bomberbotfree.util.App;
import com.pelveria.bomberbotfree.util.ByteFactory;
import com.pelveria.bomberbotfree.util.Logger;
import com.pelveria.bomberbotfree.util.RandomUtil;

import java.nio.Buffer;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class ItemHandler {
	private ItemBlock[] itemBlocks;
	private Random ran = new Random();
	private Sprite[] burn, item;
	/**
	 * Row 0 holds the x and row 1 the y coordinate of each tile index.
	 */
	private float[][] tileXYArray;
	/**
	 * Per-tile state codes from Main, scanned for soft-block tiles and for item decay states.
	 */
	private byte[] stateArray;
	/**
	 * Half of one twelfth of the screen height, e.g. 720 / 12 / 2 = 30.
	 */
	private float scale;
	private Main main;
	/**
	 * Burn frame for the tile being drawn; only drawItems reads or writes it.
	 */
	private int drawIndex;
	
	/**
	 * Type codes double as indexes into the item sprite array; codes from ReverseControls to
	 * RandomStats appear only as hidden types behind Blank.
	 */
	public static final int PowerUp = 0, BombUp = 3,
	SpeedUp = 4, PowerDown = 1, PowerMax = 2,
	KickGet = 5, PunchGet = 6, PenetrationUp = 7,
	C4Get = 8, QuantumGet = 9, Blank = 10,
	ReverseControls = 11, ShitBombs = 12, NoBombs = 13,
	BombsDown = 14, RandomBombs = 15, SnailSpeed = 16,
	SuperSpeed = 17, RandomStats = 18;
	public static final float VirusDuration = 15f;
	/**
	 * Level numbers that get no random item mix in getItems.
	 */
	private final int Hockey = 6, GreyMap = 7;
	
	public ItemHandler(Main main) {
		this.main = main;
		stateArray = main.getStateArray();
		tileXYArray = main.getTileXYArray();
		scale = (App.screenHeight()/12f/2f);
		this.createSprites(main);
	}
	public void createItems () {
		int[] temp = new int[101];
		int index = 0;
		// Checks the first 143 tile states and records each soft-block tile index.
		for (int fori = 0; fori < 143; fori++) {
			if (stateArray[fori] == GameConstants.SoftBlockSpace0) {
				temp[index] = fori;
				index++;
			}
		}
				// With no soft blocks, or on the Hockey level, the tile list is the single entry
				// -1, which still yields one block.
				if (main.getLevel() != Hockey && index > 0) {
					int[] temp2 = new int[index];
					System.arraycopy(temp, 0, temp2, 0, temp2.length);
					itemBlocks = getItems(temp2);
				}
				else itemBlocks = getItems(new int[]{-1});
		main.getPhysics().setItems(itemBlocks);
	}
	
	private ItemBlock[] getItems(int[] input) {
		// Shuffling the tiles decides which soft block gets which type from amounts.
		RandomUtil.shuffleArray(input); //to remove visible patterns in drops.
		int[] amounts;
		switch (main.getLevel()) {
			case 0:
				amounts = generateItemArray(rng(6, 12), rng(5, 10), rng(0, 4), rng(0, 1), rng(4, 8), rng(3,5), rng(3,5), rng(0,3), 0, quantumCount(.2), rng(0,4));
			break;
			case 1:
				amounts = generateItemArray(rng(6, 12), rng(5, 10), rng(0, 4), rng(0, 2), rng(4, 8), rng(3,5), rng(3,5), rng(0,4), rng(2,4), rng(0,2), rng(2,6));
			break;
			case 2:
				amounts = generateItemArray(rng(6, 12), rng(5, 10), rng(1,5), rng(0,1), rng(4,8), rng(3,5), rng(3,5), rng(2,6), rng(1,4), quantumCount(.3), rng(2,4));
			break;
			case 3:
				// A single draw gives one QuantumGet 30% of the time, otherwise none.
				amounts = generateItemArray(rng(6, 12), rng(5, 10), rng(0, 4), rng(0, 1), rng(4, 8), rng(3,5), rng(3,5), rng(0,4), 0, (ran.nextDouble() < .3) ? 1 : 0, rng(2,6));
			break;
			case 4:
				amounts = generateItemArray(rng(6, 12), rng(5, 12), rng(0,4), rng(0,1), rng(2,5), rng(3,5), 0, rng(0,5), 0, 0, rng(2,4));
			break;
			case 5:
				amounts = generateItemArray(rng(6, 12), rng(5, 10), rng(0,4), rng(0,2), rng(4,8), rng(3,5), rng(3,5), rng(0,4), rng(0,2), quantumCount(.2), rng(2,6));
			break;
			case Hockey: 
			case GreyMap:
			// Yields one block of type 0, which is PowerUp.
			amounts = new int[1];
			break;
			case 8:
				amounts = generateItemArray(rng(6, 12), rng(5, 10), rng(0,4), rng(0,1), rng(4,8), rng(3,5), rng(3,5), rng(0,4), 0, quantumCount(.2), rng(2,6));
			break;
			case 9:
				amounts = generateItemArray(rng(6, 12), rng(5, 10), rng(0,6), rng(0,2), rng(4,8), rng(3,5), rng(3,5), rng(0,4), rng(0,2), 0, rng(5,10));
			break;
			default: amounts = null;
		}
		ItemBlock[] blocks = new ItemBlock[input.length];
		int index = 0;
		// Pairs shuffled tiles with item types until either list runs out, so the count is the
		// smaller of the two lengths.
		for (int ii = 0; ii < input.length; ii++) {
			if (input[ii] < 0) { //No tile: placed at the first tile
				blocks[ii] = new ItemBlock(ii, amounts[index], tileXYArray[0][0], tileXYArray[1][0], input[ii]);
			}else {
				blocks[ii] = new ItemBlock(ii, amounts[index], tileXYArray[0][input[ii]], tileXYArray[1][input[ii]], input[ii]);
			}
			// Blank hides another type, which is chosen by getBlankType.
			if (amounts[index] == Blank) {blocks[ii].hiddenType = getBlankType();}
			index++;
			if (index >= amounts.length) break;
		}
		// Trims the unused slots when amounts was shorter than the tile list.
		ItemBlock[] blocks2 = new ItemBlock[index];
		System.arraycopy(blocks, 0, blocks2, 0, blocks2.length);
		return blocks2;
	}
	// 2 below twoChance, 1 below .5, else 0, from a single draw
	private int quantumCount(double twoChance) {
		double chance = ran.nextDouble();
		if (chance < twoChance) return 2;
		return (chance < .5) ? 1 : 0;
	}
	/**
	 * About 45% of the time it returns a normal type code (0 to 8 on level 9, which excludes
	 * QuantumGet, else 0 to 9), otherwise a code from the ReverseControls to RandomStats range via
	 * RandomUtil.
	 */
	private int getBlankType() {
		if (ran.nextFloat() < .45f) {
			return (main.getLevel() == 9) ? ran.nextInt(9) : ran.nextInt(10);
		} else 
			return rng(ReverseControls, RandomStats);
	}
	private int rng (int l, int h) {
		return RandomUtil.getRandom(l,h);
	}
	/**
	 * Each record is 6 bytes: type, hidden type, player index, visible flag, then a 2-byte tile
	 * index, so 12 bytes give 2 items.
	 */
	public void createItems (byte[] array) {
		int index = 0;
		itemBlocks = new ItemBlock[array.length/6];
		for (int fori = 0; fori < itemBlocks.length; fori++) {
			byte type = array[index++];
			byte hiddenType = array[index++];
			byte playerIndex = array[index++];
			boolean visible = ByteFactory.getBoolean(array, index++);
			short tileIndex = ByteFactory.getShort(array, index);
			index += 2;
			// A negative tile index is placed at tile 0 and keeps the default visibility from
			// ItemBlock.
			if (tileIndex < 0) {
				itemBlocks[fori] = new ItemBlock(fori, type, tileXYArray[0][0], tileXYArray[1][0], tileIndex);
			}
			else {
				itemBlocks[fori] = new ItemBlock(fori, type, tileXYArray[0][tileIndex], tileXYArray[1][tileIndex], tileIndex);
				itemBlocks[fori].visible = visible;
			}
			itemBlocks[fori].player = playerIndex;
			itemBlocks[fori].hiddenType = hiddenType;
		}
		main.getPhysics().setItems(itemBlocks);
	}
	public ItemBlock[] getItemBlocks() {
		return itemBlocks;
	}
	public void drawItems(GL10 gl, boolean burn2) {
		// A single bind covers every item because createSprites gives all item sprites the same
		// sheet.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, item[0].getTextureName());
		for (int fori = 0; fori < itemBlocks.length; fori++) {
			if (itemBlocks[fori].visible) {
				gl.glPushMatrix();
				gl.glLoadIdentity();
				gl.glTranslatef(itemBlocks[fori].x, itemBlocks[fori].y, 0f);
				gl.glScalef(scale, scale, 0f);
				item[itemBlocks[fori].type].draw(gl, true);
				gl.glPopMatrix();
			}
		}
		if (burn2) {
		// All burn frames share the mainsheet texture, so one bind serves the loop.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, burn[0].getTextureName());
		for (int fori = 0; fori < stateArray.length; fori++) {
			switch (stateArray[fori]) {
				case GameConstants.ItemDecay0: case GameConstants.ItemDecay1: case GameConstants.ItemDecay2: case GameConstants.ItemDecay3:
				// Burn states ItemDecay0 to ItemDecay3 map to burn frames 0 to 3.
				this.drawIndex = stateArray[fori] - 4;
				gl.glPushMatrix();
				gl.glLoadIdentity();
				gl.glTranslatef(tileXYArray[0][fori], tileXYArray[1][fori], 0f);
				gl.glScalef(scale, scale, 0f);
				burn[this.drawIndex].draw(gl, true);
				gl.glPopMatrix();
				break;
			}
		}
	}
	}
	private void createSprites (Main main) {
		// Cuts a 4-by-3 grid of 32-pixel cells from the 128-pixel item sheet in row order, so
		// sprite index matches item type code, e.g. KickGet 5 is the cell at x 32 to 64, y 32 to
		// 64.
		item = new Sprite[12];
		Buffer vBuffer = main.getBlankSprite().getVBuffer();
		float[] temp = new float[4];
		TextureUtil.textureCutout(temp, 0, 32, 0, 32, 128, 128);
		item[0] =  new Sprite (temp, vBuffer, 0);
		TextureUtil.textureCutout(temp, 32, 64, 0, 32, 128, 128);
		item[1] =  new Sprite (temp, vBuffer, 0);
		TextureUtil.textureCutout(temp, 64, 96, 0, 32, 128, 128);
		item[2] =  new Sprite (temp, vBuffer, 0);
		TextureUtil.textureCutout(temp, 96, 128, 0, 32, 128, 128);
		item[3] =  new Sprite (temp, vBuffer, 0);
		
		TextureUtil.textureCutout(temp, 0, 32, 32, 64, 128, 128);
		item[4] =  new Sprite (temp, vBuffer, 0);
		TextureUtil.textureCutout(temp, 32, 64, 32, 64, 128, 128);
		item[5] =  new Sprite (temp, vBuffer, 0);
		TextureUtil.textureCutout(temp, 64, 96, 32, 64, 128, 128);
		item[6] =  new Sprite (temp, vBuffer, 0);
		TextureUtil.textureCutout(temp, 96, 128, 32, 64, 128, 128);
		item[7] =  new Sprite (temp, vBuffer, 0);
		
		TextureUtil.textureCutout(temp, 0, 32, 64, 96, 128, 128);
		item[8] =  new Sprite (temp, vBuffer, 0);
		TextureUtil.textureCutout(temp, 32, 64, 64, 96, 128, 128);
		item[9] =  new Sprite (temp, vBuffer, 0);
		TextureUtil.textureCutout(temp, 64, 96, 64, 96, 128, 128);
		item[10] =  new Sprite (temp, vBuffer, 0);
		TextureUtil.textureCutout(temp, 96, 128, 64, 96, 128, 128);
		item[11] =  new Sprite (temp, vBuffer, 0);
		for (int fori = 0; fori < item.length; fori++) {
			item[fori].setResourceID(R.raw.floppysheet);
		}
		// The four burn frames sit side by side in the 32-pixel row starting at y 128 of the
		// 256-pixel main sheet.
		burn = new Sprite[4];
		TextureUtil.textureCutout(temp, 0, 32, 128, 160, 256, 256);
		burn[0] = new Sprite (temp, vBuffer, 0);
		TextureUtil.textureCutout(temp, 32, 64, 128, 160, 256, 256);
		burn[1] = new Sprite (temp, vBuffer, 0);
		TextureUtil.textureCutout(temp, 64, 96, 128, 160, 256, 256);
		burn[2] = new Sprite (temp, vBuffer, 0);
		TextureUtil.textureCutout(temp, 96, 128, 128, 160, 256, 256);
		burn[3] = new Sprite (temp, vBuffer, 0);
		
		for (int fori = 0; fori < burn.length; fori++) {
			burn[fori].setResourceID(R.raw.mainsheet);
		}
	}
	public Sprite[] getSprites() {
		// Burn sprites come first, then item sprites.
		Sprite[] sprites = new Sprite[item.length+burn.length];
		System.arraycopy(burn, 0, sprites, 0, burn.length);
		System.arraycopy(item, 0, sprites, burn.length, item.length);
		return sprites;
	}
	/**
	 * Argument order differs from the type code order: the first count is for BombUp, the second
	 * for PowerUp.
	 */
	private int[] generateItemArray (int bombUp, int powerUp, int powerDown,
			 		int powerMax, int speedUp, int punchGet, int kickGet,
			 		int penetrationUp, int c4Get, int quantumGet, int blank) {
		// Array length is the sum of all counts. Each parameter is the count of the item type it
		// is named after.
		int[] returnArray = new int[bombUp+powerUp+powerDown+powerMax
		                       +speedUp+punchGet+kickGet+penetrationUp
		                       +c4Get+quantumGet+blank];
		int itemIndex = 0;
		for (int fori = 0; fori < bombUp; fori++, itemIndex++) returnArray[itemIndex] = BombUp; 
		for (int fori = 0; fori < powerUp; fori++, itemIndex++) returnArray[itemIndex] = PowerUp;
		for (int fori = 0; fori < powerDown; fori++, itemIndex++) returnArray[itemIndex] = PowerDown;
		for (int fori = 0; fori < powerMax; fori++, itemIndex++) returnArray[itemIndex] = PowerMax;
		for (int fori = 0; fori < speedUp; fori++, itemIndex++) returnArray[itemIndex] = SpeedUp;
		for (int fori = 0; fori < punchGet; fori++, itemIndex++) returnArray[itemIndex] = PunchGet;
		for (int fori = 0; fori < kickGet; fori++, itemIndex++) returnArray[itemIndex] = KickGet;
		for (int fori = 0; fori < penetrationUp; fori++, itemIndex++) returnArray[itemIndex] = PenetrationUp;
		for (int fori = 0; fori < c4Get; fori++, itemIndex++) returnArray[itemIndex] = C4Get;
		for (int fori = 0; fori < quantumGet; fori++, itemIndex++) returnArray[itemIndex] = QuantumGet;
		for (int fori = 0; fori < blank; fori++, itemIndex++) returnArray[itemIndex] = Blank;
		// Without this shuffle the array would list all BombUp entries first, then all PowerUp,
		// and so on.
		RandomUtil.shuffleArray(returnArray); //to remove visible patterns in drops
		return returnArray;
	}
	private void log (String string) {
		Logger.getLog().log("Item Handler", string);
	}
}
