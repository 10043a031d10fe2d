/*
 * Provides a title bar whose center content is a segmented control of two or three tabs, with the
 * LR and RL side buttons hidden and their setters ignored. The tab views come from an inflated
 * layout. Slot 0 uses the "left" drawables, slot 1 the "right" ones and slot 2 the "mid" ones.
 * setTabTexts puts the second JSON tab into slot 2 and the third into slot 1. fireOnChange
 * reverses that mapping, so listeners receive the tab's position in the JSON "tabs" array.
 */
package com.dianping.titans.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.titans.utils.ViewUtils;
import com.sankuai.meituan.android.knb.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabTitleBar extends BaseTitleBar {
    public TabTitleBar(Context context) {
        super(context);
    }

    public TabTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ITitleContent createTitleContentView() {
        return new TabButton(getContext());
    }

    private class TabButton extends LinearLayout implements View.OnClickListener, ITitleContent {
        /**
         * Slot 2 entries can be null if the inflated layout lacks tab3 or title3. The null checks
         * below depend on that.
         */
        private LinearLayout[] layouts = new LinearLayout[3];
        private TextView[] titles = new TextView[3];
        /**
         * The value -1 means nothing is selected yet, which makes the first setCurIndex(0) from
         * init differ and apply its styling.
         */
        private int curIndex = -1;
        /**
         * Stays 0 until a valid "tabs" array of length 2 or 3 arrives. fireOnChange uses it to
         * choose the index mapping.
         */
        private int tabSize = 0;

        public TabButton(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }

        public TabButton(Context context) {
            this(context, null);
        }

        private void init(Context context) {
            this.setGravity(Gravity.CENTER_HORIZONTAL);
            inflate(context, R.layout.titans_title_bar_tab_layout, this);

            layouts[0] = (LinearLayout) findViewById(R.id.tab1);
            layouts[2] = (LinearLayout) findViewById(R.id.tab3);
            titles[0] = (TextView) findViewById(R.id.title1);

            layouts[1] = (LinearLayout) findViewById(R.id.tab2);
            titles[1] = (TextView) findViewById(R.id.title2);
            titles[2] = (TextView) findViewById(R.id.title3);

            setCurIndex(0);

            layouts[0].setOnClickListener(this);
            layouts[1].setOnClickListener(this);

            //3个
            if (layouts[2] != null) {
                layouts[2].setOnClickListener(this);
            }
        }

        /**
         * Returns true only when index differs from curIndex. The selected slot gets its "press"
         * drawable and white text, and the others get "normal" drawables and the hint color. For
         * an index other than 0, 1 or 2, it returns true but changes neither curIndex nor any
         * view.
         */
        private boolean setCurIndex(int index) {
            boolean changed = false;

            if (curIndex != index) {
                changed = true;
                if (index == 0) {
                    curIndex = index;
                    layouts[0].setBackgroundResource(R.drawable.zeus_tab_left_press);
                    titles[0].setTextColor(0xffffffff);
                    layouts[1].setBackgroundResource(R.drawable.zeus_tab_right_normal);
                    titles[1].setTextColor(getResources().getColor(R.color.titlebar_action_hint_text_color));

                    if (layouts[2] != null && titles[2] != null) {
                        layouts[2].setBackgroundResource(R.drawable.zeus_tab_mid_normal);
                        titles[2].setTextColor(getResources().getColor(R.color.titlebar_action_hint_text_color));
                    }
                } else if (index == 1) {
                    curIndex = index;
                    layouts[0].setBackgroundResource(R.drawable.zeus_tab_left_normal);
                    titles[0].setTextColor(getResources().getColor(R.color.titlebar_action_hint_text_color));
                    layouts[1].setBackgroundResource(R.drawable.zeus_tab_right_press);
                    titles[1].setTextColor(0xffffffff);

                    if (layouts[2] != null && titles[2] != null) {
                        layouts[2].setBackgroundResource(R.drawable.zeus_tab_mid_normal);
                        titles[2].setTextColor(getResources().getColor(R.color.titlebar_action_hint_text_color));
                    }
                } else if (index == 2){
                	curIndex = index;
                	layouts[0].setBackgroundResource(R.drawable.zeus_tab_left_normal);
                    titles[0].setTextColor(getResources().getColor(R.color.titlebar_action_hint_text_color));
                    layouts[1].setBackgroundResource(R.drawable.zeus_tab_right_normal);
                    titles[1].setTextColor(getResources().getColor(R.color.titlebar_action_hint_text_color));
                    
                    layouts[2].setBackgroundResource(R.drawable.zeus_tab_mid_press);
                    titles[2].setTextColor(0xffffffff);
                }
            }
            return changed;
        }


        @Override
        public void onClick(View v) {
            boolean changed = false;
            // Views are matched by identity, so a click from any view other than the three tab
            // containers changes nothing.
            if (v == layouts[0]) {
                changed = setCurIndex(0);
            } else if (v == layouts[1]) {
                changed = setCurIndex(1);
            } else if (v == layouts[2]) {
                changed = setCurIndex(2);
            }

            if (changed) {
                // Posting delivers the event on a later turn of the view's message loop, after
                // this click handler returns. fireOnChange reads curIndex at that point.
                this.post(new Runnable() {
                    @Override
                    public void run() {
                        fireOnChange();
                    }
                });
            }
        }

        private void fireOnChange() {
        	// Maps a slot back to the JSON position. Example with tabs ["A","B","C"]: slot 2 shows
        	// "B", so tapping it gives curIndex 2 and reports index 1. Slot 1 shows "C" and
        	// reports 2. With two tabs, slot 2 would report 1.
        	int index = curIndex;
        	if (tabSize == 2 && curIndex == 2) {
        		index = 1;
        	} else if (tabSize == 3) {
        		if (curIndex == 1) {
        			index = 2;
        		} else if (curIndex == 2){
        			index = 1;
        		}
        	}
            if (onTitleBarEventListener != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("event", "tabChange");
                    jsonObject.put("index", index);
                    // The event is sent only when both puts succeed. A JSONException skips
                    // delivery silently.
                    onTitleBarEventListener.onEvent(jsonObject);
                } catch (JSONException e) {
                }
            }
        }

        private void setTabTexts(String[] tabTexts) {
            if (null != tabTexts) {
                int len = tabTexts.length;
                // A null array is ignored, and so is any other count, including an empty "tabs"
                // array.
                if (len != 3 && len != 2) {
                    return;
                }
                // With two tabs, slot 2 is hidden, so only slots 0 and 1 can be clicked. With
                // three tabs, the second text goes to the "mid" slot 2 and the third to the
                // "right" slot 1.
                tabSize = tabTexts.length;
                if (tabTexts.length == 2) {
                    titles[0].setText(tabTexts[0]);
                    titles[1].setText(tabTexts[1]);
                    layouts[2].setVisibility(View.GONE);
                } else if (tabTexts.length == 3) {
                    titles[0].setText(tabTexts[0]);
                    titles[1].setText(tabTexts[2]);
                    titles[2].setText(tabTexts[1]);
                    layouts[2].setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Tabs carry their own texts, so a plain title is ignored and the title always reads as
         * empty.
         */
        @Override
        public void setTitleText(String title) {
        }

        @Override
        public String getTitleText() {
            return "";
        }

        @Override
        public int getCalculatedWidth() {
            // The width is a fixed 228 passed through ViewUtils.dip2px, regardless of how many
            // tabs there are or how long their texts are.
            return ViewUtils.dip2px(getContext(), 228);
        }

        @Override
        public void setTitleContentParams(JSONObject paramJson) {
            // A missing or non-array "tabs" value changes nothing. If reading any element throws
            // JSONException, no texts are applied and tabSize keeps its previous value.
            JSONArray tabArr = paramJson.optJSONArray("tabs");
            if (null != tabArr) {
                int len = tabArr.length();
                try {
                    String tabs[] = new String[len];
                    for (int i = 0; i < len; i++) {
                        tabs[i] = tabArr.getString(i);
                    }
                    setTabTexts(tabs);
                } catch (JSONException e) {

                }
            }
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        // Both side buttons are hidden after the base class sets them up. The empty setLRButton
        // and setRLButton overrides below keep later calls from configuring them.
        mButtonLR.setVisibility(View.GONE);
        mButtonRL.setVisibility(View.GONE);
    }

    @Override
    public void setLRButton(String text, String icon, boolean disable, View.OnClickListener listener) {
    }

    @Override
    public void setRLButton(String text, String icon, boolean disable, View.OnClickListener listener) {
    }

}
