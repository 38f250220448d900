/*
 * Animates a flickering flame by choosing one of twelve sprites arranged as three direction rows
 * of four frames. update accumulates elapsed time and, once an interval passes (first 0.225 s,
 * then random between 0.2 and 0.4), picks a new direction and frame; draw renders only the current
 * one. setXY and setWH apply one position and size to all twelve Renderables.
 */
package com.pelveria.bomberbotfree.map;

import com.pelveria.bomberbotfree.graphics.Renderable;
import com.pelveria.bomberbotfree.graphics.Sprite;
import com.pelveria.bomberbotfree.util.RandomUtil;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class Flame {
  /**
   * Row indices into flame; frameChange relies on Left and Right being 0 and 1 so nextInt(2) picks
   * one of them.
   */
  private static final int Left = 0, Right = 1, Center = 2;
  private double frameTime;
  private int dir; 
  private int index;
  private Random ran;
  private double frameChangeTime;
  private Renderable[][] flame;

  public Flame(Sprite[] sprites) {
    ran         = new Random();
    dir         = Center;
    index       = 0;
    frameChangeTime  = 0.225;
    flame       = new Renderable[3][4];
    //first
    flame[0][0] = new Renderable(sprites[0]);
    flame[0][1] = new Renderable(sprites[1]);
    flame[0][2] = new Renderable(sprites[2]);
    flame[0][3] = new Renderable(sprites[3]);
    //second    
    flame[1][0] = new Renderable(sprites[8]);
    flame[1][1] = new Renderable(sprites[9]);
    flame[1][2] = new Renderable(sprites[10]);
    flame[1][3] = new Renderable(sprites[11]);
    //third
    flame[2][0] = new Renderable(sprites[4]);
    flame[2][1] = new Renderable(sprites[5]);
    flame[2][2] = new Renderable(sprites[6]);
    flame[2][3] = new Renderable(sprites[7]);
  }

  public void setXY(float cx, float cy){
    for(int x = 0; x < flame.length; ++x) {
      for(int y = 0; y < flame[0].length; ++y) {
        flame[x][y].x = cx;
        flame[x][y].y = cy;
      }
    }
  }

  public void setWH(float w, float h) {
    for(int x = 0; x < flame.length; ++x) {
      for(int y = 0; y < flame[0].length; ++y) {
        flame[x][y].w = w;
        flame[x][y].h = h;
      }
    }
  }

  public void update(double deltaTime) {
    frameTime += deltaTime;
    if(frameTime > frameChangeTime) {
      // Resetting to zero discards any time past frameChangeTime.
      frameTime = 0.0;
      frameChangeTime = RandomUtil.getRandom(0.2, 0.4);
      frameChange();
    }
  }

  private void frameChange() {
    // Direction passes through Center: from Center it moves to Left or Right, and from either side
    // it returns to Center, so it never goes straight from Left to Right.
    if(dir == Center) {
      dir = ran.nextInt(2);
    } else {
      dir = Center; 
    }
    index = ran.nextInt(flame[0].length);
  }

  public void draw(GL10 gl) {
    flame[dir][index].draw(gl);
  }
}
