/*
 * Adds a "团购" (group deal) entry to the chat function panel. Its default listener logs a click
 * event and then opens a SendCustomItemListFragment dialog, passing the entry's name as the
 * "title" argument. getType returns 6, the same number TuanIMMessage uses to look up its
 * translator and the view type of TuanItemInChatViewHolder.
 */
package com.dianping.communication.plugins.tuan;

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

@ExtraFunctionItem(linkName = "Tuan")
public class TuanFuntionItem extends AFunction {


public  TuanFuntionItem(){
        super("团购");
        }
/**
 * This default listener is used until setListener replaces it.
 */
private IFunctionSelectedListener tuanFunction = new IFunctionSelectedListener() {
@Override
public void onFunctionSelected(IFunction functionItem, WeakReference<Activity> mActivity) {
        // The activity is held weakly, so it may already be collected; in that case the click does
        // nothing, with no logging and no dialog.
        Activity activity = mActivity.get();
        if(activity!=null){
        GAHelper.instance()
        .contextStatisticsEvent(activity, "function_tuangou_click", "function_tuangou_click", Integer.MAX_VALUE, "tap");
        SendCustomItemListFragment tuanListFragment = new SendCustomItemListFragment();
        Bundle args = new Bundle();
        args.putString("title",getName());
        tuanListFragment.setArguments(args);
        // The cast requires the host to be a FragmentActivity, because the dialog is shown through
        // the support fragment manager under the tag "tuan".
        tuanListFragment.show(((FragmentActivity)activity).getSupportFragmentManager().beginTransaction(),"tuan");
        }
        }
        };
@Override
public void setListener(IFunctionSelectedListener listener) {
        // This replaces the default behaviour outright; passing null leaves getListener returning
        // null.
        this.tuanFunction = listener;
        }

@Override
public int getDefIconId() {
        return R.drawable.chatplug_button_tuan;
        }

@Override
public IFunctionSelectedListener getListener() {
        return tuanFunction;
        }

@Override
public int getType() {
        // The value 6 must stay in step with BellKit's translator index in TuanIMMessage and with
        // the "6" view type of TuanItemInChatViewHolder.
        return 6;
        }
        }
