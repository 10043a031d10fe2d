/*
 * Hosts the consumption statistics screen, whose content depends on a permission request sent when
 * the view is created. The response shows the deal list (tag 0) if HasPermission is true, or
 * PermissonFragment (tag 2) with the returned details if not. If the stored HasHui preference is
 * true, the title bar gets a two-tab switcher whose second tab loads a web page (tag 1); otherwise
 * it shows a plain text title. Child fragments are created lazily, once each, and then shown or
 * hidden in the container. A failed permission request lets the user tap the page to retry.
 */
package com.dianping.merchant.t.consumedetail.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.fragment.MerchantFragment;
import com.dianping.base.web.ui.NovaTitansFragment;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.tuan_dppos.R;
import com.dianping.utils.PreferencesUtils;
import com.dianping.widget.CustomTitleTab;
import com.dianping.widget.view.GAHelper;

import java.lang.reflect.Field;

public class DealGroupListFragment extends MerchantFragment {

    /**
     * Read from preferences in onCreateView; it chooses between the tab switcher and the plain
     * title.
     */
    private boolean hasHui = false;

    public AllConsumeListFragment couponVerifiedRecordFragment;
    public NovaTitansFragment novaTitansFragment;
    public PermissonFragment permissonFragment;
    CustomTitleTab customTitleTab;
    private MApiRequest getPermissonrReq;
    private DPObject permissonDPObjcet;
    /**
     * Stays false until the permission response arrives, so tab taps before then do nothing.
     */
    private boolean permisson;
    /**
     * Loaded into the web fragment only when that fragment is first created.
     */
    private final String HUI = "https://e.dianping.com/mopay/dpAdmin/getConsumeList?bizType=10";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.consume_stastics_fragment, container, false);
        hasHui = PreferencesUtils.getBoolean(getActivity(), "HasHui", false);
        // The request goes out before the title is built; its result arrives later through
        // onRequestFinish.
        getConsumePermissonReq();
        onCreateActionBar();
        return root;
    }

    /**
     * Runs at creation and again from fragmentResume, so the title is rebuilt whenever this screen
     * comes back. With hasHui set, it relies on customTitleTab, which onCreateActionBar inflates
     * before calling it.
     */
    private void resetTitleBar() {
        if (hasHui) {
            getTitleBar().setCustomContentView(customTitleTab);
        } else {

            TextView txtTitle = new TextView(getActivity());
            txtTitle.setText("消费统计");
            txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            txtTitle.setLayoutParams(layoutParams);
            getTitleBar().setCustomContentView(txtTitle);
        }
        // Clears right-side items that another screen may have left on the shared title bar.
        getTitleBar().removeAllRightViewItem();
        getTitleBar().show();

    }

    public void onCreateActionBar() {
        if (hasHui) {
            customTitleTab = (CustomTitleTab) getActivity().getLayoutInflater().inflate(R.layout.custom_title_tab,
                    null);
            ((MerchantActivity) getActivity()).getTitleBar().setCustomContentView(customTitleTab);
            customTitleTab.setTextByIndex(0, "团购");
            customTitleTab.setTextByIndex(1, "闪惠");
            customTitleTab.setTitleTabChangeListener(new CustomTitleTab.TitleTabChangeListener() {

                @Override
                public void onTitleTabChanged(View v, int index) {
                    // Index 0 shows the deal list and 1 the web page. Both are ignored while
                    // permission is false.
                    if (index == 0 && permisson) {
                        changeFragment(0);
                    } else if (index == 1 && permisson) {
                        GAHelper.instance().contextStatisticsEvent(getActivity(), "ConsumptionStatistics_Flash", null,
                                "tap");
                        changeFragment(1);
                    }
                }
            });

        }
        resetTitleBar();

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Reset the support Fragment's private child fragment manager through reflection.
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * 获取权限的结构数据
     */
    private void getConsumePermissonReq() {
        String url = "https://apie.dianping.com/mtuangou/transaction/mpermissioninfo.mp";
        // Sends the account's edper and user type; the answer holds HasPermission plus the company
        // and admin details shown when it is false.
        getPermissonrReq = mapiPost(url, this, "edper", accountService().edper(), "usertype", accountService().userType()
                + "");
        mapiService().exec(getPermissonrReq, this);
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        dismissProgressDialog();
        if (request == getPermissonrReq) {
            // If the fragment is already detached, no child fragment is switched, but the request
            // field is still cleared.
            if (getActivity() != null) {
                permissonDPObjcet = (DPObject) response.result();
                permisson = permissonDPObjcet.getBoolean("HasPermission");
                if (permisson) {
                    changeFragment(0);
                } else {
                    changeFragment(2);
                }
            }
            getPermissonrReq = null;
        }

    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        dismissProgressDialog();
        if (request == getPermissonrReq) {
            getPermissonrReq = null;
            // The root view becomes a retry button. On tap it removes its own listener and turns
            // off clicking, so one tap sends one request, and another failure installs the
            // listener again.
            if (getActivity() != null && getView() != null) {
                showToast("获取权限失败，点击页面重试");
                getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.setOnClickListener(null);
                        v.setClickable(false);
                        getConsumePermissonReq();
                    }
                });
            }
        }
    }

    @Override
    public void onProgressDialogCancel() {
        if (getPermissonrReq != null) {
            mapiService().abort(getPermissonrReq, this, true);
            getPermissonrReq = null;
        }
    }

    /**
     * Tags 0, 1 and 2 choose the deal list, the web page and the permission notice; any other tag
     * commits an empty transaction.
     */
    public void changeFragment(int tag) {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        if (tag == 0) {
            GAHelper.instance().contextStatisticsEvent(getActivity(), null, "团购", Integer.MAX_VALUE,
                    "tap");
            // Each child is added once, under tag string "0", "1" or "2", and on later calls it is
            // only shown or hidden.
            if (couponVerifiedRecordFragment == null) {
                couponVerifiedRecordFragment = new AllConsumeListFragment();
                fragmentTransaction.add(R.id.root_view, couponVerifiedRecordFragment, "0");
            }
            fragmentTransaction.show(couponVerifiedRecordFragment);
            if (novaTitansFragment != null) {
                fragmentTransaction.hide(novaTitansFragment);
            }
        } else if (tag == 1) {
            GAHelper.instance().contextStatisticsEvent(getActivity(), null, "闪惠", Integer.MAX_VALUE,
                    "tap");
            // The first time, the web fragment is committed and run right away so it is attached
            // before loadUrl. The early return skips the shared commit below.
            if (novaTitansFragment == null) {
                novaTitansFragment = (NovaTitansFragment) NovaTitansFragment.instantiate(getActivity(),
                        getNovaTitansFragment().getName());
                Bundle args = new Bundle();
                args.putBoolean("showTitleBar", false);
                novaTitansFragment.setArguments(args);
                fragmentTransaction.add(R.id.root_view, novaTitansFragment, "1");
                fragmentTransaction.show(novaTitansFragment).hide(couponVerifiedRecordFragment);
                fragmentTransaction.commit();
                getChildFragmentManager().executePendingTransactions();
                getTitleBar().show();
                novaTitansFragment.loadUrl(HUI);

                return;
            }
            fragmentTransaction.show(novaTitansFragment).hide(couponVerifiedRecordFragment);
        } else if (tag == 2) {
            if (permissonFragment == null) {
                permissonFragment = new PermissonFragment();
                Bundle args = new Bundle();
                args.putParcelable("permissonDPObjcet", permissonDPObjcet);
                permissonFragment.setArguments(args);
                fragmentTransaction.add(R.id.root_view, permissonFragment, "2");
            }
            fragmentTransaction.show(permissonFragment);
        }
        // commitAllowingStateLoss lets a request callback that arrives after state is saved still
        // switch fragments, and executePendingTransactions applies the change at once.
        fragmentTransaction.commitAllowingStateLoss();
        getChildFragmentManager().executePendingTransactions();
    }

    /**
     * Subclasses can return a different web fragment class here; changeFragment creates it by
     * name.
     */
    protected Class<? extends NovaTitansFragment> getNovaTitansFragment() {
        return NovaTitansFragment.class;
    }

    @Override
    public void fragmentResume() {
        resetTitleBar();
    }

}
