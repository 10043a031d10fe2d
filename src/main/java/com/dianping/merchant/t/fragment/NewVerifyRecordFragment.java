/*
 * Hosts the verification-record screen, which switches between a native coupon-record list and an
 * embedded web page under tabs the server supplies. onCreateView creates the presenter, whose
 * checkTitle request calls back initTitleBar with the tab array, or with null on failure.
 * initTitleBar then puts either a tab bar or a single title into the title bar. Tab clicks go
 * through onTabClick to changeFragment, which adds the two child fragments lazily under root_view,
 * shows one and hides the other. It also keeps the search icon and the info link target in step
 * with the visible content, and fragmentResume re-installs whichever title view was built.
 */
package com.dianping.merchant.t.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.app.DPApplication;
import com.dianping.base.fragment.MerchantFragment;
import com.dianping.base.web.ui.NovaTitansFragment;
import com.dianping.merchant.t.presenter.VerifyRecordAndShanHuiPresenter;
import com.dianping.merchant.t.view.VerifyRecordAndShanHuiContract;
import com.dianping.model.VerifiedTabDo;
import com.dianping.mvp.IPresenter;
import com.dianping.tuan_dppos.R;
import com.dianping.utils.PreferencesUtils;
import com.dianping.widget.ThreeCustomTitleTab;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NewVerifyRecordFragment extends MerchantFragment implements VerifyRecordAndShanHuiContract.View, ThreeCustomTitleTab.OnTabClickListener {

    /**
     * Created on the first coupon-record selection, then only shown or hidden, never replaced.
     */
    public CouponVerifiedRecordFragment couponVerifiedRecordFragment;

    View infoView;

    ThreeCustomTitleTab threeTabTitleBar;
    ImageView iv_search;
    TextView titleTextView;
    public NovaTitansFragment webTitansFragment;
    /**
     * Target URI opened by the info view; changeFragment sets TUAN for coupon records and HUI for
     * the 闪惠 tab, and leaves it unchanged for other web tabs, whose info view is hidden.
     */
    String intoJumpTo = TUAN;
    /**
     * Entry tab from the "index" argument: 0 selects the coupon-record tab, and 2 selects the 闪惠
     * tab when the tabs come from the server.
     */
    int index = 0;
    /**
     * Last tab index reported by onTabClick, restored in fragmentResume.
     */
    int currIndex = 0;
    /**
     * Decides whether a fixed two-tab bar is built when the server returns no tabs.
     */
    boolean hasHui = false;
    VerifyRecordAndShanHuiContract.Presenter presenter;
    static  String HUI = "https://merchant.example/mopay/dpAdmin/getConsumeList?bizType=10";
    static String TUAN = "dpmer://consumelist";
    /**
     * Last URL loaded into the web fragment, so that reselecting the same tab does not reload it.
     */
    String lastUrl = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_verify_record,container,false);

        // Runs before the index check below so that iv_search already exists and can be hidden
        // there.
        initRightView();

        hasHui  = PreferencesUtils.getBoolean(DPApplication.instance(),"HasHui",false);
        presenter =new VerifyRecordAndShanHuiPresenter(this);
        // The reply arrives asynchronously through initTitleBar; until then no title view exists.
        presenter.checkTitle(this.accountService().edper());

        // The fragment needs arguments; a missing "index" key reads as 0, the coupon-record entry.
        index = getArguments().getInt("index");

        // Search applies only to coupon records, so any other entry tab starts with the icon
        // hidden.
        if(index !=0  && iv_search!=null){
            iv_search.setVisibility(View.GONE);
        }

        infoView = view.findViewById(R.id.info_text);
        infoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // intoJumpTo is read at click time, so the link follows whichever tab is showing
                // then.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(intoJumpTo));
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void fragmentResume() {
        // While the tab request is still pending, neither view exists and the title bar is left
        // untouched.
        if(threeTabTitleBar!=null){
            initRightView();
            threeTabTitleBar.setCurrentTab(currIndex);
            getTitleBar().setCustomContentView(threeTabTitleBar);
        } else if(titleTextView !=null ){
            initRightView();
            getTitleBar().setCustomContentView(titleTextView);
        }
    }

    /**
     * Clears all right-side items before adding the icon, so repeated calls from fragmentResume do
     * not stack copies; the ImageView itself is created once and reused.
     */
    private void initRightView(){
        getTitleBar().removeAllRightViewItem();
        if (iv_search == null) {
            iv_search = new ImageView(getContext());
            iv_search.setTag("iv_search");
            iv_search.setImageResource(R.drawable.icon_red_search);
            iv_search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://ticketquery"));
                    startActivity(intent);
                }
            });
        }
        getTitleBar().addRightViewItem(iv_search, "iv_search", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://ticketquery"));
                startActivity(intent);
            }
        });
    }

    /**
     * Intentionally empty; the presenter is created in onCreateView instead.
     */
    @Override
    public void setPresenter(IPresenter... iPresenter) {

    }

    @Override
    public void initTitleBar(VerifiedTabDo[] tab) {
        // Two or three server tabs become a tab bar, and one server tab falls back to the single
        // title. When there are no tabs (including null after a failed request), hasHui chooses
        // between a fixed 团购/闪惠 bar and the single title.
        if(tab!=null && tab.length > 0){
            List<VerifiedTabDo> list = new ArrayList<>(Arrays.asList(tab));

            initTab();

            // Both default to 0; if titles repeat, the last match wins. For example, tabs [团购, 闪惠,
            // X] give tuanFirst 0 and huiFirst 1, so index 2 selects tab 1.
            int tuanFirst =0;
            int huiFirst=0;

            if(list.size() == 3 || list.size() == 2){

                for (int i = 0 ; i < list.size();i++){
                    VerifiedTabDo tabDo = list.get(i);
                    if(tabDo!=null){
                        if(tabDo.title.equals("团购")||tabDo.title.equals("验券记录")){
                            tuanFirst = i;
                        }
                        if(tabDo.title.equals("闪惠")||tabDo.title.equals("闪惠记录")){
                            huiFirst =i;
                        }
                        // The tab is tagged with its VerifiedTabDo, and onTabClick reads the title
                        // and URL from that tag.
                        threeTabTitleBar.addTabUnClick(tabDo.title,tabDo);
                    }
                }

                // Any other index, such as 1, leaves the selection to the tab bar.
                if(this.index ==0){
                    threeTabTitleBar.setCurrentTab(tuanFirst);
                } else if(this.index ==2){
                    threeTabTitleBar.setCurrentTab(huiFirst);
                }

                getTitleBar().setCustomContentView(threeTabTitleBar);

            } else if(list.size() == 1){
                buildTuanTab();
            }

        } else if(hasHui){
            initTab();
            // String tags make onTabClick use a fixed order-query URL for these tabs.
            threeTabTitleBar.addTabUnClick("团购","团购");
            threeTabTitleBar.addTabUnClick("闪惠","闪惠");
            // Any index other than 0 selects the 闪惠 tab at position 1.
            threeTabTitleBar.setCurrentTab(this.index ==0?0:1);
            getTitleBar().setCustomContentView(threeTabTitleBar);
        } else{
            buildTuanTab();
        }


    }

    /**
     * Each call builds a fresh tab bar that replaces any earlier one.
     */
    private void initTab(){
        threeTabTitleBar = new ThreeCustomTitleTab(getContext());
        threeTabTitleBar.setOnTabChangeListener(this);
        threeTabTitleBar.setGravity(Gravity.CENTER);
        threeTabTitleBar.setBackgroundColor(getResources().getColor(R.color.white));
    }

    /**
     * In single-title mode no tab click will ever happen, so coupon records are shown here
     * directly.
     */
    private void buildTuanTab(){
        titleTextView = new TextView(getContext());
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setText("验券记录");
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getContext().getResources().getDimensionPixelSize(R.dimen.text_size_18));
        getTitleBar().setCustomContentView(titleTextView);
        changeFragment("验券记录",null);
    }

    @Override
    public void onTabClick(ThreeCustomTitleTab titleTab, View view, int currentTabIndex, int lastTabIndex) {
        currIndex =currentTabIndex;
        if(view.getTag() instanceof VerifiedTabDo){
           VerifiedTabDo tabDo = (VerifiedTabDo)view.getTag();
            changeFragment(tabDo.title,tabDo.url);
        } else if(view.getTag() instanceof String){
            changeFragment((String)view.getTag(),"https://merchant.example/mmopay/dpAdmin/apporderquerylatest?dateType=0");
        }
    }

    public void changeFragment(String s,String url) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // "团购" and "验券记录" both mean coupon records; every other title goes to the web fragment.
        if (s.equals("团购") || s.equals("验券记录")) {
            if(iv_search!=null){
                iv_search.setVisibility(View.VISIBLE);
            }
            if(couponVerifiedRecordFragment==null){
                couponVerifiedRecordFragment = new CouponVerifiedRecordFragment();
                transaction.add(R.id.root_view, couponVerifiedRecordFragment, "0");
            }
            transaction.show(couponVerifiedRecordFragment);
            if (webTitansFragment != null) {
                transaction.hide(webTitansFragment);
            }
            intoJumpTo =TUAN;
            infoView.setVisibility(View.VISIBLE);

        } else {
            // Only the 闪惠 web tab keeps the info link; other web tabs hide it.
            if("闪惠".equals(s)){
                intoJumpTo = HUI;
                infoView.setVisibility(View.VISIBLE);
            }  else {
                infoView.setVisibility(View.GONE);
            }
            if(iv_search!=null){
                iv_search.setVisibility(View.GONE);
            }
            // The first web tab commits and executes at once so that the fragment is attached
            // before loadUrl. It then returns early, skipping the shared commit below.
            if (webTitansFragment == null) {
                webTitansFragment = (NovaTitansFragment) Fragment.instantiate(getContext(), NovaTitansFragment.class.getName());
                Bundle arguments = new Bundle();
                arguments.putBoolean("showTitleBar",false);
                arguments.putBoolean("showActivityTitleBar",true);
                webTitansFragment.setArguments(arguments);
                transaction.add(R.id.root_view, webTitansFragment, "1");
                transaction.show(webTitansFragment);
                if (couponVerifiedRecordFragment != null) {
                    transaction.hide(couponVerifiedRecordFragment);
                }

                transaction.commit();
                getActivity().getSupportFragmentManager().executePendingTransactions();
                setUrl(url);
                infoView.bringToFront();
                return;
            }
            // The fragment is already attached, so the URL can be loaded before it is shown.
            setUrl(url);
            transaction.show(webTitansFragment);
            if (couponVerifiedRecordFragment != null) {
                transaction.hide(couponVerifiedRecordFragment);
            }
        }

        transaction.commit();
        // Executing synchronously lets bringToFront act on the final child layout, keeping the
        // info view above the fragments added to root_view.
        getActivity().getSupportFragmentManager().executePendingTransactions();
        infoView.bringToFront();

    }


    /**
     * Skips the load only when a non-null URL equals lastUrl. A null URL is always passed to
     * loadUrl and resets lastUrl to null.
     */
    private void setUrl(String url){
        if(url!=null && lastUrl !=null && lastUrl.equals(url)){

        } else {
            webTitansFragment.loadUrl(url);
            lastUrl = url;
        }
    }



}
