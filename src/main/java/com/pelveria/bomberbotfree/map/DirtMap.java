/*
 * Builds and draws a dirt arena on top of BaseMap, framed by thin steel strips whose textures come
 * from the IDs passed in. The constructor places the full-size strips around the BaseMap floor.
 * setMiniMapWidth and then setMiniMapXY size and place matching strips around the mini floor, and
 * drawBase and drawMiniMap draw them after the BaseMap layers.
 */
package com.pelveria.bomberbotfree.map;

import com.pelveria.bomberbotfree.Main;
import com.pelveria.bomberbotfree.graphics.Renderable;
import com.pelveria.bomberbotfree.graphics.Sprite;
import com.pelveria.bomberbotfree.graphics.TextureUtil;

import java.nio.Buffer;

import javax.microedition.khronos.opengles.GL10;

public class DirtMap extends BaseMap {
	/**
	 * Index 0 is the top or left strip and 1 the bottom or right; each pair shares one Sprite.
	 */
	private Renderable[] hor, vert;
	private Renderable[] miniHor, miniVert;
	
	public DirtMap(Main main, int floorID, int softID, int steelHorID, int steelVertID) {
		super(main, floorID, softID);
		
		// A temporary buffer to use for bits of the floor/walls
		Buffer tempVBuffer = main.getBlankSprite().getVBuffer();
		
		// Steel edges
		
		float[] cutout = new float[4];
		
		// Hoizontal, top
		hor = new Renderable[2];
		TextureUtil.textureCutout(cutout, 0, 416, 0, 32, 32, 32);
		hor[0] = new Renderable(new Sprite(cutout, tempVBuffer, 0));
		hor[1] = new Renderable(hor[0].getSprite());
		
		// Vertical
		vert = new Renderable[2];
		TextureUtil.textureCutout(cutout, 0, 32, 0, 352, 32, 32);
		vert[0] = new Renderable(new Sprite(cutout, tempVBuffer, 0));
		vert[1] = new Renderable(vert[0].getSprite());
		
		// Setting the ID on index 0 covers both strips of each pair because they share the Sprite.
		hor[0].getSprite().setResourceID(steelHorID);
		vert[0].getSprite().setResourceID(steelVertID);
		
		// Get the width and height of the sprites (original size)
		hor[0].w = hor[1].w = floor.w;
		// A quarter tile, so the strip is half a tile thick: 20 px when height is 480.
		hor[0].h = hor[1].h = (height / 12) / 4;
		
		// Setup the positions of the edges of the room
		hor[0].x = hor[1].x = width / 2;
		// The top strip sits directly above the floor, and the bottom one has its lower side on y
		// = 0.
		hor[0].y = floor.y + floor.h + hor[0].h;
		hor[1].y = hor[1].h; // BOTTOM horizontal
		
		vert[0].w = vert[1].w = (height / 12) / 4;
		// The sides span the full screen height, 0 to height.
		vert[0].h = vert[1].h = height / 2;
		// The sides are placed just outside the BaseMap floor's left and right edges.
		vert[0].x = floor.x - floor.w - vert[0].w;
		vert[1].x = floor.x + floor.w + vert[1].w;
		vert[0].y = vert[1].y = height / 2; // START vertical
		
		// MiniSteels
		
		// Minihorizontals
		miniHor = new Renderable[2];
		TextureUtil.textureCutout(cutout, 0, 96, 0, 32, 32, 32);
		miniHor[0] = new Renderable(new Sprite(cutout, tempVBuffer, 0));
		miniHor[1] = new Renderable(miniHor[0].getSprite());
		
		// Verticals
		miniVert = new Renderable[2];
		TextureUtil.textureCutout(cutout, 0, 32, 0, 96, 32, 32);
		miniVert[0] = new Renderable(new Sprite(cutout, tempVBuffer, 0));
		miniVert[1] = new Renderable(miniVert[0].getSprite());
		
		// miniHor[1] shares miniHor[0]'s Sprite, so this ID reaches both mini strips.
		miniHor[1].getSprite().setResourceID(steelHorID);
		miniVert[0].getSprite().setResourceID(steelVertID);
	}
	
	@Override
	public Sprite[] getSprites() {
		// Three fixed slots are followed by the soft sprites from slot 3, and the four edge
		// sprites fill slots 8 to 11. Only index 0 of each shared pair is listed.
		Sprite[] sprites = new Sprite[12];
		
		sprites[0] = floor.getSprite();
		sprites[1] = miniFloor.getSprite();
		sprites[2] = hard;
		
		System.arraycopy(soft, 0, sprites, 3, soft.length);
		sprites[8] = hor[0].getSprite();
		sprites[9] = miniHor[0].getSprite();
		sprites[10] = vert[0].getSprite();
		sprites[11] = miniVert[0].getSprite();
		
		return sprites;
	}
	
	@Override
	public void setMiniMapWidth(float width) {
		super.setMiniMapWidth(width);
		
		// Width of one tile on the mini-map
		float tileWidth = (width / 4);
		
		// Scale the mini edges
		miniHor[0].w = miniHor[1].w = miniFloor.w;
		miniHor[0].h = miniHor[1].h = (tileWidth / 4);
		
		miniVert[0].w = miniVert[1].w = (tileWidth / 4);
		miniVert[0].h = miniVert[1].h = (tileWidth * 4) / 2;
	}
	
	@Override
	public void setMiniMapXY(float x, float y) {
		super.setMiniMapXY(x, y);
		
		// Mini edges
		miniHor[0].x = miniHor[1].x = x;
		miniVert[0].y = miniVert[1].y = y;
		miniHor[0].y = miniFloor.y + miniFloor.h + miniHor[0].h;
		miniHor[1].y = miniFloor.y - miniFloor.h - miniHor[1].h; // BOTTOM horizontal
		
		miniVert[0].x = miniFloor.x - miniFloor.w - miniVert[0].w;
		miniVert[1].x = miniFloor.x + miniFloor.w + miniVert[1].w;
	}
	
	@Override
	public void drawBase(GL10 gl, double factor) {
		super.drawBase(gl, factor);
		
		// Dirt edges
		
		// Horiztonals
		gl.glBindTexture(GL10.GL_TEXTURE_2D, hor[0].getSprite().getTextureName());
		hor[0].draw(gl);
		hor[1].draw(gl);
				
		// Verticals
		gl.glBindTexture(GL10.GL_TEXTURE_2D, vert[0].getSprite().getTextureName());
		vert[0].draw(gl);
		vert[1].draw(gl);
	}
	
	@Override
	public void drawMiniMap(GL10 gl, double factor) {
		super.drawMiniMap(gl, factor);
				
		// Softs
		gl.glBindTexture(GL10.GL_TEXTURE_2D, miniSoft[0].getSprite().getTextureName());
		for (int i = 0; i < miniSoft.length; i++) {
			miniSoft[i].draw(gl);
		}
		
		// Horiztonals
		gl.glBindTexture(GL10.GL_TEXTURE_2D, miniHor[0].getSprite().getTextureName());
		miniHor[0].draw(gl);
		miniHor[1].draw(gl);
		
		// Verticals
		gl.glBindTexture(GL10.GL_TEXTURE_2D, miniVert[0].getSprite().getTextureName());
		miniVert[0].draw(gl);
		miniVert[1].draw(gl);
	}
}
