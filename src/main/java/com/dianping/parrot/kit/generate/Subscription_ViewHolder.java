/*
 * Registers the "Subscription" view holder by appending one model with that key, two layout ids
 * and the holder class name as a string.
 */
package com.dianping.parrot.kit.generate;

import com.dianping.communication.R;
import com.dianping.parrot.annotation.model.ViewHolderModel;
import com.dianping.parrot.kit.template.IViewHolder;

import java.util.List;

public class Subscription_ViewHolder implements IViewHolder {
    @Override
    public void loadViewHolder(List<ViewHolderModel> modelList) {
        // The send common-message layout is passed first and the receive one second; build reads
        // them by position.
        modelList.add(ViewHolderModel.build(
"Subscription",
 R.layout.item_send_common_message,
 R.layout.item_receive_common_message,
"com.dianping.communication.plugins.subscription.SubscriptionViewHolder"));
    }
}
