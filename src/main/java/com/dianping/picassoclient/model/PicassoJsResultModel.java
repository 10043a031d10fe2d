/*
 * Holds a mutable string-to-string map that starts empty.
 */
package com.dianping.picassoclient.model;

import java.util.HashMap;
import java.util.Map;

public class PicassoJsResultModel {

    public Map<String, String> js = new HashMap<String, String>();
}
