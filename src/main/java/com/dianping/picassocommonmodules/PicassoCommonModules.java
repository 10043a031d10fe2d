/*
 * Passes the app's MApiService to MapiModule through a static setter for later bridge calls.
 */
package com.dianping.picassocommonmodules;

import com.dianping.dataservice.mapi.MApiService;
import com.dianping.picasso.commonbridge.MapiModule;

public class PicassoCommonModules {
    public static void setMapiService(MApiService mapiService) {
        MapiModule.setMapiService(mapiService);
    }
}
