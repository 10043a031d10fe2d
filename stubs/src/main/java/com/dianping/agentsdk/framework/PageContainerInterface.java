// Stand-in for the agent SDK's page container: the view that holds an agent page's cells.
package com.dianping.agentsdk.framework;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface PageContainerInterface<T extends ViewGroup> {

    void onCreate(Bundle savedInstanceState);

    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    void onActivityCreated(Bundle savedInstanceState);

    /** The view the cell manager fills with the agents' cells. */
    T getAgentContainerView();

    void onResume();

    void onPause();

    void onDestroy();
}
