/*
 * Header for a deal's review detail screen. It inflates a layout with title, date, price, score, a
 * star-distribution list and a four-way review filter tab, then posts a statistics request while
 * it is being built. When the response arrives, the text fields are overwritten from the result,
 * each filter tab is relabeled with its count in a smaller font, and one CommentsStarPercent row
 * is added per star bucket. The pending request is kept in getDealCommentDetailReq; detaching
 * aborts it and sets detailReqAborted, and the next attach sends it again.
 */
package com.dianping.merchant.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.android_jla_reputation_dppos.R;
import com.dianping.archive.DPObject;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.dataservice.FullRequestHandle;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.utils.MApiRequestUtils;
import com.dianping.utils.PXUtils;
import com.dianping.utils.ScreenUtils;

/**
 * 评价详情页面头部*
 */

public class CommentsDetailHeader extends LinearLayout implements FullRequestHandle<MApiRequest, MApiResponse> {

    TextView dealTitle;//团单标题
    TextView dealDate;//团单日期
    TextView dealPrice;//团单价格
    TextView scroe;//评分
    LinearLayout scoreRate;//评分比例
    CommentTitleTab commentTitleTab;
    /**
     * Rewritten in onRequestFinish as label, newline and bracketed count; its four entries also
     * set the divisor for the tab width.
     */
    public String[] CONTENT = new String[]{"全部()", "好评()", "中评()", "差评()"};//没有评论的情况下为空

    Context context;
    String dealGroupId;
    /**
     * Sent with the request; constructors that don't take it leave it at 0.
     */
    int reviewsource;
    /**
     * Initial filter tab; defaults to 0, the tab addTab already selects.
     */
    int tabIndex;

    //网络请求
    MApiRequest getDealCommentDetailReq;
    /**
     * Set only when a detach aborts an unfinished request, so only that case is re-sent on attach.
     */
    private boolean detailReqAborted;

    public CommentsDetailHeader(Context context) {
        super(context);
        this.context = context;
        setView();
    }

    public CommentsDetailHeader(Context context, String dealGroupId) {
        super(context);
        this.context = context;
        this.dealGroupId = dealGroupId;
        setView();
    }

    public CommentsDetailHeader(Context context, String dealGroupId, String title, String price, String date, String score) {
        super(context);
        this.context = context;
        this.dealGroupId = dealGroupId;
        setView();
        dealTitle.setText(title);
        dealDate.setText(date);
        dealPrice.setText(price);
        scroe.setText(score);
    }

    public CommentsDetailHeader(Context context, String dealGroupId, String title, String price, String date, String score, int reviewsource, int tabIndex) {
        super(context);
        this.context = context;
        this.dealGroupId = dealGroupId;
        this.reviewsource = reviewsource;
        this.tabIndex = tabIndex;
        setView();
        dealTitle.setText(title);
        dealDate.setText(date);
        dealPrice.setText(price);
        scroe.setText(score);
    }

    void setView() {
        LayoutInflater mInflater = LayoutInflater.from(context);
        View containerView = mInflater.inflate(R.layout.comments_detail_activity_header, null);
        dealTitle = (TextView) containerView.findViewById(R.id.deal_title);
        dealDate = (TextView) containerView.findViewById(R.id.deal_date);
        dealPrice = (TextView) containerView.findViewById(R.id.deal_price);
        scroe = (TextView) containerView.findViewById(R.id.scroe);
        scoreRate = (LinearLayout) containerView.findViewById(R.id.score_rate);
        commentTitleTab = (CommentTitleTab) containerView.findViewById(R.id.title);
        // For example, on a 1080 px screen at density 3, 40 dp is 120 px, giving (1080 - 120) / 4
        // = 240 px per tab.
        int tabWidth = (ScreenUtils.getScreenWidthPixels(context) - PXUtils.dip2px(context, 40)) / (CONTENT.length);
        PXUtils.dip2px(context, 35);

        // The tag strings are the keys onRequestFinish uses to find each TextView again.
        commentTitleTab.addTab(CONTENT[0], "全部", PXUtils.dip2px(context, 3), PXUtils.dip2px(context, 3));
        commentTitleTab.addTab(CONTENT[1], "好评", PXUtils.dip2px(context, 3), PXUtils.dip2px(context, 3));
        commentTitleTab.addTab(CONTENT[2], "中评", PXUtils.dip2px(context, 3), PXUtils.dip2px(context, 3));
        commentTitleTab.addTab(CONTENT[3], "差评", PXUtils.dip2px(context, 3), PXUtils.dip2px(context, 3));
        // This call comes after all four tabs so each of them gets the width.
        commentTitleTab.setTabWidth(tabWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

        // No listener can be registered yet, so this selection reaches none; an out-of-range index
        // only logs and leaves tab 0 selected.
        commentTitleTab.setCurrentTab(tabIndex);

        addView(containerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Every constructor sends the request here, before the longer constructors fill in their
        // initial text.
        getDealCommentDetail();//获取团单评价详情
    }

    public void setCommentbOnTabChangeListener(CommentTitleTab.OnTabClickListener onTabChangeListener) {
        commentTitleTab.setOnTabChangeListener(onTabChangeListener);
    }


    private Object getService(String serviceId) {
        return MerBaseApplication.instance().getService(serviceId);
    }

    private MApiService mapiService() {
        return (MApiService) getService("mapi");
    }


    public MApiRequest mapiPost(String url, FullRequestHandle<MApiRequest, MApiResponse> object, String... postContents) {
        return MApiRequestUtils.mapiPost(url, object, postContents);
    }

    @Override
    public void onRequestStart(MApiRequest request) {


    }

    @Override
    public void onRequestProgress(MApiRequest request, int count, int total) {

    }

    //获取团单评论详情
    private void getDealCommentDetail() {

        // reviewsource is sent as its decimal string alongside the deal group id.
        getDealCommentDetailReq = mapiPost("https://api.example/shopmanage/app/querydealgroupreviewstatistics.mp", this,
                "reviewsource", reviewsource + "",
                "dealgroupid", dealGroupId);
        mapiService().exec(getDealCommentDetailReq, this);
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {

        // Only the tracked request is handled; clearing it stops a later detach from aborting a
        // finished request.
        if (request == getDealCommentDetailReq) {
            getDealCommentDetailReq = null;

            DPObject dealCommentDetail = (DPObject) response.result();
            dealTitle.setText(dealCommentDetail.getString("DealGroupShortTitle"));
            dealDate.setText(dealCommentDetail.getString("SaleBeginDate"));
            dealPrice.setText("￥" + dealCommentDetail.getString("Price"));
            scroe.setText(dealCommentDetail.getString("AvgScore"));

            // For example, a GoodReviewAmount of 12 gives 好评\n(12); the span from index 2, the
            // newline, to the end draws (12) at 12 dp while the two-character label keeps the
            // TextView size.
            CONTENT[0] = "全部\n(" + dealCommentDetail.getInt("TotalReviewAmount") + ")";
            CONTENT[1] = "好评\n(" + dealCommentDetail.getInt("GoodReviewAmount") + ")";
            CONTENT[2] = "中评\n(" + dealCommentDetail.getInt("MiddleReviewAmount") + ")";
            CONTENT[3] = "差评\n(" + dealCommentDetail.getInt("BadReviewAmount") + ")";

            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(CONTENT[0]);
            ssb.setSpan(new AbsoluteSizeSpan(12, true), 2, CONTENT[0].length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ((TextView) commentTitleTab.findViewWithTag("全部")).setText(ssb);
            // One builder is reused, cleared before each label so spans from the previous label
            // don't carry over.
            ssb.clear();

            ssb.append(CONTENT[1]);
            ssb.setSpan(new AbsoluteSizeSpan(12, true), 2, CONTENT[1].length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ((TextView) commentTitleTab.findViewWithTag("好评")).setText(ssb);
            ssb.clear();

            ssb.append(CONTENT[2]);
            ssb.setSpan(new AbsoluteSizeSpan(12, true), 2, CONTENT[2].length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ((TextView) commentTitleTab.findViewWithTag("中评")).setText(ssb);
            ssb.clear();


            ssb.append(CONTENT[3]);
            ssb.setSpan(new AbsoluteSizeSpan(12, true), 2, CONTENT[3].length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ((TextView) commentTitleTab.findViewWithTag("差评")).setText(ssb);

            // One LayoutParams with a 10 px top margin is shared by every star row.
            LayoutParams layoutParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParam.setMargins(0, 10, 0, 0);
            DPObject[] dealCommentStarScoreList = dealCommentDetail.getArray("DealGroupReviewStarScoreList");
            if (dealCommentStarScoreList != null) {
                // The list is walked backwards, so its last entry is shown first; a Score of 50
                // becomes 5星, with Count and Rate passed through unchanged.
                for (int i = dealCommentStarScoreList.length - 1; i >= 0; i--) {
                    CommentsStarPercent commentsStarPercent = new CommentsStarPercent(context,
                            dealCommentStarScoreList[i].getInt("Score") / 10 + "星",
                            dealCommentStarScoreList[i].getInt("Count"),
                            dealCommentStarScoreList[i].getInt("Rate")
                           );
                    commentsStarPercent.setLayoutParams(layoutParam);
                    scoreRate.addView(commentsStarPercent);

                }
            }

        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        // A failure only forgets the request; the fields keep their initial text and nothing is
        // retried.
        if (request == getDealCommentDetailReq) {
            getDealCommentDetailReq = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only a request that a detach aborted is sent again.
        if (detailReqAborted) {
            detailReqAborted = false;
            getDealCommentDetail();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (getDealCommentDetailReq != null) {
            // The unfinished request is aborted before the superclass detaches, and the flag marks
            // it for re-sending on the next attach.
            mapiService().abort(getDealCommentDetailReq, this, true);
            getDealCommentDetailReq = null;
            detailReqAborted = true;
        }
        super.onDetachedFromWindow();
    }


}
