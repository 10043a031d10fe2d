/*
 * Shows the merchant app's "my" tab: an account label and avatar in the header, a row of navigator
 * entries, and grouped tables of items, all built from a module list the server returns.
 * requestMyModule starts the fetch. onRequestFinish and onRequestFailed tell the three request
 * kinds apart by comparing the callback's request with the request fields, and each field is
 * cleared once its request ends. Clicks are routed through the ModuleEntity stored as a view tag,
 * leading to a phone URI, an update check, or an app scheme. An avatar change goes from the album
 * picker to onActivityResult, then a multipart upload, then a profile-update POST, and finally
 * updateAvatar.
 */
package com.dianping.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.accountservice.AccountListener;
import com.dianping.accountservice.AccountService;
import com.dianping.android_wedmer_mine.R;
import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.app.DPApplication;
import com.dianping.app.Environment;
import com.dianping.archive.DPObject;
import com.dianping.base.fragment.MerchantFragment;
import com.dianping.base.widget.BadgeView;
import com.dianping.dataservice.StringInputStream;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiFormInputStream;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.entity.ModuleEntity;
import com.dianping.imagemanager.DPNetworkImageView;
import com.dianping.util.ChainInputStream;
import com.dianping.utils.ImageUtils;
import com.dianping.utils.RedAlertManager;
import com.dianping.utils.UpdateHelper;
import com.dianping.wedmer.service.WedConfigService;
import com.dianping.wedmer.utils.SchemeUtils;
import com.dianping.widget.LoadingErrorView;
import com.dianping.widget.NetworkSingleItem;
import com.dianping.widget.TableHeader;
import com.dianping.widget.TableView;
import com.dianping.widget.UserProfileVerticalItem;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 * One onClick serves the reload view, the header label and arrow, and every generated entry; the
 * MerchantFragment base supplies mapiService, accountService, toasts, the progress dialog and the
 * request callbacks.
 */
public class UserMainFragment extends MerchantFragment implements View.OnClickListener
{
    // The application context: the fragment has no activity yet when its fields are set.
    WedConfigService wedConfigService = new WedConfigService(DPApplication.instance(), mapiService());

    /**
     * 账号类型 - 店主
     */
    private static final int ACCOUNT_TYPE_MANAGER = 0;
    /**
     * 账号类型，下属
     */
    private static final int ACCOUNT_TYPE_SHOP    = 1;

    /**
     * Has a label in ACCOUNT_NAME but no icon of its own; updateView shows ACCOUNT_ICON[1] for
     * this type because its value is above zero.
     */
    private static final int ACCOUNT_TYPE_UNAUTH  = 2;

    /**
     * Index 0 is the owner icon; updateView picks index 1 for every positive account type.
     */
    private static final int[] ACCOUNT_ICON = {
            R.drawable.dpgj_my_icon_manager,
            R.drawable.dpgj_my_icon_xiashu,
    };
    /**
     * Indexed by the ACCOUNT_TYPE_* values 0 to 2; updateView checks bounds, so any other type
     * gets an empty label.
     */
    private static final int[] ACCOUNT_NAME = {
            R.string.manager_account,
            R.string.subordinate_account,
            R.string.Unauthenticated_account,
    };

    /**
     * Child 0 is kept across rebuilds; addItemList appends one TableView per item group after it.
     */
    public  LinearLayout mUserLayoutView;
    /**
     * Holds navigator entries, each followed by a 1-pixel divider view.
     */
    private LinearLayout mUserNavigatorList;
    /**
     * Set in updateView, not initView, so updateAvatar does nothing until a module answer has
     * arrived.
     */
    private DPNetworkImageView mIvAvatar;
    private View mTableView;
    private View mLoadingView;
    private LoadingErrorView mErrorView;

    /**
     * Caps the navigator row at three entries, however many the server sends.
     */
    private static final int   NAVIGATOR_LIST_MAX    = 3;
    private static final int   NAVIGATOR_LIST_MIN    = 1;
    /**
     * Each request field is non-null only while its request is in flight; the callbacks match on
     * identity, and requestMyModule uses a null field as its "not busy" test.
     */
    private MApiRequest        mMyModuleRequest;
    private MApiRequest        mUpdateProfileRequest;
    private BasicMApiRequest   mUploadAvatarRequest;
    /**
     * Image URL from the upload answer, kept between the two avatar requests so the profile
     * update's success can show it.
     */
    private String tempFace;

    /**
     * Request code that onActivityResult matches to recognise the album pick.
     */
    public static final int REQUEST_OPEN_ALBUM = 101;

    /**
     * Both events refetch the module list; requestMyModule does nothing while a fetch is already
     * running. The listener is registered only while the tab's view exists.
     */
    public final AccountListener mAccountListener = new AccountListener() {
        public void onAccountChanged(AccountService sender) {
            requestMyModule();
        }

        public void onProfileChanged(AccountService sender) {
            requestMyModule();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // With a null parent, the layout root's own layout params are not applied.
        View view = inflater.inflate(R.layout.fragment_main_user, null);
        // Must run before requestMyModule, which touches mErrorView and mLoadingView that initView
        // assigns.
        initView(view);
        requestMyModule();
        accountService().addListener(mAccountListener);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // On first creation there is no saved bundle, so one is made to carry the page name into
        // the base onCreate.
        if(savedInstanceState == null)
            savedInstanceState = new Bundle();
        savedInstanceState.putString("pageName", "app_my");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // The module answer and the account listener serve only this view; onCreateView asks again
        // and adds the listener when the tab comes back.
        if (mMyModuleRequest != null)
        {
            mapiService().abort(mMyModuleRequest, this, true);
            mMyModuleRequest = null;
        }
        accountService().removeListener(mAccountListener);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Aborts all three kinds, so upload and profile callbacks cannot arrive after the fragment
        // is gone; nulling the fields means no later response matches them.
        if (mMyModuleRequest != null)
        {
            mapiService().abort(mMyModuleRequest, this, true);
            mMyModuleRequest = null;
        }

        if (mUpdateProfileRequest != null) {
            mapiService().abort(mUpdateProfileRequest, this, true);
            mUpdateProfileRequest = null;
        }

        if (mUploadAvatarRequest != null)
        {
            mapiService().abort(mUploadAvatarRequest, this, true);
            mUploadAvatarRequest = null;
        }

        super.onDestroy();
    }

    public void requestMyModule()
    {
        // While a fetch is running a second call does nothing, so account events and reload clicks
        // never stack requests.
        if (mMyModuleRequest == null)
        {
            mErrorView.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.VISIBLE);

            // The cache is disabled, so every call reaches the server and an account switch always
            // brings fresh modules.
            mMyModuleRequest = mapiGet("https://mapi.dianping.com/mapi/dpwedmer/wedmymodule.bin", this, CacheType.DISABLED);
            mapiService().exec(mMyModuleRequest, this);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onRequestFinish(MApiRequest mApiRequest,
                                MApiResponse mApiResponse){
        // With no activity only the module field is cleared; the upload and profile fields keep
        // their request until onDestroy aborts them.
        if (getActivity() == null)
        {
            mMyModuleRequest = null;
            return;
        }
        // Responses are dispatched by comparing the request with each field, in the order module,
        // upload, profile.
        if (mApiRequest == mMyModuleRequest)
        {
            DPObject result = (DPObject)mApiResponse.result();
            String shopAccountName  = result.getString("ShopAccountName");
            int shopAccountType     = result.getInt("ShopAccountType");
            // A null or empty server name falls back to the logged-in account name.
            if(shopAccountName == null || shopAccountName.isEmpty()){
                shopAccountName = accountService().accountName();
            }
            DPObject[] ItemList         = result.getArray("ItemList");
            DPObject[] NavigatorList    = result.getArray("NavigatorList");
            DPObject shopAccountProfile    = result.getObject("ShopAccountProfile");

            updateView(shopAccountName, shopAccountType, ItemList, NavigatorList, shopAccountProfile);

            // Cleared after the view is built, which lets requestMyModule start a new fetch.
            mMyModuleRequest = null;
        } else if(mUploadAvatarRequest == mApiRequest){
            // Cleared first so a new upload can start even if parsing below fails.
            mUploadAvatarRequest = null;
            DPObject result = (DPObject)mApiResponse.result();
            String message = result.getString("Message");
            // An empty Message counts as failure; otherwise Message is JSON carrying picId and
            // image.
            if(TextUtils.isEmpty(message)) {
                dismissProgressDialog();
                showToast("上传头像失败");
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    // optInt gives 0 and optString gives "" when a key is absent, so missing
                    // fields do not throw here.
                    int facepicid = jsonObject.optInt("picId");
                    tempFace = jsonObject.optString("image");
                    // Sends only the encoded path of the image URL, without scheme and host; the
                    // progress dialog stays up until this second request ends.
                    mUpdateProfileRequest = BasicMApiRequest.mapiPost("https://apie.dianping.com/merchant/index/updateshopaccountprofile.mp", new String[]{"facepicid",String.valueOf(facepicid),"face",Uri.parse(tempFace).getEncodedPath()});
                    mapiService().exec(mUpdateProfileRequest, this);
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissProgressDialog();
                    showToast("上传头像失败");
                }
            }
        } else if(mUpdateProfileRequest == mApiRequest){
            // The profile update finished, so the avatar view now shows the image kept from the
            // upload answer.
            mUpdateProfileRequest = null;
            dismissProgressDialog();
            showToast("修改头像成功");
            updateAvatar(tempFace);
        }
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        // The base class handles the failure first; this method then updates this tab's own views.
        super.onRequestFailed(mApiRequest, mApiResponse);
        if (getActivity() == null)
        {
            mMyModuleRequest = null;
            return;
        }

        if (mApiRequest == mMyModuleRequest)
        {
            // The header label is built locally: the account service's user type is mapped, then
            // updateView gets null lists, which shows the error view.
            int accountType = accountService().userType();
            accountType = changeToMyAccountType(accountType);
            updateView(accountService().accountName(), accountType, null, null, null);
            mMyModuleRequest = null;
        } else if (mUploadAvatarRequest == mApiRequest) {
            // Clears the field so the next album pick can upload again, then shows the failure
            // toast.
            mUploadAvatarRequest = null;
            showToast("上传头像失败");
            dismissProgressDialog();
        } else if (mUpdateProfileRequest == mApiRequest) {
            mUpdateProfileRequest = null;
            dismissProgressDialog();
            showToast("修改头像失败");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Red dots can change while the tab is hidden, so every resume rechecks them.
        updateRedAlert();
    }

    public void onAccountSwitched(AccountService accountService)
    {
        super.onAccountSwitched(accountService);
    }

    /**
     * Walks item tables and the navigator row, refreshing the badge of every child that carries a
     * ModuleEntity tag; only TableView children of each container are examined.
     */
    public void updateRedAlert() {
        if(mUserLayoutView != null) {
            for(int i =0; i< mUserLayoutView.getChildCount(); i++) {
                View tabView = mUserLayoutView.getChildAt(i);
                if(tabView == null) {
                    continue;
                }
                if(tabView instanceof TableView) {
                    for(int j = 0; j < ((TableView)tabView).getChildCount(); j++) {
                        View v = ((TableView)tabView).getChildAt(j);
                        if(v != null) {
                            Object itemData = v.getTag(R.id.user_item_layout);
                            if(itemData != null && itemData instanceof ModuleEntity) {
                                ModuleEntity entity = (ModuleEntity)itemData;
                                // Only the update entry, identified by an exact "dpwedupdate"
                                // action URL, is handled specially when there is no server red
                                // dot.
                                DPObject reddotObject = RedAlertManager.getInstance().checkRedAlertByModuleName(entity.moduleName);
                                if(reddotObject == null) {
                                    if (!"dpwedupdate".equals(entity.actionUrl)) {
                                        //隐藏红点
                                        setRedAlert(v, false, null);
                                    } else {
                                        //设置版本更新信息
                                        wedConfigService.refresh();
                                        // The config is refreshed first so the update check reads
                                        // current data; if an update is needed the badge reads
                                        // "New", otherwise the subtitle shows the installed
                                        // version.
                                        if(UpdateHelper.instance(wedConfigService).isNeedUpdate()) {
                                            setRedAlert(v, true, "New");
                                        } else {
                                            //修改版本号信息
                                            ((NetworkSingleItem)v).setSubTitle(Environment.versionName());
                                        }
                                    }
                                } else {
                                    // The Depends string from the red-alert record becomes the
                                    // badge text.
                                    setRedAlert(v, true, reddotObject.getString("Depends"));
                                }
                            }
                        }
                    }
                }
            }
        }
        if(mUserNavigatorList != null) {
            for(int i =0; i< mUserNavigatorList.getChildCount(); i++) {
                View tabView = mUserNavigatorList.getChildAt(i);
                if(tabView == null) {
                    continue;
                }
                if(tabView instanceof TableView) {
                    for(int j = 0; j < ((TableView)tabView).getChildCount(); j++) {
                        View v = ((TableView)tabView).getChildAt(j);
                        if(v != null) {
                            Object itemData = v.getTag(R.id.user_item_layout);
                            if(itemData != null && itemData instanceof ModuleEntity) {
                                ModuleEntity entity = (ModuleEntity)itemData;
                                // Every navigator entry checks the same fixed module name, not its
                                // own entity's name.
                                DPObject reddotObject = RedAlertManager.getInstance().checkRedAlertByModuleName("设置");
                                if(reddotObject == null) {
                                    setRedAlert(v, false, null);
                                } else {
                                    setRedAlert(v, true, reddotObject.getString("Depends"));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The error view doubles as the reload button.
        if (v.getId() == R.id.error_reload) {
            requestMyModule();
        } else {
            Object itemData = v.getTag(R.id.user_item_layout);
            if (itemData != null && itemData instanceof ModuleEntity) {
                ModuleEntity entity = (ModuleEntity) itemData;

                // The module's red alert is updated before being read back, so the badge reflects
                // the state after the click.
                RedAlertManager.getInstance().updateRedAlert(entity.moduleName);

                DPObject reddotObject = RedAlertManager.getInstance().checkRedAlertByModuleName(entity.moduleName);
                if (reddotObject == null) {
                    setRedAlert(v, false, null);
                } else {
                    setRedAlert(v, true, reddotObject.getString("Depends"));
                }

                // A null action URL only refreshes the badge; nothing is opened.
                if (entity.actionUrl != null) {
                    if (entity.actionUrl.startsWith("dptel://")) {
                        String phone = entity.actionUrl.replaceFirst("dptel://", "");
                        call("tel:" + phone);
                    } else if(entity.actionUrl.startsWith("dpwedupdate")) {
                        if (getActivity() != null) {
                            // Runs the update check, then shows the dialog if needed or a toast
                            // and the version subtitle; the cast assumes the entry was built by
                            // addItemList as a NetworkSingleItem.
                            UpdateHelper.instance(wedConfigService).checkUpdate(getActivity());
                            if(UpdateHelper.instance(wedConfigService).isNeedUpdate()) {
                                UpdateHelper.instance(wedConfigService).setNotificationLogo(R.drawable.wedmer_icon_logo).showUpdateDialog(getContext());
                            } else {
                                showToast("已经是最新版本~");
                                ((NetworkSingleItem)v).setSubTitle(Environment.versionName());
                            }
                        }
                    } else {
                        String url = entity.actionUrl;
                        SchemeUtils.start(getActivity(), url);
                    }
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void updateView(String accountName,
                            int accountType,
                            DPObject[] ItemList,
                            DPObject[] NavigatorList,
                            DPObject shopAccountProfile){
        // Looks the root up through the activity; onDestroyView aborts the module request and
        // removes the account listener, so this runs only while the fragment's view is attached.
        View root = getActivity().findViewById(R.id.user_root_view);

        mIvAvatar = (DPNetworkImageView)root.findViewById(R.id.head_icon);

        int icon;
        // Any positive type, including 2, gets the subordinate icon; 0 or negative gets the owner
        // icon.
        if(accountType > 0) {// 如果是员工
            icon = ACCOUNT_ICON[1];
        } else {//如果是店主
            icon = ACCOUNT_ICON[0];
        }

        // All three placeholder slots get the same account icon.
        mIvAvatar.setPlaceholder(0, icon);
        mIvAvatar.setPlaceholder(1, icon);
        mIvAvatar.setPlaceholder(2, icon);
        String accountLabel = "";
        // Type 0 gives the manager label and 2 the unauthenticated label; a type such as 5 gives
        // an empty label.
        if ((accountType >= 0) && (accountType < ACCOUNT_NAME.length)) {
            accountLabel = getString(ACCOUNT_NAME[accountType]);
        }
        String otherName = "";
        if(accountName != null) {
            otherName = accountName;
        } else {
            otherName = accountService().accountName();
        }
        // For example label "L" and name "shop" give "L:  shop"; an empty name leaves the label
        // alone.
        if(!otherName.isEmpty()) {
            otherName = ":  " + otherName;
        }
        accountLabel += otherName;

        TextView tv = (TextView)root.findViewById(R.id.tv_set_info);
        tv.setText(accountLabel);
        mLoadingView.setVisibility(View.GONE);

        // An empty item list shows the error view and skips the navigator rebuild, even if the
        // server sent navigator entries.
        if(ItemList == null || ItemList.length == 0){
            mErrorView.setVisibility(View.VISIBLE);
            mTableView.setVisibility(View.GONE);
        } else {
            mErrorView.setVisibility(View.GONE);
            mTableView.setVisibility(View.VISIBLE);
            addNavigatorList(NavigatorList);
            addItemList(ItemList);
        }
        // The avatar changes only when a profile arrives; the failure path passes null, so the old
        // image stays.
        if(shopAccountProfile != null){
            updateAvatar(shopAccountProfile.getString("Face"));
        }
    }

    public void updateAvatar(String url){
        if(mIvAvatar != null){
            mIvAvatar.setImage(url);
        }
    }

    /**
     * Groups consecutive items by GroupId; a new table with a header starts whenever an item's
     * GroupId differs from the previous one, so GroupIds 1, 1, 2, 1 give three tables.
     */
    public void addItemList(DPObject[] ItemList){
        TableView tabView = null;
        int groupId = -1;
        if(mUserLayoutView != null && ItemList != null && ItemList.length >= 1) {
            // Removes earlier tables but keeps child 0, so refetches do not duplicate groups.
            if (mUserLayoutView.getChildCount() > 1) {
                mUserLayoutView.removeViews(1, mUserLayoutView.getChildCount() - 1);
            }

            for (DPObject item : ItemList){
                if(tabView == null || groupId != item.getInt("GroupId")){
                    tabView = new TableView(getActivity());
                    TableHeader header = new TableHeader(getActivity());
                    // The header height comes from a dimension resource, converted to whole
                    // pixels.
                    int height = (int)getResources().getDimension(R.dimen.setting_section_height);
                    ViewGroup.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, height);
                    tabView.addView(header, lp);
                    mUserLayoutView.addView(tabView);
                    groupId = item.getInt("GroupId");
                }
                NetworkSingleItem itemView = (NetworkSingleItem)LayoutInflater.from(getActivity()).inflate(R.layout.main_my_list_item, null);
                ModuleEntity itemData = new ModuleEntity();
                itemData.actionUrl = item.getString("ActionUrl");
                itemData.moduleId = item.getInt("ItemId");
                itemData.moduleName = item.getString("Title");
                itemData.moduleTitle = item.getString("Title");
                // 添加红点
                DPObject reddotObject = RedAlertManager.getInstance().checkRedAlertByModuleName(itemData.moduleTitle);
                if(reddotObject == null) {
                    // 设置红点
                    setRedAlert(itemView, false, null);
                } else {
                    setRedAlert(itemView, true, reddotObject.getString("Depends"));
                }
                itemView.setGAString(item.getString("GaLabel"));
                // onClick and updateRedAlert both find the entity through this tag.
                itemView.setTag(R.id.user_item_layout, itemData);
                itemView.setIconUrl(item.getString("IconUrl"));
                itemView.setTitle(item.getString("Title"));
                itemView.setSubTitle(item.getString("SubTitle"));
                itemView.setOnClickListener(this);
                // The update entry's subtitle becomes the app version; if it already has a server
                // badge, setRedAlert returns early and keeps that text instead of the update hint.
                if("dpwedupdate".equals(item.getString("ActionUrl"))) {
                    itemView.setSubTitle(Environment.versionName());
                    if (UpdateHelper.instance(wedConfigService).isNeedUpdate()) {
                        setRedAlert(itemView, true, "点击更新到最新版本");
                    }
                }
                ViewGroup.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Each item is appended to the current group's table, after its header.
                tabView.addView(itemView,lp);
            }
        }
    }

    /**
     * The row is rebuilt each time and shown only with two or more entries; a single entry or a
     * null list hides it.
     */
    public void addNavigatorList(DPObject[] listItem){
        if(mUserNavigatorList != null && mUserNavigatorList.getChildCount() > 0){
            mUserNavigatorList.removeAllViews();
        }
        if(mUserNavigatorList != null && listItem != null && listItem.length > 1){
            mUserNavigatorList.setVisibility(View.VISIBLE);
            // Each entry is followed by a divider, so three entries give six children, with a
            // divider at the end.
            for (int i = 0; i < listItem.length && i < NAVIGATOR_LIST_MAX; i++){
                DPObject item = listItem[i];
                UserProfileVerticalItem itemView = new UserProfileVerticalItem(getActivity(),null);
                ModuleEntity itemData = new ModuleEntity();
                itemData.actionUrl = item.getString("ActionUrl");
                itemData.moduleId = item.getInt("ItemId");
                itemData.moduleName = item.getString("Title");
                itemData.moduleTitle = item.getString("Title");
                // 添加红点
                DPObject reddotObject = RedAlertManager.getInstance().checkRedAlertByModuleName(itemData.moduleName);
                if(reddotObject == null) {
                    // 设置红点
                    setRedAlert(itemView, false, null);
                } else {
                    setRedAlert(itemView, true, reddotObject.getString("Depends"));
                }
                itemView.setGAString(item.getString("GaLabel"));
                itemView.setTag(R.id.user_item_layout, itemData);
                itemView.setItemImageView(item.getString("IconUrl"));
                itemView.setTitle(item.getString("Title"));
                itemView.setSubTitle(item.getString("SubTitle"));
                LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Weight 1 splits the row's width evenly among the entries.
                lp.weight = 1;
                itemView.setOnClickListener(this);
                mUserNavigatorList.addView(itemView,lp);
                View view = new View(getActivity());
                view.setBackgroundResource(R.color.inner_divider);
                ViewGroup.LayoutParams lp1 = new android.widget.LinearLayout.LayoutParams(
                        1, ViewGroup.LayoutParams.MATCH_PARENT);
                mUserNavigatorList.addView(view, lp1);
            }
        }
        else {
            if(mUserNavigatorList != null) {
                mUserNavigatorList.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 把账号服务的用户类型转换为本页使用的账号类型
     */
    private int changeToMyAccountType(int accountType){
        int myAccountType;
        // Service type 1 maps to ACCOUNT_TYPE_SHOP (1), 2 maps to ACCOUNT_TYPE_MANAGER (0), and
        // every other value maps to ACCOUNT_TYPE_UNAUTH (2).
        switch (accountType){
            case 1: myAccountType = ACCOUNT_TYPE_SHOP;break;
            case 2: myAccountType = ACCOUNT_TYPE_MANAGER;break;
            default: myAccountType = ACCOUNT_TYPE_UNAUTH;break;
        }
        return myAccountType;
    }

    /**
     * The R.string.red tag stores the last red state, so a repeat call with the same state does
     * nothing and badges do not stack; the BadgeView itself is stored under R.id.my_tableview.
     */
    private void setRedAlert(View v, boolean isRed, String text) {
        Object tag = v.getTag(R.string.red);
        if(tag != null){
            if(tag instanceof Boolean){
                Boolean b = (Boolean) tag;
                if(isRed == b) {
                    return;
                }
            }
        }
        // The state is recorded before the view type is checked, so a view without a badge anchor
        // is still marked red and later true calls return early.
        v.setTag(R.string.red,isRed);
        BadgeView badge = null;
        // Each switch to red builds a new BadgeView; switching off only hides the last stored one.
        if(isRed){
            if(v instanceof UserProfileVerticalItem) {
                UserProfileVerticalItem nv = (UserProfileVerticalItem)v;
                badge = new BadgeView(getActivity(), nv.getReddotLayout());
            }
            else if(v instanceof NetworkSingleItem) {
                NetworkSingleItem nv = (NetworkSingleItem)v;
                badge = new BadgeView(getActivity(), nv.getCountView());
            }
            if(badge == null) {
                return;
            }
            v.setTag(R.id.my_tableview, badge);
            // With text the badge shows it at size 10; without text it becomes a plain 15-by-15
            // dot.
            if(text != null) {
                float size = 10f;
                badge.setTextSize(size);
                badge.setText(text);
            }
            else {
                int bagesize = 15;
                badge.setHeight(bagesize);
                badge.setWidth(bagesize);
            }

            badge.show();
        } else{
            Object temp = v.getTag(R.id.my_tableview);
            if(temp != null){
                if(temp instanceof BadgeView) {
                    BadgeView badgeView = (BadgeView) temp;
                    badgeView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Wires the static parts of the layout: the header label and arrow share one entity that opens
     * the account scheme through onClick, and the avatar opens the image picker.
     */
    public void initView(View rootView) {
        LinearLayout mTitlebar = (LinearLayout) rootView.findViewById(R.id.message_titlebar);
        TextView title = (TextView) mTitlebar.findViewById(R.id.title_bar_title);
        title.setText("我的");
        ModuleEntity itemData = new ModuleEntity();
        itemData.elementId = "my_account";
        itemData.actionUrl = "dpmer://myaccount";
        rootView.findViewById(R.id.tv_set_info).setTag(R.id.user_item_layout,itemData);
        rootView.findViewById(R.id.my_info_arrow).setTag(R.id.user_item_layout,itemData);
        rootView.findViewById(R.id.tv_set_info).setOnClickListener(this);
        rootView.findViewById(R.id.my_info_arrow).setOnClickListener(this);
        rootView.findViewById(R.id.head_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks any app that returns image content; the result comes back to
                // onActivityResult with REQUEST_OPEN_ALBUM.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_OPEN_ALBUM);
            }
        });
        // R.id.user_item_layout serves both as this view's id and as the tag key for every entry's
        // ModuleEntity.
        mUserLayoutView = (LinearLayout)rootView.findViewById(R.id.user_item_layout);
        mUserNavigatorList = (LinearLayout)rootView.findViewById(R.id.table_linearlayout);
        mTableView = rootView.findViewById(R.id.my_tableview);
        mLoadingView = rootView.findViewById(R.id.loading);
        mErrorView = (LoadingErrorView)rootView.findViewById(R.id.error_reload);
        // Hidden until updateView finds no items.
        mErrorView.setVisibility(View.GONE);
        mErrorView.setOnClickListener(this);


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful album pick is handled; a cancelled pick or another request code is
        // ignored here.
        if ((requestCode == REQUEST_OPEN_ALBUM) && (resultCode == Activity.RESULT_OK)){
            if (data == null){
                showToast("请换一个文件夹试试！");
                return;
            }
            Uri uri = data.getData();
            if (uri == null){
                showToast("请换一个文件夹试试！");
            }
            else
            {
                // The content URI is turned into a file path, because uploadAvatar reads the image
                // from a path; no path means the same toast as a missing URI.
                String filePath = ImageUtils.getRealFilePath(getActivity(), uri);
                if (TextUtils.isEmpty(filePath)){
                    showToast("请换一个文件夹试试！");
                }else{
                    // The dialog is shown here and dismissed by whichever upload or profile
                    // callback ends the flow.
                    showProgressDialog("正在上传..");
                    uploadAvatar(filePath);
                }
            }
        }
    }

    /**
     * Starts an activity that views the given URI, for example "tel:123".
     */
    public void call(String phonenum) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(phonenum));
        startActivity(intent);
    }

    /**
     * A pending upload is aborted so only the newest request can match in the callbacks.
     */
    public void uploadAvatar(String path){
        if(mUploadAvatarRequest != null){
            mapiService().abort(mUploadAvatarRequest, this, true);
        }
        // The bitmap is built from the file and its EXIF orientation, then compressed into an
        // in-memory stream.
        Bitmap bitmap = ImageUtils.createUploadImage(path, ImageUtils.getExifOrientation(path));
        //压缩图片
        ByteArrayInputStream inputStream = ImageUtils.compressBitmap(bitmap, 0);
        //分块传输
        Random random = new Random(System.currentTimeMillis());
        // A random number seeded by the clock makes the part boundary; the same string must appear
        // in the Content-Type header and in every delimiter below.
        String boundary = "----------" + "ANDRIOD_" + Long.toString(random.nextLong());

        List<NameValuePair> headers = new ArrayList<NameValuePair>();
        headers.add(new BasicNameValuePair("connection", "keep-alive"));
        headers.add(new BasicNameValuePair("Charsert", "UTF-8"));
        headers.add(new BasicNameValuePair("Content-Type", "multipart/form-data; boundary="
                + boundary));

        // The first part header announces the image file; the image bytes follow it in the body.
        StringBuilder sb = new StringBuilder();
        sb.append("--").append(boundary).append("\r\n");
        sb.append("Content-Disposition: form-data; name=\"UploadFile2\"; filename=" + "\"dianping_upload.jpg\"" + "\r\n");
        sb.append("Content-Type: " + "image/jpeg" + "\r\n");
        sb.append("\r\n");
        InputStream heapInputStream = new StringInputStream(sb.toString());
        sb.setLength(0);
        // The leading CRLF ends the image data before the second part, which carries the form
        // fields as binary.
        sb.append("\r\n");
        sb.append("--").append(boundary).append("\r\n");
        sb.append("Content-Disposition: form-data; name=\"be_data\"; filename=\"be_data\"").append("\r\n");
        sb.append("Content-Type: application/octet-stream\r\n");
        sb.append("Content-Transfer-Encoding: binary\r\n");
        sb.append("\r\n");
        InputStream trailerTabInputStream  = new StringInputStream(sb.toString());
        sb.setLength(0);
        // The closing delimiter ends with "--", which marks the last part of a multipart body.
        sb.append("\r\n");
        sb.append("--").append(boundary).append("--").append("\r\n");
        InputStream trailerInputStream     = new StringInputStream(sb.toString());


        // Form fields go inside the second part and include the logged-in account id.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("shopaccountid",String.valueOf(accountService().id())));
        nameValuePairs.add(new BasicNameValuePair("width",String.valueOf(120)));
        nameValuePairs.add(new BasicNameValuePair("height",String.valueOf(120)));
        nameValuePairs.add(new BasicNameValuePair("title","momentPicture"));
        nameValuePairs.add(new BasicNameValuePair("isBindShop",String.valueOf(1)));
        nameValuePairs.add(new BasicNameValuePair("isVerify",String.valueOf(2)));

        MApiFormInputStream formDataInputStream = new MApiFormInputStream(nameValuePairs);
        // Streams are read in this order, so the sequence is what keeps the part headers, data and
        // delimiters aligned.
        ChainInputStream body = new ChainInputStream(heapInputStream, inputStream, trailerTabInputStream, formDataInputStream, trailerInputStream);
        // Posted with caching disabled and with the headers that carry the boundary; the answer
        // arrives in onRequestFinish as the upload case.
        mUploadAvatarRequest = new BasicMApiRequest("https://apie.dianping.com/merchant/common/newuploadcommonpic.mp",
                "POST",	body,CacheType.DISABLED, false, headers);
        mapiService().exec(mUploadAvatarRequest, this);
    }

}
