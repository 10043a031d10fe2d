/*
 * Registers the "TipTaoCan" view holder by appending one model with that key, a single layout
 * given twice and the holder class name as a string.
 */
package com.dianping.parrot.kit.generate;

import com.dianping.communication.R;
import com.dianping.parrot.annotation.model.ViewHolderModel;
import com.dianping.parrot.kit.template.IViewHolder;

import java.util.List;

public class TipTaoCan_ViewHolder implements IViewHolder {
    @Override
    public void loadViewHolder(List<ViewHolderModel> modelList) {
        // Both layout arguments are chatitem_taocan_layout, so the two slots share one layout.
        modelList.add(ViewHolderModel.build(
"TipTaoCan",
 R.layout.chatitem_taocan_layout,
 R.layout.chatitem_taocan_layout,
"com.dianping.communication.plugins.tip.SendTaoCanUnitViewHolder"));
    }
}
