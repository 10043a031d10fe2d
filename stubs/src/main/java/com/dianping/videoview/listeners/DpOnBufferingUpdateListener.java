// Stand-in for the video SDK's player listener: how much is buffered.
package com.dianping.videoview.listeners;

public interface DpOnBufferingUpdateListener {
    void onBufferingUpdate(int percent);
}
