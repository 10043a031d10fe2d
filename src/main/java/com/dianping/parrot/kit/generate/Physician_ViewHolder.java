/*
 * Registers the "Physician" view holder by appending a model with that key, two layout ids and the
 * holder class name as a string.
 */
package com.dianping.parrot.kit.generate;

import com.dianping.communication.R;
import com.dianping.parrot.annotation.model.ViewHolderModel;
import com.dianping.parrot.kit.template.IViewHolder;

import java.util.List;

public class Physician_ViewHolder implements IViewHolder {
    @Override
    public void loadViewHolder(List<ViewHolderModel> modelList) {
        // The layouts are positional: item_send_common_message goes first and
        // item_receive_common_message second.
        modelList.add(ViewHolderModel.build(
"Physician",
 R.layout.item_send_common_message,
 R.layout.item_receive_common_message,
"com.dianping.communication.plugins.physician.PhysicianChatViewHolder"));
    }
}
