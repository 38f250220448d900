/*
 * Draws a level made of several layers: a floor crawled over by animated bugs, shadow strips along
 * the floor's top and sides, edge pieces framing the play area, and a strip below and a cap above
 * each cell of a 6 by 5 grid. It also draws a scaled-down copy for the mini map. The constructor
 * sizes everything from the screen height. drawBase, afterBotDraw and afterStickDraw are separate
 * passes, so other things can be drawn between the grid's lower strips, its caps and the bottom
 * edge. setMiniMapWidth and setMiniMapXY lay out the mini map pieces, and drawMiniMap needs
 * setMiniMapXY to have run, because that is where its bugs are made.
 */
package com.pelveria.bomberbotfree.map;

import com.pelveria.bomberbotfree.Main;
import com.pelveria.bomberbotfree.R;
import com.pelveria.bomberbotfree.graphics.Renderable;
import com.pelveria.bomberbotfree.graphics.Sprite;
import com.pelveria.bomberbotfree.graphics.TextureUtil;
import com.pelveria.bomberbotfree.util.RandomUtil;

import java.nio.Buffer;

import javax.microedition.khronos.opengles.GL10;

public class MGMap extends BaseMap {
	
	private Renderable[] shadow;
	private Renderable[] miniShadow;
	private Renderable[] hor;
	private Renderable[] miniHor;
	private Renderable[] vert;
	private Renderable[] miniVert;
	private Renderable[] miniHardCap;
	private Sprite[] hardExt;
	private Sprite bugSprite;
	private Bug[] bug;
	private Bug[] miniBug;
	private boolean iBurn = false;
	private float hardExtShadowH;
	private float hardExtH;
	private float baseStartX;
	private float baseStartY;
	private float baseTranX;
	private float baseTranY;
	private float startX;
	private float startY;
	private float tranX;
	private float tranY;
	
	private int drawIndex;
	
	public MGMap(Main main, int floorRID, int softRID) {
		super(main, floorRID, softRID);
		float y = 96;
		float x = 64;
		float sx = 128;
		float sy = 64;
		Buffer vBuffer = main.getBlankSprite().getVBuffer();
		float[] c = new float[4];
		// h is one twelfth of the screen height and sh is h in 32 parts, used as a per-texel unit;
		// Renderable widths and heights are half extents, which is why sizes are divided by 2.
		// With height 720, h is 60 and sh is 1.875.
		float h = height / 12.0f;
		float sh = h / 32.0f;
		
		hardExt = new Sprite[2];
		
		//Base Hard Blocks
		TextureUtil.textureCutout(c, x, y, 33, 39, sx, sy);
		hardExt[0] = new Sprite(c, vBuffer, 0);
		TextureUtil.textureCutout(c, x, y, 42, 50, sx, sy);
		hardExt[1] = new Sprite(c, vBuffer, 0);
		hardExt[0].setResourceID(softRID);
		hardExt[1].setResourceID(softRID);
		hardExtShadowH = (8.0f * sh) / 2.0f;
		hardExtH = (6.0f * sh) / 2.0f;
		//[H Edges]
		hor = new Renderable[2];
		TextureUtil.textureCutout(c, 0, 448f, 8, 32, 16, 32);
		hor[0] = new Renderable(new Sprite(c, vBuffer, 0));
		// hor[1] and vert[1] share the sprite of index 0, so setting the resource ID on index 0
		// covers both.
		hor[1] = new Renderable(hor[0].getSprite());
		hor[0].getSprite().setResourceID(R.raw.bugedgetile);
		//[V Edges]
		vert = new Renderable[2];
		TextureUtil.textureCutout(c, 0, 1, 0, 1, 16, 32);
		vert[0] = new Renderable(new Sprite(c, vBuffer, 0));
		vert[1] = new Renderable(vert[0].getSprite());
		vert[0].getSprite().setResourceID(R.raw.bugedgetile);
		
		hor[0].w = hor[1].w = (14f * h) / 2f;
		hor[0].h = hor[1].h = (24f * sh) / 2f;
		hor[0].x = hor[1].x = floor.x;
		hor[0].y = floor.y + floor.h + hor[0].h;
		// hor[0] sits on the floor's upper edge; centring hor[1] at its own half height puts its
		// lower edge at y 0.
		hor[1].y = hor[1].h;
		
		// Each side edge is a quarter cell wide and spans the full screen height, placed just
		// outside the floor's left and right edges.
		vert[0].w = vert[1].w = h / 4f;
		vert[0].h = vert[1].h = height / 2f;
		
		vert[0].x = floor.x - floor.w - vert[0].w;
		vert[1].x = floor.x + floor.w + vert[1].w;
		vert[0].y = vert[1].y = height / 2f;
		
		shadow = new Renderable[3];
		TextureUtil.textureCutout(c, x + 3f, x + 4f, 42, 43, sx, sy);
		shadow[0] = new Renderable(new Sprite(c, vBuffer, 0));
		shadow[1] = new Renderable(shadow[0].getSprite());
		shadow[2] = new Renderable(shadow[0].getSprite());
		shadow[0].getSprite().setResourceID(softRID);
		
		shadow[1].w = shadow[2].w = (10f * sh) / 2f;
		// The top shadow spans 13 cells less both side strips: shadow[1].w is a half width, so
		// four of them make two full strips. With h 60 and sh 1.875, each side is 18.75 wide and
		// the top strip 742.5, 780 in all.
		shadow[0].w = (13f * h - (shadow[1].w * 4f)) / 2f;
		shadow[0].h = (12f * sh) / 2f;
		shadow[1].h = shadow[2].h = floor.h;
		
		shadow[0].x = floor.x;
		shadow[0].y = floor.y + floor.h - shadow[0].h;
		shadow[1].x = floor.x - floor.w + shadow[1].w;
		shadow[2].x = floor.x + floor.w - shadow[2].w;
		shadow[1].y = shadow[2].y = floor.y;
		
		TextureUtil.textureCutout(c, x + 3f, x + 11f, 53, 63, sx, sy);
		bugSprite = new Sprite(c, vBuffer, 0);
		bugSprite.setResourceID(softRID);
		// Every bug shares bugSprite and gets the floor as its area and sh as its scale; the count
		// is picked once here, from 10 to 20 as RandomUtil treats that range.
		bug = new Bug[RandomUtil.getRandom(10, 20)];
		for (int i = 0; i < bug.length; i++) {
			bug[i] = new Bug(bugSprite, floor, sh);
		}
		
		// The mini map reuses the full-size sprites with its own sizes and positions, so only
		// miniHor needs a new cutout.
		miniHardCap = new Renderable[2];
		miniHardCap[0] = new Renderable(hardExt[0]);
		miniHardCap[1] = new Renderable(hardExt[1]);
		
		miniHor = new Renderable[2];
		TextureUtil.textureCutout(c, 0, (2f * x), 8, 32, 16, 32);
		miniHor[0] = new Renderable(new Sprite(c, vBuffer, 0));
		miniHor[1] = new Renderable(miniHor[0].getSprite());
		miniHor[0].getSprite().setResourceID(R.raw.bugedgetile);
		
		miniVert = new Renderable[2];
		miniVert[0] = new Renderable(vert[0].getSprite());
		miniVert[1] = new Renderable(vert[0].getSprite());
		
		miniShadow = new Renderable[3];
		miniShadow[0] = new Renderable(shadow[0].getSprite());
		miniShadow[1] = new Renderable(shadow[0].getSprite());
		miniShadow[2] = new Renderable(shadow[0].getSprite());
		
		// The grid loops translate after glScalef, so each step is in scaled units; dividing by
		// the scale factors makes every step 4 * hardScale in world space on both axes, and
		// baseTranX and tranX are 4 whenever hardScale is not zero. From the first cell's centre,
		// 3 * hardScale in from the floor's corner, the lower strip moves down hardScale and then
		// its own half height, and the cap moves up the same way.
		baseStartX = floor.x - floor.w + 3f * hardScale;
		baseStartY = floor.y - floor.h + 3f * hardScale - hardScale - hardExtShadowH;
		baseTranX = 4f * hardScale / hardScale;
		baseTranY = 4f * hardScale / hardExtShadowH;
		startX = floor.x - floor.w + 3f * hardScale;
		startY = floor.y - floor.h + 3f * hardScale + hardScale + hardExtH;
		tranX = 4f * hardScale / hardScale;
		tranY = 4f * hardScale / hardExtH;
	}
	
	@Override
	public Sprite[] getSprites() {
		// Five fixed sprites, then the soft blocks, both hardExt sprites and three edge sprites,
		// hence soft.length + 8 + hardExt.length; a sprite shared by several Renderables appears
		// once.
		Sprite[] s = new Sprite[soft.length + 8 + hardExt.length];
		s[0] = floor.getSprite();
		s[1] = miniFloor.getSprite();
		s[2] = hard;
		s[3] = shadow[0].getSprite();
		s[4] = bugSprite;
		System.arraycopy(soft, 0, s, 5, soft.length);
		System.arraycopy(hardExt, 0, s, soft.length + 5, hardExt.length);
		s[s.length - 3] = miniHor[0].getSprite();
		s[s.length - 2] = hor[0].getSprite();
		s[s.length - 1] = vert[0].getSprite();
		return s;
	}
	
	@Override
	public void setMiniMapWidth(float w) {
		super.setMiniMapWidth(w);
		// h is a mini map cell, a quarter of the given width, so the horizontal edges span the
		// whole width. The side edges fill the height left between the two horizontal edges, plus
		// one texel.
		float h = w / 4.0f;
		float sh = h / 32.0f;
		miniHor[0].w = miniHor[1].w = (4f * h) / 2f;
		miniHor[0].h = miniHor[1].h = (24f * sh) / 2f;
		miniVert[0].w = miniVert[1].w = h / 4f;
		miniVert[0].h = miniVert[1].h = ((h * 4f) - miniHor[0].h * 2f + sh) / 2f;
		miniHardCap[0].w = miniHardCap[1].w = h / 2f;
		miniHardCap[0].h = (6f * sh) / 2f;
		miniHardCap[1].h = (8f * sh) / 2f;
		miniShadow[1].w = miniShadow[2].w = (10f * sh) / 2f;
		miniShadow[0].w = (3f * h - (miniShadow[1].w * 4f)) / 2f;
		miniShadow[0].h = (12f * sh) / 2f;
		miniShadow[1].h = miniShadow[2].h = miniFloor.h;
	}
	
	@Override
	public void setMiniMapXY(float x, float y) {
		super.setMiniMapXY(x, y);
		// w is the full width of miniHard at the time of this call. miniHor[1] has its lower edge
		// half a block below the floor's bottom, and the side edges start at its top edge.
		float w = miniHard.w * 2f;
		float sh = w / 32.0f;
		miniHor[0].x = miniHor[1].x = miniFloor.x;
		miniHor[0].y = miniFloor.y + miniFloor.h + miniHor[0].h;
		miniHor[1].y = miniFloor.y - miniFloor.h - (w / 2f) + miniHor[1].h;
		miniVert[0].x = miniFloor.x - miniFloor.w - miniVert[0].w;
		miniVert[1].x = miniFloor.x + miniFloor.w + miniVert[1].w;
		miniVert[0].y = miniVert[1].y = miniHor[1].y + miniHor[1].h + miniVert[0].h;
		miniHardCap[0].x = miniHardCap[1].x = miniHard.x;
		miniHardCap[0].y = miniHard.y + (w / 2f) + miniHardCap[0].h;
		miniHardCap[1].y = miniHard.y - (w / 2f) - miniHardCap[1].h;
		miniShadow[0].x = miniFloor.x;
		miniShadow[0].y = miniFloor.y + miniFloor.h - miniShadow[0].h;
		miniShadow[1].x = miniFloor.x - miniFloor.w + miniShadow[1].w;
		miniShadow[2].x = miniFloor.x + miniFloor.w - miniShadow[2].w;
		miniShadow[1].y = miniShadow[2].y = miniFloor.y;
		// New bugs, with a fresh random count from 1 to 4, replace the previous ones on every
		// call, and drawMiniMap reads them without a null check.
		miniBug = new Bug[RandomUtil.getRandom(1, 4)];
		for (int i = 0; i < miniBug.length; i++) {
			miniBug[i] = new Bug(bugSprite, miniFloor, sh);
		}
	}
	
	@Override
	public void drawMiniMap(GL10 gl, double dt) {
		// Draw order sets the overlap: floor, bugs, hard block and lower cap, top edge, shadows,
		// side edges and soft blocks come first, then the bottom edge and upper cap cover what
		// lies beneath. A texture is bound before each group, and pieces sharing a sprite draw
		// without rebinding.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, miniFloor.getSprite().getTextureName());
		miniFloor.draw(gl);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, bugSprite.getTextureName());
		for (int i = 0; i < miniBug.length; i++) {
			miniBug[i].update(dt);
			miniBug[i].draw(gl);
		}
		gl.glBindTexture(GL10.GL_TEXTURE_2D, miniHard.getSprite().getTextureName());
		miniHard.draw(gl);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, miniHardCap[1].getSprite().getTextureName());
		miniHardCap[1].draw(gl);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, miniHor[0].getSprite().getTextureName());
		miniHor[0].draw(gl);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, miniShadow[0].getSprite().getTextureName());
		miniShadow[0].draw(gl);
		miniShadow[1].draw(gl);
		miniShadow[2].draw(gl);		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, miniVert[0].getSprite().getTextureName());
		miniVert[0].draw(gl);
		miniVert[1].draw(gl);		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, miniSoft[0].getSprite().getTextureName());
		for (int i = 0; i < miniSoft.length; i++) {
			miniSoft[i].draw(gl);
		}
		gl.glBindTexture(GL10.GL_TEXTURE_2D, miniHor[1].getSprite().getTextureName());
		miniHor[1].draw(gl);	
		gl.glBindTexture(GL10.GL_TEXTURE_2D, miniHardCap[0].getSprite().getTextureName());
		miniHardCap[0].draw(gl);
	}

	@Override
	public void drawBase(GL10 gl, double dt) {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, floor.getSprite().getTextureName());
		floor.draw(gl);
		drawBugs(gl, dt);
		drawHardBlocks(gl);
		// glLoadIdentity inside the push places the grid in absolute coordinates whatever the
		// current matrix is, and glPopMatrix restores it. Each row draws six strips, then steps
		// back six columns and up one row, five rows in all.
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glTranslatef(baseStartX, baseStartY, 0);
		gl.glScalef(hardScale, hardExtShadowH, 0);
		for (int i = 0; i < 5; i++) {
			for (int p = 0; p < 6; p++) {
				hardExt[1].draw(gl, true);
				gl.glTranslatef(baseTranX, 0, 0);
			}
			gl.glTranslatef(-(baseTranX * 6f), baseTranY, 0);
		}
		gl.glPopMatrix();
		gl.glBindTexture(GL10.GL_TEXTURE_2D, hor[0].getSprite().getTextureName());
		hor[0].draw(gl);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, shadow[0].getSprite().getTextureName());
		shadow[0].draw(gl);
		shadow[1].draw(gl);
		shadow[2].draw(gl);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, vert[0].getSprite().getTextureName());
		vert[0].draw(gl);
		vert[1].draw(gl);	
	}
	
	@Override
	public void afterBotDraw(GL10 gl, double dt) {
		// This is the same 6 by 5 walk as the lower strips in drawBase, but with the caps' start,
		// scale and steps, and it runs as its own pass after drawBase.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, hardExt[0].getTextureName());
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glTranslatef(startX, startY, 0);
		gl.glScalef(hardScale, hardExtH, 0);
		for (int i = 0; i < 5; i++) {
			for (int p = 0; p < 6; p++) {
				hardExt[0].draw(gl, true);
				gl.glTranslatef(tranX, 0, 0);
			}
			gl.glTranslatef(-(tranX * 6f), tranY, 0);
		}
		gl.glPopMatrix();
	}
	
	@Override
	public void afterStickDraw(GL10 gl, double dt) {
		// The bottom edge is drawn in this later pass, so it covers whatever was drawn before it
		// at the screen's lower edge.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, hor[1].getSprite().getTextureName());
		hor[1].draw(gl);
	}
	
	private void drawBugs(GL10 gl, double dt) {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, bugSprite.getTextureName());
		// Each bug is moved by dt before it is drawn, so bugs only advance while drawBase is being
		// called.
		for (int i = 0; i < bug.length; i++) {
			bug[i].update(dt);
			bug[i].draw(gl);
		}
	}
}
