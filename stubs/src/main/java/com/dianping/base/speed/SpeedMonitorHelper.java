// Stand-in for the launch speed monitor SDK: the app only keeps a reference to it, so it holds nothing.
package com.dianping.base.speed;

/**
 * The helper that times the app launch.
 */
public class SpeedMonitorHelper {
}
