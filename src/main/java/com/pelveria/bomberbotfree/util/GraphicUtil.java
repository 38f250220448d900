package com.pelveria.bomberbotfree.util;

import com.pelveria.bomberbotfree.graphics.Renderable;

import javax.microedition.khronos.opengles.GL10;

public class GraphicUtil {
    
    /**
     * Read on each beginDrawing call, so a change only affects later calls.
     */
    public static boolean useColorBuffer = false;

    /**
    * Method that iterates through the parameter array and makes the call to each item's own draw method.              
    */
    public static void drawRenderables(GL10 gl, Renderable[] array){
        // The array and every element must be non-null. Items are drawn in array order, so later
        // ones are drawn over earlier ones.
        for (int i=0; i<array.length; i++) {
            array[i].draw(gl);
        }
    }
    
    /**
    * Method to set the important openGL states in the one right place.              
    * @param gl 
    * @param usetexture true if the texture mapping should be used          
    */
    public static void beginDrawing(GL10 gl, boolean usetexture){
        //Enable the vertex state
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        // Each state is set explicitly both ways because GL state persists between calls.
        // Otherwise texturing or colour arrays from an earlier draw would carry over.
        if(usetexture){
            //Enable texture-coords-array
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY); 
            gl.glEnable(GL10.GL_TEXTURE_2D);   
        }else{
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY); 
            gl.glDisable(GL10.GL_TEXTURE_2D); 
        }
        if(useColorBuffer){
            gl.glEnableClientState(GL10.GL_COLOR_ARRAY);  
        }else{
            gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        } 
    }
    
}
