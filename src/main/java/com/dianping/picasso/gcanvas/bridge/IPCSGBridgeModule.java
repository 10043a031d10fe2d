/*
 * Declares the host-aware canvas operations: registering a canvas component, then sending draw
 * commands and setting its context type, pixel ratio and quality, each keyed by a host and
 * component id.
 */
package com.dianping.picasso.gcanvas.bridge;

import com.dianping.picassocontroller.vc.PCSHost;
import com.taobao.gcanvas.bridges.spec.module.IGBridgeModule;

import org.json.JSONObject;

public interface IPCSGBridgeModule {
    String enable(PCSHost pcsHost, JSONObject jsonObject);

    void render(PCSHost host , String componentId,String commands);

    void setContextType(PCSHost pcsHost , String componentId, IGBridgeModule.ContextType contextType);

    void setDevicePixelRatio(PCSHost pcsHost , String componentId, double ratio);

    void setHiQuality(PCSHost pcsHost , String componentId);

}
