/*
 * Registers the "TaoCan" view holder: loadViewHolder appends one model with that key, two layout
 * resources and a holder class named by string.
 */
package com.dianping.parrot.kit.generate;

import com.dianping.communication.R;
import com.dianping.parrot.annotation.model.ViewHolderModel;
import com.dianping.parrot.kit.template.IViewHolder;

import java.util.List;

public class TaoCan_ViewHolder implements IViewHolder {
    @Override
    public void loadViewHolder(List<ViewHolderModel> modelList) {
        // item_send_common_message precedes item_receive_common_message; reordering them would
        // swap which slot each fills.
        modelList.add(ViewHolderModel.build(
"TaoCan",
 R.layout.item_send_common_message,
 R.layout.item_receive_common_message,
"com.dianping.communication.plugins.taocan.TaoCanItemInChatViewHolder"));
    }
}
