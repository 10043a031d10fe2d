/*
 * Holds one process-wide Context in a volatile field; getInstance returns null until bindInstance
 * runs.
 */
package com.meituan.android.singleton;

import android.content.Context;

public class ContextSingleton {
	
	private static volatile Context instance;
	
	public static void bindInstance(Context context) {
	    instance = context;
	}
    
    public static Context getInstance() {
        return instance;
    }
}
