/*
 * Builds a decorated map: border strips, corners, shadow strips and five tinted floor lines around
 * the base map's floor, plus a smaller copy of the borders for the mini map. Every full-size piece
 * is sized in units derived from the map height, and every mini piece in units derived from the
 * mini map width. drawBase draws the lines, the top and side borders and the shadows under the
 * play area. afterStickDraw later draws the bottom border and lower corners, then a decorative bot
 * that waits, slides up from below the floor, waits again, and slides back down. setMiniMapWidth
 * sets the mini pieces' sizes and must run before setMiniMapXY, which positions them from those
 * sizes.
 */
package com.pelveria.bomberbotfree.map;

import com.pelveria.bomberbotfree.GameConstants;
import com.pelveria.bomberbotfree.Main;
import com.pelveria.bomberbotfree.R;
import com.pelveria.bomberbotfree.game.BomberBot;
import com.pelveria.bomberbotfree.graphics.BotGraphic;
import com.pelveria.bomberbotfree.graphics.ColorRenderable;
import com.pelveria.bomberbotfree.graphics.FrameSprite;
import com.pelveria.bomberbotfree.graphics.Renderable;
import com.pelveria.bomberbotfree.graphics.Sprite;
import com.pelveria.bomberbotfree.graphics.TextureUtil;
import com.pelveria.bomberbotfree.util.RandomUtil;

import java.nio.Buffer;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class HockeyMap extends BaseMap
{
  /**
   * Time spent in Idle, in the same units as dt; it is compared against changeTime and reset to 0
   * when a move starts.
   */
  private double botTime;
  /**
   * Either Idle or Move; the default 0 makes the bot start in Idle.
   */
  private int mode;
  private Random rng = new Random();
  private Renderable[] hor, vert, corner, shadow;
  private ColorRenderable lines[];
  private BomberBot bot;
  /**
   * botMin and botMax bound the bot's x, botSpeed is its vertical speed per unit of dt, botYLimit
   * is the top of its climb, and offY is the y below which it is not drawn.
   */
  private float botColors[][], botMin, botMax, changeTime, botSpeed, botYLimit, offY;
  private BotGraphic bg;
  private Renderable miniHor[], miniVert[], miniCorner[], miniShadow[];

  private static final int Idle = 0, Move = 1;

  /**
   * Float range helper backed by RandomUtil; integer picks such as bot colors use the Random field
   * of the same name instead.
   */
  private float rng(float min, float max)
  {
    return RandomUtil.getRandom(min, max);
  }
  
  public HockeyMap(Main main, int ww, int wh)
  {
    super(main, ww, wh);
    
    // Every sprite here shares the blank sprite's vertex buffer, so pieces differ only by the
    // texture coordinates written into cpos.
    Buffer buf = main.getBlankSprite().getVBuffer();
    // R13 is one twelfth of the map height and rh is 1/32 of that, so sizes below are given in
    // 32-per-unit texel counts; for height 480, R13 = 40 and rh = 1.25.
    float R13 = height / 12.0f, rh = R13 / 32f; 
    float cpos[] = new float[4];
    
    hor = new Renderable[2];
    TextureUtil.textureCutout(cpos, 0, 352, 33, 58, 32, 64);
    hor[0] = new Renderable(new Sprite(cpos, buf, 0));
    TextureUtil.textureCutout(cpos, 0, 352, 0, 64, 32, 64);
    hor[1] = new Renderable(new Sprite(cpos, buf, 0));
    
    hor[0].getSprite().setResourceID(R.raw.hockeyhortile);
    hor[1].getSprite().setResourceID(R.raw.hockeyhortile);

    vert = new Renderable[2];
    TextureUtil.textureCutout(cpos, 0, 16, 0, 288, 16, 32);
    vert[0] = new Renderable(new Sprite(cpos, buf, 0));
    TextureUtil.textureCutout(cpos, 16, 0, 0, 288, 16, 32);
    vert[1] = new Renderable(new Sprite(cpos, buf, 0));

    vert[0].getSprite().setResourceID(R.raw.hockeyverttile);
    vert[1].getSprite().setResourceID(R.raw.hockeyverttile);

    corner = new Renderable[4];
    TextureUtil.textureCutout(cpos, 64, 112, 80, 128, 128, 128);
    corner[0] = new Renderable(new Sprite(cpos, buf, 0));
    TextureUtil.textureCutout(cpos, 112, 64, 80, 128, 128, 128);
    corner[1] = new Renderable(new Sprite(cpos, buf, 0));
    TextureUtil.textureCutout(cpos, 0, 48, 45, 128, 128, 128);
    corner[2] = new Renderable(new Sprite(cpos, buf, 0));
    TextureUtil.textureCutout(cpos, 48, 0, 45, 128, 128, 128);
    corner[3] = new Renderable(new Sprite(cpos, buf, 0));
    
    corner[0].getSprite().setResourceID(R.raw.hockeycorner);
    corner[1].getSprite().setResourceID(R.raw.hockeycorner);
    corner[2].getSprite().setResourceID(R.raw.hockeycorner);
    corner[3].getSprite().setResourceID(R.raw.hockeycorner);

    shadow = new Renderable[3];
    TextureUtil.textureCutout(cpos, 84, 85, 127, 128, 128, 128);
    shadow[0] = new Renderable(new Sprite(cpos, buf, 0));
    // shadow[1] and shadow[2] reuse shadow[0]'s Sprite, so only shadow[0] needs a resource ID.
    shadow[1] = new Renderable(shadow[0].getSprite());
    shadow[2] = new Renderable(shadow[0].getSprite());

    shadow[0].getSprite().setResourceID(R.raw.hockeycorner);
    
    // w and h act as half-extents, since edges are computed as x ± w, hence every size is halved;
    // hor pieces span 11 units, so w = 5.5 * R13.
    hor[0].w = hor[1].w = 11f * R13 / 2f;
    hor[0].h = 25f * rh / 2f;
    hor[1].h = 64f * rh / 2f;
    hor[0].x = hor[1].x = floor.x;
    // The top strip sits above the floor's top edge, pulled 6 texels down so it overlaps the
    // floor.
    hor[0].y = floor.y + floor.h + hor[0].h + -6f * rh;
    // The bottom strip's lower edge lands half a unit below the floor's bottom edge.
    hor[1].y = floor.y - floor.h + -R13 / 2f + hor[1].h;
    vert[0].w = vert[1].w = 16f * rh / 2f;
    vert[0].h = vert[1].h = 9f * R13 / 2f;
    vert[0].y = vert[1].y = floor.y;
    // The side strips sit flush against the floor's left and right edges.
    vert[0].x = floor.x - floor.w - vert[0].w;
    vert[1].x = floor.x + floor.w + vert[1].w;
    corner[0].w = corner[1].w = 48f * rh / 2f;
    corner[0].h = corner[1].h = 48f * rh / 2f;
    corner[2].w = corner[3].w = 48f * rh / 2f;
    corner[2].h = corner[3].h = 83f * rh / 2f;
    
    // The upper corners close the ends of the top strip and sit just above the top ends of the
    // side strips.
    corner[0].x = hor[0].x - hor[0].w - corner[0].w;
    corner[1].x = hor[0].x + hor[0].w + corner[1].w;
    corner[0].y = corner[1].y = vert[0].y + vert[0].h + corner[0].h;
    
    corner[2].x = hor[1].x - hor[1].w - corner[2].w;
    corner[3].x = hor[1].x + hor[1].w + corner[3].w;
    corner[2].y = corner[3].y = floor.y - floor.h + -R13 / 2f + corner[2].h;
    
    // The shadows run along the underside of the top strip and down the inner side edges, starting
    // below the upper corners.
    shadow[0].w = hor[0].w;
    shadow[1].w = shadow[2].w = 4f * rh / 2f;
    shadow[0].h = 5f * rh / 2f;
    shadow[1].h = shadow[2].h = vert[0].h + R13 / 2f;
    shadow[0].x = floor.x;
    shadow[0].y = hor[0].y - hor[0].h - shadow[0].h;
    shadow[1].x = floor.x - floor.w + shadow[1].w;
    shadow[2].x = floor.x + floor.w - shadow[2].w;
    shadow[2].y = shadow[1].y = corner[0].y - corner[0].h - shadow[1].h;

    // All five lines share one sprite; ColorRenderable lets each draw with its own color.
    lines = new ColorRenderable[5];
    TextureUtil.textureCutout(cpos, 64, 65, 63, 64, 128, 64);
    lines[0] = new ColorRenderable(new Sprite(cpos, buf, 0));
    lines[1] = new ColorRenderable(lines[0].getSprite());
    lines[2] = new ColorRenderable(lines[0].getSprite());
    lines[3] = new ColorRenderable(lines[0].getSprite());
    lines[4] = new ColorRenderable(lines[0].getSprite());
    lines[0].getSprite().setResourceID(R.raw.hockeylevel);

    // Red and blue tints, both at 0.3 alpha.
    float rg[] = {1, 0, 0, 0.3f}, bl[] = {0, 0, 1, 0.3f};
    for(int a = 0; a < lines.length; a++)
    {
      lines[a].w = 11f * rh / 2f;
      lines[a].h = floor.h;
      lines[a].y = floor.y;
    }
    // After the shared sizing, the lines are overridden so that the centre line is a wider red
    // one, with blue lines at ±2.3 units and thin red lines at ±5.7 units from the centre.
    lines[1].w = 13f * rh / 2f;
    lines[1].x = floor.x;
    lines[1].color = rg;
    lines[0].x = floor.x - 2.3f * R13;
    lines[2].x = floor.x + 2.3f * R13;
    lines[0].color = bl;
    lines[2].color = bl;
    lines[3].x = floor.x - 5.7f * R13;
    lines[4].x = floor.x + 5.7f * R13;
    lines[3].w = 4f * rh / 2f;
    lines[4].w = 4f * rh / 2f;
    lines[3].color = rg;
    lines[4].color = rg;
    
    // The bot starts hidden at y = -bot.h facing DOWN, so its first Idle timeout sends it in
    // with a fresh x and color.
    bot = new BomberBot(0);
    botColors = main.botColors;
    bot.color = botColors[rng.nextInt(botColors.length)];
    
    bot.w = R13 / 2f;
    bot.h = R13;
    // Keeps the bot's half-width inside the floor's horizontal extent.
    botMin = floor.x - floor.w + bot.w;
    botMax = floor.x + floor.w - bot.w;
    bot.x = rng(botMin, botMax);
    bot.y = -bot.h;
    bot.direction = GameConstants.DOWN; 

    // The first wait before the bot comes in is 1 to 10.
    changeTime = rng(1, 10);
    // With rh = 1.25, bot.h = 40, so the bot rests at -40 and climbs to botYLimit = 7 * rh = 8.75.
    // It is drawn only once y passes offY = -35.625.
    botSpeed = 25f * rh; 
    botYLimit = 16f * rh - 9f * rh;
    offY = -28.5f * rh;

    FrameSprite fsA[] = main.getBotDraw().getFrameSprites();
    // The graphic is tied to this bot, so drawBot calls assignColor after changing bot.color.
    bg = new BotGraphic(main, fsA[0], fsA[1], fsA[2], null, bot);
    
    // The mini set is cut from the same texture files. Its lower corners reuse the full-size
    // corner sprites, and all of its shadows reuse shadow[0]'s sprite.
    miniHor = new Renderable[2];
    TextureUtil.textureCutout(cpos, 0, 32, 0, 58, 32, 64);
    miniHor[0] = new Renderable(new Sprite(cpos, buf, 0));
    TextureUtil.textureCutout(cpos, 0, 32, 0, 64, 32, 64);
    miniHor[1] = new Renderable(new Sprite(cpos, buf, 0));
    
    miniHor[0].getSprite().setResourceID(R.raw.hockeyhortile);
    miniHor[1].getSprite().setResourceID(R.raw.hockeyhortile);

    miniVert = new Renderable[2];
    TextureUtil.textureCutout(cpos, 0, 16, 0, 32, 16, 32);
    miniVert[0] = new Renderable(new Sprite(cpos, buf, 0));
    TextureUtil.textureCutout(cpos, 16, 0, 0, 32, 16, 32);
    miniVert[1] = new Renderable(new Sprite(cpos, buf, 0));

    miniVert[0].getSprite().setResourceID(R.raw.hockeyverttile);
    miniVert[1].getSprite().setResourceID(R.raw.hockeyverttile);

    miniCorner = new Renderable[4];
    TextureUtil.textureCutout(cpos, 64, 112, 45, 128, 128, 128);
    miniCorner[0] = new Renderable(new Sprite(cpos, buf, 0));
    TextureUtil.textureCutout(cpos, 112, 64, 45, 128, 128, 128);
    miniCorner[1] = new Renderable(new Sprite(cpos, buf, 0));
    miniCorner[2] = new Renderable(corner[2].getSprite());
    miniCorner[3] = new Renderable(corner[3].getSprite());
    
    miniCorner[0].getSprite().setResourceID(R.raw.hockeycorner);
    miniCorner[1].getSprite().setResourceID(R.raw.hockeycorner);
    
    miniShadow = new Renderable[3];
    miniShadow[0] = new Renderable(shadow[0].getSprite());
    miniShadow[1] = new Renderable(shadow[0].getSprite());
    miniShadow[2] = new Renderable(shadow[0].getSprite());

  }
  
  /**
   * Sets sizes only, with mmw / 4 as the unit; for mmw = 128, R13 = 32 and rh = 1. Positions come
   * from setMiniMapXY, which reads these sizes.
   */
  @Override
  public void setMiniMapWidth(float mmw)
  {
    super.setMiniMapWidth(mmw);
    float R13 = mmw / 4f, rh = R13 / 32f;
    
    miniHor[0].w = miniHor[1].w = R13 / 2f;
    miniHor[0].h = 58f * rh / 2f;
    miniHor[1].h = 64f * rh / 2f;
    miniVert[0].w = miniVert[1].w = 16f * rh / 2f;
    miniVert[0].h = miniVert[1].h = R13 / 2f;
    miniCorner[0].w = miniCorner[1].w = 48f * rh / 2f;
    miniCorner[2].w = miniCorner[3].w = 48f * rh / 2f;
    miniCorner[0].h = miniCorner[1].h = 83f * rh / 2f;
    miniCorner[2].h = miniCorner[3].h = 83f * rh / 2f;
    
    miniShadow[0].w = miniHor[0].w;
    miniShadow[0].h = 5f * rh / 2f;
    miniShadow[1].w = miniShadow[2].w = rh * 4f / 2f;
    miniShadow[1].h = miniShadow[2].h = R13 / 2f + miniVert[0].h;
  }
  
  @Override
  public void setMiniMapXY(float x, float y)
  {
    super.setMiniMapXY(x, y);
    
    // base plays the role R13 plays in the full-size layout; for example, -base / 32 * 6 mirrors
    // the -6 * rh overlap of the top strip.
    float base = miniHard.w * 2;

    miniHor[0].x = miniHor[1].x = miniFloor.x;
    miniHor[0].y = miniFloor.y + miniFloor.h + miniHor[0].h + -base / 32f * 6f;
    miniHor[1].y = miniFloor.y - miniFloor.h + -base / 2f + miniHor[1].h;
    
    miniVert[0].x = miniFloor.x - miniFloor.w - miniVert[0].w;
    miniVert[1].x = miniFloor.x + miniFloor.w + miniVert[1].w;
    miniVert[0].y = miniVert[1].y = miniFloor.y;
    
    miniCorner[0].x = miniHor[0].x - miniHor[0].w - miniCorner[0].w;
    miniCorner[1].x = miniHor[0].x + miniHor[0].w + miniCorner[1].w;
    miniCorner[0].y = miniCorner[1].y = miniVert[0].y + miniVert[0].h + miniCorner[0].h;
            
    miniCorner[2].x = miniHor[1].x - miniHor[1].w - miniCorner[2].w;
    miniCorner[3].x = miniHor[1].x + miniHor[1].w + miniCorner[3].w;
    miniCorner[2].y = miniCorner[3].y = miniFloor.y - miniFloor.h + -base / 2f + miniCorner[2].h;

    miniShadow[0].x = miniFloor.x;
    miniShadow[0].y = miniHor[0].y - miniHor[0].h - miniShadow[0].h;
    miniShadow[1].x = miniFloor.x - miniFloor.w + miniShadow[1].w;
    miniShadow[2].x = miniFloor.x + miniFloor.w - miniShadow[2].w;
    miniShadow[2].y = miniShadow[1].y = miniCorner[0].y - miniCorner[0].h - miniShadow[1].h;
  }
  
  /**
   * Lists each distinct Sprite object once; pieces that share a sprite (lines[1..4], shadow[1..2],
   * miniShadow, miniCorner[2..3]) are covered by the entries they share.
   */
  @Override
  public Sprite[] getSprites()
  {
    return new Sprite[] {floor.getSprite(), miniFloor.getSprite(), hard, lines[0].getSprite(),  
      hor[0].getSprite(), hor[1].getSprite(), miniHor[0].getSprite(), miniHor[1].getSprite(), 
      vert[0].getSprite(), vert[1].getSprite(), miniVert[0].getSprite(), miniVert[1].getSprite(), 
      corner[0].getSprite(), corner[1].getSprite(), corner[2].getSprite(), corner[3].getSprite(), 
      miniCorner[0].getSprite(), miniCorner[1].getSprite(), shadow[0].getSprite()};
  }
  
  /**
   * The lines draw first with their own tints, and the color is then reset to opaque white so the
   * textured borders are not tinted. The bottom strip and lower corners are left for
   * afterStickDraw.
   */
  @Override
  public void drawBase(GL10 gl, double dt)
  {
    super.drawBase(gl, dt);

    lines[0].draw(gl); 
    
    lines[1].draw(gl);
    lines[2].draw(gl);
    lines[3].draw(gl);
    lines[4].draw(gl);
    
    gl.glColor4f(1, 1, 1, 1);
   
    gl.glBindTexture(GL10.GL_TEXTURE_2D, hor[0].getSprite().getTextureName());
    hor[0].draw(gl);
    // vert[1] is drawn under vert[0]'s binding; both carry the same resource ID.
    gl.glBindTexture(GL10.GL_TEXTURE_2D, vert[0].getSprite().getTextureName());
    vert[0].draw(gl);
    vert[1].draw(gl);
    
    gl.glBindTexture(GL10.GL_TEXTURE_2D, corner[0].getSprite().getTextureName());
    corner[0].draw(gl);
    corner[1].draw(gl);    
    
    gl.glBindTexture(GL10.GL_TEXTURE_2D, shadow[0].getSprite().getTextureName());
    shadow[0].draw(gl);
    shadow[1].draw(gl);
    shadow[2].draw(gl);
    
  }
  
  @Override
  public boolean drawSoftBlocks(GL10 gl) { return false; }
  
  @Override
  public void afterBotDraw(GL10 gl, double dt) { ; }
  
  /**
   * The bottom strip and lower corners are drawn here, later than drawBase, with a GL_ONE source
   * factor. Blending is restored to the usual source-alpha form before the bot is drawn.
   */
  @Override
  public void afterStickDraw(GL10 gl, double dt)
  {
    gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
    gl.glBindTexture(GL10.GL_TEXTURE_2D, hor[1].getSprite().getTextureName());
    hor[1].draw(gl);
    gl.glBindTexture(GL10.GL_TEXTURE_2D, corner[0].getSprite().getTextureName());
    corner[2].draw(gl);
    corner[3].draw(gl);
    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
    drawBot(gl, dt);
  }

  /**
   * In Idle, the wait runs until changeTime. After a rest below the floor, the bot heads UP with a
   * new x and color; after a rest at the top, it heads DOWN. In Move, it advances botSpeed * dt
   * per call until it hits a limit, is clamped there, and goes Idle. The wait is 5 to 25 at the
   * top and 1 to 10 at the bottom.
   */
  private void drawBot(GL10 gl, double dt)
  {
    switch(mode)
    {
      case Idle:
        botTime += dt;
        if(botTime > changeTime)
        {
          botTime = 0;
          mode = Move;
          bot.moving = true;
          // UP moves toward botYLimit and DOWN moves back to -bot.h.
          if(bot.direction == GameConstants.UP)
            bot.direction = GameConstants.DOWN;
          else
          {
            bot.direction = GameConstants.UP;
            bot.x = rng(botMin, botMax);
            bot.color = botColors[rng.nextInt(botColors.length)];
            this.bg.assignColor();
          }
        }
        break;
      case Move:
        // Advances the bot's walk frames only while it is moving.
        bot.handleFrame(dt);
        if(bot.direction == GameConstants.UP)
        {
          bot.y += botSpeed * dt;
          if(bot.y > botYLimit)
          {
            bot.y = botYLimit;
            mode = Idle;
            bot.moving = false;
            changeTime = rng(5, 25);
          }
        }
        else
        {
          bot.y -= botSpeed * dt;
          if(bot.y < -bot.h)
          {
            bot.y = -bot.h;
            mode = Idle;
            bot.moving = false;
            changeTime = rng(1, 10);
          }
        }
        break;
    }
    // Skips drawing while the bot is low enough to be hidden, which includes its resting spot at
    // -bot.h.
    if(bot.y > offY)
      bg.lazyDraw(gl);
  }
  
  /**
   * Draws the top strip, shadows, sides and upper corners with normal blending, then the bottom
   * strip and lower corners with a GL_ONE source factor, as the full map does across two calls.
   * Blending is then restored.
   */
  @Override
  public void drawMiniMap(GL10 gl, double dt) 
  {
    super.drawMiniMap(gl, dt);
    
    gl.glBindTexture(GL10.GL_TEXTURE_2D, miniHor[0].getSprite().getTextureName());
    miniHor[0].draw(gl);
    
    gl.glBindTexture(GL10.GL_TEXTURE_2D, miniShadow[0].getSprite().getTextureName());
    miniShadow[0].draw(gl);
    miniShadow[1].draw(gl);
    miniShadow[2].draw(gl);
        
    gl.glBindTexture(GL10.GL_TEXTURE_2D, miniVert[0].getSprite().getTextureName());
    miniVert[0].draw(gl);
    miniVert[1].draw(gl);
    
    gl.glBindTexture(GL10.GL_TEXTURE_2D, miniCorner[0].getSprite().getTextureName());
    miniCorner[0].draw(gl);
    miniCorner[1].draw(gl);
        
    gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

    // miniHor[1] is drawn under miniHor[0]'s texture binding; both carry the same resource ID.
    gl.glBindTexture(GL10.GL_TEXTURE_2D, miniHor[0].getSprite().getTextureName());
    miniHor[1].draw(gl);
    
    gl.glBindTexture(GL10.GL_TEXTURE_2D, miniCorner[0].getSprite().getTextureName());
    miniCorner[2].draw(gl);
    miniCorner[3].draw(gl);

    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
  }
}
