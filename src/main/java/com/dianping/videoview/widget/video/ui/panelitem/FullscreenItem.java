/*
 * A toggle button with two states, minified (0) and fullscreen (1), that follows the control
 * panel's fullscreen flag. selfUpdate and onFullscreenStatusChanged read the flag from the parent
 * panel. onStatusChanged is reached from the inherited toggle handling; it pushes the chosen state
 * to the media player and restarts the light-off countdown.
 */
package com.dianping.videoview.widget.video.ui.panelitem;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

public class FullscreenItem extends ToggleImageItem {
    public static final int STATUS_MINIFY = 0;
    public static final int STATUS_FULLSCREEN = 1;

    public FullscreenItem(Context context) {
        super(context);
    }

    public FullscreenItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FullscreenItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getType() {
        // Uses 220 while itemType is still -1, otherwise the configured type.
        return attributes.itemType == -1 ? 220 : attributes.itemType;
    }

    @Override
    public void selfUpdate() {
        if (attributes.controlPanelParent != null) {
            currentStatus = attributes.controlPanelParent.isFullscreen() ? STATUS_FULLSCREEN : STATUS_MINIFY;
            // srcResIds is indexed by the status value, so entry 0 must hold the minified image
            // and entry 1 the fullscreen one.
            setImageResource(srcResIds[currentStatus]);
        }
    }

    @Override
    public void onFullscreenStatusChanged(boolean isFullscreen) {
        super.onFullscreenStatusChanged(isFullscreen);
        if (attributes.controlPanelParent != null) {
            // The state is read again from the parent rather than taken from the isFullscreen
            // argument. Calling the parent class handler directly means this path neither calls
            // setFullscreenEnabled on the player nor restarts the countdown.
            setCurrentStatus(attributes.controlPanelParent.isFullscreen() ?
                    STATUS_FULLSCREEN : STATUS_MINIFY);
            // 跳过本类的onStatusChanged，只调用父类的状态变更处理
            super.onStatusChanged(currentStatus);
        }
    }

    @Override
    protected void onStatusChanged(int currentStatus) {
        super.onStatusChanged(currentStatus);
        if (attributes.controlPanelParent != null
                && attributes.controlPanelParent.getMediaPlayerControl() != null) {
            // Only a status of 1 enables fullscreen on the player; any other value disables it.
            attributes.controlPanelParent.getMediaPlayerControl().setFullscreenEnabled(currentStatus == STATUS_FULLSCREEN ? true : false);

            if (attributes.controlPanelParent.isAutoOffLightEnabled()) {
                // 重新开始灭灯倒计时
                attributes.controlPanelParent.countDownTolightOff();
            }
        }
    }
}
