/*
 * Turns user actions on views, and page views, into analytics events and writes them to a
 * Statistics channel. Click, slide and view events are written straight by contextStatisticsEvent,
 * or go through statisticsEvent to uploadGA. uploadGA merges default and per-item user info into a
 * string map, then either sends an MPT page event with a BusinessInfo or passes the event on to
 * GAHelper. addGAView registers views in the activity's GA view map under keys of the form
 * "_<pagename>_<elementId>_<index>". showGAView and showGAViewInternal then report a "view" event
 * once per key per Statistics request id, and only while the view sits between the header and the
 * footer. The activity's marked list holds that request id at position 0, followed by the keys
 * already reported.
 */
package com.dianping.widget.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.dianping.diting.DTAnalytics;
import com.dianping.diting.DTUserInfo;
import com.dianping.judas.interfaces.GAActivityInfo;
import com.dianping.judas.interfaces.GAApplicationInfo;
import com.dianping.judas.interfaces.GAViewDotter;
import com.dianping.judas.util.L;
import com.dianping.judas.util.Util;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.entity.BusinessInfo;
import com.meituan.android.common.statistics.entity.EventInfo;
import com.meituan.android.common.statistics.entity.EventName;
import com.meituan.android.common.statistics.utils.AppUtil;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class GAHelperDp {

    
    String appType = "1";


    /**
     * Static, so every instance shares it; setRequestId sends it as the page name to forcePV.
     */
    static String gaPageName = null;
    /**
     * Fallback defaults that uploadGA merges in when the context implements neither GAActivityInfo
     * nor GAApplicationInfo.
     */
    private GAUserInfo mDefaultGAUserInfo = new GAUserInfo();
   
    /**
     * Forces a page view for the current gaPageName.
     * @param currentItem is a GAUserInfo (maybe be null)
     */
    synchronized void setRequestId(Context context, String requestId, GAUserInfo currentItem, boolean alreadyEvent) {
        // A null item sends a null DT user info rather than an empty one.
        DTUserInfo dtUserinfo = (currentItem == null) ? null : currentItem.toDTUserInfo();
        DTAnalytics.forcePV(context, gaPageName, dtUserinfo);
    }
    
    /**
     * Unwraps ContextWrappers until a GAActivityInfo or GAApplicationInfo is reached.
     */
    public Context getGAContext (Context curContext) {
        // Stops at the first wrapper that implements either interface, or at the first non-wrapper
        // context, which may implement neither.
        while (curContext instanceof ContextWrapper) {
            if (curContext instanceof GAActivityInfo || curContext instanceof GAApplicationInfo) {
                break;
            }
            curContext = ((ContextWrapper) curContext).getBaseContext();
        }
        
        return curContext;
    }
    

    
    /**
     * 
     * @param context Activity or GAApplicationInfo
     * @param elementId element_id
     * @param currentItem this object is null, will be to create a new object.
     * @param action can is one of "tap" or "slide" or "view".
     */
    synchronized void contextStatisticsEvent (Context context, String elementId, String title, int index, GAUserInfo currentItem, String action, String ga_pagename) {
        // Only a null item takes the title and index arguments; a non-null item keeps its own
        // title and index, and the arguments are ignored.
        if (currentItem == null) {
            currentItem = new GAUserInfo();
            currentItem.title = title;
            currentItem.index = index;
        }
        
        EventInfo event = new EventInfo();
        if (event.val_lab == null)
        {
            event.val_lab = new HashMap<String, Object>();
        }
        // action must be non-null, because convertActionToLx switches on it. "tap" becomes
        // "click", while val_act keeps the raw action; an unknown action gives a null event_type.
        event.event_type = convertActionToLx(action);
        event.val_act  = action;
        
        // Integer.MAX_VALUE marks "no index", so the event's index is left unset.
        if (currentItem.index != null && currentItem.index != Integer.MAX_VALUE) {
            event.index =  String.valueOf(currentItem.index);
        }
        
        Map<String,String> map = new HashMap<String, String>();
        
        currentItem.updateGAUserInfo(map, null);
        
        // lx_channel chooses the sub-channel and index travels in event.index, so both are removed
        // before the rest of the map is copied into val_lab.
        String subChannel = map.get("lx_channel");
        
        map.remove("index");
        map.remove("lx_channel");
        
        
        for(Map.Entry<String, String> entry : map.entrySet())
        {
            if (TextUtils.isEmpty(entry.getKey()) || TextUtils.isEmpty(entry.getValue()))
            {
                continue;
            }
            
            // The "custom" value is parsed into a JSONObject; invalid JSON drops only that entry
            // and the event is still written.
            if(entry.getKey().equals("custom") )
            {
                try{
                    JSONObject jObject = new JSONObject(entry.getValue());
                    event.val_lab.put(entry.getKey(),jObject);
                }
                catch(JSONException e)
                {
                    e.printStackTrace();
                    L.d("Invalid custom field!");
                    continue;
                }

            }
            else
            {
                event.val_lab.put(entry.getKey(), entry.getValue());
            }

        }
        
        if (TextUtils.isEmpty(event.element_id))
        {
            event.element_id = elementId;
        }
            
        if (TextUtils.isEmpty(event.val_bid) && !TextUtils.isEmpty(event.element_id))
        {
            // For page name "home", element "banner" and action "tap" this gives "home_banner_tap"
            // (the raw action, not "click"); a null page name gives "_banner_tap".
            event.val_bid = (ga_pagename == null?"":ga_pagename) + "_" + event.element_id + "_" + action;
        }
            
        event.isAuto = 1;
        
            
        // With no sub-channel the default channel receives the event.
        if (TextUtils.isEmpty(subChannel))
        {
            Statistics.getChannel().writeEvent(event);
        }
        else
        {
            Statistics.getChannel(subChannel).writeEvent(event);
        }
        
        L.d("In Method[contextStatisticsEvent], Event: " + event.toJson().toString());
    }
    
    
    /**
     * 
     * @param gaView view implementing GAViewDotter
     * @param index index
     * @param action can is one of "tap" or "slide" or "view".
     */
    @Deprecated
    synchronized void statisticsEvent (View gaView, int index ,String action) {
        GAUserInfo userInfo = Util.getGaUserInfo(gaView);
        if (userInfo == null) {
            L.e("invalid gaView, must implements GAViewDotter interface");
            return;
        }
        
        // MAX_VALUE means "keep the stored index", except that a stored MAX_VALUE is cleared to
        // null; any other value is written into the returned user info.
        if (index == Integer.MAX_VALUE) {
            if (userInfo.index != null && Integer.MAX_VALUE == userInfo.index) {
                userInfo.index = null;
            }
        } else {
            userInfo.index = index;
        }
        String elementId = Util.getElementIdByView(gaView);
        
        uploadGA(gaView, gaView.getContext(), elementId, action, userInfo,false);
    }
    
    

    private synchronized void uploadGA (View gaView, 
            Context context,
            String elementId, 
            String action, 
            GAUserInfo currentItem, 
            boolean isPageView)
    {
        
        // Nothing is sent unless the application context implements GAApplicationInfo.
        if (context == null || !(context.getApplicationContext() instanceof GAApplicationInfo)) {
            L.e("invalid application, must implements GAApplicationInfo interface");
            return;
        }
        
        HashMap<String,String> map = new HashMap<String,String>();
    
    
        if (!TextUtils.isEmpty(elementId)){
                map.put("element_id", elementId);
        }
        
        if (!TextUtils.isEmpty(action))
        {
            map.put("event_type", action);
        }

        // For an activity, a clone of its default user info is merged with the item. For an
        // application context only page_name is added and the item is not merged. Any other
        // context merges into this instance's defaults.
        if (context instanceof GAActivityInfo) {
            GAActivityInfo aInfo = (GAActivityInfo) context;

            GAUserInfo defaultGAUserInfo = aInfo.getCloneUserInfo();
            defaultGAUserInfo.updateGAUserInfo(map, currentItem);
            
            map.put("page_name", Statistics.getPageName(AppUtil.generatePageInfoKey(context)));
            
            
        } else if (context instanceof GAApplicationInfo) {

            map.put("page_name", Statistics.getPageName(AppUtil.generatePageInfoKey(context)));
        } else {
            mDefaultGAUserInfo.updateGAUserInfo(map, currentItem);
        }


        String subChannel = map.get("lx_channel");
        
        map.remove("lx_channel");


        // The element id "pageview" selects the MPT page event; every other element id goes to
        // GAHelper as an MGE event.
        if (TextUtils.equals("pageview", elementId)) {
            
                BusinessInfo businessInfo = new BusinessInfo();
                if (businessInfo.custom == null)
                {
                    businessInfo.custom = new HashMap<>();
                } 

                // Typed fields move into BusinessInfo as strings under their own names:
                // category_id becomes cat_id, receipt_id becomes coupon_id and shop_id becomes
                // poi_id. Without an item, BusinessInfo stays empty apart from custom.
                if (currentItem != null) {
                    businessInfo.query_id = currentItem.query_id;
                    businessInfo.sort_id = currentItem.sort_id != null ? currentItem.sort_id.toString() : null;
                    businessInfo.keyword = currentItem.keyword;
                    businessInfo.deal_id = currentItem.deal_id != null ? currentItem.deal_id.toString() : null;
                    businessInfo.cat_id = currentItem.category_id != null ? currentItem.category_id.toString() : null;
                    businessInfo.coupon_id = currentItem.receipt_id != null ? currentItem.receipt_id.toString() : null;
                    businessInfo.order_id = currentItem.order_id != null ? currentItem.order_id.toString() : null;
                    businessInfo.region_id = currentItem.region_id != null ? currentItem.region_id.toString() : null;
                    businessInfo.poi_id = currentItem.shop_id != null ? currentItem.shop_id.toString() : null;

                    // Strips the fields copied above along with the common envelope fields, so
                    // that custom only carries what is left over.
                    map.remove("query_id");
                    map.remove("sort_id");
                    map.remove("keyword");
                    map.remove("deal_id");
                    map.remove("category_id");
                    map.remove("receipt_id");
                    map.remove("order_id");
                    map.remove("region_id");
                    map.remove("app_type");
                    map.remove("page_name");
                    map.remove("refer_page_name");

                    map.remove("timestamp");
                    map.remove("request_id");
                    map.remove("refer_request_id");
                    map.remove("city_id");

                    map.remove("locate_city_id");
                    map.remove("longitude");
                    map.remove("latitude");

                    map.remove("app_version");
                    map.remove("app_market");
                    map.remove("market_source");
                    map.remove("platform");
                    map.remove("device_type");
                    map.remove("platform_version");
                    map.remove("model");
                    map.remove("idfa");
                    map.remove("mac");
                    map.remove("key_chain_id");
                    map.remove("userid");
                    map.remove("dpid");
                    map.remove("openudid");
                    map.remove("network");
                    map.remove("log_id");
                    map.remove("user_notification_switch");
                    map.remove("event_type");
                    map.remove("userid");
                    map.remove("element_id");
                    
                    map.remove("shop_id");

                    if (context instanceof Activity) {
                        Uri uri = ((Activity)context).getIntent().getData();
                        if (uri != null)
                        {
                            map.put("scheme", uri.getHost());
                        }
                    }

                    
                    for(Map.Entry<String, String> entry : map.entrySet())
                    {
                        if (TextUtils.isEmpty(entry.getKey()) || TextUtils.isEmpty(entry.getValue()))
                        {
                            continue;
                        }
                        
                        businessInfo.custom.put(entry.getKey(), entry.getValue());
                    }
                    // The abtest string is wrapped as {"dp": abtest} and stored under the key
                    // "abtest" in ab_test; a JSON failure only skips this block.
                    if(!TextUtils.isEmpty(currentItem.abtest)){
                        if(businessInfo.ab_test == null) {
                            businessInfo.ab_test = new HashMap<>();
                        }
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("dp",currentItem.abtest);
                            businessInfo.ab_test.put("abtest", obj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                Map<String, Object> val_lab = null;
                // Query parameters from the activity's intent become val_lab even when no item was
                // given.
                if (context instanceof Activity)
                {
                    val_lab = parseVal_lab((Activity)context);
                }
                
                if (businessInfo != null) {
                    EventInfo eventInfo = new EventInfo();
                    
                    eventInfo.nm = EventName.MPT;
                    
                    
                    eventInfo.val_val = businessInfo;
                    // Automatic page events carry isAuto 4, while contextStatisticsEvent uses 1.
                    eventInfo.isAuto = 4;
                    if (val_lab != null) {
                        eventInfo.val_lab = val_lab;
                    }
                    
                    if (TextUtils.isEmpty(subChannel))
                    {
                        Statistics.getChannel().writeEvent(eventInfo);
                    }
                    else
                    {
                        Statistics.getChannel(subChannel).writeEvent(eventInfo);
                    }
            
                    L.d(eventInfo.toJson().toString());
                }
            } else {
                    // MAX_VALUE is passed on when the item has no index.
                    int index = Integer.MAX_VALUE;
                    if (currentItem != null && currentItem.index != null)
                    {
                        index = currentItem.index;
                    }
                    // The merged map is written back into the view's own user info before GAHelper
                    // reads the view.
                    if (gaView instanceof GAViewDotter)
                    {
                        GAViewDotter viewDoter = (GAViewDotter) gaView;
                        viewDoter.getGAUserInfo().updateFromMap(map);
                    }
                    // Passes both the converted action and the raw one.
                    GAHelper.instance().statisticsEvent(gaView, index, convertActionToLx(action), action, EventName.MGE);
                }
    }
    
		/**
		 * Decodes the encoded query of the activity's intent data into a map, where a repeated key
		 * keeps its last value.
		 */
		private Map<String,Object> parseVal_lab(Activity context)
		{
			Map<String,Object> val_lab = new HashMap<String,Object>();
			Map<String, String> temp_schme = new HashMap<String, String>();
            Uri schmeData = null;
            try
            {
                // Any failure while reading the intent leaves the data null, so an empty map is
                // returned.
                schmeData = context.getIntent().getData();
            }
            catch(Throwable e) {}
			if(schmeData != null && !TextUtils.isEmpty(schmeData.getEncodedQuery())) {
				// xxx/?a=b&c=d
				String[] kvStrings = schmeData.getEncodedQuery().split("&");
				// One try block wraps the whole loop, so a decoding failure stops the remaining
				// pairs but keeps the pairs already parsed.
				try{
					for (String kv : kvStrings) {
						// Traced: "a=b" gives a→"b"; "c" gives c→"" with the key left undecoded;
						// "e=" gives e→""; "=d" has '=' at position 0, so the key is "=d" with
						// value "".
						int equalIndex = kv.indexOf("=");
						String key;
						if (equalIndex>0) {
							key = URLDecoder.decode(kv.substring(0, equalIndex), "UTF-8");
						}
						else {
							key = kv;
						}
						String value = "";
						if (equalIndex>0 && kv.length()>equalIndex+1) {
							value = URLDecoder.decode(kv.substring(equalIndex+1), "UTF-8");
						}
						temp_schme.put(key, value);
					}
				}
				catch(Throwable e)
				{
					
				}
			}
			
			try
			{
			    val_lab.putAll(temp_schme);
			}
			catch(Throwable e)
			{
			    
			}
			
			return val_lab;
		}

    
    /**
     * Maps the GA actions to their counterparts; tap becomes click, slide and view keep their
     * names, and anything else gives null.
     */
    private String convertActionToLx(String action) {
        String result = null;
        switch (action) {
        case "tap":
            result = "click";
            break;
        case "slide":
            result = "slide";
            break;
        case "view":
            result = "view";
            break;
        default:
            result = null;
            break;
        }
        return result;
    }
    
    /**
     * 
     * @param gaUserInfo
     * @param queryUri
     * @return true if get utm or marketing_source
     */
    boolean getUtmAndMarketingSource(GAUserInfo gaUserInfo, Uri queryUri) {
        // A null gaUserInfo returns false and changes nothing.
        boolean isParsed = false;
        if (gaUserInfo == null) {
            return isParsed;
        }
        // Only the "dianping" scheme is read; any other URI, or a null one, clears both fields.
        if (queryUri != null && "dianping".equals(queryUri.getScheme())) {
            String utm = queryUri.getQueryParameter("utm_");
            if (TextUtils.isEmpty(utm)) {
                utm = queryUri.getQueryParameter("_utm");
                if (TextUtils.isEmpty(utm)) {
                    utm = queryUri.getQueryParameter("utm");
                }
            }
            if (!TextUtils.isEmpty(utm)) {
                isParsed = true;
            }
            
            String marketingSurce = queryUri.getQueryParameter("marketingsource_");
            if (TextUtils.isEmpty(marketingSurce)) {
                marketingSurce = queryUri.getQueryParameter("_marketingsource");
                if (TextUtils.isEmpty(marketingSurce)) {
                    marketingSurce = queryUri.getQueryParameter("marketingsource");
                }
            }
            if (!TextUtils.isEmpty(marketingSurce)) {
                isParsed = true;
            }
            // Both fields are overwritten even when nothing was found, so earlier values are
            // cleared to null.
            gaUserInfo.utm = utm;
            gaUserInfo.marketing_source = marketingSurce;
        } else {
            gaUserInfo.utm = null;
            gaUserInfo.marketing_source = null;
        }
        return isParsed;
    }
    

    /**
     * 
     * @return 当前GA的pagename
     */
    static String getGAPageName() {
        return Statistics.getPageName();
    }
    
    static String getGAReferPageName() {
        return Statistics.getRefPageName();
    }
    
    /**
     * 传入uri, 将dianping://首位去掉
     */
    private static String removeDpHost(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        return uri.replaceFirst("dianping://", "");
    }

    /**
     * 移除属于指定pagename的统计view及其已统计标记
     */
    @Deprecated
    void removeGAView(GAActivityInfo gaActivityInfo, String gaPageName) {
        // An empty page name removes nothing.
        if (TextUtils.isEmpty(gaPageName)) {
            return;
        }
        Iterator<Map.Entry<View, String>> iter = gaActivityInfo.getGAViews().entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<View, String> item = iter.next();
            // Entries whose view key is null are dropped as well, whatever their page.
            if (item.getKey() == null || isKeyContainsPagename(item.getValue(), gaPageName)) {
                iter.remove();
            }
        }
        // The request id at position 0 survives unless it happens to start with "_<pagename>_".
        Iterator<String> markedIter = gaActivityInfo.getGAViewMarked().iterator();
        while (markedIter.hasNext()) {
            if (isKeyContainsPagename(markedIter.next(), gaPageName)) {
                markedIter.remove();
            }
        }
    }
	
    /**
     * 加入需要统计的view, view的统计必须实现GAViewDotter,并且index必须大于-1，可以通过index = Integer.MAX_VALUE来一直统计
     * @param gaActivityInfo 当前activity
     * @param view 需要统计的view
     * @param index 第几个, 不用传入GAViewDotter实现类的index，因为GAViewDotter接口必须返回当前统计的index值
     */
    void addGAView(GAActivityInfo gaActivityInfo, View view, int index) {
    	// Defaults: no custom page name (the activity's own name is used), isSimple true and
    	// isDelay true.
    	addGAView( gaActivityInfo,  view,  index, null, true, true);
    }
    
    
    /**
     * 加入1个需要统计的view, index为Integer.MAX_VALUE
     */
    void addGAView(GAActivityInfo gaActivityInfo, View view) {
        addGAView( gaActivityInfo,  view,  Integer.MAX_VALUE, null, true, true);
    }
    
    void addGAView(GAActivityInfo gaActivityInfo, View view, int index, String gaPageName, boolean isSimple) {
    	addGAView(gaActivityInfo, view, index, gaPageName, isSimple, true);
    }
    /**
     * 与addGAView功能相同, 只不过允许自定义pagename, 与removeGAView配套使用
     * 使用情况：当ga_pagename变化时, 加GAView就使用自定义的pagename, 防止在showGAView中被误判
     */
	void addGAView(GAActivityInfo gaActivityInfo, View view,final int index, String gaPageName, boolean isSimple, boolean isDelay) {
		if ( view == null || gaActivityInfo == null) {
			return;
		}
		if(!(view instanceof GAViewDotter)){
            L.e("view must inplements GAViewDotter interface");
			return;
		}
		int indexTmp;
		// -1 is stored as MAX_VALUE, the "no index" value; every other index is kept as given.
		if (index == -1){
			indexTmp = Integer.MAX_VALUE;
		}
		else{
		    
			indexTmp = index;
		}
		
		// For page "home", element "deal" and index 3, the key is "_home_deal_3".
		final String key = getGAHashKey(gaActivityInfo, view, indexTmp, gaPageName);
		// The map is keyed by view, so adding the same view again replaces its key.
		gaActivityInfo.getGAViews().put(view, key);

		// Exposure is checked at once only when the activity asks for it and isSimple is set;
		// otherwise it waits for showGAView.
		if (gaActivityInfo.needShowGAView() && isSimple) {		//PageView触发
			if(isDelay) { //使用handler延迟进行PV的判断
			    // Waiting 500 ms lets layout finish, so that getLocationOnScreen reports the
			    // view's real position.
			    view.postDelayed(new Runnable() { //如果统计界面的View还没画完，就推迟统计
                    @Override
                    public void run() {
                        showGAViewInternal(gaActivityInfo, view, key);
                    }
                }, 500L);
			}
			else {
			    showGAViewInternal(gaActivityInfo, view, key);
			}
		}
	}
	
    private String getGAHashKey(GAActivityInfo gaActivityInfo, View view, int index, String gaPageName) {
        return "_" + ((gaPageName == null)? gaActivityInfo.getPageName() : gaPageName) 
                + "_" + Util.getElementIdByView(view) + "_" + index;
    }
	
    /**
     * 根据activity所有统计view的状态，是否显示在屏幕，从而决定是否统计
     */
    void showGAView(GAActivityInfo gaActivityInfo, String gaPageName) {
        // With an empty page name every registered view is checked; otherwise only keys carrying
        // that page prefix are checked.
        Iterator<Map.Entry<View, String>> iter = gaActivityInfo.getGAViews().entrySet().iterator();
        while(iter.hasNext()) { // 将已经回收的view，从Map中剔除
            Map.Entry<View, String> item = iter.next();
            if (item.getKey() == null) {
                iter.remove(); 
                continue;
            }
            if(TextUtils.isEmpty(gaPageName) || isKeyContainsPagename(item.getValue(), gaPageName)) {
                showGAViewInternal(gaActivityInfo, item.getKey(), item.getValue());
            }
        }
    }
    
    /**
     * 在原key当中提取pagename, 防止该key所对应的view在显示时, 
     * 由于gaPageName不正确而不显示PageView
     */
    private boolean isKeyContainsPagename(String key, String gaPageName) {
        // The trailing "_" keeps pages apart by prefix: page "home" does not match the key
        // "_homepage_deal_1".
        return !TextUtils.isEmpty(key) && !TextUtils.isEmpty(gaPageName) && key.startsWith("_" + gaPageName + "_");
    }
    
    private void showGAViewInternal(GAActivityInfo gaActivityInfo, View view, 
            String key) {
        // The key must match the activity's current page name, so a view added under a custom page
        // name only reports while that name is current.
        if(!isKeyContainsPagename(key, gaActivityInfo.getPageName())) {
            return;
        }
        // The on-screen test runs first because isViewShowedBefore marks the key; an off-screen
        // view therefore stays unmarked and can report later.
        if (!isViewOnScreen(gaActivityInfo, view) || isViewShowedBefore(key, gaActivityInfo) ) {
            return;
        }

        // The index is the text after the last "_", so "_home_deal_3" gives 3 even when the
        // element id contains underscores. MAX_VALUE parses back as 2147483647.
        String value = key.substring( key.lastIndexOf("_") + 1 );
        statisticsEvent(view, Integer.valueOf(value), "view");
    }
    

    
    public boolean isViewOnScreen(GAActivityInfo gaActivityInfo, View view){
		if (view == null || gaActivityInfo == null) {
			return false;
		}
		// Only the vertical position of the view's top edge is tested. With header 100, footer 50
		// and screen 1000, y = 950 passes (950 + 50 ≤ 1000) and y = 951 fails.
		int[] viewPosition = {0,0};
		try {
			view.getLocationOnScreen(viewPosition);
		} catch (Exception e) {
			return false;
		}
        return !(viewPosition[1] < gaActivityInfo.getGAHeaderHeight() 
        		|| viewPosition[1] + gaActivityInfo.getGAFooterHeight() > gaActivityInfo.getGAScreenHeight());		
	}
    
    
    private boolean isViewShowedBefore( String key, GAActivityInfo gaActivityInfo){
    	// A null activity or a null request id counts as already shown, so no view event is sent.
    	if (gaActivityInfo == null){
    		return true;
    	}
    	if (Statistics.getRequestId() == null) {
    	    return true;
    	}
    	
    	// 上一次统计的requestId, 是第一个元素
    	List<String> gaViewMarked = gaActivityInfo.getGAViewMarked();
    	// A new request id resets the list to [requestId, key] and reports the key as not yet
    	// shown.
    	if (gaViewMarked.size() == 0 || !Statistics.getRequestId().equals(gaActivityInfo.getGAViewMarked().get(0))){
    		gaActivityInfo.getGAViewMarked().clear();
    		gaActivityInfo.getGAViewMarked().add(0, Statistics.getRequestId());
    		gaActivityInfo.getGAViewMarked().add(key);
    		return false;
    	}
    	
    	// Within the same request, a key is reported only the first time it is seen.
    	if ( !gaActivityInfo.getGAViewMarked().contains(key)){
    		gaActivityInfo.getGAViewMarked().add(key);
    		return false;
    	}

    	
    	return true;
    }

}
