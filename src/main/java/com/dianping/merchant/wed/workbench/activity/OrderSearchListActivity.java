/*
 * Reuses the order list screen as a keyword search result page: it shows the keyword bar and fills
 * it from the "keyword" query parameter of the launching URI. A new search from the bar saves the
 * word in the search history, writes it into the inherited keyword field and calls listLoad, so
 * the reload uses that word. The back button finishes the screen, and every other click goes to
 * the parent's handler.
 */
package com.dianping.merchant.wed.workbench.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.dppos.R;
import com.dianping.merchant.wed.common.utils.TextUtils;
import com.dianping.merchant.wed.common.widget.ClearableEditText;
import com.dianping.merchant.wed.workbench.service.SearchHistoryService;

public class OrderSearchListActivity extends OrderListActivity {
	private SearchHistoryService searchHistoryService;
	private ClearableEditText keywordsText;
	private View backBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.keywords_bar).setVisibility(View.VISIBLE);
		searchHistoryService = new SearchHistoryService(this);
		keywordsText = (ClearableEditText) findViewById(R.id.keywords_text);
		keywordsText.setOnEditorActionListener(keywordsOnActionListener);

		backBtn = findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);

		Intent intent = getIntent();
		if (intent != null) {
			Uri uri = intent.getData();
			// A launch without a URI or without the parameter leaves the box as it is.
			String keyword = uri != null ? uri.getQueryParameter("keyword") : null;
			if (keyword != null) {
				keywordsText.setText(keyword);
				//将光标移至文字末尾
				keywordsText.setSelection(keywordsText.getText().length());
			}
		}
	}
	
	private OnEditorActionListener keywordsOnActionListener = new OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				String word = keywordsText.getText().toString().trim();
				if (TextUtils.isEmpty(word)) {
					showShortToast("请输入关键词");
				} else {
					searchHistoryService.addWord(word);
					// Assigned before listLoad so the reload searches with the new word.
					keyword = word;
					listLoad();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}
			// Returns true for every action id, so all editor actions count as handled.
			return true;
		}
	};

	@Override
	public MerchantActivity.ActionBarType actionBarType() {
		return MerchantActivity.ActionBarType.NONE;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		default:
			// Any other id is passed to OrderListActivity's own onClick.
			super.onClick(v);
		}
	}

}
