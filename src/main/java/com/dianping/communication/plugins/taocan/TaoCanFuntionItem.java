/*
 * Adds a package ("套餐") entry to the chat function panel. When tapped, it logs a click event and
 * shows SendCustomItemListFragment as a dialog, titled with this item's name. Type 3 links it to
 * TaoCanIMMessage's translator lookup and to TaoCanItemInChatViewHolder.
 */
package com.dianping.communication.plugins.taocan;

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

@ExtraFunctionItem(linkName = "TaoCan")
public class TaoCanFuntionItem extends AFunction {

    /**
     * Default tap handler; setListener replaces it.
     */
    private IFunctionSelectedListener taocanFunction = new IFunctionSelectedListener() {
        @Override
        public void onFunctionSelected(IFunction functionItem, WeakReference<Activity> activity) {
            Activity act = activity.get();
            if (act != null) {
                // Integer.MAX_VALUE is passed as the index argument of the statistics event.
                GAHelper.instance().contextStatisticsEvent(act, "function_taocan_click", "function_taocan_click", Integer.MAX_VALUE, "tap");

                SendCustomItemListFragment sendProductListFragment;
                sendProductListFragment = new SendCustomItemListFragment();

                Bundle bundle = new Bundle();
                // getName() returns the name handed to the superclass constructor, so the dialog
                // title is "套餐".
                bundle.putString("title", getName());
                sendProductListFragment.setArguments(bundle);
                // The cast requires the host to be a FragmentActivity, because the dialog needs
                // the support fragment manager.
                sendProductListFragment.show(((FragmentActivity) act).getSupportFragmentManager().beginTransaction(), "taocan");
            }
        }
    };


    public TaoCanFuntionItem() {
        super("套餐");
    }

    @Override
    public void setListener(IFunctionSelectedListener listener) {
        this.taocanFunction = listener;
    }

    @Override
    public int getDefIconId() {
        return R.drawable.chatplug_button_taocan;
    }

    @Override
    public IFunctionSelectedListener getListener() {
        return taocanFunction;
    }

    @Override
    public int getType() {
        // Type 3 is also the key TaoCanIMMessage uses to fetch its translator from BellKit and the
        // viewType of TaoCanItemInChatViewHolder.
        return 3;
    }


}
