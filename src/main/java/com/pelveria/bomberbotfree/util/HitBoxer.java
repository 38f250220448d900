/*
 * Turns on-screen shapes into hit boxes and tests touch points against them. Each hit box is four
 * floats: centre x, the y flipped by subtracting it from App.screenHeight(), then the horizontal
 * and vertical half extents that isTouched reads. The BoxDraw and TextTexture versions halve their
 * width and height to get those extents, while the array and Renderable versions copy slots 2 and
 * 3, or w and h, unchanged. App.setScreenSize must run first, since an unset height reads as 0.
 * getDpadDirection maps a touch to a direction around a pad centre, with a dead zone.
 */
package com.pelveria.bomberbotfree.util;

import com.pelveria.bomberbotfree.GameConstants;
import com.pelveria.bomberbotfree.graphics.Renderable;
import com.pelveria.bomberbotfree.menugraphics.BoxDraw;
import com.pelveria.bomberbotfree.menugraphics.TextTexture;

public class HitBoxer {

    public static float[] getHitBox(final float[] origin){
        float[] hitBox = new float[4];
        hitBox[0] = origin[0];
        // Flips y so it matches touch input; with a screen height of 800, an origin y of 100
        // becomes 700.
        hitBox[1] = App.screenHeight() - origin[1];
        hitBox[2] = origin[2];
        hitBox[3] = origin[3];
        return hitBox;
    }

    public static float[] getHitBox(final Renderable origin){
        float[] hitBox = new float[4];
        hitBox[0] = origin.x;
        hitBox[1] = App.screenHeight() - origin.y;
        hitBox[2] = origin.w;
        hitBox[3] = origin.h;
        return hitBox;
    }

    public static float[] getHitBox(final BoxDraw origin){
        float[] hitBox = new float[4];
        hitBox[0] = origin.getX();
        hitBox[1] = App.screenHeight() - origin.getY();
        hitBox[2] = origin.getWidth()/2.0F;
        hitBox[3] = origin.getHeight()/2.0F;
        return hitBox;
    }

    public static float[][] getHitBoxes(final Renderable[] origins){
        // One row per input element, so an empty array gives an empty result; a null element
        // throws.
        float[][] hitBoxes = new float[origins.length][4];
        for(int i=0; i<origins.length; i++){
            hitBoxes[i][0] = origins[i].x;
            hitBoxes[i][1] = App.screenHeight() - origins[i].y;
            hitBoxes[i][2] = origins[i].w;
            hitBoxes[i][3] = origins[i].h;
        }
        return hitBoxes;
    }

    /**
     * Builds the same layout as the BoxDraw overload, halving the text size into extents.
     */
    public static float[][] generateHitBoxes(final TextTexture[] texts){
        float[][] hitBoxes = new float[texts.length][4];
        for(int i=0; i<texts.length; i++){
            hitBoxes[i][0] = texts[i].getX();
            hitBoxes[i][1] = App.screenHeight() - texts[i].getY();
            hitBoxes[i][2] = texts[i].getWidth()/2.0F;
            hitBoxes[i][3] = texts[i].getHeight()/2.0F;
        }
        return hitBoxes;
    }
    
    public static float[][] generateHitBoxes(final BoxDraw[] boxes){
        float[][] hitBoxes = new float[boxes.length][4];
        for(int i=0; i<boxes.length; i++){
            hitBoxes[i][0] = boxes[i].getX();
            hitBoxes[i][1] = App.screenHeight() - boxes[i].getY();
            hitBoxes[i][2] = boxes[i].getWidth()/2.0F;
            hitBoxes[i][3] = boxes[i].getHeight()/2.0F;
        }
        return hitBoxes;
    }

    /**
     * Edges count as hits. For the box {100, 700, 50, 20}, x may run from 50 to 150 and y from 680
     * to 720, so a touch at (150, 700) is a hit.
     */
    public static boolean isTouched(final float[] hitBox, float x, final float y){
        if(x >= hitBox[0] - hitBox[2] && x <= hitBox[0] + hitBox[2]
        && y >= hitBox[1] - hitBox[3] && y <= hitBox[1] + hitBox[3] ){
            return true;
        }
        else{
            return false;
        }
    }
    
    /**
     * Reads indices 0 and 1 as the pad centre and 4 as the dead-zone radius. Slots 2 and 3 are not
     * read. For {200, 600, _, _, 50}, a touch at (260, 540) sets r and u and returns UPRIGHT.
     */
    public static int getDpadDirection(final float[] touchPad, float x, final float y){
        int returnValue = 0;
        boolean l=false, r=false, u=false, d=false;
        // The empty branch is the dead zone: an axis strictly inside the radius leaves both of its
        // flags false.
        if(x<touchPad[0]+touchPad[4] && x>touchPad[0]-touchPad[4]){
        }else if(x>=touchPad[0] + touchPad[4]){
            r=true;
        }else if(x<=touchPad[0] - touchPad[4]){
            l=true;
        }
        if(y<touchPad[1]+touchPad[4] && y>touchPad[1]-touchPad[4]){
        }else if(y>=touchPad[1] + touchPad[4]){
            d=true;
        }else if(y<=touchPad[1] - touchPad[4]){
            u=true;
        }
        if(l==false && r==false && u==false && d==false){
            return returnValue;
        }
        // 0 is none, otherwise a GameConstants direction. A diagonal needs both axes outside the
        // dead zone.
        if(u){
            if(r){
                returnValue=GameConstants.UPRIGHT;
            }
            else if(l){
                returnValue=GameConstants.UPLEFT;
            }
            else{
                returnValue=GameConstants.UP;
            }
        }
        else if(d){
            if(r){
                returnValue=GameConstants.DOWNRIGHT;
            }
            else if(l){
                returnValue=GameConstants.DOWNLEFT;
            }
            else{
                returnValue=GameConstants.DOWN;
            }
        }
        else if(r){
            // A horizontal-only touch returns 4 for right and 3 for left, as plain numbers.
            returnValue = 4;
        }
        else if(l){
            returnValue = 3;
        }
        return returnValue;
    }




    
}
