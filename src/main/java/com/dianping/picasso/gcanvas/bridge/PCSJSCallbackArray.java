package com.dianping.picasso.gcanvas.bridge;

import com.taobao.gcanvas.bridges.spec.bridge.IJSCallbackArray;

import java.util.ArrayList;

/**
 * An array result of the canvas bridge; the bridge does not send these to scripts.
 */
public class PCSJSCallbackArray extends ArrayList<Object> implements IJSCallbackArray {
}
