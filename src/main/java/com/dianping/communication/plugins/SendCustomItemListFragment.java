/*
 * Shows a dialog listing a shop's sendable items of one kind, chosen by the fragment's tag, and
 * sends the tapped item into the chat as a typed message. createLayout reads the tag and title,
 * requests the first page and binds the adapter to sendUnitsArray. The request callback appends to
 * that list, and item clicks index into it. Scrolling up for more increments index and requests
 * again. Shop and user ids come from the host activity's presenter, which is cast to IView, so the
 * fragment must be shown from an activity that implements it.
 */
package com.dianping.communication.plugins;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dianping.apimodel.Shop_queryunit_bytypeBin;
import com.dianping.base.widget.CustomImageButton;
import com.dianping.communication.R;
import com.dianping.communication.plugins.cases.CaseIMMessage;
import com.dianping.communication.plugins.physician.PhysicianMessage;
import com.dianping.communication.plugins.taocan.TaoCanIMMessage;
import com.dianping.communication.plugins.tuan.TuanIMMessage;
import com.dianping.communication.ui.SimpleListView;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.dianping.models.ImSendGroupDo;
import com.dianping.models.ImSendUnitDo;
import com.dianping.parrot.kit.generate.MessageTypeGenerate;
import com.dianping.parrot.kit.mvp.IView;
import com.dianping.parrot.kit.widget.fragment.BaseDialogFragment;
import com.dianping.parrot.parrotlib.ParrotLib;

import java.util.ArrayList;
import java.util.UUID;

public class SendCustomItemListFragment extends BaseDialogFragment{

    View root;
    private SimpleListView mTuanlistview;

    /**
     * Every loaded unit across all pages, in arrival order. The adapter, the click handler and the
     * request callback all share it, and the code here only ever appends to it.
     */
    private ArrayList<ImSendUnitDo> sendUnitsArray=new ArrayList<ImSendUnitDo>();

    private SendCustomItemListAdapter mAdapter;
    private String itemType;//维护一个状态 表示当前是哪类item 如案例 套餐 医师等
    private TextView emptyTextView;
    private int height=0;
    private String title="";
    /**
     * Page counter passed unchanged as the request start. It begins at 0 and grows by one on each
     * load-more.
     */
    private int index=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int h = dm.heightPixels;
        // Integer division runs first, so a 1920 px screen gives 1920/5 = 384, times 3 = 1152 px,
        // about three fifths of the screen height.
        height=h/5*3;


    }

    @Override
    public int getLayoutHeight() {
        return height;
    }

    @Nullable
    @Override
    public View createLayout(LayoutInflater inflater, @Nullable ViewGroup container) {
        // The fragment tag picks the item kind: tuan, taocan, case or physician. Any other tag
        // requests unit type -1, and clicks on it send nothing.
        itemType=getTag();
        if (getArguments()!=null){
            title=getArguments().getString("title");
        }
        root=inflater.inflate(R.layout.fragment_tuanlistinchat,container,true);
        mTuanlistview=(SimpleListView)root.findViewById(R.id.tuanlist);
        emptyTextView = (TextView)root.findViewById(R.id.empty_tv);
        // Requests page 0 before the adapter is created. The adapter then wraps the same list the
        // callback fills.
        getDatas(index);
        mAdapter=new SendCustomItemListAdapter(getActivity(),sendUnitsArray);
        mTuanlistview.setAdapter(mAdapter);

        //上滑加载更多
        mTuanlistview.setOnLoadListener(new SimpleListView.OnLoadListener() {
            @Override
            public void onLoad(boolean isRefresh) {
                // Only the load-more gesture fetches. A refresh is ignored, so the list is never
                // cleared or reloaded.
                if (!isRefresh) {
                    index++;
                    getDatas(index);
                }
            }
        });
        mTuanlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The click position indexes sendUnitsArray directly, so list rows and array
                // entries must stay in the same order.
                sendSelcetedItemMessage(sendUnitsArray.get(i));
            }
        });
        CustomImageButton backBtn=(CustomImageButton)root.findViewById(R.id.left_title_button);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SendCustomItemListFragment.this.dismiss() ;
            }
        });
        TextView titleTextView=(TextView)root.findViewById(R.id.chattuantitle);
        titleTextView.setText(title);
        return root;
    }

    /**
     * Builds the message class matching itemType from the unit's image, title, prices or
     * description and gives it a random UUID id. bizId goes into both the body and the kind's own
     * ID field. A jump URL and a fixed Chinese title are added before the message is handed to the
     * host presenter.
     */
    public void sendSelcetedItemMessage(ImSendUnitDo sendUnitItem){
        if(itemType.equals("tuan")){
            TuanIMMessage msg = TuanIMMessage.build().
                coverImageUrl(sendUnitItem.imageUrl).
                tuanName(sendUnitItem.title).
                maketPrice(sendUnitItem.salePrice).
                oringinPrice(sendUnitItem.marketPrice);
            msg.messageType(MessageTypeGenerate.SEND_TUAN);
            msg.messageId(UUID.randomUUID().toString());
            msg.messageBody(sendUnitItem.bizId);
            msg.dealID(sendUnitItem.bizId);
            //关联跳转的url
            String url="https://mapi.example/general/platform/dzim/shell/shop_queryuniturl.bin?";
            // The query carries shop type, the numeric type of the message, the presenter's shop
            // id and the unit's bizId. It reads the type set a few lines above, so messageType
            // must be called before this.
            url += "&shoptype=" + sendUnitItem.shopType
                + "&unittype=" + msg.getMessageType().getType()
                + "&shopid=" + ((IView)getActivity()).getPresenter().getShopId()
                + "&bizid=" + sendUnitItem.bizId;
            msg.jumpUrl(url);
            msg.tuanTitle("团购信息");
            if (getActivity() instanceof IView) {
                ((IView)getActivity()).getPresenter().sendMessage(msg);
            }
        }else if(itemType.equals("taocan")){
            // Same steps as the tuan branch, with a description added and SEND_TAOCAN as the type.
            TaoCanIMMessage msg = TaoCanIMMessage.build().
                coverImageUrl(sendUnitItem.imageUrl).
                taocanName(sendUnitItem.title).
                taocanDes(sendUnitItem.desc).
                maketPrice(sendUnitItem.salePrice).
                oringinPrice(sendUnitItem.marketPrice);
            msg.messageType(MessageTypeGenerate.SEND_TAOCAN);
            msg.messageId(UUID.randomUUID().toString());
            msg.messageBody(sendUnitItem.bizId);
            msg.taocanID(sendUnitItem.bizId);
            //关联跳转的url
            String url="https://mapi.example/general/platform/dzim/shell/shop_queryuniturl.bin?";
            url += "&shoptype=" + sendUnitItem.shopType
                + "&unittype=" + msg.getMessageType().getType()
                + "&shopid=" + ((IView)getActivity()).getPresenter().getShopId()
                + "&bizid=" + sendUnitItem.bizId;
            msg.jumpUrl(url);
            msg.taocanTitle("套餐信息");
            if (getActivity() instanceof IView) {
                ((IView)getActivity()).getPresenter().sendMessage(msg);
            }
        }else if(itemType.equals("case")){
            // Case messages carry no prices, only image, description and name.
            CaseIMMessage msg = CaseIMMessage.build().
                coverImageUrl(sendUnitItem.imageUrl).
                caseDes(sendUnitItem.desc).
                caseName(sendUnitItem.title);
            msg.messageType(MessageTypeGenerate.SEND_CASE);
            msg.messageId(UUID.randomUUID().toString());
            msg.messageBody(sendUnitItem.bizId);
            msg.caseID(sendUnitItem.bizId);
            //关联跳转的url
            String url="https://mapi.example/general/platform/dzim/shell/shop_queryuniturl.bin?";
            url += "&shoptype=" + sendUnitItem.shopType
                + "&unittype=" + msg.getMessageType().getType()
                + "&shopid=" + ((IView)getActivity()).getPresenter().getShopId()
                + "&bizid=" + sendUnitItem.bizId;
            msg.jumpUrl(url);
            msg.caseTitle("案例信息");
            if (getActivity() instanceof IView) {
                ((IView)getActivity()).getPresenter().sendMessage(msg);
            }
        }else if(itemType.equals("physician")){
            // Like cases, physician messages carry no prices. Their builder takes coverImgUrl for
            // the image.
            PhysicianMessage msg = PhysicianMessage.build().
                coverImgUrl(sendUnitItem.imageUrl).
                physicianDes(sendUnitItem.desc).
                physicianName(sendUnitItem.title);
            msg.messageType(MessageTypeGenerate.SEND_PHYSICIAN);
            msg.messageId(UUID.randomUUID().toString());
            msg.messageBody(sendUnitItem.bizId);
            msg.physicianID(sendUnitItem.bizId);
            //关联跳转的url
            String url="https://mapi.example/general/platform/dzim/shell/shop_queryuniturl.bin?";
            url += "&shoptype=" + sendUnitItem.shopType
                + "&unittype=" + msg.getMessageType().getType()
                + "&shopid=" + ((IView)getActivity()).getPresenter().getShopId()
                + "&bizid=" + sendUnitItem.bizId;
            msg.jumpUrl(url);
            msg.physicianTitle("医师信息");
            if (getActivity() instanceof IView) {
                ((IView)getActivity()).getPresenter().sendMessage(msg);
            }
        }

    }

    //获取数据
    private ArrayList<ImSendUnitDo> getDatas(int index){

        // Requests up to 15 units of the current type starting at index, with caching disabled.
        // The returned list is the shared field, which the callback below fills when the request
        // finishes.
        Shop_queryunit_bytypeBin unitsBin = new Shop_queryunit_bytypeBin();
        unitsBin.cacheType = CacheType.DISABLED;
        unitsBin.start = index;
        unitsBin.limit = 15;
        unitsBin.unittype = getUnitTypeByString();
        unitsBin.shopid = ((IView)getActivity()).getPresenter().getShopId();
        unitsBin.userid = ((IView)getActivity()).getPresenter().getUserId();

        MApiService service = ParrotLib.getInstance().service();
        MApiRequest<ImSendGroupDo> unitsReq = unitsBin.getRequest();
        service.exec(unitsReq, new ModelRequestHandler<ImSendGroupDo>(){
            @Override
            public void onRequestFinish(MApiRequest<ImSendGroupDo> req, ImSendGroupDo result) {
                if(result !=null && result.imSendUnits !=null && result.imSendUnits.length>0) {
                    //更新信息
                    ImSendUnitDo[] unitsArray = result.imSendUnits;
                    for (int i = 0; i < unitsArray.length; i++) {
                        ImSendUnitDo unitDo = unitsArray[i];
                        int selectedUnitType = getUnitTypeByString();
                        // Units of any other type in the reply are dropped. For tag taocan, only
                        // units with imSendUnitType 3 are added. A page whose units are all
                        // dropped still counts as non-empty.
                        if (unitDo.imSendUnitType == selectedUnitType) {
                            sendUnitsArray.add(unitDo);
                        }
                    }
                    mAdapter.updateData(sendUnitsArray);
                    // A non-empty page passes false to finishLoad, while an empty or null reply
                    // and a failure pass true.
                    mTuanlistview.finishLoad(false);
                }else {
                    // The empty text appears only when nothing has loaded at all. An empty later
                    // page leaves the loaded rows on screen.
                    if (sendUnitsArray.size()!=0){
                        mTuanlistview.finishLoad(true);
                    }else {
                        mTuanlistview.finishLoad(true);
                        addEmptyView();
                    }
                }
            }

            @Override
            public void onRequestFailed(MApiRequest<ImSendGroupDo> req, SimpleMsg error) {
                // Failure shows the empty text on the same rule: only if no earlier page loaded
                // anything.
                if (sendUnitsArray.size()==0){
                    addEmptyView();
                }
                mTuanlistview.finishLoad(true);
            }
        });

        return sendUnitsArray;
    }

    private void addEmptyView() {
        emptyTextView.setVisibility(View.VISIBLE);
    }

    private int getUnitTypeByString() {
        // Maps the tag to the numeric unit type used both in the request and to filter replies.
        // Unknown tags give -1.
        int unittype = -1;
        if(itemType.equals("tuan")){
            unittype = 6;
        }else if(itemType.equals("taocan")){
            unittype = 3;
        }else if(itemType.equals("case")){
            unittype = 4;
        }else if(itemType.equals("physician")){
            unittype = 7;
        }
        return unittype;
    }
}
