/*
 * Builds a shop home page out of Shield agents, and the page layout depends on a banner-config
 * request sent without cache. While the request is pending the page container shows loading. Its
 * success or failure callback installs either a single settle-in banner page or the full page of
 * header and module agents, calls resetAgents and marks the container done. The chosen layout is
 * saved through ShopSettleSharePerence, and onResume reads it back to fetch the config again while
 * the banner page is in use. A REGISTER message received between onResume and onPause also
 * triggers a new fetch.
 */
package com.dianping.fragment;

import android.content.DialogInterface;
import android.os.Bundle;

import com.dianping.agent.ShopHeaderAgent;
import com.dianping.agent.ShopIMRemindBarAgent;
import com.dianping.agent.ShopModuleListAgent;
import com.dianping.agent.ShopOrderRemindAgent;
import com.dianping.agent.ShopSettleInBannerAgent;
import com.dianping.agentsdk.framework.PageContainerInterface;
import com.dianping.agentsdk.framework.ViewUtils;
import com.dianping.agentsdk.manager.SectionRecyclerCellManager;
import com.dianping.apimodel.WedclaimbannerconfigMp;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.dianping.model.WedClaimBannerDo;
import com.dianping.picassomodule.PicassoAgent;
import com.dianping.shield.component.widgets.container.CommonPageContainer;
import com.dianping.shield.framework.ShieldConfigInfo;
import com.dianping.voyager.fragment.CommonShieldFragment;
import com.dianping.wed.msgcenter.IMsgListener;
import com.dianping.wed.msgcenter.MsgCenter;
import com.dianping.wed.utils.WeddingChatUtils;
import com.dianping.wedmer.utils.ShopSettleSharePerence;
import com.dianping.wedmer.widget.ShopSettleInDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.jetbrains.annotations.Nullable;

public class HomePageFragment extends CommonShieldFragment implements IMsgListener {
    /**
     * Values saved with ShopSettleSharePerence.setSettlen: 1 marks the banner page and 2 the full
     * page; onResume compares against 1.
     */
    private final int NO_SETTLEN_SHOP = 1;
    private final int YES_SETTLEN_SHOP = 2;
    /**
     * Static, so every instance shares it; getAgentConfig fills it on each call, and because
     * putting an existing key again keeps its first position, it stays at the same three entries
     * in the same order.
     */
    static LinkedHashMap<String, Class> defaultAgentMap = new LinkedHashMap();
    /**
     * Created lazily by getPageContainer; the request callbacks null-check it before calling
     * setSuccess.
     */
    CommonPageContainer commonPageContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((SectionRecyclerCellManager)this.getCellManager()).setEnableDivider(false);
        ((SectionRecyclerCellManager)this.getCellManager()).setDefaultSpaceHight(ViewUtils.dip2px(this.getContext(), 10.0F));
        // No agents are configured until this request answers in one of its callbacks.
        this.sendShowSettleInRequest();
    }

    private void sendShowSettleInRequest() {

        final WedclaimbannerconfigMp wedclaimbannerconfigMp;

        wedclaimbannerconfigMp = new WedclaimbannerconfigMp();

        // Caching is disabled so each call, including the ones from onResume and onReceive, reads
        // fresh config.
        wedclaimbannerconfigMp.cacheType = CacheType.DISABLED;

        mapiService().exec(wedclaimbannerconfigMp.getRequest(), new ModelRequestHandler<WedClaimBannerDo>() {

            @Override
            public void onRequestFinish(MApiRequest<WedClaimBannerDo> req, WedClaimBannerDo result) {
                // A result with isPresent false is routed to onRequestFailed below, so that case
                // also ends with the full page.
                if (result.isPresent) {
                    if(commonPageContainer != null) {
                        commonPageContainer.setSuccess();
                    }
                    // showClaimBanner picks the layout: true yields the single banner group, false
                    // the four-group full page.
                    setShieldConfigInfo(getAgentConfig(result.showClaimBanner));
                    resetAgents();
                    // showAdvert decides separately whether the settle-in dialog opens over the
                    // page just built.
                    if(result.showAdvert){
                        showShopSettleDialog();
                    }
                } else {
                    // A result that is not present is shown as a failed request is.
                    onRequestFailed(req, (SimpleMsg) null);
                }

            }

            @Override
            public void onRequestFailed(MApiRequest<WedClaimBannerDo> req, SimpleMsg error) {
                // On failure the full page (false) is installed, so the normal modules are shown
                // instead of an empty page.
                setShieldConfigInfo(getAgentConfig(false));
                resetAgents();
                if(commonPageContainer != null) {
                    commonPageContainer.setSuccess();
                }
            }

        });
    }


    /**
     * The dialog cannot be dismissed by touching outside it.
     */
    public void showShopSettleDialog() {
        ShopSettleInDialog.Builder builder = new ShopSettleInDialog.Builder(this.getContext());
        ShopSettleInDialog shopSettleInDialog = builder.setPositveButton("开始使用", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Pressing the button records the dialog as shown and the status as true, then
                // builds the banner config, which also saves NO_SETTLEN_SHOP so later resumes
                // fetch the config again.
                ShopSettleSharePerence.setShowed(true);
                ShopSettleSharePerence.setStatus(true);
                setShieldConfigInfo(getAgentConfig(true));
            }
        }).create();
        shopSettleInDialog.setCanceledOnTouchOutside(false);
        shopSettleInDialog.show();
    }

    @Nullable
    public PageContainerInterface<?> getPageContainer() {
        // The container is reused across calls, but each call still resets its type and pull mode
        // and returns it to the loading state, which the request callbacks clear with setSuccess.
        if(commonPageContainer == null) {
            commonPageContainer = new CommonPageContainer(this.getContext());
        }
        commonPageContainer.setPageContainerType(CommonPageContainer.CommonPageContainerType.PULL_TO_X);
        commonPageContainer.setPullToRefreshMode(CommonPageContainer.PullToRefreshMode.DISABLED);
        commonPageContainer.setLoading();
        return commonPageContainer;
    }

    /**
     * Returns a list of groups, each an inner list of ShieldConfigInfo, and saves the chosen
     * layout as a side effect.
     */
    private ArrayList<ArrayList<ShieldConfigInfo>> getAgentConfig(boolean showCliamBanner) {
        ArrayList<ArrayList<ShieldConfigInfo>> agentList = new ArrayList<>();
        defaultAgentMap.put("shop_order_remind", ShopOrderRemindAgent.class);
        defaultAgentMap.put("shop_module_list", ShopModuleListAgent.class);
        defaultAgentMap.put("shop_im_remind_bar", ShopIMRemindBarAgent.class);
        if(showCliamBanner) {
            ArrayList<ShieldConfigInfo> arrayList = new ArrayList();
            arrayList.add(new ShieldConfigInfo("shop_settlein_banner", ShopSettleInBannerAgent.class));
            agentList.add(arrayList);
            // Saving 1 here is what makes onResume fetch the config again while the banner page is
            // shown.
            ShopSettleSharePerence.setSettlen(NO_SETTLEN_SHOP);
        }
        else {
            ArrayList<ShieldConfigInfo> headerConfig = new ArrayList<>();
            headerConfig.add(new ShieldConfigInfo("shop_header_bar", ShopHeaderAgent.class));
            // The header group holds two agents in one group: the header bar and a Picasso banner
            // module.
            headerConfig.add(new ShieldConfigInfo("WedMerchantPicassoModules/picasso_home_banner_module", PicassoAgent.class));
            agentList.add(headerConfig);
            // Each default agent becomes its own one-element group, in insertion order: order
            // remind, module list, IM remind bar.
            Iterator mentList = defaultAgentMap.keySet().iterator();
            while(mentList.hasNext()) {
                String key = (String) mentList.next();
                ArrayList<ShieldConfigInfo> tempList = new ArrayList<>();
                tempList.add(new ShieldConfigInfo(key, defaultAgentMap.get(key)));
                agentList.add(tempList);
            }
            ShopSettleSharePerence.setSettlen(YES_SETTLEN_SHOP);
        }
        return agentList;
    }
    @Override
    public void onResume() {
        // The listener is registered here and removed in onPause, so REGISTER messages reach the
        // fragment only while it is resumed.
        MsgCenter.getInstance().addListener(WeddingChatUtils.MsgType.REGISTER, this);
        // NO_SETTLEN_SHOP is saved when the banner page was built, so the config is fetched
        // again on every resume while the banner page is in use.
        if (ShopSettleSharePerence.getSettlen() == NO_SETTLEN_SHOP) {
            sendShowSettleInRequest();
        }

        super.onResume();
    }

    @Override
    public void onReceive(WeddingChatUtils.MsgType msgType) {
        // Other message types are ignored; REGISTER fetches the config again, which may switch the
        // page between the banner and full layouts.
        if(msgType == WeddingChatUtils.MsgType.REGISTER) {
            sendShowSettleInRequest();
        }
    }

    @Override
    public void onPause() {
        MsgCenter.getInstance().removeListener(WeddingChatUtils.MsgType.REGISTER, this);
        super.onPause();
    }
}
