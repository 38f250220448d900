package com.pelveria.bomberbotfree.util;

import android.util.Log;

public class Logger {
    
    //Constants
    final static String TAG = "Logger";
    
    final static String logName = "logReport.txt";
    
    private boolean firstWrite = true;
    
    private boolean write = true;
    
    private boolean debug = true;
    
    private String AppTag = "No Tag";
    
    
    //create a new not static Logger    
    public Logger(){
        
    }
    
    //SINGLETON Logger
    static Logger log;

    /**
    * Method that starts the logger with the given parameters
    * @param tag The TAG used in logging
    * @param bool debug 
    */
    public static void startLogger(String tag, boolean bool){
        // Each call replaces the shared instance, and getLog returns null before the first call.
        log = new Logger(tag, bool);
    }
    
    /**
    * Returns the instance of the Logger created by startLogger()
    * @return the Logger
    */
    public static Logger getLog(){
        return log;
    }

    /**
    * Constructor method, sets the APPTAG and logging status              
    */
    public Logger(String _tag, boolean _logging){
        AppTag = _tag;
        debug = _logging;
    
        // Only this constructor logs. The no-arg one keeps the tag "No Tag".
        log(TAG,"*** Logger started ***");
    }
    
    /**
    * Method that is called to log messages to the terminal              
    */
    public void log(String tag, String msg){
        // AppTag is the logcat tag and the caller's tag prefixes the text, e.g. "Logger: ***
        // Logger started ***".
        if(debug)
            Log.d(AppTag,tag+": "+msg);
    }
    
    
}
