/*
 * Base RecyclerView holder that binds one MESSAGE to its item view through onBind.
 */
package com.dianping.parrot.kit.commons;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class ViewHolder<MESSAGE> extends RecyclerView.ViewHolder {

    public ViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void onBind(MESSAGE model);

}
