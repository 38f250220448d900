/*
 * Renders a laboratory-themed map on top of BaseMap: a frame of strips, corners and shadows around
 * the floor, caps over hard and soft blocks, a random set of terminals on hard-block cells, and a
 * translucent dark overlay that switches on and off on a random timer. The constructor builds
 * every sprite and lays out the full-size map from floor and height. setMiniMapWidth must run
 * before setMiniMapXY, because positions there use the heights set by the width call. drawBase,
 * afterBotDraw and afterStickDraw split the frame into layers. updateBlack writes black's alpha,
 * and afterStickDraw reads it to decide whether to draw the overlay.
 */
package com.pelveria.bomberbotfree.map;

import com.pelveria.bomberbotfree.GameConstants;
import com.pelveria.bomberbotfree.Main;
import com.pelveria.bomberbotfree.R;
import com.pelveria.bomberbotfree.graphics.ColorRenderable;
import com.pelveria.bomberbotfree.graphics.Renderable;
import com.pelveria.bomberbotfree.graphics.Sprite;
import com.pelveria.bomberbotfree.graphics.TextureUtil;
import com.pelveria.bomberbotfree.util.RandomUtil;

import java.nio.Buffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Renderable w and h act as half-extents around the center x, y, so every size below is a texel
 * count times one HUD pixel, halved.
 */
public class LabMap extends BaseMap {
   /**
    * Whether the dark overlay is currently shown; updateBlack flips it at the end of each Change
    * phase.
    */
   private boolean on;
   private static final int Idle = 0;
   private static final int Change = 1;
   /**
    * Either Idle or Change, and only updateBlack moves between them.
    */
   private int mode;
   /**
    * Time to wait in Idle before the next Change, in the same units as elapsedTime; redrawn from
    * 5–20 while off and 20–60 while on.
    */
   private float changeTime;
   private double blackTime;
   /**
    * Set on entering Change so that terminals are lit again once overTime passes 1 after the
    * phase.
    */
   private boolean overNeeded;
   private double overTime;
   private double blackChangeTime;
   /**
    * Full-height overlay whose alpha (0 or 0.6) is the visible state of the dark effect.
    */
   private ColorRenderable black;
   private ColorRenderable blackB;
   /**
    * World position of the first hard-block cap; the 5x6 cap grid grows from here.
    */
   private float startX;
   private float startY;
   /**
    * Step sizes in the scaled matrix space of afterBotDraw, so tranX times hardCapW equals 4 times
    * hardScale in world units.
    */
   private float tranX;
   private float tranY;
   /**
    * A single sprite drawn repeatedly through matrix transforms rather than one Renderable per
    * block.
    */
   private Sprite hardCap;
   private float hardCapW;
   private float hardCapH;
   /**
    * Five cap variants chosen by soft-block state; only index 0 is used on the minimap.
    */
   private Sprite[] softCap;
   private float softCapW;
   private float softCapH;
   private Renderable[] hor;
   private Renderable[] vert;
   private Renderable[] corner;
   private Renderable[] shadow;
   /**
    * 32 strips, each 2 texels tall, shared by every Terminal including the minimap one.
    */
   private Sprite[] text;
   private Terminal[] term;
   private Renderable miniHardCap;
   private Renderable[] miniHor;
   private Renderable[] miniVert;
   private Renderable[] miniCorner;
   private Renderable[] miniShadow;
   private Renderable[] miniSoftCap;
   private Terminal miniTerm;
   /**
    * Scratch values for afterBotDraw, overwritten for each cell.
    */
   private int drawIndex;
   private float dy;

   @Override
   public Sprite[] getSprites() {
      // Ten fixed slots, then soft, softCap, four strip sprites and text. With 5 soft sprites:
      // 5+4+10+32+5 = 56 entries. hor[1], vert[1] and the shadow copies share sprites already
      // listed, so they are left out.
      Sprite[] textArray = new Sprite[this.soft.length + 4 + 10 + this.text.length + this.softCap.length];
      textArray[0] = this.floor.getSprite();
      textArray[1] = this.miniFloor.getSprite();
      textArray[2] = this.hard;
      textArray[3] = this.shadow[0].getSprite();
      textArray[4] = this.hardCap;
      textArray[5] = this.corner[0].getSprite();
      textArray[6] = this.corner[1].getSprite();
      textArray[7] = this.corner[2].getSprite();
      textArray[8] = this.corner[3].getSprite();
      textArray[9] = this.black.getSprite();
      System.arraycopy(this.soft, 0, textArray, 10, this.soft.length);
      int index = 10 + this.soft.length;
      System.arraycopy(this.softCap, 0, textArray, index, this.softCap.length);
      index += this.softCap.length;
      textArray[index++] = this.miniHor[0].getSprite();
      textArray[index++] = this.hor[0].getSprite();
      textArray[index++] = this.miniVert[0].getSprite();
      textArray[index++] = this.vert[0].getSprite();
      System.arraycopy(this.text, 0, textArray, index, this.text.length);
      return textArray;
   }

   public LabMap(Main game, int type, int mapResID) {
      super(game, type, mapResID);
      Buffer buffer = game.getBlankSprite().getVBuffer();
      // One HUD tile is a twelfth of the height, and one HUD pixel is 1/32 of a tile. For height
      // 1200: tile 100, pixel 3.125, hardCapW 50 and hardCapH 14.0625.
      float hudTileH = this.height / 12.0F;
      float hudPixelH = hudTileH / 32.0F;
      float[] uv = new float[4];
      TextureUtil.textureCutout(uv, 64.0F, 96.0F, 32.0F, 41.0F, 128.0F, 64.0F);
      this.hardCap = new Sprite(uv, buffer, 0);
      this.hardCap.setResourceID(mapResID);
      this.hardCapW = hudPixelH * 32.0F / 2.0F;
      this.hardCapH = hudPixelH * 9.0F / 2.0F;
      // The cap starts 3 hardScale in from the floor's lower-left corner. startY adds hardScale to
      // reach the block's top, plus hardCapH so the cap rests on it.
      this.startX = this.floor.x - this.floor.w + this.hardScale * 3.0F;
      this.startY = this.floor.y - this.floor.h + this.hardScale * 3.0F + this.hardScale + this.hardCapH;
      // Dividing by the cap size cancels the glScalef applied before these translations.
      this.tranX = this.hardScale * 4.0F / this.hardCapW;
      this.tranY = this.hardScale * 4.0F / this.hardCapH;
      this.softCap = new Sprite[5];
      TextureUtil.textureCutout(uv, 36.0F, 60.0F, 33.0F, 38.0F, 128.0F, 64.0F);
      this.softCap[0] = new Sprite(uv, buffer, 0);
      TextureUtil.textureCutout(uv, 68.0F, 92.0F, 42.0F, 47.0F, 128.0F, 64.0F);
      this.softCap[1] = new Sprite(uv, buffer, 0);
      TextureUtil.textureCutout(uv, 68.0F, 92.0F, 47.0F, 52.0F, 128.0F, 64.0F);
      this.softCap[2] = new Sprite(uv, buffer, 0);
      TextureUtil.textureCutout(uv, 68.0F, 92.0F, 52.0F, 57.0F, 128.0F, 64.0F);
      this.softCap[3] = new Sprite(uv, buffer, 0);
      TextureUtil.textureCutout(uv, 68.0F, 92.0F, 57.0F, 62.0F, 128.0F, 64.0F);
      this.softCap[4] = new Sprite(uv, buffer, 0);

      for(int i = 0; i < this.softCap.length; ++i) {
         this.softCap[i].setResourceID(mapResID);
      }

      this.softCapW = hudPixelH * 24.0F / 2.0F;
      this.softCapH = hudPixelH * 5.0F / 2.0F;
      this.hor = new Renderable[2];
      TextureUtil.textureCutout(uv, 0.0F, 416.0F, 8.0F, 32.0F, 32.0F, 32.0F);
      this.hor[0] = new Renderable(new Sprite(uv, buffer, 0));
      // hor[1] reuses hor[0]'s sprite, so the resource ID is set once through hor[0]. The same
      // pattern applies to vert, shadow and black.
      this.hor[1] = new Renderable(this.hor[0].getSprite());
      this.hor[0].getSprite().setResourceID(R.raw.labhortile);
      this.hor[0].w = this.hor[1].w = this.floor.w;
      this.hor[0].h = this.hor[1].h = hudPixelH * 24.0F / 2.0F;
      this.hor[0].x = this.hor[1].x = this.floor.x;
      // The top strip sits just above the floor. The bottom strip sits below it, lowered by a
      // further half tile.
      this.hor[0].y = this.floor.y + this.floor.h + this.hor[0].h;
      this.hor[1].y = this.floor.y - this.floor.h - hudTileH / 2.0F + this.hor[1].h;
      this.vert = new Renderable[2];
      TextureUtil.textureCutout(uv, 0.0F, 16.0F, 0.0F, 352.0F, 16.0F, 32.0F);
      this.vert[0] = new Renderable(new Sprite(uv, buffer, 0));
      this.vert[1] = new Renderable(this.vert[0].getSprite());
      this.vert[0].getSprite().setResourceID(R.raw.labverttile);
      this.corner = new Renderable[4];
      TextureUtil.textureCutout(uv, 48.0F, 64.0F, 40.0F, 64.0F, 128.0F, 64.0F);
      this.corner[0] = new Renderable(new Sprite(uv, buffer, 0));
      TextureUtil.textureCutout(uv, 64.0F, 48.0F, 40.0F, 64.0F, 128.0F, 64.0F);
      this.corner[1] = new Renderable(new Sprite(uv, buffer, 0));
      TextureUtil.textureCutout(uv, 32.0F, 48.0F, 40.0F, 64.0F, 128.0F, 64.0F);
      this.corner[2] = new Renderable(new Sprite(uv, buffer, 0));
      TextureUtil.textureCutout(uv, 48.0F, 32.0F, 40.0F, 64.0F, 128.0F, 64.0F);
      this.corner[3] = new Renderable(new Sprite(uv, buffer, 0));

      for(int i = 0; i < this.corner.length; ++i) {
         this.corner[i].getSprite().setResourceID(mapResID);
      }

      this.corner[0].w = this.corner[1].w = hudPixelH * 16.0F / 2.0F;
      this.corner[0].h = this.corner[1].h = hudPixelH * 24.0F / 2.0F;
      this.corner[2].w = this.corner[3].w = hudPixelH * 16.0F / 2.0F;
      this.corner[2].h = this.corner[3].h = hudPixelH * 24.0F / 2.0F;
      // Left corners sit outside the floor's left edge and right corners outside its right edge.
      // The top pair lines up with the upper edge of hor[0].
      this.corner[0].x = this.corner[2].x = this.floor.x - this.floor.w - this.corner[0].w;
      this.corner[1].x = this.corner[3].x = this.floor.x + this.floor.w + this.corner[1].w;
      this.corner[0].y = this.corner[1].y = this.hor[0].y + this.hor[0].h - this.corner[0].h;
      this.vert[0].w = this.vert[1].w = hudPixelH * 16.0F / 2.0F;
      this.vert[0].h = this.vert[1].h = this.floor.h;
      this.vert[0].x = this.floor.x - this.floor.w - this.vert[0].w;
      this.vert[1].x = this.floor.x + this.floor.w + this.vert[1].w;
      this.vert[0].y = this.vert[1].y = this.floor.y;
      // Bottom corners line up with the lower edge of hor[1], so hor[1] must be placed first.
      this.corner[2].y = this.corner[3].y = this.hor[1].y - this.hor[1].h + this.corner[2].h;
      this.shadow = new Renderable[3];
      TextureUtil.textureCutout(uv, 32.0F, 33.0F, 32.0F, 33.0F, 128.0F, 64.0F);
      this.shadow[0] = new Renderable(new Sprite(uv, buffer, 0));
      this.shadow[1] = new Renderable(this.shadow[0].getSprite());
      this.shadow[2] = new Renderable(this.shadow[0].getSprite());
      this.shadow[0].getSprite().setResourceID(mapResID);
      this.shadow[1].w = this.shadow[2].w = hudPixelH * 12.0F / 2.0F;
      // Spans 13 tiles minus four side-shadow half-widths, halved. With tile 100: side width
      // 18.75, so (1300 − 75) / 2 = 612.5.
      this.shadow[0].w = (13.0F * hudTileH - this.shadow[1].w * 4.0F) / 2.0F;
      this.shadow[0].h = hudPixelH * 12.0F / 2.0F;
      this.shadow[1].h = this.shadow[2].h = this.floor.h;
      this.shadow[0].x = this.floor.x;
      // The top shadow hugs the inside of the floor's top edge; the side shadows hug the inside of
      // its left and right edges.
      this.shadow[0].y = this.floor.y + this.floor.h - this.shadow[0].h;
      this.shadow[1].x = this.floor.x - this.floor.w + this.shadow[1].w;
      this.shadow[2].x = this.floor.x + this.floor.w - this.shadow[1].w;
      this.shadow[1].y = this.shadow[2].y = this.floor.y;
      this.text = new Sprite[32];
      int textBottom = 2;
      int textTop = 0;

      int textIndex;
      // textTop and textBottom each advance by 2, one in the body and one in the update clause.
      // Strip k covers rows 2k to 2k+2, and the 32 strips fill the 64-texel height.
      for(textIndex = 0; textIndex < this.text.length; textBottom += 2) {
         TextureUtil.textureCutout(uv, 0.0F, 22.0F, (float)textTop, (float)textBottom, 32.0F, 64.0F);
         this.text[textIndex] = new Sprite(uv, buffer, 0);
         this.text[textIndex].setResourceID(R.raw.labtext);
         ++textIndex;
         textTop += 2;
      }

      // Holds at most 30 hard-block indices. Slots left unfilled stay 0 and are shuffled along
      // with the rest.
      int[] rndAll = new int[30];
      int index = 0;

      int i;
      for(i = 0; i < this.stateArray.length; ++i) {
         if (this.stateArray[i] == GameConstants.HardBlockSpace) {
            rndAll[index++] = i;
         }
      }

      RandomUtil.shuffleArray(rndAll);
      // The terminal count comes from RandomUtil between 3 and 7. Terminals take the first
      // shuffled cells and are raised by 8 HUD pixels.
      this.term = new Terminal[RandomUtil.getRandom(3, 7)];

      float x;
      float y;
      for(i = 0; i < this.term.length; ++i) {
         x = this.xArray[rndAll[i]];
         y = this.yArray[rndAll[i]] + hudPixelH * 8.0F;
         this.term[i] = new Terminal(x, y, hudPixelH, this.text);
      }

      TextureUtil.textureCutout(uv, 64.0F, 65.0F, 63.0F, 64.0F, 128.0F, 64.0F);
      this.black = new ColorRenderable(new Sprite(uv, buffer, 0));
      this.blackB = new ColorRenderable(this.black.getSprite());
      this.black.getSprite().setResourceID(mapResID);
      // Half-width of 7 tiles, so 14 tiles wide. Its center sits at height/2 with a half-height of
      // height/2, covering the whole height. Alpha 0 keeps it hidden until the first toggle.
      this.black.w = 14.0F * hudTileH / 2.0F;
      this.black.h = this.height / 2.0F;
      this.black.color[3] = 0.0F;
      this.black.x = this.floor.x;
      this.black.y = this.height - this.black.h;
      this.blackB.color[3] = 0.0F;
      this.blackB.w = this.black.w;
      // blackB takes the size and position of the bottom strip hor[1].
      this.blackB.h = this.hor[1].h;
      this.blackB.x = this.black.x;
      this.blackB.y = this.hor[1].y;
      // The first switch-on comes after a 5–20 wait, the same range used while the overlay is off.
      this.changeTime = this.randomBetween(5.0F, 20.0F);
      // The minimap parts reuse the full-size sprites. Their sizes and positions stay unset until
      // setMiniMapWidth and setMiniMapXY run.
      this.miniHardCap = new Renderable(this.hardCap);
      this.miniHor = new Renderable[2];
      TextureUtil.textureCutout(uv, 0.0F, 96.0F, 8.0F, 32.0F, 32.0F, 32.0F);
      this.miniHor[0] = new Renderable(new Sprite(uv, buffer, 0));
      this.miniHor[1] = new Renderable(this.miniHor[0].getSprite());
      this.miniHor[0].getSprite().setResourceID(R.raw.labhortile);
      this.miniVert = new Renderable[2];
      TextureUtil.textureCutout(uv, 0.0F, 16.0F, 0.0F, 96.0F, 16.0F, 32.0F);
      this.miniVert[0] = new Renderable(new Sprite(uv, buffer, 0));
      this.miniVert[1] = new Renderable(this.miniVert[0].getSprite());
      this.miniVert[0].getSprite().setResourceID(R.raw.labverttile);
      this.miniCorner = new Renderable[4];
      this.miniCorner[0] = new Renderable(this.corner[0].getSprite());
      this.miniCorner[1] = new Renderable(this.corner[1].getSprite());
      this.miniCorner[2] = new Renderable(this.corner[2].getSprite());
      this.miniCorner[3] = new Renderable(this.corner[3].getSprite());
      this.miniShadow = new Renderable[3];
      this.miniShadow[0] = new Renderable(this.shadow[0].getSprite());
      this.miniShadow[1] = new Renderable(this.shadow[0].getSprite());
      this.miniShadow[2] = new Renderable(this.shadow[0].getSprite());
      this.miniSoftCap = new Renderable[this.miniSoft.length];

      for(i = 0; i < this.miniSoftCap.length; ++i) {
         // Every minimap soft block gets cap variant 0, one cap per miniSoft entry.
         this.miniSoftCap[i] = new Renderable(this.softCap[0]);
      }

   }

   @Override
   public void setMiniMapWidth(float w) {
      super.setMiniMapWidth(w);
      // Here the tile is a quarter of the given width. For w = 200: tile 50, pixel 1.5625,
      // miniHardCap.w 25.
      float hudTileH = w / 4.0F;
      float hudPixelH = hudTileH / 32.0F;
      this.miniHardCap.w = hudPixelH * 32.0F / 2.0F;
      this.miniHardCap.h = hudPixelH * 9.0F / 2.0F;
      this.miniHor[0].w = this.miniHor[1].w = this.miniFloor.w;
      this.miniHor[0].h = this.miniHor[1].h = hudPixelH * 24.0F / 2.0F;
      this.miniVert[0].w = this.miniVert[1].w = hudPixelH * 16.0F / 2.0F;
      // The side strips reach 2 HUD pixels beyond the floor's half-height.
      this.miniVert[0].h = this.miniVert[1].h = this.miniFloor.h + hudPixelH * 2.0F;
      this.miniCorner[0].w = this.miniCorner[1].w = hudPixelH * 16.0F / 2.0F;
      this.miniCorner[0].h = this.miniCorner[1].h = hudPixelH * 24.0F / 2.0F;
      this.miniCorner[2].w = this.miniCorner[3].w = hudPixelH * 16.0F / 2.0F;
      this.miniCorner[2].h = this.miniCorner[3].h = hudPixelH * 24.0F / 2.0F;
      this.miniShadow[1].w = this.miniShadow[2].w = hudPixelH * 12.0F / 2.0F;
      // Same rule as the full-size top shadow, but the span is 3 tiles instead of 13.
      this.miniShadow[0].w = (hudTileH * 3.0F - this.miniShadow[1].w * 4.0F) / 2.0F;
      this.miniShadow[0].h = hudPixelH * 12.0F / 2.0F;
      this.miniShadow[1].h = this.miniShadow[2].h = this.miniFloor.h;

      for(int i = 0; i < this.miniSoftCap.length; ++i) {
         this.miniSoftCap[i].w = hudPixelH * 24.0F / 2.0F;
         this.miniSoftCap[i].h = hudPixelH * 5.0F / 2.0F;
      }

   }

   @Override
   public void setMiniMapXY(float x, float y) {
      super.setMiniMapXY(x, y);
      // The tile size comes from miniHard.w rather than a parameter. The heights set in
      // setMiniMapWidth feed the offsets below.
      float hudTileH = this.miniHard.w * 2.0F;
      float hudPixelH = hudTileH / 32.0F;
      this.miniHardCap.x = this.miniFloor.x;
      this.miniHardCap.y = this.miniFloor.y + hudTileH / 2.0F + this.miniHardCap.h;
      this.miniHor[0].x = this.miniHor[1].x = this.miniFloor.x;
      this.miniHor[0].y = this.miniFloor.y + this.miniFloor.h + this.miniHor[0].h;
      this.miniHor[1].y = this.miniFloor.y - this.miniFloor.h - hudTileH / 2.0F + this.miniHor[1].h;
      this.miniCorner[0].x = this.miniCorner[2].x = this.miniFloor.x - this.miniFloor.w - this.miniCorner[0].w;
      this.miniCorner[1].x = this.miniCorner[3].x = this.miniFloor.x + this.miniFloor.w + this.miniCorner[1].w;
      this.miniCorner[0].y = this.miniCorner[1].y = this.miniHor[0].y + this.miniHor[0].h - this.miniCorner[0].h;
      this.miniVert[0].x = this.miniFloor.x - this.miniFloor.w - this.miniVert[0].w;
      this.miniVert[1].x = this.miniFloor.x + this.miniFloor.w + this.miniVert[1].w;
      this.miniVert[0].y = this.miniVert[1].y = this.miniFloor.y;
      this.miniCorner[2].y = this.miniCorner[3].y = this.miniHor[1].y - this.miniHor[1].h + this.miniCorner[2].h;
      this.miniShadow[0].x = this.miniFloor.x;
      this.miniShadow[0].y = this.miniFloor.y + this.miniFloor.h - this.miniShadow[0].h;
      this.miniShadow[1].x = this.miniFloor.x - this.miniFloor.w + this.miniShadow[1].w;
      this.miniShadow[2].x = this.miniFloor.x + this.miniFloor.w - this.miniShadow[1].w;
      this.miniShadow[1].y = this.miniShadow[2].y = this.miniFloor.y;
      // A fresh Terminal on each call. miniTerm stays null until this runs, and drawMiniMap
      // depends on it.
      this.miniTerm = new Terminal(this.miniFloor.x, this.miniFloor.y + hudPixelH * 8.0F, hudPixelH, this.text);

      for(int i = 0; i < this.miniSoftCap.length; ++i) {
         this.miniSoftCap[i].x = this.miniSoft[i].x;
         // Each cap sits half a tile plus its own half-height above its soft block's center.
         this.miniSoftCap[i].y = this.miniSoft[i].y + hudTileH / 2.0F + this.miniSoftCap[i].h;
      }

   }

   @Override
   public void drawMiniMap(GL10 gl, double elapsedTime) {
      int i;
      super.drawMiniMap(gl, elapsedTime);
      // Textures are bound once per group, and the draws after each bind share that texture. Order
      // sets layering: terminal, shadows, blocks, caps, frame, then soft caps on top.
      gl.glBindTexture(GL10.GL_TEXTURE_2D, this.text[0].getTextureName());
      this.miniTerm.update(elapsedTime);
      this.miniTerm.draw(gl);
      gl.glBindTexture(GL10.GL_TEXTURE_2D, this.miniShadow[0].getSprite().getTextureName());
      this.miniShadow[0].draw(gl);
      this.miniShadow[1].draw(gl);
      this.miniShadow[2].draw(gl);
      gl.glBindTexture(GL10.GL_TEXTURE_2D, this.miniSoft[0].getSprite().getTextureName());

      for(i = 0; i < this.miniSoft.length; ++i) {
         this.miniSoft[i].draw(gl);
      }

      this.miniHardCap.draw(gl);
      gl.glBindTexture(GL10.GL_TEXTURE_2D, this.miniHor[0].getSprite().getTextureName());
      this.miniHor[0].draw(gl);
      gl.glBindTexture(GL10.GL_TEXTURE_2D, this.miniVert[0].getSprite().getTextureName());
      this.miniVert[0].draw(gl);
      this.miniVert[1].draw(gl);
      gl.glBindTexture(GL10.GL_TEXTURE_2D, this.miniCorner[0].getSprite().getTextureName());
      this.miniCorner[0].draw(gl);
      this.miniCorner[1].draw(gl);
      this.miniCorner[2].draw(gl);
      this.miniCorner[3].draw(gl);
      gl.glBindTexture(GL10.GL_TEXTURE_2D, this.miniHor[0].getSprite().getTextureName());
      // The bottom strip is drawn after the corners, re-binding the strip texture that the corner
      // bind replaced.
      this.miniHor[1].draw(gl);
      gl.glBindTexture(GL10.GL_TEXTURE_2D, this.miniSoftCap[0].getSprite().getTextureName());

      for(i = 0; i < this.miniSoftCap.length; ++i) {
         this.miniSoftCap[i].draw(gl);
      }

   }

   @Override
   public void drawBase(GL10 gl, double elapsedTime) {
      // Only the top strip, the side strips, the top corners and the shadows are drawn here. The
      // bottom strip and bottom corners wait for afterStickDraw so they layer over later content.
      super.drawBase(gl, elapsedTime);
      gl.glBindTexture(GL10.GL_TEXTURE_2D, this.hor[0].getSprite().getTextureName());
      this.hor[0].draw(gl);
      gl.glBindTexture(GL10.GL_TEXTURE_2D, this.vert[0].getSprite().getTextureName());
      this.vert[0].draw(gl);
      this.vert[1].draw(gl);
      gl.glBindTexture(GL10.GL_TEXTURE_2D, this.corner[0].getSprite().getTextureName());
      this.corner[0].draw(gl);
      this.corner[1].draw(gl);
      gl.glBindTexture(GL10.GL_TEXTURE_2D, this.shadow[0].getSprite().getTextureName());
      this.shadow[0].draw(gl);
      this.shadow[1].draw(gl);
      this.shadow[2].draw(gl);
   }

   private void drawTerminals(GL10 gl, double elapsedTime) {
      // The overlay timer advances once per frame here, before terminals update, so a setDark
      // change applies in the same frame.
      this.updateBlack(elapsedTime);
      gl.glBindTexture(GL10.GL_TEXTURE_2D, this.text[0].getTextureName());

      for(int i = 0; i < this.term.length; ++i) {
         this.term[i].update(elapsedTime);
         this.term[i].draw(gl);
      }

   }

   // Toggles the dark overlay after a random delay; the terminals go dark while it changes.
   private void updateBlack(double elapsedTime) {
      // In Idle, overTime counts time since the last Change ended. Once it passes 1, terminals
      // darkened by that change are lit again.
      if (this.mode == Idle) {
         this.overTime += elapsedTime;
         if (this.overNeeded && this.overTime > 1.0D) {
            this.overTime = 0.0D;
            this.overNeeded = false;

            for(int i = 0; i < this.term.length; ++i) {
               this.term[i].setDark(false);
            }
         }

         this.blackTime += elapsedTime;
         if (this.blackTime > this.changeTime) {
            this.blackTime = 0.0D;
            this.overTime = 0.0D;
            this.overNeeded = true;
            this.mode = Change;

            for(int i = 0; i < this.term.length; ++i) {
               this.term[i].setDark(true);
            }
         }
      }

      // A plain if rather than else-if, so the call that enters Change also starts counting
      // blackChangeTime.
      if (this.mode == Change) {
         this.blackChangeTime += elapsedTime;
         // After 3 units in Change the overlay flips. For example, with changeTime 10 the
         // terminals darken near 10, the overlay turns on near 13, and the terminals relight near
         // 14.
         if (this.blackChangeTime > 3.0D) {
            this.blackChangeTime = 0.0D;
            this.mode = Idle;
            this.on = !this.on;
            if (this.on) {
               this.black.color[3] = 0.6F;
               this.blackB.color[3] = 0.6F;
               this.changeTime = this.randomBetween(20.0F, 60.0F);
            } else {
               this.black.color[3] = 0.0F;
               this.blackB.color[3] = 0.0F;
               this.changeTime = this.randomBetween(5.0F, 20.0F);
            }
         }
      }

   }

   /**
    * Uses RandomUtil's float range.
    */
   private float randomBetween(float min, float max) {
      return RandomUtil.getRandom(min, max);
   }

   @Override
   public void afterBotDraw(GL10 gl, double elapsedTime) {
      gl.glBindTexture(GL10.GL_TEXTURE_2D, this.hardCap.getTextureName());
      // Push and identity isolate the cap transforms from the caller's matrix; glPopMatrix
      // restores it.
      gl.glPushMatrix();
      gl.glLoadIdentity();
      gl.glTranslatef(this.startX, this.startY, 0.0F);
      gl.glScalef(this.hardCapW, this.hardCapH, 0.0F);

      // Caps of the hard blocks, drawn as a 5x6 grid.
      for(int x = 0; x < 5; ++x) {
         for(int y = 0; y < 6; ++y) {
            this.hardCap.draw(gl, true);
            gl.glTranslatef(this.tranX, 0.0F, 0.0F);
         }

         // After 6 caps, move back 6 steps and up one row.
         gl.glTranslatef(-(this.tranX * 6.0F), this.tranY, 0.0F);
      }

      gl.glPopMatrix();
      gl.glBindTexture(GL10.GL_TEXTURE_2D, this.softCap[0].getTextureName());

      for(int i = 0; i < this.stateArray.length; ++i) {
         switch(this.stateArray[i]) {
         // SoftBlockSpace1 to 4 select caps 1 to 4 and SoftBlockSpace0 selects cap 0. Any other
         // state draws no cap.
         case GameConstants.SoftBlockSpace1:
            this.drawIndex = 1;
            break;
         case GameConstants.SoftBlockSpace2:
            this.drawIndex = 2;
            break;
         case GameConstants.SoftBlockSpace3:
            this.drawIndex = 3;
            break;
         case GameConstants.SoftBlockSpace4:
            this.drawIndex = 4;
            break;
         case GameConstants.SoftBlockSpace0:
            this.drawIndex = 0;
            break;
         default:
            this.drawIndex = -1;
         }

         if (this.drawIndex >= 0) {
            gl.glPushMatrix();
            gl.glLoadIdentity();
            // The cap is placed hardScale plus its own half-height above the cell center, so it
            // rests on the block.
            this.dy = this.yArray[i] + this.hardScale + this.softCapH;
            gl.glTranslatef(this.xArray[i], this.dy, 0.0F);
            gl.glScalef(this.softCapW, this.softCapH, 0.0F);
            this.softCap[this.drawIndex].draw(gl, true);
            gl.glPopMatrix();
         }
      }

      // Terminals, and with them the overlay timer, update after all caps are drawn.
      this.drawTerminals(gl, elapsedTime);
   }

   @Override
   public void afterStickDraw(GL10 gl, double elapsedTime) {
      gl.glBindTexture(GL10.GL_TEXTURE_2D, this.hor[1].getSprite().getTextureName());
      this.hor[1].draw(gl);
      gl.glBindTexture(GL10.GL_TEXTURE_2D, this.corner[0].getSprite().getTextureName());
      this.corner[2].draw(gl);
      this.corner[3].draw(gl);
      // The overlay is drawn only while its alpha is above 0. The GL current color is then reset
      // to opaque white for the draws that follow.
      if (this.black.color[3] > 0.0F) {
         gl.glBindTexture(GL10.GL_TEXTURE_2D, this.black.getSprite().getTextureName());
         this.black.draw(gl);
         gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
      }

   }
}
