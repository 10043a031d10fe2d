/*
 * Registers the "Tuan" view holder by appending one model with that key, two layout ids and the
 * holder class name as a string.
 */
package com.dianping.parrot.kit.generate;

import com.dianping.communication.R;
import com.dianping.parrot.annotation.model.ViewHolderModel;
import com.dianping.parrot.kit.template.IViewHolder;

import java.util.List;

public class Tuan_ViewHolder implements IViewHolder {
    @Override
    public void loadViewHolder(List<ViewHolderModel> modelList) {
        // build takes the layouts by position, with the send common-message layout first and the
        // receive one second.
        modelList.add(ViewHolderModel.build(
"Tuan",
 R.layout.item_send_common_message,
 R.layout.item_receive_common_message,
"com.dianping.communication.plugins.tuan.TuanItemInChatViewHolder"));
    }
}
