/*
 * Shows the shop's cases in a single-column RecyclerView with pull-to-refresh. onActivityCreated,
 * resetShopId and onRefresh all call requestCaseList, which sends an uncached MApi GET using the
 * shopId of the host CasesActivity. An item's top action opens a confirm dialog, and its positive
 * button sends the move request. Each request is held in a field that blocks a second send while
 * it is pending; the field is cleared in onRequestFinish or onRequestFailed, which recognise the
 * response by request identity. Results go to setData, which puts the ShopCase array into the
 * adapter, scrolls to the top and passes the shop id and name to the activity.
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

public class CaseFragment extends CommonBaseFragment implements RequestHandler<MApiRequest, MApiResponse>, SwipeRefreshLayout.OnRefreshListener {

  private RecyclerView mRecycleView;
  private SwipeRefreshLayout swipeRefreshLayout;
  GridLayoutManager mLayoutManager;
  /**
   * Not null while a list request is pending. Callbacks compare against it by reference, and it is
   * reset only in onRequestFinish and onRequestFailed.
   */
  MApiRequest caseListRequest;
  /**
   * Same role as caseListRequest but for the move request, so only one move can be pending at a
   * time.
   */
  MApiRequest moveRequest;
  /**
   * Holds the dialog most recently created by showBubbleDialog, so that dismissBubbleDialog can
   * close it.
   */
  private CaseMoveAlertFialog caseMoveFialog;
  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.wedmer_layout_casepackage_list_fragment, container, false);
    // Must run before the two init calls, because they use the views that findView looks up.
    findView(view);
    initRefreshLayout();
    initRecyclerView();
    return view;
  }

  /**
   * The shopid parameter is added only when the activity's shopId is non-empty; for example,
   * shopId "12" gives the base URL followed by "?shopid=12", while an empty shopId sends the base
   * URL alone.
   */
  private void requestCaseList() {
    // 避免重复请求
    if(caseListRequest != null) {
      return;
    }
    swipeRefreshLayout.setRefreshing(true);
    String url = "https://mapi.service.example/mapi/dpwedmer/getcaseandpackage.bin";
    String currentShopId = ((CasesActivity)getActivity()).shopId;
    if(!TextUtils.isEmpty(currentShopId)) {
      url += ("?shopid=" + currentShopId);
    }
    // Caching is disabled, so every reload fetches fresh data from the network.
    caseListRequest = mapiGet(this,url , CacheType.DISABLED);
    mapiService().exec(caseListRequest, this);
  }

  private void initRefreshLayout() {
    swipeRefreshLayout.setOnRefreshListener(this);
    // Shows the spinner as soon as the view is built; it is hidden when the first list response
    // arrives or fails.
    swipeRefreshLayout.setRefreshing(true);
  }

  /**
   * Sends the item's Id as fromid, a fixed type of 0 and the activity's shopId. For example, id 7
   * gives "?fromid=7&type=0&shopid=" followed by the shopId.
   */
  private void requestMoveCaseList(int id) {
    // 避免重复请求
    if(moveRequest != null) {
      return;
    }
    swipeRefreshLayout.setRefreshing(true);
    String url = "https://mapi.service.example/mapi/dpwedmer/moveproduct.bin";
    url += ("?fromid=" + id);
    url += ("&type=" + 0);
    url += ("&shopid=" + ((CasesActivity)getActivity()).shopId);
    moveRequest = mapiGet(this,url , CacheType.DISABLED);
    mapiService().exec(moveRequest, this);
  }

  private void findView(View view) {
    mRecycleView = (RecyclerView) view.findViewById(R.id.moment_list);
    swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  private void initRecyclerView() {
    // A span count of 1 makes the grid lay out as a single-column list.
    mLayoutManager = new GridLayoutManager(getContext(), 1);
    mRecycleView.setLayoutManager(mLayoutManager);
  }

  /**
   * 展示浮窗
   */
  public void showBubbleDialog(final int id) {
    // A new dialog is built on every call and replaces the stored one. The positive button closes
    // it and then sends the move request for the id captured when the dialog was opened.
    caseMoveFialog = new CaseMoveAlertFialog.Builder(getContext())
            .setPositveButton("确定", "确认后案例将出现在您的案例列表的头部", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dismissBubbleDialog();
                requestMoveCaseList(id);
              }
            })
            .create();
    caseMoveFialog.show();

  }

  /**
   * 关闭浮层
   */
  public void dismissBubbleDialog() {
    // Closes the dialog only when one exists and is still on screen.
    if (caseMoveFialog != null && caseMoveFialog.isShowing()) {
      caseMoveFialog.dismiss();
    }
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The first load waits for onActivityCreated, because requestCaseList casts getActivity() to
    // CasesActivity to read shopId.
    requestCaseList();
  }

  @Override
  public void resetShopId() {
    // Reloads the list using the activity's current shopId; the call is dropped if a list request
    // is already pending.
    requestCaseList();
  }

  @Override
  public void fragmentChanged() {

  }

  @Override
  public void onRequestFinish(MApiRequest req, MApiResponse resp) {
    // The list response is passed to setData whatever its status. The field is cleared afterwards
    // so that later refreshes can send again.
    if(req == caseListRequest) {
      swipeRefreshLayout.setRefreshing(false);
      setData((DPObject)resp.result());
      caseListRequest = null;
    } else if(req == moveRequest) {
      // On status 200 the move response body is used as the new list. setData reads the same
      // ShopCase and ShopInfo members from it, so no separate list request is needed after a move.
      DPObject weddingShopCasesAndPackage = (DPObject) resp.result();
      if(resp.statusCode()==200){
        setData(weddingShopCasesAndPackage);
      }
      else {
        // On any other status only a toast is shown and the spinner is stopped, so the current
        // list stays as it was.
        JlaShowToastUtil.showShortToast(getActivity(),"网络错误，请稍后重试~");
        swipeRefreshLayout.setRefreshing(false);
      }
      moveRequest = null;
    }

  }

  /**
   * The first call creates the adapter; later calls replace that adapter's list. Both read the
   * ShopCase array. When there is at least one case, the first case's ShopId is passed as a string
   * (a ShopId of 42 becomes "42"); when there are none, "" is passed. The shop name always comes
   * from ShopInfo.
   */
  private void setData(DPObject weddingShopCasesAndPackage) {
    DPObject[] dpObjects = weddingShopCasesAndPackage.getArray("ShopCase");
    if(mRecycleView.getAdapter() == null) {
      CaseAdapter casesAdapter = new CaseAdapter();
      casesAdapter.append(Arrays.asList(dpObjects));
      mRecycleView.setAdapter(casesAdapter);
    } else {
      ((CaseAdapter)mRecycleView.getAdapter()).append(Arrays.asList(weddingShopCasesAndPackage.getArray("ShopCase")));
    }

    // Scrolls to the first item only when the list has items.
    if(mRecycleView.getAdapter().getItemCount() > 0) {
      mRecycleView.smoothScrollToPosition(0);
    }

    if(dpObjects.length != 0){
      ((CasesActivity)getActivity()).setShopName(dpObjects[0].getInt("ShopId")+"",weddingShopCasesAndPackage.getObject("ShopInfo").getString("Name"));
    }
    else {
      ((CasesActivity)getActivity()).setShopName("",weddingShopCasesAndPackage.getObject("ShopInfo").getString("Name"));
    }
    swipeRefreshLayout.setRefreshing(false);
  }

  /**
   * Clears the matching request field so a later attempt can send again, and shows the title of
   * the SimpleMsg error as a toast.
   */
  @Override
  public void onRequestFailed(MApiRequest req, MApiResponse resp) {
    if(req == caseListRequest) {
      caseListRequest = null;
      JlaShowToastUtil.showShortToast(getActivity(), ((SimpleMsg)resp.error()).title());
      swipeRefreshLayout.setRefreshing(false);
    } else if(req == moveRequest) {
      moveRequest = null;
      JlaShowToastUtil.showShortToast(getActivity(), ((SimpleMsg)resp.error()).title());
      swipeRefreshLayout.setRefreshing(false);
    }
  }

  /**
   * 下拉刷新
   */
  @Override
  public void onRefresh() {
    // A pull goes through the same pending-request check, so pulling while a load is running sends
    // nothing new.
    requestCaseList();
  }

  /**
   * Holds the DPObjects for the cases. append assigns the given list in place of the previous one
   * and redraws every row. The lists passed in come from Arrays.asList, so they are fixed-size
   * views over the response arrays.
   */
  private class CaseAdapter extends RecyclerView.Adapter<CaseItemHolder>{
    public List<DPObject> data = Collections.synchronizedList(new ArrayList<DPObject>());
    public void append(List<DPObject> datas) {
      data = datas;
      notifyDataSetChanged();
    }

    @Override
    public CaseItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wedmer_layout_case_item, parent, false);
      return new CaseItemHolder(view);
    }

    @Override
    public void onBindViewHolder(final CaseItemHolder holder, int position) {
      // The bind-time position is captured, so the click listeners read the item that was bound at
      // that position.
      final int temPosition = position;
      holder.imageView.setImage(data.get(position).getString("PicSrcUrl") );
      holder.name.setText(data.get(position).getString("Name"));
      // The price panel is hidden on every row.
      holder.pricePannel.setVisibility(View.GONE);
      // Holders are reused, so tag views left from an earlier binding are removed before this
      // item's tags are added.
      holder.tagsPannel.removeAllViews();
      //遍历tagItem
      if(data.get(position).getArray("MainTags") != null ) {
        for(DPObject tag : data.get(position).getArray("MainTags")) {
          View tagView = LayoutInflater.from(getContext()).inflate(R.layout.wedmer_layout_tags_item, null, false);
          // When TagName is non-empty it is shown with a colon, for example "Style:" followed by
          // the value "Modern"; when it is empty the name view is hidden and only the value is
          // shown.
          if(!TextUtils.isEmpty(tag.getString("TagName"))) {
            ((TextView)tagView.findViewById(R.id.tag_name)).setText(tag.getString("TagName") + ":");
          } else {
            tagView.findViewById(R.id.tag_name).setVisibility(View.GONE);
          }

          ((TextView)tagView.findViewById(R.id.tag_value)).setText(tag.getString("TagValue"));
          // The margin leaves a 1dp gap after each tag.
          LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
          params.setMargins(0, 0, ViewUtils.dip2px(getContext(), 1), 0);
          holder.tagsPannel.addView(tagView, params);
        }
      }

      // One listener is shared by the name, image and tags panel; it opens the item's PicMobileUrl
      // through SchemeUtils.
      View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {SchemeUtils.start(getActivity(),data.get(temPosition).getString("PicMobileUrl"));}
      };
      holder.name.setOnClickListener(onClickListener) ;
      holder.imageView.setOnClickListener(onClickListener) ;
      holder.tagsPannel.setOnClickListener(onClickListener) ;
      holder.top.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {showBubbleDialog(data.get(temPosition).getInt("Id"));}
      });
      // This listener is attached only to the share view. Tapping share builds a ShareHolder from
      // the item's Name, PicMobileUrl and PicSrcUrl and starts a share intent that also carries
      // the share-item array resource id.
      holder.share.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if(v == holder.name || v == holder.imageView || v == holder.pricePannel || v == holder.tagsPannel) {
            SchemeUtils.start(getActivity(),data.get(temPosition).getString("PicMobileUrl"));
          }
          else if (v == holder.share || v == holder.shareImg) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://shareto"));
            ShareHolder shareHolder = new ShareHolder();
            shareHolder.title = data.get(temPosition).getString("Name");
            shareHolder.webUrl = data.get(temPosition).getString("PicMobileUrl");
            shareHolder.imageUrl = data.get(temPosition).getString("PicSrcUrl");
            intent.putExtra("shareObj",shareHolder);
            intent.putExtra("shareItemId",com.dianping.android_wedmer_base.R.array.wedmer_share_item);
            // The activity is started as a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(intent);
          }
          else if(v == holder.topImg || v == holder.top) {
            showBubbleDialog(data.get(temPosition).getInt("Id"));
          }

        }
      });
    }

    @Override
    public int getItemCount() {
      // The row count follows the list most recently passed to append.
      return data.size();
    }

  }

  /**
   * Looks up each child view of a case row once, so that binding does not search the row again.
   */
  class CaseItemHolder extends RecyclerView.ViewHolder {
    DPNetworkImageView imageView;
    TextView name;
    ImageView topImg;
    ImageView shareImg;
    RelativeLayout pricePannel;
    LinearLayout tagsPannel;
    TextView top;
    TextView share;


    public CaseItemHolder(View itemView) {
      super(itemView);
      imageView = (DPNetworkImageView)itemView.findViewById(R.id.image_view);
      name = (TextView)itemView.findViewById(R.id.name);
      topImg = (ImageView)itemView.findViewById(R.id.icon_top);
      shareImg = (ImageView)itemView.findViewById(R.id.icon_share);
      pricePannel = (RelativeLayout)itemView.findViewById(R.id.price_pannel);
      tagsPannel = (LinearLayout)itemView.findViewById(R.id.tags_pannel);
      top = (TextView)itemView.findViewById(R.id.top);
      share = (TextView)itemView.findViewById(R.id.share);

    }
  }

}
