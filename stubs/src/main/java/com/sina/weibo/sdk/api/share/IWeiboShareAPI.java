// Stand-in for the Weibo share SDK: the SDK's entry that reads the Weibo app's answer from an intent.
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

public interface IWeiboShareAPI {

    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response);
}
