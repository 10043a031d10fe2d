/*
 * The main tabbed screen after sign-in, with workbench, message and mine tabs. onCreate sends one
 * user-info request keyed by the edper token, sends anyone without a token to login, and listens
 * for "versionName" config changes. Each onResume checks the notification prompt and follows a new
 * intent's link once. It also refreshes the message badge and config, may show the update dialog,
 * and registers the in-app push receiver, which onPause unregisters. getUserInfoRequest is
 * non-null only while that request is pending, and is cleared by onRequestFinish, onRequestFailed
 * and onDestroy.
 */
package com.dianping.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.dianping.accountservice.AccountService;
import com.dianping.archive.DPObject;
import com.dianping.configservice.ConfigChangeListener;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiRequestHandler;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.fragment.HomePageFragment;
import com.dianping.fragment.MessageFragment;
import com.dianping.fragment.UserMainFragment;
import com.dianping.model.UserProfile;
import com.dianping.push.AppInnerPushController;
import com.dianping.push.AppInnerPushReceiver;
import com.dianping.utils.JlaPermissionHelper;
import com.dianping.utils.PreferencesUtils;
import com.dianping.utils.RedAlertManager;
import com.dianping.utils.UpdateHelper;
import com.dianping.wedmer.base.WedmerTabActivity;
import com.dianping.wedmer.service.WedAccountStatusService;
import com.dianping.wedmer.service.WedConfigService;
import com.dianping.wedmer.utils.LogoutUtils;
import com.dianping.wedmer.utils.MessageTipHelper;
import com.dianping.wedmer.utils.PushHelper;
import com.dianping.wedmer.widget.WedCustomDialog;
import com.dianping.widget.view.GAHelper;
import com.dianping.widget.view.GAUserInfo;

public class MerchantMainActivity extends WedmerTabActivity implements ConfigChangeListener, MApiRequestHandler {
    public static final String TAG_MESSAGELIST = "messagelist";
    private static final String TAG_WORKBENCH = "workbench";
    private static final String TAG_MINE = "mine";
    /**
     * Non-null only while a user-info request is pending. sendGetUserInfoRequest does nothing
     * while it is set, so at most one such request is in flight.
     */
    private MApiRequest getUserInfoRequest;
    /**
     * Time in milliseconds of the back press that showed the exit toast. Because it starts at 0,
     * the first back press always shows the toast.
     */
    private long lastQuitTime;
    /**
     * Shop id last applied from a workbench link. It starts at -1, so the first such link is
     * applied even when it carries no shopid, which parses to 0.
     */
    private int shopId = -1;
    /**
     * The intent whose data onResume last handled, compared by reference rather than by content.
     */
    private Intent linkIntent;
    private WedAccountStatusService wedAccountStatusService;
    private AppInnerPushReceiver mAppInnerPushReceiver;

    WedConfigService wedConfigService = new WedConfigService(this, mapiService());

    /**
     * Forwards the unread count from MessageTipHelper to the badge on the message tab.
     */
    MessageTipHelper.OnNtifyMessageCountListener onNtifyMessageCountListener = new MessageTipHelper.OnNtifyMessageCountListener() {
        @Override
        public void notify(int msgCount) {
            setTabTip(TAG_MESSAGELIST, msgCount);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sent before wedCheckLogin, so it goes out even when the token is empty; onDestroy aborts
        // it if it is still pending.
        sendGetUserInfoRequest();
        hideTitleBar();

        // finish() does not return early, so the rest of onCreate still runs after a redirect to
        // login.
        wedCheckLogin();
        PushHelper.reportPushToken(null);
        wedAccountStatusService = new WedAccountStatusService(this);
        initFragment();


        PreferencesUtils.putBoolean(this,"HasHui",true);
        // The shop account id is stored as a string built by concatenation.
        PreferencesUtils.putString(this, "shanhui_badge_edper",""+accountService().shopAccountId());

        // Created once and reused; onResume registers it each time and onPause unregisters it.
        mAppInnerPushReceiver = new AppInnerPushReceiver(this);
        // A newer version in the fetched config shows the update dialog (onConfigChange).
        wedConfigService.addListener("versionName", this);
    }
    protected void wedCheckLogin() {
        if (TextUtils.isEmpty(accountService().edper())) {
            LogoutUtils.login(this);
            finish();
        }
    }

    @Override
    public void onAccountSwitched(UserProfile newUserProfile) {
        super.onAccountSwitched(newUserProfile);
        sendGetUserInfoRequest();
        RedAlertManager.getInstance().reloadRedAlertInfo();
    }

    /**
     * Posts the edper token to the login endpoint. onRequestFinish then passes the returned object
     * to accountService().update.
     */
    private void sendGetUserInfoRequest(){
        if(getUserInfoRequest == null){
            getUserInfoRequest = mapiPost(this, "https://apie.wedmer.example/mapi/loginbyedper.mp", "edper", accountService().edper());
            mapiService().exec(getUserInfoRequest, this);
        }
    }

    @Override
    protected void setOnContentView() {
        super.setContentView(com.dianping.android_wedmer_main.R.layout.wedmer_activity_main);
    }

    @Override
    public void onAccountChanged(AccountService accountService) {
    }

    /**
     * For each of the three known tags, sets the title and the analytics page name, then reports a
     * page view with an empty GAUserInfo. Any other tag only reaches super.
     */
    @Override
    public void onTabChanged(String tabId) {
        GAUserInfo gaUserInfo = new GAUserInfo();
        super.onTabChanged(tabId);
        if(TAG_WORKBENCH.equals(tabId)){
            setTitle(com.dianping.android_wedmer_main.R.string.workbench);
            GAHelper.instance().setGAPageName("app_gzt");
            onNewGAPager(gaUserInfo);
        }else if(TAG_MESSAGELIST.equals(tabId)){
            setTitle(com.dianping.android_wedmer_main.R.string.message);
            GAHelper.instance().setGAPageName("app_xx");
            onNewGAPager(gaUserInfo);
        }else if(TAG_MINE.equals(tabId)){
            setTitle(com.dianping.android_wedmer_main.R.string.mine);
            GAHelper.instance().setGAPageName("app_wd");
            onNewGAPager(gaUserInfo);
        }
    }

    @Override
    protected boolean needTitleBarShadow(){
        return false;
    }

    /**
     * Prompts only while notifications are off and the stored next-show time is missing or already
     * past. Missing or zero values pass the `<= 0` test on first launch.
     */
    protected void checkNotificationsEnabled(){
        if (!JlaPermissionHelper.areNotificationsEnabled()){
            Long time = PreferencesUtils.getLong(this,"notifications_enabled_next_show_time");
            //如果是首次加载，立即显示 或者超过显示时间，展示
            if (time <= 0 || time <= System.currentTimeMillis()){
                showRequestDialog();
            }
        }
    }

    /**
     * Both closing paths push the next prompt 604800000 ms ahead (7 × 24 × 3600 × 1000, i.e. seven
     * days). Only the confirm path requests notification permission. Each path logs its own tap
     * event, and the view event is logged after show().
     */
    public void showRequestDialog(){
        WedCustomDialog customDialog = new WedCustomDialog(this);
        customDialog.setLocalDrawable(getResources().getDrawable(com.dianping.android_wedmer_base.R.drawable.show_notification));
        customDialog.setBtnContent("立即开启");
        customDialog.setCustomDialogDismissListener(new WedCustomDialog.OnCustomDialogDismissListener() {
                                                        @Override
                                                        public void onCustomDialogDismiss() {
                                                            GAHelper.instance().contextStatisticsEvent(MerchantMainActivity.this, "dialog_info_open", null, "tap");
                                                            JlaPermissionHelper.requestNotifications();
                                                            PreferencesUtils.putLong(MerchantMainActivity.this,"notifications_enabled_next_show_time",System.currentTimeMillis()+604800000L);
                                                        }

                                                        @Override
                                                        public void onCustomDialogCancel() {
                                                            GAHelper.instance().contextStatisticsEvent(MerchantMainActivity.this, "dialog_info_close", null, "tap");
                                                            PreferencesUtils.putLong(MerchantMainActivity.this,"notifications_enabled_next_show_time",System.currentTimeMillis()+604800000L);
                                                        }
                                                    });
        customDialog.show();
        GAHelper.instance().contextStatisticsEvent(MerchantMainActivity.this, "dialog_info", null, "view");
    }



    /**
     * Acts only on links whose host is the workbench scheme. A missing or non-numeric shopid
     * counts as 0. Example: the first link without shopid gives 0, which differs from -1, so 0 is
     * stored under "showShopId" and the workbench tab is selected. Repeating that link changes
     * nothing here.
     */
    private void refeshShopbar(Uri uri){
        if(uri != null){
            String tagId = uri.getHost();
            // This local shadows the field; the field is updated only when the two differ.
            int shopId;
            if(getString(com.dianping.android_wedmer_main.R.string.wedmer_scheme_workbench).equals(tagId)){
                String showShopId = uri.getQueryParameter("shopid");
                shopId = 0;
                if(showShopId != null) {
                    try {
                        shopId = Integer.valueOf(showShopId);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                if(shopId != this.shopId){
                    this.shopId = shopId;
                    wedAccountStatusService.set("showShopId",this.shopId);
                    // The link host is used directly as the tab tag, so it must equal a tag added
                    // in initFragment.
                    mTabHost.setCurrentTabByTag(tagId);
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Selects the tab named by the link host, but only when the host matches one of the three tab
     * schemes.
     */
    private void tabJump(){
        Intent intent = getIntent();
        if(intent != null && intent.getData() != null){
            String host = intent.getData().getHost();
            if(getString(com.dianping.android_wedmer_main.R.string.wedmer_scheme_workbench).equals(host)
                || getString(com.dianping.android_wedmer_main.R.string.wedmer_scheme_messagelist).equals(host)
                || getString(com.dianping.android_wedmer_main.R.string.wedmer_scheme_mine).equals(host)){
                mTabHost.setCurrentTabByTag(host);
            }
        }
    }

    /**
     * Registers the three tabs. Their tags are the ones onTabChanged, setTabTip and the link
     * handling look up.
     */
    private void initFragment(){
        addTab(TAG_WORKBENCH,com.dianping.android_wedmer_main.R.drawable.wedmer_tab_workbench_selector,com.dianping.android_wedmer_main.R.string.workbench,HomePageFragment.class);
        addTab(TAG_MESSAGELIST,com.dianping.android_wedmer_main.R.drawable.wedmer_tab_message_selector,com.dianping.android_wedmer_main.R.string.message,MessageFragment.class);
        addTab(TAG_MINE,com.dianping.android_wedmer_main.R.drawable.wedmer_tab_mine_selector,com.dianping.android_wedmer_main.R.string.mine,UserMainFragment.class);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d("MerchantMainActivity", "onResume");
        // The notification prompt is checked on every resume; the stored next-show time stops it
        // from repeating.
        checkNotificationsEnabled();
        // A link is followed once, when its intent arrives, so a later resume keeps the user's tab.
        if (getIntent() != linkIntent) {
            linkIntent = getIntent();
            refeshShopbar(getIntent().getData());
            tabJump();
        }
        // Recounts unread messages; the listener field updates the message tab badge.
        MessageTipHelper.instance(this).update(onNtifyMessageCountListener);
        wedConfigService.refresh();

        // Checked after refresh() is called. A changed "versionName" value can also show the
        // dialog later through onConfigChange.
        if(UpdateHelper.instance(wedConfigService).isNeedUpdate()){
            UpdateHelper.instance(wedConfigService).setNotificationLogo(com.dianping.android_wedmer_main.R.drawable.wedmer_icon_logo).showUpdateDialog(this);
        }

        // Registered on every resume to match the unregister in onPause. Any exception is printed
        // and ignored.
        IntentFilter filter = new IntentFilter("com.dianping.dppos.app.inner.push");
        try {
            registerReceiver(mAppInnerPushReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            long time = System.currentTimeMillis();
            if(time - lastQuitTime >= 2000){
                showShortToast("再按一次退出程序");
                lastQuitTime = time;
                return false;
            }else{
                finish();
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigChange(String key, Object from, Object to) {
        UpdateHelper.instance(wedConfigService).checkUpdate(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK && requestCode == 1102){
            String url = data.getStringExtra("url");
            startActivity(url);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            AppInnerPushController.getInstance().removePushView(this);
            unregisterReceiver(mAppInnerPushReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(getUserInfoRequest != null){
            mapiService().abort(getUserInfoRequest, this, true);
            getUserInfoRequest = null;
        }
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        if(request == getUserInfoRequest){
            DPObject userInfo = (DPObject) response.result();
            accountService().update(userInfo);
            getUserInfoRequest = null;
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        if(request == getUserInfoRequest){
            getUserInfoRequest = null;
        }
    }

    @Override
    public void onRequestStart(MApiRequest request) {

    }

    @Override
    public void onRequestProgress(MApiRequest request, int progress, int total) {

    }
}
