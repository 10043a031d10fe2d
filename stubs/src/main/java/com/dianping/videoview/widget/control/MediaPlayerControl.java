// Stand-in for the video SDK's player control interface: what a control panel may ask of a player.
package com.dianping.videoview.widget.control;

public interface MediaPlayerControl {

    void start();

    void pause();

    int getDuration();

    int getCurrentPosition();

    void seekTo(int pos);

    boolean isPlaying();

    int getBufferPercentage();

    void setMute(boolean mute);

    boolean isMute();
}
