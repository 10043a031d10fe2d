/*
 * Registers the "Case" view holder by appending a model with that key, two layout resources and
 * the holder class name as a string.
 */
package com.dianping.parrot.kit.generate;

import com.dianping.communication.R;
import com.dianping.parrot.annotation.model.ViewHolderModel;
import com.dianping.parrot.kit.template.IViewHolder;

import java.util.List;

public class Case_ViewHolder implements IViewHolder {
    @Override
    public void loadViewHolder(List<ViewHolderModel> modelList) {
        // The send common-message layout is passed before the receive one; swapping them swaps the
        // slots.
        modelList.add(ViewHolderModel.build(
"Case",
 R.layout.item_send_common_message,
 R.layout.item_receive_common_message,
"com.dianping.communication.plugins.cases.CaseItemInChatViewHolder"));
    }
}
