/*
 * Order search entry page. Either the keyboard search action or a tap on a saved history word
 * records the word in SearchHistoryService, closes this page and opens the search-list scheme with
 * the word URL-encoded as the keyword parameter. historyInit lists the stored words as tappable
 * rows, each carrying its word in its tag. keywordsInit must run before historyInit because it
 * creates searchHistoryService.
 */
package com.dianping.activity;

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

import com.dianping.android_wedmer_order.R;
import com.dianping.base.widget.TitleBar;
import com.dianping.service.SearchHistoryService;
import com.dianping.util.TextUtils;
import com.dianping.wedmer.base.WedMerchantActivity;
import com.dianping.wedmer.utils.SchemeUtils;
import com.dianping.widget.ClearEditText;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class OrderSearchActivity extends WedMerchantActivity implements View.OnClickListener {
  private ClearEditText keywordsText;
  private TextView cancelBtn;
  private SearchHistoryService searchHistoryService;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.wedmer_activity_ordersearch);
    keywordsInit();
    historyInit();
  }

  @Override
  protected TitleBar initCustomTitle() {
    return TitleBar.build(this, 2);
  }

  @Override
  public String getPageName() {
    return "app_ddcx";
  }

  private void keywordsInit() {
    searchHistoryService = new SearchHistoryService(this);
    keywordsText = (ClearEditText) findViewById(R.id.keywords_text);
    cancelBtn = (TextView) findViewById(R.id.cancel_btn);
    // 绑定事件
    keywordsText.setOnEditorActionListener(keywordsOnActionListener);
    cancelBtn.setOnClickListener(this);
  }

  private TextView.OnEditorActionListener keywordsOnActionListener = new TextView.OnEditorActionListener() {

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
      // An empty or whitespace-only entry shows a toast and keeps the page open. Otherwise the
      // trimmed word is saved to history and searched.
      if (actionId == EditorInfo.IME_ACTION_SEARCH) {
        String keywords = keywordsText.getText().toString().trim();
        if (TextUtils.isEmpty(keywords)) {
          showShortToast("请输入关键词");
        } else {
          searchHistoryService.addWord(keywords);
          finish();
          try {
            // The keyword is encoded as UTF-8 so that spaces and non-ASCII text survive in the
            // scheme query. UTF-8 is always supported, so the catch only satisfies the checked
            // exception.
            SchemeUtils.start(OrderSearchActivity.this, SchemeUtils.scheme() + getString(R.string.wedmer_scheme_ordersearchlist) + "?keyword=" + URLEncoder.encode(keywords, "utf-8"));
          } catch (UnsupportedEncodingException e) {
            Log.e("OrderSearch", "", e);
          }

          InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
          // The keyboard is hidden using the search field's window token.
          imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 隐藏键盘
        }
      }
      return true;// 消耗了该事件
    }

  };

  private void historyInit() {
    LinearLayout historiesView = (LinearLayout) findViewById(R.id.histories);
    // 获取历史搜索词
    List<String> words = searchHistoryService.getWords();
    // Rows follow the order returned by getWords. Each row is inflated without a parent and then
    // added to the histories container.
    for (int i = 0; i < words.size(); i++) {
      String word = words.get(i);
      View itemView = LayoutInflater.from(OrderSearchActivity.this).inflate(R.layout.wedmer_ordersearch_history_item, null, false);
      ((TextView) itemView.findViewById(R.id.word_text)).setText(word);
      // The first row hides its divider so that no line appears above the top item.
      if (i == 0)
        itemView.findViewById(R.id.history_item_divider).setVisibility(View.GONE);
      // The word is stored in the row's tag so that onClick can search it without looking it up
      // again.
      itemView.setTag(word);
      itemView.setOnClickListener(this);
      historiesView.addView(itemView);
    }
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.cancel_btn) {
      finish();
    }
    // History rows are recognised by the id of their item layout. The tapped word is added to
    // history again before the search page opens, just as a typed search is.
    if (v.getId() == R.id.history_item_tpl) {
      String keywords = (String) v.getTag();
      searchHistoryService.addWord(keywords);
      finish();
      try {
        SchemeUtils.start(OrderSearchActivity.this, SchemeUtils.scheme() + getString(R.string.wedmer_scheme_ordersearchlist) + "?keyword=" + URLEncoder.encode(keywords, "utf-8"));
      } catch (UnsupportedEncodingException e) {
        Log.e("OrderSearch", "", e);
      }
    }
  }

}
