/*
 * Reuses the inherited order list screen as a keyword search: it shows the keywords bar, hides the
 * order title bar and pre-fills the box from a "keyword" query parameter on the launching intent's
 * data URI. Pre-filling does not start a search by itself. A search runs only when the keyboard's
 * search action fires with non-blank text. That text is then saved to search history and stored in
 * the inherited keyword field, listLoad reloads the list, and the keyboard is hidden.
 */
package com.dianping.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dianping.android_wedmer_order.R;
import com.dianping.service.SearchHistoryService;
import com.dianping.util.TextUtils;
import com.dianping.widget.ClearEditText;

/**
 * 搜索订单activity
 */
public class OrderSearchListActivity extends OrderListActivity {
    
    private View backBtn;
    private ClearEditText keywordsText;
    private SearchHistoryService searchHistoryService;
    
    @Override
    public void onCreate(Bundle savedInstanceStatus) {
        super.onCreate(savedInstanceStatus);
        findViewById(R.id.keywords_bar).setVisibility(View.VISIBLE);
        
        searchHistoryService = new SearchHistoryService(this);
        keywordsText = (ClearEditText) findViewById(R.id.keywords_text);
        keywordsText.setOnEditorActionListener(keywordsOnActionListener);
        ((FrameLayout) findViewById(R.id.order_titlebar)).setVisibility(View.GONE);
        
        backBtn = findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
        
        Intent intent = getIntent();
        if (intent != null && intent.getData() != null) {
            String keyword = intent.getData().getQueryParameter("keyword");
            if (keyword != null) {
                keywordsText.setText(keyword);
                // Moves the cursor to the end of the pre-filled keyword so typing continues after
                // it.
                keywordsText.setSelection(keywordsText.getText().length());
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        // Only the back button is handled here; every other click goes to the parent list screen's
        // handler.
        if (v.getId() == R.id.back_btn) {
            finish();
        } else {
            super.onClick(v);
        }
    }
    
    private TextView.OnEditorActionListener keywordsOnActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Trimmed so that input made only of spaces counts as empty and gets the toast
                // instead of a search.
                String keyword = keywordsText.getText().toString().trim();
                if (TextUtils.isEmpty(keyword)) {
                    showShortToast("请输入关键词");
                } else {
                    searchHistoryService.addWord(keyword);
                    // The inherited keyword field must be set before listLoad, which reads it from
                    // the parent class.
                    OrderSearchListActivity.this.keyword = keyword;
                    listLoad();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            // Returns true for every editor action, search or not, so the text box never falls
            // back to its default action handling.
            return true;
        }
    };
}
