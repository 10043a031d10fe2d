// Stand-in for the agent SDK's section links: whether a section joins the one before or after it.
package com.dianping.agentsdk.framework;

public class LinkType {

    public enum Next {
        DEFAULT, LINK_TO_NEXT, DISABLE_LINK_TO_NEXT
    }

    public enum Previous {
        DEFAULT, LINK_TO_PREVIOUS, DISABLE_LINK_TO_PREVIOUS
    }
}
