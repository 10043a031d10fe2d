package com.sankuai.xm.ui.messagefragment;

/**
 * Makes the row fragment of one message type; MessageManager registers one per view type.
 */
public interface MessageInteractFragmentFactory {

    MessageFragment create();
}
