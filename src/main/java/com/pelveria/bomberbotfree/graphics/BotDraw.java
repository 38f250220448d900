/*
 * Cuts bot, head, arrow and stick sprites out of two 128x128 texture sheets, sizes them from the
 * first bot's width, and draws every bot in batched passes. The constructor builds the shared
 * sprites first and then one BotGraphic per bot, which receives the outline, tread and stick
 * objects and does the per-bot drawing. drawBots groups work by texture or state: treads, then
 * untextured rects, then outlines with premultiplied blending, then the player's extra layer. It
 * restores the ordinary alpha blend before returning. Head icons, the player arrow and sticks are
 * drawn by separate calls, and getSprites gathers every sprite built here into one array.
 */
package com.pelveria.bomberbotfree.graphics;

import com.pelveria.bomberbotfree.GameConstants;
import com.pelveria.bomberbotfree.Main;
import com.pelveria.bomberbotfree.R;
import com.pelveria.bomberbotfree.game.BomberBot;
import com.pelveria.bomberbotfree.net.GameSession;
import com.pelveria.bomberbotfree.util.App;
import com.pelveria.bomberbotfree.util.GraphicUtil;
import com.pelveria.bomberbotfree.util.Logger;

import java.nio.Buffer;

import javax.microedition.khronos.opengles.GL10;

public class BotDraw {

  /**
   * One FrameSprite per bot slot, all built over the same two-frame head array; setBotHeadFrame
   * picks the frame.
   */
  private FrameSprite[] botHead;
  private FrameSprite outline, vertTreads, horTreads;
  /**
   * Untextured colored rect behind each head; its visible flag also decides whether the matching
   * head is drawn.
   */
  private ColorRenderable[] botHeadRect;
  /**
   * playerArrow sits above the player's bot, and playerArrow1 and playerArrow2 are side arrows;
   * all three share one color array.
   */
  public ColorRenderable playerArrow, playerArrow1, playerArrow2;
  private BomberBot[] botArray;
  public float w;
  /**
   * Index into both botArray and botGraphics; it stays 0 until setPlayerNumber is called.
   */
  private int player; //which bot is the player
  private Sprite[] botParts;
  private Renderable[] stick;
  /**
   * height is read once at construction, so arrowLimit, which setWidth derives from it, does not
   * follow later screen changes.
   */
  private float tempArrowY, arrowLimit, height = App.screenHeight();
  private BotGraphic[] botGraphics;


  /**
   * createSprites must run before createBotObjects, because each BotGraphic is handed outline,
   * vertTreads, horTreads and stick. createSprites also reads botArray[0].w, so the array must not
   * be empty.
   */
  public BotDraw(Main main, BomberBot[] botArray) {
    this.botArray = botArray;

    createSprites(main);
    createBotObjects(main);
  }

  /**
   * Bots with playerType 0 or alive false are skipped in every pass. Each pass binds one texture
   * and loops over all bots, so the texture is bound once per pass rather than once per bot.
   */
  public void drawBots(GL10 gl) {
    //vertical treads
    gl.glBindTexture(GL10.GL_TEXTURE_2D, vertTreads.graphic[0].getSprite().getTextureName());

    for(int i=0; i < botArray.length; i++) {
      if (botArray[i].playerType == 0 || !botArray[i].alive) {
        continue;
      }

      botGraphics[i].drawTreads(gl);
    }

    //untextured rects
    GraphicUtil.beginDrawing(gl, false);

    for(int i=0; i < botArray.length; i++) {
      if (botArray[i].playerType == 0 || !botArray[i].alive) {
        continue;
      }

      botGraphics[i].drawRects(gl);
    }

    GraphicUtil.beginDrawing(gl, true);
    gl.glBindTexture(GL10.GL_TEXTURE_2D, outline.graphic[0].getSprite().getTextureName());
    // GL_ONE as the source factor blends the outline sheet as premultiplied alpha; the blend mode
    // is reset below so later draws use ordinary alpha blending.
    gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

    //outline
    for(int i=0; i < botArray.length; i++) {
      if (botArray[i].playerType == 0 || !botArray[i].alive) {
        continue;
      }

      botGraphics[i].drawOutline(gl);
    }

    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

    // Only the player's bot gets lazyDraw, after all outlines and with the normal blend; unlike
    // the loops above, playerType is not checked here.
    if (botArray[player].alive) {
      botGraphics[player].lazyDraw(gl);
    }
  }

  /**
   * useStick is a one-frame flag: it is cleared before drawing, so a stick shows only in frames
   * where it was set again. Binding stick[0]'s texture covers all four sticks, since all carry the
   * outline resource ID.
   */
  public void drawSticks(GL10 gl) {
    gl.glBindTexture(GL10.GL_TEXTURE_2D, stick[0].getSprite().getTextureName());

    for(int i=0; i < botGraphics.length; i++) {
      if (!botGraphics[i].useStick) {
        continue;
      }

      botGraphics[i].useStick = false;
      botGraphics[i].drawStick(gl);
    }
  }

  /**
   * Rects are drawn first so the textured heads land on top of them. Heads are skipped wherever
   * the matching rect is invisible.
   */
  public void drawBotHeads(GL10 gl) {
    GraphicUtil.beginDrawing(gl, false);

    for(int i=0; i < botHeadRect.length; i++) {
      botHeadRect[i].draw(gl);
    }

    GraphicUtil.beginDrawing(gl, true);
    gl.glBindTexture(GL10.GL_TEXTURE_2D, botHead[0].graphic[0].getSprite().getTextureName());
    gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

    for(int i=0; i < botHead.length; i++) {
      if (!botHeadRect[i].visible) {
        continue;
      }

      botHead[i].draw(gl);
    }

    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
  }

  /**
   * Worked example: for bot y 400, h 40 and arrow h 10, tempArrowY = 400 + 44 + 10 = 454. With
   * screen height 480, arrowLimit is 490, so the arrow goes above the bot. At bot y 440 the value
   * is 494, which passes the limit and switches to a side arrow.
   */
  public void drawPlayerArrow(GL10 gl) {
    if (!botArray[player].alive) {
      return;
    }

    gl.glBindTexture(GL10.GL_TEXTURE_2D, playerArrow.getSprite().getTextureName());
    tempArrowY = botArray[player].y + (botArray[player].h * 1.1f) + playerArrow.h;

    // arrowLimit is screen height plus the arrow's half-height. Past it, the arrow above the bot
    // is replaced by a side arrow at three quarters of the bot's height. Facing LEFT puts it on
    // the right, any other direction on the left.
    if (tempArrowY > arrowLimit) {
      if (botArray[player].direction == GameConstants.LEFT) {
        // playerArrow1.w is used for the offset; setWidth gives both side arrows the same width,
        // so the result is unchanged.
        playerArrow2.x = botArray[player].x + botArray[player].w + playerArrow1.w;
        playerArrow2.y = botArray[player].y + (botArray[player].h * 0.75f);
        playerArrow2.draw(gl);
      } else {
        playerArrow1.x = botArray[player].x - botArray[player].w - playerArrow1.w;
        playerArrow1.y = botArray[player].y + (botArray[player].h * 0.75f);
        playerArrow1.draw(gl);
      }
    } else {
      playerArrow.x = botArray[player].x;
      playerArrow.y = tempArrowY;    //position the arrow over the player
      playerArrow.draw(gl);
    }
  }

  /**
   * Order: outline, head, stick, the three arrows, botParts 1 to 3, vertical treads, horizontal
   * treads. The fixed 6 covers the arrows and parts; botParts[0] is left out because it is
   * headSprites[1], already copied with the heads. With the current arrays the total is 8 + 2 + 4
   * + 6 + 8 + 16 = 44.
   */
  public Sprite[] getSprites() {
    Sprite[] outlineSprites = outline.getSprites();
    Sprite[] vertSprites = vertTreads.getSprites();
    Sprite[] horSprites = horTreads.getSprites();
    Sprite[] headSprites = botHead[0].getSprites();
    Sprite[] stickSprites = new Sprite[stick.length];

    for(int i=0; i < stickSprites.length; i++) {
      stickSprites[i] = stick[i].getSprite();
    }

    Sprite[] allSprites = new Sprite[headSprites.length + 6 + outlineSprites.length + stickSprites.length
      + vertSprites.length + horSprites.length];

    System.arraycopy(outlineSprites, 0, allSprites, 0, outlineSprites.length);
    System.arraycopy(headSprites, 0, allSprites, outlineSprites.length, headSprites.length);
    System.arraycopy(stickSprites, 0, allSprites, outlineSprites.length + headSprites.length, stickSprites.length);

    // pos starts right after the three blocks already copied, whatever their order.
    int pos = outlineSprites.length + stickSprites.length + headSprites.length;

    allSprites[pos++] = playerArrow.getSprite();
    allSprites[pos++] = playerArrow1.getSprite();
    allSprites[pos++] = playerArrow2.getSprite();
    allSprites[pos++] = botParts[1];
    allSprites[pos++] = botParts[2]; //vert
    allSprites[pos++] = botParts[3]; //hor

    System.arraycopy(vertSprites, 0, allSprites, pos, vertSprites.length);
    System.arraycopy(horSprites, 0, allSprites, pos + vertSprites.length, horSprites.length);

    return allSprites;
  }

  /**
   * Only the three shared frame sprites are returned; the per-bot head FrameSprites are not
   * included.
   */
  public FrameSprite[] getFrameSprites() {
    return new FrameSprite[] {outline, vertTreads, horTreads};
  }

  //  --------------------------------------------------------
  //  sprite creation stuff
  //  --------------------------------------------------------

  private void createSprites(Main main) {
    // Twice the bot's w is passed to setWidth, which halves it again, so the field w ends up equal
    // to botArray[0].w.
    float tempW = botArray[0].w * 2f;
    Buffer vBuffer = main.getBlankSprite().getVBuffer();
    float[] tempTex = new float[4];
    // Frames 0 to 5 are two rows of three cells; 6 and 7 repeat the third column of each row with
    // the x bounds swapped, the form the code marks as flipped.
    Sprite[] outlineSprites = new Sprite[8];

    TextureUtil.textureCutout(tempTex, 1, 31, 31, 79, 128, 128);
    outlineSprites[0] = new Sprite(tempTex, vBuffer, 0);

    TextureUtil.textureCutout(tempTex, 33, 63, 31, 79, 128, 128);
    outlineSprites[1] = new Sprite(tempTex, vBuffer, 0);

    TextureUtil.textureCutout(tempTex, 65, 95, 31, 79, 128, 128);
    outlineSprites[2] = new Sprite(tempTex, vBuffer, 0);

    TextureUtil.textureCutout(tempTex, 1, 31, 79, 127, 128, 128);
    outlineSprites[3] = new Sprite(tempTex, vBuffer, 0);

    TextureUtil.textureCutout(tempTex, 33, 63, 79, 127, 128, 128);
    outlineSprites[4] = new Sprite(tempTex, vBuffer, 0);

    TextureUtil.textureCutout(tempTex, 65, 95, 79, 127, 128, 128);
    outlineSprites[5] = new Sprite(tempTex, vBuffer, 0);

    //flipped
    TextureUtil.textureCutout(tempTex, 95, 65, 31, 79, 128, 128);
    outlineSprites[6] = new Sprite(tempTex, vBuffer, 0);

    TextureUtil.textureCutout(tempTex, 95, 65, 79, 127, 128, 128);
    outlineSprites[7] = new Sprite(tempTex, vBuffer, 0);

    for(int i=0; i < outlineSprites.length; i++) {
      outlineSprites[i].setResourceID(R.raw.outline);
    }

    outline = new FrameSprite(outlineSprites);

    //treads
    Sprite[] vertSprites = new Sprite[8];

    // Vertical treads: two rows of four 26x24 cells.
    TextureUtil.textureCutout(tempTex, 0, 26, 0, 24, 128, 128);
    vertSprites[0] = new Sprite(tempTex, vBuffer, 0);

    TextureUtil.textureCutout(tempTex, 27, 53, 0, 24, 128, 128);
    vertSprites[1] = new Sprite(tempTex, vBuffer, 0);

    TextureUtil.textureCutout(tempTex, 54, 80, 0, 24, 128, 128);
    vertSprites[2] = new Sprite(tempTex, vBuffer, 0);

    TextureUtil.textureCutout(tempTex, 81, 107, 0, 24, 128, 128);
    vertSprites[3] = new Sprite(tempTex, vBuffer, 0);

    TextureUtil.textureCutout(tempTex, 0, 26, 32, 56, 128, 128);
    vertSprites[4] = new Sprite(tempTex, vBuffer, 0);

    TextureUtil.textureCutout(tempTex, 27, 53, 32, 56, 128, 128);
    vertSprites[5] = new Sprite(tempTex, vBuffer, 0);

    TextureUtil.textureCutout(tempTex, 54, 80, 32, 56, 128, 128);
    vertSprites[6] = new Sprite(tempTex, vBuffer, 0);

    TextureUtil.textureCutout(tempTex, 81, 107, 32, 56, 128, 128);
    vertSprites[7] = new Sprite(tempTex, vBuffer, 0);

    // Horizontal treads: eight 28x17 cells, then the same eight with x bounds swapped in the same
    // order, so frame n + 8 is the mirror of frame n.
    Sprite[] horSprites = new Sprite[16];

    TextureUtil.textureCutout(tempTex, 2, 30, 93, 110, 128, 128);
    horSprites[0] = new Sprite(tempTex, vBuffer, 0);

    TextureUtil.textureCutout(tempTex, 34, 62, 93, 110, 128, 128);
    horSprites[1] = new Sprite(tempTex, vBuffer, 0);

    TextureUtil.textureCutout(tempTex, 66, 94, 93, 110, 128, 128);
    horSprites[2] = new Sprite(tempTex, vBuffer, 0);

    TextureUtil.textureCutout(tempTex, 98, 126, 93, 110, 128, 128);
    horSprites[3] = new Sprite(tempTex, vBuffer, 0);

    TextureUtil.textureCutout(tempTex, 2, 30, 111, 128, 128, 128);
    horSprites[4] = new Sprite(tempTex, vBuffer, 0);

    TextureUtil.textureCutout(tempTex, 34, 62, 111, 128, 128, 128);
    horSprites[5] = new Sprite(tempTex, vBuffer, 0);

    TextureUtil.textureCutout(tempTex, 66, 94, 111, 128, 128, 128);
    horSprites[6] = new Sprite(tempTex, vBuffer, 0);

    TextureUtil.textureCutout(tempTex, 98, 126, 111, 128, 128, 128);
    horSprites[7] = new Sprite(tempTex, vBuffer, 0);

    //flipped
    TextureUtil.textureCutout(tempTex, 30, 2, 93, 110, 128, 128);
    horSprites[8] = new Sprite(tempTex, vBuffer, 0);

    TextureUtil.textureCutout(tempTex, 62, 34, 93, 110, 128, 128);
    horSprites[9] = new Sprite(tempTex, vBuffer, 0);

    TextureUtil.textureCutout(tempTex, 94, 66, 93, 110, 128, 128);
    horSprites[10] = new Sprite(tempTex, vBuffer, 0);

    TextureUtil.textureCutout(tempTex, 126, 98, 93, 110, 128, 128);
    horSprites[11] = new Sprite(tempTex, vBuffer, 0);

    TextureUtil.textureCutout(tempTex, 30, 2, 111, 128, 128, 128);
    horSprites[12] = new Sprite(tempTex, vBuffer, 0);

    TextureUtil.textureCutout(tempTex, 62, 34, 111, 128, 128, 128);
    horSprites[13] = new Sprite(tempTex, vBuffer, 0);

    TextureUtil.textureCutout(tempTex, 94, 66, 111, 128, 128, 128);
    horSprites[14] = new Sprite(tempTex, vBuffer, 0);

    TextureUtil.textureCutout(tempTex, 126, 98, 111, 128, 128, 128);
    horSprites[15] = new Sprite(tempTex, vBuffer, 0);

    for(int i=0; i < vertSprites.length; i++) {
      vertSprites[i].setResourceID(R.raw.treads);
    }

    for(int i=0; i < horSprites.length; i++) {
      horSprites[i].setResourceID(R.raw.treads);
    }

    vertTreads = new FrameSprite(vertSprites);
    horTreads = new FrameSprite(horSprites);

    // The default is opaque red at 0.8 intensity. The copy means later writes to playerArrow.color
    // do not alter the array getData returned.
    float[] arrowColorData = main.getSaveData().getData("arrowColor", new float[] {0.8f, 0, 0, 1});
    float[] arrowColor = new float[arrowColorData.length];

    System.arraycopy(arrowColorData, 0, arrowColor, 0, arrowColor.length);
    TextureUtil.textureCutout(tempTex, 122, 127, 124, 127, 128, 128);

    playerArrow = new ColorRenderable(new Sprite(tempTex, vBuffer, 0));
    playerArrow.color = arrowColor;
    playerArrow.getSprite().setResourceID(R.raw.outline);

    TextureUtil.textureCutout(tempTex, 118, 121, 122, 127, 128, 128);
    playerArrow1 = new ColorRenderable(new Sprite(tempTex, vBuffer, 0));
    // Both side arrows hold the same array reference, so changing one arrow's color changes all
    // three.
    playerArrow1.color = playerArrow.color;
    playerArrow1.getSprite().setResourceID(R.raw.outline);

    TextureUtil.textureCutout(tempTex, 114, 117, 122, 127, 128, 128);
    playerArrow2 = new ColorRenderable(new Sprite(tempTex, vBuffer, 0));
    playerArrow2.color = playerArrow.color;
    playerArrow2.getSprite().setResourceID(R.raw.outline);

    // Each head cell is 26x19, the source size setBotHeadWidth scales from.
    Sprite[] headSprites = new Sprite[2];

    TextureUtil.textureCutout(tempTex, 3, 29, 84, 103, 128, 128);
    headSprites[0] = new Sprite(tempTex, vBuffer, 0);

    TextureUtil.textureCutout(tempTex, 102, 128, 0, 19, 128, 128);
    headSprites[1] = new Sprite(tempTex, vBuffer, 0);

    headSprites[0].setResourceID(R.raw.outline);
    headSprites[1].setResourceID(R.raw.outline);
    // Every head FrameSprite wraps the same headSprites array.
    botHead = new FrameSprite[botArray.length];

    for(int i=0; i < botHead.length; i++) {
      botHead[i] = new FrameSprite(headSprites);
    }

    botHeadRect = new ColorRenderable[botArray.length];

    // Each rect wraps the blank sprite with texturing off, so only its color shows.
    for(int i=0; i < botHeadRect.length; i++) {
      botHeadRect[i] = new ColorRenderable(main.getBlankSprite());
      botHeadRect[i].useTexture = false;
    }

    // botParts is handed to the explosion control. Slot 0 reuses head frame 1, and slots 2 and 3
    // are narrow slices of a vertical and a horizontal tread.
    botParts = new Sprite[4];

    botParts[0] = headSprites[1];

    TextureUtil.textureCutout(tempTex, 1, 10, 112, 118, 128, 128);
    botParts[1] = new Sprite(tempTex, vBuffer, 0);
    botParts[1].setResourceID(R.raw.outline);

    TextureUtil.textureCutout(tempTex, 0, 8, 0, 24, 128, 128);
    botParts[2] = new Sprite(tempTex, vBuffer, 0); //vert tread

    TextureUtil.textureCutout(tempTex, 2, 30, 117, 128, 128, 128);
    botParts[3] = new Sprite(tempTex, vBuffer, 0); //hor tread

    botParts[2].setResourceID(R.raw.treads);
    botParts[3].setResourceID(R.raw.treads);

    main.getExplosionControl().setBotParts(botParts);

    // stick[2] uses the same cell as stick[3] with its x bounds swapped.
    stick = new Renderable[4];

    TextureUtil.textureCutout(tempTex, 25, 34, 0, 13, 128, 128);
    stick[0] = new Renderable(new Sprite(tempTex, vBuffer, 0));

    TextureUtil.textureCutout(tempTex, 0, 25, 0, 30, 128, 128);
    stick[1] = new Renderable(new Sprite(tempTex, vBuffer, 0));

    TextureUtil.textureCutout(tempTex, 60, 34, 0, 14, 128, 128);
    stick[2] = new Renderable(new Sprite(tempTex, vBuffer, 0)); //flipped

    TextureUtil.textureCutout(tempTex, 34, 60, 0, 14, 128, 128);
    stick[3] = new Renderable(new Sprite(tempTex, vBuffer, 0));

    for(int i=0; i < stick.length; i++) {
      stick[i].getSprite().setResourceID(R.raw.outline);
    }

    setWidth(tempW);
  }

  /**
   * Example: width 64 gives tempPixel 2, an outline of 60x96 and vertical treads of 52x48. The
   * stick sizes are halved, so stick[1] gets w 25 and h 30. bigArrowW is 25.6 and smallArrowW
   * 15.36, so playerArrow gets w 12.8 and h 7.68, and arrowLimit becomes height + 7.68.
   */
  public void setWidth(float width) {
    w = width / 2f;

    float tempPixel = width / 32f; //how much 1px is in proportion to width

    outline.setWidth(30f * tempPixel);
    outline.setHeight(48f * tempPixel);
    vertTreads.setWidth(26f * tempPixel);
    vertTreads.setHeight(24f * tempPixel);
    horTreads.setWidth(28f * tempPixel);
    horTreads.setHeight(17f * tempPixel);

    // Renderable w and h are set as half sizes here, while the FrameSprites above are given full
    // pixel-scaled sizes.
    stick[0].w = (9f * tempPixel) / 2f;
    stick[0].h = (13f * tempPixel) / 2f;

    stick[1].w = (25f * tempPixel) / 2f;
    stick[1].h = (30f * tempPixel) / 2f;

    stick[2].w = (26f * tempPixel) / 2f;
    stick[2].h = (14f * tempPixel) / 2f;

    stick[3].w = (26f * tempPixel) / 2f;
    stick[3].h = (14f * tempPixel) / 2f;

    float bigArrowW = 0.4f * width, smallArrowW = bigArrowW * 0.6f;

    playerArrow.w = bigArrowW / 2f;
    playerArrow.h = smallArrowW / 2f;

    playerArrow1.w = smallArrowW / 2f;
    playerArrow1.h = bigArrowW / 2f;

    playerArrow2.w = smallArrowW / 2f;
    playerArrow2.h = bigArrowW / 2f;

    arrowLimit = height + playerArrow.h;
  }

  /**
   * 0.7307692 is 19/26, matching the 26x19 head cells. Example: width 52 gives tempPixel 2 and
   * height 38, and each rect gets half sizes of 25 by 18.
   */
  public void setBotHeadWidth(float width) {
    float tempPixel = width / 26f; //how much 1px is in proportion to width
    float ratio = 0.7307692f; //height to width
    float height = width * ratio;

    for(int i=0; i < botHead.length; i++) {
      botHead[i].setWidth(width);
      botHead[i].setHeight(height);

      botHeadRect[i].w = (25f * tempPixel) / 2f; //half sizes
      botHeadRect[i].h = (18f * tempPixel) / 2f;
    }
  }

  /**
   * The head and its rect share the same x and y, so the colored rect stays behind its head.
   */
  public void setBotHeadXY(int i, float x, float y) {
    botHead[i].setXY(x, y);
    botHeadRect[i].x = x;
    botHeadRect[i].y = y;
  }

  public float getBotHeadX(int i) {
    return botHead[i].x;
  }

  public float getBotHeadY(int i) {
    return botHead[i].y;
  }

  /**
   * Only RGB is copied, so each rect keeps its existing alpha. players must not be longer than
   * botHeadRect. A null botColor hides both the rect and its head.
   */
  public void assignBotHeadColors(GameSession.Player[] players) {
    float[] colors;

    for(int i=0; i < players.length; i++) {
      colors = players[i].botColor;

      if (colors != null) {
        botHeadRect[i].color[0] = colors[0];
        botHeadRect[i].color[1] = colors[1];
        botHeadRect[i].color[2] = colors[2];
        botHeadRect[i].visible = true;
      } else {
        botHeadRect[i].visible = false;
      }
    }
  }

  /**
   * Shows only slot 0 and hides slots 1 to 3, so at least four head rects must exist or an index
   * exception follows.
   */
  public void assignBotHeadColor(float[] color) {
    botHeadRect[0].color[0] = color[0];
    botHeadRect[0].color[1] = color[1];
    botHeadRect[0].color[2] = color[2];
    botHeadRect[0].visible = true;
    botHeadRect[1].visible = false;
    botHeadRect[2].visible = false;
    botHeadRect[3].visible = false;
  }

  /**
   * frame indexes the two-entry head array, so only 0 and 1 are valid.
   */
  public void setBotHeadFrame(int i, int frame) {
    botHead[i].frame = frame;
  }

  /**
   * Each BotGraphic sets its own color; nothing here is passed in.
   */
  public void assignColors() {
    log("assign bot colors");

    for(int i=0; i < botGraphics.length; i++) {
      botGraphics[i].assignColor();
    }
  }

  private void createBotObjects(Main main) {
    botGraphics = new BotGraphic[botArray.length];

    for(int i=0; i < botGraphics.length; i++) {
      // Every BotGraphic gets the same outline, tread and stick objects, so size changes through
      // setWidth reach all bots at once.
      botGraphics[i] = new BotGraphic(main, outline, vertTreads, horTreads, stick, botArray[i]);
    }
  }

  /**
   * The value must be a valid index into botArray, because the draw methods read botArray[player]
   * directly.
   */
  public void setPlayerNumber(int player) {
    this.player = player;
  }

  private void log(String s) {
    Logger.getLog().log("BotDraw", s);
  }
}
