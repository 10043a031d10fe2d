/*
 * Declares native entry points that produce request data, plus a Java wrapper. The wrapper loads
 * the native library through MTGuard before calling into it.
 */
package com.meituan.android.common.candy;

import android.content.Context;

import com.meituan.android.common.mtguard.MTGuard;

public class CandyJni {
    public static native String getCandyData(Object DefaultOriginalMaterial, byte[] headers);
    public static native String getCandyDataWithKey(Object DefaultOriginalMaterial, byte[] headers, String key);
    public static native void justForTest();
    
    /**
     * Returns null if the library fails to load or the input is null or empty. Otherwise the
     * context itself is passed as the material object argument.
     */
    public static String getCandyDataWithKeyForJava(Context context, byte[] originMaterial, String key){
		if (!MTGuard.loadLibrary(context)){
			return null;
		}
    	if ((originMaterial == null) || (originMaterial.length == 0))
    		return null;
    	else {
    		return getCandyDataWithKey(context, originMaterial, key);
    	}
    }
}
