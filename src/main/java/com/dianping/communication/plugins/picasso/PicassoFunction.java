/*
 * Registers a "Picasso" extra function item whose default selection listener opens
 * VCPicassoSelectorDialog over the selecting activity. The listener packs the item's type, name
 * and JS view-controller name into the dialog's arguments bundle, and the dialog reads them back
 * in createLayout. setListener can replace that default. generate produces fresh instances through
 * clone, and each new instance starts with its own default listener.
 */
package com.dianping.communication.plugins.picasso;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dianping.parrot.annotation.ExtraFunctionItem;
import com.dianping.parrot.kit.commons.callback.IFunctionSelectedListener;
import com.dianping.parrot.kit.commons.function.AFunction;
import com.dianping.parrot.kit.commons.interfaces.IFunction;

import java.lang.ref.WeakReference;

@ExtraFunctionItem(linkName = "Picasso")
public class PicassoFunction extends AFunction implements Cloneable {
    private IFunctionSelectedListener iFunctionSelectedListener = new IFunctionSelectedListener() {
        @Override
        public void onFunctionSelected(IFunction functionItem, WeakReference<Activity> activity) {
            // The activity is held weakly and may already be gone; in that case nothing is shown.
            Activity act = activity.get();
            if (act != null) {
                VCPicassoSelectorDialog dialog = new VCPicassoSelectorDialog();
                Bundle bundle = new Bundle();
                bundle.putInt("type", getType());
                bundle.putString("title", getName());
                bundle.putString("jsVcName", getJsVCName());
                dialog.setArguments(bundle);
                // The cast assumes the selecting activity is a FragmentActivity; any other
                // activity type throws ClassCastException here.
                dialog.show(((FragmentActivity) act).getSupportFragmentManager(), "picasso_selector");
            }
        }
    };

    public PicassoFunction() {
        super("Picasso");
    }

    @Override
    public void setListener(IFunctionSelectedListener listener) {
        this.iFunctionSelectedListener = listener;
    }

    @Override
    public int getDefIconId() {
        return 0;
    }

    @Override
    public IFunctionSelectedListener getListener() {
        return iFunctionSelectedListener;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public boolean isAlwaysShow() {
        return true;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // No fields are copied, so the result carries the default listener even if setListener
        // replaced it on this instance.
        return new PicassoFunction();
    }

    @Override
    public IFunction generate() {
        IFunction function;
        try {
            function = (IFunction) clone();
        } catch (CloneNotSupportedException e) {
            function = new PicassoFunction();
        }
        return function;
    }
}
