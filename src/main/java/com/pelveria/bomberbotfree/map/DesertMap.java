/*
 * Builds the desert arena on top of BaseMap and draws its frame, background and a circling hawk
 * shadow. The constructor cuts every edge, corner, floor and hawk sprite from one shared vertex
 * buffer. It lays them out in screen coordinates from a tile size of height / 12, where each
 * Renderable's x,y is a centre and w,h are half sizes. getSprites lists each distinct Sprite once,
 * and setMiniMapWidth followed by setMiniMapXY sizes and places the mini-map frame. Drawing is
 * split across drawBase, afterStickDraw and drawMiniMap, and only the shadow's angle changes from
 * frame to frame.
 */
package com.pelveria.bomberbotfree.map;

import com.pelveria.bomberbotfree.Main;
import com.pelveria.bomberbotfree.R;
import com.pelveria.bomberbotfree.graphics.Renderable;
import com.pelveria.bomberbotfree.graphics.Sprite;
import com.pelveria.bomberbotfree.graphics.TextureUtil;

import java.nio.Buffer;

import javax.microedition.khronos.opengles.GL10;

public class DesertMap extends BaseMap {
	/**
	 * Index 0 of hor is the top edge and 1 the bottom; vert 0 and 1 are the left and right sides;
	 * corner follows TL, TR, BL, BR. Several entries share one Sprite and differ only in position
	 * and size.
	 */
	private Renderable[] hor, vert, corner;
	private Sprite hawk;
	private Renderable[] miniHor, miniVert, miniCorner;
	private float hawkW, hawkH;
	private float angle = 0;
	/**
	 * Degrees added per unit of factor, so a factor of 0.5 turns the shadow 15 degrees.
	 */
	private float angleChange = 30;
	
	public DesertMap(Main main, int floorID, int softID) {
		super(main, floorID, softID);
		
		// A temporary buffer to use for bits of the floor/walls
		Buffer tempVBuffer = main.getBlankSprite().getVBuffer();
		
		// The scale we should use on walls
		float wallScale = (height / 12) / 32;
		
		// Floor ground
		float[] cutout = new float[4];
		
		// Corners and edges
		
		// Hoizontal, top
		hor = new Renderable[2];
		TextureUtil.textureCutout(cutout, 0, 416, 0, 32, 32, 32);
		hor[0] = new Renderable(new Sprite(cutout, tempVBuffer, 0));
		// hor[1] reuses hor[0]'s Sprite, so the resource ID set on the next line covers both
		// edges.
		hor[1] = new Renderable(hor[0].getSprite());
		hor[0].getSprite().setResourceID(R.raw.desertedgehortile);
		
		// Vertical
		vert = new Renderable[2];
		TextureUtil.textureCutout(cutout, 32, 23, 0, 352, 32, 32);
		vert[0] = new Renderable(new Sprite(cutout, tempVBuffer, 0));
		TextureUtil.textureCutout(cutout, 23, 32, 0, 352, 32, 32);
		vert[1] = new Renderable(new Sprite(cutout, tempVBuffer, 0));
		vert[0].getSprite().setResourceID(R.raw.desertedgecornervert);
		vert[1].getSprite().setResourceID(R.raw.desertedgecornervert);
		
		// Corners
		corner = new Renderable[4]; // TL, TR, BL, BR
		TextureUtil.textureCutout(cutout, 9, 0, 0, 32, 32, 32);
		corner[0] = new Renderable(new Sprite(cutout, tempVBuffer, 0));
		TextureUtil.textureCutout(cutout, 0, 9, 0, 32, 32, 32);
		corner[1] = new Renderable(new Sprite(cutout, tempVBuffer, 0));
		// The bottom corners reuse the top corner sprites, so they need no resource ID of their
		// own.
		corner[2] = new Renderable(corner[0].getSprite());
		corner[3] = new Renderable(corner[1].getSprite());
		corner[0].getSprite().setResourceID(R.raw.desertedgecornervert);
		corner[1].getSprite().setResourceID(R.raw.desertedgecornervert);
		
		// The edges and corners frame BaseMap's 13 by 11 tile playing floor; the full-screen desert
		// floor that replaces it below is only the background.
		// Get the width and height of the sprites (original size)
		hor[0].w = hor[1].w = floor.w;
		// Half a tile, so the strip is one tile high: 40 px when height is 480.
		hor[0].h = hor[1].h = (height / 12) / 2;
		
		// Setup the positions of the corners and edges of the room
		hor[0].x = hor[1].x = floor.x;
		// Because y is a centre and h a half height, the top edge sits directly above the BaseMap
		// floor, and the bottom edge's lower side lies on y = 0.
		hor[0].y = floor.y + floor.h + hor[0].h;
		hor[1].y = hor[1].h; // BOTTOM horizontal
		
		// wallScale is screen pixels per texel for a 32-texel tile one twelfth of the screen high.
		// With height 480 a tile is 40 px and wallScale 1.25, so the 9-texel corner gets
		// half-width 5.625.
		corner[0].w = corner[1].w = corner[2].w = corner[3].w = (wallScale * 9) / 2;
		corner[0].h = corner[1].h = corner[2].h = corner[3].h = (height / 12) / 2;
		// Corners sit just outside the left and right sides of the BaseMap floor. That floor is
		// replaced further down, so the replacement has to stay after all frame positioning.
		corner[0].x = corner[2].x = floor.x - floor.w - corner[0].w;
		corner[1].x = corner[3].x = floor.x + floor.w + corner[1].w;
		corner[0].y = corner[1].y = hor[0].y;
		corner[2].y = corner[3].y = hor[1].y;
		
		vert[0].w = vert[1].w = (wallScale * 9) / 2;
		// The sides run from one tile above the bottom to the top of the screen. With height 480,
		// half height 220 and centre 260 give a span of 40 to 480, leaving the bottom tile row to
		// hor[1].
		vert[0].h = vert[1].h = (height - height / 12) / 2;
		vert[0].x = corner[0].x;
		vert[1].x = corner[1].x;
		vert[0].y = vert[1].y = height - vert[0].h; // START vertical
		
		TextureUtil.textureCutout(cutout, 0, 480, 0, 384, 32, 32);
		// From here on, floor is the background, 15 tiles by 12 centred on the screen: 600 by 480
		// px at height 480.
		floor = new Renderable(new Sprite(cutout, tempVBuffer, 0));
		floor.getSprite().setResourceID(floorID);
		floor.x = (width / 2);
		floor.y = (height / 2);
		floor.w = ((height / 12) * 15) / 2;
		floor.h = ((height / 12) * 12) / 2;
		
		TextureUtil.textureCutout(cutout, 32, 63, 52, 64, 128, 64);
		hawk = new Sprite(cutout, tempVBuffer, 0);
		hawk.setResourceID(softID);
		// The hawk is sized as 31 by 12 texels, scaled like the walls.
		hawkW = (wallScale * 31) / 2;
		hawkH = (wallScale * 12) / 2;
		
		TextureUtil.textureCutout(cutout, 0, 128, 0, 128, 32, 32);
		miniFloor = new Renderable(new Sprite(cutout, tempVBuffer, 0));
		miniFloor.getSprite().setResourceID(floorID);
		
		// Minihorizontals
		miniHor = new Renderable[2];
		TextureUtil.textureCutout(cutout, 0, 96, 0, 32, 32, 32);
		miniHor[0] = new Renderable(new Sprite(cutout, tempVBuffer, 0));
		miniHor[1] = new Renderable(miniHor[0].getSprite());
		miniHor[0].getSprite().setResourceID(R.raw.desertedgehortile);
		
		// Verticals
		miniVert = new Renderable[2];
		TextureUtil.textureCutout(cutout, 32, 23, 0, 96, 32, 32);
		miniVert[0] = new Renderable(new Sprite(cutout, tempVBuffer, 0));
		TextureUtil.textureCutout(cutout, 23, 32, 0, 96, 32, 32);
		miniVert[1] = new Renderable(new Sprite(cutout, tempVBuffer, 0));
		miniVert[0].getSprite().setResourceID(R.raw.desertedgecornervert);
		miniVert[1].getSprite().setResourceID(R.raw.desertedgecornervert);
		
		// Minicorners
		miniCorner = new Renderable[4]; // TL, TR, BL, BR
		// Mini corners share the full-size corner sprites; setMiniMapWidth and setMiniMapXY give
		// them their own size and place.
		miniCorner[0] = new Renderable(corner[0].getSprite());
		miniCorner[1] = new Renderable(corner[1].getSprite());
		miniCorner[2] = new Renderable(corner[0].getSprite());
		miniCorner[3] = new Renderable(corner[1].getSprite());
	}
	
	@Override
	public Sprite[] getSprites() {
		// Four fixed slots, the soft sprites and eight edge sprites fill the array exactly.
		// hor[1], corner[2], corner[3] and all mini corners reuse sprites already listed, so they
		// are left out, while vert and miniVert list both sides because each side has its own
		// sprite.
		Sprite[] sprites = new Sprite[soft.length + 12];
		
		sprites[0] = floor.getSprite();
		sprites[1] = miniFloor.getSprite();
		sprites[2] = hard;
		sprites[3] = hawk;
		
		System.arraycopy(soft, 0, sprites, 4, soft.length);
		sprites[sprites.length-8] = hor[0].getSprite();
		sprites[sprites.length-7] = miniHor[0].getSprite();
		sprites[sprites.length-6] = miniVert[0].getSprite();
		sprites[sprites.length-5] = miniVert[1].getSprite();
		sprites[sprites.length-4] = vert[0].getSprite();
		sprites[sprites.length-3] = vert[1].getSprite();
		sprites[sprites.length-2] = corner[0].getSprite();
		sprites[sprites.length-1] = corner[1].getSprite();	
		
		return sprites;
	}
	
	@Override
	public void setMiniMapWidth(float width) {
		super.setMiniMapWidth(width);
		
		// Scale the mini-map floor too
		float tileWidth = (width / 4);
		// With width 80, tileWidth is 20 and wallScale 0.625. miniFloor becomes 80 px square,
		// miniHor 60 by 20, and miniVert 60 high, one tile less than the floor, like the full-size
		// sides.
		float wallScale = (tileWidth) / 32;
		
		// Scale miniFloor
		miniFloor.w = (tileWidth * 4) / 2;
		miniFloor.h = (tileWidth * 4) / 2;
		
		// Scale the mini horizontals and corners
		miniHor[0].w = miniHor[1].w = (3 * tileWidth) / 2;
		miniHor[0].h = miniHor[1].h = (tileWidth / 2);
		
		miniCorner[0].w = miniCorner[1].w = miniCorner[2].w = miniCorner[3].w = (wallScale * 9) / 2;
		miniCorner[0].h = miniCorner[1].h = miniCorner[2].h = miniCorner[3].h = tileWidth / 2;
		
		// Scale the mini verticals
		miniVert[0].w = miniVert[1].w = (wallScale * 9) / 2;
		miniVert[0].h = miniVert[1].h = ((miniFloor.h * 2) - tileWidth) / 2;
	}
	
	@Override
	public void setMiniMapXY(float x, float y) {
		super.setMiniMapXY(x, y);
		
		// Sizes set in setMiniMapWidth are read here, so that call has to come first. The mini
		// tile width is miniHard's half-width doubled.
		float tileWidth = miniHard.w * 2;
		
		// Mini corners and edges
		miniHor[0].x = miniHor[1].x = miniFloor.x;
		// The top edge and the corners sit 1.5 tiles from the floor centre, framing the 3-tile
		// width given to miniHor. The bottom edge lies inside the floor's lower side. Example:
		// tile 20, centre y 100 and half height 40 give top y 140 and bottom y 70.
		miniHor[0].y = miniFloor.y + (tileWidth * 1.5f) + miniHor[0].h;
		miniHor[1].y = miniFloor.y - miniFloor.h + miniHor[1].h; // BOTTOM horizontal
		
		miniCorner[0].x = miniCorner[2].x = miniFloor.x - (tileWidth * 1.5f) - miniCorner[0].w;
		miniCorner[1].x = miniCorner[3].x = (miniFloor.x + (tileWidth  * 1.5f)) + miniCorner[1].w;
		miniCorner[0].y = miniCorner[1].y = miniHor[0].y;
		miniCorner[2].y = miniCorner[3].y = miniHor[1].y;
		
		miniVert[0].x = miniCorner[0].x;
		miniVert[1].x = miniCorner[1].x;
		// The verticals hang from the floor's top: with half height 30 and top 140, they span 80
		// to 140.
		miniVert[0].y = miniVert[1].y = (miniFloor.y + miniFloor.h) - miniVert[0].h; // START vertical
	}
	
	@Override
	public void drawBase(GL10 gl, double factor) {
		// super.drawBase runs first so the frame is drawn over whatever BaseMap draws.
		super.drawBase(gl, factor);
		
		// TOP horizontal 
		gl.glBindTexture(GL10.GL_TEXTURE_2D, hor[0].getSprite().getTextureName());
		hor[0].draw(gl);
		
		// Edges and corners
		
		// Top corners
		gl.glBindTexture(GL10.GL_TEXTURE_2D, corner[0].getSprite().getTextureName());
		corner[0].draw(gl);
		corner[1].draw(gl);
		
		// Verticals
		gl.glBindTexture(GL10.GL_TEXTURE_2D, vert[0].getSprite().getTextureName());
		vert[0].draw(gl);
		vert[1].draw(gl);
				
		// Bottom corners
		corner[2].draw(gl);
		corner[3].draw(gl);
	}

	@Override
	public void afterBotDraw(GL10 gl, double factor) {
	}
	
	@Override
	public void afterStickDraw(GL10 gl, double factor) {
		// Draw the BOTTOM horizontal
		gl.glBindTexture(GL10.GL_TEXTURE_2D, hor[1].getSprite().getTextureName());
		hor[1].draw(gl);
		
		drawHawk(gl, factor);
	}
	
	/**
	 * Draws a translucent hawk shadow circling the centre of the floor.
	 * 
	 * @param gl The GL10 reference.
	 * @param factor The update factor.
	 */
	private void drawHawk(GL10 gl, double factor) {
		// Scaling by factor ties the rotation speed to the factor passed in rather than to the
		// frame count.
		angle += (factor * angleChange); // Change the angle
		
		// Bind the texture
		gl.glBindTexture(GL10.GL_TEXTURE_2D, hawk.getTextureName());
		
		// Black at alpha 0.5 turns the hawk texture into a half-transparent shadow. The colour is
		// reset to opaque white at the end so later draws are not tinted.
		gl.glColor4f(0, 0, 0, 0.5f);
		
		gl.glPushMatrix();

		// The identity matrix makes the transforms below absolute screen coordinates; push and pop
		// leave the caller's matrix unchanged.
		gl.glLoadIdentity();
		
		gl.glTranslatef(floor.x, floor.y, 0);
		// Rotating before the outward translate makes the shadow orbit the floor centre at radius
		// height * 0.4 (192 px at height 480) rather than spin in place.
		gl.glRotatef(angle, 0, 0, 1);
		
		gl.glTranslatef(height * 0.4f, 0, 0);
		
		gl.glScalef(hawkW, hawkH, 0);
		
		// Draw the hawk
		hawk.draw(gl, true);
		
		gl.glPopMatrix();
		
		gl.glColor4f(1, 1, 1, 1);
	}
	
	@Override
	public void drawMiniMap(GL10 gl, double factor) {
		super.drawMiniMap(gl, factor);
		
		// Minihorizontals
		gl.glBindTexture(GL10.GL_TEXTURE_2D, miniHor[0].getSprite().getTextureName());
		miniHor[0].draw(gl);
		
		// Minicorners
		gl.glBindTexture(GL10.GL_TEXTURE_2D, miniCorner[0].getSprite().getTextureName());
		miniCorner[0].draw(gl);
		miniCorner[1].draw(gl);
		
		// Softs
		gl.glBindTexture(GL10.GL_TEXTURE_2D, miniSoft[0].getSprite().getTextureName());
		for (int i = 0; i < miniSoft.length; i++) {
			miniSoft[i].draw(gl);
		}
		
		// Verticals
		gl.glBindTexture(GL10.GL_TEXTURE_2D, miniVert[0].getSprite().getTextureName());
		miniVert[0].draw(gl);
		miniVert[1].draw(gl);
				
		// Bottom corners
		miniCorner[2].draw(gl);
		miniCorner[3].draw(gl);
		
		// BOTTOM horizontal 
		gl.glBindTexture(GL10.GL_TEXTURE_2D, miniHor[1].getSprite().getTextureName());
		miniHor[1].draw(gl);
	}
}
