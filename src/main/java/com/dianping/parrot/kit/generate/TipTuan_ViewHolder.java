/*
 * Registers the "TipTuan" view holder: loadViewHolder appends a model holding that key, one layout
 * for both slots and a string holder class name.
 */
package com.dianping.parrot.kit.generate;

import com.dianping.communication.R;
import com.dianping.parrot.annotation.model.ViewHolderModel;
import com.dianping.parrot.kit.template.IViewHolder;

import java.util.List;

public class TipTuan_ViewHolder implements IViewHolder {
    @Override
    public void loadViewHolder(List<ViewHolderModel> modelList) {
        // chatitem_tuan_layout fills both layout arguments; each call adds another entry.
        modelList.add(ViewHolderModel.build(
"TipTuan",
 R.layout.chatitem_tuan_layout,
 R.layout.chatitem_tuan_layout,
"com.dianping.communication.plugins.tip.SendTuanUnitViewHolder"));
    }
}
