// Stand-in for the video SDK's player listener: the player failed; true when handled.
package com.dianping.videoview.listeners;

public interface DpOnErrorListener {
    boolean onError(int what, int extra);
}
