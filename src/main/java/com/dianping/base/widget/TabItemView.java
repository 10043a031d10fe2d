/*
 * Renders one tab cell, with a badge, an icon and a title inflated from a layout, from a TabItem
 * and a selected flag. setTabData stores the item and calls updateView. updateView reads the
 * red-alert record for the item's module name, fills the badge, and picks the title color and icon
 * from the flag. setIsSelected only stores the flag, so the caller must call updateView
 * afterwards, as TabView does.
 */
package com.dianping.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.android_jla_basic_dppos.R;
import com.dianping.archive.DPObject;
import com.dianping.base.entity.TabItem;
import com.dianping.utils.RedAlertManager;
import com.dianping.utils.RedShowUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class TabItemView extends RelativeLayout{
	private TabItem tabItem;
	private boolean isSelected=false;

	private BadgeView superscriptIcon;
	private ImageView tabIcon;
	private TextView tabTitle;

	private int hotRedType;
	private String hotRedContent;
	/**
	 * Both icon branches use these options: images are cached in memory and on disc, and no_pic is
	 * shown for an empty URI or a failed load.
	 */
	private DisplayImageOptions displayImageOptions=new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
    .showImageForEmptyUri(R.drawable.no_pic).showImageOnFail(R.drawable.no_pic).build();
	
	public TabItemView(Context context) {
		super(context);
		init(context);
	}

	public TabItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context){
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.layout_tabitem, this);
		
		superscriptIcon=(BadgeView) findViewById(R.id.superscriptIcon);
		tabIcon=(ImageView) findViewById(R.id.tabIcon);
		tabTitle=(TextView) findViewById(R.id.tabTitle);
	}
	
	public void setTabData(TabItem tabItem){
		// A null item is ignored, so the earlier item and its display stay as they were.
		if(tabItem==null){
			return ;
		}
		this.tabItem=tabItem;
		updateView();
	}
	
	public TabItem getTabItem(){
		return this.tabItem;
	}
	
	public void updateView(){
		if(tabItem==null){
			return ;
		}
		// The item is also kept as the view tag, so code that holds only the View can reach it.
		setTag(tabItem);
        DPObject redObject = RedAlertManager.getInstance().checkRedAlertByModuleName(tabItem.moduleName);
        if(redObject!=null){
        	hotRedType=redObject.getInt("Type");
        	hotRedContent=redObject.getString("Content");
        }else{
        	hotRedType=0;
        	hotRedContent="";
        }
        RedShowUtils.showRed(superscriptIcon, hotRedType, hotRedContent);
        tabTitle.setText(tabItem.tabTitle);
        tabTitle.setTextColor(isSelected?getContext().getResources().getColor(com.dianping.android_jla_basic_dppos.R.color.tab_title_text_color):getContext().getResources().getColor(com.dianping.android_jla_basic_dppos.R.color.text_gray));
        // The icon changes only when both ids are present; otherwise it keeps its previous image.
        if(tabItem.selectedResId!=null && tabItem.disseclectedResId!=null){
        	if(isSelected){
        		if(tabItem.selectedResId.startsWith("http://") || tabItem.selectedResId.startsWith("https://")){
        			ImageLoader.getInstance().displayImage(tabItem.selectedResId, tabIcon, displayImageOptions);
        		}else{
        			tabIcon.setImageResource(Integer.valueOf(tabItem.selectedResId));
        		}
        	}else{
        		if(tabItem.disseclectedResId.startsWith("http://") || tabItem.disseclectedResId.startsWith("https://")){
        			ImageLoader.getInstance().displayImage(tabItem.disseclectedResId, tabIcon, displayImageOptions);
        		}else{
        			tabIcon.setImageResource(Integer.valueOf(tabItem.disseclectedResId));
        		}
        	}
        }
	}
	
	public void setIsSelected(boolean isSelected){
		this.isSelected=isSelected;
	}
	
	public int getHotRedType(){
		return hotRedType;
	}
	
	public String getHotRedContent(){
		return hotRedContent;
	}
}
