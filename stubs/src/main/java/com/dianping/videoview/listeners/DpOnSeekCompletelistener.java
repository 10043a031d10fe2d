// Stand-in for the video SDK's player listener: a seek finished.
package com.dianping.videoview.listeners;

public interface DpOnSeekCompletelistener {
    void onSeekComplete();
}
