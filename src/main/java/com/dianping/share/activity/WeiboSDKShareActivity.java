/*
 * Shares content to Sina Weibo using a payload left in SinaHelper's static holder, and reports the
 * outcome through SinaHelper's static result listener and an OK result intent with channel and
 * result extras. onCreate takes the holder and starts the share. The Weibo app replies via
 * onNewIntent, which hands the intent to the SDK so it calls onResponse. Each reporting path
 * clears the static listener, so a later share must register a new one.
 */
package com.dianping.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dianping.app.DPActivity;
import com.dianping.share.thirdparty.sinaapi.SinaHelper;
import com.dianping.share.util.ShareUtil;
import com.jla.share.R;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;

public class WeiboSDKShareActivity extends DPActivity implements IWeiboHandler.Response {
    /**
     * Copied from the holder in onCreate before the holder is cleared.
     */
    private String gaUserInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SinaHelper.sWeiboShareHolder == null) {
            ShareUtil.showToast(this, "分享内容为空");
            finish();
        } else {
            // If the Weibo app is missing or the share cannot start, "fail" is reported at once
            // and the activity finishes.
            if (!SinaHelper.isWeiboAppInstalled(this, true) || !SinaHelper.share(this, SinaHelper.sWeiboShareHolder.title, SinaHelper.sWeiboShareHolder.content, SinaHelper.sWeiboShareHolder.bitmap, SinaHelper.sWeiboShareHolder.webUrl)) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("shareChannel", "新浪微博");
                if (SinaHelper.sShareResultListener != null) {
                    SinaHelper.sShareResultListener.onResult("新浪微博", "fail");
                }
                returnIntent.putExtra("shareResult_new", "fail");
                SinaHelper.sShareResultListener = null;
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
            // This still runs after finish() on failure; clearing the holder means a recreated
            // activity takes the empty-content branch.
            this.gaUserInfo = SinaHelper.sWeiboShareHolder.gaUserInfo;
            SinaHelper.sWeiboShareHolder = null;
        }
    }

    @Override
    protected int activityTheme() {
        return R.style.Theme_DianpingNoTitle;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // With no API instance the response is never parsed, so onResponse does not run and the
        // activity stays open.
        IWeiboShareAPI weiboAPI = SinaHelper.getWeiboAPI(this);
        if (weiboAPI != null) {
            weiboAPI.handleWeiboResponse(intent, this);
        }
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("shareChannel", "新浪微博");
        // Codes 0, 1 and 2 map to success, cancel and fail; any other code notifies no listener
        // and leaves shareResult_new unset.
        switch (baseResponse.errCode) {
            case 0: // success
                if (SinaHelper.sShareResultListener != null) {
                    SinaHelper.sShareResultListener.onResult("新浪微博", "success");
                }
                returnIntent.putExtra("shareResult_new", "success");
                break;
            case 1: // cancelled
                if (SinaHelper.sShareResultListener != null) {
                    SinaHelper.sShareResultListener.onResult("新浪微博", "cancel");
                }
                returnIntent.putExtra("shareResult_new", "cancel");
                break;
            case 2: // failed
                if (SinaHelper.sShareResultListener != null) {
                    SinaHelper.sShareResultListener.onResult("新浪微博", "fail");
                }
                returnIntent.putExtra("shareResult_new", "fail");
                break;
        }

        SinaHelper.sShareResultListener = null;
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }
}
