/*
 * A single-line code-entry view that centres optional fixed head characters, a rounded frame of
 * fillable slots and optional tail characters. Builder-style setters configure it, and
 * midTextLength must run before any input is accepted. Soft-keyboard text reaches the
 * BaseInputConnection's commitText, and hardware keys reach dispatchKeyEvent. Both routes end in
 * processIMEInput or processDeleteEvent, which edit mMidStrArray at the cursor index. onDraw
 * rebuilds mFramePositions on every pass, and the touch listener uses those rectangles to move the
 * cursor. In password mode a tinted star bitmap is loaded on a worker thread, and filled slots
 * draw nothing until it is ready.
 */
package com.meituan.android.yoda.widget.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.config.ui.UIConfigEntrance;
import com.meituan.android.yoda.interfaces.IEventCallback;
import com.meituan.android.yoda.interfaces.IEventParamCallback;
import com.meituan.android.yoda.model.StatisticsModel;
import com.meituan.android.yoda.util.BitmapUtil;
import com.meituan.android.yoda.util.SafeTypedArray;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.util.ViewUtil;

public class TextSuccessInputView extends BaseView {
    private static final String TAG = TextSuccessInputView.class.getSimpleName();

    private String mHeadStr;
    private String mTailStr;
    private String[] mHeadStrArray;
    private String[] mTailStrArray;
    private String[] mMidStrArray;
    /**
     * Count of filled slots. Insert and delete shift entries so the filled slots always form the
     * prefix 0..mMidStrLength-1.
     */
    private int mMidStrLength;

    private TextPaint mTextPaint;
    /**
     * These sizes start in dp (mTextSize in sp) and are converted to pixels once, in initTheme and
     * init, so every constructor path must call both exactly once.
     */
    private float mTextSpace = 6f;
    private float mTextSize = 25f;
    private float mTextHeight = 0f;

    private Paint mFramePaint;
    private int mFrameColor;
    private float mFrameSpace = 10f;
    private float mFrameWidth = 28f;
    private float mFrameHeight = 41f;
    private float mFrameRadius = 4f;
    private float FRAME_STROKE_WIDTH = 1f;
    /**
     * Starts as 2 dp from the unconverted stroke width; init converts it and adds the largest view
     * padding.
     */
    private float mPadding = 2f * FRAME_STROKE_WIDTH;

    private Paint mCursorPaint;
    private int mCursorColor;
    private float mCursorWidth = 2f;

    /**
     * Content width computed in onMeasure, including view padding; onDraw uses it to centre the
     * drawing horizontally.
     */
    private float mDrawWidth = 0f;
    private float mDrawHeight = 0f;

    private RectF mPwdDrawRectF = new RectF();
    /**
     * Written by the worker thread in initPwdResource before mPwdBitmap is published.
     */
    private Rect mPwdBitmapRect;
    private float mPwdWH;
    private volatile Bitmap mPwdBitmap;
    /**
     * Volatile because the loader thread sets these while the UI thread reads them in onDraw and
     * initPwdResource.
     */
    private volatile boolean mPwdResourceLoading = false;

    // 内容输入监听器
    private IEventParamCallback<String> mContentInputListener;
    // 输入完成监听器
    private IEventParamCallback<Boolean> mInputCompleteListener;
    // 点击键盘回车键监听器
    private IEventCallback mKeyEnterListener;

    /**
     * One hit rectangle per cursor gap, from before slot 0 to after the last slot, so it has slot
     * count plus one entries; onDraw fills it.
     */
    private RectF[] mFramePositions;
    private RectF mFrameRect;

    private int mDefaultInputType = InputType.TYPE_CLASS_PHONE;
    private boolean mShowPwdStyle = false;
    /**
     * Cursor gap index, kept within 0..mMidStrLength by the key, touch and edit handlers.
     */
    private int mCurrentFocusIndex = 0;
    private boolean mIsFocused = false;

    private boolean mAutoHideIMEWhenCompleted = false;
    private boolean mAutoShowIME = false;

    public TextSuccessInputView(Context context) {
        super(context);

        // This constructor calls super(context) rather than delegating, so it repeats the theme
        // and init steps itself with null attributes.
        initTheme(context, null, R.attr.yodaTextInputViewStyle);

        init();
    }

    public TextSuccessInputView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.yodaTextInputViewStyle);
    }

    public TextSuccessInputView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initTheme(context, attrs, defStyleAttr);

        init();
    }

    private void initTheme(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // Colours come either from the global UI config or from styled attributes, falling back to
        // the library colour resources when an attribute is absent.
        if (!UIConfigEntrance.get().usingNewConfigAPI()) {
            mCursorColor = UIConfigEntrance.get().getCursorColor();
            mFrameColor = UIConfigEntrance.get().getFrameColor();
        } else {
            final SafeTypedArray safeTypedArray = SafeTypedArray.newInstance(context, attrs, R.styleable.YodaBase, defStyleAttr, R.style.YodaBase_TextInputView);
            mCursorColor = safeTypedArray.getColor(R.styleable.YodaBase_yodaCursorColor, Utils.getColor(R.color.yoda_colorPrimary));
            mFrameColor = safeTypedArray.getColor(R.styleable.YodaBase_yodaFrameColor, Utils.getColor(R.color.yoda_default_frame_color));
            safeTypedArray.recycle();
        }

        mTextSize = Utils.sp2px(mTextSize);
    }

    private void init() {
        setFocusable(true);
        setClickable(true);
        setFocusableInTouchMode(true);
        setOnTouchListener(mTouchListener);
        setOnFocusChangeListener(mFocusChangeListener);

        mTextSpace = Utils.dp2px(mTextSpace);
        mFrameSpace = Utils.dp2px(mFrameSpace);
        mFrameWidth = Utils.dp2px(mFrameWidth);
        mFrameHeight = Utils.dp2px(mFrameHeight);
        mFrameRadius = Utils.dp2px(mFrameRadius);
        FRAME_STROKE_WIDTH = Utils.dp2px(FRAME_STROKE_WIDTH);
        mCursorWidth = Utils.dp2px(mCursorWidth);

        // Example at density 2 with a left padding of 8 px and other paddings 0: 2 dp becomes 4
        // px, so mPadding is 12 px.
        mPadding = Utils.dp2px(mPadding) + Math.max(getPaddingBottom(),
                Math.max(getPaddingTop(), Math.max(getPaddingLeft(), getPaddingRight())));
    }

    public TextSuccessInputView headText(String str) {
        // A null or empty string is ignored and any previous head text stays in place. Otherwise
        // each char becomes its own string so it can be measured and drawn separately.
        if (!TextUtils.isEmpty(str)) {
            mHeadStr = str;
            char[] array = str.toCharArray();
            mHeadStrArray = new String[array.length];
            for (int i = 0; i < array.length; i++) {
                mHeadStrArray[i] = String.valueOf(array[i]);
            }
            initTextPaint();
        }

        return this;
    }

    public TextSuccessInputView midTextLength(int num) {
        // Replaces the slot array, discarding any entered characters and resetting the cursor. A
        // value of zero or less changes nothing.
        if (num > 0) {
            mMidStrArray = new String[num];
            mFramePositions = new RectF[num + 1];
            mMidStrLength = 0;
            mCurrentFocusIndex = 0;
            if (mFramePaint == null) {
                initFramePaint();
            }
        }

        return this;
    }

    public TextSuccessInputView tailText(String str) {
        if (!TextUtils.isEmpty(str)) {
            mTailStr = str;
            char[] array = str.toCharArray();
            mTailStrArray = new String[array.length];
            for (int i = 0; i < array.length; i++) {
                mTailStrArray[i] = String.valueOf(array[i]);
            }
            initTextPaint();
        }

        return this;
    }

    public TextSuccessInputView inputType(int type) {
        mDefaultInputType = type;

        // Matches only when the type equals one of the two password variations exactly; see
        // isPwdInput.
        if (isPwdInput()) {
            initPwdResource();
        }

        return this;
    }

    public TextSuccessInputView setContentInputListener(IEventParamCallback<String> listener) {
        mContentInputListener = listener;

        return this;
    }

    public TextSuccessInputView pwdStyle() {
        mShowPwdStyle = true;
        initPwdResource();

        return this;
    }

    public TextSuccessInputView reLayout() {
        requestLayout();

        return this;
    }

    /**
     * True when every slot is filled, or when no slots are configured.
     */
    public boolean isValid() {
        if (mMidStrArray != null) {
            for (String st : mMidStrArray) {
                if (st == null) {
                    return false;
                }
            }
        }

        return true;
    }

    public String getFullStr() {
        StringBuilder sb = new StringBuilder();

        // An unfilled slot is appended by StringBuilder as the four letters null, so isValid()
        // tells whether the result holds only entered characters.
        if (mHeadStr != null) {
            sb.append(mHeadStr);
        }

        if (mMidStrArray != null) {
            for (String st : mMidStrArray) {
                sb.append(st);
            }
        }

        if (mTailStr != null) {
            sb.append(mTailStr);
        }

        return sb.toString();
    }

    public TextSuccessInputView autoShowIMEWhenFocused() {
        mAutoShowIME = true;

        // If focus is already held, the focus listener has already fired, so the keyboard is
        // requested here instead.
        if (isFocused()) {
            showIMEDelayed();
        }
        return this;
    }

    public TextSuccessInputView autoHideIMEWhenCompleted(boolean hide) {
        mAutoHideIMEWhenCompleted = hide;

        return this;
    }

    public TextSuccessInputView setInputCompleteListener(IEventParamCallback<Boolean> callback) {
        mInputCompleteListener = callback;

        return this;
    }

    public TextSuccessInputView setKeyEnterListener(IEventCallback callback) {
        mKeyEnterListener = callback;

        return this;
    }

    public TextSuccessInputView clearInput() {
        if (mMidStrArray != null) {
            // Clears all slots but keeps their number; only invalidate is needed because the size
            // does not change.
            for (int i = 0; i < mMidStrArray.length; i++) {
                mMidStrArray[i] = null;
            }
            mMidStrLength = 0;
            mCurrentFocusIndex = 0;
            invalidate();
        }

        return this;
    }

    public void recycle() {
        // Ends any composing text the keyboard left open on this view's connection.
        ViewUtil.hideKeyboard(this);
        mInputConnection.finishComposingText();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mHeadStrArray == null && mMidStrArray == null && mTailStrArray == null) {
            // Without any content the view reports the draw width and frame height it already
            // holds.
            super.onMeasure((int) (mDrawWidth + 0.5), (int) (mFrameHeight + 0.5));
        } else {
            // Example: head "AB" at 10 px per char with text space 12 gives 32. Four 56 px slots
            // plus two inner margins of 12 give 248. One frame gap of 20 gives a total of 300
            // before padding.
            mDrawWidth = 0;
            if (mHeadStrArray != null) {
                for (String st : mHeadStrArray) {
                    mDrawWidth += mTextPaint.measureText(st, 0, 1);
                }
                mDrawWidth += mTextSpace * (mHeadStrArray.length - 1);
            }
            if (mMidStrArray != null) {
                // The frame has an inner margin of one text space at each end, where the first and
                // last cursors are drawn.
                mDrawWidth += mFrameWidth * mMidStrArray.length + mTextSpace * 2;
            }
            if (mTailStrArray != null) {
                for (String st : mTailStrArray) {
                    mDrawWidth += mTextPaint.measureText(st, 0, 1);
                }
                mDrawWidth += mTextSpace * (mTailStrArray.length - 1);
            }
            if (mMidStrArray != null && mHeadStrArray != null) {
                mDrawWidth += mFrameSpace;
            }
            if (mMidStrArray != null && mTailStrArray != null) {
                mDrawWidth += mFrameSpace;
            }

            mDrawWidth += getPaddingLeft() + getPaddingRight();
            mDrawHeight = mFrameHeight + getPaddingBottom() + getPaddingTop();

            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int specWidthSize = MeasureSpec.getSize(widthMeasureSpec);
            int widthSize;
            if (MeasureSpec.EXACTLY == widthMode) {
                widthSize = specWidthSize;
            } else if (MeasureSpec.AT_MOST == widthMode || MeasureSpec.UNSPECIFIED == widthMode) {
                // Wrap-content sizes add mPadding on both sides around the content.
                widthSize = (int) (mDrawWidth + 0.5 + 2 * mPadding);
            } else {
                widthSize = specWidthSize;
            }

            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int specHeightSize = MeasureSpec.getSize(heightMeasureSpec);
            int heightSize;
            if (MeasureSpec.EXACTLY == heightMode) {
                heightSize = specHeightSize;
            } else if (MeasureSpec.AT_MOST == heightMode || MeasureSpec.UNSPECIFIED == heightMode) {
                heightSize = (int) (mDrawHeight + 0.5 + 2 * mPadding);
            } else {
                heightSize = specHeightSize;
            }

            setMeasuredDimension(widthSize, heightSize);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Starts where the centred content begins. The text baseline sits half a text height below
        // the vertical centre.
        float canvasX = (getWidth() - mDrawWidth) / 2;
        float canvasY = (getHeight() + mTextHeight) / 2;
        // Top of the frame, chosen so the frame is centred vertically.
        float canvasRectY = (getHeight() - mDrawHeight) / 2;

        if (mHeadStrArray != null) {
            for (int i = 0; i < mHeadStrArray.length; i++) {
                if (i != 0) {
                    canvasX += mTextSpace;
                }

                float tempWidth = mTextPaint.measureText(mHeadStrArray[i]);
                // The text paint is centre-aligned, so x is the midpoint of the glyph cell.
                canvas.drawText(mHeadStrArray[i], canvasX + tempWidth / 2, canvasY, mTextPaint);
                canvasX += tempWidth;
            }
        }
        if (mHeadStrArray != null && mMidStrArray != null) {
            canvasX += mFrameSpace;
        }
        if (mMidStrArray != null) {
            float rectlength = mMidStrArray.length * mFrameWidth + mTextSpace * 2;

            // Canvas.drawRoundRect with raw float bounds needs API 21; older devices reuse one
            // RectF to avoid allocating on each draw.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                canvas.drawRoundRect(canvasX, canvasRectY,
                        canvasX + rectlength,
                        canvasRectY + mFrameHeight, mFrameRadius, mFrameRadius, mFramePaint);
            } else {
                if (mFrameRect == null) {
                    mFrameRect = new RectF();
                }
                mFrameRect.set(canvasX, canvasRectY,
                        canvasX + rectlength,
                        canvasRectY + mFrameHeight);
                canvas.drawRoundRect(mFrameRect, mFrameRadius, mFrameRadius, mFramePaint);
            }
            // The hit area for gap 0 spans the left margin and the first half of slot 0.
            mFramePositions[0] = new RectF(canvasX, canvasRectY, canvasX + mTextSpace + mFrameWidth / 2, canvasRectY + mFrameHeight);

            if (mIsFocused && mCurrentFocusIndex == 0) {
                // Fixed pixel overhang that makes the cursor taller than the text above and below.
                int cursorHeightOffset = 10;
                // The cursor for gap 0 sits in the middle of the left inner margin.
                canvas.drawRect(canvasX + mTextSpace / 2 - mCursorWidth / 2, (getHeight() - mTextHeight) / 2 - cursorHeightOffset, canvasX + mTextSpace / 2 + mCursorWidth / 2, (getHeight() + mTextHeight) / 2 + cursorHeightOffset, mCursorPaint);
            }

            canvasX += mTextSpace;

            for (int i = 0; i < mMidStrArray.length; i++) {
                if (mMidStrArray[i] != null) {
                    if (isPwdInput()) {
                        if (mPwdBitmap != null) {
                            // The star is square, a quarter of the frame width, and centred in the
                            // slot.
                            mPwdDrawRectF.set(canvasX + (mFrameWidth - mPwdWH) / 2, (getHeight() - mPwdWH) / 2,
                                    canvasX + (mFrameWidth + mPwdWH) / 2, (getHeight() + mPwdWH) / 2);
                            canvas.drawBitmap(mPwdBitmap, mPwdBitmapRect, mPwdDrawRectF, null);
                        }

                    } else {
                        canvas.drawText(mMidStrArray[i], canvasX + mFrameWidth / 2, canvasY, mTextPaint);
                    }
                }

                // Gaps 1 and up put the cursor on the left edge of slot i, which is the boundary
                // after slot i-1.
                if (mIsFocused && i != 0 && mCurrentFocusIndex == i) {
                    int cursorHeightOffset = 10;
                    canvas.drawRect(canvasX - mCursorWidth / 2, (getHeight() - mTextHeight) / 2 - cursorHeightOffset, canvasX + mCursorWidth / 2, (getHeight() + mTextHeight) / 2 + cursorHeightOffset, mCursorPaint);
                }

                if (i != 0)
                    mFramePositions[i] = new RectF(canvasX - mFrameWidth / 2, canvasRectY, canvasX + mFrameWidth / 2, canvasRectY + mFrameHeight);
                canvasX += mFrameWidth;
            }

            // The last gap's hit area runs from the middle of the last slot past the frame by one
            // frame gap.
            mFramePositions[mMidStrArray.length] = new RectF(canvasX - mFrameWidth / 2, canvasRectY, canvasX + mFrameSpace, canvasRectY + mFrameHeight);
            if (mIsFocused && mCurrentFocusIndex == mMidStrArray.length) {
                int cursorHeightOffset = 10;
                // The end cursor is drawn in the middle of the right inner margin.
                canvas.drawRect(canvasX + mTextSpace / 2 - mCursorWidth / 2, (getHeight() - mTextHeight) / 2 - cursorHeightOffset, canvasX + mTextSpace / 2 + mCursorWidth / 2, (getHeight() + mTextHeight) / 2 + cursorHeightOffset, mCursorPaint);
            }
            canvasX += mTextSpace;
        }

        if (mTailStrArray != null && mMidStrArray != null) {
            canvasX += mFrameSpace;
        }

        if (mTailStrArray != null) {
            for (int i = 0; i < mTailStrArray.length; i++) {
                if (i != 0) {
                    canvasX += mTextSpace;
                }

                float tempWidth = mTextPaint.measureText(mTailStrArray[i]);
                canvas.drawText(mTailStrArray[i], canvasX + tempWidth / 2, canvasY, mTextPaint);
                canvasX += tempWidth;
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Hardware keys are tried here first; unhandled keys go to the normal dispatch.
        return processKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onCheckIsTextEditor() {
        // Reporting a text editor lets the input method bind to this plain View.
        return true;
    }

    // 定义追踪系统输入法的一些属性
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Turns off the full-screen extract UI, and the stored input type selects the keyboard
        // layout.
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        outAttrs.inputType = mDefaultInputType;
        return mInputConnection;
    }

    // 接收输入法提交的文本与按键事件
    private BaseInputConnection mInputConnection = new BaseInputConnection(this, false) {
        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {
            // Soft-keyboard text goes through the same insertion path as hardware digit keys.
            return processIMEInput(text);
        }

        // 经由 InputConnection 分发的按键事件同样交给 processKeyEvent() 处理
        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            return processKeyEvent(event) || super.sendKeyEvent(event);
        }

    };

    /**
     * 处理键盘事件
     */
    private boolean processKeyEvent(KeyEvent event) {
        // Only key-down is handled, so key-up events return false and fall through to the default
        // handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_0) {
                // Each digit key is turned into a one-character string and inserted at the cursor.
                return processIMEInput("0");
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_1) {
                return processIMEInput("1");
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_2) {
                return processIMEInput("2");
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_3) {
                return processIMEInput("3");
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_4) {
                return processIMEInput("4");
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_5) {
                return processIMEInput("5");
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_6) {
                return processIMEInput("6");
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_7) {
                return processIMEInput("7");
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_8) {
                return processIMEInput("8");
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_9) {
                return processIMEInput("9");
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                return processDeleteEvent();
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // 光标不能越过已输入的内容
                if (mCurrentFocusIndex < mMidStrLength) {
                    mCurrentFocusIndex++;
                    invalidate();
                }
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                // The cursor stops at gap 0.
                if (mCurrentFocusIndex != 0) {
                    mCurrentFocusIndex--;
                    invalidate();
                }
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                // Enter is consumed even when slots are empty; the listener runs only once every
                // slot is filled.
                if (isValid() && mKeyEnterListener != null) {
                    mKeyEnterListener.onEvent();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 处理输入法键盘点击事件
     * 电话或数字类型输入时阻止非数字输入.
     */
    private boolean processIMEInput(CharSequence text) {
        // With no slots configured, input is left to other handlers.
        if (mMidStrArray == null) {
            return false;
        }

        // Any non-digit text is refused for phone and number types.
        if ((mDefaultInputType == InputType.TYPE_CLASS_PHONE || mDefaultInputType == InputType.TYPE_CLASS_NUMBER)
            && !Utils.isPureNumber(text)) {
            return false;
        }

        String inputStr = text.toString();

        // The listener gets every accepted text, even text later dropped because all slots are
        // full.
        if (mContentInputListener != null) {
            mContentInputListener.onEvent(inputStr);
        }

        // A full input swallows further text.
        if (mMidStrArray.length == mMidStrLength) {
            return true;
        }

        // Text longer than the free slots is cut. Example: 6 slots with 5 filled and text "78"
        // insert only "7".
        int needLength;
        if ((mMidStrArray.length - mMidStrLength) < text.length()) {
            needLength = mMidStrArray.length - mMidStrLength;
        } else {
            needLength = text.length();
        }

        // Shifts entries after the cursor right, working from the end so none is overwritten.
        // Example: [1,2,3,-,-,-] with cursor 1 and text "45" becomes [1,4,5,2,3,-], with length 5
        // and cursor 3.
        for (int i = mMidStrLength - 1; i >= mCurrentFocusIndex; i--) {
            mMidStrArray[i + needLength] = mMidStrArray[i];
        }

        for (int i = 0; i < needLength; i++) {
            mMidStrArray[mCurrentFocusIndex + i] = String.valueOf(text.charAt(i));
        }

        mMidStrLength += needLength;
        mCurrentFocusIndex += needLength;

        invalidate();

        // 输入完成时通知上层
        if (mInputCompleteListener != null && isValid()) {
            if (mAutoHideIMEWhenCompleted) {
                ViewUtil.hideKeyboard(this);
            }
            mInputCompleteListener.onEvent(Boolean.TRUE);
        }

        return true;
    }

    /**
     * 处理删除事件
     */
    private boolean processDeleteEvent() {
        // At gap 0 there is nothing before the cursor, but the key is still consumed.
        if (mCurrentFocusIndex == 0) {
            return true;
        }

        if (mMidStrArray[mCurrentFocusIndex - 1] != null) {
            // Removes the character before the cursor by shifting later entries left. Example:
            // [1,4,5,2,3,-] with cursor 3 becomes [1,4,2,3,-,-], with length 4 and cursor 2.
            for (int i = mCurrentFocusIndex - 1; i < mMidStrLength - 1; i++) {
                mMidStrArray[i] = mMidStrArray[i + 1];
            }

            if (mInputCompleteListener != null) {
                // FALSE is sent on every deletion, whether or not the input was complete before.
                mInputCompleteListener.onEvent(Boolean.FALSE);
            }

            mMidStrArray[--mMidStrLength] = null;
            mCurrentFocusIndex--;
            invalidate();
        }
        return true;
    }

    /**
     * 处理点击事件
     */
    private boolean processTouchEvent(float x, float y) {
        if (mFramePositions != null) {
            // Rectangles are checked in order, so on a shared edge the lower gap wins. Entries not
            // yet drawn are null and are skipped.
            for (int i = 0; i < mFramePositions.length; i++) {
                if (mFramePositions[i] == null) {
                    continue;
                }
                RectF rectF = mFramePositions[i];
                if (x >= rectF.left && x <= rectF.right && y >= rectF.top && y <= rectF.bottom) {
                    // Clamps to the filled count so the cursor never lands past entered text.
                    // Example: with 3 filled, tapping gap 5 puts the cursor at 3.
                    mCurrentFocusIndex = i >= mMidStrLength ? mMidStrLength : i;
                    invalidate();
                    ViewUtil.showKeyboard(this);
                    return true;
                }
            }
        }

        return false;
    }

    private View.OnTouchListener mTouchListener = (v, event) -> {
        boolean consumeTouchEvent = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Focus is requested on every press, and the event is consumed only when a gap is hit.
            requestFocus();
            consumeTouchEvent = processTouchEvent(event.getX(), event.getY());
        }

        return consumeTouchEvent;
    };


    private View.OnFocusChangeListener mFocusChangeListener = (v, hasFocus) -> {
        mIsFocused = hasFocus;

        if (mIsFocused && mAutoShowIME) {
            // Shows the keyboard after a delay when auto-show is enabled; losing focus always
            // hides it.
            showIMEDelayed();

        } else if (!mIsFocused) {
            ViewUtil.hideKeyboard(TextSuccessInputView.this);
        }

        if (hasFocus) {         // 获取到焦点时，写入ME
            // Each focus gain records through StatisticsModel's writeME.
            StatisticsModel.create(TextSuccessInputView.this).writeME();
        }

        invalidate();
    };

    private void initTextPaint() {
        // Created once and shared by head, slot and tail text. Centre alignment is what onDraw's x
        // positions assume.
        if (mTextPaint == null) {
            mTextPaint = new TextPaint();
            mTextPaint.setAntiAlias(true);
            mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mTextPaint.setColor(Color.BLACK);
            mTextPaint.setDither(true);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            mTextPaint.setTextSize(mTextSize);
            // onDraw uses this height for the baseline and the cursor length.
            mTextHeight = ViewUtil.getTextHeight(mTextPaint);
        }
    }

    private void initFramePaint() {
        if (mFramePaint == null) {
            mFramePaint = new Paint();
            mFramePaint.setColor(mFrameColor);
            mFramePaint.setStyle(Paint.Style.STROKE);
            mFramePaint.setStrokeWidth(FRAME_STROKE_WIDTH);
            mFramePaint.setDither(true);
            mFramePaint.setAntiAlias(true);
        }
        // Slots also draw text and a cursor, so their paints are ensured here as well.
        initTextPaint();
        initCursorPaint();
    }

    private void initCursorPaint() {
        if (mCursorPaint == null) {
            mCursorPaint = new Paint();
            mCursorPaint.setColor(mCursorColor);
            mCursorPaint.setStyle(Paint.Style.FILL);
            mCursorPaint.setDither(true);
            mCursorPaint.setStrokeCap(Paint.Cap.SQUARE);
            mCursorPaint.setAntiAlias(true);
        }
    }

    private void initPwdResource() {
        // Double-checked under the view's lock so only one loader thread starts.
        if (mPwdBitmap == null && !mPwdResourceLoading) {
            synchronized (this) {
                if (mPwdBitmap == null && !mPwdResourceLoading) {
                    mPwdResourceLoading = true;

                    new Thread(() -> {
                        // The tint always comes from the global UI config's cursor colour,
                        // whichever config path initTheme took.
                        Bitmap bitmap = BitmapUtil.tintBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.yoda_pwd_star), UIConfigEntrance.get().getCursorColor());

                        if (bitmap != null) {
                            mPwdBitmapRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        }

                        // The rect and size are set before the volatile bitmap write, so a draw
                        // that sees the bitmap also sees them. The star appears on the next draw
                        // pass after it is published.
                        mPwdWH = mFrameWidth / 4;
                        mPwdBitmap = bitmap;
                        mPwdResourceLoading = false;
                    }).start();
                }
            }
        }
    }

    private boolean isPwdInput() {
        // Password mode is either forced by pwdStyle or implied by the input type.
        return mShowPwdStyle || mDefaultInputType == InputType.TYPE_TEXT_VARIATION_PASSWORD
            || mDefaultInputType == InputType.TYPE_NUMBER_VARIATION_PASSWORD;
    }

    private void showIMEDelayed() {
        // Opens the keyboard 200 ms later through the view's message queue.
        postDelayed(() -> ViewUtil.showKeyboard(TextSuccessInputView.this), 200);
    }
}
