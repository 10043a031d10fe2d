// Stand-in for the view-pager indicator library bundled with the chat kit: the kit's name for the indicator interface the IM UI already defines.
package com.sankuai.xm.chatkit.widget.viewpagerindicator;

/**
 * Page indicator of the chat kit panels, the same interface as com.sankuai.xm.ui.view.PageIndicator.
 */
public interface PageIndicator extends com.sankuai.xm.ui.view.PageIndicator {
}
