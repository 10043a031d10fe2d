/*
 * Hosts a web ad page and connects it to the native ad pipeline. setParam is the entry point: it
 * records the view as its own ad target, builds the page URL with the screen width in dp, and
 * loads it. When the page finishes, the bridge script from a raw resource is injected. The page
 * then sends commands through JavaScript prompts, and onJsPrompt runs them. A delayed task
 * scheduled at page start reports a timeout unless a loadView or fail command arrived first.
 * Progress is published as MidasEvent objects on mEventBus, and success or failure goes to
 * adViewlistener.
 */
package com.soldedor.ad.view.webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dianping.midas.R;
import com.dianping.util.ViewUtils;
import com.soldedor.ad.feedback.event.MidasEvent;
import com.soldedor.ad.view.IMidasAdView;
import com.soldedor.ad.view.IMidasAdViewListener;
import com.soldedor.ad.view.IMidasAdViewScrollListener;
import com.soldedor.ad.view.webview.bridge.MidasJavascriptBridge;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.subjects.Subject;

public class MidasWebView extends WebView implements IMidasAdView {

    private static String TAG="com.dianping.advertisement.view.MidasWebView";
    private IMidasAdView adView = null;
    private String webData;
    /**
     * Set only by TimeOutTaskRunnable when neither flag below is set; while true, every accepted
     * prompt stops and hides the page instead of running its command.
     */
    private boolean timeout = false;
    /**
     * Set by the first loadView command and read by the timeout task, so a page that showed itself
     * in time is not reported as failed.
     */
    private boolean isCalledLoadView = false;
    /**
     * Set by the fail command so the later timeout check does not report a second failure.
     */
    private boolean isCalledFail = false;
    /**
     * Delay in milliseconds between each page start and its timeout check.
     */
    private int maxTime = 5000;
    private TimeOutHandler timeOutHandler = new TimeOutHandler();
	private IMidasAdViewListener adViewlistener;
	protected MidasJavascriptBridge bridge;
	/**
	 * Holds the view only through a weak reference, so a check still queued on timeOutHandler does
	 * not by itself keep the view reachable.
	 */
	private TimeOutTaskRunnable timeoutTask = new TimeOutTaskRunnable(this);	
	private IMidasAdViewScrollListener iMidasAdViewScrollListener;
	private WebSettings settings;
	/**
	 * Guards the loadView branch so onSuccess and the load event fire at most once per view.
	 */
	private boolean isFirstLoadView = false;
	private Subject mEventBus;
	/**
	 * Vertical position of the view in dp, refreshed on layout changes and by
	 * getExposedViewLocation, then attached to feedback and return-back reports.
	 */
	private int modulePosi;
	/**
	 * First feedback string from a doFeedback command with act 2; pageReturnBack reports it only
	 * while it is non-empty.
	 */
	private String feedBacksReturned = "";
	/**
	 * Stays null until setParam loads a page, and isTrustedOrigin rejects every prompt while it is
	 * null.
	 */
	private Uri viewUri;
	
	public static interface ISurveillanceHelper{
		public void addTimeStamp(long timestamp, int timestampCode);
		public void sendLog();
		public boolean isSurveillance();
		public String getRequestId();
	}
	
	
	public MidasWebView(Context context) {
		super(context);
	}
	
	/**
	 * Only the constructors that take maxTime call initView; the other two leave the default
	 * settings, clients and bridge unset.
	 */
	public MidasWebView(Context context, int maxTime) {
		super(context);
		this.maxTime = maxTime;
		initView();
	}
	
	public MidasWebView(Context context, int maxTime, @Nullable ISurveillanceHelper helper) {
		super(context);
		this.maxTime = maxTime;
		initView();
	}
	
	public MidasWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
		
	public void setmEventBus(Subject mEventBus) {
		this.mEventBus = mEventBus;
	}
	

    /**
     * The Runnable runs after the constructor returns, so mEventBus is read at that moment and a
     * bus set right after construction still receives the event.
     */
    private void getRenderViewLocation() {
        post(new Runnable() {
            @Override
            public void run() {
                if (mEventBus != null) {
                    mEventBus.onNext(new MidasEvent("webview_loaded"));
                }
            }
        });
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	super.onLayout(changed, l, t, r, b);
    	// Recomputed only when the bounds changed; location[1] is the screen y in pixels before
    	// conversion to dp.
    	if (changed) {
    		int[] location = new int[2];  
        	this.getLocationOnScreen(location);   
        	modulePosi = ViewUtils.px2dip(this.getContext(), location[1]);
		}
    }
    
    /**
     * Adds the listener's scroll offset to the on-screen y so the position is measured from the
     * top of the scrolled content; a negative offset or no listener returns the last stored value.
     */
    private int getExposedViewLocation() {
    	if (iMidasAdViewScrollListener != null) {
    		int scrollY = iMidasAdViewScrollListener.getScrollY();	
    		if (scrollY >= 0) {
    			int[] location = new int[2];   
        		this.getLocationOnScreen(location);
        		modulePosi = ViewUtils.px2dip(this.getContext(), location[1] + scrollY);
			}	
    	}
    	return modulePosi;
    }
	
	@Override
	protected void onDetachedFromWindow() {
		// The destroy event is published before the superclass detaches the view.
		if (mEventBus != null) {
			mEventBus.onNext(new MidasEvent("destory"));
        }
		super.onDetachedFromWindow();
	}
	
	protected boolean handleJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult result) {
		return false;
	}
	
    private void initView() {
    	// Queues the loaded event first; the remaining steps configure settings and attach the
    	// bridge and both clients.
    	getRenderViewLocation();
    	settings = this.getSettings();
    	settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        this.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        this.setScrollbarFadingEnabled(false);
        setUpJsHandlers();
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        // Together with setFocusable(false), this keeps the ad from taking focus from the
        // surrounding screen.
        this.setDescendantFocusability(WebView.FOCUS_BLOCK_DESCENDANTS);
        this.setFocusable(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        this.setHorizontalScrollBarEnabled(false);
        this.setVerticalScrollBarEnabled(false);
        settings.setDisplayZoomControls(false);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setAppCacheEnabled(false);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        this.setWebChromeClient(new InternalWebChromeClient());
        this.setWebViewClient(new InternalWebViewClient());    
    }
    
	@Override
	public void addAdViewListener(IMidasAdViewListener listener) {
		this.adViewlistener=listener;
	}
	
	@Override
	public void addScrollYListener(IMidasAdViewScrollListener scrollListener) {
		this.iMidasAdViewScrollListener = scrollListener;
	}
	
	@Override
	public void pageReturnBack() {
		// Reports the saved act-2 feedback with act 7 and the last known position when the user
		// comes back to the page.
		if (mEventBus != null && !(TextUtils.isEmpty(feedBacksReturned))) {
			MidasEvent.ReportParam param = new MidasEvent.ReportParam();
			param.mFeedback = feedBacksReturned;
			param.mAct = 7;
			param.modulePosi = modulePosi;
			mEventBus.onNext(new MidasEvent("return_back", param));
		}
	}
		
    private class InternalWebChromeClient extends WebChromeClient {
		
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}
		
		/**
		 * The prompt's defaultValue names a command (getAdData, openUrl, loadView, error, warning,
		 * doFeedback, fail) and message carries its payload. A prompt is handled only when the
		 * message is non-empty and the calling URL's scheme, host and port match viewUri.
		 * Exceptions such as bad JSON or missing keys are printed and dropped. The prompt is
		 * always confirmed and true is returned, so no native dialog is shown.
		 */
		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
				JsPromptResult result) {
			try {
				if (!TextUtils.isEmpty(message) && isTrustedOrigin(url)) {
					if(timeout){
						// The timeout task has already told the listener of the failure.
						((MidasWebView)adView).stopLoading();
						((MidasWebView)adView).setVisibility(GONE);
					}else{	
				        // Pushes the ad data string from setParam to the page's getData bridge
				        // handler.
				        if(defaultValue.equalsIgnoreCase("getAdData")){	        	
				        	if (mEventBus != null) {
								mEventBus.onNext(new MidasEvent("webview_js_get_addata"));
							}
				        	accessBridge();
				        }else if(defaultValue.equalsIgnoreCase("openUrl")){ 
							// The message is the target URL; clearing component and selector
							// leaves resolution to the browsable category, and
							// FLAG_ACTIVITY_NEW_TASK is needed when the view's context is not an
							// Activity.
							String adUrl = message;	
							if (!TextUtils.isEmpty(adUrl)) {
								if (mEventBus != null) {
									mEventBus.onNext(new MidasEvent("webview_open_url"));
								}
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adUrl));
								intent.addCategory(Intent.CATEGORY_BROWSABLE);
								intent.setComponent(null);
								intent.setSelector(null);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					            getContext().startActivity(intent);
							}	
				        }else if(defaultValue.equalsIgnoreCase("loadView")){
				        	// rejects a malformed payload before the view is shown
				        	new JSONObject(message);
				        	// Only the first valid loadView shows the view and reports success;
				        	// later ones are ignored.
				        	if (!isFirstLoadView) {
				        		isFirstLoadView = true;
				        		setVisibility(VISIBLE);				        		
				        		if(adViewlistener!=null){
									adViewlistener.onSuccess(adView);
								}	
								isCalledLoadView = true;
								if (mEventBus != null) {
									mEventBus.onNext(new MidasEvent("webview_load_view"));
								}
							}			        					        	
				        }else if (defaultValue.equalsIgnoreCase("error")) {
       					 // Both desc and info must be present, because getString throws when a key
       					 // is missing and the exception skips the report.
       					 JSONObject object = new JSONObject(message);
      					 String desc = object.getString("desc");
       					 String info = object.getString("info");
       					 if (mEventBus != null && getContext() != null) {
       						 MidasEvent.ReportParam param = new MidasEvent.ReportParam();
        					 param.mErrorDesc = desc;
        					 param.mErrorInfo = info;
							 mEventBus.onNext(new MidasEvent("webview_js_error", param));
        				 }				        
				        }else if (defaultValue.equalsIgnoreCase("warning")) {
       					 JSONObject object = new JSONObject(message);
      					 String desc = object.getString("desc");
       					 String info = object.getString("info");
       					 desc = desc == null ? "" : desc;
       					 info = info == null ? "" : info;
       					 if (mEventBus != null && getContext() != null) {
       						 MidasEvent.ReportParam param = new MidasEvent.ReportParam();
        					 param.mErrorDesc = desc;
        					 param.mErrorInfo = info;
							 mEventBus.onNext(new MidasEvent("webview_js_warning", param));
        				 }				        
				        }else if (defaultValue.equalsIgnoreCase("doFeedback")) {				        	
				        	// act defaults to 0 when absent. Example:
				        	// {"act":2,"feedback":["a","b"]} stores "a" in feedBacksReturned and
				        	// reports act 2 with both strings; a missing or empty array sends no
				        	// event.
				        	int act = 0;
				        	List<String> fbs = new ArrayList<String>();
				        	JSONObject feedbackJb = new JSONObject(message);				        	
				        	if (feedbackJb.has("act")) {
								act = feedbackJb.optInt("act");
							}
							if (feedbackJb.has("feedback")) {
								JSONArray jsonArray = feedbackJb.optJSONArray("feedback");
								if (jsonArray != null) {								
									for (int index = 0 ; index < jsonArray.length(); index++) {
										String feedback = jsonArray.get(index).toString();
										fbs.add(feedback);
									}	
								}
							}
							//do feedback param back event. 
							if (act == 2 && fbs.size() > 0) {
								feedBacksReturned = fbs.get(0);		
							}
							if (mEventBus != null && fbs.size() > 0) {
								MidasEvent.ReportParam param = new MidasEvent.ReportParam();
								param.mAct = act;
								param.mFeedbacks = fbs;
								param.modulePosi = getExposedViewLocation();
								mEventBus.onNext(new MidasEvent("webview_js_feedback", param));
							}
				        }else if(defaultValue.equalsIgnoreCase("fail")){
				        	((MidasWebView)adView).stopLoading();
				        	((MidasWebView)adView).setVisibility(GONE);
				        	if(adViewlistener!=null){
				        		adViewlistener.onFailed(adView);
				        	}
				        	isCalledFail = true;		
				        	if (mEventBus != null) {
				        		mEventBus.onNext(new MidasEvent("webview_js_fail"));
				        	}
				        }
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Confirming releases the page's blocked prompt() call.
			result.confirm(); 
			return true;
		}
	}
    
    
    private class InternalWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			// Every navigation is loaded inside this view rather than being handed to another app.
			webView.loadUrl(url);
			return true;
		}
		
		@Override
		public void onPageStarted(WebView webView, String url, Bitmap favicon) {
			super.onPageStarted(webView, url, favicon);
			// Each page start, including redirects, schedules its own timeout check maxTime
			// milliseconds later.
			timeOutHandler.postDelayed(timeoutTask, maxTime);
		}
		
        @Override
        public void doUpdateVisitedHistory(final WebView view, final String url, final boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
        }
		
		@Override
		public void onPageFinished(WebView webView, String url) {
			super.onPageFinished(webView, url);
			if (getContext() != null && getResources() != null) {
				// The bridge script is injected after every finished page; without it the page
				// cannot send its prompt commands.
				InputStream is = getResources().openRawResource(R.raw.ad_webview_js_bridge);			
				MidasJavascriptBridge.execJavaScript(MidasWebView.this, convertStreamToString(is));
			} else {
				if (adViewlistener != null && adView != null) {
					adViewlistener.onFailed(adView);
				}
			}
			
		}
		
		//在检测到错误都会进行的回调
		@Override
		public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
			// A load error hides the view and reports failure immediately, without waiting for the
			// timeout check.
			super.onReceivedError(webView, errorCode, description, failingUrl);
			((MidasWebView)adView).stopLoading();
        	((MidasWebView)adView).setVisibility(GONE);
        	if(adViewlistener != null){
				adViewlistener.onFailed(adView);
			}
        	if (getContext() != null && mEventBus != null) {
        		mEventBus.onNext(new MidasEvent("webview_received_error"));
			}
		}
		
		@Override
		public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
			super.onReceivedSslError(webView, handler, error);
		}
        
	}
    
	@Override
	public boolean performRender(JSONObject feedbacks) {
		return adView != null ? adView.performRender(feedbacks) : false;
	}
	
	@Override
	public boolean performExposed() {
		// Does nothing before setParam sets adView; when any part is visible, it emits
		// first_exposed and sends the visible rectangle in dp to the page's onScrollEnd handler.
		// Returns true in every case.
		if (adView != null) {
			Rect rect = new Rect();
			if (getLocalVisibleRectPixelAligned4WebView(rect)) {						
				if (mEventBus != null) {
					mEventBus.onNext(new MidasEvent("first_exposed"));
				}					
				JSONObject sizeObj = new JSONObject();
				try {
					sizeObj.put("x", rect.left);
					sizeObj.put("y", rect.top);
					sizeObj.put("width", rect.width());
					sizeObj.put("height", rect.height());
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if (bridge != null) {
					bridge.callHandler("onScrollEnd", sizeObj.toString(), new MidasJavascriptBridge.WVJBResponseCallback() {
						@Override
						public void callback(String data) {}
					});
				}				
			}
		}
		return true;
	}

	@Override
	public void setParam(Bundle intent, Bundle userData, JSONObject jsonObject) {
		// adView must point at this view before any callback uses it as the listener argument.
		this.adView=this;
		DisplayMetrics metric = getResources().getDisplayMetrics();
		// Screen width in dp rounded to the nearest integer: 1080 px at density 2.75 gives 392.7 +
		// 0.5, which casts to 393.
		int width = (int)(metric.widthPixels / metric.density + 0.5);
		webData = intent.getString("adData");
		// Without ad data nothing is loaded and failure is reported at once.
		if (TextUtils.isEmpty(webData)) {
			if (adViewlistener != null) {
				adViewlistener.onFailed(adView);
			}
		} else {
			// viewUri keeps the exact loaded URL so that only prompts from the same scheme, host
			// and port are accepted.
			String urlStr=intent.getString("viewUrl") + "?width=" + width;
			viewUri = Uri.parse(urlStr);
			this.loadUrl(urlStr);
		}
	}
	
	@Override
	public View getView() {
		return this;
	}
	
	private boolean isTrustedOrigin(String url) {
		if (viewUri == null || url == null) {
			return false;
		}
		// getPort returns -1 when no port is written, so a URL that spells out its default port
		// does not match one that omits it.
		Uri uri = Uri.parse(url);
		return TextUtils.equals(uri.getScheme(), viewUri.getScheme())
				&& TextUtils.equals(uri.getHost(), viewUri.getHost())
				&& uri.getPort() == viewUri.getPort();
	}
	
	private void accessBridge(){
		if(bridge!=null){
			// The page's reply is only printed.
			bridge.callHandler("getData", webData,new MidasJavascriptBridge.WVJBResponseCallback() {
				
				@Override
				public void callback(String data) {
						System.out.println("adData callback " + data);
				}
			});
		}
	}
	
	private static class TimeOutTaskRunnable implements Runnable{
		private final WeakReference<MidasWebView> weakModel;
		
		TimeOutTaskRunnable(MidasWebView model) {
			this.weakModel = new WeakReference<MidasWebView>(model);
		}

		@Override
		public void run() {
			// Runs once per page start; failure is reported only if neither loadView nor fail
			// arrived, otherwise the timeout flag is cleared.
			MidasWebView model = weakModel.get();
			if (model != null) {
				if(!model.isCalledLoadView && !model.isCalledFail){
					model.timeout = true;			
					if(model.adViewlistener!=null){
						model.adViewlistener.onFailed(model.adView);					
					}
					if (model.mEventBus != null) {
						model.mEventBus.onNext(new MidasEvent("webview_timeout"));
					}
				}else{
					model.timeout = false;
				}
			}
		}
	}
	
	private static class TimeOutHandler extends Handler {
	}
	
    private String convertStreamToString(InputStream is) {
        String content = "";
        try {
            // The \A delimiter makes the whole stream a single token; an empty stream leaves
            // content as the empty string.
            Scanner scanner = new Scanner(is, "UTF-8").useDelimiter("\\A");
            if (scanner.hasNext()) {
                content = scanner.next();
            }
            is.close();
        } catch (IOException e) {
			e.printStackTrace();
		}
        return content;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On touch down the content is scrolled one pixel down and back, so the final scroll
        // position is unchanged before normal handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int originalScrollY = getScrollY();
            scrollTo(getScrollX(), getScrollY() + 1);
            scrollTo(getScrollX(), originalScrollY);
        }
        return super.onTouchEvent(event);
    }

    /**
     * 初始化JSBridge处理策略
     */
    private void setUpJsHandlers() {
        // The default handler ignores data the page sends without a named handler.
        bridge = new MidasJavascriptBridge(getContext(), this, new UserServerHandler());
    }
    
	/**
	 * Converts the pixel visible rectangle to dp, rounding each edge: bottom 900 px at density
	 * 2.75 gives 327.3 + 0.5, which casts to 327. Returns the visibility flag even when r is null.
	 */
	private boolean getLocalVisibleRectPixelAligned4WebView(Rect r) {
        //get Rect in pixel.
        boolean visible = false;
        Rect rectWV = new Rect();
        visible = getView().getLocalVisibleRect(rectWV);
        if (r != null) {
        	final float density = getContext().getResources().getDisplayMetrics().density;
            //convert to dp in int, adding 0.5 so the (int) cast rounds to the nearest value.
            r.left = (int)((float)rectWV.left/density + 0.5f);
            r.top = (int)((float)rectWV.top/density + 0.5f);
            r.right = (int)((float)rectWV.right/density + 0.5f);
            r.bottom = (int)((float)rectWV.bottom/density + 0.5f);
        }
        return visible;
    }
	
    class UserServerHandler implements MidasJavascriptBridge.WVJBHandler {

        @Override
        public void handle(String data, MidasJavascriptBridge.WVJBResponseCallback jsCallback) {
        }
    }
        
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key first steps back through the ad page's own history and reaches the host
		// only when no history is left.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && canGoBack()) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
