// Stand-in for the Weibo share helper: the Weibo SDK is not present, so Weibo counts as not installed and no share is sent.
package com.dianping.share.thirdparty.sinaapi;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.dianping.share.model.ShareResultListener;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;

public class SinaHelper {

    /** The content of the next Weibo share, read once by the share screen. */
    public static WeiboShareHolder sWeiboShareHolder;

    /** Hears the outcome of the current Weibo share. */
    public static ShareResultListener sShareResultListener;

    public static class WeiboShareHolder {
        public String title;
        public String content;
        public Bitmap bitmap;
        public String webUrl;
        public String gaUserInfo;
    }

    /** Always false: without the SDK Weibo can't be reached; tells the user so when showToast is set. */
    public static boolean isWeiboAppInstalled(Context context, boolean showToast) {
        if (showToast) {
            Toast.makeText(context, "未安装微博客户端", Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /** Sends nothing and returns false: there is no Weibo SDK. */
    public static boolean share(Activity activity, String title, String content, Bitmap bitmap, String webUrl) {
        return false;
    }

    /** There is no Weibo SDK entry, so null. */
    public static IWeiboShareAPI getWeiboAPI(Context context) {
        return null;
    }
}
