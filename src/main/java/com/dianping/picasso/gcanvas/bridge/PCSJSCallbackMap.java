package com.dianping.picasso.gcanvas.bridge;

import com.taobao.gcanvas.bridges.spec.bridge.IJSCallbackMap;

import java.util.HashMap;

/**
 * A map result of the canvas bridge, sent to the script as an object.
 */
public class PCSJSCallbackMap extends HashMap<Object, Object> implements IJSCallbackMap {

    @Override
    public void putString(String key, String value) {
        put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        put(key, value);
    }
}
