/*
 * Placeholder item with no name, icon, listener or remote icon. It is always shown and carries the
 * largest possible order.
 */
package com.dianping.parrot.kit.commons.function;

import com.dianping.parrot.kit.commons.callback.IFunctionSelectedListener;

public class EmptyFunction extends AFunction {

    public EmptyFunction() {
        super("");
    }

    /**
     * The listener is ignored, so getListener keeps returning null.
     */
    @Override
    public void setListener(IFunctionSelectedListener listener) {
    }

    @Override
    public int getType() {
        return -1;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public int getDefIconId() {
        return 0;
    }

    @Override
    public int getOrder() {
        // Integer.MAX_VALUE puts this item after any real order value in an ascending comparison.
        return Integer.MAX_VALUE;
    }

    @Override
    public IFunctionSelectedListener getListener() {
        return null;
    }

    @Override
    public void loadResource() {

    }

    @Override
    public String getRemoteIcon() {
        return null;
    }

    @Override
    public boolean isShow() {
        return true;
    }

}
