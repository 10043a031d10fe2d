/*
 * Creates the PCS callback map and array objects that PCSGcanvasModuleImpl's invokeCallback tells
 * apart: maps are converted to JSON and sent, while arrays send nothing.
 */
package com.dianping.picasso.gcanvas.bridge;

import com.taobao.gcanvas.bridges.spec.bridge.IJSCallbackArray;
import com.taobao.gcanvas.bridges.spec.bridge.IJSCallbackDataFactory;
import com.taobao.gcanvas.bridges.spec.bridge.IJSCallbackMap;

public class PCSJSCallbackDataFactory implements IJSCallbackDataFactory {
    @Override
    public IJSCallbackArray createJSCallbackArray() {
        return new PCSJSCallbackArray();
    }

    @Override
    public IJSCallbackMap createJSCallbackMap() {
        return new PCSJSCallbackMap();
    }
}
