/*
 * Stacks up to two Picasso list views vertically in one ad module: a common view built from the
 * common ad data, then a tab view built from the tab ad data. setData looks up each model's layout
 * JS string by cell name in the template data, then hands the models to updateViews. updateViews
 * creates the child views, counting them in viewNums, and gives all of them one shared listener
 * that counts their successes. When that count reaches viewNums, the outer listener gets onSuccess
 * and a "picasso_loaded" event carries the collected feedback strings. The event bus and slotId
 * are copied into each child when it is created, so they must be set before setData.
 */
package com.soldedor.ad.view.picasso;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dianping.codelog.NovaCodeLog;
import com.dianping.util.ViewUtils;
import com.soldedor.ad.feedback.event.MidasEvent;
import com.soldedor.ad.resource.MidasPicassoJsDataHelper;
import com.soldedor.ad.resource.MidasResourceManager;
import com.soldedor.ad.resource.model.MidasPicassoModel;
import com.soldedor.ad.view.IMidasAdView;
import com.soldedor.ad.view.IMidasAdViewListener;
import com.soldedor.ad.view.IMidasAdViewScrollListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import rx.subjects.Subject;

/**
 * 功能: tab布局模块，纵向排列通用广告视图和tab广告视图。
 */
public class MidasPicassoTabView extends LinearLayout implements IMidasAdView {
    private IMidasAdView adCommonView;
    private IMidasAdView adTabView;
    private IMidasAdViewListener iAdViewListener;
    private IMidasAdViewScrollListener iMidasAdViewScrollListener;
    /**
     * Shared by every child view and rebuilt on each updateViews call, so its success counter
     * starts again at zero.
     */
    private IMidasAdViewListener iAdTabViewListener;
    private Context mContext;
    private Subject mEventBus;
    /**
     * Module top position in dp, cached from the last layout pass and refreshed by
     * getExposedViewLocation; it is sent with the loaded and return-back reports.
     */
    private int modulePosi;
    private List<String> adFeedBacks = new ArrayList<>();
    /**
     * Starts true and is set false by the first child failure; nothing shown sets it back, so
     * later child successes are then ignored.
     */
    private boolean jsRunState = true;
    /**
     * viewNums counts children created with non-empty data, and picassoListNums mirrors how many
     * of them have reported success; a mismatch at detach is logged.
     */
    private int viewNums=0;
    private int picassoListNums = 0;
    private String version;
    private long startTime = 0;
    private boolean isLayout = false;
    private boolean onDetached = false;
    public String slotId = "";
    /**
     * For event id 1, keeps the click data for the return-back report in pageReturnBack and emits
     * a "grid_click" event.
     */
    private MidasPicassoListView.INotificationListener iNotificationListener = new MidasPicassoListView.INotificationListener() {
        @Override
        public void notificationName(int eventId, String schema, String tag, String clickData) {
            if (1 == eventId) {
                feedBacksReturned = clickData;

                if (null != mEventBus) {
                    mEventBus.onNext(new MidasEvent("grid_click"));
                }
            }
        }
    };

    /**
     * Empty until a click notification arrives; while empty, pageReturnBack sends nothing.
     */
    private String feedBacksReturned = "";


    public MidasPicassoTabView(Context context) {
        super(context);
        initAdapter(context);
    }

    public MidasPicassoTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAdapter(context);
    }

    public MidasPicassoTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAdapter(context);
    }

    public void setmEventBus(Subject mEventBus) {
        this.mEventBus = mEventBus;
    }

    /**
     * 获取当前可见view的位置信息
     * @return 位置信息(dp)
     */
    private int getExposedViewLocation() {
        // Without a scroll listener, the cached modulePosi from the last layout is returned
        // unchanged.
        if (iMidasAdViewScrollListener != null) {
            int scrollY = iMidasAdViewScrollListener.getScrollY();
            // A negative scroll value is ignored and the cached value kept; otherwise the view's
            // on-screen top plus the scroll offset, in pixels, is converted to dp.
            if (scrollY >= 0) {
                int[] location = new int[2];
                MidasPicassoTabView.this.getLocationOnScreen(location);
                modulePosi = ViewUtils.px2dip(getContext(), location[1] + scrollY);
            }
        }
        return modulePosi;
    }

    private void getRenderViewLocation() {

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Position is recomputed only when the bounds changed, but isLayout is set on every pass
        // so the detach logs show whether any layout happened.
        if (changed) {
            int[] location = new int[2];
            this.getLocationOnScreen(location);
            modulePosi = ViewUtils.px2dip(getContext(), location[1]);
        }
        isLayout = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mEventBus != null) {
            mEventBus.onNext(new MidasEvent("destory"));
        }
        // Unequal counts mean not every child reported success before detach; the log tag is split
        // by jsRunState so a failed load can be told apart from one still pending.
        if (viewNums != picassoListNums) {
            long useTime = System.currentTimeMillis() - startTime;
            if (jsRunState) {
                NovaCodeLog.e(MidasPicassoTabView.class, "AdPicassoException TabDetached JSTrue", "AdPicasso Tab onDetachedFromWindow viewNums:"+String.valueOf(viewNums)+",picassoListNums:" + String.valueOf(picassoListNums)+",jsState:" + String.valueOf(jsRunState)+",useTime:" + String.valueOf(useTime)+",isLayout:" + String.valueOf(isLayout));
            } else {
                NovaCodeLog.e(MidasPicassoTabView.class, "AdPicassoException TabDetached JSFalse", "AdPicasso Tab onDetachedFromWindow viewNums:"+String.valueOf(viewNums)+",picassoListNums:" + String.valueOf(picassoListNums)+",jsState:" + String.valueOf(jsRunState)+",useTime:" + String.valueOf(useTime)+",isLayout:" + String.valueOf(isLayout));
            }
        }
        // Lets a completion that arrives after detach log itself in the success callback.
        onDetached = true;
        super.onDetachedFromWindow();
    }

    private void initAdapter(Context context) {
        mContext = context;
        // Vertical, so the common view sits above the tab view.
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(Color.WHITE);
        // Start of the elapsed time reported in the detach logs.
        startTime = System.currentTimeMillis();
    }

    @Override
    public void addAdViewListener(IMidasAdViewListener IAdViewListener) {
        iAdViewListener = IAdViewListener;
    }

    @Override
    public void addScrollYListener(IMidasAdViewScrollListener listener) {
        iMidasAdViewScrollListener = listener;
    }

    @Override
    public void setParam(Bundle param, Bundle extraParam, JSONObject extraData) {

    }

    @Override
    public boolean performRender(JSONObject jsonObject) {
        // Always false; rendering happens through setData and updateViews instead.
        return false;
    }

    @Override
    public boolean performExposed() {
        // Exposure is forwarded to each child that exists, and the result is always false whatever
        // the children return.
        if (adCommonView != null) {

            adCommonView.performExposed();
        }

        if (adTabView != null) {
            adTabView.performExposed();
        }

        return false;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void pageReturnBack() {


        // Sends the report with act 7, the stored click feedback and the cached module position.
        if (null != mEventBus && !TextUtils.isEmpty(feedBacksReturned)) {
            MidasEvent.ReportParam reportParam = new MidasEvent.ReportParam();
            reportParam.mFeedback = feedBacksReturned;
            reportParam.mAct = 7;
            reportParam.modulePosi = modulePosi;
            mEventBus.onNext(new MidasEvent("return_back", reportParam));
        }
    }

    public void setData(String tempPkgVer, List<String> listAdShowNames, List<Map<String, Object>> listPicassoAdData, List<MidasPicassoModel> listPicassoCommonAdData) {

        List<Map<String, String>> cellDatas = MidasPicassoJsDataHelper.getJsStrFromTemplets(tempPkgVer, listAdShowNames);

        // With no template data, the template cache and meta info are cleared and an error is
        // logged; no child views are built.
        if (cellDatas == null || cellDatas.size() == 0) {
            MidasPicassoJsDataHelper.clearTemplets();
            MidasResourceManager.setMetaInfoDate(null);
            NovaCodeLog.e(MidasPicassoTabView.class, new StringBuilder().append("AdPicasso CellDatas Exception slotid is ")
                    .append(slotId).toString(),
                    new StringBuilder().append("AdPicasso CellDatas Exception:packageVer is ")
                            .append(tempPkgVer).toString());
        } else {

            //处理广告数据
            List<MidasPicassoModel> listDatas = new ArrayList<MidasPicassoModel>();

            if (listPicassoAdData != null && listPicassoAdData.size() > 0) {
                // Only the "ad_datas" entry of the first map is used, through an unchecked cast.
                listDatas = (List<MidasPicassoModel>) listPicassoAdData.get(0).get("ad_datas");

                for (int u = 0; u < listDatas.size(); u++) {
                    // Each model gets the JS string of the template cell whose name matches its
                    // layout name, or null when none matches.
                    listDatas.get(u).setLayoutJSStr(searchJSDataFromList(listDatas.get(u).getLayoutName(), cellDatas));
                }
            }

            // The common list is read without a null check, so it must be non-null here.
            for (int z = 0; z < listPicassoCommonAdData.size(); z++) {
                String picassoStr = searchJSDataFromList(listPicassoCommonAdData.get(z).getLayoutName(), cellDatas);
                listPicassoCommonAdData.get(z).setLayoutJSStr(picassoStr);
            }

            // With no tab data, listDatas stays an empty list and updateViews builds no tab view.
            updateViews(listDatas, listPicassoCommonAdData, tempPkgVer);
        }
    }

    public void updateViews(final List<MidasPicassoModel> listPicassoAdData, final List<MidasPicassoModel> adCommonDatas, String packageVer) {
        getRenderViewLocation();
        // Both counters are reset before any child is created, because createPicassoView
        // increments viewNums.
        viewNums = 0;
        version = packageVer;
        List<String> feedBacks = new ArrayList<>();
        picassoListNums = 0;
        iAdTabViewListener = new IMidasAdViewListener() {
            int viewListenerNums = 0;

            @Override
            public void onSuccess(IMidasAdView adView) {
                if (jsRunState) {
                    viewListenerNums ++;
                    picassoListNums = viewListenerNums;
                    // Example: common and tab data both present gives viewNums 2; the first
                    // success makes the count 1 and reports nothing, the second makes it 2 and
                    // reports once; a third would give 3 and not report again.
                    if (viewNums == viewListenerNums) {
                        if (iAdViewListener != null) {

                            iAdViewListener.onSuccess(MidasPicassoTabView.this);
                        } else {
                            NovaCodeLog.e(MidasPicassoTabView.class, "AdPicassoException listenerNull", "iAdViewListener is null");
                        }
                        if (mEventBus != null) {
                            MidasEvent.ReportParam reportParam = new MidasEvent.ReportParam();

                            reportParam.mAct = 1;
                            reportParam.mFeedbacks = adFeedBacks;
                            reportParam.modulePosi = modulePosi;
                            mEventBus.onNext(new MidasEvent("picasso_loaded", reportParam));
                            // A load that finishes after the view was detached is logged, tagged
                            // by jsRunState.
                            if (onDetached) {
                                long useTime = System.currentTimeMillis() - startTime;
                                if (jsRunState) {
                                    NovaCodeLog.e(MidasPicassoTabView.class, "AdPicassoException TabDetached Send JSTrue", "AdPicasso Tab onDetachedFromWindow viewNums:"+String.valueOf(viewNums)+",picassoListNums:" + String.valueOf(picassoListNums)+",jsState:" + String.valueOf(jsRunState)+",useTime:" + String.valueOf(useTime)+",isLayout:" + String.valueOf(isLayout));
                                } else {
                                    NovaCodeLog.e(MidasPicassoTabView.class, "AdPicassoException TabDetached Send JSFalse", "AdPicasso Tab onDetachedFromWindow viewNums:"+String.valueOf(viewNums)+",picassoListNums:" + String.valueOf(picassoListNums)+",jsState:" + String.valueOf(jsRunState)+",useTime:" + String.valueOf(useTime)+",isLayout:" + String.valueOf(isLayout));
                                }
                            }

                        } else {
                            NovaCodeLog.e(MidasPicassoTabView.class, "AdPicassoException mEventBusNull", "mEventBus is null");
                        }
                    }
                }
            }

            @Override
            public void onFailed(IMidasAdView adView) {
                // The check comes before the flag is cleared, so only the first failure is logged.
                if (jsRunState) {
                    NovaCodeLog.e(MidasPicassoTabView.class, new StringBuilder().append("AdPicassoException noShow slotid is ")
                            .append(slotId).toString(),
                            new StringBuilder().append("picassoView no show:viewNums is")
                                    .append(viewNums).append(" ,viewListenerNums is ").append(viewListenerNums).toString());
                }
                jsRunState = false;
                if (iAdViewListener != null) {
                    // The outer listener is told on every failure, not only the first.
                    iAdViewListener.onFailed(MidasPicassoTabView.this);
                }
            }
        };
        // Added first, so the common view sits above the tab view.
        if (adCommonDatas != null && adCommonDatas.size() > 0) {
            adCommonView = createPicassoView(adCommonDatas, version);
            addView(adCommonView.getView());
            for (int y = 0; y < adCommonDatas.size(); y++) {
                String[] commonDataFeedBack = adCommonDatas.get(y).getFeedback();
                if (commonDataFeedBack != null) {
                    for (int v = 0; v < commonDataFeedBack.length; v++) {
                        // Empty feedback strings are skipped; common feedbacks are collected
                        // before tab feedbacks.
                        if (!TextUtils.isEmpty(commonDataFeedBack[v])) {
                            feedBacks.add(commonDataFeedBack[v]);
                        }

                    }
                }
            }
        }


            // The tab list is read without a null check; only the first model's feedback is
            // collected, though every model goes to the tab view.
            if (listPicassoAdData.size() > 0) {
                String[] adFeedBacksArray = listPicassoAdData.get(0).getFeedback();
                if (adFeedBacksArray != null) {
                    for (int v = 0; v < adFeedBacksArray.length; v++) {
                        if (!TextUtils.isEmpty(adFeedBacksArray[v])) {
                            feedBacks.add(adFeedBacksArray[v]);
                        }

                    }
                }
                adTabView = createPicassoView(listPicassoAdData, version);
                addView(adTabView.getView());
            }

        // Replaces the list that the success callback reads when it sends the loaded report.
        adFeedBacks = feedBacks;

    }

    /**
     * Wires a new list view to the shared listener, the event bus, the slot id and a position
     * callback, then passes it its data; viewNums is counted only after that and only for
     * non-empty data.
     */
    private IMidasAdView createPicassoView(List<MidasPicassoModel> adDatas, String version) {

        final IMidasAdView adView;
        adView = new MidasPicassoListView(mContext);
        adView.addAdViewListener(iAdTabViewListener);
        ((MidasPicassoListView) adView.getView()).setmEventBus(mEventBus);
        ((MidasPicassoListView) adView.getView()).slotId = slotId;
        ((MidasPicassoListView) adView.getView()).setGerModuleViewPosi(new MidasPicassoListView.GetModuleViewPosi() {
            @Override
            public int gerModuleViewPosi() {
                // Position is computed when the child asks for it, so it reflects the scroll
                // offset at that moment rather than at creation.
                return getExposedViewLocation();
            }
        });
        ((MidasPicassoListView) adView.getView()).updateViews(adDatas, version);
        if (adDatas != null && adDatas.size() > 0) {
            viewNums++;
        }

        return adView;
    }

    /**
     * Returns the JS string of the first cell whose name equals viewName, or null if none does;
     * equals is called on the stored cell name, so viewName may be null.
     */
    private String searchJSDataFromList(String viewName, List<Map<String, String>> listDataChaged) {
        String string = null;
        for (int x = 0; x < listDataChaged.size(); x++) {
            if (listDataChaged.get(x).get("cell_name").equals(viewName)) {
                string = listDataChaged.get(x).get("js_string");
                break;
            }
        }
        return string;
    }
}
