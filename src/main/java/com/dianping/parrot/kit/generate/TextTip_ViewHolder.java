/*
 * Registers the "TextTip" view holder by appending a model with that key, one layout used twice
 * and a string holder class name.
 */
package com.dianping.parrot.kit.generate;

import com.dianping.communication.R;
import com.dianping.parrot.annotation.model.ViewHolderModel;
import com.dianping.parrot.kit.template.IViewHolder;

import java.util.List;

public class TextTip_ViewHolder implements IViewHolder {
    @Override
    public void loadViewHolder(List<ViewHolderModel> modelList) {
        // item_tip_text fills both layout arguments, so the two slots render alike.
        modelList.add(ViewHolderModel.build(
"TextTip",
 R.layout.item_tip_text,
 R.layout.item_tip_text,
"com.dianping.communication.plugins.tip.TipTextViewHolder"));
    }
}
