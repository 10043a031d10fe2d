/*
 * Registers a chat function item under link name "Case", type 4. When selected, it logs a click
 * statistic and opens SendCustomItemListFragment as a dialog titled with this item's name. Unlike
 * the card item, setListener replaces the listener that getListener returns.
 */
package com.dianping.communication.plugins.cases;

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

@ExtraFunctionItem(linkName = "Case")
public class CaseFuntionItem extends AFunction {

    public CaseFuntionItem() {
        super("案例");
    }

    @Override
    public void setListener(final IFunctionSelectedListener listener) {
        // Replaces the default listener; later selections go to the one supplied here.
        this.caseFunction = listener;
    }

    @Override
    public int getDefIconId() {
        return R.drawable.chatplug_button_case;
    }

    private IFunctionSelectedListener caseFunction = new IFunctionSelectedListener() {
        @Override
        public void onFunctionSelected(IFunction functionItem, WeakReference<Activity> activity) {
            final Activity act = activity.get();
            // A cleared reference means the selection does nothing.
            if (act != null) {
                GAHelper.instance().contextStatisticsEvent(act,"function_anli_click",
                        "function_anli_click", Integer.MAX_VALUE, "tap");
                SendCustomItemListFragment cf = new SendCustomItemListFragment();
                Bundle b= new Bundle();
                // The dialog's title argument is this item's name.
                b.putString("title", getName());
                cf.setArguments(b);
                // The activity must be a FragmentActivity; any other activity type fails at this
                // cast.
                cf.show((((FragmentActivity)act).getSupportFragmentManager().beginTransaction()),
                        "case");
            }
        }
    };

    @Override
    public IFunctionSelectedListener getListener() {
        return caseFunction;
    }

    @Override
    public int getType() {
        // Type 4 matches viewType "4" on CaseItemInChatViewHolder and the translator key 4 used by
        // CaseIMMessage.
        return 4;
    }
}
