/*
 * An image button that starts playback when clicked, handing the player control a light flag that
 * tells the control panel how to dim. The flag comes from XML or setDefaultLightFlag, and the
 * panel type defaults to 111.
 */
package com.dianping.videoview.widget.video.ui.panelitem;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.dianping.imagemanager.videoview.R;
import com.dianping.videoview.widget.video.ui.SimpleControlPanel;

public class PlayImageButton extends PanelImageButton implements View.OnClickListener {

    /**
     * Used when neither XML nor setDefaultLightFlag supplies a flag; unlike PlayControlItem, the
     * default turns the panel light off immediately.
     */
    private int defaultLightFlag = SimpleControlPanel.FLAG_IMMEDIATELY_LIGHT_OFF;

    public PlayImageButton(Context context) {
        this(context, null, 0);
    }

    public PlayImageButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayImageButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PlayImageButton);
        defaultLightFlag = a.getInt(R.styleable.PlayControlItem_lightFlagWhenPlay, SimpleControlPanel.FLAG_IMMEDIATELY_LIGHT_OFF);
        a.recycle();
    }

    @Override
    public int getType() {
        return attributes.itemType == -1 ? 111 : attributes.itemType;
    }

    @Override
    public void onClick(View v) {
        // Playback is started before super.onClick runs; with no parent or player control
        // attached, the player is left untouched.
        if (attributes.controlPanelParent != null && attributes.controlPanelParent.getMediaPlayerControl() != null) {
            attributes.controlPanelParent.getMediaPlayerControl().start(true, defaultLightFlag);
        }
        super.onClick(v);
    }

    /**
     * You can set the default lightFlag that used when {@code start(boolean, int)} is called on the media player
     * control by clicking on {@code PlayImageButton}.
     * @param defaultLightFlag
     */
    public void setDefaultLightFlag(int defaultLightFlag) {
        // Only later clicks use the new flag; a playback already running is not affected.
        this.defaultLightFlag = defaultLightFlag;
    }
}
