/*
 * Singleton that holds the function items for a panel. loadFunctionItem replaces the list, calls
 * loadResource on each item, sorts by getOrder and pads with EmptyFunction items to a multiple of
 * eight; getFunctionItems returns that same list object to callers.
 */
package com.dianping.parrot.kit.commons;

import com.dianping.parrot.kit.commons.function.EmptyFunction;
import com.dianping.parrot.kit.commons.interfaces.IFunction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FunctionManager {

    private static FunctionManager instance;

    private List<IFunction> functionItems = new ArrayList<>();

    private FunctionManager() {

    }

    public static FunctionManager getInstance() {
        if (instance == null) {
            synchronized (FunctionManager.class) {
                if (instance == null) {
                    instance = new FunctionManager();
                }
            }
        }

        return instance;
    }

    public void loadFunctionItem(List<IFunction> functions) {
        // Clearing first means a null or empty argument leaves an empty list with no padding.
        functionItems.clear();

        if (functions == null || functions.size() == 0) {
            return;
        }
        for (IFunction item : functions) {
            functionItems.add(item);
            item.loadResource();
        }
        // Ascending by order; items with equal order keep their relative position, since
        // Collections.sort is stable.
        Collections.sort(functionItems, new Comparator<IFunction>() {
            @Override
            public int compare(IFunction lhs, IFunction rhs) {
                return lhs.getOrder() - rhs.getOrder();
            }
        });
        // pad with empty items up to a multiple of autoSize
        int autoSize=8;
        if (functionItems.size() % autoSize != 0) {
            // For 11 items, 11 % 8 = 3 and emptyCount = 8 - (11 - 1*8) = 5, giving 16 in total;
            // exactly 8 or 16 items get no padding.
            int emptyCount = autoSize - (functionItems.size() - (functionItems.size() / autoSize)*autoSize);
            for (int i = 0; i < emptyCount; i++) {
                functionItems.add(new EmptyFunction());
            }
        }
    }

    public List<IFunction> getFunctionItems() {
        return functionItems;
    }

}
