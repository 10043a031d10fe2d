/*
 * Renders the merchant home screen from the hosting activity's data source and redraws parts of it
 * when that data changes: title, open and unopened module grids, dashboard, banner carousel,
 * pop-up ad, red-dot badges and the layout chosen by business type. The fragment loads no data
 * itself; onCreateView registers one receiver, and each broadcast action it hears calls the
 * matching update method. initView wires the views and then runs the updates once, with
 * updateBusiness before updateBanner so the isShowBanner flag it writes to the data source is set
 * when the banner reads it. The data source also carries adsDlgHided, shared by updateDlgAds and
 * onHiddenChanged to defer or restore the ad dialog. The banner's closed state is kept per shop
 * account in SharedPreferences.
 */
package com.dianping.merchant.main.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.app.MerApplication;
import com.dianping.base.fragment.MerchantFragment;
import com.dianping.dppos.R;
import com.dianping.merchant.main.activity.home.MerchantMainActivity;
import com.dianping.merchant.main.entity.MerchantMainDataSource;
import com.dianping.merchant.main.entity.ModuleEntity;
import com.dianping.merchant.main.entity.OpenBizGridAdapter;
import com.dianping.merchant.main.entity.UnOpenBizGridAdapter;
import com.dianping.merchant.t.consumereceipt.widget.SelectShopLayout;
import com.dianping.utils.BroadcastUtils;
import com.dianping.utils.Environment;
import com.dianping.utils.IntentUtils;
import com.dianping.utils.PXUtils;
import com.dianping.utils.PreferencesUtils;
import com.dianping.utils.RedAlertManager;
import com.dianping.utils.ScreenUtils;
import com.dianping.utils.ViewUtils;
import com.dianping.utils.ZeusIntentUtils;
import com.dianping.widget.AdBanner;
import com.dianping.widget.AdItem;
import com.dianping.widget.BadgeView;
import com.dianping.widget.CustomDialog;
import com.dianping.widget.FullScreenDialog;
import com.dianping.widget.MeasuredGridView;
import com.dianping.widget.NetworkImageView;
import com.dianping.widget.view.GAHelper;
import com.dianping.widget.view.NovaFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by MerchantMainActivity: getRealActivity casts getActivity() to it, and a host of
 * another type throws ClassCastException at the first update.
 */
public class MainHomeFragment extends MerchantFragment {

    private View titleBarView;
    private TextView titleBarText;

    private View digitalContainer;
    private NovaFrameLayout tuanInputLayout;
    private View recordView;
    protected ScrollView scrollContainer;
    /**
     * Set on the first tap of the input area, so the keyboard height is worked out and handed to
     * the activity once per view, after layout has given the views real sizes.
     */
    private boolean hasAdjustKBHeight = false;

    private SelectShopLayout shopSelectView;
    private View unopenBizLayout;
    private MeasuredGridView unopenBizGridView;
    private MeasuredGridView openBizGridView;
    private OpenBizGridAdapter openBizGridAdapter;
    private UnOpenBizGridAdapter unOpenBizGridAdapter;

    private View dashboardView;
    private TextView dashboardText;
    private TextView dashboardTitle;
    private View dianfubaoDashboardView;
    private TextView dianfubaoDashboardText;
    private TextView dianfubaoDashboardTitle;
    private View yingyeDashboardView;
    private TextView yingyeDashboardText;
    private TextView yingyeDashboardTitle;
    private View dashboard;
    private View dashboard_dianfubao;
    private View bannerView;
    private View bannerCloseBtn;
    private AdBanner adBanner;
    private NetworkImageView bizEntryView;
    /**
     * The current pop-up ad dialog. It is kept so that updateDlgAds does not build a second one
     * while it is showing, and so that onHiddenChanged can dismiss it and show it again.
     */
    private Dialog adsDlg;
    private View headerLayout;
    private View qrButton;
    private View envelopeLayout;
    private View envelopeReddot;
    /**
     * Created only when the envelope count is positive. It is set back to null when the count
     * drops, so the next positive count builds a new badge on envelopeLayout.
     */
    private BadgeView mBadge;

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreateView, so broadcasts no longer reach a destroyed
        // fragment.
        getActivity().unregisterReceiver(mainHomeReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        // Registers the nine actions that mainHomeReceiver branches on. An action added here needs
        // a matching branch there, or it is received and ignored.
        BroadcastUtils.registerBroadcast(getActivity(), mainHomeReceiver,
                "com.dianping.dppos.main.BIZ", "com.dianping.dppos.main.DASHBOARD",
                "com.dianping.dppos.main.BANNER", "com.dianping.dppos.main.ADS",
                "com.dianping.dppos.main.MODULE", "com.dianping.merchant.action.RedAlerts",
                "com.dianping.dppos.main.RESET", "com.dianping.dppos.main.HOME",
                "app-merchant-product-ppmfusion:updateRedDot");
        // Inflated with a null parent, so the layout params on the root element are not resolved
        // against a container.
        View rootView = inflater.inflate(R.layout.fragment_main_home, null);
        initView(rootView);
        return rootView;
    }

    /**
     * Looks up and wires the views, then runs the update methods so the screen shows whatever the
     * activity already holds. The update methods use the fields assigned here, so this must finish
     * before any broadcast-driven refresh.
     */
    private void initView(View rootView) {
        qrButton = rootView.findViewById(R.id.qrButton);
        qrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GAHelper.instance().statisticsEvent(getActivity(),
                        "scancode", "tap");
                // A shopId of -1 sends the tap to shop selection instead of the scanner.
                if (MerApplication.instance().shopConfig().shopId() == -1) {
                    IntentUtils.startActivity(getActivity(), "dpmer://selectshop");
                }else {
                    IntentUtils.startActivity(getActivity(), "dpmer://qrscan");
                }
            }
        });
        envelopeLayout = rootView.findViewById(R.id.envelopeLayout);
        envelopeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Updates the envelope alert in RedAlertManager before opening the message list.
                // The updateRedDot call afterwards then redraws the badge from that updated state.
                RedAlertManager.getInstance().updateRedAlert("信封");
                String versionName = Environment.versionName();
                // The message list page receives the app version as a query parameter.
                IntentUtils.startZeusActivity(getActivity(), "http://portal.example/shopportal/app/msglist?appversion=" + versionName);
                GAHelper.instance().statisticsEvent(getRealActivity(),"home_news","tap");
                updateRedDot();
            }
        });
        titleBarView = rootView.findViewById(R.id.titleBar);
        titleBarText = (TextView) titleBarView.findViewById(R.id.titleText);

        headerLayout = rootView.findViewById(R.id.headerLayout);
        bizEntryView = (NetworkImageView) rootView.findViewById(R.id.bizEntryView);
        shopSelectView = (SelectShopLayout) rootView.findViewById(R.id.selectLayout);
        shopSelectView.getShopView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens shop selection with request code 1.
                startActivityForResult("dpmer://selectshop", 1);
            }
        });
        tuanInputLayout = (NovaFrameLayout) rootView.findViewById(R.id.verify);
        recordView = rootView.findViewById(R.id.recordView);
        scrollContainer = (ScrollView) rootView.findViewById(R.id.scrollContainer);

        unopenBizLayout = rootView.findViewById(R.id.unopenBizLayout);
        openBizGridView = (MeasuredGridView) rootView
                .findViewById(R.id.openBizGrid);
        unopenBizGridView = (MeasuredGridView) rootView
                .findViewById(R.id.unopenBizGrid);

        dashboard = rootView.findViewById(R.id.dashboard);
        dashboard_dianfubao = rootView.findViewById(R.id.dashboard_dianfubao);
        dashboardText = (TextView) rootView.findViewById(R.id.dashboardText);
        dashboardTitle = (TextView) rootView.findViewById(R.id.dashboardTitle);
        yingyeDashboardView = rootView.findViewById(R.id.yingye_dashboardLayout);
        yingyeDashboardText = (TextView) rootView.findViewById(R.id.yingye_dashboardText);
        yingyeDashboardTitle = (TextView) rootView.findViewById(R.id.yingye_dashboardTitle);
        dianfubaoDashboardView = rootView.findViewById(R.id.dianfubao_dashboardLayout);
        dianfubaoDashboardText = (TextView) rootView.findViewById(R.id.dianfubao_dashboardText);
        dianfubaoDashboardTitle = (TextView) rootView.findViewById(R.id.dianfubao_dashboardTitle);

        bannerView = rootView.findViewById(R.id.banner_view);
        adBanner = (AdBanner) rootView.findViewById(R.id.banner);
        adBanner.setDotGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        bannerCloseBtn = rootView.findViewById(R.id.banner_close);
        bannerCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GAHelper.instance().statisticsEvent(getRealActivity(), "closebanner", "tap");
                bannerView.setVisibility(View.GONE);
                updateBannerConfig();
            }
        });

        // Takes the digit-entry view owned by the activity's consume-receipt helper and places it
        // in this fragment's input frame. addView throws IllegalStateException if that view
        // already has a parent.
        digitalContainer = getRealActivity().getConsumeReceiptHelper().digitalContainer;
        tuanInputLayout.addView(digitalContainer);
        tuanInputLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The height is measured on the first tap, not in initView, because view heights
                // are 0 before layout. It is the scroll area plus the record view minus 17dp; for
                // example 1000px + 200px - 51px (17dp at density 3) gives 1149px.
                if (!hasAdjustKBHeight) {
                    hasAdjustKBHeight = true;
                    int kbHeight = scrollContainer.getHeight()
                            + recordView.getHeight() - PXUtils.dip2px(getRealActivity(), 17);
                    getRealActivity().setKeyboardHeight(kbHeight);
                }
                // Showing the keyboard also swaps the title bar for the shop selector. The RESET
                // broadcast swaps them back through hideShopSelectLayout.
                getRealActivity().showKeyboard();
                showShopSelectLayout();
            }
        });

        envelopeLayout = rootView.findViewById(R.id.envelopeLayout);
        updateTitleText();
        updateModule();
        updateBusiness();
        updateDashboard();
        updateBanner();
        updateDlgAds();
        updateRedDot();
    }

    /**
     * Shows the shop selector in place of the title bar; hideShopSelectLayout is the exact
     * reverse.
     */
    public void showShopSelectLayout() {
        shopSelectView.setVisibility(View.VISIBLE);
        titleBarView.setVisibility(View.GONE);
    }

    public void hideShopSelectLayout() {
        titleBarView.setVisibility(View.VISIBLE);
        shopSelectView.setVisibility(View.GONE);
    }

    /**
     * Returns null once the activity is finishing, and the methods below check for this before
     * reading the data source.
     */
    public MerchantMainDataSource getDataSource() {
        return isActivityFinish() ? null : getRealActivity().getDataSource();
    }

    public MerchantMainActivity getRealActivity() {
        return (MerchantMainActivity) getActivity();
    }

    /**
     * Runs on the HOME broadcast. It refreshes the selector's shop name and the title, which can
     * change after a new shop is picked.
     */
    public void updateViewWhenResume() {
        shopSelectView.showShopName();
        updateTitleText();
    }

    /**
     * Shows the fixed greeting when there is no data source or the shop name is empty.
     */
    public void updateTitleText() {
        if (getDataSource() != null && !TextUtils.isEmpty(getDataSource().shopName)) {
            titleBarText.setText(getDataSource().shopName);
        } else {
            titleBarText.setText("尊敬的商户，您好");
        }
    }

    /**
     * The first call with data creates each grid adapter around the data source's module list and
     * attaches it. Later calls only notify the adapters, so they redraw from the list objects they
     * were given.
     */
    public void updateModule() {
        updateTitleText();
        if (getDataSource() != null) {
            if (openBizGridAdapter == null) {
                openBizGridAdapter = new OpenBizGridAdapter(getActivity(), getDataSource().openModuleList);
                openBizGridView.setAdapter(openBizGridAdapter);
            } else {
                openBizGridAdapter.notifyDataSetChanged();
            }
            if (unOpenBizGridAdapter == null) {
                unOpenBizGridAdapter = new UnOpenBizGridAdapter(getActivity(), getDataSource().unopenModuleList);
                unopenBizGridView.setAdapter(unOpenBizGridAdapter);
            } else if (unOpenBizGridAdapter.getCount() > 0) {
                unopenBizLayout.setVisibility(View.VISIBLE);
                unOpenBizGridAdapter.notifyDataSetChanged();
            } else {
                unopenBizLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Chooses between two layouts. A non-empty ItemList selects the split layout, with its first
     * item on one side and the top-level Title/Value on the other. Otherwise the single dashboard
     * shows Title/Value. A missing dashboard object hides both.
     */
    public void updateDashboard() {
        if (getDataSource() != null) {
            DPObject dashboardObj = getDataSource().dashboardObj;
            if (dashboardObj != null) {
                String dashboardTitleStr = dashboardObj.getString("Title");
                String dashboardTextStr = dashboardObj.getString("Value");
                String dashboardActionUrl = dashboardObj.getString("ActionUrl");
                DPObject[] dashboards = dashboardObj.getArray("ItemList");
                if (dashboards != null && dashboards.length > 0) {
                    dashboard.setVisibility(View.GONE);
                    dashboard_dianfubao.setVisibility(View.VISIBLE);
                    // Only the first ItemList entry is shown; any further entries are ignored.
                    DPObject itemD = dashboards[0];
                    String itemTitleDianfubao = itemD.getString("Title");
                    String itemTextDianfubao = itemD.getString("Value");
                    String itemUrlDianfubao = itemD.getString("ActionUrl");
                    ViewUtils.showView(dianfubaoDashboardTitle);
                    ViewUtils.showView(dianfubaoDashboardText);
                    ViewUtils.setText(dianfubaoDashboardTitle, itemTitleDianfubao);
                    ViewUtils.setText(dianfubaoDashboardText, itemTextDianfubao);

                    // The URL is stored as a view tag, and the listener reads it at click time, so
                    // each refresh replaces the target the click opens.
                    dianfubaoDashboardView.setTag(R.id.dianfubao_dashboardLayout, itemUrlDianfubao);
                    dianfubaoDashboardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GAHelper.instance().statisticsEvent(getRealActivity(), "dianfubaosy", "tap");
                            String urlD = ((String) v.getTag(R.id.dianfubao_dashboardLayout));
                            ZeusIntentUtils.startActivity(getActivity(), urlD);

                        }
                    });
                    ViewUtils.showView(yingyeDashboardText);
                    ViewUtils.showView(yingyeDashboardTitle);
                    ViewUtils.setText(yingyeDashboardTitle, dashboardTitleStr);
                    ViewUtils.setText(yingyeDashboardText, dashboardTextStr);
                    // The right-hand half is clickable only with a non-empty action URL. Otherwise
                    // the tag and listener are cleared so a URL from an earlier refresh cannot be
                    // opened.
                    if (!TextUtils.isEmpty(dashboardActionUrl)) {
                        yingyeDashboardView.setTag(R.id.yingye_dashboardLayout,
                                dashboardActionUrl);
                        yingyeDashboardView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                GAHelper.instance().statisticsEvent(getRealActivity(), "home", "tap");
                                String url = ((String) v
                                        .getTag(R.id.yingye_dashboardLayout));
                                ZeusIntentUtils.startActivity(getActivity(), url);

                            }
                        });
                    } else {
                        yingyeDashboardView.setTag(R.id.yingye_dashboardLayout, null);
                        yingyeDashboardView.setOnClickListener(null);
                    }
                } else {
                    dashboard.setVisibility(View.VISIBLE);
                    dashboard_dianfubao.setVisibility(View.GONE);
                    // When title and value are both empty, the single dashboard is hidden again
                    // right after being shown. The URL branch below still runs on the hidden view.
                    if (TextUtils.isEmpty(dashboardTitleStr)
                            && TextUtils.isEmpty(dashboardTextStr)) {
                        dashboard.setVisibility(View.GONE);
                    } else {
                        ViewUtils.showView(dashboardText);
                        ViewUtils.showView(dashboardTitle);
                        ViewUtils.setText(dashboardTitle, dashboardTitleStr);
                        ViewUtils.setText(dashboardText, dashboardTextStr);
                    }
                    if (!TextUtils.isEmpty(dashboardActionUrl)) {
                        dashboard.setTag(R.id.dashboard, dashboardActionUrl);
                        dashboard.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                GAHelper.instance().statisticsEvent(getRealActivity(), "home", "tap");
                                String url = ((String) v.getTag(R.id.dashboard));
                                ZeusIntentUtils.startActivity(getActivity(), url);

                            }
                        });
                    } else {
                        dashboard.setTag(R.id.dashboard, null);
                        dashboard.setOnClickListener(null);
                    }

                }
            } else {
                dashboard.setVisibility(View.GONE);
                dashboard_dianfubao.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The banner shows only when four conditions hold: banner data exists, isShowBanner is true
     * (set by updateBusiness), it was not closed within the last RefreshTime hours for this
     * account, and Banners is non-empty.
     */
    public void updateBanner() {
        if (getDataSource() != null) {
            DPObject bannerInfoObj = getDataSource().bannerInfoObj;
            if (bannerInfoObj != null && getDataSource().isShowBanner)//Banner数据不为空且允许显示Banner时
            {
                SharedPreferences settings = getRealActivity()
                        .getSharedPreferences("mainhomebanner",
                                Context.MODE_PRIVATE);
                // The close flag and the close time are keyed by shop account id, so closing the
                // banner under one account leaves it visible for another.
                boolean isClosed = settings.getBoolean(
                        getDataSource().mShopAccountId + "bannerClosed", false);
                // This holds the milliseconds elapsed since the stored close time. With nothing
                // stored, it is the current time minus 0.
                long lastCloseTime = System.currentTimeMillis()
                        - settings.getLong(getDataSource().mShopAccountId
                        + "bannerClosedTime", 0);
                boolean canShow = true;
                // RefreshTime counts hours. With RefreshTime 24 the window is 24*3600*1000 =
                // 86,400,000 ms, so a banner closed 10 hours ago stays hidden and one closed 25
                // hours ago shows again.
                if (isClosed && lastCloseTime < bannerInfoObj.getInt("RefreshTime")
                        * 3600 * 1000) {
                    canShow = false;

                }
                DPObject[] banners = bannerInfoObj.getArray("Banners");
                // 隐藏Banner
                if (banners == null || !canShow || banners.length == 0) {
                    bannerView.setVisibility(View.GONE);
                    return;
                } else {
                    List<AdItem> adItemList = new ArrayList<AdItem>();
                    // 将Banner数据转为AdItem列表
                    for (DPObject banner : banners) {
                        AdItem bannerItem = new AdItem(
                                banner.getString("Image"), banner.getString("Url"));
                        adItemList.add(bannerItem);
                    }
                    adBanner.setData(adItemList);
                    adBanner.startWheel();
                    adBanner.setElementId("shouyebanner");
                    // The container becomes visible only after the carousel has its data and is
                    // started.
                    bannerView.setVisibility(View.VISIBLE);
                    bannerView.requestFocus();
                }

            } else {
                bannerView.setVisibility(View.GONE);
            }
        }
    }

    /***
     * @brief 更新广告弹窗
     */
    public void updateDlgAds() {

        // Skips all work while a dialog is already showing, so repeated ADS broadcasts do not
        // stack dialogs. IsShow must be true and PicUrl non-empty for a dialog to be built.
        if (getDataSource() != null && (adsDlg == null || !adsDlg.isShowing())) {
            DPObject adsContentObj = getDataSource().dlgAdsObj;
            if (adsContentObj != null) {
                String adsContentUrl = adsContentObj.getString("PicUrl");
                if (adsContentObj.getBoolean("IsShow")
                        && !TextUtils.isEmpty(adsContentUrl)) {
                        /*CloseOperation 1:h5页面 2:引导动画*/
                    final int operationType = adsContentObj.getInt("CloseOperation");
                        /*operationParam 如果是h5页面则含url，如果是引导动画则含模块id，例：{"id":2}*/
                    final String operationParam = adsContentObj.getString("OperationParam");
                    // ShowType 1 builds a full-screen image dialog; ShowType 2 builds a dialog
                    // with a background colour and a button. Any other value leaves adsDlg null
                    // and nothing is shown.
                    switch (adsContentObj.getInt("ShowType")) {
                        case 1:
                            adsDlg = new FullScreenDialog(getActivity());
                            ((FullScreenDialog) adsDlg)
                                    .setImageLoadErrorElementId("showerror");
                            ((FullScreenDialog) adsDlg).setImageUrl(adsContentUrl);
                            ((FullScreenDialog) adsDlg)
                                    .setFullScreenDialogDismissListener(new FullScreenDialog.OnFullScreenDialogDismissListener() {

                                        @Override
                                        public void onFullScreenDialogDismiss() {
                                            // Both dialog kinds hand the CloseOperation and
                                            // OperationParam captured above to onAdsDlgDismiss
                                            // when they close.
                                            onAdsDlgDismiss(operationType,operationParam);
                                        }
                                    });
                            GAHelper.instance().statisticsEvent(getActivity(),"mengceng", "view");
                            break;
                        case 2:
                            adsDlg = new CustomDialog(getActivity());
                            ((CustomDialog) adsDlg)
                                    .setDialogBgColor(adsContentObj.getString("BackgroundColour"));
                            ((CustomDialog) adsDlg)
                                    .setImageLoadErrorElementId("showerror");
                            ((CustomDialog) adsDlg).setImageUrl(adsContentUrl);
                            ((CustomDialog) adsDlg).setBtnClickedElementId("tandetail");
                            ((CustomDialog) adsDlg).setBtnContent(adsContentObj
                                    .getString("ButtonText"));
                            ((CustomDialog) adsDlg)
                                    .setCustomDialogDismissListener(new CustomDialog.OnCustomDialogDismissListener() {

                                        @Override
                                        public void onCustomDialogDismiss() {
                                            onAdsDlgDismiss(operationType, operationParam);
                                        }
                                    });
                            GAHelper.instance().statisticsEvent(getActivity(),"showtan", "view");
                            break;
                        default:
                            adsDlg = null;
                            break;
                    }
                    // The dialog is shown at once only when tab index 0 is current. Otherwise
                    // adsDlgHided marks it as pending, and onHiddenChanged shows it when this
                    // fragment is revealed.
                    if (adsDlg != null) {
                        if (getRealActivity().getCurrentIndex() == 0) {
                            adsDlg.show();
                            getDataSource().adsDlgHided = false;
                        } else {
                            getDataSource().adsDlgHided = true;
                        }
                    }

                }
            }
        }
    }

    /**
     * Hiding the fragment dismisses a showing dialog and sets adsDlgHided. Revealing it shows the
     * dialog again only if that flag is set, then clears the flag. A dialog the user closed never
     * sets the flag, so it stays closed.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (adsDlg != null && getDataSource() != null) {
            if (hidden) {
                if (adsDlg.isShowing()) {
                    adsDlg.dismiss();
                    getDataSource().adsDlgHided = true;
                }
            } else {
                if (getDataSource().adsDlgHided) {
                    adsDlg.show();
                    getDataSource().adsDlgHided = false;
                }
            }
        }
    }

    /**
     * Runs the ad's follow-up once the dialog is dismissed. Type 1 opens the JSON's url field;
     * type 2 shakes the open module whose id is given. An empty operation or any other type does
     * nothing, and malformed JSON is only logged.
     */
    private void onAdsDlgDismiss(int type, String operation) {
        if (!TextUtils.isEmpty(operation)) {
            try {
                JSONObject obj = new JSONObject(operation);
                switch (type) {
                    case 1:
                        startActivity((String) obj.optString("url"));
                        break;
                    case 2:
                        if (openBizGridAdapter != null) {
                            // Looks up the module view by the JSON id. optInt yields 0 when id is
                            // absent, so module 0 is looked up in that case.
                            View moduleView = openBizGridAdapter.visibleChildView
                                    .get(obj.optInt("id"));
                            if (moduleView != null) {
                                // Shakes the view horizontally between -8 and +8 pixels, 16 ms per
                                // pass, with 10 repeats that reverse direction each time. That
                                // makes 11 passes, about 176 ms in total.
                                final TranslateAnimation shakeAnim = new TranslateAnimation(
                                        -8, 8, 0, 0);
                                shakeAnim.setDuration(16);
                                shakeAnim.setRepeatCount(10);
                                shakeAnim
                                        .setRepeatMode(Animation.REVERSE);

                                moduleView.setAnimation(shakeAnim);
                                moduleView.startAnimation(shakeAnim);
                            }
                        }
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Routes each registered action to the update for one part of the screen. MODULE also
     * refreshes the red dots, because the dots are written onto the module entities that
     * updateModule displays.
     */
    private BroadcastReceiver mainHomeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String brAction = intent.getAction();
            if (brAction.equals("com.dianping.dppos.main.BIZ")) {
                updateBusiness();
            } else if (brAction.equals("com.dianping.dppos.main.DASHBOARD")) {
                updateDashboard();
            } else if (brAction.equals("com.dianping.dppos.main.ADS")) {
                updateDlgAds();
            } else if (brAction.equals("com.dianping.dppos.main.BANNER")) {

                updateBanner();
            } else if (brAction.equals("com.dianping.dppos.main.MODULE")) {
                updateModule();
                updateRedDot();
            } else if (brAction.equals("com.dianping.merchant.action.RedAlerts")) {
                updateRedDot();
            } else if (brAction.equals("com.dianping.dppos.main.RESET")) {
                hideShopSelectLayout();
            } else if (brAction.equals("com.dianping.dppos.main.HOME")) {
                updateViewWhenResume();
            } else if (brAction.equals("app-merchant-product-ppmfusion:updateRedDot")) {
                // The data extra carries JSON with a moduleName whose alert is updated in
                // RedAlertManager. The dots are redrawn whenever the extra is non-empty, even if
                // parsing failed.
                if (intent != null) {
                    if (!TextUtils.isEmpty(intent.getStringExtra("data"))) {
                        try {
                            JSONObject json = new JSONObject(intent.getStringExtra("data"));
                            String moduleName = json.optString("moduleName");
                            RedAlertManager.getInstance().updateRedAlert(moduleName);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        updateRedDot();
                    }
                }
            }
        }
    };

    /**
     * Redraws the envelope badge from its alert's Content count, then copies each module's alert
     * onto its ModuleEntity and notifies both grids. Open modules get Type and Content; unopened
     * ones get Type only. A module with no alert gets type 0, plus empty content if it is open.
     */
    public void updateRedDot() {
        DPObject res = RedAlertManager.getInstance().checkRedAlertByModuleName("信封");
        if (res != null) {
            int n = 0;
            try {
                // A missing or non-numeric Content leaves n at 0, which removes the badge.
                n = Integer.valueOf(res.getString("Content"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Three badge tiers: 1 to 9 shows the number on the single-digit background, 10 to 99
            // uses the two-digit one, and above 99 shows a "more" background with no text. For
            // example, n=42 shows "42" on reddot_bg_2.
            if (n > 0) {
                if (mBadge == null) {
                    mBadge = new BadgeView(getActivity(),
                            envelopeLayout);
                    mBadge.setTextSize(12.0f);
                    mBadge.setPadding(0, 0, 0, 4);
                    mBadge.setGravity(Gravity.CENTER);
                    mBadge.setTextColor(Color.RED);

                }
                if (n > 99) {
                    mBadge.setBackgroundResource(R.drawable.reddot_bg_more);
                    mBadge.setText("");
                } else {
                    mBadge.setBackgroundResource(n > 9 ? R.drawable.reddot_bg_2
                            : R.drawable.reddot_bg_1);
                    mBadge.setText(String.format("%d", n));
                }
                mBadge.show();
            } else {
                // Hides the badge and drops it, so the next positive count builds a new one.
                if (mBadge != null) {
                    mBadge.hide();
                    mBadge = null;
                }
            }
        } else {
            if (mBadge != null) {
                mBadge.hide();
                mBadge = null;
            }
        }
        if (getDataSource() != null && getDataSource().openModuleList != null) {
            for (ModuleEntity obj : getDataSource().openModuleList) {

                DPObject redDotObj = RedAlertManager.getInstance()
                        .checkRedAlertByModuleName(obj.moduleName);
                if (redDotObj != null) {
                    obj.ssType = redDotObj.getInt("Type");
                    obj.redDotcontent = redDotObj.getString("Content");
                } else {
                    obj.ssType = 0;
                    obj.redDotcontent = "";
                }
            }
        }
        // Notifies the open grid after the entity fields change, so its cells redraw with the new
        // dot state.
        openBizGridAdapter.notifyDataSetChanged();

        if (getDataSource() != null && getDataSource().unopenModuleList != null) {
            for (ModuleEntity obj : getDataSource().unopenModuleList) {

                DPObject redDotObj = RedAlertManager.getInstance()
                        .checkRedAlertByModuleName(obj.moduleName);
                if (redDotObj != null) {
                    obj.ssType = redDotObj.getInt("Type");
                } else {
                    obj.ssType = 0;
                }
            }
        }
        // Same redraw for the unopened grid after its types are updated.
        unOpenBizGridAdapter.notifyDataSetChanged();
    }

    /**
     * Stores HasHui every time, but stores HasMerchant only until the HasMerchant_done preference
     * is set. Without bizObj, uiType stays 0 and the default layout is used.
     */
    public void updateBusiness() {
        int uiType = 0;
        if (getDataSource() != null && getDataSource().bizObj != null) {
            PreferencesUtils.putBoolean(getRealActivity(), "HasHui",
                    getDataSource().bizObj.getBoolean("HasHui"));
            if (!PreferencesUtils.getBoolean(getRealActivity(),
                    "HasMerchant_done", false)) {
                PreferencesUtils.putBoolean(getRealActivity(),
                        "HasMerchant", getDataSource().bizObj
                                .getBoolean("HasMerchant"));
            }
            uiType = getDataSource().bizObj.getInt("Type");

        }
        // Type 1 hides the banner, entry image, header and scan button. Type 2 shows the entry
        // image in their place. Type 0 or any other value shows the header and scan button and
        // allows the banner. In that default case the banner's own visibility is left to
        // updateBanner.
        switch (uiType) {
            case 1:
                if (getDataSource() != null)
                    getDataSource().isShowBanner = false;//控制是否显示广告条
                bannerView.setVisibility(View.GONE);
                bizEntryView.setVisibility(View.GONE);
                headerLayout.setVisibility(View.GONE);
                qrButton.setVisibility(View.GONE);
                break;
            case 2:
                if (getDataSource() != null)
                    getDataSource().isShowBanner = false;
                bannerView.setVisibility(View.GONE);
                bizEntryView.setVisibility(View.VISIBLE);
                headerLayout.setVisibility(View.GONE);
                qrButton.setVisibility(View.GONE);
                configEntryView();
                break;
            case 0:
            default:
                if (getDataSource() != null)
                    getDataSource().isShowBanner = true;
                headerLayout.setVisibility(View.VISIBLE);
                bizEntryView.setVisibility(View.GONE);
                qrButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Reached only for Type 2, which requires bizObj to be non-null. The entry image height is a
     * third of the screen width minus one pixel; a 1080px-wide screen gives 359px.
     */
    private void configEntryView() {
        if (getDataSource() != null) {
            final String bizActionUrl = getDataSource().bizObj
                    .getString("ActionUrl");
            final String bizPicUrl = getDataSource().bizObj.getString("PicUrl");
            bizEntryView.placeholderLoading = R.drawable.main_adbanner_loading;
            bizEntryView.placeholderError = R.drawable.main_adbanner_loadfailure;
            bizEntryView.setImage(bizPicUrl);
            ViewGroup.LayoutParams params = bizEntryView.getLayoutParams();
            params.height = ScreenUtils
                    .getScreenWidthPixels(getRealActivity()) / 3 - 1;
            bizEntryView.setLayoutParams(params);
            bizEntryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click opens the bizObj ActionUrl captured when the entry was configured.
                    ZeusIntentUtils.startActivity(getRealActivity(), bizActionUrl);
                }
            });
        }
    }

    /**
     * Records that the banner was closed now for this shop account; updateBanner compares against
     * this time and RefreshTime. apply writes to disk asynchronously, so the in-memory value is
     * readable at once.
     */
    private void updateBannerConfig() {
        if (getDataSource() != null) {
            SharedPreferences settings = getRealActivity()
                    .getSharedPreferences("mainhomebanner",
                            Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(getDataSource().mShopAccountId + "bannerClosed", true);
            editor.putLong(getDataSource().mShopAccountId + "bannerClosedTime",
                    System.currentTimeMillis());
            editor.apply();
        }
    }

    /**
     * Adds nothing to the parent's resume handling; refreshing on return is done by the HOME
     * broadcast.
     */
    @Override
    public void fragmentResume() {
        super.fragmentResume();
    }

}
