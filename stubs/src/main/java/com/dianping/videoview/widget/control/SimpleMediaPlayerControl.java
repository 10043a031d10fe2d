// Stand-in for the video SDK's player control interface, with the full-screen switch of a video view.
package com.dianping.videoview.widget.control;

public interface SimpleMediaPlayerControl extends MediaPlayerControl {

    /**
     * byUser tells a tap from a call by code; lightFlag how the panel stays lit while playing.
     */
    void start(boolean byUser);

    void start(boolean byUser, int lightFlag);

    void pause(boolean byUser);

    void seekTo(int pos, boolean byUser);

    void setMute(boolean mute, boolean byUser);

    void setFullscreenEnabled(boolean enabled);

    boolean isFullscreen();
}
