// Stand-in for the agent SDK's row click contract.
package com.dianping.agentsdk.framework;

import android.view.View;

public interface ItemClickInterface {

    interface OnItemClickListener {
        void onItemClick(View view, int section, int row);
    }

    OnItemClickListener getOnItemClickListener();
}
