/*
 * Replaces the web page's title bar with a row of segment tabs described by the script call's
 * arguments. exec builds the bar, and its content view reads the "segments" array and the
 * "selected" value while it is being constructed. It measures every label so that all tabs share
 * the widest width, then adds one tab per segment with an optional badge. Both a tap and the
 * initial selection go through onClick, which marks one child selected and reports that segment's
 * "index" back to the script through jsCallback, except for the first selection.
 */
package com.dianping.base.web.js;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.base.web.widget.RedDotDrawable;
import com.dianping.base.widget.BadgeView;
import com.dianping.titans.js.JsHost;
import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.titans.widget.BaseTitleBar;
import com.dianping.utils.DSLog;
import com.dianping.utils.PXUtils;
import com.dianping.webbase.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetSegmentsJsHandler extends BaseJsHandler {

    public void exec() {
        JsHost jsHost = jsHost();

        // Without a host there is no page or title bar to replace, so the call ends and no
        // callback is sent.
        if (jsHost == null) {
            return;
        }

        SegmentsTitleWithRedDotBar segmentsTitleWithRedDotBar = new SegmentsTitleWithRedDotBar(jsHost.getContext());
        jsHost.replaceTitleBar(segmentsTitleWithRedDotBar);

    }

    /**
     * Title bar whose content is the segmented tab row; as an inner class, its content reaches
     * this handler's jsBean and jsCallback.
     */
    class SegmentsTitleWithRedDotBar extends BaseTitleBar {

        SegmentsTitleWithRedDotBar(Context context) {
            super(context);
        }

        @Override
        public ITitleContent createTitleContentView() {
            return new SegmentsTitleWithREdDotBarContent(getContext());
        }

        class SegmentsTitleWithREdDotBarContent extends LinearLayout implements ITitleContent, View.OnClickListener {

            /**
             * 当前索引
             */
            private int mCurrentIndex = -1;

            /**
             * Horizontal padding of each tab, 10dp in pixels, counted twice in each tab's width.
             */
            private int largePadding;

            /**
             * Vertical padding of each tab, 6dp in pixels.
             */
            private int smallPadding;

            /**
             * Number of segments in the script arguments, set before any tab is added; it stays 0
             * if "segments" is missing, because reading the array's length throws first.
             */
            private int tabCount = 0;

            public SegmentsTitleWithREdDotBarContent(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
                super(context, attrs, defStyleAttr);
                init();
            }

            public SegmentsTitleWithREdDotBarContent(Context context) {
                this(context, null);
            }

            public SegmentsTitleWithREdDotBarContent(Context context, @Nullable AttributeSet attrs) {
                this(context, attrs, 0);
            }

            /**
             * This content shows no single title, so title text is ignored here and reported as
             * null.
             */
            @Override
            public void setTitleText(String text) {

            }

            @Override
            public String getTitleText() {
                return null;
            }

            /**
             * Reports the laid-out width, which is 0 until the row has been laid out.
             */
            @Override
            public int getCalculatedWidth() {
                return getWidth();
            }

            @Override
            public void setTitleContentParams(JSONObject paramJson) {

            }

            /**
             * 初始化
             */
            private void init() {
                setOrientation(HORIZONTAL);
                setGravity(Gravity.CENTER);
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                setLayoutParams(lp);
                // The paddings are computed before parsing because both the measuring view and
                // addTab read them.
                largePadding = PXUtils.dip2px(getContext(), 10);
                smallPadding = PXUtils.dip2px(getContext(), 6);
                parseJsParameters();
            }


            /**
             * 解析js传递过来的参数
             */
            private void parseJsParameters() {
                try {
                    // jsBean is the enclosing handler's current call; "selected" reads as 0 when
                    // absent, which setCurrentTab turns into the first tab.
                    JSONObject argsJson = jsBean().argsJson;
                    final JSONArray jsonArray = argsJson.optJSONArray("segments");
                    int chooseIndex = argsJson.optInt("selected");
                    tabCount = jsonArray.length();

                    float maxStringLength = 0;

                    //计算字符串的长度
                    TextView textView = new TextView(getContext());
                    // The measuring view copies addTab's appearance, padding, 14sp size and single
                    // line so measured widths match the rendered tabs; 14sp is set after the text
                    // appearance so it overrides that style's size.
                    textView.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium);
                    textView.setTextColor(getResources().getColorStateList(R.color.ds_custom_title_tab_color));
                    textView.setPadding(largePadding, smallPadding, largePadding, smallPadding);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    textView.setSingleLine(true);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String segmentName = jsonArray.getJSONObject(i).optString("segment");
                        // measureText gives the width of the text alone; addTab adds the padding
                        // on top.
                        float segmentNameLength = textView.getPaint().measureText(segmentName);
                        maxStringLength = Math.max(segmentNameLength, maxStringLength);
                    }

                    // Tabs are added in array order, so a tab's child position follows the array,
                    // while its tag holds the segment's own "index" value.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String segmentName = jsonObject.optString("segment");
                        int segmentIndex = jsonObject.optInt("index");
                        String segmentBadgeNumber = jsonObject.optString("badgeNumber");
                        /** 是否显示小红点或者数字 **/
                        boolean isShowBadge = jsonObject.optBoolean("isShowBadge");
                        addTab(segmentName, segmentIndex, isShowBadge, segmentBadgeNumber, maxStringLength);
                    }

                    // "selected" is 1-based: selected 2 picks child 1, the second tab, while 0, a
                    // missing value or one past the tab count falls back to the first tab.
                    setCurrentTab(chooseIndex - 1);
                } catch (Exception e) {
                    // Any failure, such as a missing "segments" array or a non-object entry, is
                    // only printed, and tabs added before it stay.
                    e.printStackTrace();
                }

            }

            /**
             * Each tab is a FrameLayout holding the label and a badge; both the label and the
             * FrameLayout carry the segment index as tag, and onClick reports the FrameLayout's
             * tag.
             */
            public void addTab(String title, int segmentIndex, boolean isShowBadge, String segmentBadgeNumber,
                               float maxStringLength) {
                TextView textView = new TextView(getContext());
                textView.setTag(segmentIndex);
                textView.setText(title);
                textView.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium);
                textView.setTextColor(getResources().getColorStateList(R.color.ds_custom_title_tab_color));
                textView.setPadding(largePadding, smallPadding, largePadding, smallPadding);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                textView.setSingleLine(true);
                // Ellipsizing and the fixed width below, the widest label plus both paddings, give
                // every tab the same width; with a 56px widest label and 20px padding, each tab is
                // 96px wide.
                textView.setEllipsize(TextUtils.TruncateAt.END);


                //设置宽度
                textView.setWidth((int) (largePadding * 2 + maxStringLength));
                textView.setGravity(Gravity.CENTER);

                //设置红点部分
                BadgeView badgeView = new BadgeView(getContext());
                settingBadge(badgeView, isShowBadge, segmentBadgeNumber);
                FrameLayout.LayoutParams layoutParams
                        = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Top-right gravity places the badge over the label's corner inside the
                // FrameLayout.
                layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;

                //添加子孩子
                FrameLayout setmentItem = new FrameLayout(getContext());
                setmentItem.setTag(segmentIndex);
                setmentItem.addView(textView);
                setmentItem.addView(badgeView, layoutParams);

                addView(setmentItem);
            }

            /**
             * Chooses one of three badge forms: hidden, a plain dot when no number is given, or
             * the number shown as text.
             */
            private void settingBadge(BadgeView badgeView, boolean isShowBadge, String segmentBadgeNumber) {
                // INVISIBLE rather than GONE keeps the badge's space in the FrameLayout.
                if (!isShowBadge) {
                    //隐藏红点
                    badgeView.setVisibility(View.INVISIBLE);
                } else if (segmentBadgeNumber == null || segmentBadgeNumber.length() <= 0) {
                    //小红点
                    badgeView.setText("");
                    // Empty text at size 1 keeps the text from stretching the dot past its 8dp by
                    // 8dp size.
                    badgeView.setTextSize(1);
                    badgeView.setBackgroundDrawable(new RedDotDrawable());
                    badgeView.setWidth(PXUtils.dip2px(getContext(), 8));
                    badgeView.setHeight(PXUtils.dip2px(getContext(), 8));
                } else {
                    //数字
                    badgeView.setTextSize(10);
                    badgeView.setText(segmentBadgeNumber);
                }
            }

            /**
             * 返回Tab个数
             */
            public int getTabCount() {
                return tabCount;
            }


            @Override
            protected void dispatchDraw(Canvas canvas) {
                // Backgrounds are reassigned on every draw by child position: the first child gets
                // the left shape, the last gets the right shape and the others get the middle one;
                // a single tab gets only the left shape.
                super.dispatchDraw(canvas);

                //设置背景
                int count = getChildCount();
                for (int i = 0; i < count; i++) {
                    if (i == 0) {
                        getChildAt(i).setBackgroundResource(R.drawable.ds_custom_title_tab_left);
                    } else if (i == count - 1) {
                        getChildAt(i).setBackgroundResource(R.drawable.ds_custom_title_tab_right);
                    } else {
                        getChildAt(i).setBackgroundResource(R.drawable.ds_custom_title_tab_middle);
                    }

                }
            }


            /**
             * Click listeners are set on every layout pass, after the tabs exist; setup's
             * selection calls onClick directly and does not rely on them.
             */
            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                super.onLayout(changed, l, t, r, b);
                //绑定监听器
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.setOnClickListener(this);

                }

            }

            /**
             * Selects the clicked child by identity and clears the selection on all others; the
             * value reported to the script is the child's tag, not its position.
             */
            @Override
            public void onClick(View v) {
                int index = 0;
                for (int i = 0; i < getChildCount(); i++) {
                    View view = getChildAt(i);
                    if (v == view) {
                        // Tapping the tab that is already selected does nothing and sends no
                        // callback.
                        if (mCurrentIndex == i) {
                            return;
                        }
                        index = i;

                        // The first selection ever made, normally the one from setup while
                        // mCurrentIndex is still -1, is not reported to the script; later changes
                        // are.
                        if (mCurrentIndex != -1) {
                            JSONObject json = new JSONObject();
                            try {
                                json.put("index", (int) view.getTag());
                                jsCallback(json);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    view.setSelected((v == view));
                }
                mCurrentIndex = index;
            }

            /**
             * An out-of-range index falls back to the first tab; with no tabs, only an error is
             * logged.
             */
            public void setCurrentTab(int index) {
                if (index >= 0 && index < getChildCount()) {
                    View childAt = getChildAt(index);
                    onClick(childAt);
                } else {
                    if (getChildCount() > 0) {
                        onClick(getChildAt(0));
                    } else {
                        DSLog.e("tab index out of bounds");
                    }
                }
            }

        }
    }

}
