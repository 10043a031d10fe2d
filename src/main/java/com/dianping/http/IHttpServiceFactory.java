/*
 * Creates a JLADefaultHttpService for a given Android Context.
 */
package com.dianping.http;

import android.content.Context;

public interface IHttpServiceFactory {

    JLADefaultHttpService getHttpService(Context context);

}
