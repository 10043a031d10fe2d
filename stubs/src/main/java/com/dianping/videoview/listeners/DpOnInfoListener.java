// Stand-in for the video SDK's player listener: an info event of the player.
package com.dianping.videoview.listeners;

public interface DpOnInfoListener {
    boolean onInfo(int what, int extra);
}
