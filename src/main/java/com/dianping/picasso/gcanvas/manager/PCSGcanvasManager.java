/*
 * Keeps one process-wide registry of canvas texture views, grouped first by the Picasso host's id
 * and then by an instance id within that host. Views are registered with putComponent and looked
 * up with getComponent. destroyComponentsByHost tears down every view of one host: it drops each
 * view's cached render commands and bound image by canvas key, then calls the view's
 * onHostDestroy. The registry is lazily created the first time instance() is called.
 */
package com.dianping.picasso.gcanvas.manager;

import android.text.TextUtils;

import com.dianping.picasso.gcanvas.view.PCSGTextureView;
import com.dianping.picassocontroller.vc.PCSHost;
import com.taobao.gcanvas.RenderCommandCacheManager;

import java.util.HashMap;

/**
 * 管理gcanvas对象，存储picso页面到gtextureview的映射
 */

public class PCSGcanvasManager {
    /**
     * Volatile so that a thread passing the unsynchronized null check in instance() sees a fully
     * constructed object.
     */
    private static volatile PCSGcanvasManager pcsGcanvasManager = null;
    /**
     * Outer key is PCSHost.getHostId(); inner key is the instanceId passed to putComponent.
     */
    private HashMap<String, HashMap<String, PCSGTextureView>> mComponents = new HashMap<>();

    private PCSGcanvasManager() {
    }

    public static PCSGcanvasManager instance() {
        if (pcsGcanvasManager == null) {
            synchronized (PCSGcanvasManager.class) {
                if (pcsGcanvasManager == null) {
                    pcsGcanvasManager = new PCSGcanvasManager();
                }
            }
        }
        return pcsGcanvasManager;
    }

    public void putComponent(PCSHost pcsHost, String instanceId, PCSGTextureView pcsgTextureView) {
        // Invalid arguments are ignored silently, with no entry created.
        if (pcsHost == null || TextUtils.isEmpty(instanceId) || pcsgTextureView == null) {
            return;
        }

        String hostId = pcsHost.getHostId();
        HashMap<String, PCSGTextureView> textureViewHashMap = mComponents.get(hostId);
        if (textureViewHashMap == null) {
            textureViewHashMap = new HashMap<>();
            textureViewHashMap.put(instanceId, pcsgTextureView);
            mComponents.put(hostId, textureViewHashMap);
        } else {
            // The first view registered under an instanceId wins; a later put with the same id
            // leaves the stored view unchanged.
            if (!textureViewHashMap.containsKey(instanceId)) {
                textureViewHashMap.put(instanceId, pcsgTextureView);
            }
        }
    }

    public PCSGTextureView getComponent(PCSHost pcsHost, String instanceId) {
        PCSGTextureView pcsgTextureView = null;
        // Null is returned for a null host or empty id, and also when the host or instance was
        // never registered.
        if (pcsHost == null || TextUtils.isEmpty(instanceId)) {
            return null;
        }

        String hostId = pcsHost.getHostId();
        HashMap<String, PCSGTextureView> textureViewHashMap = mComponents.get(hostId);
        if (textureViewHashMap != null) {
            pcsgTextureView = textureViewHashMap.get(instanceId);
        }
        return pcsgTextureView;
    }

    public void destroyComponentsByHost(PCSHost pcsHost) {
        if (pcsHost == null) {
            return;
        }

        String hostId = pcsHost.getHostId();
        HashMap<String, PCSGTextureView> textureViewHashMap = mComponents.get(hostId);
        if (textureViewHashMap != null) {
            for (PCSGTextureView pcsgTextureView : textureViewHashMap.values()) {
                // Render commands and the bound image are removed per canvas key before the view
                // is told its host is gone.
                RenderCommandCacheManager.instance().removeRenderCommands(pcsgTextureView.getCanvasKey());
                RenderCommandCacheManager.instance().removeBindImage(pcsgTextureView.getCanvasKey());
                pcsgTextureView.onHostDestroy(pcsHost);
            }
            // Only the inner map is emptied; the host id stays mapped to it, so a later
            // putComponent for the same host reuses this empty map.
            textureViewHashMap.clear();
        }
    }
}
