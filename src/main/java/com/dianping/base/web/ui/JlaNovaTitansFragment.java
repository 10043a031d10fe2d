package com.dianping.base.web.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.dianping.app.DPActivity;
import com.dianping.titans.js.JsHandlerFactory;
import com.dianping.titans.js.JsHost;
import com.dianping.titans.js.jshandler.JsHandler;
import com.dianping.titans.ui.ComplexButton;
import com.dianping.titans.ui.TitansUIManager;
import com.dianping.titans.widget.BaseTitleBar;
import com.dianping.util.PermissionCheckHelper;
import com.dianping.utils.JlaPermissionHelper;
import com.dianping.webbase.R;
import com.dianping.widget.view.GAHelper;
import com.sankuai.meituan.android.knb.KNBWebCompat;
import com.sankuai.meituan.android.knb.KNBWebFragment;
import com.sankuai.meituan.android.knb.KNBWebManager;
import com.sankuai.meituan.android.knb.listener.AbsOnWebChromeClientListener;
import com.sankuai.meituan.android.knb.listener.AbsOnWebClientListener;
import com.sankuai.meituan.android.knb.listener.NeedWrapUrlListener;
import com.sankuai.meituan.android.knb.listener.OnAnalyzeParamsListener;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply replaceUrlByDebug, which is used only in debug builds to rewrite each URL
 * before loading.
 */
public abstract class JlaNovaTitansFragment extends KNBWebFragment {
    private static final String TAG = JlaNovaTitansFragment.class.getSimpleName();
    /**
     * Assigned only in onCreate's data-URI branch; loadUrl dereferences it, so loadUrl relies on
     * that branch having run.
     */
    private NovaAnalyzeParamsListener analyzeParamsListener;
    private BaseTitleBar mTitleBar;
    /**
     * Looked up in onViewCreated and null before then; loadJs uses it without a null check.
     */
    protected WebView webView;
    /**
     * Last known page URL, written by NovaAnalyzeParamsListener and onPageFinished and returned by
     * getWebUrl when called off the main thread.
     */
    @Deprecated
    protected String url;
    //文件上传用到的变量
    protected ValueCallback<Uri> mUploadMessage;
    /**
     * Pending callback for the array-based chooser path (API 21+); cleared once a result is
     * delivered.
     */
    protected ValueCallback<Uri[]> mUploadCallbackAboveL;
    /**
     * Kept so the permission callback, which runs later, can still build the chooser intent.
     */
    protected WebChromeClient.FileChooserParams mFileChooserParams;
    /**
     * Replaced each time a chooser is built; it is the fallback result when the camera returns no
     * data intent.
     */
    Uri imageUri;
    /**
     * Shared by both chooser paths; onActivityResult passes any other request code to the
     * superclass.
     */
    static final int REQUEST_FILE_CHOOSE = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 去除Nova对url的编码
        if (getArguments() != null) {
            try {
                getArguments().putString("url", URLDecoder.decode(getArguments().getString("url")));
            } catch (Exception e) {

            }
        }

        super.onCreate(savedInstanceState);

        // Setup runs only for activities opened with a data URI; getSchemeParam reads its query
        // parameters.
        if (getActivity() != null && getActivity().getIntent() != null && getActivity().getIntent().getData() != null) {

            // analyze param
            analyzeParamsListener = new NovaAnalyzeParamsListener();
            // The same instance is stored in analyzeParamsListener so loadUrl applies identical
            // rewriting.
            knbWebCompat.setOnAnalyzeParamsListener(analyzeParamsListener);

            // webviewclient
            knbWebCompat.setOnWebViewClientListener(new NovaOnWebViewClientListener());
            knbWebCompat.setOnWebChromeClientListener(new NovaOnWebChromeClientListener());

            //Ga时间统计替换
            knbWebCompat.getWebHandler().setBackPerformClickListener(new ComplexButton.PerformClickListener() {
                @Override
                public void onPerformClick(View v) {
                    // Each back-button tap is recorded as a "back" tap analytics event.
                    GAHelper.instance().contextStatisticsEvent(v.getContext(), "back", null, "tap");
                }
            });

            TitansUIManager titansUIManager = new TitansUIManager();
            knbWebCompat.getWebSettings().setUIManager(titansUIManager);

            // Pages loaded from file URLs get no access to other origins or to other file URLs.
            knbWebCompat.setAllowUniversalAccessFromFileURLs(false);
            knbWebCompat.setAllowFileAccessFromFileURLs(false);

            // The title bar is hidden when the showTitleBar argument is false or the notitlebar
            // scheme parameter is "1" or "true"; an absent parameter yields null, which matches
            // neither.
            if ((getArguments() != null && !getArguments().getBoolean("showTitleBar", true)) || "1".equals(getSchemeParam("notitlebar")) || "true".equals(getSchemeParam("notitlebar"))) {
                knbWebCompat.getWebSettings().invisibleTitleBar();
            }
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    public void refreshWebView() {
        if (webView != null) {
            webView.reload();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // May be null; initTitleBarColor and setTitle check for that.
        mTitleBar = knbWebCompat.getTitleBarHost();
        webView = (WebView) view.findViewById(R.id.layout_webview);
        initTitleBarColor();
        // Downloads are handed to any activity that views the URL, flagged with download=true, and
        // this activity then finishes. If no such activity exists, a toast is posted through the
        // WebView instead.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.putExtra("download", true);
                    startActivity(intent);
                    getActivity().finish();
                } catch (ActivityNotFoundException ex) {
                    if (webView != null) {
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getContext(), "下载失败，请检查是否安装浏览器", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        });
        // In debug builds every URL is wrapped and the compat's params listener is replaced by
        // replaceUrlByDebug; the analyzeParamsListener field still holds the product-param
        // listener that loadUrl uses.
        if (KNBWebManager.isDebug()) {
            KNBWebManager.setNeedWrapUrlListener(new NeedWrapUrlListener() {
                @Override
                public boolean needWrapUrl(String url) {
                    return true;
                }
            });

            knbWebCompat.setOnAnalyzeParamsListener(new OnAnalyzeParamsListener() {
                @Override
                public String appendAnalyzeParams(String url) {
                    return replaceUrlByDebug(url);
                }
            });
        }
    }

    /**
     * Sets all four corner buttons to the orange text colour.
     */
    private void initTitleBarColor() {
        if (mTitleBar != null) {
            mTitleBar.mButtonRR.setTextColor(getActivity().getResources().getColor(R.color.text_color_orange));
            mTitleBar.mButtonRL.setTextColor(getActivity().getResources().getColor(R.color.text_color_orange));
            mTitleBar.mButtonLL.setTextColor(getActivity().getResources().getColor(R.color.text_color_orange));
            mTitleBar.mButtonLR.setTextColor(getActivity().getResources().getColor(R.color.text_color_orange));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_FILE_CHOOSE) {
            // 5.0以上
            if (Build.VERSION.SDK_INT >= 21 && mUploadCallbackAboveL != null) {
                if (resultCode != Activity.RESULT_OK) {
                    // Cancellation still answers the callback with null so the page's file input
                    // request is completed.
                    mUploadCallbackAboveL.onReceiveValue(null);
                } else {
                    //input file
                    if (data == null) {
                        //拍照时可能没有data，自己传一个imageUri
                        mUploadCallbackAboveL.onReceiveValue(new Uri[]{imageUri});
                    } else {
                        // parseResult turns the returned intent into the Uri array the callback
                        // expects.
                        mUploadCallbackAboveL.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                    }
                }
                // Cleared so a later result can't reach a callback that was already answered.
                mUploadCallbackAboveL = null;
            } else if (mUploadMessage != null) {
                if (resultCode != Activity.RESULT_OK) {
                    mUploadMessage.onReceiveValue(null);
                } else {
                    //拍照和相册都是走这一个分支
                    Uri uri = data == null ? imageUri : data.getData();
                    mUploadMessage.onReceiveValue(uri);
                }

                mUploadMessage = null;
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }


    }

    /**
     * Returns "" when there is no data URI and null when the key is absent from its query.
     */
    private String getSchemeParam(String key) {
        return (getActivity() == null || getActivity().getIntent() == null || getActivity().getIntent().getData() == null)
                ? "" : getActivity().getIntent().getData().getQueryParameter(key);
    }

    protected abstract String replaceUrlByDebug(String url);

    public String getWebUrl() {
        // Off the main thread it returns the cached url field instead of asking the web handler.
        return Looper.myLooper() != Looper.getMainLooper() ? url : knbWebCompat.getWebHandler().getUrl();
    }

    public void setTitle(String title) {
        if (mTitleBar != null) {
            mTitleBar.setWebTitle(title);
        }
    }

    public void loadUrl(String url) {
        // Passing the URL through the params listener first adds the product parameter and updates
        // the url field.
        String s = analyzeParamsListener.appendAnalyzeParams(url);
        getWebHandler().loadUrl(s);
    }

    public void loadJs(String url) {
        // From API 23 the script goes to evaluateJavascript without its prefix, e.g.
        // "javascript:f()" runs as "f()". Older versions load the full string as a URL.
        if (Build.VERSION.SDK_INT >= 23) {
            final String token = "javascript:";
            if (url.startsWith(token)) {
                url = url.substring(token.length());
            }
            webView.evaluateJavascript(url, null);
        } else {
            webView.loadUrl(url);
        }

    }

    public void goBack() {
        knbWebCompat.onBackPressed();
    }

    public void ga() {
        ga(getWebUrl());
    }

    public void ga(String url) {
        // Runs only for URLs starting with "http" when the context is a DPActivity. It fills that
        // activity's gaExtra with source data, page name and URL, then assigns a fresh random
        // request id.
        if (!TextUtils.isEmpty(url) && url.startsWith("http") && getContext() != null && getContext() instanceof DPActivity) {
            DPActivity dpActivity = (DPActivity) getContext();
            boolean isConfirm = GAHelper.instance().getUtmAndMarketingSource(dpActivity.gaExtra, dpActivity.getIntent().getData());
            GAHelper.instance().setGAPageName(dpActivity.getPageName());
            dpActivity.gaExtra.url = url;
            GAHelper.instance().setRequestId(getContext(), UUID.randomUUID().toString(), dpActivity.gaExtra, isConfirm);
        }
    }

    public String getPageName() {
        return "web";
    }

    public class NovaAnalyzeParamsListener implements OnAnalyzeParamsListener {
        @Override
        public String appendAnalyzeParams(String url) {
            if (url != null) {
                Uri temp = Uri.parse(url);
                if (TextUtils.isEmpty(temp.getQueryParameter("product"))) {
                    url = temp.buildUpon().appendQueryParameter("product", "dpapp").build().toString();
                }
            }
            // Stored even when null, so getWebUrl off the main thread then returns null.
            JlaNovaTitansFragment.this.url = url;
            return url;
        }
    }

    public class NovaOnWebViewClientListener extends AbsOnWebClientListener {
        @Override
        public boolean shouldOverrideUrlLoading(String url) {
            if (url.startsWith("js://_")) {
                try {
                    Field mDelegate = KNBWebCompat.class.getDeclaredField("mDelegate");
                    mDelegate.setAccessible(true);
                    JsHost jsHost = (JsHost) mDelegate.get(knbWebCompat);
                    JsHandler jsHandler = JsHandlerFactory.createJsHandler(jsHost, url);
                    if (jsHandler != null) {
                        jsHandler.doExec();
                        jsHost.putJsHandler(jsHandler);
                    }
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                return true;
            } else if (url.startsWith("http") || url.startsWith("file:///")) {
                return false;
            } else {
                // Other schemes open in an external activity; if starting it throws, false lets
                // the WebView try the URL.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
        }

        @Override
        public void onPageStarted(String url, Bitmap favicon) {
            // Every page start is reported to analytics with that page's URL.
            ga(url);
        }

        @Override
        public void onPageFinished(String url) {
            super.onPageFinished(url);

            // Records the URL after the superclass has handled the finished page.
            JlaNovaTitansFragment.this.url = url;
        }

        @Override
        public void onReceivedSslError(SslErrorHandler handler, SslError error) {
            // Any SSL error cancels the load rather than proceeding.
            handler.cancel();
        }

    }

    /**
     * 创建选择器 (上传文件功能)
     */
    class CreateChooser {

        /**
         * 创建默认的选择器
         *
         * @return 默认的选择器
         */
        public Intent createDefaultOpenableIntent(Intent contentSelectionIntent, String acceptType) {
            // Create and return a chooser with the default OPENABLE
            // actions including the camera, camcorder and sound
            // recorder options.

            if (contentSelectionIntent == null) {
                contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                if (!TextUtils.isEmpty(acceptType)) {
                    contentSelectionIntent.setType(acceptType);
                } else {
                    contentSelectionIntent.setType("*/*");
                }
            }

            // Camera, camcorder and sound recorder appear as extra choices beside the content
            // picker, which is the chooser's main intent. Building the camera intent also replaces
            // imageUri.
            Intent chooserIntent = createChooserIntent(createCameraIntent(), createCamcorderIntent(), createSoundRecorderIntent());
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);

            return chooserIntent;
        }

        /**
         * 包装多个Intent为一个Chooser
         *
         * @param intents 用户可以选择的 intents
         * @return Chooser
         */
        private Intent createChooserIntent(Intent... intents) {
            Intent chooser = new Intent(Intent.ACTION_CHOOSER);
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
            // The title text comes from the web library's string resources.
            chooser.putExtra(Intent.EXTRA_TITLE, getString(com.sankuai.meituan.android.knb.R.string.image_chooser));
            return chooser;
        }

        private Intent createCameraIntent() {
            File sdcard = Environment.getExternalStorageDirectory();
            if (sdcard != null) {
                File sdcardDir = new File(sdcard, "Pictures");
                if (!sdcardDir.exists()) {
                    sdcardDir.mkdirs();
                }
            }
            // The photo path is the storage root plus "IMG_", the current millis and ".jpg", e.g.
            // IMG_123.jpg.
            File uri = new File(sdcard + File.separator + "IMG_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
            // Stored on the fragment so onActivityResult can return it when the camera gives back
            // no data.
            imageUri = Uri.fromFile(uri);
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            return cameraIntent;
        }

        private Intent createCamcorderIntent() {
            return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        }

        private Intent createSoundRecorderIntent() {
            return new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
        }
    }

    public class NovaOnWebChromeClientListener extends AbsOnWebChromeClientListener {
        //上传文件用到的工具类
        CreateChooser createChooser = new CreateChooser();

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // Both are saved before the permission check because the grant callback may run later.
            mUploadCallbackAboveL = valueCallback;
            mFileChooserParams = fileChooserParams;
            if (!JlaPermissionHelper.hasStorageCameraPermission()) {
                JlaPermissionHelper.requestStorageCameraPermission(new PermissionCheckHelper.PermissionCallbackListener() {
                    @Override
                    public void onPermissionCheckCallback(int requestCode, String[] permissions, int[] grantResults) {
                        // The chooser opens only when the first three grant results are all
                        // granted; otherwise the callback gets null and is cleared.
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                                && grantResults[1] == PackageManager.PERMISSION_GRANTED
                                && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                            startActivityForResult(createChooser.createDefaultOpenableIntent(mFileChooserParams.createIntent(), ""), REQUEST_FILE_CHOOSE);
                        } else {
                            try {
                                // Cleared even if answering throws, so no stale callback remains.
                                mUploadCallbackAboveL.onReceiveValue(null);
                                mUploadCallbackAboveL = null;
                            } catch (Throwable e) {
                                mUploadCallbackAboveL = null;
                            }
                        }
                    }
                });
            } else {
                startActivityForResult(createChooser.createDefaultOpenableIntent(mFileChooserParams.createIntent(), ""), REQUEST_FILE_CHOOSE);
            }
            // Returning true claims the request, so the callback must be answered by
            // onActivityResult or the denial branch.
            return true;
        }

        @Override
        public boolean onFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            // Legacy single-file path: acceptType filters the content picker, and the result
            // arrives via mUploadMessage.
            mUploadMessage = uploadMsg;
            //处理上传文件的流程
            Intent i = createChooser.createDefaultOpenableIntent(null, acceptType);
            startActivityForResult(i, REQUEST_FILE_CHOOSE);
            return true;
        }
    }

    public void replaceTitleBar(BaseTitleBar baseTitleBar) {
        knbWebCompat.getWebHandler().replaceTitleBar(baseTitleBar);
    }

    public boolean canGoBack() {
        return knbWebCompat.getWebHandler().canGoBack();
    }

    public boolean isActivated() {
        // True only while attached to an activity that isn't finishing and while this fragment is
        // visible.
        return getActivity() != null && !getActivity().isFinishing() && this.isVisible();
    }

    public void publish(String action) {
        // Publishes {"action": action}; if the put fails, the empty object is still published.
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("action", action);
        } catch (JSONException e1) {

        }
        publish(jsonData);
    }

    public void publish(JSONObject jsonData) {
        JsHandlerFactory.publish(jsonData);
    }
}
