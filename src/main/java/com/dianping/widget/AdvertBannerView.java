/*
 * Shows a dismissable banner line: setText adds a text view, setUrl makes the whole banner open a
 * link, and a close button added by the constructors hides the banner and records that in the
 * "banner" preferences file. The record key is the banner text followed by the version, and
 * shouldShow reads the same key, so callers check shouldShow with the values they later pass to
 * setText and setAdBannerVersion. Both setters must run before the close button is tapped, or the
 * key is built from null, which string concatenation writes as "null".
 */
package com.dianping.widget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.app.DPApplication;
import com.dianping.lib.R;
import com.dianping.util.ViewUtils;
import com.dianping.widget.view.NovaImageView;
import com.dianping.widget.view.NovaRelativeLayout;

public class AdvertBannerView extends NovaRelativeLayout {

    private TextView textView;
    private NovaImageView removeButton;

    String mText;

    private String mAdBannerVersion;

    public AdvertBannerView(Context context) {
        super(context);
        initViews();
    }

    public AdvertBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        setBackgroundResource(R.drawable.widget_ad_banner_background);
        enableRemoveStyle(true);
    }

    public static boolean shouldShow(String bannerText, String version) {
        SharedPreferences settings = DPApplication.instance().getSharedPreferences("banner", Context.MODE_PRIVATE);
        // Example: text "Sale" and version "3" read the key "Sale3"; it is false until the close
        // button has stored true, so the banner shows.
        return !settings.getBoolean(bannerText + version, false);
    }

    public void setText(String text, RelativeLayout.LayoutParams textParams) {
        // The text view is created and added only on the first call; later calls just replace the
        // text and ignore textParams.
        if (textView == null) {
            textView = new TextView(getContext());
            textView.setClickable(false);
            textView.setTextColor(getResources().getColor(R.color.text_color_gray));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_14));

            if (textParams != null) {
                addView(textView, textParams);
            } else {
                // Default placement when no params are given: left edge, vertically centred, 15dp
                // from the left.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(ALIGN_PARENT_LEFT);
                layoutParams.addRule(CENTER_VERTICAL);
                layoutParams.leftMargin = ViewUtils.dip2px(getContext(), 15);
                addView(textView, layoutParams);
            }
        }

        mText = text;
        textView.setText(text);
    }

    public void setUrl(final String url) {
        // Each call replaces the banner's click listener; a failed start, such as no app able to
        // open the URI, is printed and swallowed.
        setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    getContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    public void enableRemoveStyle(boolean bool) {

        if (removeButton == null) {
            removeButton = new NovaImageView(getContext());
            removeButton.setGAString("close");
            removeButton.setImageResource(R.drawable.advert_banner_close);
            // The 15dp padding on all sides enlarges the tap area around the small close image.
            removeButton.setPadding(ViewUtils.dip2px(getContext(), 15),
                    ViewUtils.dip2px(getContext(), 15),
                    ViewUtils.dip2px(getContext(), 15),
                    ViewUtils.dip2px(getContext(), 15));

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(ALIGN_PARENT_RIGHT);
            layoutParams.addRule(CENTER_VERTICAL);
            addView(removeButton, layoutParams);
        }

        // Passing false removes and drops the button; a later true builds a fresh one.
        if (!bool) {
            removeView(removeButton);
            removeButton = null;
        } else {
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences settings = DPApplication.instance().getSharedPreferences("banner", Context.MODE_PRIVATE);
                    settings.edit().putBoolean(mText + mAdBannerVersion, true).apply();
                    AdvertBannerView.this.setVisibility(GONE);
                }
            });
        }
    }

    public void setAdBannerVersion(String adBannerVersion) {
        mAdBannerVersion = adBannerVersion;
    }
}
