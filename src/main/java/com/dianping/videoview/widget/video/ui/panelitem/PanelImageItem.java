/*
 * An image view that shows or hides itself according to the control panel's state and the
 * fullscreen flag. Its per-state visibility tables live in a PanelItemAttributes object, filled
 * from XML at construction or later from strings. When a table changes, the panel set through
 * setControlPanelParent supplies the current state. Each callback works out the current status and
 * fullscreen flag and passes them to manageVisibility, which picks one entry of the matching
 * table.
 */
package com.dianping.videoview.widget.video.ui.panelitem;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.dianping.imagemanager.videoview.R;
import com.dianping.videoview.widget.video.ui.SimpleControlPanel;

/**
 * 使用到其中的静态图的Item应具备的基本逻辑封装类
 * 可设置不同模式下各自的显示方式
 */
public class PanelImageItem extends AppCompatImageView implements BasicControlPanelItem {

    protected PanelItemAttributes attributes = new PanelItemAttributes();

    public PanelImageItem(Context context) {
        this(context, null);
    }

    public PanelImageItem(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PanelImageItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PanelImageItem);
        // An absent panelItemType leaves -1, which getType treats as unset.
        attributes.itemType =
                typedArray.getInt(R.styleable.PanelImageItem_panelItemType, -1);
        typedArray.recycle();
        attributes.loadVisibilitiesFromAttributeSet(context, attrs);
    }

    @Override
    public int getType() {
        // Returns 100 unless the layout set a type.
        return attributes.itemType == -1 ? 100 : attributes.itemType;
    }

    @Override
    public void onPanelStatusChanged(SimpleControlPanel.PanelStatus currentStatus, SimpleControlPanel.PanelStatus lastStatus) {
        // Without a parent or a player, the normal (non-fullscreen) table is used.
        boolean isFullscreen = false;
        if (attributes.controlPanelParent != null && attributes.controlPanelParent.getMediaPlayerControl() != null) {
            isFullscreen = attributes.controlPanelParent.getMediaPlayerControl().isFullscreen();
        }
        manageVisibility(currentStatus, isFullscreen);
    }

    /**
     * Requires setControlPanelParent to have been called first, because the parent is read without
     * a null check.
     */
    @Override
    public void onFullscreenStatusChanged(boolean isFullscreen) {
        // 全屏状态变更时按当前面板状态同步可见性
        manageVisibility(attributes.controlPanelParent.getPanelStatus(), isFullscreen);
    }

    @Override
    public void setPanelItemVisibility(String visibility) {
        // The same string drives both the normal and fullscreen tables. Without a parent, the new
        // tables only take effect at the next status callback.
        attributes.loadVisibilitiesFromString(visibility, visibility);
        if (attributes.controlPanelParent != null) {
            manageVisibility(attributes.controlPanelParent.getPanelStatus(),
                            attributes.controlPanelParent.isFullscreen());
        }
    }

    @Override
    public void setPanelItemVisibility(String visibility, String visibilityFullscreen) {
        attributes.loadVisibilitiesFromString(visibility, visibilityFullscreen);
        if (attributes.controlPanelParent != null) {
            manageVisibility(attributes.controlPanelParent.getPanelStatus(),
                            attributes.controlPanelParent.isFullscreen());
        }
    }

    @Override
    public void manageVisibility(SimpleControlPanel.PanelStatus currentStatus, boolean isFullscreen) {
        boolean[] visibilities = isFullscreen ?
                attributes.fullscreenVisibilities : attributes.visibilities;
        // The table is indexed by status ordinal; for example, with the string "101" the status
        // with ordinal 1 hides the view. GONE also frees the item's layout space.
        setVisibility(visibilities[currentStatus.ordinal()] ? VISIBLE : GONE);
    }

    @Override
    public void setControlPanelParent(SimpleControlPanel controlPanel) {
        // Only stores the parent; visibility is not applied until the next callback or
        // setPanelItemVisibility call.
        attributes.controlPanelParent = controlPanel;
    }

    @Override
    public void selfUpdate() {
        // 用于简单的显示静态Image，无需进行更新操作
    }
}
