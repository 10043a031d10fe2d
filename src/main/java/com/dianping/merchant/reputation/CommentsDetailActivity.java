/*
 * Shows one deal group's reviews in a pull-to-refresh list, with a deal header holding a tab strip
 * of review filters. Setup happens only when the intent carries both the deal overview and a
 * non-zero review source. Each CommentListAdapter asks for pages through loadNextData, which posts
 * a request with the current source, start offset, review type and deal group id. The two response
 * callbacks append either the rows or the error message to the adapter and end the refresh. Tab
 * clicks and pull-to-refresh both install a new adapter, so the list starts again under the
 * current commentType.
 */
package com.dianping.merchant.reputation;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.android_jla_reputation_dppos.R;
import com.dianping.archive.DPObject;
import com.dianping.base.activity.BasePtrListActivity;
import com.dianping.base.widget.ShopPower;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.merchant.widget.CommentTitleTab;
import com.dianping.merchant.widget.CommentsDetailHeader;
import com.dianping.merchant.widget.FoldableLayout;
import com.dianping.merchant.widget.ReplyDialog;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.view.BaseDPAdapter;

/**
 * @fun: 团单评论详情
 */

public class CommentsDetailActivity extends BasePtrListActivity {
    /**
     * Deal group overview from the intent; supplies the id, short title, price, sale start date
     * and average score shown in the header.
     */
    DPObject dealDeail;
    /**
     * A value of 0 is treated as absent, and onCreate then sets up nothing.
     */
    int reviewsource;
    String dealGroupId;
    /**
     * Sent as reviewtype; changed only through the tab mapping in setHeader.
     */
    int commentType = 0;
    /**
     * Remembered so a header rebuilt on refresh opens on the same tab.
     */
    int tabIndex = 0;
    CommentsDetailHeader commentsDetailHeader;
    ListView mListView;
    /**
     * The one page request in flight. Responses are handled only when they match it, and it is
     * cleared when it finishes or fails.
     */
    MApiRequest getCommentlistReq;
    BaseDPAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dealDeail = getIntent().getParcelableExtra("DealGroupReviewOverviewDo");
        reviewsource = getIntent().getIntExtra("Reviewsource", 0);
        if (dealDeail != null && reviewsource != 0) {
            // The int id becomes its decimal string, e.g. 1234 gives "1234". That string is sent
            // as dealgroupid and passed to the header and the reply dialog.
            dealGroupId = new StringBuilder().append(dealDeail.getInt("DealGroupId")).toString();
            if (listView != null) {
                mListView = listView.getRefreshableView();
                setHeader();
                adapter = new CommentListAdapter();
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                listView.setAdapter(adapter);
            }
        }
    }

    void setHeader() {
        commentsDetailHeader = new CommentsDetailHeader(this, dealGroupId, dealDeail.getString("DealGroupShortTitle"), dealDeail.getString("Price"), dealDeail.getString("SaleBeginDate"), dealDeail.getString("AvgScore"), reviewsource, tabIndex);
        mListView.addHeaderView(commentsDetailHeader);
        commentsDetailHeader.setCommentbOnTabChangeListener(new CommentTitleTab.OnTabClickListener() {
            // Maps tab position to reviewtype: tab 0→0, 1→2, 2→3, 3→1. For example, clicking the
            // third tab sends reviewtype 3.
            final int[] commentTypes = {0, 2, 3, 1};

            @Override
            public void onTabClick(CommentTitleTab tab, View view, int currentIndex, int lastIndex) {
                commentType = commentTypes[currentIndex];
                tabIndex = currentIndex;
                // A new adapter drops the rows loaded under the previous review type.
                adapter = new CommentListAdapter();
                listView.setAdapter(adapter);
            }
        });
    }

    @Override
    public void onPullToRefresh() {
        if (listView != null) {
            // The old header is removed before setHeader adds a new one, so the list never holds
            // two headers. The new header opens on the stored tabIndex.
            mListView.removeHeaderView(commentsDetailHeader);
            setHeader();
            adapter = new CommentListAdapter();
            listView.setAdapter(adapter);
        }
    }

    private void getCommentlistReqList(int pageStart) {
        // Every value is sent as a string. pageStart comes from the adapter's paging.
        getCommentlistReq = mapiPost("https://api.example/shopmanage/app/querydealgroupreviewdetaillist.mp", this, "reviewsource", "" + reviewsource, "start", "" + pageStart, "reviewtype", "" + commentType, "dealgroupid", dealGroupId);

        mapiService().exec(getCommentlistReq, this);
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {

        if (request == getCommentlistReq) {
            getCommentlistReq = null;

            // A successful result is cast to DPObject and appended with a null message.
            DPObject dpCommentListResult = (DPObject) response.result();

            adapter.appendList(dpCommentListResult, null);
            if (listView != null) {
                listView.onRefreshComplete();
            }
        }


    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        if (request == getCommentlistReq) {
            getCommentlistReq = null;
            // On failure the adapter gets no data and only the server's message text.
            adapter.appendList(null, response.message().content());
            if (listView != null) {
                listView.onRefreshComplete();
            }
        }
    }

    class CommentListAdapter extends BaseDPAdapter {
        @Override
        public View getDPItemView(int position, View convertView, ViewGroup parent) {
            BasicViewHolder viewHolder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.comment_list_item, parent, false);
                viewHolder = new BasicViewHolder();
                viewHolder.userName = (TextView) convertView.findViewById(R.id.user);
                viewHolder.commentTime = (TextView) convertView.findViewById(R.id.date);
                viewHolder.tv_reply_content = (TextView) convertView.findViewById(R.id.tv_reply_content);
                viewHolder.commentDetail = (FoldableLayout) convertView.findViewById(R.id.content);
                viewHolder.shopPower = (ShopPower) convertView.findViewById(R.id.shop_power);
                viewHolder.vg_reply_tip = (ViewGroup) convertView.findViewById(R.id.vg_reply_tip);
                viewHolder.vg_reply_button_content = (ViewGroup) convertView.findViewById(R.id.vg_reply_button_content);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (BasicViewHolder) convertView.getTag();
                // A recycled row's FoldableLayout is reset before new review text is set, so it
                // starts fresh.
                viewHolder.commentDetail.reset();
            }


            final DPObject obj = (DPObject) getItem(position);
            // Integer division rounds the score down to a multiple of ten: 45 gives 40, and 38
            // gives 30.
            int starValue = obj.getInt("Score") / 10 * 10;
            starValue = (starValue >= 10 || starValue <= 50) ? starValue : 0;
            viewHolder.shopPower.setPower(starValue);
            viewHolder.userName.setText(obj.getString("UserNickName"));
            viewHolder.commentTime.setText(obj.getString("LastDate"));
            viewHolder.commentDetail.setText(obj.getString("ReviewBody"));
            // The reply area is hidden only when replying is not allowed (CanReplay 0) and there
            // is no merchant reply yet. Otherwise it is shown, with the reply tip depending on
            // CanReplay.
            if (obj.getInt("CanReplay") == 0 && TextUtils.isEmpty(obj.getString("MerchantReplyBody"))) {
                viewHolder.vg_reply_button_content.setVisibility(View.GONE);
            } else {
                viewHolder.vg_reply_button_content.setVisibility(View.VISIBLE);
                if (obj.getInt("CanReplay") == 0) {
                    viewHolder.vg_reply_tip.setVisibility(View.GONE);
                } else if (obj.getInt("CanReplay") == 1) {
                    viewHolder.vg_reply_tip.setVisibility(View.VISIBLE);
                    viewHolder.vg_reply_tip.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the reply dialog for this review, passing its ReviewId with
                            // the review source and deal group id.
                            ReplyDialog.show(CommentsDetailActivity.this, obj.getInt("ReviewId"), reviewsource, dealGroupId);
                        }
                    });
                }


                if (!TextUtils.isEmpty(obj.getString("MerchantReplyBody"))) {
                    viewHolder.tv_reply_content.setVisibility(View.VISIBLE);
                    // The label "商家回应：" is five characters long. The span over 0..4 colours its
                    // first four characters, leaving the colon and the reply body in the default
                    // colour.
                    SpannableStringBuilder ssb = new SpannableStringBuilder("商家回应：" + obj.getString("MerchantReplyBody"));
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#ff6633"));
                    ssb.setSpan(colorSpan, 0, 4, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    viewHolder.tv_reply_content.setText(ssb);
                } else {
                    viewHolder.tv_reply_content.setVisibility(View.GONE);
                }
            }

            return convertView;
        }

        @Override
        public void loadNextData(int pageStart) {
            // The adapter requests each page through this method, and the responses come back
            // through onRequestFinish or onRequestFailed.
            getCommentlistReqList(pageStart);
        }

        /**
         * Caches a row's child views in its tag, so recycled rows skip findViewById.
         */
        public class BasicViewHolder {
            public TextView userName;
            public TextView commentTime;
            public TextView tv_reply_content;
            public FoldableLayout commentDetail;
            public ShopPower shopPower;
            public ViewGroup vg_reply_tip;
            public ViewGroup vg_reply_button_content;
        }
    }
}
