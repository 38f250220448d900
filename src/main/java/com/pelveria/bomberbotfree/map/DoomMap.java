/*
 * Builds and draws a map variant on top of BaseMap: two horizontal and two vertical crate walls
 * around the floor, shadow strips along the floor edges, a random number of bugs advanced each
 * frame, and a two-layer grid of caps over the hard blocks, plus a resized copy of the walls,
 * shadows and caps for the mini map. The constructor cuts every sprite from texture atlases and
 * sizes the full-size pieces from the screen height. setMiniMapXY reads the sizes that
 * setMiniMapWidth sets, so width must be set first. Drawing is split across passes: drawBase lays
 * the floor, bugs, hard blocks, lower cap layer and most walls, afterBotDraw adds the upper cap
 * layer, and afterStickDraw adds the second horizontal wall.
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

public class DoomMap extends BaseMap {
  /**
   * Two cap sprites cut from the board texture: [0] is the upper layer drawn by afterBotDraw, [1]
   * the lower layer drawn by drawBase with the taller hardExtShadowH scale.
   */
  private Sprite[] hardExt;
  /**
   * Half-heights of the two cap layers, 3 and 2.5 texels times scaleH.
   */
  private float    hardExtShadowH, hardExtH;
  private Renderable[] hor, vert, shadow;
  private Sprite bugSprite;
  private Bug[] bug;
  private Renderable[] miniHor, miniVert, miniShadow, miniHardCap;
  
  /**
   * Grid origin and per-step offsets for the lower (base) and upper cap layers; the steps are in
   * units that glScalef then scales.
   */
  private float baseStartX, baseStartY, baseTranX, baseTranY;
  private float  startX,     startY,      tranX,     tranY;
  
  public DoomMap(Main game, int mapNumber, int boardRes) {
    super(game, mapNumber, boardRes);
    Buffer vBuffer = game.getBlankSprite().getVBuffer();
    // The board is 12 tiles tall, and scaleH converts one texel of a 32-texel tile into screen
    // units; e.g. height 768 gives mapH 64 and scaleH 2.
    float mapH = height / 12;
    float scaleH = (mapH / 32);
    float[] cutout = new float[4];
    //////////////////////////////////////////////extra hard blocks
    hardExt = new Sprite[2];
    TextureUtil.textureCutout(cutout, 64, 96, 33, 38, 128, 64);
    hardExt[0] = new Sprite(cutout, vBuffer, 0);
    TextureUtil.textureCutout(cutout, 64, 96, 39, 45, 128, 64);
    hardExt[1] = new Sprite(cutout, vBuffer, 0);
    hardExt[0].setResourceID(boardRes);
    hardExt[1].setResourceID(boardRes);
    hardExtShadowH = (scaleH * 6) / 2;
    hardExtH       = (scaleH * 5) / 2; //over lap
    ////////////////////////////////////////////////////////////hor
    hor = new Renderable[2];
    TextureUtil.textureCutout(cutout, 0, 448, 8, 32, 32, 32);
    hor[0] = new Renderable(new Sprite(cutout, vBuffer, 0));
    // hor[1] shares hor[0]'s Sprite, so setting the resource ID once on hor[0] covers both; vert
    // and shadow work the same way.
    hor[1] = new Renderable(hor[0].getSprite());//pass ref
    hor[0].getSprite().setResourceID(R.raw.cratehortile);
    /////////////////////////////////////////////////////////////vert
    vert = new Renderable[2];
    TextureUtil.textureCutout(cutout, 0, 1, 8, 9, 32, 32);
    vert[0] = new Renderable(new Sprite(cutout, vBuffer, 0));
    vert[1] = new Renderable(vert[0].getSprite());//pass ref
    vert[0].getSprite().setResourceID(R.raw.cratehortile);
    //sizing
    hor[0].w = hor[1].w = 14 * (mapH / 2);
    hor[0].h = hor[1].h = 24 * (scaleH / 2);
    hor[0].x = hor[1].x = width / 2.0f;
    hor[0].y    = floor.y + floor.h + hor[0].h;
    hor[1].y    = hor[1].h;
    
    vert[0].w = vert[1].w = mapH / 4;
    // The vertical walls fill the height left after the two horizontal walls, halved because h is
    // a half-extent.
    vert[0].h = vert[1].h = (height - (hor[0].h * 2)) / 2.0f;
    vert[0].x = floor.x - floor.w - vert[0].w;
    vert[1].x = floor.x + floor.w + vert[1].w;
    vert[0].y = vert[1].y = height - vert[0].h;
    //////////////////////////////////////////////////////////////shadows
    shadow = new Renderable[3];
    TextureUtil.textureCutout(cutout, 64, 65, 39, 40, 128, 64);
    shadow[0] = new Renderable(new Sprite(cutout, vBuffer, 0));
    shadow[1] = new Renderable(shadow[0].getSprite());//pass ref
    shadow[2] = new Renderable(shadow[0].getSprite());//pass ref
    shadow[0].getSprite().setResourceID(boardRes);
    
    shadow[1].w = shadow[2].w = 9 * (scaleH / 2 ); 
    // The top shadow spans 13 tiles minus four side-shadow half-widths, halved to a half-width;
    // its height equals the side-shadow width.
    shadow[0].w = (13*mapH-(4*shadow[1].w))/2;
    shadow[0].h = shadow[1].w;
    shadow[1].h = shadow[2].h = floor.h;
    //set xy
    shadow[0].x = floor.x;
    shadow[0].y = floor.y + floor.h - shadow[0].h;
    shadow[1].x = floor.x - floor.w + shadow[1].w;
    shadow[2].x = floor.x + floor.w - shadow[2].w;
    shadow[1].y = shadow[2].y = floor.y;
    ///////////////////////////////////////////////////////////////////////////////////bug
    TextureUtil.textureCutout(cutout, 67,75, 53,63, 128,64);
    bugSprite = new Sprite(cutout, vBuffer, 0);
    bugSprite.setResourceID(boardRes);
    // Every bug shares bugSprite and is bounded by the floor; the count comes from RandomUtil
    // between 1 and 3.
    bug = new Bug[RandomUtil.getRandom(1, 3)];
    for(int c = 0; c < bug.length; ++c) {
      bug[c] = new Bug(bugSprite, floor, scaleH);
    }
    //////////////////////////////////////////////////////////////mini map
    miniHor = new Renderable[2];
    TextureUtil.textureCutout(cutout, 0.0f, 128.0f, 8.0f, 32.0f, 32.0f, 32.0f);
    miniHor[0] = new Renderable(new Sprite(cutout, vBuffer, 0));
    miniHor[1] = new Renderable(miniHor[0].getSprite());//pass ref
    miniHor[0].getSprite().setResourceID(R.raw.cratehortile);
    
    miniVert = new Renderable[2];
    // The mini map gives the full-size vert, shadow and hardExt sprites their own Renderables, so
    // only miniHor needs a separate texture cutout.
    miniVert[0] = new Renderable(vert[0].getSprite());//pass ref
    miniVert[1] = new Renderable(vert[0].getSprite());//pass ref
    
    miniShadow = new Renderable[3];
    miniShadow[0] = new Renderable(shadow[0].getSprite());//pass ref
    miniShadow[1] = new Renderable(shadow[0].getSprite());//pass ref
    miniShadow[2] = new Renderable(shadow[0].getSprite());//pass ref
    
    miniHardCap = new Renderable[2];
    miniHardCap[0] = new Renderable(hardExt[0]);
    miniHardCap[1] = new Renderable(hardExt[1]);
    //base hard ext
    baseStartX = floor.x - floor.w + (hardScale   * 3);
    baseStartY = floor.y - floor.h + (hardScale   * 3) - hardScale - hardExtShadowH;
    // Dividing by the scale factor cancels the later glScalef, so each column and row step is
    // 4*hardScale on screen; e.g. hardScale 10 and hardExtShadowH 3 give baseTranX 4 and baseTranY
    // 13.33, which scale to 40 and 40.
    baseTranX  = (hardScale * 4)     /     (hardScale);
    baseTranY  = (hardScale * 4)     /     (hardExtShadowH);
    startX = floor.x - floor.w + (hardScale   * 3);
    // The upper origin sits 2*hardScale + hardExtH + hardExtShadowH above the base origin, because
    // the base subtracts hardScale and hardExtShadowH while this adds hardScale and hardExtH.
    startY = floor.y - floor.h + (hardScale   * 3) + hardScale + hardExtH;
    tranX  = (hardScale * 4)     /     (hardScale);
    tranY  = (hardScale * 4)     /     (hardExtH);
  }
  
  @Override
  public Sprite[] getSprites() {
    // Five fixed slots, then soft, then hardExt, then three wall sprites at the end; e.g. two soft
    // and two hardExt give length 12, with soft at 5-6, hardExt at 7-8 and walls at 9-11.
    Sprite[] temp = new Sprite[soft.length+8+hardExt.length];
    temp[0] = floor.getSprite();
    temp[1] = miniFloor.getSprite();
    temp[2] = hard;
    temp[3] = shadow[0].getSprite();
    temp[4] = bugSprite;
    System.arraycopy(soft, 0, temp, 5,          soft.length);
    System.arraycopy(hardExt, 0, temp, 5+(soft.length), hardExt.length);
    temp[temp.length-3] = miniHor[0].getSprite();
    temp[temp.length-2] = hor[0].getSprite();
    temp[temp.length-1] = vert[0].getSprite();

    return temp;
  }
  
  @Override
  public void setMiniMapWidth(float wid){
    super.setMiniMapWidth(wid);
    //mini cap
    float scaleH = (wid / 4) / 32;
    miniHardCap[0].w = miniHardCap[1].w = (wid / 4) / 2;
    miniHardCap[0].h = (scaleH * 5) / 2;
    miniHardCap[1].h = (scaleH * 6) / 2;
    //hor
    miniHor[0].w = miniHor[1].w = 4 * (wid / 4) / 2;
    miniHor[0].h = miniHor[1].h = 24 * (scaleH / 2);
    //vert
    float mapH = ((wid / 4) / 2) + (miniFloor.h * 2) + (miniHor[0].h * 2);
    miniVert[0].w = miniVert[1].w = (wid/4) / 4;
    miniVert[0].h = miniVert[1].h = (mapH - (miniHor[0].h * 2)) / 2;
    //shadow
    miniShadow[1].w = miniShadow[2].w = (9 * scaleH) / 2;
    miniShadow[0].w = ((3*(wid/4))-(4 * miniShadow[1].w)) / 2;
    miniShadow[0].h = miniShadow[1].w; 
    miniShadow[1].h = miniShadow[2].h = miniFloor.h;
  }

  @Override
  public void setMiniMapXY(float cx, float cy) {
    super.setMiniMapXY(cx, cy);
    //mini cap
    float hardW = miniHard.w * 2;
    miniHardCap[0].x = miniHardCap[1].x = miniHard.x;
    miniHardCap[0].y = miniHard.y + (hardW / 2) + miniHardCap[0].h;
    miniHardCap[1].y = miniHard.y - (hardW / 2) - miniHardCap[1].h;
    //hor
    miniHor[0].x = miniHor[1].x = miniFloor.x;
    miniHor[0].y = miniFloor.y + miniFloor.h + miniHor[0].h;
    // The second wall drops a further half tile below the floor edge, and the vertical walls start
    // from its top edge.
    miniHor[1].y = miniFloor.y  - miniFloor.h - (hardW / 2) + miniHor[1].h;
    //vert
    miniVert[0].x = miniFloor.x - miniFloor.w - miniVert[0].w;
    miniVert[1].x = miniFloor.x + miniFloor.w + miniVert[1].w;
    miniVert[0].y = miniVert[1].y = miniHor[1].y + miniHor[1].h + miniVert[0].h;
    //shadow
    miniShadow[0].x = miniFloor.x;
    miniShadow[0].y = miniFloor.y + miniFloor.h - miniShadow[0].h;
    miniShadow[1].x = miniFloor.x - miniFloor.w + miniShadow[1].w;
    miniShadow[2].x = miniFloor.x + miniFloor.w - miniShadow[2].w;
    miniShadow[1].y = miniShadow[2].y = miniFloor.y;
    
  }
  
  @Override
  public void drawBase(GL10 gl, double deltaTime){
    //floor
    gl.glBindTexture(GL10.GL_TEXTURE_2D, floor.getSprite().getTextureName());
    floor.draw(gl);
    //bugs
    drawBugs(gl, deltaTime);
    //hard blocks 
    drawHardBlocks(gl);
    //base hard ext
    gl.glPushMatrix();
      gl.glLoadIdentity();
      gl.glTranslatef(baseStartX, baseStartY, 0);
      gl.glScalef(hardScale, hardExtShadowH, 0);
      for(int r = 0; r < 5; ++r) {
        for(int c = 0; c < 6; ++c) {
          hardExt[1].draw(gl, true);
          gl.glTranslatef(baseTranX, 0, 0);
        }
        gl.glTranslatef(-(baseTranX * 6), baseTranY, 0);
      }
    gl.glPopMatrix();
    
    gl.glBindTexture(GL10.GL_TEXTURE_2D, hor[0].getSprite().getTextureName());
    hor[0].draw(gl);
    gl.glBindTexture(GL10.GL_TEXTURE_2D, soft[0].getTextureName());
    shadow[0].draw(gl);
    shadow[1].draw(gl);
    shadow[2].draw(gl);
    //vert
    gl.glBindTexture(GL10.GL_TEXTURE_2D, vert[0].getSprite().getTextureName());
    vert[0].draw(gl);
    vert[1].draw(gl);
  }
  
  private void drawBugs(GL10 gl, double deltaTime) {
    // One bind covers all bugs since they share bugSprite; each bug is advanced by deltaTime and
    // then drawn.
    gl.glBindTexture(GL10.GL_TEXTURE_2D, bugSprite.getTextureName());
    for(int c = 0; c < bug.length; ++c) {
      bug[c].update(deltaTime);
      bug[c].draw(gl);
    }
  }

  @Override
  public void afterBotDraw(GL10 gl, double deltaTime) {
    //base hard ext
    gl.glBindTexture(GL10.GL_TEXTURE_2D, hardExt[0].getTextureName());
    gl.glPushMatrix();
      gl.glLoadIdentity();
      gl.glTranslatef(startX, startY, 0);
      gl.glScalef(hardScale, hardExtH, 0);
      for(int r = 0; r < 5; ++r) {
        for(int c = 0; c < 6; ++c) {
          hardExt[0].draw(gl, true);
          gl.glTranslatef(tranX, 0, 0);
        }
        gl.glTranslatef(-(tranX * 6), tranY, 0);
      }
    gl.glPopMatrix();
  }

  @Override
  public void afterStickDraw(GL10 gl, double deltaTime) {
    // hor[1] is the wall whose y equals its half-height, so its lower edge sits at y = 0; it is
    // drawn in this last pass.
    gl.glBindTexture(GL10.GL_TEXTURE_2D, hor[1].getSprite().getTextureName());
    hor[1].draw(gl);
  }

  @Override
  public void drawMiniMap(GL10 gl, double deltaTime) {
    // Order sets layering: cap [1], top wall, shadows and side walls first, then the soft blocks,
    // then miniHor[1] and cap [0] over them.
    super.drawMiniMap(gl, deltaTime);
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
    //soft blocks
    gl.glBindTexture(GL10.GL_TEXTURE_2D, miniSoft[0].getSprite().getTextureName());
    for(int c = 0; c < miniSoft.length; ++c) {
      miniSoft[c].draw(gl);
    }
    gl.glBindTexture(GL10.GL_TEXTURE_2D, miniHor[1].getSprite().getTextureName());
    miniHor[1].draw(gl);    
    gl.glBindTexture(GL10.GL_TEXTURE_2D, miniHardCap[0].getSprite().getTextureName());
    miniHardCap[0].draw(gl);    
  }
  
}
