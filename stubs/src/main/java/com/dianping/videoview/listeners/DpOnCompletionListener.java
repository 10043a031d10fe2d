// Stand-in for the video SDK's player listener: playback reached the end.
package com.dianping.videoview.listeners;

public interface DpOnCompletionListener {
    void onCompletion();
}
