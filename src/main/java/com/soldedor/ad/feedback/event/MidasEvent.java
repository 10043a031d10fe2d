/*
 * Carries one ad feedback event: a type string, normally one of the constants below, plus at most
 * one payload, either free text or a structured ReportParam, depending on which constructor is
 * used. The event's own fields are set only in the constructors and read through getters.
 * Whichever payload the chosen constructor did not take stays null, so readers must check both.
 */
package com.soldedor.ad.feedback.event;

import com.dianping.archive.DPObject;

import java.util.List;
import java.util.Map;

public class MidasEvent {

    //初始化开始时间
    public static final String START= "start";

    //初始化结束时间 同时打点的为是否surveillance
    public static final String GET_RESPONSE = "get_response";

    // 返回按钮被点击
    public static final String RETURN_BACK = "return_back";

    //渲染时间
    public static final String RENDER= "render";

    //第一次曝光时间
    public static final String FIRST_EXPOSED= "first_exposed";

    //曝光时间
    public static final String EXPOSED = "exposed";

    //点击时间
    public static final String CLICK = "click";

    //发出请求时间
    public static final String SEND_REQUEST = "send_request";

    //销毁时间
    public static final String DESTORY = "destory";

    //加载外链 contentView
    public static final String WEBVIEW_LOADED = "webview_loaded";

    //加载外链 url
    public static final String WEBVIEW_LOAD_VIEW = "webview_load_view";

    // 跳转到newView
    public static final String WEBVIEW_OPEN_URL = "webview_open_url";

    //网页加载发生错误
    public static final String WEBVIEW_RECEIVED_ERROR = "webview_received_error";

    //加载native contentView
    public static final String NATIVE_LOADED = "native_loaded";

    //加载picasso contentView
    public static final String PICASSO_LOADED = "picasso_loaded";

    //控制台错误
    public static final String PICASSO_ERROR_LOG = "picasso_error_log";

    //数据加载完毕
    public static final String DATA_LOADED = "data_loaded";

    //广告反馈
    public static final String WEBVIEW_JS_FEEDBACK = "webview_js_feedback";

    //js方法获取adData
    public static final String WEBVIEW_JS_GET_ADDATA= "webview_js_get_addata";

    //js方法报错
    public static final String WEBVIEW_JS_ERROR= "webview_js_error";

    //js方法失败
    public static final String WEBVIEW_JS_FAIL= "webview_js_fail";

    //js方法不存在
    public static final String WEBVIEW_JS_WARNING= "webview_js_warning";

    //js上报页面超时
    public static final String WEBVIEW_TIMEOUT= "webview_timeout";

    //grid点击
    public static final String GRID_CLICK= "grid_click";


    /**
     * Stored as given; the constructors do not check it against the constants above.
     */
    private String mEventType;

    /**
     * Non-null only when the ReportParam constructor built this event.
     */
    private ReportParam mEventParam;

    /**
     * Non-null only when the String constructor built this event.
     */
    private String mEventInfo;

    /**
     * Mutable group of public report fields with no constructor. Unset fields keep Java defaults
     * (null lists and strings, 0, false), so consumers must handle missing values.
     */
    public static class ReportParam {

        //至少需要
        public List<DPObject> mAds;
        public int mAct;

        //二选一
        public String mErrorMsg;
        public String mErrorInfo;

        //active_status 上报相关
        public int modulePosi;
        public String mRequestId;
        public List<String> monitorUrls;
        /**
         * Holds the surveillance flag that the GET_RESPONSE constant says is recorded with that
         * event.
         */
        public boolean mIsSurveillance;

        //desc
        public String mErrorDesc;

        //feedback
        public List<String> mFeedbacks;
        /**
         * Single feedback value kept beside the mFeedbacks list; nothing here keeps the two
         * consistent.
         */
        public String mFeedback;

        //extra
        public Map<String,String> mExtraAdParams;

    }


    /**
     * Type-only event: both mEventInfo and mEventParam stay null.
     */
    public MidasEvent(String eventType) {
        mEventType = eventType;
    }

    public MidasEvent(String eventType, String msg) {
        mEventType = eventType;
        mEventInfo = msg;
    }

    /**
     * The ReportParam reference is stored as is, so later changes to its public fields show
     * through getmEventParam.
     */
    public MidasEvent(String eventType, ReportParam msg) {
        mEventType = eventType;
        mEventParam = msg;
    }

    public String getmEventType() {
        return mEventType;
    }

    public ReportParam getmEventParam() {
        return mEventParam;
    }

    public String getmEventInfo() {
        return mEventInfo;
    }
}
