// Stand-in for the video SDK's player listener: the player is prepared.
package com.dianping.videoview.listeners;

public interface DpOnPreparedListener {
    void onPrepared();
}
