/*
 * Coordinates the soft keyboard with a bottom panel container holding emotion, function and
 * quick-reply layouts, so that the keyboard and a panel take turns at the bottom of the screen.
 * Callers create it with with(), chain the bind and set methods, then call build(). The touch and
 * click listeners read those fields, so every layout, the edit text and the content view must be
 * set before a user taps. Switching between keyboard and panel first pins the content view to a
 * fixed height, swaps visibility, then restores its weight after 300 ms. Keyboard height is
 * measured from the window's visible frame and cached in shared preferences for times when it
 * cannot be measured.
 */
package com.dianping.parrot.kit.commons;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dianping.parrot.kit.R;
import com.dianping.parrot.kit.widget.function.EmotionLayout;
import com.dianping.parrot.kit.widget.function.FunctionLayout;
import com.dianping.parrot.kit.widget.function.QuickLayout;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 底部面板弹出类
 */

public class BellKeyboard {

    private static final String TAG = BellKeyboard.class.getSimpleName();
    private static final String SHARE_PREFERENCE_NAME = "EmotionKeyBoard";
    /**
     * Key under which the last positive measured keyboard height is stored; it is read back when
     * the keyboard is hidden and by getKeyBoardHeight().
     */
    private static final String SHARE_PREFERENCE_SOFT_INPUT_HEIGHT = "soft_input_height";

    /**
     * UI相关
     */
    private EmotionLayout mEmotionLayout;
    private QuickLayout mQuickLayout;
    private InputMethodManager mInputManager;//软件盘管理类

    /**
     * Held weakly so this helper does not keep the activity reachable; each use goes through
     * get().
     */
    private WeakReference<Activity> mActivity;
    private SharedPreferences mSp;
    /**
     * Parent container of all three panels; its isShown() state decides whether any panel counts
     * as open.
     */
    private View mEFLayout;
    private FunctionLayout mFunctionLayout;
    private EditText mEditText;
    private View mContentView;
    private View emotionButton;

    /**
     * Last panel shown: 0 emotion, 1 function, 2 quick, and -1 before any panel has been shown.
     * The edit-text touch handler reads it, and any value other than 0 or 1 selects the quick
     * layout height.
     */
    private int flag = -1;

    /**
     * 只能通过with创建
     */
    private BellKeyboard() {
    }

    /**
     * 外部静态调用
     */
    public static BellKeyboard with(Activity activity) {
        // The constructor is private, so fields are filled on a fresh instance here; the input
        // manager and preferences are fetched once from the activity.
        BellKeyboard emotionInputDetector = new BellKeyboard();
        emotionInputDetector.mActivity = new WeakReference<Activity>(activity);
        emotionInputDetector.mInputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        emotionInputDetector.mSp = activity.getSharedPreferences(SHARE_PREFERENCE_NAME, Context.MODE_PRIVATE);
        return emotionInputDetector;
    }

    /**
     * 绑定内容
     */
    public BellKeyboard bindToContent(View contentView) {
        mContentView = contentView;
        return this;
    }

    /**
     * 绑定编辑框，监听触摸
     */
    @SuppressLint("ClickableViewAccessibility")
    public BellKeyboard bindToEditText(EditText editText) {
        mEditText = editText;
        // Focus is requested at bind time so that the keyboard targets this field.
        mEditText.requestFocus();
        mEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts only on finger-up while a panel is open; any other touch passes through
                // unchanged.
                if (event.getAction() == MotionEvent.ACTION_UP && mEFLayout.isShown()) {
                    //隐藏表情框，显示软件盘
                    if (emotionButton instanceof ImageView) {
                        ((ImageView) emotionButton).setImageDrawable(ContextCompat.getDrawable(BellEmotionKit.getContext(), R.drawable.bell_menuitem_emotion));
                    }
                    int height;
                    // Uses flag to pick the height of the panel now on screen, so the lock matches
                    // the view that is about to disappear.
                    if (flag == 0) {
                        height = mEmotionLayout.getLayoutHeight();
                    } else if (flag == 1) {
                        height = mFunctionLayout.getLayoutHeight();
                    } else {
                        height = mQuickLayout.getLayoutHeight();
                    }
                    lockContentHeight(true, height);//显示软件盘时，锁定内容高度，防止跳闪

                    // The panel is hidden before the keyboard is requested, and the unlock is
                    // queued after both so the content keeps its locked height during the swap.
                    hideEFLayout();//隐藏表情布局
                    showSoftInput();//显示软件盘

                    //软件盘显示后，释放内容高度
                    unlockContentHeightDelayed();
                }
                // Returning false leaves the EditText's own touch handling in place.
                return false;
            }
        });
        return this;
    }


    /**
     * 绑定表情按钮
     */
    public BellKeyboard bindToEmotionButton(View emotionButton) {
        this.emotionButton = emotionButton;
        // The button is stored as well as wired, because the edit-text and button handlers reset
        // its icon.
        emotionButton.setOnClickListener(getOnEmotionButtonOnClickListener());
        return this;
    }

    /**
     * 表情按钮点击监听
     */
    private View.OnClickListener getOnEmotionButtonOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Event attributes: biz_id is 2 when switching to the keyboard and 1 when opening
                // from the closed state; the keyboard-to-panel path logs an empty map.
                Map<String, Object> val_lab = new HashMap<String, Object>();
                // Three cases: with the emotion panel open, switch to the keyboard; with the
                // keyboard open, swap it for the panel under a height lock; otherwise show the
                // panel directly without a lock.
                if (mEmotionLayout.getVisibility() == View.VISIBLE && mEmotionLayout.isShown()) {
                    val_lab.put("biz_id", "2");
                    //隐藏面板，显示软件盘
                    ((ImageView) v).setImageDrawable(ContextCompat.getDrawable(BellEmotionKit.getContext(), R.drawable.bell_menuitem_emotion));
                    lockContentHeight(true, mEmotionLayout.getLayoutHeight());
                    hideEFLayout();
                    showSoftInput();
                    unlockContentHeightDelayed();
                } else {
                    if (isSoftInputShown()) {
                        //隐藏软件盘，显示面板
                        ((ImageView) v).setImageDrawable(ContextCompat.getDrawable(BellEmotionKit.getContext(), R.drawable.bell_menuitem_keyboard));
                        // Passing false means the keyboard is leaving, so the content grows by
                        // keyboard height minus panel height.
                        lockContentHeight(false, mEmotionLayout.getLayoutHeight());
                        showEmotionLayout();
                        unlockContentHeightDelayed();
                    } else {
                        val_lab.put("biz_id", "1");
                        ((ImageView) v).setImageDrawable(ContextCompat.getDrawable(BellEmotionKit.getContext(), R.drawable.bell_menuitem_keyboard));
                        showEmotionLayout();
                    }
                }
                // The click is logged after the state change, whichever branch ran.
                String page_info_key = AppUtil.generatePageInfoKey(BellEmotionKit.getContext());
                Statistics.getChannel("cbg").writeModelClick(page_info_key, "b_epmaytag", val_lab, "c_klntexcw");
            }
        };
    }

    /**
     * 绑定发送按钮
     */
    public BellKeyboard bindToSendBtn(View view) {
        view.setOnClickListener(getOnSendButtonOnClickListener());
        return this;
    }

    /**
     * 发送按钮点击监听
     */
    private View.OnClickListener getOnSendButtonOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Although this listener is wired to the send button, it toggles the function
                // panel using the same three cases as the emotion button, and it logs before
                // acting.
                String page_info_key = AppUtil.generatePageInfoKey(BellEmotionKit.getContext());
                Statistics.getChannel("cbg").writeModelClick(page_info_key, "b_ew6713gp", null, "c_klntexcw");
                if (mFunctionLayout.getVisibility() == View.VISIBLE && mFunctionLayout.isShown()) {
                    //隐藏功能面板，显示软件盘
                    lockContentHeight(true, mFunctionLayout.getLayoutHeight());

                    hideEFLayout();
                    showSoftInput();
                    unlockContentHeightDelayed();
                } else {
                    if (isSoftInputShown()) {
                        lockContentHeight(false, mFunctionLayout.getLayoutHeight());
                        showFunctionLayout();
                        unlockContentHeightDelayed();
                    } else {
                        // The emotion icon is reset because showing the function panel hides the
                        // emotion panel.
                        if (emotionButton != null && emotionButton instanceof ImageView) {
                            ((ImageView) emotionButton).setImageDrawable(ContextCompat.getDrawable(BellEmotionKit.getContext(), R.drawable.bell_menuitem_emotion));
                        }
                        // Only this path asks the activity to close its popup before the panel
                        // appears.
                        if (mActivity.get() != null && mActivity.get() instanceof ILayoutUp) {
                            ((ILayoutUp) mActivity.get()).dismissPop();
                        }
                        showFunctionLayout();
                    }
                }
            }
        };
    }

    /**
     * 绑定快捷按钮
     */
    public BellKeyboard bindToQuickBtn(View view) {
        view.setOnClickListener(getOnQuickButtonOnClickListener());
        return this;
    }

    /**
     * 快捷按钮点击监听
     */
    private View.OnClickListener getOnQuickButtonOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String page_info_key = AppUtil.generatePageInfoKey(BellEmotionKit.getContext());
                Statistics.getChannel("cbg").writeModelClick(page_info_key, "b_epcp22h0", null, "c_klntexcw");
                // Same three-case toggle for the quick-reply panel.
                if (mQuickLayout.getVisibility() == View.VISIBLE && mQuickLayout.isShown()) {
                    //隐藏快捷回复面板，显示软件盘
                    lockContentHeight(true, mQuickLayout.getLayoutHeight());
                    // The quick layout and the panel container are both hidden here.
                    hideQuickLayout();
                    // Both hide calls only post their visibility changes, so the views disappear
                    // after this handler returns.
                    hideEFLayout();
                    showSoftInput();
                    unlockContentHeightDelayed();
                } else {
                    if (isSoftInputShown()) {
                        lockContentHeight(false, mQuickLayout.getLayoutHeight());
                        showQuickLayout();
                        unlockContentHeightDelayed();
                    } else {
                        if (emotionButton != null && emotionButton instanceof ImageView) {
                            ((ImageView) emotionButton).setImageDrawable(ContextCompat.getDrawable(BellEmotionKit.getContext(), R.drawable.bell_menuitem_emotion));
                        }
                        showQuickLayout();
                    }
                }
            }
        };
    }

    /**
     * 设置表情功能父布局
     */
    public BellKeyboard setEFLayout(View emotionFunctionLayout) {
        mEFLayout = emotionFunctionLayout;
        return this;
    }

    /**
     * 设置功能布局
     */
    public BellKeyboard setFunctionLayout(FunctionLayout functionLayout) {
        mFunctionLayout = functionLayout;
        return this;
    }

    /**
     * 设置快捷布局
     */
    public BellKeyboard setQuickLayout(QuickLayout quickLayout) {
        mQuickLayout = quickLayout;
        return this;
    }

    /**
     * 设置表情布局
     */
    public BellKeyboard setEmotionLayout(EmotionLayout emotionLayout) {
        mEmotionLayout = emotionLayout;
        return this;
    }

    /**
     * 创建
     */
    public BellKeyboard build() {
        // Returns null if the activity is already gone, so the result must be checked before use.
        if (mActivity.get() == null) {
            return null;
        }
        //设置软件盘的模式：SOFT_INPUT_ADJUST_RESIZE  这个属性表示Activity的主窗口总是会被调整大小，从而保证软键盘显示空间。
        //从而方便我们计算软件盘的高度
        mActivity.get().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        //隐藏软件盘
        hideSoftInput();
        return this;
    }

    /**
     * 拦截返回键，表情功能布局显示时将其隐藏
     */
    public boolean interceptBackPress() {
        // Returns true only when a panel was open, so the caller can consume the back press.
        boolean isInterceptBackPress = false;
        if (mEFLayout.isShown()) {
            hideEFLayout();
            isInterceptBackPress = true;
        }
        return isInterceptBackPress;
    }

    /**
     * 显示表情布局，隐藏功能布局和快捷布局，内容也整体上移
     */
    private void showEmotionLayout() {
        // flag is recorded so the edit-text touch handler later knows which panel is up.
        flag = 0;
        // The keyboard is dismissed before the container appears, so the keyboard and panel do not
        // share the screen.
        hideSoftInput();
        mEFLayout.setVisibility(View.VISIBLE);
        mEmotionLayout.setVisibility(View.VISIBLE);
        mFunctionLayout.setVisibility(View.GONE);
        mQuickLayout.setVisibility(View.GONE);
        // Optional hook: only activities that implement ILayoutUp are told to move content up.
        if (mActivity.get() != null && mActivity.get() instanceof ILayoutUp) {
            ((ILayoutUp) mActivity.get()).layoutUp();
        }
    }

    /**
     * Mirrors showEmotionLayout for the quick-reply panel, with flag 2, and logs a view event each
     * time the panel opens.
     */
    private void showQuickLayout() {
        flag = 2;
        if (mActivity.get() != null) {
            String page_info_key = AppUtil.generatePageInfoKey(mActivity.get());
            Statistics.getChannel("cbg").writeModelView(page_info_key, "b_q3csmybi", null, "c_klntexcw");
        }
        hideSoftInput();
        mEFLayout.setVisibility(View.VISIBLE);
        mEmotionLayout.setVisibility(View.GONE);
        mFunctionLayout.setVisibility(View.GONE);
        mQuickLayout.setVisibility(View.VISIBLE);
        if (mActivity.get() != null && mActivity.get() instanceof ILayoutUp) {
            ((ILayoutUp) mActivity.get()).layoutUp();
        }
    }

    /**
     * Mirrors showEmotionLayout for the function panel, with flag 1.
     */
    private void showFunctionLayout() {
        flag = 1;
        hideSoftInput();
        mEFLayout.setVisibility(View.VISIBLE);
        mFunctionLayout.setVisibility(View.VISIBLE);
        mEmotionLayout.setVisibility(View.GONE);
        mQuickLayout.setVisibility(View.GONE);
        if (mActivity.get() != null && mActivity.get() instanceof ILayoutUp) {
            ((ILayoutUp) mActivity.get()).layoutUp();
        }
    }

    /**
     * 获取软件盘的高度，当前无法获取时使用保存的值
     */
    private int getSoftInputHeight() {
        int softInputHeight = getSupportSoftInputHeight();
        // A measured 0 means the keyboard is hidden now, so the last value saved by
        // getSupportSoftInputHeight is used, or 0 if none was ever saved.
        if (softInputHeight == 0) {
            softInputHeight = mSp.getInt(SHARE_PREFERENCE_SOFT_INPUT_HEIGHT, 0);
        }
        return softInputHeight;
    }

    /**
     * 隐藏表情布局
     */
    public void hideEFLayout() {
        if (mEFLayout.isShown()) {
            // Visibility is changed through post, so isShown() stays true until the queued
            // runnable runs.
            mEFLayout.post(new Runnable() {
                @Override
                public void run() {
                    mEFLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    private void hideQuickLayout() {
        if (mQuickLayout.isShown()) {
            mQuickLayout.post(new Runnable() {
                @Override
                public void run() {
                    mQuickLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * 锁定内容高度，防止跳闪
     */
    private void lockContentHeight(boolean isWillShowSoftInput, int height) {
        // The cast requires the content view to sit in a LinearLayout; the new height is written
        // into its existing params object.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
        // Example with content 1000 px, keyboard 600 and panel 500: hiding the keyboard for a
        // panel gives 1000 + 600 - 500 = 1100, while showing the keyboard over the panel gives
        // 1000 - (600 - 500) = 900.
        if (!isWillShowSoftInput) {
            params.height = mContentView.getHeight() + getSoftInputHeight() - height;
        } else {
            params.height = mContentView.getHeight() - (getSoftInputHeight() - height);
        }
        Log.e("MJJ", "params.height=" + params.height + "   come height =" + height);
        params.weight = 0.0F;//一定要设置为0，否则上面设置的高度不起作用
    }

    /**
     * 获取软键盘高度(暂时)
     */
    public int getSoftInputHeightTemp() {
        int height = getSoftInputHeight();
        // On API 20 and above, the button bar height is added back, undoing the subtraction made
        // in getSupportSoftInputHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            height += getSoftButtonsBarHeight();
        }
        return height;
    }

    /**
     * 释放被锁定的内容高度
     */
    private void unlockContentHeightDelayed() {
        // After the 300 ms delay, setting weight back to 1 lets the content fill the space left by
        // the keyboard or panel again.
        mEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((LinearLayout.LayoutParams) mContentView.getLayoutParams()).weight = 1.0F;
            }
        }, 300L);
    }


    /**
     * 编辑框获取焦点，并显示软件盘
     */
    private void showSoftInput() {
        mEditText.requestFocus();
        // The show request is posted so that it runs after the focus request on the UI thread.
        mEditText.post(new Runnable() {
            @Override
            public void run() {
                mInputManager.showSoftInput(mEditText, 0);
            }
        });
    }


    /**
     * 隐藏软件盘
     */
    public void hideSoftInput() {
        // Uses the edit text's window token, so bindToEditText must be called before build(),
        // which calls this method.
        mInputManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

    /**
     * 是否显示软件盘
     */
    public boolean isSoftInputShown() {
        // Any positive gap below the visible frame counts as the keyboard; measuring also
        // refreshes the cached height.
        return getSupportSoftInputHeight() > 0;
    }

    /**
     * Optional callbacks for the activity; every call site checks instanceof before casting.
     */
    public interface ILayoutUp {
        //控制内容的上移
        void layoutUp();

        //显示功能面板前关闭弹出窗口
        void dismissPop();
    }

    /**
     * 获取软件盘的高度
     *
     * @return 软键盘的高度
     */
    private int getSupportSoftInputHeight() {
        if (mActivity == null) {
            return 0;
        }
        Rect r = new Rect();
        /*
         * decorView是window中的最顶层view，可以从window中通过getDecorView获取到decorView。
		 * 通过decorView获取到程序显示的区域，包括标题栏，但不包括状态栏。
		 */
        mActivity.get().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        //获取屏幕的高度
        int screenHeight = mActivity.get().getWindow().getDecorView().getRootView().getHeight();
        //计算软件盘的高度
        int softInputHeight = screenHeight - r.bottom;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            // When SDK Level >= 20, the softInputHeight will contain the height of softButtonsBar (if has)
            softInputHeight = softInputHeight - getSoftButtonsBarHeight();
        }
        if (softInputHeight < 0) {
            Log.w(TAG, "EmotionKeyboard--Warning: value of softInputHeight is below zero!");
        }
        // Only positive heights are cached, so the stored value is the last real keyboard
        // measurement.
        if (softInputHeight > 0) {
            mSp.edit().putInt(SHARE_PREFERENCE_SOFT_INPUT_HEIGHT, softInputHeight).apply();
        }
        return softInputHeight;
    }

    /**
     * 底部虚拟按键栏的高度
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private int getSoftButtonsBarHeight() {
        if (mActivity.get() == null) {
            return 0;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        //这个方法获取可能不是真实屏幕的高度
        mActivity.get().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Example: real height 2340 and usable height 2200 return 140; equal heights return 0.
        int usableHeight = metrics.heightPixels;
        //获取当前屏幕的真实高度
        mActivity.get().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        if (realHeight > usableHeight) {
            return realHeight - usableHeight;
        } else {
            return 0;
        }

    }

    /**
     * 获取键盘高度
     */
    public int getKeyBoardHeight() {
        // Falls back to 400 when no height has been cached, unlike getSoftInputHeight, which falls
        // back to 0.
        return mSp.getInt(SHARE_PREFERENCE_SOFT_INPUT_HEIGHT, 400);
    }
}
