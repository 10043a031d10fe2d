// Stand-in for the video SDK's player listener: the video size is known or changed.
package com.dianping.videoview.listeners;

public interface DpOnVideoSizeChangedListener {
    void onVideoSizeChanged(int width, int height, int sarNum, int sarDen);
}
