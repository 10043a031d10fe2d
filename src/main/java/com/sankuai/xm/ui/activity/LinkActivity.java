package com.sankuai.xm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sankuai.xm.chatkit.util.UiUtils;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.titlebar.NNormalTitleBar;
import com.sankuai.xm.ui.util.LinkTitleLoader;
import com.sankuai.xm.ui.util.StringUtils;

public class LinkActivity extends BaseActivity implements LinkTitleLoader.LinkMessageLoadCallBack,
        View.OnClickListener,
        TextWatcher {

    private static final String TAG = "LinkActivity";
    /**
     * Created in onCreate with this activity as its context; load results come back through the
     * three callback methods below.
     */
    private LinkTitleLoader loader;
    private String url;
    private NNormalTitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_activity_link);
        ViewGroup toolbar = findViewById(R.id.fragment_toolbar);
        titleBar = new NNormalTitleBar(this, toolbar);
        initTitleBar();
        loader = new LinkTitleLoader(this);
        setLinsteners();
    }

    private void initTitleBar() {
        titleBar.setTitle(R.string.chat_link_title_text);
        titleBar.showRightTextButton();
        titleBar.setRightTextButtonText(R.string.chat_link_right_text);
        titleBar.setRightTextButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRichCard();
            }
        });
        // Send starts disabled and is enabled only by onReceivedTitle, so a card cannot be sent
        // before a title has loaded.
        titleBar.setRightTextButtonEnable(false);
        titleBar.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LinkActivity.this.finish();
            }
        });
    }

    @Override
    public void finish() {
        // Hides the keyboard on every close path, both the back button and the finish after
        // sending a card.
        UiUtils.hideKeyBoard(this);
        super.finish();
    }

    private void setLinsteners() {
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.load_fail).setOnClickListener(this);
        findViewById(R.id.clear).setOnClickListener(this);
        ((EditText) findViewById(R.id.url)).addTextChangedListener(this);
    }

    @Override
    public void onPrepare() {
        // Clearing the title view matters because sendRichCard treats an empty title as nothing
        // loaded.
        titleBar.setRightTextButtonEnable(false);
        ((TextView) findViewById(R.id.title)).setText("");
        findViewById(R.id.link_load_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.loading).setVisibility(View.VISIBLE);
        findViewById(R.id.link_layout).setVisibility(View.GONE);
        findViewById(R.id.load_fail).setVisibility(View.GONE);
    }

    @Override
    public void onReceivedTitle(String title) {
        titleBar.setRightTextButtonEnable(true);
        ((TextView) findViewById(R.id.title)).setText(title);
        findViewById(R.id.loading).setVisibility(View.GONE);
        findViewById(R.id.link_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.load_fail).setVisibility(View.GONE);
    }

    @Override
    public void onReceivedError() {
        // Leaves the send button and the title text as they were; only the view visibility
        // changes.
        findViewById(R.id.loading).setVisibility(View.GONE);
        findViewById(R.id.link_layout).setVisibility(View.GONE);
        findViewById(R.id.load_fail).setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.btn_ok == id) {
            // Trimmed, so "  a.com " becomes "a.com"; input made only of spaces ends up empty,
            // shows a toast and leaves this.url unchanged.
            String url = ((EditText) findViewById(R.id.url)).getText().toString().trim();
            if (!TextUtils.isEmpty(url)) {
                this.url = url;
                loadUrl();
            } else {
                Toast.makeText(getApplicationContext(), R.string.chat_link_no_url, Toast.LENGTH_LONG).show();
            }
        } else if (R.id.load_fail == id) {
            // Retry reloads the stored url, so edits made to the field since the last OK are
            // ignored.
            loadUrl();
        } else if (R.id.clear == id) {
            ((EditText) findViewById(R.id.url)).setText("");
        }
    }

    private void loadUrl() {
        if (url != null && StringUtils.isUrl(url)) {
            if (!StringUtils.startWithHttp(url)) {
                url = "http://" + url;
            }
            loader.loadUrl(url, this);
            // The keyboard is hidden only after a load has been started; invalid input keeps it
            // open with the error toast.
            UiUtils.hideKeyBoard(this);
        } else {
            Toast.makeText(getApplication(), R.string.chat_link_input_error_tips, Toast.LENGTH_LONG).show();
        }
    }

    private void sendRichCard() {
        // The raw field text is used only to choose which toast to show when no title is present.
        String url = ((EditText) findViewById(R.id.url)).getText().toString();
        String title = ((TextView) findViewById(R.id.title)).getText().toString();
        // A non-empty title view is the sign that a load succeeded.
        if (!TextUtils.isEmpty(title)) {
            Intent intent = new Intent();
            RichCard richCard = new RichCard();
            richCard.setTitle(title);
            richCard.setContent(((TextView) findViewById(R.id.detail)).getText().toString());
            // The link comes from this.url, the value that was actually loaded, not from the
            // current field text.
            richCard.setLinkUrl(this.url);
            intent.putExtra(RichCard.KEY_RICHCARD, richCard);
            // The caller reads the card from the result intent under KEY_RICHCARD.
            setResult(RESULT_OK, intent);
            finish();
        } else {
            if (TextUtils.isEmpty(url)) {
                Toast.makeText(getApplicationContext(), R.string.chat_link_no_url, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplication(), R.string.chat_link_no_tile, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // An empty field hides clear and disables OK. Any character, even a space, enables OK, and
        // onClick then trims the text.
        String url = s.toString();
        if (TextUtils.isEmpty(url)) {
            findViewById(R.id.clear).setVisibility(View.GONE);
            findViewById(R.id.btn_ok).setEnabled(false);
        } else {
            findViewById(R.id.clear).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_ok).setEnabled(true);
        }
    }

    /**
     * A Parcelable card, holding a title, picture url, content and link url, that is passed back
     * in the result intent.
     */
    public static class RichCard implements Parcelable {

        public static final String KEY_RICHCARD = "richcard";
        private String title;
        /**
         * sendRichCard never sets a picture, so every card built here carries this default.
         */
        private String pictureUrl = "http://img.example/mmc/__28451321__4189086.jpg";
        private String content;
        private String linkUrl;

        /**
         * Reads the fields in the same order writeToParcel writes them; the two orders must match
         * or values land in the wrong fields.
         */
        protected RichCard(Parcel in) {
            title = in.readString();
            pictureUrl = in.readString();
            content = in.readString();
            linkUrl = in.readString();
        }

        public RichCard() {
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getPictureUrl() {
            return pictureUrl;
        }

        public void setPictureUrl(String pictureUrl) {
            this.pictureUrl = pictureUrl;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        public void setLinkUrl(String linkUrl) {
            this.linkUrl = linkUrl;
        }

        @Override
        public int describeContents() {
            // Zero, because the card holds only strings and no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(title);
            parcel.writeString(pictureUrl);
            parcel.writeString(content);
            parcel.writeString(linkUrl);
        }

        /**
         * Android uses CREATOR to rebuild cards from a Parcel; newArray supplies typed arrays of
         * the requested size.
         */
        public static final Creator<RichCard> CREATOR = new Creator<RichCard>() {
            @Override
            public RichCard createFromParcel(Parcel in) {
                return new RichCard(in);
            }

            @Override
            public RichCard[] newArray(int size) {
                return new RichCard[size];
            }
        };
    }
}
