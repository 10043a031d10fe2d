/*
 * Lets the user type or pick an order-search keyword, saves it in the search history, and opens
 * the order search result screen through a scheme URL whose keyword parameter is URL-encoded.
 * onCreate sets the layout, then runs keywordsInit before historyInit, because building the
 * history list reads from the SearchHistoryService that keywordsInit creates. The keyboard search
 * action and a tap on a history row take the same path: store the word, finish this page, then
 * start the result screen.
 */
package com.dianping.merchant.wed.workbench.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.dppos.R;
import com.dianping.merchant.wed.common.framework.WedMerchantActivity;
import com.dianping.merchant.wed.common.utils.SchemeUtils;
import com.dianping.merchant.wed.common.utils.TextUtils;
import com.dianping.merchant.wed.common.widget.ClearableEditText;
import com.dianping.merchant.wed.workbench.service.SearchHistoryService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class OrderSearchActivity extends WedMerchantActivity implements View.OnClickListener {
	private SearchHistoryService searchHistoryService;

	private ClearableEditText keywordsText;
	private TextView cancelBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wedmer_activity_ordersearch);
		keywordsInit();
		historyInit();
	}

	private void keywordsInit() {
		// Created here rather than in historyInit, which reads from it, so keywordsInit has to run
		// first in onCreate.
		searchHistoryService = new SearchHistoryService(this);
		keywordsText = (ClearableEditText) findViewById(R.id.keywords_text);
		cancelBtn = (TextView) findViewById(R.id.cancel_btn);

		keywordsText.setOnEditorActionListener(keywordsOnActionListener);
		cancelBtn.setOnClickListener(this);
	}

	private OnEditorActionListener keywordsOnActionListener = new OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				// Input of only spaces trims to an empty string and gets a toast instead of being
				// searched or stored.
				String word = keywordsText.getText().toString().trim();
				if (TextUtils.isEmpty(word)) {
					showShortToast("请输入关键词");
				} else {
					searchHistoryService.addWord(word);
					// Finishing here keeps this search page off the back stack once the result
					// screen opens.
					finish();
					try {
						// The keyword is URL-encoded so spaces and symbols survive as the query
						// value, e.g. "a b" is sent as keyword=a+b.
						SchemeUtils.start(OrderSearchActivity.this,
								SchemeUtils.scheme() + "://" + getString(R.string.wedmer_scheme_ordersearchlist) + "?keyword="
										+ URLEncoder.encode(word, "utf-8"));
					} catch (UnsupportedEncodingException e) {
						// Java platforms must support UTF-8, so this handler exists only to
						// satisfy the checked exception.
						Log.e("OrderSearch", "", e);
					}
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}
			// Returns true for every action id, not just search, so each editor action counts as
			// handled.
			return true;
		}
	};

	private void historyInit() {
		LinearLayout historiesView = (LinearLayout) findViewById(R.id.histories);
		List<String> words = searchHistoryService.getWords();

		for (int i = 0; i < words.size(); i++) {
			String word = words.get(i);
			View itemView = LayoutInflater.from(this).inflate(R.layout.wedmer_ordersearch_history_item, null, false);
			TextView textView = (TextView) itemView.findViewById(R.id.word_text);
			textView.setText(word);
			// Only the first row hides its divider, so separators appear between rows and not
			// above the first one.
			if (i == 0) {
				itemView.findViewById(R.id.history_item_divider).setVisibility(View.GONE);
			}
			// The word is kept as the row's tag so onClick can read it back without looking it up
			// by position.
			itemView.setTag(word);
			itemView.setOnClickListener(this);
			historiesView.addView(itemView);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:// 取消
			finish();
			break;
		// History rows are matched by the id of their inflated root, the view that got this
		// listener in historyInit.
		case R.id.history_item_tpl:// 搜索历史frame
			String word = (String) v.getTag();
			searchHistoryService.addWord(word);
			finish();
			try {
				SchemeUtils.start(this, SchemeUtils.scheme() + "://" + getString(R.string.wedmer_scheme_ordersearchlist) + "?keyword="
						+ URLEncoder.encode(word, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				Log.e("OrderSearch", "", e);
			}
		default:
			break;
		}
	}

	@Override
	public MerchantActivity.ActionBarType actionBarType() {
		return MerchantActivity.ActionBarType.NONE;
	}

}
