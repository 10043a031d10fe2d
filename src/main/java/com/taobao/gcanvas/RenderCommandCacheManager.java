/*
 * Keeps per-canvas state in one lazily created shared instance: an accumulated string of render
 * commands and a list of bound image entries, each keyed by canvas id. Callers append with the add
 * methods, read with the getters and clear a canvas with the remove methods. The two maps are
 * independent, so clearing one leaves the other in place.
 */
package com.taobao.gcanvas;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * render commands cache management class
 *
 */
public class RenderCommandCacheManager {

    /**
     * Volatile so that double-checked locking in instance() never hands another thread a partly
     * built object.
     */
    private static volatile RenderCommandCacheManager instance;
    private HashMap<String, String> mRenderCommands = new HashMap<>();
    private HashMap<String, List<BindImageModal>> mImageModals = new HashMap<>();

    private RenderCommandCacheManager() {
    }

    public static RenderCommandCacheManager instance() {
        if (instance == null) {
            synchronized (RenderCommandCacheManager.class) {
                // Second check under the lock stops two threads that both saw null from each
                // creating an instance.
                if (instance == null) {
                    instance = new RenderCommandCacheManager();
                }
            }
        }
        return instance;
    }

    public void addRenderCommands(String canvasId, String rendercommands) {
        // An empty id or empty command string is ignored rather than stored.
        if (!TextUtils.isEmpty(canvasId) && !TextUtils.isEmpty(rendercommands)) {
            if (mRenderCommands.containsKey(canvasId)) {
                String currentCommands = mRenderCommands.get(canvasId);
                // Appends with no separator, e.g. "a" then "b" yields "ab".
                String finalCommands = currentCommands.concat(rendercommands);
                mRenderCommands.put(canvasId, finalCommands);
            } else {
                mRenderCommands.put(canvasId, rendercommands);
            }
        }
    }

    public void removeRenderCommands(String canvasId) {
        if (!TextUtils.isEmpty(canvasId)) {
            mRenderCommands.remove(canvasId);
        }
    }

    public String getRenderCommands(String canvasId) {
        String renderCommands = "";
        if (!TextUtils.isEmpty(canvasId)) {
            renderCommands = mRenderCommands.get(canvasId);
        }
        // An unknown id gives "" instead of null.
        if (renderCommands == null) {
            renderCommands = "";
        }
        return renderCommands;
    }

    public void addBindImage(String canvasId, BindImageModal bindImageModal) {
        if (!TextUtils.isEmpty(canvasId) && bindImageModal != null) {
            List<BindImageModal> imageModals = mImageModals.get(canvasId);
            // The first image for an id creates its list.
            if (imageModals == null) {
                imageModals = new ArrayList<>();
                imageModals.add(bindImageModal);
                mImageModals.put(canvasId, imageModals);
            } else {
                imageModals.add(bindImageModal);
            }
        }
    }

    public List<BindImageModal> getBindImage(String canvasId) {
        List<BindImageModal> images = new ArrayList<>();
        if (!TextUtils.isEmpty(canvasId)) {
            if (mImageModals.get(canvasId) != null) {
                // Returns the stored list itself, so changes by the caller alter the cache; an
                // unknown id gets a new empty list that is not stored.
                images = mImageModals.get(canvasId);
            }
        }
        return images;
    }

    public void removeBindImage(String canvasId) {
        if (!TextUtils.isEmpty(canvasId)) {
            mImageModals.remove(canvasId);
        }
    }

}
