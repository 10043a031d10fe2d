// Stand-in for the agent SDK's cell states: loading and loading-more states of an agent's cells.
package com.dianping.agentsdk.framework;

public class CellStatus {

    public enum LoadingStatus {
        UNKNOWN, LOADING, DONE, FAILED, EMPTY
    }

    public enum LoadingMoreStatus {
        UNKNOWN, LOADING, DONE, FAILED
    }
}
