package com.pelveria.bomberbotfree.map;

import com.pelveria.bomberbotfree.Main;
import com.pelveria.bomberbotfree.R;
import com.pelveria.bomberbotfree.graphics.Renderable;
import com.pelveria.bomberbotfree.graphics.Sprite;
import com.pelveria.bomberbotfree.graphics.TextureUtil;

import java.nio.Buffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * BaseMap framed by a circuit border of four corner pieces and four edges around the floor,
 * mirrored at small scale for the mini map.
 */
public class CircuitMap extends BaseMap {
	private Renderable side[], miniSide[], miniCorner[];

	/**
	 * Initiate map
	 * @param main Main game object
	 * @param floorTile Resource ID of floor tile
	 * @param hardTile Resource ID of hard tile
	 */
	public CircuitMap(Main main, int floorTile, int hardTile) {
		super(main, floorTile, hardTile);
		Buffer vertexBuffer;
		float ts,
		u[] = new float[4];

		vertexBuffer = main.getBlankSprite().getVBuffer();
		// Screen units per texel of a 32-texel tile. With a height of 768, a tile is 64 and ts is
		// 2, so a 6-texel border is 12 wide.
		ts = height / 12 / 32;
		side = new Renderable[8];
		// Map sprites from image onto 4-element array lookup
		// Circuit side sprites
		TextureUtil.textureCutout(u, 0, 6, 0, 6, 8, 8);
		side[0] = new Renderable(new Sprite(u, vertexBuffer, 0));
		side[1] = new Renderable(side[0].getSprite());
		side[2] = new Renderable(side[0].getSprite());
		side[3] = new Renderable(side[0].getSprite());
		TextureUtil.textureCutout(u, 6, 8, 0, 6, 8, 8);
		side[4] = new Renderable(new Sprite(u, vertexBuffer, 0));
		side[5] = new Renderable(side[4].getSprite());
		side[6] = new Renderable(side[4].getSprite());
		side[7] = new Renderable(side[4].getSprite());
		// Set resource ID of each single Sprite
		side[0].getSprite().setResourceID(R.raw.circuitsides);
		side[4].getSprite().setResourceID(R.raw.circuitsides);
		side[3].h = side[3].w = side[2].h = side[2].w = side[1].h = side[1].w = side[0].w = side[0].h = 6f * ts / 2;
		// Top left
		side[0].x = floor.x - floor.w - side[0].w;
		side[0].y = floor.y + floor.h + side[0].h;
		// Top right
		side[1].x = floor.x + floor.w + side[1].w;
		side[1].y = side[0].y;
		// Bottom left
		side[2].x = side[0].x;
		side[2].y = floor.y - floor.h - side[2].h;
		// Bottom right
		side[3].x = side[1].x;
		side[3].y = side[2].y;
		// Set rotations of each corner
		side[0].rotation[0] = -90;
		side[0].rotation[3] = 1;
		side[1].rotation[0] = 180;
		side[1].rotation[3] = 1;
		side[3].rotation[0] = 90;
		side[3].rotation[3] = 1;
		// The left and right edges take floor.h as their width because their 90 degree rotation
		// turns width into the vertical extent.
		side[4].w = side[5].w = floor.w;
		side[6].w = side[7].w = floor.h;
		side[4].h = side[5].h = side[6].h = side[7].h = 6f * ts / 2;
		side[4].x = side[5].x = floor.x;
		// Top and bottom
		side[4].y = floor.y + floor.h + side[4].h;
		side[5].y = floor.y - floor.h - side[5].h;
		// Corners and edges share the same half-thickness, so each edge lines up with the corners
		// it joins.
		side[6].x = side[0].x;
		side[7].x = side[1].x;
		// Left and right
		side[6].y = side[7].y = floor.y;
		// Set rotations of each side
		side[4].rotation[0] = 180;
		side[4].rotation[3] = 1;
		side[6].rotation[0] = -90;
		side[6].rotation[3] = 1;
		side[7].rotation[0] = 90;
		side[7].rotation[3] = 1;
		// Create array for mini map
		miniCorner = new Renderable[4];
		for (int i = 0; i < miniCorner.length; i++) {
			miniCorner[i] = new Renderable(side[0].getSprite());
		}
		// Rotation arrays are shared by reference, so changing one border piece's rotation also
		// turns its mini counterpart. miniCorner[2] stays unrotated like side[2].
		miniCorner[0].rotation = side[0].rotation;
		miniCorner[1].rotation = side[1].rotation;
		miniCorner[3].rotation = side[3].rotation;
		miniSide = new Renderable[4];
		for (int i = 0; i < miniSide.length; i++) {
			miniSide[i] = new Renderable(side[4].getSprite());
		}
		miniSide[0].rotation = side[4].rotation;
		miniSide[2].rotation = side[6].rotation;
		miniSide[3].rotation = side[7].rotation;
	}

	// Get sprites for this map. Includes the mini map floor and the side
	// sprites
	@Override
	public Sprite[] getSprites() {
		// Holds the floor, mini floor, hard, five soft, corner and edge sprites, with soft filling
		// indices 3 to 7.
		Sprite s[] = new Sprite[10];
		s[0] = floor.getSprite();
		s[1] = miniFloor.getSprite();
		s[2] = hard;
		System.arraycopy(soft, 0, s, 3, soft.length);
		s[8] = side[0].getSprite();
		s[9] = side[4].getSprite();
		return s;
	}

	// In a mini map, set all the elements in that map to a certain scale
	@Override
	public void setMiniMapWidth(float width) {
		super.setMiniMapWidth(width);
		float ts;
		ts = width / 4;
		// Texel scale of the mini map, mirroring ts in the constructor with width / 4 as the tile
		// size.
		ts /= 32;
		miniSide[0].w = miniSide[1].w = miniFloor.w;
		miniSide[2].w = miniSide[3].w = miniFloor.h;
		miniSide[3].h = miniSide[2].h = miniSide[1].h = miniSide[0].h = 6f
				* ts / 2;
		miniCorner[3].w = miniCorner[2].w = miniCorner[1].w = miniCorner[0].w = 6f
				* ts / 2;
		miniCorner[3].h = miniCorner[2].h = miniCorner[1].h = miniCorner[0].h = ts
				* 6f / 2;
	}

	// In a mini map, put elements of that map in correct positions.
	@Override
	public void setMiniMapXY(float miniX, float miniY) {
		super.setMiniMapXY(miniX, miniY);
		// After the super call miniFloor sits at miniX, miniY, so the edges centre on it.
		miniSide[0].x = miniSide[1].x = miniX;
		miniSide[2].y = miniSide[3].y = miniY;
		// Top
		miniSide[0].y = miniFloor.y + miniFloor.h + miniSide[0].h;
		// Bottom
		miniSide[1].y = miniFloor.y - miniFloor.h - miniSide[1].h;
		// Left
		miniSide[2].x = miniFloor.x - miniFloor.w - miniSide[2].h;
		// Right
		miniSide[3].x = miniFloor.x + miniFloor.w + miniSide[3].h;
		// Top left
		miniCorner[0].x = miniFloor.x - miniFloor.w - miniCorner[0].w;
		miniCorner[0].y = miniFloor.y + miniFloor.h + miniCorner[0].h;
		// Top right
		miniCorner[1].x = miniFloor.x + miniFloor.w + miniCorner[1].w;
		miniCorner[1].y = miniCorner[0].y;
		// Bottom left
		miniCorner[2].x = miniCorner[0].x;
		miniCorner[2].y = miniFloor.y - miniFloor.h - miniCorner[2].h;
		// Bottom right
		miniCorner[3].x = miniCorner[1].x;
		miniCorner[3].y = miniCorner[2].y;
	}

	// Draw the map onto screen
	@Override
	public void drawBase(GL10 gl, double delta) {
		super.drawBase(gl, delta);
		// side[4]'s sprite also loads R.raw.circuitsides, so one bind of side[0]'s texture serves
		// all eight pieces, drawn over the floor and hard blocks.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, side[0].getSprite()
				.getTextureName());
		for (int i = 0; i < side.length; i++)
			side[i].draw(gl);
	}

	// Draw the mini map with its soft blocks, sides and corners
	@Override
	public void drawMiniMap(GL10 gl, double delta) {
		super.drawMiniMap(gl, delta);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, miniSoft[0].getSprite()
				.getTextureName());
		for (int i = 0; i < miniSoft.length; i++)
			miniSoft[i].draw(gl);
		// Edges and corners share one bind, as in drawBase.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, miniSide[0].getSprite()
				.getTextureName());
		for (int i = 0; i < miniSide.length; i++)
			miniSide[i].draw(gl);
		for (int i = 0; i < miniCorner.length; i++)
			miniCorner[i].draw(gl);
	}
}
