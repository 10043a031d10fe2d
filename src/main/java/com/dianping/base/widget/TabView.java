/*
 * Shows a row of TabItemView cells with one selected at a time. addTab, or setTabAdapter for a
 * whole set, appends cells to the inner container and to tabsList, whose order gives each tab's
 * index. currentIndex starts at -1. setSelectedTab makes the first selection, and clicks move it
 * only after that. clear resets the list, the index and the container together.
 */
package com.dianping.base.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dianping.android_jla_basic_dppos.R;
import com.dianping.base.entity.TabAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabView extends LinearLayout {

	public static interface TabItemClickListener {
		void clickItem(int index);
	}

	private Context context;
	/**
	 * -1 means no tab is selected, and clicks are ignored while it holds this value.
	 */
	private int currentIndex = -1;
	private LinearLayout containerLayout;
	private List<TabItemView> tabsList;
	private TabAdapter tabAdapter;
	private TabItemClickListener clickListener;

	public TabView(Context context) {
		super(context);
		init(context);
	}

	public TabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context=context;
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.layout_tab, this);
		containerLayout = (LinearLayout) findViewById(R.id.container);
		tabsList = new ArrayList<TabItemView>();
	}

	public void setTabItemClickListener(TabItemClickListener listener) {
		this.clickListener = listener;
	}

	public void addTab(TabItemView box) {
		// Every cell gets weight 1.0, so all cells share the container's space equally.
		ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
		containerLayout.addView(box, params);
		tabsList.add(box);

		box.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The index is looked up at click time, so it reflects tabsList as it is then; -1
				// means the cell has been removed, e.g. by clear.
				int index = tabsList.indexOf(v);
				if (index >= 0) {
					if (index != currentIndex && currentIndex != -1) {
						updateView(currentIndex, index);
						// This must be set before tabItemGA, which reads the item at currentIndex.
						currentIndex = index;
                        tabItemGA();
						if (clickListener != null) {
							clickListener.clickItem(index);
						}
					}
				}
			}
		});
	}

	public void clear() {
		if (tabsList != null) {
			tabsList.clear();
		}
		currentIndex = -1;
		containerLayout.removeAllViews();
	}

    private void tabItemGA() {
		String gaLabel = tabsList.get(currentIndex).getTabItem().elementId;
		if (TextUtils.isEmpty(gaLabel)) {
			return;
		}
	}
	
	
	/**
	 * The selection flag is set and the redraw is done on the same views, those in tabsList.
	 */
	protected void updateView(int oldIndex, int lastIndex) {
		tabsList.get(oldIndex).setIsSelected(false);
		tabsList.get(oldIndex).updateView();
		
		tabsList.get(lastIndex).setIsSelected(true);
		tabsList.get(lastIndex).updateView();
	}
	
	public void setSelectedTab(int index){
		// Indexes out of range and the current index are ignored. Otherwise every other cell is
		// deselected, and the listener fires even though no click happened.
		if(index>=0 && index<tabsList.size() && index!=currentIndex){
			for(int i=0;i<tabsList.size();i++){
				if(i!=index){
					TabItemView tempItemView=tabsList.get(i);
					tempItemView.setIsSelected(false);
					tempItemView.updateView();
				}
			}
			tabsList.get(index).setIsSelected(true);
			tabsList.get(index).updateView();
			if (clickListener != null) {
				clickListener.clickItem(index);
			}
			currentIndex=index;
		}
	}

	/**
	 * Cells are appended after any existing ones, and tabAdapter must not be null.
	 */
	public void setTabAdapter(TabAdapter tabAdapter) {
		this.tabAdapter = tabAdapter;
		for (int i = 0; i < tabAdapter.getCount(); i++) {
			addTab(tabAdapter.getItemView(i));
		}
	}

	public int getSize() {
		return tabsList.size();
	}
}
