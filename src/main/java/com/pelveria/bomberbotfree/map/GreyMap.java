/*
 * Draws a grey arena with pulsing colored lines. The floor, hard blocks, walls and corners are
 * each an untinted sprite with a line overlay tinted in one color from a fixed table. The
 * constructor cuts every sprite from its texture sheet and lays out the full-size pieces from the
 * inherited floor and hardScale, while setMiniMapWidth and then setMiniMapXY size and place the
 * minimap copies. setLineAlpha, called at the start of drawBase and drawMiniMap, fades the current
 * color's alpha in and out, and every tinted draw reads that shared state. Drawing is split across
 * drawBase, afterBotDraw for the hard block caps and afterStickDraw for the bottom wall.
 */
package com.pelveria.bomberbotfree.map;

import com.pelveria.bomberbotfree.Main;
import com.pelveria.bomberbotfree.R;
import com.pelveria.bomberbotfree.graphics.Renderable;
import com.pelveria.bomberbotfree.graphics.Sprite;
import com.pelveria.bomberbotfree.graphics.TextureUtil;

import java.nio.Buffer;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class GreyMap extends BaseMap {
	
	// Light Grey: 1, 1, 1
	// Red: 	   1, 0, 0
	// Orange	   1, .35, 0
	// Yellow:	   1, 1, 0
	// Green:	   0, 1, 0
	// Blue:	   0, .16, 1
	// Teal		   0, 1, 1
	// Purple:     1, 0, 1
	// Pink:       1, 0, .63
	
	private float alpha;
	/**
	 * RGBA tints. The fourth slot of the selected row is overwritten on each setLineAlpha call, so
	 * the alpha of 0 written here is only a starting value.
	 */
	private float[][] colors = new float[][] {
			{1, 1, 1, 0}, {1, 0, 0, 0},
			{1, 0.34509805f, 0, 0}, {1, 1, 0, 0},
			{0, 1, 0, 0}, {0, 0.15686275f, 1, 0},
			{0, 1, 1, 0}, {1, 0, 1, 0},
			{1, 0, 0.627451f, 0}
	};
	
	private Random rng = new Random();
	/**
	 * Fade direction: +1 while alpha rises, -1 while it falls.
	 */
	private float factor = 1;
	/**
	 * Fade step per unit of millis, scaled by factor in setLineAlpha.
	 */
	private float alphaChange = .5f;
	
	/**
	 * Cap, body-line and cap-line sprites for the hard blocks. They are drawn 30 times each
	 * through matrix transforms rather than through per-block Renderables.
	 */
	private Sprite hardCap;
	private Sprite hardLine;
	private Sprite hardCapLine;
	
	/**
	 * Half extents used as glScalef factors for the hard block sprites.
	 */
	private float hardCapW;
	private float hardCapH;
	private float hardLineW;
	private float hardLineH;
	
	/**
	 * Origin and per-block step for the line overlay on the hard block bodies, drawn in drawBase.
	 */
	private float baseStartX;
	private float baseStartY;
	private float baseTranX;
	private float baseTranY;
	
	/**
	 * Origin and per-block step for the caps, drawn in afterBotDraw.
	 */
	private float startX;
	private float startY;
	private float tranX;
	private float tranY;
	
	private Renderable floorLine;
	private Renderable[] hor;
	private Renderable[] horLine;
	private Renderable[] vert;
	private Renderable[] vertLine;
	private Renderable[] corner;
	private Renderable[] cornerLine;
	private Renderable[] shadow;
			
	/**
	 * Row of colors currently used for every tinted draw. It changes only when the fade reaches
	 * zero.
	 */
	private int colorIndex;
	
	/**
	 * Minimap counterparts. Several reuse the full-size Sprite objects and differ only in their
	 * own position and size.
	 */
	private Renderable miniHardLine;
	private Renderable miniHardCap;
	private Renderable miniHardCapLine;
	private Renderable miniFloorLine;
	
	private Renderable[] miniHor;
	private Renderable[] miniHorLine;
	private Renderable[] miniVert;
	private Renderable[] miniVertLine;
	private Renderable[] miniCorner;
	private Renderable[] miniCornerLine;
	private Renderable[] miniShadow;
	
	public GreyMap(Main context, int levelNumber, int mapId) {
		super(context, levelNumber, mapId);
		// All sprites share the vertex buffer of the blank sprite and differ only in texture
		// coordinates.
		Buffer buffer = context.getBlankSprite().getVBuffer();
		// One grid unit is a twelfth of the inherited height, and a texture pixel is 1/32 of a
		// unit. All sizes below count those pixels and are halved because w and h are half
		// extents, as the edge floor.x - floor.w shows.
		float dynamicU = height / 12f;
		float pixelSize = dynamicU / 32;
		
		float[] texVerts = new float[4];
		
		// Hard Blocks Texture Setup
		TextureUtil.textureCutout(texVerts, 68, 92, 32, 40, 128, 64);
		// The same texVerts array is refilled before each Sprite is built, so each cutout must
		// come right before its constructor.
		hardCap = new Sprite(texVerts, buffer, 0);
		TextureUtil.textureCutout(texVerts, 36, 60, 36, 64, 128, 64);
		hardLine = new Sprite(texVerts, buffer, 0);
		TextureUtil.textureCutout(texVerts, 68, 92, 41, 49, 128, 64);
		hardCapLine = new Sprite(texVerts, buffer, 0);
		hardCap.setResourceID(mapId);
		hardLine.setResourceID(mapId);
		hardCapLine.setResourceID(mapId);
		
		// For example, with height 384 a unit is 32 and pixelSize is 1, which gives a cap
		// half-size of 12 by 4.
		hardCapW = (24 * pixelSize) / 2;
		hardCapH = (8 * pixelSize) / 2;
		hardLineW = (24 * pixelSize) / 2;
		hardLineH = (28 * pixelSize) / 2;
		
		// The line overlay starts at the first hard block and sits 2 pixels above the block
		// origin.
		baseStartX = (floor.x - floor.w) + (hardScale * 3);
		baseStartY = (floor.y - floor.h) + (hardScale * 3) + (2 * pixelSize);
		// The translations run after glScalef, so the world step of hardScale * 4 is divided by
		// the scale to express it in scaled units.
		baseTranX = (hardScale * 4) / hardLineW;
		baseTranY = (hardScale * 4) / hardLineH;
		
		startX = (floor.x - floor.w) + (hardScale * 3);
		// Caps sit one hardScale plus their own half-height above the block centre, so they cover
		// the top of each block.
		startY = (floor.y - floor.h) + (hardScale * 3) + hardScale + hardCapH;
		tranX = (hardScale * 4) / hardCapW;
		tranY = (hardScale * 4) / hardCapH;
		
		// Backdrop Setup (Floor Line)
		TextureUtil.textureCutout(texVerts, 0, 416, 0, 352, 32, 32);
		floorLine = new Renderable(new Sprite(texVerts, buffer, 0));
		floorLine.getSprite().setResourceID(R.raw.greytilelines);
		floorLine.w = floor.w;
		floorLine.h = floor.h;
		floorLine.x = floor.x;
		floorLine.y = floor.y;
		
		// Hor Setup
		hor = new Renderable[2];
		TextureUtil.textureCutout(texVerts, 0, 416, 32, 56, 32, 64);
		hor[0] = new Renderable(new Sprite(texVerts, buffer, 0));
		// hor[1] shares hor[0]'s Sprite, so setting the resource on hor[0] covers both. The same
		// pattern repeats for the lines, verts and shadows.
		hor[1] = new Renderable(hor[0].getSprite());
		hor[0].getSprite().setResourceID(R.raw.greyhortile);
		
		// Hor Line
		horLine = new Renderable[2];
		TextureUtil.textureCutout(texVerts, 0, 416, 0, 24, 32, 64);
		horLine[0] = new Renderable(new Sprite(texVerts, buffer, 0));
		horLine[1] = new Renderable(horLine[0].getSprite());
		horLine[0].getSprite().setResourceID(R.raw.greyhortile);
		
		hor[0].w = hor[1].w = horLine[0].w = horLine[1].w = floor.w;
		hor[0].h = hor[1].h = horLine[0].h = horLine[1].h = (24 * pixelSize) / 2;
		hor[0].x = hor[1].x = horLine[0].x = horLine[1].x = floor.x;
		// hor[0] sits just above the floor's top edge. hor[1] sits below the bottom edge, shifted
		// down by half a unit.
		hor[0].y = horLine[0].y = floor.y + floor.h + hor[0].h;
		hor[1].y = horLine[1].y = floor.y - floor.h - (dynamicU / 2) + hor[1].h;
		
		// Vert Setup
		vert = new Renderable[2];
		TextureUtil.textureCutout(texVerts, 0, 11, 0, 352, 32, 32);
		vert[0] = new Renderable(new Sprite(texVerts, buffer, 0));
		vert[1] = new Renderable(vert[0].getSprite());
		vert[0].getSprite().setResourceID(R.raw.greyverttile);
		
		// Vert Line Setup
		vertLine = new Renderable[2];
		TextureUtil.textureCutout(texVerts, 12, 23, 0, 352, 32, 32);
		vertLine[0] = new Renderable(new Sprite(texVerts, buffer, 0));
		vertLine[1] = new Renderable(vertLine[0].getSprite());
		vertLine[0].getSprite().setResourceID(R.raw.greyverttile);
		
		// Corner Setup
		corner = new Renderable[4];
		TextureUtil.textureCutout(texVerts, 12, 23, 18, 32, 32, 32); // Top Left
		corner[0] = new Renderable(new Sprite(texVerts, buffer, 0));
		// Same cutout as the top left with the first two coordinates swapped.
		TextureUtil.textureCutout(texVerts, 23, 12, 18, 32, 32, 32); // Top Right
		corner[1] = new Renderable(new Sprite(texVerts, buffer, 0));
		TextureUtil.textureCutout(texVerts, 0, 11, 6, 32, 32, 32);
		corner[2] = new Renderable(new Sprite(texVerts, buffer, 0));
		TextureUtil.textureCutout(texVerts, 11, 0, 6, 32, 32, 32);
		corner[3] = new Renderable(new Sprite(texVerts, buffer, 0));
		
		// Each corner and wall piece is placed from the one before it: the top corners hang from
		// hor[0]'s top edge, the side walls hang below them, and the bottom corners hang below the
		// walls. Reordering these assignments would read positions that have not been set yet.
		corner[0].w = corner[1].w = (11 * pixelSize) / 2;
		corner[0].h = corner[1].h = (14 * pixelSize) / 2;
		corner[2].w = corner[3].w = (11 * pixelSize) / 2;
		corner[2].h = corner[3].h = (26 * pixelSize) / 2;
		corner[0].x = corner[2].x = floor.x - floor.w - corner[0].w;
		corner[1].x = corner[3].x = floor.x + floor.w + corner[1].w;
		corner[0].y = corner[1].y = hor[0].y + hor[0].h - corner[0].h;
		vert[0].w = vert[1].w = vertLine[0].w = vertLine[1].w = (11 * pixelSize) / 2;
		vert[0].h = vert[1].h = vertLine[0].h = vertLine[1].h = floor.h;
		vert[0].x = vertLine[0].x = floor.x - floor.w - vert[0].w;
		vert[1].x = vertLine[1].x = floor.x + floor.w + vert[1].w;
		vert[0].y = vert[1].y = vertLine[0].y = vertLine[1].y = corner[0].y - corner[0].h - vert[0].h;
		corner[2].y = corner[3].y = vert[0].y - vert[0].h - corner[2].h;
		
		cornerLine = new Renderable[4];
		TextureUtil.textureCutout(texVerts, 24, 31, 12, 24, 32, 32); // Top Left
		cornerLine[0] = new Renderable(new Sprite(texVerts, buffer, 0));
		TextureUtil.textureCutout(texVerts, 31, 24, 12, 24, 32, 32); // Top Right
		cornerLine[1] = new Renderable(new Sprite(texVerts, buffer, 0));
		TextureUtil.textureCutout(texVerts, 24, 31, 25, 32, 32, 32);
		cornerLine[2] = new Renderable(new Sprite(texVerts, buffer, 0));
		TextureUtil.textureCutout(texVerts, 31, 24, 25, 32, 32, 32);
		cornerLine[3] = new Renderable(new Sprite(texVerts, buffer, 0));
		
		cornerLine[0].w = cornerLine[1].w = (7 * pixelSize) / 2;
		cornerLine[0].h = cornerLine[1].h = (12 * pixelSize) / 2;
		cornerLine[2].w = cornerLine[3].w = (7 * pixelSize) / 2;
		cornerLine[2].h = cornerLine[3].h = (7 * pixelSize) / 2;

		// Corner lines are inset 2 pixels toward the floor, so the right-hand ones subtract the
		// inset.
		cornerLine[0].x = corner[0].x + (2 * pixelSize);
		cornerLine[1].x = corner[1].x - (2 * pixelSize);
		cornerLine[2].x = corner[2].x + (2 * pixelSize);
		cornerLine[3].x = corner[3].x - (2 * pixelSize);
		
		cornerLine[0].y = cornerLine[1].y = corner[0].y - (1 * pixelSize);
		cornerLine[2].y = cornerLine[3].y = vert[0].y - vert[0].h - cornerLine[2].h;
		
		for (int i = 0; i < corner.length; i++) {
			corner[i].getSprite().setResourceID(R.raw.greycorner);
			cornerLine[i].getSprite().setResourceID(R.raw.greycorner);
		}
		
		shadow = new Renderable[3];
		TextureUtil.textureCutout(texVerts, 64, 65, 63, 64, 128, 64);
		shadow[0] = new Renderable(new Sprite(texVerts, buffer, 0));
		shadow[1] = new Renderable(shadow[0].getSprite());
		shadow[2] = new Renderable(shadow[0].getSprite());
		shadow[0].getSprite().setResourceID(mapId);
		
		shadow[1].w = shadow[2].w = (7 * pixelSize) / 2;
		// The top shadow spans 13 units minus two side shadow widths, and is halved as a half
		// extent. At pixelSize 1 the side half-width is 3.5, so the top half-width is (416 - 14) /
		// 2 = 201.
		shadow[0].w = ((13 * dynamicU) - (shadow[1].w * 4)) / 2;
		shadow[0].h = (10 * pixelSize) / 2;
		shadow[1].h = shadow[2].h = floor.h;
		shadow[0].x = floor.x;
		// The shadows lie inside the floor: the top one is flush with the top edge, and the side
		// ones are flush with the left and right edges.
		shadow[0].y = floor.y + floor.h - shadow[0].h;
		shadow[1].x = floor.x - floor.w + shadow[1].w;
		shadow[2].x = floor.x + floor.w - shadow[1].w;
		shadow[1].y = shadow[2].y = floor.y;
		
		// Picks the first tint from any of the nine rows.
		colorIndex = rng.nextInt(colors.length);

		// Mini Renderables
		miniHardLine = new Renderable(hardLine);
		miniHardCap = new Renderable(hardCap);
		miniHardCapLine = new Renderable(hardCapLine);

		// The minimap floor line uses a smaller cutout than the full-size one. The minimap
		// corners, corner lines and shadows below reuse the full-size sprites.
		TextureUtil.textureCutout(texVerts, 0, 96, 0, 96, 32, 32);
		miniFloorLine = new Renderable(new Sprite(texVerts, buffer, 0));
		miniFloorLine.getSprite().setResourceID(R.raw.greytilelines);
		
		miniHor = new Renderable[2];
		TextureUtil.textureCutout(texVerts, 0, 96, 32, 56, 32, 64);
		miniHor[0] = new Renderable(new Sprite(texVerts, buffer, 0));
		miniHor[1] = new Renderable(miniHor[0].getSprite());
		miniHor[0].getSprite().setResourceID(R.raw.greyhortile);
		miniHorLine = new Renderable[2];
		TextureUtil.textureCutout(texVerts, 0, 96, 0, 24, 32, 64);
		miniHorLine[0] = new Renderable(new Sprite(texVerts, buffer, 0));
		miniHorLine[1] = new Renderable(miniHorLine[0].getSprite());
		miniHorLine[0].getSprite().setResourceID(R.raw.greyhortile);
		
		miniVert = new Renderable[2];
		TextureUtil.textureCutout(texVerts, 0, 11, 0, 96, 32, 32);
		miniVert[0] = new Renderable(new Sprite(texVerts, buffer, 0));
		miniVert[1] = new Renderable(miniVert[0].getSprite());
		miniVert[0].getSprite().setResourceID(R.raw.greyverttile);
		miniVertLine = new Renderable[2];
		TextureUtil.textureCutout(texVerts, 12, 23, 0, 96, 32, 32);
		miniVertLine[0] = new Renderable(new Sprite(texVerts, buffer, 0));
		miniVertLine[1] = new Renderable(miniVertLine[0].getSprite());
		miniVertLine[0].getSprite().setResourceID(R.raw.greyverttile);
		
		miniCorner = new Renderable[4];
		miniCorner[0] = new Renderable(corner[0].getSprite());
		miniCorner[1] = new Renderable(corner[1].getSprite());
		miniCorner[2] = new Renderable(corner[2].getSprite());
		miniCorner[3] = new Renderable(corner[3].getSprite());
		miniCornerLine = new Renderable[4];
		miniCornerLine[0] = new Renderable(cornerLine[0].getSprite());
		miniCornerLine[1] = new Renderable(cornerLine[1].getSprite());
		miniCornerLine[2] = new Renderable(cornerLine[2].getSprite());
		miniCornerLine[3] = new Renderable(cornerLine[3].getSprite());
		
		miniShadow = new Renderable[3];
		miniShadow[0] = new Renderable(shadow[0].getSprite());
		miniShadow[1] = new Renderable(shadow[0].getSprite());
		miniShadow[2] = new Renderable(shadow[0].getSprite());
	}

	@Override
	public Sprite[] getSprites() {
		// Each Sprite object appears once. Renderables that share a Sprite, such as hor[1] or the
		// minimap corners, are covered by their partner's entry.
		return new Sprite[] { floor.getSprite(),
				miniFloor.getSprite(),
				miniFloorLine.getSprite(),
				floorLine.getSprite(),
				hard,
				hardLine,
				hardCap,
				hardCapLine,
				shadow[0].getSprite(),
				hor[0].getSprite(),
				horLine[0].getSprite(),
				miniHor[0].getSprite(),
				miniHorLine[0].getSprite(),
				vert[0].getSprite(),
				vertLine[0].getSprite(),
				miniVert[0].getSprite(),
				miniVertLine[0].getSprite(),
				corner[0].getSprite(),
				corner[1].getSprite(),
				corner[2].getSprite(),
				corner[3].getSprite(),
				cornerLine[0].getSprite(),
				cornerLine[1].getSprite(),
				cornerLine[2].getSprite(),
				cornerLine[3].getSprite()};
	}

	@Override
	public void setMiniMapWidth(float w) {
		// The minimap is four units wide. For example, w = 128 gives a unit of 32 and a pixelSize
		// of 1.
		super.setMiniMapWidth(w);
		float dynamicU = w / 4;
		float pixelSize = dynamicU / 32;
		
		// Only sizes are set here. setMiniMapXY reads these widths and heights to place the
		// pieces, so this method must run first.
		miniFloorLine.w = miniFloor.w;
		miniFloorLine.h = miniFloor.h;
		miniHardLine.w = (24 * pixelSize) / 2;
		miniHardLine.h = (28 * pixelSize) / 2;
		miniHardCapLine.w = miniHardCap.w = (24 * pixelSize) / 2;
		miniHardCapLine.h = miniHardCap.h = (8 * pixelSize) / 2;
		
		miniHor[0].w = miniHor[1].w = miniHorLine[0].w = miniHorLine[1].w = miniFloor.w;
		miniHor[0].h = miniHor[1].h = miniHorLine[0].h = miniHorLine[1].h = (24 * pixelSize) / 2;
		miniVert[0].w = miniVert[1].w = miniVertLine[0].w = miniVertLine[1].w = (11 * pixelSize) / 2;
		miniVert[0].h = miniVert[1].h = miniVertLine[0].h = miniVertLine[1].h = miniFloor.h;
		miniCorner[0].w = miniCorner[1].w = (11 * pixelSize) / 2;
		miniCorner[0].h = miniCorner[1].h = (14 * pixelSize) / 2;
		miniCorner[2].w = miniCorner[3].w = (11 * pixelSize) / 2;
		miniCorner[2].h = miniCorner[3].h = (26 * pixelSize) / 2;
		miniCornerLine[0].w = miniCornerLine[1].w = (7 * pixelSize) / 2;
		miniCornerLine[0].h = miniCornerLine[1].h = (12 * pixelSize) / 2;
		miniCornerLine[2].w = miniCornerLine[3].w = (7 * pixelSize) / 2;
		miniCornerLine[2].h = miniCornerLine[3].h = (7 * pixelSize) / 2;
		
		
		miniShadow[1].w = miniShadow[2].w = (7 * pixelSize) / 2;
		// Same formula as the full-size top shadow, but over 3 units. At w = 128 it gives (96 -
		// 14) / 2 = 41.
		miniShadow[0].w = ((3 * dynamicU) - (miniShadow[1].w * 4)) / 2;
		miniShadow[0].h = (10 * pixelSize) / 2;
		miniShadow[1].h = miniShadow[2].h = miniFloor.h;
	}

	@Override
	public void setMiniMapXY(float x, float y) {
		super.setMiniMapXY(x, y);
		// The unit is recovered from the inherited minimap hard block, whose half-width is half a
		// unit.
		float dynamicU = miniHard.w * 2;
		float pixelSize = dynamicU / 32;
		
		miniFloorLine.x = miniFloor.x;
		miniFloorLine.y = miniFloor.y;
		miniHardLine.x = miniFloor.x;
		miniHardLine.y = miniFloor.y + (2 * pixelSize);
		miniHardCap.x = miniHardCapLine.x = miniFloor.x;
		// The single minimap cap and its line share one position, half a unit plus the cap's
		// half-height above the block.
		miniHardCapLine.y = miniFloor.y + (dynamicU / 2) + miniHardCap.h;
		miniHardCap.y = miniHardCapLine.y;
		miniHor[0].x = miniHor[1].x = miniHorLine[0].x = miniHorLine[1].x = miniFloor.x;
		miniHor[0].y = miniHorLine[0].y = miniFloor.y + miniFloor.h + miniHor[0].h;
		miniHor[1].y = miniHorLine[1].y = miniFloor.y - miniFloor.h - (dynamicU / 2) + miniHor[1].h;
		// Same chain as in the constructor: each corner and wall position depends on the piece
		// placed before it.
		miniCorner[0].x = miniCorner[2].x = miniFloor.x - miniFloor.w - miniCorner[0].w;
		miniCorner[1].x = miniCorner[3].x = miniFloor.x + miniFloor.w + miniCorner[1].w;
		miniCorner[0].y = miniCorner[1].y = miniHor[0].y + miniHor[0].h - miniCorner[0].h;
		miniVert[0].x = miniVertLine[0].x = miniFloor.x - miniFloor.w - miniVert[0].w;
		miniVert[1].x = miniVertLine[1].x = miniFloor.x + miniFloor.w + miniVert[1].w;
		miniVert[0].y = miniVert[1].y = miniVertLine[0].y = miniVertLine[1].y = miniCorner[0].y - miniCorner[0].h - miniVert[0].h;
		miniCorner[2].y = miniCorner[3].y = miniVert[0].y - miniVert[0].h - miniCorner[2].h;
		
		miniCornerLine[0].x = miniCorner[0].x + (2 * pixelSize);
		miniCornerLine[1].x = miniCorner[1].x - (2 * pixelSize);
		miniCornerLine[2].x = miniCorner[2].x + (2 * pixelSize);
		miniCornerLine[3].x = miniCorner[3].x - (2 * pixelSize);
		
		miniCornerLine[0].y = miniCornerLine[1].y = miniCorner[0].y - (1 * pixelSize);
		miniCornerLine[2].y = miniCornerLine[3].y = miniVert[0].y - miniVert[0].h - miniCornerLine[2].h;
		
		miniShadow[0].x = miniFloor.x;
		miniShadow[0].y = miniFloor.y + miniFloor.h - miniShadow[0].h;
		miniShadow[1].x = miniFloor.x - miniFloor.w + miniShadow[1].w;
		miniShadow[2].x = miniFloor.x + miniFloor.w - miniShadow[1].w;
		miniShadow[1].y = miniShadow[2].y = miniFloor.y;
	}

	private void setLineAlpha(double millis) {
		// Moves the fade by alphaChange * millis in the current direction. With factor 1, alpha
		// 0.8 and millis 1, it reaches 1.3, is clamped to 1, and the direction flips.
		alpha += (alphaChange * millis) * factor;
		if (factor > 0) {
			if (alpha > 1) {
				alpha = 1;
				factor = -1;
			}
		} else {
			// Only the fall to zero chooses a new color, so each color completes one full fade in
			// and out. Both drawBase and drawMiniMap call this, and each call advances the fade.
			if (alpha < 0) {
				alpha = 0;
				factor = 1;
				colorIndex = rng.nextInt(colors.length);
			}
		}
		// Exponential easing maps 0 to 0 and 1 to 1 but keeps the middle dim. For example, alpha
		// 0.5 gives (1.6487 - 1) / 1.7183, about 0.38.
		colors[colorIndex][3] = (float)((Math.exp(alpha) - 1) / (Math.E - 1));
	}
	
	@Override
	public void drawBase(GL10 gl10, double millis) {
		setLineAlpha(millis);
		
		// glColor4f is persistent GL state, so each untinted draw resets the color to opaque white
		// and each overlay sets the tint again.
		gl10.glBindTexture(GL10.GL_TEXTURE_2D, floor.getSprite().getTextureName());
		floor.draw(gl10);
		gl10.glBindTexture(GL10.GL_TEXTURE_2D, floorLine.getSprite().getTextureName());
		gl10.glColor4f(colors[colorIndex][0], colors[colorIndex][1], colors[colorIndex][2], colors[colorIndex][3]);
		floorLine.draw(gl10);
		gl10.glColor4f(1, 1, 1, 1);
		// drawHardBlocks is reset to white first so that the blocks beneath the overlay are not
		// tinted.
		drawHardBlocks(gl10);
		
		// Colored lines over the hard blocks
		gl10.glPushMatrix();
		// A clean matrix is pushed so the 30 per-block translations do not leak into later draws.
		gl10.glLoadIdentity();
		gl10.glTranslatef(baseStartX, baseStartY, 0);
		gl10.glScalef(hardLineW, hardLineH, 0);
		gl10.glColor4f(colors[colorIndex][0], colors[colorIndex][1], colors[colorIndex][2], colors[colorIndex][3]);
		// Five rows of six blocks. After each row, the X offset is undone and the matrix moves up
		// one row.
		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < 6; j++) {
				hardLine.draw(gl10, true);
				gl10.glTranslatef(baseTranX, 0, 0);
			}
			gl10.glTranslatef(-(baseTranX * 6), baseTranY, 0);
		}
		gl10.glPopMatrix();


		// Only the top wall is drawn here; the bottom wall hor[1] is drawn in afterStickDraw.
		gl10.glBindTexture(GL10.GL_TEXTURE_2D, hor[0].getSprite().getTextureName());
		gl10.glColor4f(1, 1, 1, 1);
		hor[0].draw(gl10);
		gl10.glColor4f(colors[colorIndex][0], colors[colorIndex][1], colors[colorIndex][2], colors[colorIndex][3]);
		horLine[0].draw(gl10);
		gl10.glBindTexture(GL10.GL_TEXTURE_2D, vert[0].getSprite().getTextureName());
		gl10.glColor4f(1, 1, 1, 1);
		vert[0].draw(gl10);
		vert[1].draw(gl10);
		gl10.glColor4f(colors[colorIndex][0], colors[colorIndex][1], colors[colorIndex][2], colors[colorIndex][3]);
		vertLine[0].draw(gl10);
		vertLine[1].draw(gl10);
		gl10.glBindTexture(GL10.GL_TEXTURE_2D, corner[0].getSprite().getTextureName());
		gl10.glColor4f(1, 1, 1, 1);
		corner[0].draw(gl10);
		corner[1].draw(gl10);
		corner[2].draw(gl10);
		corner[3].draw(gl10);
		gl10.glColor4f(colors[colorIndex][0], colors[colorIndex][1], colors[colorIndex][2], colors[colorIndex][3]);
		cornerLine[0].draw(gl10);
		cornerLine[1].draw(gl10);
		cornerLine[2].draw(gl10);
		cornerLine[3].draw(gl10);
		// The shadows are drawn last in this pass, over the walls and the floor edges.
		gl10.glBindTexture(GL10.GL_TEXTURE_2D, shadow[0].getSprite().getTextureName());
		gl10.glColor4f(1, 1, 1, 1);
		shadow[0].draw(gl10);
		shadow[1].draw(gl10);
		shadow[2].draw(gl10);
	}
	
	@Override
	public void afterBotDraw(GL10 gl10, double millis) {
		// hardCapLine carries the same mapId resource as hardCap, so this bind covers both loops
		// below.
		gl10.glBindTexture(GL10.GL_TEXTURE_2D, hardCap.getTextureName());
		
		gl10.glPushMatrix();
		gl10.glLoadIdentity();
		gl10.glTranslatef(startX, startY, 0);
		gl10.glScalef(hardCapW, hardCapH, 0);
		// Same 5 by 6 grid and row reset as the overlay in drawBase, but using the cap origin and
		// step.
		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < 6; j++) {
				hardCap.draw(gl10, true);
				gl10.glTranslatef(tranX, 0, 0);
			}
			gl10.glTranslatef(-(tranX * 6), tranY, 0);
		}
		gl10.glPopMatrix();
		
		gl10.glPushMatrix();
		gl10.glLoadIdentity();
		gl10.glTranslatef(startX, startY, 0);
		gl10.glScalef(hardCapW, hardCapH, 0);
		gl10.glColor4f(colors[colorIndex][0], colors[colorIndex][1], colors[colorIndex][2], colors[colorIndex][3]);
		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < 6; j++) {
				hardCapLine.draw(gl10, true);
				gl10.glTranslatef(tranX, 0, 0);
			}
			gl10.glTranslatef(-(tranX * 6), tranY, 0);
		}
		gl10.glPopMatrix();
		// The color is reset because the loop above leaves the tint active.
		gl10.glColor4f(1, 1, 1, 1);
	}
	
	@Override
	public void afterStickDraw(GL10 gl10, double millis) {
		// hor[1] shares hor[0]'s Sprite, so this binds the same wall texture used in drawBase.
		gl10.glBindTexture(GL10.GL_TEXTURE_2D, hor[1].getSprite().getTextureName());
		hor[1].draw(gl10);
		gl10.glColor4f(colors[colorIndex][0], colors[colorIndex][1], colors[colorIndex][2], colors[colorIndex][3]);
		horLine[1].draw(gl10);
		gl10.glColor4f(1, 1, 1, 1);
	}

	@Override
	public void drawMiniMap(GL10 gl10, double millis) {
		setLineAlpha(millis);
		gl10.glBindTexture(GL10.GL_TEXTURE_2D, miniFloor.getSprite().getTextureName());
		miniFloor.draw(gl10);
		gl10.glBindTexture(GL10.GL_TEXTURE_2D, miniFloorLine.getSprite().getTextureName());
		gl10.glColor4f(colors[colorIndex][0], colors[colorIndex][1], colors[colorIndex][2], colors[colorIndex][3]);
		miniFloorLine.draw(gl10);
		gl10.glBindTexture(GL10.GL_TEXTURE_2D, miniHard.getSprite().getTextureName());
		gl10.glColor4f(1, 1, 1, 1);
		miniHard.draw(gl10);
		gl10.glBindTexture(GL10.GL_TEXTURE_2D, miniShadow[0].getSprite().getTextureName());
		gl10.glColor4f(1, 1, 1, 1);
		miniShadow[0].draw(gl10);
		miniShadow[1].draw(gl10);
		miniShadow[2].draw(gl10);
		// hardCap, hardLine and hardCapLine share the mapId resource, so one bind serves the cap
		// and both line draws.
		gl10.glBindTexture(GL10.GL_TEXTURE_2D, hardCap.getTextureName());
		
		miniHardCap.draw(gl10);
		gl10.glColor4f(colors[colorIndex][0], colors[colorIndex][1], colors[colorIndex][2], colors[colorIndex][3]);
		
		miniHardLine.draw(gl10);
		miniHardCapLine.draw(gl10);
		
		gl10.glBindTexture(GL10.GL_TEXTURE_2D, miniHor[0].getSprite().getTextureName());
		gl10.glColor4f(1, 1, 1, 1);
		
		miniHor[0].draw(gl10);
		gl10.glColor4f(colors[colorIndex][0], colors[colorIndex][1], colors[colorIndex][2], colors[colorIndex][3]);
		miniHorLine[0].draw(gl10);
		
		gl10.glBindTexture(GL10.GL_TEXTURE_2D, miniVert[0].getSprite().getTextureName());
		gl10.glColor4f(1, 1, 1, 1);
		miniVert[0].draw(gl10);
		miniVert[1].draw(gl10);
		gl10.glColor4f(colors[colorIndex][0], colors[colorIndex][1], colors[colorIndex][2], colors[colorIndex][3]);
		miniVertLine[0].draw(gl10);
		miniVertLine[1].draw(gl10);
		gl10.glBindTexture(GL10.GL_TEXTURE_2D, miniCorner[0].getSprite().getTextureName());
		gl10.glColor4f(1, 1, 1, 1);
		miniCorner[0].draw(gl10);
		miniCorner[1].draw(gl10);
		miniCorner[2].draw(gl10);
		miniCorner[3].draw(gl10);
		gl10.glColor4f(colors[colorIndex][0], colors[colorIndex][1], colors[colorIndex][2], colors[colorIndex][3]);
		miniCornerLine[0].draw(gl10);
		miniCornerLine[1].draw(gl10);
		miniCornerLine[2].draw(gl10);
		miniCornerLine[3].draw(gl10);
		// The bottom wall is drawn last, over the lower corners, matching how the full map draws
		// it in its own later pass.
		gl10.glBindTexture(GL10.GL_TEXTURE_2D, miniHor[0].getSprite().getTextureName());
		gl10.glColor4f(1, 1, 1, 1);
		miniHor[1].draw(gl10);
		gl10.glColor4f(colors[colorIndex][0], colors[colorIndex][1], colors[colorIndex][2], colors[colorIndex][3]);
		miniHorLine[1].draw(gl10);
		gl10.glColor4f(1, 1, 1, 1);
	}

	@Override
	public boolean drawSoftBlocks(GL10 gl10) {
		return false;
	}
}
