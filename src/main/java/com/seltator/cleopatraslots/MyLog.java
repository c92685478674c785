package com.seltator.cleopatraslots;

import android.util.Log;

/**
 * Utility class for logging messages
 * 
 */
public class MyLog {

	/**
	 * Record the debug log
	 * 
	 * @param tag	: TAG String for the log 
	 * @param msg	: Log message
	 */
	public static void d(String tag, String msg) {
		if (Cleopatraslots.DEBUG_MODE) {
			Log.d(tag, msg);
		}
	}
	/**
	 * Record the verbose log
	 * 
	 * @param tag	: Tag String for the log 
	 * @param msg	: Log message
	 */
	public static void v(String tag, String msg) {
		if (Cleopatraslots.DEBUG_MODE) {
			Log.v(tag, msg);
		}
	}
	
	/**
	 * Record the error log
	 * 
	 * @param tag	: Tag String for the log 
	 * @param msg	: Log message
	 */
	public static void e(String tag, String msg) {
		if (Cleopatraslots.DEBUG_MODE) {
			Log.e(tag, msg);
		}
	}	
	/**
	 * Record the warning log
	 * 
	 * @param tag	: Tag String for the log 
	 * @param msg	: Log message
	 */
	public static void w(String tag, String msg) {
		if (Cleopatraslots.DEBUG_MODE) {
			Log.w(tag, msg);
		}
	}	
	
	/**
	 * Record the major log
	 * 
	 * @param tag	: Tag String for the log 
	 * @param msg	: Log message
	 */
	public static void i(String tag, String msg) {
		if (Cleopatraslots.DEBUG_MODE) {
			Log.i(tag, msg);
		}
	}	
	
	/**
	 * Log the error with curresponding exception
	 * 
	 * @param tag	: Tag String for the log 
	 * @param msg	: Log message
	 * @param e     : Exception
	 */
	public static void e(String tag, String msg,Exception e) {
		if (Cleopatraslots.DEBUG_MODE) {
			Log.e(tag, msg,e);
		}
	}

	/**
	 * Sets the debuggable
	 * 
	 * @param debuggable : whether logging is enabled
	 */
	public static void setDebuggable(boolean debuggable) {
		Cleopatraslots.DEBUG_MODE = debuggable;
	}	
	
	/**
	 * Checks the debuggable
	 * 
	 * @return whether logging is enabled
	 */
	public static boolean Debuggable() {
		return Cleopatraslots.DEBUG_MODE;
	}	
}
