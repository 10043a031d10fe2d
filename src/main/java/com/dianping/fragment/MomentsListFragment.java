/*
 * Shows a shop's feed of moments as a pull-to-refresh list that loads page by page, and deletes a
 * moment after a confirmation dialog. requestMomentsList builds the page request from nextPage and
 * the hosting MomentsActivity's shopId. onRequestFinish then merges the returned List into
 * MomentsAdapter, updates nextPage and isEnd, and passes the shop id and name back to the
 * activity. Scrolling to the footer, onRefresh, resetShopId and fragmentChanged all go back
 * through that same request path. The listRequest and deleteRequest fields act as in-flight
 * guards: each stays non-null until its callback or an abort clears it, so at most one request of
 * each kind runs at a time.
 */
package com.dianping.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.activity.MomentsActivity;
import com.dianping.andriod_wedmer_home.R;
import com.dianping.archive.DPObject;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.model.SimpleMsg;
import com.dianping.util.Log;
import com.dianping.utils.JlaShowToastUtil;
import com.dianping.widget.MomentDeleteFialog;
import com.dianping.widget.MutliImageView;
import com.dianping.widget.WrapContentLinearLayoutManager;
import com.dianping.widget.view.NovaTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MomentsListFragment extends CommonBaseFragment implements RequestHandler<MApiRequest, MApiResponse>,
        SwipeRefreshLayout.OnRefreshListener {
    /**
     * Holds the latest list response; it is read right after assignment for List, IsEnd,
     * NextStartPage, shopId and shopName.
     */
    private DPObject shopNewsFeedResultsDo;
    private RecyclerView mRecycleView;
    /**
     * Non-null while a page request is pending, so requestMomentsList does nothing until
     * onRequestFinish, onRequestFailed or an abort clears it.
     */
    MApiRequest listRequest;
    /**
     * Non-null while a delete is pending, so a second confirmed delete is ignored until this one
     * finishes, fails or is aborted.
     */
    MApiRequest deleteRequest;
    /**
     * Page number sent with the next list request; it starts at 1 and takes the server's
     * NextStartPage only while IsEnd is false.
     */
    private int nextPage = 1;
    /**
     * Adapter position of the last visible row, updated on every scroll and compared with the item
     * count to detect the footer.
     */
    private int lastVisibleItem = 0;
    SwipeRefreshLayout mSwipeRefreshWidget;
    /**
     * Main-thread handler used to defer page loads from the scroll listener; its pending callbacks
     * are removed in onDestroy.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private MomentDeleteFialog momentDeleteFialog;
    /**
     * Index into the adapter's data chosen in the dialog, -1 until a delete is confirmed; that row
     * is removed only when the server reports success.
     */
    private int deletePosition = -1;
    /**
     * Taken from the server's IsEnd and blocks scroll-triggered page loads; resetShopId and
     * fragmentChanged clear it.
     */
    private boolean isEnd = false;

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wedmer_layout_moment_list_fragment, container, false);
        // findView must run first, because both init methods dereference the views it looks up.
        findView(view);
        initRefreshLayout();
        initRecyclerView();
        return view;
    }

    /**
     * Starts a list request for nextPage unless one is already pending, and treats a nextPage of 0
     * as page 1. shopid is added only for a positive shopId, so shopId 42 and nextPage 3 give the
     * parameters page=3&shopid=42. Caching is disabled, so each page comes from the server.
     */
    private void requestMomentsList() {
        if (listRequest == null) {
            if (nextPage == 0) {
                nextPage = 1;
            }
            String url = "https://mapi.dianping.com/mapi/dpwedmer/getshopfeeds.bin?" + "page=" + nextPage;
            // The host activity must be MomentsActivity, or this cast throws ClassCastException.
            int currentShopId = ((MomentsActivity) getActivity()).shopId;
            if (currentShopId > 0) {
                url = url + "&shopid=" + currentShopId;
            }
            listRequest = mapiGet(this, url, CacheType.DISABLED);
            mapiService().exec(listRequest, this);

        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load waits until the activity exists, because the request reads the shop id
        // from it.
        nextPage = 1;
        requestMomentsList();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("onDestroyView");
    }

    /**
     * Shows the spinner while the delete runs. A shopFeedId of 0 or less sends the request without
     * the shopfeedid parameter.
     */
    private void requestDeleteMomentsList(int shopFeedId) {
        if (deleteRequest == null) {


            mSwipeRefreshWidget.setRefreshing(true);
            String url = "https://mapi.dianping.com/mapi/dpwedmer/deleteshopfeed.bin";
            if (shopFeedId > 0) {
                url = url + "?shopfeedid=" + shopFeedId;
            }
            deleteRequest = mapiGet(this, url, CacheType.DISABLED);
            mapiService().exec(deleteRequest, this);

        }
    }


    private void findView(View view) {
        mRecycleView = (RecyclerView) view.findViewById(R.id.moment_list);
        mSwipeRefreshWidget = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
    }

    private void initRefreshLayout() {
        mSwipeRefreshWidget.setOnRefreshListener(this);
        // The spinner is on from the start because onActivityCreated issues the first page
        // request.
        mSwipeRefreshWidget.setRefreshing(true);
    }

    private void initRecyclerView() {

        // The onScrolled check below tracks positions only for this layout manager type.
        mRecycleView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                MomentsAdapter tempAdapter = (MomentsAdapter) mRecycleView.getAdapter();
                // load the next page once scrolling stops on the footer
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && tempAdapter != null && lastVisibleItem + 1 == tempAdapter.getItemCount()) {
                    // The zero-delay post defers the load to a later pass of the main loop, and
                    // isEnd is checked when it runs. For example, 5 moments give 6 items, so
                    // lastVisibleItem 5 triggers the load.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isEnd) {
                                requestMomentsList();
                            }

                        }
                    }, 0);
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (recyclerView.getLayoutManager() != null && recyclerView.getLayoutManager() instanceof WrapContentLinearLayoutManager) {
                    // findLastVisibleItemPosition also counts a partly visible row, so the footer
                    // only needs to peek onto the screen.
                    lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                }
            }
        });
    }


    @Override
    public void onRefresh() {
        // The rows are cleared at once so that the new first page is not merged into the old ones.
        mSwipeRefreshWidget.setRefreshing(true);
        if (mRecycleView.getAdapter() != null) {
            ((MomentsAdapter) mRecycleView.getAdapter()).data.clear();
            mRecycleView.getAdapter().notifyDataSetChanged();
        }
        // Restarts paging; a list request already in flight is aborted first.
        if (listRequest != null) {
            mapiService().abort(listRequest, this, true);
            listRequest = null;
        }
        nextPage = 1;
        requestMomentsList();

    }

    /**
     * The position is stored only when the positive button is pressed, and the moment id at that
     * position is sent for deletion. The row stays in the list until the server confirms.
     */
    public void showDeleteDialog(final int position) {

        momentDeleteFialog = new MomentDeleteFialog.Builder(getContext()).setPositveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                deletePosition = position;

                dismissBubbleDialog();
                requestDeleteMomentsList(((MomentsAdapter) mRecycleView.getAdapter()).data.get(position).getInt("id"));

            }
        }).create();
        momentDeleteFialog.show();

    }

    /**
     * Acts only on a dialog that exists and is showing, so it can be called at any time.
     */
    public void dismissBubbleDialog() {
        if (momentDeleteFialog != null && momentDeleteFialog.isShowing()) {
            momentDeleteFialog.dismiss();

        }
    }


    @Override
    public void resetShopId() {

        // A ClassCastException from the adapter cast stops the reset part way and is caught with
        // no further action.
        try {
            mSwipeRefreshWidget.setRefreshing(true);
            if (mRecycleView.getAdapter() != null && ((MomentsAdapter) mRecycleView.getAdapter()).data != null) {
                ((MomentsAdapter) mRecycleView.getAdapter()).data.clear();
                mRecycleView.getAdapter().notifyDataSetChanged();

            }
            // Data, page and end flag are all reset so the next shop's feed starts from page 1;
            // a list request still in flight for the old shop is aborted first.
            if (listRequest != null) {
                mapiService().abort(listRequest, this, true);
                listRequest = null;
            }
            nextPage = 1;
            isEnd = false;
            requestMomentsList();
        } catch (ClassCastException e) {

        }


    }


    /**
     * Unlike resetShopId, this keeps the current rows and any pending request. If a list request
     * is still pending the call does nothing; otherwise page 1 is merged in, and append drops
     * duplicates by id.
     */
    @Override
    public void fragmentChanged() {
        nextPage = 1;
        isEnd = false;
        requestMomentsList();
    }

    @Override
    public void onRequestFinish(MApiRequest req, MApiResponse resp) {


        // Responses are matched by identity with the stored request, so a response to an aborted
        // request that has been set to null matches neither branch.
        if (req == listRequest) {
            listRequest = null;

            mSwipeRefreshWidget.setRefreshing(false);

            shopNewsFeedResultsDo = (DPObject) resp.result();
            DPObject[] dpObjects = shopNewsFeedResultsDo.getArray("List");
            // An empty List leaves isEnd, nextPage and the adapter unchanged, so the footer keeps
            // its earlier state.
            if (dpObjects.length != 0) {
                isEnd = shopNewsFeedResultsDo.getBoolean("IsEnd");
                // On the last page nextPage keeps its old value; further loads are blocked by
                // isEnd instead.
                if (!shopNewsFeedResultsDo.getBoolean("IsEnd")) {
                    nextPage = shopNewsFeedResultsDo.getInt("NextStartPage");
                }


                // The adapter is created only with the first non-empty page, so until then the
                // list shows nothing, not even the footer.
                if (mRecycleView.getAdapter() == null) {
                    MomentsAdapter momentsAdapter = new MomentsAdapter();
                    momentsAdapter.append(Arrays.asList(dpObjects), shopNewsFeedResultsDo.getBoolean("IsEnd"));
                    mRecycleView.setAdapter(momentsAdapter);
                } else {
                    ((MomentsAdapter) mRecycleView.getAdapter()).append(Arrays.asList(shopNewsFeedResultsDo.getArray("List")), shopNewsFeedResultsDo.getBoolean("IsEnd"));
                }
            }
            ((MomentsActivity) getActivity()).setShopName(shopNewsFeedResultsDo.getInt("shopId"), shopNewsFeedResultsDo.getString("shopName"));

        } else if (req == deleteRequest) {

            deleteRequest = null;

            // The stored deletePosition is removed only when deleteSuccess is true; otherwise a
            // toast is shown and the list is left unchanged.
            if (((DPObject) resp.result()).getBoolean("deleteSuccess")) {
                ((MomentsAdapter) mRecycleView.getAdapter()).data.remove(deletePosition);
                mRecycleView.getAdapter().notifyDataSetChanged();


            } else {

                JlaShowToastUtil.showShortToast(getActivity(), "网络错误，请稍后删除");

            }

            // The spinner turns off on both outcomes of the delete.
            mSwipeRefreshWidget.setRefreshing(false);

        }


    }

    @Override
    public void onRequestFailed(MApiRequest req, MApiResponse resp) {

        // Clears the matching in-flight field so that the next attempt can start, hides the
        // spinner and toasts the error title; the error is cast to SimpleMsg.
        if (req == listRequest) {
            listRequest = null;
            mSwipeRefreshWidget.setRefreshing(false);
            JlaShowToastUtil.showShortToast(getActivity(), ((SimpleMsg) resp.error()).title());
        } else if (req == deleteRequest) {
            deleteRequest = null;
            JlaShowToastUtil.showShortToast(getActivity(), ((SimpleMsg) resp.error()).title());
            mSwipeRefreshWidget.setRefreshing(false);
        }


    }

    @Override
    public void onDestroy() {

        // Pending requests are aborted so that no callback reaches the destroyed fragment, and
        // queued page loads from the scroll listener are dropped.
        if (listRequest != null) {
            mapiService().abort(listRequest, this, true);
            listRequest = null;
        }
        if (deleteRequest != null) {
            mapiService().abort(deleteRequest, this, true);
            deleteRequest = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);

        }

        super.onDestroy();
    }

    /**
     * Caches the views of one moment row so that onBindViewHolder can fill them without repeated
     * lookups.
     */
    class MomentItemHolder extends RecyclerView.ViewHolder {
        NovaTextView momentsDate;
        NovaTextView momentsContent;
        MutliImageView mutliImageView;
        TextView watchNum;
        TextView praiseNum;
        ImageView momentDelete;

        public MomentItemHolder(View itemView) {
            super(itemView);
            momentsDate = (NovaTextView) itemView.findViewById(R.id.moments_date);
            momentsContent = (NovaTextView) itemView.findViewById(R.id.moments_content);
            mutliImageView = (MutliImageView) itemView.findViewById(R.id.multiImagView);
            watchNum = (TextView) itemView.findViewById(R.id.watch_num);
            praiseNum = (TextView) itemView.findViewById(R.id.praise_num);
            momentDelete = (ImageView) itemView.findViewById(R.id.moment_delete);
        }
    }

    /**
     * Holds the footer's single status text.
     */
    class FootViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public FootViewHolder(View view) {
            super(view);
            textView = (TextView) view.findViewById(R.id.textView);

        }
    }

    /**
     * Keeps moments sorted by descending id, followed by exactly one footer row. Its isEnd is its
     * own flag, separate from the fragment's, and it controls only the footer text.
     */
    private class MomentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_ITEM = 0;
        private static final int TYPE_FOOTER = 1;
        private boolean isEnd = false;
        /**
         * The fragment changes this list directly: it is cleared on refresh and on reset, and
         * shrunk on delete.
         */
        public List<DPObject> data = Collections
                .synchronizedList(new ArrayList<DPObject>());
        private Handler mHandler = new Handler(Looper.getMainLooper());

        /**
         * Adds each incoming moment whose id is not yet present, then sorts everything by id,
         * largest first. For example, existing ids 9 and 7 plus incoming 8 and 7 give 9, 8, 7. An
         * empty batch still updates isEnd, but the view is refreshed only if rows exist.
         */
        public void append(List<DPObject> datas, boolean isEnd) {
            this.isEnd = isEnd;

            if (datas.size() != 0) {
                for (DPObject dpObject : datas) {
                    boolean exist = false;
                    for (DPObject object : data) {
                        if (object.getInt("id") == dpObject.getInt("id")) {
                            exist = true;
                        }
                    }
                    if (!exist) {
                        data.add(dpObject);
                    }

                }
                // newest moments first
                Collections.sort(data, new Comparator<DPObject>() {

                    @Override
                    public int compare(DPObject o1, DPObject o2) {
                        return o2.getInt("id") - o1.getInt("id");
                    }
                });
            }

            if (data.size() > 0) {
                notifyDataSetChanged();

            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            View view;
            if (viewType == TYPE_ITEM) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wedmer_layout_moments_list_item, parent, false);
                holder = new MomentItemHolder(view);
            } else if (viewType == TYPE_FOOTER) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wedmer_layout_moment_item_foot, parent, false);
                holder = new FootViewHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // The delete button keeps the position from bind time, and showDeleteDialog later uses
            // it to index data.
            final int tempPosition = position;
            if (holder instanceof MomentItemHolder) {
                ((MomentItemHolder) holder).momentsDate.setText(data.get(position).getString("title"));
                ((MomentItemHolder) holder).momentsContent.setText(data.get(position).getString("content"));
                ((MomentItemHolder) holder).watchNum.setText(data.get(position).getInt("view") + "人看过");
                ((MomentItemHolder) holder).praiseNum.setText(data.get(position).getInt("like") + "");
                ((MomentItemHolder) holder).momentDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDeleteDialog(tempPosition);

                    }

                });
                // Pictures are shown only when picList is non-empty. Thumbnails come from
                // smallPicList, while the viewer gets the full picList; both are split on ';'.
                final String picList = data.get(position).getString("picList");
                final String smallPicList = data.get(position).getString("smallPicList");
                if (!TextUtils.isEmpty(picList)) {
                    ((MomentItemHolder) holder).mutliImageView.setVisibility(View.VISIBLE);

                    ((MomentItemHolder) holder).mutliImageView.setList(Arrays.asList(smallPicList.split(";")));
                    ((MomentItemHolder) holder).mutliImageView.setOnItemClickListener(new MutliImageView.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // Opens the image viewer through an ACTION_VIEW intent with the tapped
                            // index and the picList array, which is passed as both url and name.
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("jla://showimagelist"));
                            intent.putExtra("index", position);
                            intent.putExtra("editable", false);
                            intent.putExtra("url", picList.split(";"));
                            intent.putExtra("name", picList.split(";"));
                            getActivity().startActivity(intent);
                        }
                    });
                } else {
                    ((MomentItemHolder) holder).mutliImageView.setVisibility(View.GONE);
                }


            } else if (holder instanceof FootViewHolder) {
                ((FootViewHolder) holder).textView.setVisibility(View.GONE);


                // With isEnd true and rows present, the 'no more data' text shows for 500 ms, then
                // hides, and isEnd is cleared so that a later bind shows the loading text. With no
                // rows the footer stays hidden.
                if (isEnd) {

                    if (data.size() > 0) {
                        ((FootViewHolder) holder).textView.setText("没有更多数据了");
                        ((FootViewHolder) holder).textView.setVisibility(View.VISIBLE);

                        // hide the end-of-list hint again shortly after showing it
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ((FootViewHolder) holder).textView.setVisibility(View.GONE);

                                isEnd = false;

                            }
                        }, 500);
                    }

                } else {

                    // While more pages may follow, the loading text is shown. With no rows the 'no
                    // more data' text is set but stays hidden.
                    if (data.size() > 0) {
                        ((FootViewHolder) holder).textView.setText("正在加载更多...");
                        ((FootViewHolder) holder).textView.setVisibility(View.VISIBLE);

                        isEnd = false;

                    } else {
                        ((FootViewHolder) holder).textView.setText("没有更多数据了");

                    }

                }

            }
        }

        @Override
        public int getItemCount() {
            // One extra item is the footer; for example, 3 moments give 4 items, with the footer
            // at position 3.
            return data.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // The footer is always the last position, so an empty list holds only the footer at
            // position 0.
            if (position == getItemCount() - 1) {
                return TYPE_FOOTER;
            }
            return TYPE_ITEM;
        }
    }
}
