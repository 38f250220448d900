/*
 * Builds and draws the flame-themed map on top of what BaseMap draws. It adds a frame of edge
 * strips and corners around the floor, shadow strips along the floor's inner edges, a 5 by 6 grid
 * of animated flames, and a scaled copy of the frame, shadow and one flame for the mini map. The
 * constructor creates every sprite and lays out the full-size pieces from the inherited height,
 * floor and hardScale. setMiniMapWidth sizes the mini pieces and setMiniMapXY places them using
 * those sizes, so width must be set before position. Drawing is split so the flames come in
 * afterBotDraw and the lower edge in afterStickDraw.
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

public class FlameMap extends BaseMap {
	/**
	 * Each pair shares one Sprite, and only the sprite of index 0 gets a resource ID, so index 1
	 * (and shadow index 2) draws with whatever texture was bound for index 0.
	 */
	private Renderable[] hor, vert, corner;
	private Renderable[] shadow;
	private Sprite[] flameSprites;	
	/**
	 * Thirty flames, all built over the twelve frames in flameSprites.
	 */
	private Flame[] flame;
	//mini map
	private Renderable[] miniHor, miniVert, miniCorner;
	private Renderable[] miniShadow;
	private Flame miniFlame;
	
	public FlameMap(Main main, int bombTypeOn, int shadowType) {
		super(main, bombTypeOn, shadowType);
		
		Buffer blankV_Buffer = main.getBlankSprite().getVBuffer();
		// Sizes in 32-unit texture pixels are scaled by ratio; e.g. height 480 gives dimension 40
		// and ratio 1.25.
		float dimension = height / 12;
		float ratio = dimension / 32;
		
		// One scratch array is refilled by each textureCutout call just before the Sprite that
		// uses it is built.
		float[] texCutouts = new float[4];
		
		//edges		
		hor = new Renderable[2];
		TextureUtil.textureCutout(texCutouts, 0, 416, 8, 32, 32, 32);
		hor[0] = new Renderable(new Sprite(texCutouts, blankV_Buffer, 0));
		hor[1] = new Renderable(hor[0].getSprite());
		hor[0].getSprite().setResourceID(R.raw.flameedgehortile);
		
		vert = new Renderable[2];
		TextureUtil.textureCutout(texCutouts, 16, 32, 0, 352, 32, 32);
		vert[0] = new Renderable(new Sprite(texCutouts, blankV_Buffer, 0));
		vert[1] = new Renderable(vert[0].getSprite());
		vert[0].getSprite().setResourceID(R.raw.flameedgecorner);

		corner = new Renderable[2];
		TextureUtil.textureCutout(texCutouts, 0, 16, 8, 32, 32, 32);
		corner[0] = new Renderable(new Sprite(texCutouts, blankV_Buffer, 0));
		corner[1] = new Renderable(corner[0].getSprite());
		corner[0].getSprite().setResourceID(R.raw.flameedgecorner);
		
		//shadow
		shadow = new Renderable[3];
		TextureUtil.textureCutout(texCutouts, 112, 113, 61, 62, 128, 64);
		shadow[0] = new Renderable(new Sprite(texCutouts, blankV_Buffer, 0));
		shadow[1] = new Renderable(shadow[0].getSprite());
		shadow[2] = new Renderable(shadow[0].getSprite());
		shadow[0].getSprite().setResourceID(shadowType);
		
		//position edges
		hor[0].w = hor[1].w = floor.w;
		// The placement arithmetic treats x,y as a center and w,h as half-sizes; with ratio 1.25
		// this half-height is 48*1.25/4 = 15.
		hor[0].h = hor[1].h = 2*24 * ratio / 4;
		hor[0].x = hor[1].x = floor.x;
		// The top strip sits just beyond the floor's upper edge, while hor[1].y equal to its
		// half-height puts the bottom strip flush with y = 0.
		hor[0].y = floor.y + floor.h + hor[0].h;
		hor[1].y = hor[1].h;
		vert[0].w = vert[1].w = dimension / 4;
		// Side strips span the screen height minus both horizontal strips, halved as a half-size,
		// and hang from the top since y = height - h.
		vert[0].h = vert[1].h = (height - hor[0].h *2) / 2;
		vert[0].x = floor.x - floor.w - vert[0].w;
		vert[1].x = floor.x + floor.w + vert[1].w;
		vert[0].y = vert[1].y = height - vert[0].h;
		corner[0].w = corner[1].w = dimension / 4;
		corner[0].h = corner[1].h = 2*24 * ratio / 4;
		corner[0].x = vert[0].x;
		corner[1].x = vert[1].x;
		// Corners sit in the same row as the bottom strip, under the side strips.
		corner[0].y = corner[1].y = corner[0].h;
		
		//position shadow
		shadow[1].w = shadow[2].w = 2*9 * ratio / 4;
		// With ratio 1.25 and dimension 40, side shadows are 5.625 wide, so the top shadow is (520
		// - 22.5) / 2 = 248.75 wide.
		shadow[0].w = ((dimension * 13) - shadow[1].w * 4) / 2;
		shadow[0].h = shadow[1].w;
		shadow[1].h = shadow[2].h = floor.h;
		shadow[0].x = floor.x;
		// The top shadow hugs the inside of the floor's upper edge; side shadows hug its left and
		// right edges at full floor height.
		shadow[0].y = floor.y + floor.h - shadow[0].h;
		shadow[1].x = floor.x - floor.w + shadow[1].w;
		shadow[2].x = floor.x + floor.w - shadow[2].w;
		shadow[1].y = shadow[2].y = floor.y;
		
		//flame
		flameSprites = new Sprite[3*4];
		TextureUtil.textureCutout(texCutouts, 0, 21, 0, 16, 64, 64);
		flameSprites[0] = new Sprite(texCutouts, blankV_Buffer, 0);
		TextureUtil.textureCutout(texCutouts, 0, 21, 16, 32, 64, 64);
		flameSprites[1] = new Sprite(texCutouts, blankV_Buffer, 0);
		TextureUtil.textureCutout(texCutouts, 0, 21, 32, 48, 64, 64);
		flameSprites[2] = new Sprite(texCutouts, blankV_Buffer, 0);
		TextureUtil.textureCutout(texCutouts, 0, 21, 48, 64, 64, 64);
		flameSprites[3] = new Sprite(texCutouts, blankV_Buffer, 0);
		TextureUtil.textureCutout(texCutouts, 21, 42, 0, 16, 64, 64);
		flameSprites[4] = new Sprite(texCutouts, blankV_Buffer, 0);
		TextureUtil.textureCutout(texCutouts, 21, 42, 16, 32, 64, 64);
		flameSprites[5] = new Sprite(texCutouts, blankV_Buffer, 0);
		TextureUtil.textureCutout(texCutouts, 21, 42, 32, 48, 64, 64);
		flameSprites[6] = new Sprite(texCutouts, blankV_Buffer, 0);
		TextureUtil.textureCutout(texCutouts, 21, 42, 48, 64, 64, 64);
		flameSprites[7] = new Sprite(texCutouts, blankV_Buffer, 0);
		TextureUtil.textureCutout(texCutouts, 42, 63, 0, 16, 64, 64);
		flameSprites[8] = new Sprite(texCutouts, blankV_Buffer, 0);
		TextureUtil.textureCutout(texCutouts, 42, 63, 16, 32, 64, 64);
		flameSprites[9] = new Sprite(texCutouts, blankV_Buffer, 0);
		TextureUtil.textureCutout(texCutouts, 42, 63, 32, 48, 64, 64);
		flameSprites[10] = new Sprite(texCutouts, blankV_Buffer, 0);
		TextureUtil.textureCutout(texCutouts, 42, 63, 48, 64, 64, 64);
		flameSprites[11] = new Sprite(texCutouts, blankV_Buffer, 0);
		// Setting the resource on every frame lets afterBotDraw bind frame 0's texture once for
		// all flames.
		for(int i = 0; i < flameSprites.length; i++)
			flameSprites[i].setResourceID(R.raw.flames);
		this.flame = new Flame[5*6];
		float flameWidth = 21 * ratio / 2;
		float flameHeight = 2*16 * ratio / 4;
		Random rnd = new Random();
		for(int i = 0; i < flame.length; i++) {
			flame[i] = new Flame(flameSprites);
			flame[i].setWH(flameWidth, flameHeight);
			// Each flame is advanced by a random step below one, so the grid starts at differing
			// points rather than in unison.
			flame[i].update(rnd.nextDouble());
		}
		// Flames start three hardScale right of the floor's left edge, and rows and columns both
		// step by four hardScale.
		float flameStartX = floor.x - floor.w + hardScale * 3;
		float flameStartY = flameHeight + (floor.y - floor.h + hardScale * 3 + hardScale);
		float deltaX = hardScale * 4;
		for(int i = 0, y = 0; y < 5; y++) {
			for(int x = 0; x < 6; x++, i++) {
				flame[i].setXY(flameStartX, flameStartY);
				flameStartX += deltaX;
			}
			flameStartY += deltaX;
			// After six columns X is moved back six steps, so every row starts at the same X.
			flameStartX -= deltaX * 6;
		}
		
		//mini map
		miniHor = new Renderable[2];
		TextureUtil.textureCutout(texCutouts, 0, 96, 8, 32, 32, 32);
		miniHor[0] = new Renderable(new Sprite(texCutouts, blankV_Buffer, 0));
		miniHor[1] = new Renderable(miniHor[0].getSprite());
		miniHor[0].getSprite().setResourceID(R.raw.flameedgehortile);
		miniVert = new Renderable[2];
		TextureUtil.textureCutout(texCutouts, 16, 32, 0, 96, 32, 32);
		miniVert[0] = new Renderable(new Sprite(texCutouts, blankV_Buffer, 0));
		miniVert[1] = new Renderable(miniVert[0].getSprite());
		miniVert[0].getSprite().setResourceID(R.raw.flameedgecorner);
		miniCorner = new Renderable[2];
		// Mini corners and shadows reuse the full-size sprites; only the mini edges get their own
		// cutouts.
		miniCorner[0] = new Renderable(corner[0].getSprite());
		miniCorner[1] = new Renderable(corner[0].getSprite());
		miniShadow = new Renderable[3];
		miniShadow[0] = new Renderable(shadow[0].getSprite());
		miniShadow[1] = new Renderable(shadow[0].getSprite());
		miniShadow[2] = new Renderable(shadow[0].getSprite());
		miniFlame = new Flame(flameSprites);
	}
	
	@Override
	public Sprite[] getSprites() {
		// Layout: 0 floor, 1 miniFloor, 2 hard, 3 shadow, then soft, then the twelve flame frames,
		// then the last five edge sprites; with soft.length 3 that is 24 entries, soft at 4..6,
		// flames at 7..18, edges at 19..23.
		Sprite[] sprts = new Sprite[soft.length + 9 + flameSprites.length];//add 9 for floor, minifloor, hard, shadow, hor, minihor, vert, minivert, corner
		sprts[0] = floor.getSprite();
		sprts[1] = miniFloor.getSprite();
		sprts[2] = hard;
		sprts[3] = shadow[0].getSprite();
		System.arraycopy(soft, 0, sprts, 4, soft.length);
		System.arraycopy(flameSprites, 0, sprts, soft.length + 4, flameSprites.length);
		sprts[sprts.length - 5] = hor[0].getSprite();
		sprts[sprts.length - 4] = miniHor[0].getSprite();
		sprts[sprts.length - 3] = vert[0].getSprite();
		sprts[sprts.length - 2] = miniVert[0].getSprite();
		sprts[sprts.length - 1] = corner[0].getSprite();
				
		return sprts;
	}
	
	@Override
	public void setMiniMapWidth(float width) {
		super.setMiniMapWidth(width);
		// Same size formulas as the constructor, but the unit is a quarter of the mini map width.
		float dimension = width / 4;
		float ratio = dimension / 32;
		miniHor[0].w = miniHor[1].w = miniFloor.w;
		miniHor[0].h = miniHor[1].h = 2*24 * ratio / 4;
		// Full frame height: floor height, half a unit below the floor, and both strips.
		float edgeHeight = miniFloor.h*2 + dimension/2 + miniHor[0].h*2;
		miniVert[0].w = miniVert[1].w = dimension / 4;
		miniVert[0].h = miniVert[1].h = (edgeHeight - miniHor[0].h*2) / 2;
		miniCorner[0].w = miniCorner[1].w = dimension / 4;
		miniCorner[0].h = miniCorner[1].h = 2*24 * ratio / 4;
		miniShadow[1].w = miniShadow[2].w = 2*9 * ratio / 4;
		// The mini top shadow spans three units where the full map spans thirteen.
		miniShadow[0].w = ((dimension * 3) - miniShadow[1].w * 4) / 2;
		miniShadow[0].h = miniShadow[1].w;
		miniShadow[1].h = miniShadow[2].h = miniFloor.h;
		miniFlame.setWH(21 * ratio / 2, 2*16 * ratio / 4);
	}
	
	@Override
	public void setMiniMapXY(float screenX, float screenY) {
		super.setMiniMapXY(screenX, screenY);
		// Scale here comes from miniHard, so super.setMiniMapXY must run first and the sizes from
		// setMiniMapWidth must already be set.
		float hDelta = miniHard.w*2;
		float ratio = hDelta / 32;
		miniHor[0].x = miniHor[1].x = miniFloor.x;
		miniHor[0].y = miniFloor.y + miniFloor.h + miniHor[0].h;
		// The bottom strip sits half an hDelta below the floor's lower edge, and the side strips
		// and corners are stacked up from it.
		miniHor[1].y = miniFloor.y - miniFloor.h - hDelta/2 + miniHor[1].h;
		miniVert[0].x = miniFloor.x - miniFloor.w - miniVert[0].w;
		miniVert[1].x = miniFloor.x + miniFloor.w + miniVert[1].w;
		miniVert[0].y = miniVert[1].y = miniHor[1].y + miniHor[1].h + miniVert[0].h;
		miniCorner[0].x = miniVert[0].x;
		miniCorner[1].x = miniVert[1].x;
		miniCorner[0].y = miniCorner[1].y = miniHor[1].y;
		miniShadow[0].x = miniFloor.x;
		miniShadow[0].y = miniFloor.y + miniFloor.h - miniShadow[0].h;
		miniShadow[1].x = miniFloor.x - miniFloor.w + miniShadow[1].w;
		miniShadow[2].x = miniFloor.x + miniFloor.w - miniShadow[2].w;
		miniShadow[1].y = miniShadow[2].y = miniFloor.y;
		// The single mini flame is centered on the mini hard block and raised above it.
		miniFlame.setXY(miniHard.x, hDelta/2 + miniHard.y + 16*ratio/2);
	}	
	
	@Override
	public void drawBase(GL10 g, double delta) {
		super.drawBase(g, delta);
		
		// Each texture is bound once and every piece using it is drawn right after.
		g.glBindTexture(g.GL_TEXTURE_2D, hor[0].getSprite().getTextureName());
		// hor[1] is left for afterStickDraw so it lands on top of the stick.
		hor[0].draw(g);

		g.glBindTexture(g.GL_TEXTURE_2D, vert[0].getSprite().getTextureName());
		vert[0].draw(g);
		vert[1].draw(g);
		// Corners are drawn under the texture bound for vert, whose sprite was given the same
		// resource.
		corner[0].draw(g);
		corner[1].draw(g);
		//shadow
		g.glBindTexture(g.GL_TEXTURE_2D, shadow[0].getSprite().getTextureName());
		shadow[0].draw(g);
		shadow[1].draw(g);
		shadow[2].draw(g);
	}
	
	@Override
	public void afterBotDraw(GL10 g, double delta) {
		g.glBindTexture(g.GL_TEXTURE_2D, flameSprites[0].getTextureName());
		for(int i = 0; i < flame.length; i++) {
			// Flames advance by the frame delta before drawing.
			flame[i].update(delta);
			flame[i].draw(g);
		}
	}
	
	@Override
	public void afterStickDraw(GL10 g, double delta) {
		//edge drawn on top of stick
		g.glBindTexture(g.GL_TEXTURE_2D, hor[1].getSprite().getTextureName());
		hor[1].draw(g);
		
	}
	
	@Override
	public void drawMiniMap(GL10 g, double delta) {
		// Shadows are drawn before the soft blocks so the blocks cover them.
		super.drawMiniMap(g, delta);
		
		g.glBindTexture(g.GL_TEXTURE_2D, miniShadow[0].getSprite().getTextureName());
		miniShadow[0].draw(g);
		miniShadow[1].draw(g);
		miniShadow[2].draw(g);
		
		g.glBindTexture(g.GL_TEXTURE_2D, miniSoft[0].getSprite().getTextureName());
		for(int i = 0; i < miniSoft.length; i++)
			miniSoft[i].draw(g);
		
		g.glBindTexture(g.GL_TEXTURE_2D, miniHor[0].getSprite().getTextureName());
		miniHor[0].draw(g);
		
		g.glBindTexture(g.GL_TEXTURE_2D, miniVert[0].getSprite().getTextureName());
		miniVert[0].draw(g);
		miniVert[1].draw(g);
		g.glBindTexture(g.GL_TEXTURE_2D, miniCorner[0].getSprite().getTextureName());
		miniCorner[0].draw(g);
		miniCorner[1].draw(g);
		
		// Rebinding is needed because the corners bound a different texture; the bottom strip is
		// drawn last among the edges.
		g.glBindTexture(g.GL_TEXTURE_2D, miniHor[0].getSprite().getTextureName());
		miniHor[1].draw(g);
		
		g.glBindTexture(g.GL_TEXTURE_2D, flameSprites[0].getTextureName());
		// Like the full-size flames, the mini flame advances by delta before drawing, under the
		// texture bound for frame 0.
		miniFlame.update(delta);
		miniFlame.draw(g);		
	}
	
}
