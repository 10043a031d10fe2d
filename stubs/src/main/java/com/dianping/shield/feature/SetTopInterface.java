// Stand-in for the Shield feature interface of cells whose view types stick to the top.
package com.dianping.shield.feature;

public interface SetTopInterface {

    boolean isTopView(int viewType);
}
