/*
 * Holds one control panel item's type, its owning panel and two visibility tables, one for normal
 * and one for fullscreen mode, with one entry per PanelStatus value. The tables are filled from
 * layout attributes or from strings with one character per status in ordinal order, where '1'
 * means visible. The panel items read them when deciding whether to show themselves.
 */
package com.dianping.videoview.widget.video.ui.panelitem;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.dianping.imagemanager.videoview.R;
import com.dianping.videoview.widget.video.ui.SimpleControlPanel;

/**
 * ControlPanelItem的基础属性封装
 * 存储类型、所属控制条
 * 以及普通与全屏下各个面板状态的可见与不可见
 */

public class PanelItemAttributes {
    public int itemType;

    public SimpleControlPanel controlPanelParent;
    // 各个面板状态下的可见性，按PanelStatus的序号存储
    public boolean[] visibilities;
    public boolean[] fullscreenVisibilities;

    public PanelItemAttributes() {
        // Both tables start all false and stay so if nothing is loaded, which would hide the item
        // in every state.
        visibilities = new boolean[SimpleControlPanel.PanelStatus.values().length];
        fullscreenVisibilities = new boolean[SimpleControlPanel.PanelStatus.values().length];
    }

    public PanelItemAttributes(int itemType) {
        this.itemType = itemType;
        visibilities = new boolean[SimpleControlPanel.PanelStatus.values().length];
        fullscreenVisibilities = new boolean[SimpleControlPanel.PanelStatus.values().length];
    }

    /**
     * 如传入参数不足PanelStatus长度
     * 未指定的状态会设为可见
     */
    public void loadVisibilitiesFromAttributeSet(Context context, AttributeSet attrs) {
        // With a null context no attributes are read, and the tables keep their current values.
        if (context != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PanelItemAttributes);
            try {
                String vString = typedArray.getString(R.styleable.PanelItemAttributes_panelItemVisibility);
                // The fullscreen string falls back to the normal one only when its attribute is
                // absent.
                String fvString = typedArray.hasValue(R.styleable.PanelItemAttributes_panelItemVisibilityFullscreen) ?
                                typedArray.getString(R.styleable.PanelItemAttributes_panelItemVisibilityFullscreen) : vString;
                loadVisibilitiesFromString(vString, fvString);
            } finally {
                typedArray.recycle();
            }
        }
    }

    /**
     * 如传入参数不足PanelStatus长度
     * 未指定的状态会设为可见
     */
    public void loadVisibilitiesFromString(String visibilitiesString, String fullscreenVisibilitiesString) {
        wrapVisibility(visibilitiesString, visibilities);
        wrapVisibility(fullscreenVisibilitiesString, fullscreenVisibilities);
    }

    private static void wrapVisibility(String visibilitiesString, boolean[] visibilities) {
        int i;
        for (i = 0; visibilitiesString != null && i < visibilitiesString.length()
                && i < visibilities.length; i++) {
            // Any character other than '1' hides the item in that state; characters beyond the
            // table length are ignored.
            visibilities[i] = visibilitiesString.charAt(i) == '1' ? true : false;
        }
        // Unspecified states become visible, and all of them do when the string is null. For
        // example, with four statuses "10" yields true, false, true, true.
        for (; i < SimpleControlPanel.PanelStatus.values().length; i++) {
            visibilities[i] = true;
        }
    }
}
