// Stand-in for the Shield feature interface of cells whose header or footer views stick to the top.
package com.dianping.shield.feature;

public interface ExtraCellTopInterface {

    boolean isHeaderTopView(int viewType);

    boolean isFooterTopView(int viewType);
}
