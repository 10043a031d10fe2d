/*
 * Registers the "TipCase" view holder: loadViewHolder appends one model holding that key, a layout
 * for both slots and a holder class named by string.
 */
package com.dianping.parrot.kit.generate;

import com.dianping.communication.R;
import com.dianping.parrot.annotation.model.ViewHolderModel;
import com.dianping.parrot.kit.template.IViewHolder;

import java.util.List;

public class TipCase_ViewHolder implements IViewHolder {
    @Override
    public void loadViewHolder(List<ViewHolderModel> modelList) {
        // chatitem_case_layout is passed for both layout arguments, so either slot uses it.
        modelList.add(ViewHolderModel.build(
"TipCase",
 R.layout.chatitem_case_layout,
 R.layout.chatitem_case_layout,
"com.dianping.communication.plugins.tip.SendCaseUnitViewHolder"));
    }
}
