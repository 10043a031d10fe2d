/*
 * Registers the "Picasso" view holder: loadViewHolder appends a model holding that key, two layout
 * resources and a string holder class name.
 */
package com.dianping.parrot.kit.generate;

import com.dianping.communication.R;
import com.dianping.parrot.annotation.model.ViewHolderModel;
import com.dianping.parrot.kit.template.IViewHolder;

import java.util.List;

public class Picasso_ViewHolder implements IViewHolder {
    @Override
    public void loadViewHolder(List<ViewHolderModel> modelList) {
        // The send common-message layout comes before the receive one, matching build's positional
        // arguments.
        modelList.add(ViewHolderModel.build(
"Picasso",
 R.layout.item_send_common_message,
 R.layout.item_receive_common_message,
"com.dianping.communication.plugins.picasso.PicassoViewHolder"));
    }
}
