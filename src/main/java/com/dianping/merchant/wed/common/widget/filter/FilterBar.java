package com.dianping.merchant.wed.common.widget.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.widget.view.NovaLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class FilterBar extends LinearLayout {

	private List<NovaLinearLayout> items = new ArrayList<NovaLinearLayout>();

	public FilterBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundResource(R.drawable.wedmer_widget_filter_bar_bg);
		setOrientation(HORIZONTAL);
	}

	public void dismiss() {
		for (NovaLinearLayout view : items) {
			TextView textView = (TextView) view.findViewById(android.R.id.text1);
			ImageView imageView = (ImageView) view.findViewById(R.id.btn_filter_img);

            textView.setTextColor(0xFF333333);
            imageView.setImageResource(R.drawable.wedmer_icon_down);
		}
	}

	public FilterBar(Context context) {
		this(context, null);
	}

	public interface OnItemClickListener {
		void onClickItem(Object tag, View v);
	}

	OnItemClickListener listener;

	public void setOnItemClickListener(OnItemClickListener l) {
		listener = l;
	}

	public NovaLinearLayout addItem(Object tag, String title) {
		if (getChildCount() > 0) {
			ImageView div = new ImageView(getContext());
			div.setImageDrawable(getResources().getDrawable(R.drawable.wedmer_widget_filter_bar_divider));
			div.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			addView(div);
		}
		NovaLinearLayout v = (NovaLinearLayout) LayoutInflater.from(getContext()).inflate(
				R.layout.wedmer_widget_filter_bar_item, this, false);
		v.setTag(tag);
		v.setOnClickListener(handler);
		addView(v);

		setItem(tag, title);

		items.add(v);
		return v;
	}

	public String getItemTextAt(int i) {
		View item = getItem(i);
		if (item != null) {
			TextView text = (TextView) item.findViewById(android.R.id.text1);
			if (text != null) {
				return text.getText().toString();
			}
		}
		return null;
	}

	public void setItemTextAt(String text, int i) {
		NovaLinearLayout item = (NovaLinearLayout) getItem(i);
		if (item != null) {
			TextView textView = (TextView) item.findViewById(android.R.id.text1);
			if (textView != null) {
				textView.setText(text);
			}
		}
	}

	public void setItem(Object tag, String title) {
		View v = findViewWithTag(tag);
		if (v != null) {
			((TextView) v.findViewById(android.R.id.text1)).setText(title);
		}
	}

	public View getItem(int index) {
		return index < items.size() ? items.get(index) : null;
	}

	protected final View.OnClickListener handler = new OnClickListener() {
		@Override
		public void onClick(View v) {

			for (NovaLinearLayout view : items) {
				TextView textView = (TextView) view.findViewById(android.R.id.text1);
				ImageView imageView = (ImageView) view.findViewById(R.id.btn_filter_img);

				if (v == view) {
                    textView.setTextColor(0xFF333333);
                    imageView.setImageResource(R.drawable.wedmer_icon_up);
				} else {
                    textView.setTextColor(0xFF999999);
                    imageView.setImageResource(R.drawable.wedmer_icon_down_gray);
				}
			}

			if (listener != null) {
				listener.onClickItem(v.getTag(), v);
			}
		}
	};
}
