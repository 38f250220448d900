package com.pelveria.bomberbotfree.util;

import android.app.Application;
import android.content.Context;

public class App extends Application{
    
    /**
     * Stays null until saveContext is called, and getContext returns whatever was saved last.
     */
    private static Context context;
    private static float screenWidth;
    private static float screenHeight;
     
    /**
    * Method to hang on to the context in a global, preferably static, variable              
    */
    public static void saveContext(Context c){
        context = c;
    }

    /**
    * Method to fetch the context saved by App.saveContext(Context)              
    */
    public static Context getContext(){
        return context;
    }
    
    /**
    * Method to save the value of the screen size
    * @param w screen width
    * @param h screen height
    */
    public static void setScreenSize(float w, float h){
        // Both values stay 0 until this is called. HitBoxer flips y with screenHeight(), so hit
        // boxes built before this call are wrong.
        screenWidth = w;
        screenHeight = h;
    }
    
    /**
    * method to fetch the screen width
    * @return the actual screen width 
    */
    public static float screenWidth(){
        return screenWidth;
    }
    
    /**
    * method to fetch the screen height
    * @return the actual screen height 
    */
    public static float screenHeight(){
        return screenHeight;
    }
    
    
}
