/*
 * Models a decorative cat on the map that picks a random behaviour, animates it, and draws the
 * matching sprite frame. The constructor slices a flat sprite array into per-behaviour frame
 * tables indexed by facing direction and frame. It computes walking bounds from the two walls, and
 * places the cat either on a vertical line beside a wall or on a horizontal line above a floor.
 * Each update advances a timer that, once it passes a randomly chosen duration, moves to the next
 * behaviour and then runs that behaviour's own frame state machine; walking instead ends itself on
 * reaching a random target and returns to Stand. After setTile the cat stays at the given point
 * and only cycles through Sit, Groom, Sieg and Sleep, while draw reads mode, dir and the current
 * frame to position and render one Renderable.
 */
package com.pelveria.bomberbotfree.map;

import com.pelveria.bomberbotfree.graphics.Renderable;
import com.pelveria.bomberbotfree.graphics.Sprite;
import com.pelveria.bomberbotfree.util.RandomUtil;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class Cat {
  /**
   * Index constants for the limit table: the first index picks the axis and the second picks the
   * lower or upper bound, so limit [Y] [Max] is the top of the vertical walking range.
   */
  private static final int X = 0;
  private static final int Y = 1;
  private static final int Min = 0;
  private static final int Max = 1;
  
  /**
   * Facing directions, which also index the first dimension of every frame table, so each table
   * needs four rows and dir must stay between 0 and 3. Left and Right are the two values above
   * Down, which draw tests with dir > Down.
   */
  private static final int Up = 0;
  private static final int Down = 1;
  private static final int Left = 2;
  private static final int Right = 3;
  
  /**
   * Behaviour modes, numbered 0 to 7 so that rng.nextInt (8) can pick any of them, Walk and Stand
   * included.
   */
  private static final int Sit = 0;
  private static final int Stand = 1;
  private static final int Walk = 2;
  private static final int Stretch = 3;
  private static final int LegStretch = 4;
  private static final int Groom = 5;
  private static final int Sieg = 6;
  private static final int Sleep = 7;
  
  /**
   * Walking bounds filled in by the constructor; a vertical cat walks between the Y bounds, a
   * horizontal one between the X bounds.
   */
  private float [][] limit = new float [2] [2];

  /**
   * Logical position; draw adds per-pose pixel offsets on top of it, and each change to y during a
   * walk is reported to the map.
   */
  public float x, y;
  
  /**
   * Two-dimensional frame tables are indexed [direction] [frame]; the one-dimensional ones hold a
   * single frame per direction.
   */
  private Renderable [][] sit;
  private Renderable [][] groom;
  private Renderable [] stand;
  private Renderable [] stretch;
  private Renderable [][] sieg;
  private Renderable [][] sleep;
  private Renderable [][] walk;
  private Renderable [][] legStretch;
  
  /**
   * Receives a catYChange call whenever this cat's y moves during a walk.
   */
  private CatMap map;
  
  private double time;         // Animation timer
  private float changeTime;    // Set time to change mode
  private int  mode;           // Mode choice
  /**
   * Compared with mode after a change, so that a mode picked twice in a row keeps its current
   * facing.
   */
  private int last = 1;        // Last state
  private int  dir;            // Direction to face for current mode
  private float horY;          // y value for horizontal cats
  private float vertX;         // x value for vertical cats
  private boolean vertical;    // Vertical or horizontal cat
  private Random rng = new Random();
  
  // Sit animation vars
  private boolean sit_init = true;    // Animation changeover flag
  private boolean tailDown;           // Tail animation direction
  private int sit_mode;               // Override for tail animation
  /**
   * When the tail leaves frame 1, sit () picks from this set, so the tail swings back to 0 or on
   * to 2.
   */
  private int [] mode0 = {0, 2};      // Mode 0 possible state set
  private int sit_frame;              // Frame to display
  private double sitTime;             // Sitting timer
  private float tailTime;             // Sit tail animation timer
  private int sitFactor = 1;          // Sign of tail click direction
  
  // Groom animation vars
  private boolean groomInit = true;   // Changeover flag
  /**
   * Likewise, from frame 6 the tail goes to 5 or 7.
   */
  private int [] mode1 = {5, 7};      // Mode 1 possible state set
  private float lickTime;             // Change tongue time
  private double groomTime;           // Grooming timer
  private int groomFrame;             // Frame to display
  private int groomMode;              // Mode of grooming frame sequence
  
  // Siegfried animation vars
  private boolean siegInit = true;    // Changeover flag
  private float siegLickTime;         // Change tongue time
  private double siegTime;            // Siegfried timer
  private int siegFrame;              // Frame to display
  private int siegMode;               // Mode of grooming frame sequence
  
  // Walk animation vars
  private boolean walkInit = true;    // Changeover flag
  /**
   * Sign applied to speed and step sizes: 1 walks toward larger coordinates, -1 toward smaller
   * ones.
   */
  private float walkFactor = 1;       // Direction of walk
  private float speed;                // Walking speed
  private float target;               // Destination of walk
  /**
   * wx and wy move smoothly with speed and time, while x and y only jump in whole steps once the
   * smooth value is far enough from lastPos.
   */
  private float wx, wy;               // Temporary start coordinates for walking
  private int walkFrame;              // Frame to display
  private float lastPos;              // Position at the last change of leg frame
  
  // Stretch animation vars
  private boolean stretchInit = true; // Changeover flag
  private int stretchFrame;           // Frame to display
  
  // Sleep animation vars
  private boolean sleepInit = true;   // Changeover flag
  private int sleepFrame;             // Frame to display
  
  /**
   * Scale factor used for every size, offset, speed and step in this class.
   */
  private float pixel;                // Engine coordinate for 1 pixel
  /**
   * Cleared after Stretch and LegStretch so that the following Stand keeps facing the same way.
   */
  private boolean allowDir;           // Only change dir immediately upon new mode if this is true
  /**
   * Set only by setTile and never cleared in this class, so once true the cat stays in tile
   * behaviour.
   */
  private boolean tile;             // Force animation on tile
  private float tileX;                // Cat tile x
  private float tileY;                // Cat tile y
  
  /**
   * Consumes sprites strictly in order: 32 sit, 16 groom, 4 stand, 4 stretch, 12 sieg, 8 sleep, 8
   * walk and 8 legStretch frames, 92 in all, so the array must hold at least that many in that
   * layout or indexing runs past its end. It reads walls [0], walls [1] and floors [1], so walls
   * needs two entries and floors at least two.
   */
  public Cat(CatMap map, Renderable [] floors, Renderable [] walls, float pixel, Sprite [] sprites) {
    this.pixel = pixel;
    this.map = map;
    int i = 0;
    
    // Load images
    sit = new Renderable [4] [8];
    for (int y = 0; y < sit.length; y ++) {
      for (int x = 0; x < sit [0].length; x ++) {
        sit [y] [x] = new Renderable (sprites [i ++]);
        switch (y) {
          case 0: 
            sit [y] [x].w = 16 * pixel / 2;
            sit [y] [x].h = 28 * pixel / 2;
            break;
          case 1:
            sit [y] [x].w = 20 * pixel / 2;
            sit [y] [x].h = 18 * pixel / 2;
            break;
          case 2: case 3:
            sit [y] [x].w = 24 * pixel / 2;
            sit [y] [x].h = 24 * pixel / 2;
            break;
        }
      }
    }

    groom = new Renderable [4] [4];
    for (int y = 0; y < groom.length; y ++) {
      for (int x = 0; x < groom [0].length; x ++) {
        groom [y] [x] = new Renderable (sprites [i ++]);
        switch (y) {
          case 0: 
            groom [y] [x].w = 12 * pixel / 2;
            groom [y] [x].h = 18 * pixel / 2;
            break;
          case 1:
            groom [y] [x].w = 14 * pixel / 2;
            groom [y] [x].h = 18 * pixel / 2;
            break;
          case 2: case 3:
            groom [y] [x].w = 14 * pixel / 2;
            groom [y] [x].h = 16 * pixel / 2;
            break;
        }     
      }
    }
    
    // Up and Down frames are tall and narrow, Left and Right frames wide and short, matching the
    // direction index.
    stand = new Renderable [4];
    for (int s = 0; s < stand.length; s ++) {
      stand [s] = new Renderable (sprites [i ++]);
      switch (s) {
        case 0: case 1:
          stand [s].w = 10 * pixel / 2;
          stand [s].h = 28 * pixel / 2;
          break;
        case 2: case 3:
          stand [s].w = 28 * pixel / 2;
          stand [s].h = 16 * pixel / 2;
          break;
      }
    }

    stretch = new Renderable [4];
    for (int s = 0; s < stretch.length; s ++) {
      stretch [s] = new Renderable (sprites [i ++]);
      switch (s) {
        case 0: case 1:
          stretch [s].w = 10 * pixel / 2;
          stretch [s].h = 28 * pixel / 2;
          break;
        case 2: case 3:
          stretch [s].w = 20 * pixel / 2;
          stretch [s].h = 20 * pixel / 2;
          break;
      }
    }
    
    sieg = new Renderable [4] [3];
    for (int y = 0; y < sieg.length; y ++) {
      for (int x = 0; x < sieg [0].length; x ++) {
        sieg [y] [x] = new Renderable (sprites [i ++]);
        switch (y) {
          case 0: 
            sieg [y] [x].w = 22 * pixel / 2;
            sieg [y] [x].h = 18 * pixel / 2;
            break;
          case 1:
            sieg [y] [x].w = 18 * pixel / 2;
            sieg [y] [x].h = 18 * pixel / 2;
            break;
          case 2: case 3:
            sieg [y] [x].w = 14 * pixel / 2;
            sieg [y] [x].h = 22 * pixel / 2;
            break; 
        }
      }
    }
    
    sleep = new Renderable [4] [2];
    for (int y = 0; y < sleep.length; y ++) {
      for (int x = 0; x < sleep [0].length; x ++) {
        sleep [y] [x] = new Renderable (sprites [i ++]);
        switch (y) {
          case 0: case 1:
            sleep [y] [x].w = 14 * pixel / 2;
            sleep [y] [x].h = 14 * pixel / 2;
            break;
          case 2: case 3:
            sleep [y] [x].w = 18 * pixel / 2;
            sleep [y] [x].h = 14 * pixel / 2;
            break; 
        }      
      }
    }

    walk = new Renderable [4] [2];
    for (int y = 0; y < walk.length; y ++) {
      for (int x = 0; x < walk [0].length; x ++) {
        walk [y] [x] = new Renderable (sprites [i ++]);
        switch (y) {
          case 0: case 1:
            walk [y] [x].w = 10 * pixel / 2;
            walk [y] [x].h = 30 * pixel / 2;
            break;
          case 2: case 3:
            walk [y] [x].w = 28 * pixel / 2;
            walk [y] [x].h = 16 * pixel / 2;
            break; 
        }      
      }
    }
    
    legStretch = new Renderable [4] [2];
    for (int y = 0; y < legStretch.length; y ++) {
      for (int x = 0; x < legStretch [0].length; x ++) {
        legStretch [y] [x] = new Renderable (sprites [i ++]);
        switch (y) {
          case 0: case 1:
            legStretch [y] [x].w = 10 * pixel / 2;
            legStretch [y] [x].h = 30 * pixel / 2;
            break;
          case 2: case 3:
            legStretch [y] [x].w = 28 * pixel / 2;
            legStretch [y] [x].h = 16 * pixel / 2;
            break; 
        }      
      }
    }
  
    // The X range runs from the left edge of wall 0 to the right edge of wall 1, pulled in by the
    // width of a sideways stand frame. With walls [0].x = 0, walls [0].w = 10 * pixel and stand
    // [Left].w = 14 * pixel, the minimum is 4 * pixel.
    limit [X] [Min] = walls [0].x - walls [0].w + stand [Left].w;
    limit [X] [Max] = walls [1].x + walls [1].w - stand [Left].w;
    // The Y range is taken from wall 0 alone, widened by 5 pixels each way and narrowed by the
    // height of a walk frame, so both bounds depend on walk [0] [0] having been loaded above.
    limit [Y] [Min] = walls [0].y - walls [0].h - 5 * pixel + walk [0] [0].h;
    limit [Y] [Max] = walls [0].y + walls [0].h + 5 * pixel - walk [0] [0].h;

    // Set stuff up
    horY = floors [1].y + rng (10, 14) * pixel;         // Horizontal y-coord
    // A vertical cat stands beside the left or right wall with equal chance, 6 to 10 pixels inside
    // that wall's left edge.
    if (rng.nextBoolean ()) {                         // Left vertical x-coord
      vertX = walls [0].x - walls [0].w + rng (6, 10) * pixel;
    } else {
      vertX = walls [1].x - walls [1].w + rng (6, 10) * pixel;  // Right vertical x-coord
    }
    // nextDouble falls below 0.34 about a third of the time, so roughly two cats in three are
    // vertical.
    if (rng.nextDouble () < 0.34)                      // Choose vertical or horizontal
      vertical = false;
    else
      vertical = true;
    // The start position lies on the chosen line, at a random point within the walking bounds for
    // that axis.
    if (vertical) {                                      // Establish start position
      y = rng (limit [Y] [Min], limit [Y] [Max]);
      x = vertX;
    } else {
      x = rng (limit [X] [Min], limit [X] [Max]);
      y = horY;
    }
    // Any of the eight modes can be the first one, Walk included; Walk gets a change time of 0,
    // but normalUpdate does not time it.
    mode = rng.nextInt (8);                              // Mode select
    dir = getDirForMode ();
    changeTime = getChangeTime ();
  }
  
  /**
   * Seated modes may face any direction, while the other modes only face along the cat's axis: Up
   * or Down when vertical, Left or Right otherwise. It reads mode, so it must be called after mode
   * is set.
   */
  private int getDirForMode () {
    int result = 0;
    switch (mode) {
      case Sit:
      case Groom:
      case Sieg:
        result = rng (Up, Right);                            // Sit, set to Up, Down, Left or Right
        break;
      case Stand:
      case Walk:
      case Stretch:
      case LegStretch:
      case Sleep: 
        if (vertical)                                       // Stand-ish, set the direction appropriately
          result = rng (Up, Down); 
        else
          result = rng (Left, Right);
        break;
    }
    
    return result;
  }
  
  /**
   * Returns the seconds to spend in the current mode before the update moves on. Walk falls
   * through to 0, because a walk ends on reaching its target rather than on this timer.
   */
  private float getChangeTime () {
    float duration = 0;
    switch (mode) {
      case Sit:
        duration = rng (30f, 90f);                         // Sit for between 30 and 90 seconds
        break;
      case Stand:
        duration = rng (1f, 10f);                          // Stand for between 1 and 10 seconds
        break;
      case Groom:
        duration = rng (15f, 30f);                         // Groom for between 15 and 30 seconds
        break;
      case Stretch:
        duration = rng (2f, 4f);                           // Stretch for between 2 and 4 seconds
        break;
      case LegStretch:
        duration = rng (1f, 3f);                           // Legstretch for between 1 and 3 seconds
        break;
      case Sieg:
        duration = rng (15f, 30f);                         // Sieg for between 15 and 30 seconds
        break;
      case Sleep:
        duration = rng (30f, 90f);                         // Sleep for between 30 and 90 seconds
        break;
    }
    
    return duration;
  }
  
  /**
   * Moves the cat to the given point and switches to tile behaviour; shuffling the four seated
   * modes and taking the first picks one at random. time is not reset, so the first change can
   * come early if time already exceeds the new change time.
   */
  public void setTile (float x, float y) {
    tile = true;
    this.x = x;
    this.y = y;
    int [] options = {Sit, Groom, Sieg, Sleep};
    RandomUtil.shuffleArray (options);
    mode = options [0];
    
    dir = getDirForMode ();
    changeTime = getChangeTime ();
  }
  
  public boolean isOnTile () {
    return tile;
  }
  
  /**
   * Thin wrappers over RandomUtil; the float or int overload is chosen by argument type, so rng
   * (Up, Right) uses the int version.
   */
  private float rng (float min, float max) {
    return RandomUtil.getRandom (min, max);
  }
  private int rng (int min, int max) {
    return RandomUtil.getRandom (min, max);
  }
  
  /**
   * Dispatches to tile or free behaviour on each call; dt is measured in the same units as the
   * change times.
   */
  public void update (double dt) {
    if (!tile) {
      normalUpdate (dt);
    } else {
      tileUpdate (dt);
    }
  }
  
  /**
   * Records the previous mode before switching, so callers can tell whether the mode actually
   * changed.
   */
  private void setMode (int state) {
    last = mode;
    mode = state;
  }
  
  /**
   * Runs the mode timer, picks the next mode when it expires, then steps the animation for the
   * current mode.
   */
  private void normalUpdate (double dt) {
    // Walk is kept out of the timer because walk () switches to Stand itself; time stays at the 0
    // it was reset to when Walk was chosen.
    if (mode != Walk) {                       // Don't change mode if we're walking
      time += dt;
      if (time > changeTime) {
        time = 0;
        // The direction may be re-picked unless a stretch case clears this flag below.
        allowDir = true;
        switch (mode) {
          case Sit:
            // Resetting the init flag makes sit () restart its tail sequence the next time Sit
            // runs, even when Sit is picked again straight away.
            sit_init = true;
            int [] options = {Sit, Stand, Groom, Sieg, Sleep};
            RandomUtil.shuffleArray (options);
            setMode (options [0]);
            break;
          case Stand:
            // After the start, Stand is the only route to Walk, Stretch or LegStretch, since the
            // other cases shuffle lists without them.
            setMode (rng.nextInt (8));
            break;
          case Groom:
            groomInit = true;
            int [] options1 = {Sit, Stand, Groom, Sieg, Sleep};
            RandomUtil.shuffleArray (options1);
            setMode (options1 [0]);
            break;
          // Stretch and LegStretch always return to Stand and keep dir, so the cat stands facing
          // where it stretched.
          case Stretch:
            setMode (Stand);
            allowDir = false;
            break;
          case LegStretch:
            stretchInit = true;
            setMode (Stand);
            allowDir = false;
            break;
          case Sieg:
            siegInit = true;
            int [] options2 = {Sit, Stand, Groom, Sieg, Sleep};
            RandomUtil.shuffleArray (options2);
            setMode (options2 [0]);
            break;
          case Sleep:
          int [] options3 = {Sit, Stand, Groom, Sieg, Sleep};
            RandomUtil.shuffleArray (options3);
            setMode (options3 [0]);
            break;
        }
        // The new duration is drawn for the new mode. dir is re-picked only if allowed and the
        // mode changed, so Groom followed by Groom keeps the same facing.
        changeTime = getChangeTime ();
        if (allowDir && mode != last)
          dir = getDirForMode ();
      }
    }
    // Stand and Stretch have no step here because each shows a single fixed frame.
    switch (mode) {                         // Animation updates
      case Sit:
        sit (dt);
        break;
      case Groom:
        groom (dt);
        break;
      case Sieg:
        sieg (dt);
        break;
      case Walk:
        walk (dt);
        break;
      case Sleep:
        sleep (dt);
        break;
      case LegStretch:
        legStretch (dt);
        break;
    }
  }
  
  /**
   * Uses the same timer logic as normalUpdate, but every case chooses only among the four seated
   * modes, so a cat on a tile never stands or walks. There is no allowDir check because no stretch
   * mode is reachable here.
   */
  private void tileUpdate (double dt) {
    time += dt;
  
    if (time > changeTime) {
      time = 0;
      switch (mode) {
        case Sit:
          sit_init = true;
          int [] options = {Sit, Groom, Sieg, Sleep};
          RandomUtil.shuffleArray (options);
          setMode (options [0]);
          break;
        case Groom:
          groomInit = true;
          int [] options2 = {Sit, Groom, Sieg, Sleep};
          RandomUtil.shuffleArray (options2);
          setMode (options2 [0]);
          break;
        case Sieg:
          siegInit = true;
          int [] options3 = {Sit, Groom, Sieg, Sleep};
          RandomUtil.shuffleArray (options3);
          setMode (options3 [0]);
          break;
        case Sleep:
          int [] options4 = {Sit, Groom, Sieg, Sleep};
          RandomUtil.shuffleArray (options4);
          setMode (options4 [0]);
          break;
      }
      changeTime = getChangeTime ();
      if (mode != last)
        dir = getDirForMode ();
    }
    switch (mode) {
      case Sit:
        sit (dt);
        break;
      case Groom:
        groom (dt);
        break;
      case Sieg:
        sieg (dt);
        break;
      case Sleep:
        sleep (dt);
        break;
    }
  }
  
  /**
   * Drives the tail through frames 0 to 7 of the sit row: set 0 swings among frames 0, 1 and 2,
   * set 1 among 5, 6 and 7, and set 2 crosses between them one frame at a time. For example, at
   * frame 2 in set 0 a 5 percent roll enters set 2 with sitFactor 1, giving frames 3, 4 and 5 on
   * the next ticks, after which set 1 takes over.
   */
  private void sit (double dt) {
    if (sit_init) {
      sit_init = false;
      sitTime = 0;
      sitFactor = 1;
      // Starts in either resting set at its first frame.
      sit_mode = rng.nextInt (2);
      if (sit_mode == 0) {
        sit_frame = 0;
        tailDown = true;
      } else {
        sit_frame = 5;
        tailDown = false;
      }
      // The tail holds each resting frame for 0.5 to 2 seconds before the next step.
      tailTime = rng (0.5f, 2f);
    }
    
    sitTime += dt;
    if (sitTime > tailTime) {                // Tail animation
      sitTime = 0;
      switch (sit_mode) {
        case 0:
          if (sit_frame == 0) {
            sit_frame = 1;
          } else if (sit_frame == 1) {
            sit_frame = mode0 [rng.nextInt (mode0.length)];
          } else if (sit_frame == 2) {
            // Set 0 can only leave from frame 2, toward the crossing frames.
            if (rng.nextDouble () < 0.05) {
              sit_mode = 2;
              sitFactor = 1;
            } else {
              sit_frame = 1;
            }
          }
          break;
        case 1:
          if (sit_frame == 5) {
            // Set 1 can only leave from frame 5, stepping downward with sitFactor -1 until frame 2
            // hands back to set 0.
            if (rng.nextDouble () < 0.05) {
              sit_mode = 2;
              sitFactor = -1;
            } else {
              sit_frame = 6;
            }
          } else if (sit_frame == 6) {
            sit_frame = mode1 [rng.nextInt (mode1.length)];
          } else if (sit_frame == 7) {
              sit_frame = 6;
          }
          break;
        case 2:
          // sitFactor sets the direction; the crossing stops at frame 2 or 5, the boundary frames
          // of the two resting sets.
          sit_frame += sitFactor;
          if (sit_frame == 2) {
            sit_mode = 0;
          } else if (sit_frame == 5) {
            sit_mode = 1;
          }
          break;
      }
      // Crossing frames are held briefly, 0.1 to 0.3 seconds; resting frames are held longer.
      switch (sit_mode) {
        case 0: case 1:
          tailTime = rng (0.5f, 2f);
          break;
        case 2:
          tailTime = rng (0.1f, 0.3f);
          break;
      }
    }
  }
  
  /**
   * Cycles the groom frames: mode 0 rests on frame 0, mode 1 alternates frames 1 and 2, and mode 2
   * holds frame 3. From frame 1 there is a 20 percent chance to return to rest; from frame 2 there
   * is a 30 percent chance to hold frame 3, which always returns to frame 2.
   */
  private void groom (double dt) {
    if (groomInit) {
      groomInit = false;
      groomTime = 0;
      groomMode = 0;
      groomFrame = 0;
      // The rest frame lasts 0.5 to 4 seconds; the alternating frames switch every 0.3 to 1
      // second.
      lickTime = rng (0.5f, 4f);
    }
    
    groomTime += dt;
    if (groomTime > lickTime) {
      groomTime = 0;
      switch (groomMode) {
        case 0:
          groomMode = 1;
          groomFrame = 1;
          lickTime = rng (0.3f, 1f);
          break;
        case 1:
          if (groomFrame == 1) {
            if (rng.nextDouble () < 0.2) {
              groomMode = 0;
              groomFrame = 0;
              lickTime = rng (0.5f, 4f);
            } else {
              groomFrame = 2;
              lickTime = rng (0.3f, 1f);
            }
          } else {
            if (rng.nextDouble () < 0.3) {
              groomMode = 2;
              groomFrame = 3;
              lickTime = rng (0.5f, 2f);
            } else {
              groomFrame = 1;
              lickTime = rng (0.3f, 1f);
            }
          }
          break;
        case 2:
          groomMode = 1;
          groomFrame = 2;
          lickTime = rng (0.3f, 1f);
          break;
      }
    }
  }
  
  /**
   * Follows the groom pattern on the three sieg frames, without a held third frame: rest on 0,
   * alternate 1 and 2, with a 20 percent chance from frame 1 of going back to rest. The first rest
   * lasts 0.5 to 3 seconds, later ones 0.5 to 4.
   */
  private void sieg (double dt) {
    if (siegInit) {
      siegInit = false;
      siegTime = 0;
      siegMode = 0;
      siegFrame = 0;
      siegLickTime = rng (0.5f, 3f);
    }
    
    siegTime += dt;
    if (siegTime > siegLickTime) {
      siegTime = 0;
      switch (siegMode) {
        case 0:
          siegMode = 1;
          siegFrame = 1;
          siegLickTime = rng (0.3f, 1f);
          break;
        case 1:
          if (siegFrame == 1) {
            if (rng.nextDouble () < 0.2) {
              siegMode = 0;
              siegFrame = 0;
              siegLickTime = rng (0.5f, 4f);
            } else {
              siegFrame = 2;
              siegLickTime = rng (0.3f, 1f);
            }
          } else {
            siegFrame = 1;
            siegLickTime = rng (0.3f, 1f);
          }
          break;
      }
    }
  }
  
  /**
   * The first call picks speed, target and direction and nudges the position; later calls advance
   * the smooth coordinate and snap the real one in fixed steps. Vertical cats move 5 to 15 pixels
   * per unit of dt in 2 pixel steps, horizontal cats 10 to 30 in 5 pixel steps, and the leg frame
   * toggles on each step.
   */
  private void walk (double dt) {
    if (walkInit) {
      walkInit = false;
      walkFrame = 0;
      if (vertical) {
        speed = rng (pixel * 5, pixel * 15);
        target = rng (limit [Y] [Min], limit [Y] [Max]);
        // Up means increasing y, so a target at or above y faces Up.
        if (target >= y) {
          dir = Up;
          walkFactor = 1;
        } else {
          dir = Down;
          walkFactor = -1;
        }
        // A one-pixel shift in the walking direction, reversed by a one-pixel shift the other way
        // on arrival.
        y += pixel * walkFactor;
        // The map is told after every change to y, here and below.
        map.catYChange ();
        lastPos = y;
      } else {
        speed = rng (pixel * 10, pixel * 30);
        target = rng (limit [X] [Min], limit [X] [Max]);
        if (target > x) {
          dir = Right;
          walkFactor = 1;
        } else {
          dir = Left;
          walkFactor = -1;
        }
        // Horizontal walks shift 3 pixels at the start and 3 back on arrival.
        x += pixel * 3 * walkFactor;
        lastPos = x;
      }
      // The smooth coordinates start from the shifted position.
      wx = x; wy = y;
    } else {
      if (vertical) {
        wy += speed * dt * walkFactor;
        boolean walking = true;
        if (dir == Up) {
          // Arrival is judged on the smooth wy, so y may still be up to one step behind when the
          // walk ends.
          if (wy >= target) {
            y -= pixel;
            map.catYChange ();
            // Ends the walk: switch to Stand with a fresh duration and re-arm walkInit so the next
            // Walk picks a new target; dir stays as walked.
            setMode (Stand);
            changeTime = getChangeTime ();
            walkInit = true;
            walking = false;
          }
        } else {
          if (wy <= target) {
            y += pixel;
            map.catYChange ();
            setMode (Stand);
            changeTime = getChangeTime ();
            walkInit = true;
            walking = false;
          }
        }
        
        if (walking) {
          
          // Snaps in exact 2 pixel steps from lastPos rather than copying wy, keeping y on a 2
          // pixel grid from where the walk began. With pixel = 1 and wy 2.4 past lastPos, y moves
          // exactly 2 and the extra 0.4 is dropped.
          if (Math.abs (wy - lastPos) >= pixel * 2) {
            wy = lastPos + pixel * 2 * walkFactor;
            y = wy;
            map.catYChange ();
            lastPos = y;
            if (walkFrame == 0) walkFrame = 1;
            else walkFrame = 0;
          }
        }
      } else {
        wx += speed * dt * walkFactor;
        boolean walking = true;
        if (dir == Left) {
          if (wx <= target) {
            x += pixel * 3;
            setMode (Stand);
            changeTime = getChangeTime ();
            walkInit = true;
            walking = false;
          }
        } else {
          if (wx >= target) {
            x -= pixel * 3;
            setMode (Stand);
            changeTime = getChangeTime ();
            walkInit = true;
            walking = false;
          }
        }
        if (walking) {
          // The same snapping on a 5 pixel grid for horizontal walks.
          if (Math.abs (wx - lastPos) >= pixel * 5) {
            wx = lastPos + pixel * 5 * walkFactor;
            x = wx;
            lastPos = x;
            if (walkFrame == 0) walkFrame = 1;
            else walkFrame = 0;
          }
        }
      }
    }
  }
  
  /**
   * Picks one of the two leg-stretch frames when the mode starts and holds it; stretchInit is
   * re-armed when LegStretch ends.
   */
  private void legStretch (double dt) {
    if (stretchInit) {
      stretchInit = false;
      stretchFrame = rng.nextInt (2);
    }
  }
  
  /**
   * Picks one of the two sleep frames and holds it; sleepInit is not re-armed anywhere in this
   * class, so every later sleep reuses the frame picked the first time.
   */
  private void sleep (double dt) {
    if (sleepInit) {
      sleepInit = false;
      sleepFrame = rng.nextInt (2);
    }
  }
  
  /**
   * Binds one texture, taken from the first stand frame, for every case, so whichever frame is
   * drawn must come from that texture. Each case copies x and y into the chosen Renderable with a
   * pose-specific pixel offset, then draws it.
   */
  public void draw (GL10 gl) {
    gl.glBindTexture (GL10.GL_TEXTURE_2D, stand [0].getSprite ().getTextureName ());
    
    switch (mode) {
      case Sit:
        // Sit offsets depend on direction: facing Up with pixel = 2, the frame is drawn 8 units
        // left of and 6 units below the cat's point.
        if (dir == Up) {
          sit [dir] [sit_frame].x = x - 4 * pixel;
          sit [dir] [sit_frame].y = y - 3 * pixel;
        } else if (dir == Down) {
          sit [dir] [sit_frame].x = x + 2 * pixel;
          sit [dir] [sit_frame].y = y;
        } else {
          if (dir == Left) {
            sit [dir] [sit_frame].x = x + 2 * pixel;
          } else {
            sit [dir] [sit_frame].x = x - 2 * pixel;
          }
          sit [dir] [sit_frame].y = y - 5 * pixel;
        }
        sit [dir] [sit_frame].draw (gl);
        break;
      case Stand:
        // Stand and Walk draw at the cat's point with no offset.
        stand [dir].x = x; 
        stand [dir].y = y;
        stand [dir].draw (gl);
        break;
      case Walk: 
        walk [dir] [walkFrame].x = x;
        walk [dir] [walkFrame].y = y;
        walk [dir] [walkFrame].draw (gl);
        break;
      case Stretch:
        // Side-facing stretches shift 2 pixels toward the facing side and 2 pixels up; Up and Down
        // need no offset.
        if (dir > Down) {
          if (dir == Left)
            stretch [dir].x = x - 2 * pixel;
          else stretch [dir].x = x + 2 * pixel;
          stretch [dir].y = y + 2 * pixel;
          
        } else {
          stretch [dir].x = x;
          stretch [dir].y = y;
        }
        stretch [dir].draw (gl);
        break;
      case LegStretch:
        // Only the Down frame is lowered, by one pixel.
        if (dir == Down) {
          legStretch [dir] [stretchFrame].x = x;
          legStretch [dir] [stretchFrame].y = y - 1 * pixel;
        } else {
          legStretch [dir] [stretchFrame].x = x;
          legStretch [dir] [stretchFrame].y = y;
        }
        legStretch [dir] [stretchFrame].draw (gl);
        break;   
      case Groom:
        groom [dir] [groomFrame].x = x;
        groom [dir] [groomFrame].y = y;
        groom [dir] [groomFrame].draw (gl);
        break;
      case Sieg:
        // Side-facing sieg frames shift 3 pixels toward the facing side and 4 pixels down.
        if (dir > Down) {
          if (dir == Left)
            sieg [dir] [siegFrame].x = x - 3 * pixel;
          else sieg [dir] [siegFrame].x = x + 3 * pixel;
          sieg [dir] [siegFrame].y = y - 4 * pixel;          
        } else {
          sieg [dir] [siegFrame].x = x;
          sieg [dir] [siegFrame].y = y;
        }
        sieg [dir] [siegFrame].draw (gl);
        break;
      case Sleep:
        // Sleep is drawn 2 pixels low in every direction; facing sideways, the x offset also
        // depends on which of the two frames was picked.
        if (dir > Down) {
          if (dir == Left) {
            if (sleepFrame == 0) {
              sleep [dir] [sleepFrame].x = x - 2 * pixel;
            } else
              sleep [dir] [sleepFrame].x = x;
          } else {
            if (sleepFrame == 0)
              sleep [dir] [sleepFrame].x = x + 2 * pixel;
            else
              sleep [dir] [sleepFrame].x = x - 2 * pixel;
          }
          sleep [dir] [sleepFrame].y = y - 2 * pixel;
        } else {
          sleep [dir] [sleepFrame].x = x;
          sleep [dir] [sleepFrame].y = y - 2 * pixel;
        }
        sleep [dir] [sleepFrame].draw (gl);
        break;
    }
  }
}
