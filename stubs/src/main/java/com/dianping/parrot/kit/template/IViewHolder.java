// Stand-in for the chat kit's templates: generated view holder loaders.
package com.dianping.parrot.kit.template;

import com.dianping.parrot.annotation.model.ViewHolderModel;

import java.util.List;

/**
 * A generated class (name ending "_ViewHolder" in the generate package) that adds the view holder
 * model of one message kind.
 */
public interface IViewHolder {
    void loadViewHolder(List<ViewHolderModel> modelList);
}
