/*
 * Sends a link card into the chat. A click starts LinkActivity with index as the request code.
 * onActivityResult takes the RichCard parcel stored under "richcard" in the result extras and
 * builds a link message from its URL, title, picture URL and content. The message goes to the
 * SessionFragment under R.id.list. onCreate and onSaveInstanceState only call the superclass.
 */
package com.sankuai.xm.ui.sendpanel.plugins;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.activity.LinkActivity;
import com.sankuai.xm.ui.session.SessionFragment;
import com.sankuai.xm.ui.util.IMKitMessageUtils;

/**
 * Plugin交互类，LinkMessage
 */
public class LinkPluginInteractFragment extends AbstractPluginFragment {
    /**
     * Request code shared by the launch and the result check; set through setFragmentIndex.
     */
    private int index;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public String getPluginName() {
        return getResources().getString(R.string.chat_app_plugin_link);
    }

    @Override
    public Drawable getPluginIcon() {
        return getResources().getDrawable(R.drawable.chat_ic_plugin_link_selector);
    }

    @Override
    public void onPluginClick() {
        Intent intent = new Intent(getActivity(), LinkActivity.class);
        startActivityForResult(intent, index);
    }

    @Override
    public void setFragmentIndex(int index) {
        this.index = index;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == index) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                if (!bundle.containsKey("richcard")) {
                    //wrong content
                    return;
                }
                // A key that holds null gives a null card, and then nothing is sent.
                LinkActivity.RichCard richCard = bundle.getParcelable("richcard");

                if (richCard != null) {
                    IMMessage message = IMKitMessageUtils.createLinkMessage(richCard.getLinkUrl(), richCard.getTitle(), richCard.getPictureUrl(), richCard.getContent());
                    // The message is dropped if no session fragment sits under R.id.list.
                    SessionFragment fragment = (SessionFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.list);
                    if (fragment != null) {
                        fragment.sendMessage(message, false);
                    }
                }
            }
        }
    }
}
