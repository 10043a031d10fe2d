/*
 * Lists deal groups with their review overviews in a pull-to-refresh list, switched between two
 * review sources by a two-tab title bar. The shared state is `reviewsource`, 1 or 2. A tab change
 * sets it, resets the adapter and loads from offset 0; the value is also sent with every request
 * and passed to the detail screen. DealGroupAdapter asks for further pages through loadNextData,
 * and only responses matching `getCommentRequest` are appended. Tapping a row that has reviews
 * opens the comment details.
 */
package com.dianping.merchant.t.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dianping.android_jla_reputation_dppos.R;
import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.fragment.BasePtrListFragment;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.merchant.t.adpter.DealGroupAdapter;
import com.dianping.merchant.t.iterface.TuanCommonDataLoader;
import com.dianping.merchant.view.NewReputationMainActivity;
import com.dianping.utils.DSUtils;
import com.dianping.widget.CustomTitleTab;
import com.dianping.widget.PullToRefreshBase;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;

public class DealCommentListFragment extends BasePtrListFragment implements TuanCommonDataLoader {

    private DealGroupAdapter adapter;
    private MApiRequest getCommentRequest;
    CustomTitleTab customTitleTab;

    /**
     * Tab 0 maps to source 1 and tab 1 to source 2.
     */
    private int reviewsource = 1;

    /**
     * Puts the custom tab view into the activity's title bar, which requires the host activity to
     * be a MerchantActivity. Each tab switch also writes a module-view statistics event with its
     * own id; indexes other than 0 and 1 are ignored.
     */
    public void onCreateActionBar() {
        customTitleTab = (CustomTitleTab) getActivity().getLayoutInflater().inflate(R.layout.custom_title_tab, null);
        ((MerchantActivity) getActivity()).getTitleBar().setCustomContentView(customTitleTab);
        customTitleTab.setTextByIndex(0, "点评评价");
        customTitleTab.setTextByIndex(1, "美团评价");
        final String page_info_key = AppUtil.generatePageInfoKey(NewReputationMainActivity.class);
        customTitleTab.setTitleTabChangeListener(new CustomTitleTab.TitleTabChangeListener() {
            @Override
            public void onTitleTabChanged(View v, int index) {
                if (index == 0) {
                    reviewsource = 1;
                    adapter.reset();
                    loadNextData(0);
                    Statistics.getChannel("cbg").writeModelView(page_info_key, null, null, "c_v2uhpg24");
                } else if (index == 1) {
                    reviewsource = 2;
                    adapter.reset();
                    loadNextData(0);
                    Statistics.getChannel("cbg").writeModelView(page_info_key, null, null, "c_486e06by");
                }
            }
        });
        resetTitleBar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // The adapter is created before the title tabs, because the tab listener resets it.
        adapter = new DealGroupAdapter(getActivity(), R.layout.comment_deal_group_list_item, this);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setAdapter(adapter);
        onCreateActionBar();
        return rootView;
    }

    @Override
    public void fragmentResume() {
        // Puts this fragment's tab view back into the title bar and shows the bar each time the
        // fragment resumes.
        resetTitleBar();
    }

    @Override
    public void fragmentPause() {

    }

    private void resetTitleBar() {
        getTitleBar().setCustomContentView(customTitleTab);
        getTitleBar().show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object obj = parent.getItemAtPosition(position);
        // Only DealGroupReviewOverviewDo rows with at least one review open the details; other
        // items, such as rows the adapter adds, are ignored.
        if (DSUtils.isDPObjectof(obj, "DealGroupReviewOverviewDo")) {
            if (((DPObject) obj).getInt("ReviewAmount") > 0) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://commentsdetail"));
                intent.putExtra("DealGroupReviewOverviewDo", (DPObject) obj);
                intent.putExtra("Reviewsource", reviewsource);
                startActivity(intent);
            }
        }
    }

    @Override
    public void loadNextData(int nextStartIndex) {
        loadDataFromMAPI(nextStartIndex);
    }

    private void loadDataFromMAPI(int nextStartIndex) {
        // start is the paging offset, and reviewsource selects which review set is returned.
        getCommentRequest = mapiPost("https://apie.dianping.com/shopmanage/app/querydealgroupreviewoverviewlist.mp", this, "start", nextStartIndex + "", "reviewsource", reviewsource + "");
        mapiService().exec(getCommentRequest, this);
    }

    @Override
    public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        if (mApiRequest == getCommentRequest) {
            getCommentRequest = null;
            // Any failure shows the fixed network-error text, whatever the server message says.
            adapter.appendList(null, "网络异常");
            if (listView != null) {
                listView.onRefreshComplete();
            }
        }
    }

    @Override
    public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        if (mApiRequest == getCommentRequest) {
            DPObject dpCommentList = (DPObject) mApiResponse.result();
            adapter.appendList(dpCommentList, null);
            // Clearing the field after appending means a repeated callback for this request is
            // ignored.
            getCommentRequest = null;
            if (listView != null) {
                listView.onRefreshComplete();
            }
        }
    }

    @Override
    protected void onPullToRefresh() {
        // A refresh keeps the current review source and reloads from offset 0.
        adapter.reset();
        loadDataFromMAPI(0);
    }

    public CustomTitleTab getCustomTitleTab() {
        return customTitleTab;
    }

}
