// Stand-in for the smart-routing message of the shark tunnel; what 1 carries the raced route list.
package com.dianping.nvnetwork.tunnel2;

public class SmartRoutingMsg {
    public int what;
    public Object object;
}
