/*
 * Shows the selected shop's name and, while none is selected, fetches the account's receipt shop
 * list and picks its only shop when the list holds exactly one. showShopName runs during
 * construction. With shopId -1 it shows a prompt, makes the shop row clickable, shows the arrow
 * and calls getShopList, which sends a GET through the mapi service with this view as handler.
 * onRequestFinish switches the shared ShopConfig to the single shop and redraws the name.
 * getShopListReq marks the pending request and is cleared on finish or failure, so callbacks for
 * other requests are ignored.
 */
package com.dianping.merchant.t.consumereceipt.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.android_jla_basic_dppos.R;
import com.dianping.app.DPApplication;
import com.dianping.archive.DPObject;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.base.app.NovaApplication;
import com.dianping.base.entity.ShopConfig;
import com.dianping.dataservice.FullRequestHandle;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.utils.CollectionUtils;
import com.dianping.utils.MApiRequestUtils;
import com.dianping.widget.view.NovaLinearLayout;

public class SelectShopLayout extends LinearLayout implements FullRequestHandle<MApiRequest, MApiResponse>{
	NovaLinearLayout shopView;
	ImageView arrowImageView;
	TextView shopNameTextView;
	private View selectShopView;
	/**
	 * Compared by identity in the callbacks to pick out this view's latest request; null when none
	 * is pending.
	 */
	MApiRequest getShopListReq;

	public SelectShopLayout(Context context){
		super(context);
		setView(context);
	}
	public SelectShopLayout(Context context,AttributeSet attrs) {
		super(context,attrs);
		setView(context);
	}
	
	void setView(Context context){
		LayoutInflater mInflater = LayoutInflater.from(context);
		selectShopView = mInflater.inflate(R.layout.selectshop_layout, null);
		shopView = (NovaLinearLayout)selectShopView.findViewById(R.id.shopselect);
		arrowImageView = (ImageView)selectShopView.findViewById(R.id.arrow_imageview);
		shopNameTextView = (TextView)selectShopView.findViewById(R.id.shop_name_textview);
		addView(selectShopView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		showShopName();
	}
	public void setShopViewBackgroundColor(int color){
		shopView.setBackgroundColor(color);
	}
	public void setShopNameTextViewTextColor(int color){
		shopNameTextView.setTextColor(color);
	}
	public void setArrowImageViewSrc(Drawable drawable){
		arrowImageView.setImageDrawable(drawable);
	}
	public void setShopNameTextViewTextSize(float size){
		shopNameTextView.setTextSize(size);
	}
	public NovaLinearLayout getShopView(){
		return shopView;
	}
	@Override
	public void onRequestStart(MApiRequest req) {
	}

	@Override
	public void onRequestProgress(MApiRequest req, int count, int total) {
	}

	@Override
	public void onRequestFinish(MApiRequest req, MApiResponse res) {
		if (req == getShopListReq) {
			// Reads the result as a DPObject and takes its "List" array.
			DPObject shopList = (DPObject) res.result();
			DPObject[] dpShopList = shopList.getArray("List");
			// With zero shops, or two or more, nothing is switched and the prompt stays. isUnique
			// is passed as true because the list had exactly one entry.
			if (!CollectionUtils.isEmpty(dpShopList) && dpShopList.length == 1) {
				chooseFinish(dpShopList[0],true);
			}
			getShopListReq = null;
		} 
	}

	@Override
	public void onRequestFailed(MApiRequest req, MApiResponse res) {
		if (req == getShopListReq) {
			getShopListReq = null;
        }
	}
	private Object getService(String name) {
		return NovaApplication.instance().getService(name);
    }
	
	private MApiService mapiService() {
        return (MApiService) getService("mapi");
    }
	private ShopConfig shopConfig() {
		return MerBaseApplication.instance().shopConfig();
    }
    private void chooseFinish(DPObject newShop, boolean isUnique){
        // The config is switched before showShopName runs, so that call reads the new shopId and
        // shows its name. Otherwise it would still see -1 and request the list again.
        shopConfig().switchShop(newShop, isUnique);
        showShopName(); 
    }
 
    public final MApiRequest mapiGet(String url, FullRequestHandle<MApiRequest, MApiResponse> handler, CacheType defaultCacheType){
		return MApiRequestUtils.mapiGet(url, handler, defaultCacheType);
	}
    public void getShopList(){
        Uri.Builder builder = Uri.parse("https://api.shop-service.example/mtuangou/app/mgetreceiptshoplist.mp").buildUpon();
        // The account's edper value and a start offset of 0 are sent as query parameters.
        builder.appendQueryParameter("edper", DPApplication.instance().accountService().edper());
        builder.appendQueryParameter("start", "0");
        // mapiGet builds the request with this view as handler and the CRITICAL cache type; exec
        // then sends it, again reporting back to this view.
        getShopListReq = mapiGet(builder.build().toString(), this, CacheType.CRITICAL);
        mapiService().exec(getShopListReq, this);
    }
    public void showShopName() {
        // When a shop is already set, only the name changes; clickability and arrow visibility are
        // left as the layout defines them.
        if (shopConfig().shopId() != -1) {
            shopNameTextView.setText(shopConfig().shopFullName());
        } else {
            shopNameTextView.setText("请选择分店");
            shopView.setClickable(true);
            arrowImageView.setVisibility(View.VISIBLE); 
            // Each call made with no shop selected sends a new request and overwrites
            // getShopListReq, so a callback for an earlier request no longer matches and is
            // ignored.
            getShopList(); 
        }
    }

}
