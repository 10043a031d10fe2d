// Stand-in for the Shield feature interface: cells told when the list moves them (no calls needed by this build).
package com.dianping.shield.feature;

public interface MoveStatusInterface {
}
