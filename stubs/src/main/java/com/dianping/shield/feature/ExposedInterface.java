// Stand-in for the Shield feature interface: exposure of a whole agent's cells.
package com.dianping.shield.feature;

import com.dianping.shield.entity.ExposeScope;
import com.dianping.shield.entity.ScrollDirection;

public interface ExposedInterface {

    int maxExposeCount();

    long exposeDuration();

    long stayDuration();

    ExposeScope getExposeScope();

    void onExposed(int exposeCount);

    default void onAppear(ExposeScope exposeScope, ScrollDirection direction) {
    }

    default void onDisappear(ExposeScope exposeScope, ScrollDirection direction) {
    }
}
