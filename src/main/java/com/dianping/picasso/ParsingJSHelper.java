package com.dianping.picasso;

import android.content.Context;

/**
 * The context models convert their dp values with while they are decoded.
 */
public class ParsingJSHelper {

    public static Context sContext;
}
