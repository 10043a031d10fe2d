/*
 * Shows the host shop's packages as a one-column, pull-to-refresh list and lets the user open,
 * share or move a package to the top. onActivityCreated, resetShopId and onRefresh each start a
 * list request. Its response goes through setData into PackgAdapter, which binds one card per
 * package. A package's top action opens a confirmation dialog, whose positive button sends a move
 * request. Its successful result is fed through the same setData path. The two request fields act
 * as in-flight markers: each is set when a request is sent, cleared in onRequestFinish or
 * onRequestFailed, and a non-null field blocks a new request of that kind.
 */
package com.dianping.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.activity.CasesActivity;
import com.dianping.andriod_wedmer_home.R;
import com.dianping.archive.DPObject;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.imagemanager.DPNetworkImageView;
import com.dianping.model.SimpleMsg;
import com.dianping.share.model.ShareHolder;
import com.dianping.util.ViewUtils;
import com.dianping.utils.JlaShowToastUtil;
import com.dianping.wedmer.utils.SchemeUtils;
import com.dianping.widget.CaseMoveAlertFialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PackageFragment extends CommonBaseFragment implements RequestHandler<MApiRequest, MApiResponse>, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Pending list request, or null when none is in flight; onRequestFinish and onRequestFailed
     * match responses against this by reference.
     */
    MApiRequest packageListRequest;
    /**
     * Pending move request, or null when idle; also matched by reference in the response
     * callbacks.
     */
    MApiRequest moveRequest;
    private RecyclerView mRecycleView;
    GridLayoutManager mLayoutManager;
    private SwipeRefreshLayout swipeRefreshLayout;
    private CaseMoveAlertFialog caseMoveFialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wedmer_layout_casepackage_list_fragment, container, false);
        // findView must run first because both init methods dereference the fields it assigns.
        findView(view);
        initRefreshLayout();
        initRecyclerView();
        return view;
    }

    /**
     * Returns at once while a list request is pending, so repeated refresh gestures or shop resets
     * send at most one request at a time.
     */
    private void requestPackageList() {
        if (packageListRequest == null) {
            swipeRefreshLayout.setRefreshing(true);
            String url = "https://mapi.merchant.example/mapi/dpwedmer/getcaseandpackage.bin";
            // The cast requires the host activity to be CasesActivity; an empty shop id leaves the
            // query string off entirely.
            String currentShopId = ((CasesActivity) getActivity()).shopId;
            if (!TextUtils.isEmpty(currentShopId)) {
                url += "?shopid=" + currentShopId;
            }
            packageListRequest = mapiGet(this, url, CacheType.DISABLED);
            mapiService().exec(packageListRequest, this);
        }
    }

    /**
     * The spinner is turned on here so it already shows while the first list request, sent from
     * onActivityCreated, is loading.
     */
    private void initRefreshLayout() {
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setRefreshing(true);
    }

    /**
     * Sends fromid set to the chosen package id, type=1 and the activity's shop id, which is
     * appended even when empty. A move already in flight causes the call to be ignored.
     */
    private void requestMoveCaseList(int productId) {
        if (moveRequest == null) {
            swipeRefreshLayout.setRefreshing(true);
            String url = "https://mapi.merchant.example/mapi/dpwedmer/moveproduct.bin";
            url += "?fromid=" + productId;
            url += "&type=1";
            url += "&shopid=" + ((CasesActivity) getActivity()).shopId;
            moveRequest = mapiGet(this, url, CacheType.DISABLED);
            mapiService().exec(moveRequest, this);
        }
    }

    private void findView(View view) {
        mRecycleView = (RecyclerView) view.findViewById(R.id.moment_list);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
    }

    private void initRecyclerView() {
        // A span count of 1 makes the grid a single column.
        mLayoutManager = new GridLayoutManager(getContext(), 1);
        mRecycleView.setLayoutManager(mLayoutManager);
    }

    /**
     * Builds a new confirmation dialog on each call. Only its positive button sends the move for
     * the package id captured here, after closing the dialog.
     */
    public void showBubbleDialog(final int id) {
        caseMoveFialog = new CaseMoveAlertFialog.Builder(getContext()).setPositveButton("确定", "确认后套餐将出现在您的套餐列表的头部", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissBubbleDialog();
                requestMoveCaseList(id);
            }
        }).create();
        caseMoveFialog.show();
    }

    /**
     * Safe to call repeatedly or before any dialog was built, because of the null and isShowing
     * checks.
     */
    public void dismissBubbleDialog() {
        if (caseMoveFialog != null && caseMoveFialog.isShowing()) {
            caseMoveFialog.dismiss();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        requestPackageList();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Reloads the list for whatever shop id the host activity now holds; a pending list request
     * makes this a no-op.
     */
    @Override
    public void resetShopId() {
        requestPackageList();
    }

    @Override
    public void fragmentChanged() {

    }

    /**
     * Each branch clears its marker so a later request of that kind can be sent. A move result
     * replaces the list only on status 200 and otherwise shows a toast. The spinner is turned off
     * for either request.
     */
    @Override
    public void onRequestFinish(MApiRequest req, MApiResponse resp) {
        if (req == packageListRequest) {
            setData(((DPObject) resp.result()));
            packageListRequest = null;
        } else if (req == moveRequest) {
            DPObject dpObject = (DPObject) resp.result();
            if (resp.statusCode() == 200) {
                setData(dpObject);
            } else {
                JlaShowToastUtil.showShortToast(getActivity(), "网络错误，请稍后重试~");
            }
            moveRequest = null;
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * The first call creates the adapter; later calls hand the new ShopPackage array to the
     * existing one, which replaces its contents. The list then scrolls to the top when it has
     * items. The shop id passed to the activity comes from the first package, or is empty when
     * there are none. The shop name always comes from ShopInfo.
     */
    private void setData(DPObject weddingShopCasesAndPackage) {
        DPObject[] dpObjects = weddingShopCasesAndPackage.getArray("ShopPackage");
        if (mRecycleView.getAdapter() == null) {
            PackgAdapter packageAdapter = new PackgAdapter();
            packageAdapter.append(Arrays.asList(dpObjects));
            mRecycleView.setAdapter(packageAdapter);
        } else {
            ((PackgAdapter) mRecycleView.getAdapter()).append(Arrays.asList(weddingShopCasesAndPackage.getArray("ShopPackage")));
        }
        if (mRecycleView.getAdapter().getItemCount() > 0) {
            mRecycleView.smoothScrollToPosition(0);
        }
        if (dpObjects.length != 0) {
            ((CasesActivity) getActivity()).setShopName(dpObjects[0].getInt("ShopId") + "",
                    weddingShopCasesAndPackage.getObject("ShopInfo").getString("Name"));
        } else {
            ((CasesActivity) getActivity()).setShopName("", weddingShopCasesAndPackage.getObject("ShopInfo").getString("Name"));
        }

    }

    /**
     * Clears the matching marker and shows the title of the error, which is cast to SimpleMsg, so
     * a failed request can be retried.
     */
    @Override
    public void onRequestFailed(MApiRequest req, MApiResponse resp) {
        if (req == packageListRequest) {
            packageListRequest = null;
            JlaShowToastUtil.showShortToast(getActivity(), ((SimpleMsg) resp.error()).title());
        } else if (req == moveRequest) {
            moveRequest = null;
            JlaShowToastUtil.showShortToast(getActivity(), ((SimpleMsg) resp.error()).title());
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        requestPackageList();
    }

    /**
     * Looks up every child view of a package card once, so binding reuses the references instead
     * of searching the view tree again.
     */
    class PackageItemHolder extends RecyclerView.ViewHolder {

        public PackageItemHolder(View itemView) {
            super(itemView);
            imageView = (DPNetworkImageView) itemView.findViewById(R.id.image_view);
            name = (TextView) itemView.findViewById(R.id.name);
            pricePannel = (RelativeLayout) itemView.findViewById(R.id.price_pannel);
            cuttentLabel = (TextView) itemView.findViewById(R.id.current_label);
            topImg = (ImageView) itemView.findViewById(R.id.icon_top);
            shareImg = (ImageView) itemView.findViewById(R.id.icon_share);
            currentPriceView = (TextView) itemView.findViewById(R.id.current_price);
            orignPriceView = (TextView) itemView.findViewById(R.id.origin_price);
            orignLabel = (TextView) itemView.findViewById(R.id.origin_label);
            tagsPannel = (LinearLayout) itemView.findViewById(R.id.tags_pannel);
            top = (TextView) itemView.findViewById(R.id.top);
            share = (TextView) itemView.findViewById(R.id.share);
        }

        DPNetworkImageView imageView;
        TextView name;
        RelativeLayout pricePannel;
        TextView cuttentLabel;
        ImageView topImg;
        ImageView shareImg;
        TextView currentPriceView;
        TextView orignPriceView;
        TextView orignLabel;
        LinearLayout tagsPannel;
        TextView top;
        TextView share;


    }

    private class PackgAdapter extends RecyclerView.Adapter<PackageItemHolder> {
        /**
         * Starts empty, so getItemCount is 0 until the first setData.
         */
        public List<DPObject> data = Collections.synchronizedList(new ArrayList<DPObject>());

        /**
         * Despite its name this swaps in the given list rather than adding to it, then rebinds
         * every row.
         */
        public void append(List<DPObject> datas) {
            this.data = datas;
            this.notifyDataSetChanged();
        }

        @Override
        public PackageItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wedmer_layout_case_item, parent, false);
            return new PackageItemHolder(view);
        }

        @Override
        public void onBindViewHolder(final PackageItemHolder holder, final int position) {
            // The click listener reads the package through this bound position at click time, from
            // whatever list data holds then.
            final int tempPosition = position;
            holder.imageView.setImage(data.get(position).getString("PicSrcUrl"));
            holder.name.setText(data.get(position).getString("Name"));
            holder.pricePannel.setVisibility(View.VISIBLE);
            holder.currentPriceView.setText(data.get(position).getInt("Price") + "");
            holder.orignPriceView.setText(data.get(position).getInt("OriginalPrice") + "");
            // Recycled holders still carry tag views from an earlier package, so the panel is
            // cleared before this package's tags are added.
            holder.tagsPannel.removeAllViews();
            if (data.get(position).getArray("MainTags") != null) {
                for (DPObject tag : data.get(position).getArray("MainTags")) {
                    View view = LayoutInflater.from(PackageFragment.this.getContext()).inflate(R.layout.wedmer_layout_tags_item, null, false);
                    // A tag with an empty name shows only its value; otherwise the name is
                    // followed by a colon. Each tag gets a 4dp right margin.
                    if (!TextUtils.isEmpty(tag.getString("TagName"))) {
                        ((TextView) view.findViewById(R.id.tag_name)).setText(tag.getString("TagName") + ":");
                    }else {
                        view.findViewById(R.id.tag_name).setVisibility(View.GONE);
                    }
                    ((TextView) view.findViewById(R.id.tag_value)).setText(tag.getString("TagValue"));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 0, ViewUtils.dip2px(PackageFragment.this.getContext(), 4), 0);
                    holder.tagsPannel.addView(view, params);
                }
            }
            // One listener serves all clickable parts. Name, image, price and tag areas open the
            // package's PicMobileUrl scheme. Share views start a share intent built from the
            // package's name and URLs. Top views ask for confirmation before moving the package.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v == holder.name || v == holder.imageView || v == holder.pricePannel || v == holder.tagsPannel) {
                        SchemeUtils.start(PackageFragment.this.getActivity(), data.get(tempPosition).getString("PicMobileUrl"));
                    } else if (v == holder.share || v == holder.shareImg) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://shareto"));
                        ShareHolder shareHolder = new ShareHolder();
                        shareHolder.title = data.get(tempPosition).getString("Name");
                        shareHolder.webUrl = data.get(tempPosition).getString("PicMobileUrl");
                        shareHolder.imageUrl = data.get(tempPosition).getString("PicSrcUrl");
                        intent.putExtra("shareObj", shareHolder);
                        intent.putExtra("shareItemId", com.dianping.android_wedmer_base.R.array.wedmer_share_item);
                        // Sets FLAG_ACTIVITY_NEW_TASK on the share intent before it is started
                        // through the host activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        PackageFragment.this.getActivity().startActivity(intent);
                    } else if (v == holder.topImg || v == holder.top) {
                        // ask before moving the package to the top of the list
                        showBubbleDialog(data.get(tempPosition).getInt("Id"));
                    }
                }
            };
            // Listeners are re-attached on each bind so a recycled holder acts on its current
            // position.
            holder.share.setOnClickListener(onClickListener);
            holder.shareImg.setOnClickListener(onClickListener);
            holder.top.setOnClickListener(onClickListener);
            holder.topImg.setOnClickListener(onClickListener);
            holder.name.setOnClickListener(onClickListener);
            holder.imageView.setOnClickListener(onClickListener);
            holder.pricePannel.setOnClickListener(onClickListener);
            holder.tagsPannel.setOnClickListener(onClickListener);
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }
}
