/*
 * Bundles a send layout id, a receive layout id, a view holder class and the function items tied
 * to them. build() turns annotation models into a BellModel by loading the classes by name.
 * parse() creates one IFunction per FunctionItemModel through its public no-argument constructor.
 */
package com.dianping.parrot.kit.commons.model;

import android.util.Log;

import com.dianping.parrot.annotation.model.FunctionItemModel;
import com.dianping.parrot.annotation.model.ViewHolderModel;
import com.dianping.parrot.kit.commons.interfaces.IFunction;

import java.util.ArrayList;
import java.util.List;

public class BellModel {

    static final String TAG = BellModel.class.getSimpleName();
    int sendLayout;
    int receiveLayout;
    @SuppressWarnings("rawtypes")
    Class viewHolder;
    List<IFunction> functionItems = new ArrayList<>();

    /**
     * The single item is wrapped in a fresh list; a null item is still added as an entry.
     */
    public BellModel(int sendLayout, int receiveLayout, @SuppressWarnings("rawtypes") Class viewHolder, IFunction functionItem) {
        this.sendLayout = sendLayout;
        this.receiveLayout = receiveLayout;
        this.viewHolder = viewHolder;
        this.functionItems = new ArrayList<>();
        functionItems.add(functionItem);
    }

    public BellModel(int sendLayout, int receiveLayout, @SuppressWarnings("rawtypes") Class viewHolder, List<IFunction> functionItems) {
        this.sendLayout = sendLayout;
        this.receiveLayout = receiveLayout;
        this.viewHolder = viewHolder;
        // The caller's list is kept by reference, so later changes to it show up through
        // getFunctionItems.
        this.functionItems = functionItems;
    }

    /**
     * Returns null when the view holder class cannot be loaded. Arguments are evaluated left to
     * right, so parse is not reached when Class.forName throws.
     */
    public static BellModel build(ViewHolderModel viewHolderModel, List<FunctionItemModel> functionItemModels) {

        BellModel bellModel = null;

        try {
            bellModel = new BellModel(
                    viewHolderModel.getSendLayoutId(),
                    viewHolderModel.getReceiveLayoutId(),
                    Class.forName(viewHolderModel.getViewHolderClass()),
                    parse(functionItemModels)
            );
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "ViewHolder class not found: " + viewHolderModel.getViewHolderClass(), e);
        }

        return bellModel;
    }

    public static List<IFunction> parse(List<FunctionItemModel> functionItemModels) {

        List<IFunction> lists = new ArrayList<>();

        try {
            for (FunctionItemModel f : functionItemModels) {
                // getConstructor finds only a public no-argument constructor. The cast fails if
                // the class does not implement IFunction.
                IFunction functionItem = (IFunction) Class.forName(f.getFunctionItem()).getConstructor().newInstance();
                lists.add(functionItem);
            }
        } catch (Exception e) {
            // The first failure ends the loop, so the list keeps only the items built so far. For
            // example, if the second of three models fails, one item is returned.
            Log.e(TAG, "FunctionItemModel parse to IFunction Error");
        }

        return lists;
    }

    public int getSendLayout() {
        return sendLayout;
    }

    public int getReceiveLayout() {
        return receiveLayout;
    }

    @SuppressWarnings("rawtypes")
    public Class getViewHolder() {
        return viewHolder;
    }

    public List<IFunction> getFunctionItems() {
        return functionItems;
    }
}
