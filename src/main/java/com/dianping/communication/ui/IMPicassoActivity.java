package com.dianping.communication.ui;

import com.dianping.base.PicassoFragment;
import com.dianping.base.activity.PicassoActivity;

/**
 * Picasso page of the chat (deposit receipt, order confirmation): the JS bundle "url" and its data
 * ("imBaseInfo" or "messageid") come in the intent extras.
 */
public class IMPicassoActivity extends PicassoActivity {

    @Override
    public PicassoFragment getPicassoFragmentInstance() {
        return new IMPicassoFragment();
    }
}
