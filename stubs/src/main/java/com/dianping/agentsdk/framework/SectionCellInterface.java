// Stand-in for the agent SDK's cell contract: an agent's cells as sections of rows of typed views.
package com.dianping.agentsdk.framework;

import android.view.View;
import android.view.ViewGroup;

public interface SectionCellInterface {

    int getSectionCount();

    int getRowCount(int section);

    int getViewType(int section, int row);

    int getViewTypeCount();

    View onCreateView(ViewGroup parent, int viewType);

    void updateView(View view, int section, int row, ViewGroup parent);
}
