/*
 * Combines view-holder helpers loaded by reflection from the generated package into one
 * IViewHolderHelper that asks each helper in turn and takes the first answer. Every helper shares
 * the item list and style given to the constructor. When none load, a DefaultViewHolderHelper is
 * added, so the helper list is never empty after construction. getItemType falls back to message
 * direction once all helpers decline.
 */
package com.dianping.parrot.kit.commons;

import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.dianping.parrot.kit.commons.interfaces.IViewHolderHelper;
import com.dianping.parrot.kit.commons.style.CommonListStyle;
import com.dianping.parrot.kit.utils.ClassUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ViewHolderHelperProxy extends IViewHolderHelper {

    private final static String TAG = ViewHolderHelperProxy.class.getSimpleName();

    public static final String FLAG_HELP = "ViewHolderHelper";

    private List<IViewHolderHelper> helpers = new ArrayList<>();

    public ViewHolderHelperProxy(List<MessageWrapper> itemList, CommonListStyle style) {
        // super must run first so that mItems and mStyle are set before initHelper passes them to
        // each helper.
        super(itemList, style);
        initHelper();
    }

    private void initHelper() {
        try {
            Set<String> pageNames = ClassUtils.getFileNameByPackageName(BellKit.context,
                    "com.dianping.parrot.kit.generate");
            if (pageNames != null && pageNames.size() > 0) {
                for (String name : pageNames) {
                    if (!TextUtils.isEmpty(name) && name.endsWith(FLAG_HELP)) {
                        Class clz = Class.forName(name);
                        // Each helper class needs a public constructor taking (List,
                        // CommonListStyle); an exception stops loading further helpers but keeps
                        // those already added.
                        Object object = clz.getConstructor(List.class, CommonListStyle.class)
                                .newInstance(mItems, mStyle);
                        helpers.add((IViewHolderHelper) object);
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "has no generator viewHolder helper");
        }
        // The default helper is added only when no generated helper loaded, so it never competes
        // with them.
        if (helpers != null && helpers.size() == 0) {
            helpers.add(new DefaultViewHolderHelper(mItems, mStyle));
        }
    }

    @Override

    public ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        // Helpers are asked in load order; the first non-null holder wins, and null is returned
        // when none answer.
        ViewHolder viewHolder = null;
        for (IViewHolderHelper helper : helpers) {
            viewHolder = helper.getViewHolder(parent, viewType);
            if (viewHolder != null) {
                break;
            }
        }
        return viewHolder;
    }


    @Override
    public int getItemType(int position) {
        for (IViewHolderHelper helper : helpers) {
            int helperType = helper.getItemType(position);
            // -9999 means the helper has no type for this position
            if (helperType != TYPE_UNKNOWN) {
                return helperType;
            }
        }
        // Fallback example: a message whose isSender() is false gives type 1; a sent message, a
        // null wrapper or a null message gives 0.
        MessageWrapper wrapper = mItems.get(position);
        boolean isReceived = wrapper != null && wrapper.message != null && !wrapper.message
                .isSender();
        return isReceived ? 1 : 0;
    }


}
