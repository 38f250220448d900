/*
 * Builds a map that frames the play floor with tiled borders, corner pieces and an edge shadow,
 * stamps a grid of caps over the hard blocks, and animates a random group of cats on both the full
 * map and its mini map. The constructor cuts every sprite, lays out the full-size pieces, seats
 * some cats on hard-block cells and sorts them for drawing. setMiniMapWidth and then setMiniMapXY
 * size and place the mini-map copies and create the mini-map cats. Drawing is split across the
 * base hooks drawBase, afterBotDraw, afterStickDraw and drawMiniMap, so each layer lands above or
 * below what the base class draws in between. The catChange flag, raised through catYChange, makes
 * the next cat draw pass re-sort its cats by y before drawing.
 */
package com.pelveria.bomberbotfree.map;

import com.pelveria.bomberbotfree.GameConstants;
import com.pelveria.bomberbotfree.Main;
import com.pelveria.bomberbotfree.R;
import com.pelveria.bomberbotfree.graphics.Renderable;
import com.pelveria.bomberbotfree.graphics.Sprite;
import com.pelveria.bomberbotfree.graphics.TextureUtil;
import com.pelveria.bomberbotfree.util.Logger;
import com.pelveria.bomberbotfree.util.RandomUtil;

import java.nio.Buffer;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

/**
 * The layout math treats w and h as half-extents: a piece's centre is set to an edge plus or minus
 * its own w or h, so it sits flush against that edge.
 */
public class CatMap extends BaseMap{
	private Sprite hardCap;
	/**
	 * hardCapW and hardCapH are the cap's half sizes and become the glScalef factors in
	 * afterBotDraw; startX and startY give the first cap's centre, and tranX and tranY are step
	 * offsets already divided by those scale factors.
	 */
	private float hardCapW, hardCapH, startX, startY, tranX, tranY;
	/**
	 * hor holds the top border then the border below the floor; vert holds left then right; corner
	 * holds top-left, top-right, bottom-left, bottom-right; shadow holds top, left, right.
	 */
	private Renderable[] hor, vert, corner, shadow;
	/**
	 * Six sheets of 92 frames each; every row uses the same cutouts and differs only in the
	 * resource ID it is bound to.
	 */
	private Sprite[][] cs;
	/**
	 * cat keeps creation order for updates, while catDraw holds the same cats sorted by descending
	 * y for drawing; the mini fields mirror this pair for the mini map.
	 */
	private Cat[] cat, catDraw;
	/**
	 * miniHardCap, miniCorner and miniShadow wrap the full-size sprites, so only their Renderable
	 * sizes and positions differ; miniHor and miniVert get their own cutouts.
	 */
	private Renderable miniHardCap;
	private Renderable[] miniHor, miniVert, miniCorner, miniShadow;
	private Cat[] miniCat, miniCatDraw;
	/**
	 * Shared by both cat sets: whichever of drawCats or drawMiniMap next sees it clears it and
	 * re-sorts only its own cats.
	 */
	private boolean catChange;
	
	public CatMap(Main main, int mapType, int matID) {
		super(main, mapType, matID);
		
		//texture cut coordinates
		float[] tCoords = new float[4];
		//get proccess buffer
		Buffer buff = main.getBlankSprite().getVBuffer();
		//base unit
		float u = (height/12f)/32f;
		
		//hard material cap
		TextureUtil.textureCutout(tCoords, 71, 89, 32, 38, 128, 64);
		hardCap = new Sprite(tCoords, buff, 0);
		hardCap.setResourceID(matID);
		// u is height/12 split into 32 units, and each (u*2*n)/2f is simply n units as a half
		// size; for height 768, height/12 is 64 and u is 2, so hardCapW is 18 and hardCapH is 6.
		hardCapW = (u*2*9)/2f;
		hardCapH = (u*2*3)/2f;
		
		// The grid begins three hardScale in from the floor's lower-left corner, raised by a
		// further hardScale plus the cap's half height; once afterBotDraw scales by hardCapW and
		// hardCapH, tranX and tranY each move 4*hardScale.
		startX = floor.x - floor.w + hardScale*3;
		startY = floor.y - floor.h + hardScale*3 + hardScale + hardCapH;
		tranX = hardScale*4f/hardCapW;
		tranY = hardScale*4f/hardCapH;
		
		//horizontal tiles, top tile & grooves at base of floor
		hor = new Renderable[2];
		TextureUtil.textureCutout(tCoords, 0, 416, 8, 32, 32, 32);
		hor[0] = new Renderable(new Sprite(tCoords, buff, 0));
		// hor[1] wraps the same sprite, so only hor[0]'s sprite needs the resource ID and one
		// texture bind serves both.
		hor[1] = new Renderable(hor[0].getSprite());
		hor[0].getSprite().setResourceID(R.raw.cathortile);
		hor[0].w = hor[1].w = floor.w;
		hor[0].h = hor[1].h = (u*2*12)/2f;
		hor[0].x = hor[1].x = floor.x;
		// The centre is one half height above the floor's top edge, so the border's bottom edge
		// touches the floor.
		hor[0].y = floor.y + floor.h + hor[0].h;
		// The bottom edge lands (height/12)/2 below the floor's bottom edge: the centre drops by
		// that amount and rises by the border's own half height.
		hor[1].y = floor.y - floor.h - (height/12f)/2f + hor[1].h;
		
		//vertical tiles, left & right of floor
		vert = new Renderable[2];
		TextureUtil.textureCutout(tCoords, 0, 16, 0, 352, 16, 32);
		vert[0] = new Renderable(new Sprite(tCoords, buff, 0));
		vert[1] = new Renderable(vert[0].getSprite());
		vert[0].getSprite().setResourceID(R.raw.catverttile);
		
		//corner tiles
		corner = new Renderable[4];
		TextureUtil.textureCutout(tCoords, 48, 64, 46, 64, 128, 64);
		// Unlike the tiles, each corner has its own cutout sprite, but the loop below gives all
		// four the matID resource, so drawBase binds once for the group.
		corner[0] = new Renderable(new Sprite(tCoords, buff, 0));
		TextureUtil.textureCutout(tCoords, 64, 80, 46, 64, 128, 64);
		corner[1] = new Renderable(new Sprite(tCoords, buff, 0));
		TextureUtil.textureCutout(tCoords, 32, 48, 40, 64, 128, 64);
		corner[2] = new Renderable(new Sprite(tCoords, buff, 0));
		TextureUtil.textureCutout(tCoords, 48, 32, 40, 64, 128, 64);
		corner[3] = new Renderable(new Sprite(tCoords, buff, 0));
		for (int i = 0; i < corner.length; i++){
			corner[i].getSprite().setResourceID(matID);
		}
		corner[0].w = corner[1].w = (u*2*8)/2f;
		corner[0].h = corner[1].h = (u*2*9)/2f;
		corner[2].w = corner[3].w = (u*2*8)/2f;
		corner[2].h = corner[3].h = (u*2*12)/2f;
		// Corner, vertical and lower-corner positions are derived from hor, so hor must be laid
		// out first; left pieces sit just outside the floor's left edge and right pieces just
		// outside its right edge.
		corner[0].x = corner[2].x = floor.x - floor.w - corner[0].w;
		corner[1].x = corner[3].x = floor.x + floor.w + corner[1].w;
		// Top corners share the top border's top edge, verticals hang directly below them, and
		// bottom corners share the lower border's bottom edge.
		corner[1].y = corner[0].y = hor[0].y + hor[0].h - corner[0].h;
		vert[0].w = vert[1].w = (u*2*8)/2f;
		vert[0].h = vert[1].h = floor.h;
		vert[0].x = floor.x - floor.w - vert[0].w;
		vert[1].x = floor.x + floor.w + vert[1].w;
		vert[1].y = vert[0].y = corner[0].y - corner[0].h - vert[0].h;
		corner[3].y = corner[2].y = hor[1].y - hor[1].h + corner[2].h;
		
		//edge shadow on top of floor and one square from both sides
		shadow = new Renderable[3];//index zero is top, rest are sides
		TextureUtil.textureCutout(tCoords, 31, 32, 63, 64, 128, 64);
		shadow[0] = new Renderable(new Sprite(tCoords, buff, 0));
		shadow[1] = new Renderable(shadow[0].getSprite());
		shadow[2] = new Renderable(shadow[0].getSprite());
		shadow[0].getSprite().setResourceID(matID);
		shadow[1].w = shadow[2].w = (u*2*5)/2f;
		// The top shadow spans 13*(height/12) less four side widths, halved into a half-width;
		// with height 768 each side is 10 wide, giving (832 - 40)/2 = 396.
		shadow[0].w = (13f*(height/12f) - shadow[1].w*4f)/2f;
		shadow[0].h = (u*2*5)/2f;
		shadow[1].h = shadow[2].h = floor.h;
		shadow[0].x = floor.x;
		// The top shadow's upper edge matches the floor's top, and the side shadows sit just
		// inside the floor's left and right edges.
		shadow[0].y = floor.y + floor.h - shadow[0].h;
		shadow[1].x = floor.x - floor.w + shadow[1].w;
		shadow[2].x = floor.x + floor.w - shadow[1].w;
		shadow[2].y = shadow[1].y = floor.y;
		
		
		//cat sprite sheets, one row per sheet
		cs = new Sprite[6][92];
		for (int i = 0; i < cs.length; i++){
			TextureUtil.textureCutout(tCoords, 0, 16, 0, 28, 256, 128);
			cs[i][0] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 17, 33, 0, 28, 256, 128);
			cs[i][1] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 34, 50, 0, 28, 256, 128);
			cs[i][2] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 51, 67, 0, 28, 256, 128);
			cs[i][3] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 68, 84, 0, 28, 256, 128);
			cs[i][4] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 85, 101, 0, 28, 256, 128);
			cs[i][5] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 102, 118, 0, 28, 256, 128);
			cs[i][6] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 119, 135, 0, 28, 256, 128);
			cs[i][7] = new Sprite(tCoords, buff, 0);

			TextureUtil.textureCutout(tCoords, 0, 20, 29, 47, 256, 128);
			cs[i][8] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 20, 40, 29, 47, 256, 128);
			cs[i][9] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 40, 60, 29, 47, 256, 128);
			cs[i][10] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 60, 80, 29, 47, 256, 128);
			cs[i][11] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 80, 100, 29, 47, 256, 128);
			cs[i][12] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 100, 120, 29, 47, 256, 128);
			cs[i][13] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 120, 140, 29, 47, 256, 128);
			cs[i][14] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 141, 161, 29, 47, 256, 128);
			cs[i][15] = new Sprite(tCoords, buff, 0);

			TextureUtil.textureCutout(tCoords, 0, 24, 48, 72, 256, 128);
			cs[i][16] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 24, 48, 48, 72, 256, 128);
			cs[i][17] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 49, 73, 48, 72, 256, 128);
			cs[i][18] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 73, 97, 48, 72, 256, 128);
			cs[i][19] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 97, 121, 48, 72, 256, 128);
			cs[i][20] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 121, 145, 48, 72, 256, 128);
			cs[i][21] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 145, 169, 48, 72, 256, 128);
			cs[i][22] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 169, 193, 48, 72, 256, 128);
			cs[i][23] = new Sprite(tCoords, buff, 0);

			// Frames 24 to 31 repeat the cutouts of 16 to 23 with the first two bounds swapped;
			// frames 44 to 47, 51, 55 and most of 65 to 91 follow the same swapped pattern against
			// their neighbours.
			TextureUtil.textureCutout(tCoords, 24     , 0, 48, 72, 256, 128);
			cs[i][24] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 48, 24 	 , 48, 72, 256, 128);
			cs[i][25] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 73, 49 	 , 48, 72, 256, 128);
			cs[i][26] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 97, 73 	 , 48, 72, 256, 128);
			cs[i][27] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 121, 97 	 , 48, 72, 256, 128);
			cs[i][28] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 145, 121  , 48, 72, 256, 128);
			cs[i][29] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 169, 145  , 48, 72, 256, 128);
			cs[i][30] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 193, 169  , 48, 72, 256, 128);
			cs[i][31] = new Sprite(tCoords, buff, 0);

			TextureUtil.textureCutout(tCoords, 0, 12, 74, 92, 256, 128);
			cs[i][32] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 13, 25, 74, 92, 256, 128);
			cs[i][33] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 26, 38, 74, 92, 256, 128);
			cs[i][34] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 39, 51, 74, 92, 256, 128);
			cs[i][35] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 0, 14, 93, 111, 256, 128);
			cs[i][36] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 15, 29, 93, 111, 256, 128);
			cs[i][37] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 30, 44, 93, 111, 256, 128);
			cs[i][38] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 45, 59, 93, 111, 256, 128);
			cs[i][39] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 0, 14, 112, 128, 256, 128);
			cs[i][40] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 15, 29, 112, 128, 256, 128);
			cs[i][41] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 30, 44, 112, 128, 256, 128);
			cs[i][42] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 45, 59, 112, 128, 256, 128);
			cs[i][43] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 14, 0, 112, 128, 256, 128);
			cs[i][44] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 29, 15, 112, 128, 256, 128);
			cs[i][45] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 44, 30, 112, 128, 256, 128);
			cs[i][46] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 59, 45, 112, 128, 256, 128);
			cs[i][47] = new Sprite(tCoords, buff, 0);

			TextureUtil.textureCutout(tCoords, 64, 74, 83, 111, 256, 128);
			cs[i][48] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 75, 85, 83, 111, 256, 128);
			cs[i][49] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 64, 92, 112, 128, 256, 128);
			cs[i][50] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 92, 64, 112, 128, 256, 128);
			cs[i][51] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 96, 106, 79, 107, 256, 128);
			cs[i][52] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 107, 117, 79, 107, 256, 128);
			cs[i][53] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 96, 116, 108, 128, 256, 128);
			cs[i][54] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 116, 96, 108, 128, 256, 128);
			cs[i][55] = new Sprite(tCoords, buff, 0);

			TextureUtil.textureCutout(tCoords, 128, 150, 91, 109, 256, 128);
			cs[i][56] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 151, 173, 91, 109, 256, 128);
			cs[i][57] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 174, 196, 91, 109, 256, 128);
			cs[i][58] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 128, 146, 110, 128, 256, 128);
			cs[i][59] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 147, 165, 110, 128, 256, 128);
			cs[i][60] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 166, 184, 110, 128, 256, 128);
			cs[i][61] = new Sprite(tCoords, buff, 0);

			TextureUtil.textureCutout(tCoords, 197, 211, 106, 128, 256, 128);
			cs[i][62] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 212, 226, 106, 128, 256, 128);
			cs[i][63] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 227, 241, 106, 128, 256, 128);
			cs[i][64] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 211, 197, 106, 128, 256, 128);
			cs[i][65] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 226, 212, 106, 128, 256, 128);
			cs[i][66] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 241, 227, 106, 128, 256, 128);
			cs[i][67] = new Sprite(tCoords, buff, 0);


			TextureUtil.textureCutout(tCoords, 191, 205, 73, 87, 256, 128);
			cs[i][68] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 205, 191, 73, 87, 256, 128);
			cs[i][69] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 205, 219, 73, 87, 256, 128);
			cs[i][70] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 219, 205, 73, 87, 256, 128);
			cs[i][71] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 219, 237, 73, 87, 256, 128);
			cs[i][72] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 237, 219, 73, 87, 256, 128);
			cs[i][73] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 238, 256, 73, 87, 256, 128);
			cs[i][74] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 256, 238, 73, 87, 256, 128);
			cs[i][75] = new Sprite(tCoords, buff, 0);

			TextureUtil.textureCutout(tCoords, 200, 210, 0, 30, 256, 128);
			cs[i][76] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 210, 200, 0, 30, 256, 128);
			cs[i][77] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 211, 221, 0, 30, 256, 128);
			cs[i][78] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 221, 211, 0, 30, 256, 128);
			cs[i][79] = new Sprite(tCoords, buff, 0);

			TextureUtil.textureCutout(tCoords, 198, 226, 31, 47, 256, 128);
			cs[i][80] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 198, 226, 48, 64, 256, 128);
			cs[i][81] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 226, 198, 31, 47, 256, 128);
			cs[i][82] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 226, 198, 48, 64, 256, 128);
			cs[i][83] = new Sprite(tCoords, buff, 0);

			TextureUtil.textureCutout(tCoords, 228, 238, 0, 30, 256, 128);
			cs[i][84] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 238, 228, 0, 30, 256, 128);
			cs[i][85] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 238, 248, 0, 30, 256, 128);
			cs[i][86] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 248, 238, 0, 30, 256, 128);
			cs[i][87] = new Sprite(tCoords, buff, 0);

			TextureUtil.textureCutout(tCoords, 228, 256, 31, 47, 256, 128);
			cs[i][88] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 228, 256, 48, 64, 256, 128);
			cs[i][89] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 256, 228, 31, 47, 256, 128);
			cs[i][90] = new Sprite(tCoords, buff, 0);
			TextureUtil.textureCutout(tCoords, 256, 228, 48, 64, 256, 128);
			cs[i][91] = new Sprite(tCoords, buff, 0);

			// One case per sheet row; cs has six rows, so every i from 0 to 5 gets a resource.
			int id = 0;
			switch(i){
			case 0:
				id = R.raw.catsheet0;
				break;
			case 1:
				id = R.raw.catsheet1;
				break;
			case 2:
				id = R.raw.catsheet2;
				break;
			case 3:
				id = R.raw.catsheet3;
				break;
			case 4:
				id = R.raw.catsheet4;
				break;
			case 5:
				id = R.raw.catsheet5;
				break;
			}
			// cs[0].length works as the frame count because every row has 92 frames.
			for (int j = 0; j < cs[0].length; j++){
				cs[i][j].setResourceID(id);
			}
		}
		// The cat count comes from RandomUtil.getRandom(5, 13), and each cat takes a random sheet
		// row, so several cats may share a sheet.
		Random r = new Random();
		cat = new Cat[RandomUtil.getRandom(5, 13)];
		for (int i = 0; i < cat.length; i++){
			cat[i] = new Cat(this, hor, vert, u, cs[r.nextInt(cs.length)]);
		}
		
		//get all valid locations
		int[] valid = new int[30];
		int index = 0;
		// Scans stateArray in cell order, recording each cell index whose state is HardBlockSpace.
		for (int i = 0; i < stateArray.length; i++){
			// Hard block cells are the candidate seats, and valid has room for 30 of them.
			if (stateArray[i] == GameConstants.HardBlockSpace){
				valid[index] = i;
				index++;
			}
		}
		
		//randomly assign positions
		RandomUtil.shuffleArray(valid);
		// After the shuffle, seated cats take valid entries in order and spot advances only on a
		// seat, so no two cats share a cell.
		int spot = 0;
		for (int i = 0; i < cat.length; i++){
			// Each cat independently has a one-in-four chance of a seat, and the spot bound keeps
			// the valid index in range.
			if (r.nextDouble() < 0.25 && spot < valid.length){
				// The seat point is the cell's x plus u and its y plus (height/12)/2 plus 8u; with
				// height 768 and u 2 that is x + 2 and y + 48.
				float xx = xArray[valid[spot]] + u;
				float yy = yArray[valid[spot]] + (height/12f)/2f + (u*2*4);
				cat[i].setTile(xx, yy);
				spot++;
			}
		}
		// Sorting here makes catDraw ready before the first draw, even if catYChange is never
		// called.
		catDraw = new Cat[cat.length];
		orderCats(cat, catDraw);
		
		
		//mini map
		miniHardCap = new Renderable(hardCap);
		miniHor = new Renderable[2];
		// The mini top border uses a wider cutout than the full-size one but the same cathortile
		// resource.
		TextureUtil.textureCutout(tCoords, 0, 96, 8, 32, 32, 32);
		miniHor[0] = new Renderable(new Sprite(tCoords, buff, 0));
		miniHor[1] = new Renderable(miniHor[0].getSprite());
		miniHor[0].getSprite().setResourceID(R.raw.cathortile);
		miniVert = new Renderable[2];
		TextureUtil.textureCutout(tCoords, 0, 16, 0, 96, 16, 32);
		miniVert[0] = new Renderable(new Sprite(tCoords, buff, 0));
		miniVert[1] = new Renderable(miniVert[0].getSprite());
		miniVert[0].getSprite().setResourceID(R.raw.catverttile);
		miniCorner = new Renderable[4];
		// New Renderables over the existing sprites let the mini copies take their own sizes
		// without moving the full-size pieces.
		miniCorner[0] = new Renderable(corner[0].getSprite());
		miniCorner[1] = new Renderable(corner[1].getSprite());
		miniCorner[2] = new Renderable(corner[2].getSprite());
		miniCorner[3] = new Renderable(corner[3].getSprite());
		miniShadow = new Renderable[3];
		miniShadow[0] = new Renderable(shadow[0].getSprite());
		miniShadow[1] = new Renderable(shadow[0].getSprite());
		miniShadow[2] = new Renderable(shadow[0].getSprite());
	}
	
	@Override
	public Sprite[] getSprites() {
		// The size counts nine fixed entries, the soft sprites, four tile sprites and six rows of
		// 92 cat frames; with four soft sprites that is 4 + 13 + 552 = 569.
		Sprite[] sprites = new Sprite[soft.length + 13 + cs[0].length*cs.length];
		sprites[0] = floor.getSprite();
		sprites[1] = miniFloor.getSprite();
		sprites[2] = hard;
		sprites[3] = shadow[0].getSprite();
		sprites[4] = hardCap;
		sprites[5] = corner[0].getSprite();
		sprites[6] = corner[1].getSprite();
		sprites[7] = corner[2].getSprite();
		sprites[8] = corner[3].getSprite();
		// Soft sprites fill from index 9, so the tile sprites start at soft.length + 9.
		System.arraycopy(soft, 0, sprites, 9, soft.length);
		int index = soft.length + 9;
		//tiles
		sprites[index++] = miniHor[0].getSprite();
		sprites[index++] = hor[0].getSprite();
		sprites[index++] = miniVert[0].getSprite();
		sprites[index++] = vert[0].getSprite();
		//cat sprites
		System.arraycopy(cs[0], 0, sprites, index, cs[0].length);
		index += cs[0].length;
		System.arraycopy(cs[1], 0, sprites, index, cs[1].length);
		index += cs[1].length;
		System.arraycopy(cs[2], 0, sprites, index, cs[2].length);
		index += cs[2].length;
		System.arraycopy(cs[3], 0, sprites, index, cs[3].length);
		index += cs[3].length;
		System.arraycopy(cs[4], 0, sprites, index, cs[4].length);
		index += cs[4].length;
		System.arraycopy(cs[5], 0, sprites, index, cs[5].length);
		
		return sprites;
	}

	@Override
	public void setMiniMapWidth(float miniWidth) {
		super.setMiniMapWidth(miniWidth);
		
		// miniWidth/4 takes the place of height/12, so pieces keep their unit proportions; for
		// miniWidth 128, u is 1 and miniHardCap is 9 by 3.
		float u = (miniWidth/4)/32f;
		miniHardCap.w = (u*2*9)/2f;
		miniHardCap.h = (u*2*3)/2f;
		
		miniHor[0].w = miniHor[1].w = miniFloor.w;
		miniHor[0].h = miniHor[1].h = (u*2*12)/2f;
		miniVert[0].w = miniVert[1].w = (u*2*8)/2f;
		// The mini verticals' half height exceeds the mini floor's by 2u, unlike the full-size
		// ones, which match floor.h.
		miniVert[0].h = miniVert[1].h = miniFloor.h + (u*2);
		miniCorner[0].w = miniCorner[1].w = (u*2*8)/2f;
		miniCorner[0].h = miniCorner[1].h = (u*2*9)/2f;
		miniCorner[2].w = miniCorner[3].w = (u*2*8)/2f;
		miniCorner[2].h = miniCorner[3].h = (u*2*12)/2f;
		miniShadow[1].w = miniShadow[2].w = (u*2*5)/2f;
		// 3*(miniWidth/4) replaces the full map's 13*(height/12) as the span the side widths are
		// taken from.
		miniShadow[0].w = (3*(miniWidth/4) - miniShadow[1].w*4)/2f;
		miniShadow[0].h = (u*2*5)/2f;
		miniShadow[1].h = miniShadow[2].h = miniFloor.h;
	}

	/**
	 * Reads the sizes set by setMiniMapWidth, so that call must come first; this call also creates
	 * miniCat, which stays null until it runs, so drawMiniMap must not run before it.
	 */
	@Override
	public void setMiniMapXY(float miniX, float miniY) {
		super.setMiniMapXY(miniX, miniY);
		
		// One mini cell across (miniHard.w*2) split into 32 gives the unit passed to the mini cats
		// and used for their seat offset.
		float u = (miniHard.w*2)/32f;
		//top cap & tiles
		miniHardCap.x = miniFloor.x;
		miniHardCap.y = miniFloor.y + (miniHard.w*2)/2f + miniHardCap.h;
		miniHor[0].x = miniHor[1].x = miniFloor.x;
		miniHor[0].y = miniFloor.y + miniFloor.h + miniHor[0].h;
		// Same placement rule as the full-size lower border, with one mini cell in place of
		// height/12.
		miniHor[1].y = miniFloor.y - miniFloor.h - (miniHard.w*2)/2f + miniHor[1].h;
		
		//tiles
		miniCorner[0].x = miniCorner[2].x = miniFloor.x - miniFloor.w - miniCorner[0].w;
		miniCorner[1].x = miniCorner[3].x = miniFloor.x + miniFloor.w + miniCorner[1].w;
		miniCorner[1].y = miniCorner[0].y = miniHor[0].y + miniHor[0].h - miniCorner[0].h;
		miniVert[0].x = miniFloor.x - miniFloor.w - miniVert[0].w;
		miniVert[1].x = miniFloor.x + miniFloor.w + miniVert[1].w;
		// The extra u raises the verticals so their tops overlap the corners' bottom edges by u.
		miniVert[1].y = miniVert[0].y = miniCorner[0].y - miniCorner[0].h + u - miniVert[0].h;
		miniCorner[3].y = miniCorner[2].y = miniHor[1].y - miniHor[1].h + miniCorner[2].h;
		
		//shadow
		miniShadow[0].x = miniFloor.x;
		miniShadow[0].y = miniFloor.y + miniFloor.h - miniShadow[0].h;
		miniShadow[1].x = miniFloor.x - miniFloor.w + miniShadow[1].w;
		miniShadow[2].x = miniFloor.x + miniFloor.w - miniShadow[1].w;
		miniShadow[2].y = miniShadow[1].y = miniFloor.y;
		
		
		Random r = new Random();
		// Every call discards any previous mini cats and makes a new random set from
		// RandomUtil.getRandom(1, 3).
		miniCat = new Cat[RandomUtil.getRandom(1, 3)];
		for (int i = 0; i < miniCat.length; i++){
			miniCat[i] = new Cat(this, miniHor, miniVert, u, cs[r.nextInt(cs.length)]);
		}
		// At most one mini cat is seated: each in turn gets a one-in-five chance and the loop
		// stops at the first success; the seat is always over miniHard.
		for (int i = 0; i < miniCat.length; i++){
			if (r.nextDouble() < 0.2){
				float xx = miniHard.x + u;
				float yy = miniHard.y + (miniHard.w*2)/2f + (u*2*4);
				miniCat[i].setTile(xx, yy);
				break;
			}
		}
		miniCatDraw = new Cat[miniCat.length];
		orderCats(miniCat, miniCatDraw);
	}

	@Override
	public void drawMiniMap(GL10 gl, double press) {
		// Later draws cover earlier ones: shadow, soft blocks, cap, top border, verticals,
		// corners, lower border, then cats.
		super.drawMiniMap(gl, press);
		
		//shadow
		gl.glBindTexture(GL10.GL_TEXTURE_2D, miniShadow[0].getSprite().getTextureName());
		miniShadow[0].draw(gl);
		miniShadow[1].draw(gl);
		miniShadow[2].draw(gl);
		//soft
		gl.glBindTexture(GL10.GL_TEXTURE_2D, miniSoft[0].getSprite().getTextureName());
		for (int i = 0; i < miniSoft.length; i++){
			miniSoft[i].draw(gl);
		}
		//cap & tiles
		miniHardCap.draw(gl);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, miniHor[0].getSprite().getTextureName());
		miniHor[0].draw(gl);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, miniVert[0].getSprite().getTextureName());
		miniVert[0].draw(gl);
		miniVert[1].draw(gl);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, miniCorner[0].getSprite().getTextureName());
		miniCorner[0].draw(gl);
		miniCorner[1].draw(gl);
		miniCorner[2].draw(gl);
		miniCorner[3].draw(gl);
		// The corner bind replaced the tile texture, so it is bound again for the lower border.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, miniHor[0].getSprite().getTextureName());
		miniHor[1].draw(gl);
		
		//cats
		for (int i = 0; i < miniCat.length; i++){
			miniCat[i].update(press);
		}
		if (catChange){
			catChange = false;
			orderCats(miniCat, miniCatDraw);
		}
		for (int i = 0; i < miniCatDraw.length; i++){
			miniCatDraw[i].draw(gl);
		}
	}

	/**
	 * The base draws first; tiles go over it and the shadow over the tiles, while the lower border
	 * is left to afterStickDraw.
	 */
	@Override
	public void drawBase(GL10 gl, double press) {
		super.drawBase(gl, press);
		
		//tiles
		gl.glBindTexture(GL10.GL_TEXTURE_2D, hor[0].getSprite().getTextureName());
		hor[0].draw(gl);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, vert[0].getSprite().getTextureName());
		vert[0].draw(gl);
		vert[1].draw(gl);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, corner[0].getSprite().getTextureName());
		corner[0].draw(gl);
		corner[1].draw(gl);
		corner[2].draw(gl);
		corner[3].draw(gl);
		//shadow
		gl.glBindTexture(GL10.GL_TEXTURE_2D, shadow[0].getSprite().getTextureName());
		shadow[0].draw(gl);
		shadow[1].draw(gl);
		shadow[2].draw(gl);
	}

	/**
	 * Push, identity and pop draw the grid from a fresh matrix without disturbing the caller's;
	 * after the scale each tranX step moves tranX*hardCapW, which is 4*hardScale, giving 5 rows of
	 * 6 caps.
	 */
	@Override
	public void afterBotDraw(GL10 gl, double press) {
		//material cap
		gl.glBindTexture(GL10.GL_TEXTURE_2D, hardCap.getTextureName());
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glTranslatef(startX, startY, 0f);
		gl.glScalef(hardCapW, hardCapH, 0f);
		for (int i = 0; i < 5; i++){
			for (int j = 0; j < 6; j++){
				hardCap.draw(gl, true);
				gl.glTranslatef(tranX, 0f, 0f);
			}
			// Undoing six column steps returns to the row's first column before stepping up one
			// row.
			gl.glTranslatef(-tranX*6, tranY, 0f);
		}
		gl.glPopMatrix();
	}
	
	/**
	 * The lower border is drawn after the stick layer, and the cats after it, so cats appear over
	 * the border.
	 */
	@Override
	public void afterStickDraw(GL10 gl, double press) {
		//border hor under floor
		gl.glBindTexture(GL10.GL_TEXTURE_2D, hor[1].getSprite().getTextureName());
		hor[1].draw(gl);
		
		drawCats(gl, press);
	}
	
	/**
	 * Every cat updates, the draw order is refreshed if flagged, then cats draw from catDraw so
	 * lower cats cover higher ones.
	 */
	private void drawCats(GL10 gl, double press){
		for (int i = 0; i < cat.length; i++){
			cat[i].update(press);
		}
		if (catChange){
			catChange = false;
			orderCats(cat, catDraw);
		}
		for (int i = 0; i < catDraw.length; i++){
			catDraw[i].draw(gl);
		}
	}
	
	/**
	 * Only raises the flag; the sort waits for the next drawCats or drawMiniMap pass.
	 */
	public void catYChange(){
		catChange = true;
	}
	
	//sorts cats by descending y into array
	private void orderCats(Cat[] cats, Cat[] array){
		// Pairs each index with its y, sorts the pairs by descending y and maps them back; for y
		// values 2, 5, 3 the order is cat 1, cat 2, cat 0. Arrays.sort on objects is stable, so
		// equal y values keep creation order, and array must be as long as cats.
		Float[][] list = new Float[cats.length][2];
		for (int i = 0; i < cats.length; i++){
			list[i][0] = Float.valueOf(i);
			list[i][1] = Float.valueOf(cats[i].y);
		}
		
		Arrays.sort(list, new Comparator<Float[]>() {
        	@Override
        	public int compare(Float[] one, Float[] two) {
        		Float a = one[1];
        		return two[1].compareTo(a);
        	}
		});
		
		for (int i = 0; i < array.length; i++){
			array[i] = cats[list[i][0].intValue()];
		}
	}
	
	/**
	 * Writes str to the shared Logger under the tag CatMap.
	 */
	private void log(String str){
		Logger.getLog().log("CatMap", str);
	}

}
