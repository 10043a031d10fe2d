// Stand-in for the agent SDK's sticky-top parameters: how far below the top a pinned cell stays.
package com.dianping.agentsdk.pagecontainer;

public class SetTopParams {

    public int marginTopHeight;
}
