/*
 * A chat function entry that, on selection, logs a click event and opens
 * SendCustomItemListFragment as a dialog titled with this item's name. It reports type 7, the same
 * value as the physician chat view type. Callers can replace the default listener through
 * setListener.
 */
package com.dianping.communication.plugins.physician;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dianping.communication.R;
import com.dianping.communication.plugins.SendCustomItemListFragment;
import com.dianping.parrot.annotation.ExtraFunctionItem;
import com.dianping.parrot.kit.commons.callback.IFunctionSelectedListener;
import com.dianping.parrot.kit.commons.function.AFunction;
import com.dianping.parrot.kit.commons.interfaces.IFunction;
import com.dianping.widget.view.GAHelper;

import java.lang.ref.WeakReference;

@ExtraFunctionItem(linkName = "Physician")
public class PhysicianFunctionItem extends AFunction {

    /**
     * The default action used until setListener replaces it.
     */
    private IFunctionSelectedListener caseFunction = new IFunctionSelectedListener() {
        @Override
        public void onFunctionSelected(IFunction functionItem, WeakReference<Activity> activity) {

            // The activity is held weakly and may already be collected, in which case nothing
            // happens.
            Activity act = activity.get();
            if (act != null) {
                GAHelper.instance().contextStatisticsEvent(act,
                        "function_anli_click",
                        "function_anli_click",
                        Integer.MAX_VALUE, "tap");

                SendCustomItemListFragment fragment = new SendCustomItemListFragment();
                Bundle bundle = new Bundle();
                bundle.putString("title", getName());
                fragment.setArguments(bundle);
                // Requires the host activity to be a FragmentActivity, otherwise the cast throws.
                // The fragment is shown with the tag "physician".
                fragment.show(((FragmentActivity) act).getSupportFragmentManager().beginTransaction(), "physician");
            }
        }
    };

    public PhysicianFunctionItem() {
        super("医师");
    }

    @Override
    public void setListener(IFunctionSelectedListener listener) {
        // Replaces the default action. A null listener makes getListener return null.
        caseFunction = listener;
    }

    @Override
    public int getDefIconId() {
        return R.drawable.chatplug_button_case;
    }

    @Override
    public IFunctionSelectedListener getListener() {
        return caseFunction;
    }

    @Override
    public int getType() {
        return 7;

    }
}
