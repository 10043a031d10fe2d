/*
 * Draws a single-line code-entry widget: optional plain head characters, a fixed number of framed
 * cells that take input, and optional plain tail characters, all centred in the view. Text from
 * the soft keyboard arrives through the custom input connection, and hardware keys arrive through
 * dispatchKeyEvent; both end in processIMEInput, processDeleteEvent or the cursor moves, which
 * edit mMidStrArray and mCurrentFocusIndex and then invalidate. onDraw recomputes each cell's
 * rectangle into mFramePositions, and touch handling hit-tests against those rectangles, so a cell
 * can be tapped only after it has been drawn once. The builder-style setters (headText,
 * midTextLength, tailText, inputType) are meant to run before measuring, because onMeasure and
 * onDraw read the arrays and paints they create.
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
import com.meituan.android.yoda.util.MidDrawPainter;
import com.meituan.android.yoda.util.SafeTypedArray;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.util.ViewUtil;

/**
 * Content is split into head, middle and tail arrays. Only the middle cells are editable, and a
 * null entry in mMidStrArray means that cell is still empty.
 */
public class TextInputView extends BaseView {

    private static final String TAG = TextInputView.class.getSimpleName();

    // IME 输入内容回调
    private IEventParamCallback<String> mContentInputListener;
    // IME 完成事件回调
    private IEventParamCallback<Boolean> mInputCompleteListener;
    /**
     * Fired by the Enter key, and only when every cell holds text.
     */
    private IEventCallback mKeyEnterListener;

    // 默认字体大小
    private float mTextSpace = 5f;// 字符间距
    private float mTextSize = 21f;// 文字大小
    /**
     * Filled in once by initTextPaint. It places the text baseline at (height + mTextHeight) / 2
     * and sets the cursor bar's height.
     */
    private float mTextHeight = 0;// 文字高度

    // 默认框框的大小
    private float mFrameSpace = 10f;
    private float mFrameWidth = 31f;
    private float mFrameHeight = 43f;
    private float mFrameRadius = 4f;
    private float mFrameBorderWidth = 1f;
    /**
     * Before init runs this is 2 raw units (twice the 1f border). init replaces it with dp2px of
     * that value plus the largest of the four view paddings, and setFrameBorderWidth later resets
     * it to twice the new width without dp conversion. onMeasure adds it on both sides for
     * non-exact specs.
     */
    private float mPadding = mFrameBorderWidth * 2f;
    private float mCursorWidth = 2f;

    // 默认文字颜色及光标颜色
    private int mFrameColor;// 默认框线颜色
    private int mCursorColor;// 光标颜色

    // Text 内容
    private String mHeadStr;// 首部不带框的String
    private String mTailStr;// 尾部不带框String
    private String[] mHeadStrArray;// 首部不带框的String[]
    private String[] mTailStrArray;// 尾部不带框的String[]
    private String[] mMidStrArray; // 中间带框的String[]

    // 画笔及最大长度
    private Paint mFramePaint; // FRAME画笔
    private Paint mFrameFilledColorPaint;
    private Paint mCursorPaint; // 光标画笔
    private TextPaint mTextPaint; // Text画笔
    private float mDrawWidth = 0; // 绘制的宽高
    private float mDrawHeight = 0; // 绘制的宽高

    // 框的坐标
    private RectF[] mFramePositions;
    /**
     * Reused rectangle for the pre-Lollipop drawRoundRect overload, which takes a RectF instead of
     * four floats.
     */
    private RectF mFrameRect;

    // 支持密码样式输入
    private volatile Bitmap mPwdBitmap;
    /**
     * Source rectangle covering the whole star bitmap. It is set on the loader thread together
     * with mPwdBitmap.
     */
    private Rect mPwdBitmapRect;
    /**
     * Edge length of the square the star is scaled into, a quarter of the frame width. For a 31dp
     * frame that is 7.75dp.
     */
    private float mPwdWH;
    private RectF mPwdDrawRectF = new RectF();
    /**
     * Created lazily in onDraw and used to draw non-password cell text centred at a given x.
     */
    private MidDrawPainter mMidDrawPainter;
    /**
     * Guard against starting a second loader thread while a load is in flight. It is volatile
     * because the loader thread resets it.
     */
    private volatile boolean mPwdResourceLoading = false; // 资源是否在加载中

    // 默认只支持数字输入
    private int mDefaultInputType = InputType.TYPE_CLASS_PHONE;
    private boolean mShowPwdStyle = false;
    /**
     * Cell the next input writes to and where the cursor is drawn. Input paths keep it within 0 to
     * mMidStrArray.length - 1, and it stays on the last cell after that cell is filled.
     */
    private int mCurrentFocusIndex = 0;
    /**
     * Mirrors focus state from the focus listener. onDraw draws the cursor only while it is true.
     */
    private boolean mIsFocused = false;
    private boolean mAutoHideIMEWhenCompleted = false;
    private boolean mAutoShowIME = false;

    /**
     * Handed to the IME. Committed text goes to the same validation path as digit keys, and key
     * events the view does not consume fall back to BaseInputConnection's default handling.
     */
    private BaseInputConnection mInputConnection = new BaseInputConnection(this, false) {

        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {
            return processIMEInput(text);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            return processKeyEvent(event) || super.sendKeyEvent(event);
        }
    };

    public TextInputView(Context context) {
        super(context);
        // The single-argument constructor passes null attributes, so only the default style
        // attribute and fallback colours apply.
        initTheme(context, null, R.attr.yodaTextInputViewStyle);
        init();
    }

    public TextInputView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTheme(context, attrs, defStyleAttr);
        init();
    }

    public TextInputView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.yodaTextInputViewStyle);
    }

    /**
     * 读取样式
     */
    private void initTheme(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // With the legacy configuration, colours come from the global UI config and the styled
        // attributes are ignored. Otherwise the theme attributes are read, falling back to the
        // primary colour for the cursor and the default frame colour.
        if (!UIConfigEntrance.get().usingNewConfigAPI()) {
            //老版用户动态配置的主题颜色
            mCursorColor = UIConfigEntrance.get().getCursorColor();
            mFrameColor = UIConfigEntrance.get().getFrameColor();
        } else {
            //使用这个configAPI
            SafeTypedArray typedArray = SafeTypedArray.newInstance(context, attrs, R.styleable.YodaBase, defStyleAttr, R.style.YodaBase_TextInputView);
            mCursorColor = typedArray.getColor(R.styleable.YodaBase_yodaCursorColor, Utils.getColor(R.color.yoda_colorPrimary));
            mFrameColor = typedArray.getColor(R.styleable.YodaBase_yodaFrameColor, Utils.getColor(R.color.yoda_default_frame_color));
            typedArray.recycle();
        }

        // The text size is read in both branches. The fallback is the 21 default converted from
        // sp, so mTextSize holds pixels from here on.
        SafeTypedArray textAppearance = SafeTypedArray.newInstance(context, attrs, R.styleable.TextAppearance, defStyleAttr, R.style.YodaBase_TextInputView);
        mTextSize = textAppearance.getDimension(R.styleable.TextAppearance_android_textSize, Utils.sp2px(mTextSize));
        textAppearance.recycle();
    }

    /**
     * The default sizes are declared in dp and converted to pixels here, once per instance. Frame
     * values later passed to the setters are used as given, with no conversion.
     */
    private void init() {
        // Focusable, clickable and focusable in touch mode together let a tap give this view
        // keyboard focus so the IME can attach.
        setFocusable(true);
        setClickable(true);
        setFocusableInTouchMode(true);
        setOnTouchListener(mTouchListener);
        setOnFocusChangeListener(mFocusChangeListener);

        /* Paddings */
        mTextSpace = Utils.dp2px(mTextSpace);
        mFrameSpace = Utils.dp2px(mFrameSpace);
        mFrameWidth = Utils.dp2px(mFrameWidth);
        mFrameHeight = Utils.dp2px(mFrameHeight);
        mFrameRadius = Utils.dp2px(mFrameRadius);
        mFrameBorderWidth = Utils.dp2px(mFrameBorderWidth);
        mCursorWidth = Utils.dp2px(mCursorWidth);
        mPadding = Utils.dp2px(mPadding) + Math
                .max(getPaddingBottom(), Math.max(getPaddingTop(), Math.max(getPaddingLeft(), getPaddingRight())));
    }

    /**
     * Each character becomes one drawn glyph with mTextSpace between glyphs. Null or empty input
     * is ignored and leaves any earlier head in place.
     */
    public TextInputView headText(String head) {
        if (!TextUtils.isEmpty(head)) {
            mHeadStr = head;
            char[] charArray = head.toCharArray();
            mHeadStrArray = new String[charArray.length];
            for (int i = 0; i < charArray.length; i++) {
                mHeadStrArray[i] = String.valueOf(charArray[i]);
            }
            // The head text needs the text paint for measuring and drawing, so it is created here
            // if absent.
            initTextPaint();
        }
        return this;
    }

    /**
     * Allocates fresh, all-empty cells and resets the cursor to the first cell. A value of 0 or
     * less keeps the previous cells.
     */
    public TextInputView midTextLength(int midTextLength) {
        if (midTextLength > 0) {
            mMidStrArray = new String[midTextLength];
            mFramePositions = new RectF[midTextLength];
            mCurrentFocusIndex = 0;
            // Creates the frame, text and cursor paints that onDraw uses for the cells.
            initFramePaint();
        }
        return this;
    }

    public TextInputView tailText(String tail) {
        if (!TextUtils.isEmpty(tail)) {
            mTailStr = tail;
            char[] charArray = tail.toCharArray();
            mTailStrArray = new String[charArray.length];
            for (int i = 0; i < charArray.length; i++) {
                mTailStrArray[i] = String.valueOf(charArray[i]);
            }
            initTextPaint();
        }
        return this;
    }

    /**
     * Password types (or an earlier pwdStyle call) start loading the star bitmap. The type is
     * applied to the IME the next time an input connection is created.
     */
    public TextInputView inputType(int inputType) {
        mDefaultInputType = inputType;
        if (isPwdInput()) {
            initPwdResource();
        }
        return this;
    }

    /**
     * Forces masked rendering whatever the input type is.
     */
    public TextInputView pwdStyle() {
        mShowPwdStyle = true;
        initPwdResource();
        return this;
    }

    // Getter Setter
    public TextInputView setFrameHeight(float frameHeight) {
        mFrameHeight = frameHeight;
        return this;
    }

    public TextInputView setFrameWidth(float frameWidth) {
        mFrameWidth = frameWidth;
        return this;
    }

    public TextInputView setFrameRadius(float radius) {
        mFrameRadius = radius;
        return this;
    }

    /**
     * The width is applied to the frame paint at once, creating that paint if needed, and mPadding
     * is reset to twice the width.
     */
    public TextInputView setFrameBorderWidth(float width) {
        mFrameBorderWidth = width;
        mPadding = mFrameBorderWidth * 2f;
        initFramePaint();
        mFramePaint.setStrokeWidth(width);
        return this;
    }

    /**
     * Overrides the theme or config frame colour on the shared frame paint, creating the paint if
     * needed.
     */
    public TextInputView setFrameColor(int color) {
        initFramePaint();
        mFramePaint.setColor(color);
        return this;
    }

    /**
     * A colour of 0 is ignored, so a filled background cannot be switched off again through this
     * method. The paint keeps Paint's default fill style.
     */
    public TextInputView setFrameFilledColor(int color){
        if (color != 0) {
                if (mFrameFilledColorPaint == null) {
                    mFrameFilledColorPaint = new Paint();
                }
                mFrameFilledColorPaint.setColor(color);
        }
        return this;
    }

    public TextInputView setFrameSpace(float frameSpace) {
        mFrameSpace = frameSpace;
        return this;
    }

    public TextInputView setTextSize(float textSize) {
        initTextPaint();
        mTextPaint.setTextSize(textSize);
        return this;
    }

    /**
     * Needed after the size setters, since onMeasure recomputes mDrawWidth only during a new
     * layout pass.
     */
    public TextInputView reLayout() {
        requestLayout();
        return this;
    }

    /**
     * Returns true when no cells were configured, and false as soon as any cell is still empty.
     */
    public boolean isValid() {
        if (mMidStrArray != null) {
            for (String content : mMidStrArray) {
                if (content == null) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * StringBuilder appends the text "null" for an empty cell, so callers check isValid first when
     * they need only real input.
     */
    public String getFullStr() {
        StringBuilder builder = new StringBuilder();
        if (mHeadStr != null) {
            builder.append(mHeadStr);
        }

        if (mMidStrArray != null) {
            for (String content : mMidStrArray) {
                builder.append(content);
            }
        }

        if (mTailStr != null) {
            builder.append(mTailStr);
        }
        return builder.toString();
    }

    /**
     * If the view already has focus, the focus listener will not fire again, so the keyboard is
     * requested right away.
     */
    public TextInputView autoShowIMEWhenFocused() {
        mAutoShowIME = true;
        if (isFocused()) {
            showIMEDelayed();
        }
        return this;
    }

    public TextInputView autoHideIMEWhenCompleted(boolean hideIMEWhenComplete) {
        this.mAutoHideIMEWhenCompleted = hideIMEWhenComplete;
        return this;
    }

    public TextInputView setContentInputListener(IEventParamCallback<String> contentInputListener) {
        this.mContentInputListener = contentInputListener;
        return this;
    }

    public TextInputView setInputCompleteListener(IEventParamCallback<Boolean> inputCompleteListener) {
        this.mInputCompleteListener = inputCompleteListener;
        return this;
    }

    public TextInputView setKeyEnterListener(IEventCallback keyEnterListener) {
        this.mKeyEnterListener = keyEnterListener;
        return this;
    }

    /**
     * Empties every cell and returns the cursor to the first one without firing the completion
     * listener.
     */
    public TextInputView clearInput() {
        if (this.mMidStrArray != null) {
            for (int i = 0; i < this.mMidStrArray.length; i++) {
                this.mMidStrArray[i] = null;
            }
            this.mCurrentFocusIndex = 0;
            invalidate();
        }
        return this;
    }

    /**
     * Hides the keyboard and ends any composing region the IME still holds on the connection.
     */
    public void recycle() {
        ViewUtil.hideKeyboard(this);
        mInputConnection.finishComposingText();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With nothing configured, the current draw width and frame height, rounded, are handed to
        // the default measure as raw spec values.
        if (mHeadStrArray == null && mMidStrArray == null && mTailStrArray == null) {
            super.onMeasure((int) (mDrawWidth + 0.5), (int) (mFrameHeight + 0.5));
            return;
        }

        // Measure Width
        mDrawWidth = 0;
        if (mHeadStrArray != null) {
            for (String str : mHeadStrArray) {
                mDrawWidth += mTextPaint.measureText(str, 0, 1);
            }
            // n glyphs have n - 1 gaps. For example, 3 head characters add 2 * mTextSpace.
            mDrawWidth += mTextSpace * (mHeadStrArray.length - 1);// 加上字符间距
        }
        if (mMidStrArray != null) {
            // Example: 6 cells with a 31dp frame and 10dp spacing give 6*31 + 5*10 = 236dp.
            mDrawWidth += mFrameWidth * mMidStrArray.length + mFrameSpace * (mMidStrArray.length - 1);
        }
        if (mTailStrArray != null) {
            for (String str : mTailStrArray) {
                mDrawWidth += mTextPaint.measureText(str, 0, 1);
            }
            mDrawWidth += mTextSpace * (mTailStrArray.length - 1);
        }

        if (mHeadStrArray != null && mMidStrArray != null) {// 首部存在的情况下，加上前后框框的间距
            mDrawWidth += mFrameSpace;
        }
        if (mMidStrArray != null && mTailStrArray != null) {// 尾缀存在的情况下，加上前后框框的间距
            mDrawWidth += mFrameSpace;
        }
        // mDrawWidth includes the left and right padding, and onDraw centres this whole width,
        // padding included.
        mDrawWidth += getPaddingLeft() + getPaddingRight();// Padding

        // Measure Height
        mDrawHeight = mFrameHeight + getPaddingBottom() + getPaddingTop();// 高度则与Frame高度一致

        int measuredWidth;
        int measuredHeight;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // For AT_MOST and UNSPECIFIED, the content size plus mPadding on
        // both sides is used. An EXACTLY size is taken as given, and the content is centred inside
        // it.
        if (MeasureSpec.AT_MOST == widthMode || MeasureSpec.UNSPECIFIED == widthMode) {
            // Example: mDrawWidth 236.3 and mPadding 5 give (int)(236.3 + 0.5 + 10) = 246. AT_MOST
            // uses this even when it exceeds the allowed size.
            measuredWidth = (int) (mDrawWidth + 0.5 + mPadding * 2f);// 加上四捨五入
        } else {
            measuredWidth = widthSize;
        }

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.AT_MOST == heightMode || MeasureSpec.UNSPECIFIED == heightMode) {
            measuredHeight = (int) (mDrawHeight + 0.5 + mPadding * 2f);// 加上四捨五入
        } else {
            measuredHeight = heightSize;
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        // The content block is centred in the actual view size, so an EXACTLY spec wider than the
        // content leaves equal margins on both sides.
        super.onDraw(canvas);
        // 内容居中，因此绘制开始点有所偏移，使用此方式计算
        float startDrawPos = (getWidth() - mDrawWidth) / 2f;
        // Baseline for the head and tail text. It centres a glyph of mTextHeight vertically in the
        // view.
        float y = (getHeight() + mTextHeight) / 2f;
        float tFrameTop = (getHeight() - mDrawHeight) / 2f;

        if (mHeadStrArray != null) {
            for (int i = 0; i < mHeadStrArray.length; i++) {
                float textWidth;
                // 当大于0时，加上间距
                if (i != 0) {
                    startDrawPos += mTextSpace;
                }
                textWidth = mTextPaint.measureText(mHeadStrArray[i]);
                // The paint uses CENTER alignment, so the x passed is the middle of this glyph.
                canvas.drawText(mHeadStrArray[i], startDrawPos + textWidth / 2f, y, mTextPaint);
                startDrawPos += textWidth;// 以此为坐标原点
            }
        }

        if (mHeadStrArray != null && mMidStrArray != null) {
            startDrawPos += mFrameSpace;
        }

        // Built once, with half the view height as it is at the first draw. A later size change
        // does not rebuild it.
        if (mMidDrawPainter == null && mTextPaint != null) {
            mMidDrawPainter = new MidDrawPainter(mTextPaint, getHeight() / 2);
        }

        if (mMidStrArray != null) {
            for (int i = 0; i < mMidStrArray.length; i++) {
                if (i != 0) {
                    startDrawPos += mFrameSpace;
                }
                // Cell rectangles are recorded here on every draw. processTouchEvent reads them,
                // so they always match what is on screen.
                if (mFramePositions[i] == null) {
                    mFramePositions[i] =
                        new RectF(startDrawPos, tFrameTop, startDrawPos + mFrameWidth, tFrameTop + mFrameHeight);
                } else {
                    mFramePositions[i].set(startDrawPos, tFrameTop, startDrawPos + mFrameWidth, tFrameTop + mFrameHeight);
                }

                // The four-float drawRoundRect overload exists from API 21. Older devices go
                // through the reusable mFrameRect. In both paths the fill is drawn before the
                // stroke so the border stays on top.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (mFrameFilledColorPaint != null) {
                        canvas.drawRoundRect(startDrawPos, tFrameTop, startDrawPos + mFrameWidth, tFrameTop + mFrameHeight,
                                mFrameRadius, mFrameRadius, mFrameFilledColorPaint);
                    }
                    // 绘制框框
                    canvas.drawRoundRect(startDrawPos, tFrameTop, startDrawPos + mFrameWidth, tFrameTop + mFrameHeight,
                            mFrameRadius, mFrameRadius, mFramePaint);
                } else {
                    if (mFrameRect == null) {
                        mFrameRect = new RectF();
                    }
                    mFrameRect.set(startDrawPos, tFrameTop, startDrawPos + mFrameWidth, tFrameTop + mFrameHeight);
                    if (mFrameFilledColorPaint != null) {
                        canvas.drawRoundRect(mFrameRect, mFrameRadius, mFrameRadius, mFrameFilledColorPaint);
                    }
                    canvas.drawRoundRect(mFrameRect, mFrameRadius, mFrameRadius, mFramePaint);
                }
                if (mMidStrArray[i] != null) {
                    if (isPwdInput()) {
                        // The star is loaded on a background thread, so until it arrives a filled
                        // password cell shows only its frame.
                        if (mPwdBitmap != null) {
                            // The star square is centred in the cell horizontally and in the whole
                            // view vertically.
                            mPwdDrawRectF.set(startDrawPos + (mFrameWidth - mPwdWH) / 2f,
                                    (getHeight() - mPwdWH) / 2f,
                                    startDrawPos + (mFrameWidth + mPwdWH) / 2f,
                                    (getHeight() + mPwdWH) / 2f);
                            canvas.drawBitmap(mPwdBitmap, mPwdBitmapRect, mPwdDrawRectF, null);
                        }
                    } else {
                        mMidDrawPainter.drawText(mMidStrArray[i], startDrawPos + mFrameWidth / 2f, canvas);
                    }
                }
                // The cursor extends 10 pixels above and below the text height.
                float offset = 10;// 光标增加高度
                if (mIsFocused && mCurrentFocusIndex == i) {
                    // An empty cell gets a bar centred in the frame. A filled cell gets the bar
                    // near its right edge, centred two cursor widths in from the border, so it
                    // does not cover the character.
                    if ((mMidStrArray[i] == null)) {
                        canvas.drawRect(startDrawPos + mFrameWidth / 2f - mCursorWidth / 2f,
                                (getHeight() - mTextHeight) / 2f - offset, startDrawPos + mFrameWidth / 2f + mCursorWidth / 2f,
                                (getHeight() + mTextHeight) / 2f + offset, mCursorPaint);
                    } else {
                        canvas.drawRect(startDrawPos + mFrameWidth - mCursorWidth * 2f - mCursorWidth / 2f,
                                (getHeight() - mTextHeight) / 2f - offset,
                                startDrawPos + mFrameWidth - mCursorWidth * 2f + mCursorWidth / 2f,
                                (getHeight() + mTextHeight) / 2f + offset, mCursorPaint);
                    }
                }
                startDrawPos += mFrameWidth;// 以此为坐标原点
            }
        }

        if (mTailStrArray != null && mMidStrArray != null) {// 尾缀存在的情况下，加上前后框框的间距
            startDrawPos += mFrameSpace;
        }

        if (mTailStrArray != null) {
            for (int i = 0; i < mTailStrArray.length; i++) {
                float textWidth;
                // 当大于0时，加上间距
                if (i != 0) {
                    startDrawPos += mTextSpace;
                }
                textWidth = mTextPaint.measureText(mTailStrArray[i]);
                canvas.drawText(mTailStrArray[i], startDrawPos + textWidth / 2f, y, mTextPaint);
                startDrawPos += textWidth;// 以此为坐标原点
            }
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumed keys stop here. Anything processKeyEvent does not handle keeps the default
        // dispatch.
        return processKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // The IME gets the configured input type, which by default is the phone keypad.
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI;// 用于隐藏最上面全屏的选词框

        outAttrs.inputType =
            mDefaultInputType;
        return mInputConnection;
    }

    /**
     * 处理键盘硬件部分的按键事件
     */
    private boolean processKeyEvent(KeyEvent event) {
        // Only key-down is acted on, so each press is handled once and the matching key-up falls
        // through unconsumed.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_0) {// 不同用逻辑键码区分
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
            // The cursor moves are clamped to the cell range and are consumed even at the ends, so
            // focus does not leave the view on a horizontal key.
            if (mCurrentFocusIndex != mMidStrArray.length - 1) {
                mCurrentFocusIndex++;
                invalidate();
            }
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (mCurrentFocusIndex != 0) {
                mCurrentFocusIndex--;
                invalidate();
            }
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            // Enter is consumed even when cells are still empty, but the listener runs only once
            // all are filled.
            if(isValid() && mKeyEnterListener != null) {
                mKeyEnterListener.onEvent();
            }
            return true;
        }
        return false;
    }

    /**
     * IME 事件处理
     */
    private boolean processIMEInput(CharSequence text) {
        // Whitespace is trimmed before validating. The length must fit in the cells from the
        // cursor to the end: with 6 cells and the cursor on cell 4, a pasted "123" (3 > 2) is
        // rejected as a whole.
        String content = text.toString().trim();
        if (mMidStrArray == null) {
            return false;
        }
        if (content.length() < 1 || content.length() > mMidStrArray.length - mCurrentFocusIndex) {
            return false;
        }
        // For numeric and phone types, any non-digit character rejects the whole input with no
        // cells changed.
        if (mDefaultInputType == InputType.TYPE_CLASS_NUMBER || mDefaultInputType == InputType.TYPE_CLASS_PHONE) {
            if (!Utils.isPureNumber(content)) {
                return false;
            }
        }

        // The listener gets the untrimmed committed text, and it is called before any cell is
        // written.
        String contentInput = text.toString();// 与Index无关
        if (mContentInputListener != null) {
            mContentInputListener.onEvent(contentInput);
        }

        // Text of length 1 has already passed the trim and length checks, so it equals content.
        // Longer text, including a padded single digit, goes through the array overload.
        if (text.length() == 1) {
            return processIMEInput(content);
        } else {
            // 多个输入
            String[] multiTextArray = new String[content.length()];
            for (int i = 0; i < content.length(); i++) {
                multiTextArray[i] = String.valueOf(content.charAt(i));
            }
            return processIMEInput(multiTextArray);
        }
    }

    /**
     * Writes one character at the cursor and advances it, staying on the last cell. The completion
     * callback, and the keyboard hide if enabled, runs whenever all cells are filled after this
     * write.
     */
    private boolean processIMEInput(String text) {
        mMidStrArray[mCurrentFocusIndex] = text;
        // 左右移动Index
        if (mCurrentFocusIndex != mMidStrArray.length - 1) {
            mCurrentFocusIndex++;
        }
        invalidate();
        if (mInputCompleteListener != null && isValid()) {
            if (mAutoHideIMEWhenCompleted) {
                ViewUtil.hideKeyboard(this);
            }
            mInputCompleteListener.onEvent(true);
        }
        return true;
    }

    /**
     * Writes characters into consecutive cells starting at the cursor. Example: with 6 cells, the
     * cursor on 4 and input "12", cell 4 gets "1" and cell 5 gets "2", and the cursor ends on 5.
     * The caller has already made sure the input fits.
     */
    private boolean processIMEInput(String[] texts) {
        int index = mCurrentFocusIndex;
        for (int i = mCurrentFocusIndex; i < mMidStrArray.length; i++) {
            if (i - index > texts.length - 1) {
                break;
            }
            mMidStrArray[i] = texts[i - index];
            // 左右移动Index
            if (i != mMidStrArray.length - 1) {
                mCurrentFocusIndex = i + 1;// 多个输入 index 一步到位
            }

            // Completion is checked after each cell is written, so it is reported on every
            // iteration in which all cells hold text.
            if (mInputCompleteListener != null && isValid()) {
                if (mAutoHideIMEWhenCompleted) {
                    ViewUtil.hideKeyboard(this);
                }
                mInputCompleteListener.onEvent(true);
            }
        }
        invalidate();
        return true;
    }

    /**
     * Delete clears the cursor cell if it holds text and reports false to the completion listener.
     * On an empty cell it steps left and clears that cell instead, with no callback. Example:
     * cursor on cell 3 and empty, so cell 2 is cleared and the cursor moves to 2. On an empty
     * first cell nothing happens, but the key is still consumed.
     */
    private boolean processDeleteEvent() {
        if (mMidStrArray[mCurrentFocusIndex] != null) {// 若已输入，则删除Text即可
            mMidStrArray[mCurrentFocusIndex] = null;
            if (mInputCompleteListener != null) {
                mInputCompleteListener.onEvent(false);
            }
            invalidate();
        } else {
            if (mCurrentFocusIndex > 0) {// 若已经输入过一次，则删除，左移并清空Text
                mMidStrArray[--mCurrentFocusIndex] = null;
                invalidate();
            }
        }
        return true;
    }

    /**
     * 处理 Touch事件
     */
    private boolean processTouchEvent(float x, float y) {
        // The edges count as inside. Cells that have not been drawn yet have null rectangles and
        // are skipped.
        if (mFramePositions != null) {
            for (int i = 0; i < mFramePositions.length; i++) {
                if (mFramePositions[i] != null) {
                    RectF rectF = mFramePositions[i];
                    if (x >= rectF.left && x <= rectF.right && y >= rectF.top && y <= rectF.bottom) {
                        if (mCurrentFocusIndex != i) {
                            mCurrentFocusIndex = i;
                            invalidate();
                        }
                        // A tap on a cell moves the cursor there and requests the keyboard, even
                        // if that cell was already current.
                        ViewUtil.showKeyboard(this);
                        return true;
                    }

                }
            }
        }
        return false;
    }

    /**
     * 初始化Text的画笔
     */
    private void initTextPaint() {
        // Created only once. Later calls leave any size set through setTextSize unchanged, and
        // mTextHeight is measured only at creation.
        if (mTextPaint == null) {
            mTextPaint = new TextPaint();
            mTextPaint.setAntiAlias(true);
            mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mTextPaint.setColor(Color.BLACK);// black
            mTextPaint.setDither(true);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            mTextPaint.setTextSize(mTextSize);
            mTextHeight = ViewUtil.getTextHeight(mTextPaint);
        }
    }

    /**
     * 初始化边框的画笔
     */
    private void initFramePaint() {
        if (mFramePaint == null) {
            mFramePaint = new Paint();
            mFramePaint.setColor(mFrameColor);
            mFramePaint.setStyle(Paint.Style.STROKE);
            mFramePaint.setStrokeWidth(mFrameBorderWidth);
            mFramePaint.setDither(true);
            mFramePaint.setAntiAlias(true);
        }
        // Drawing the cells needs the text paint for their contents and the cursor paint, so
        // creating the frame paint brings both along.
        initTextPaint();
        initCursorPaint();
    }

    /**
     * 初始化光标的画笔
     */
    private void initCursorPaint() {
        if (mCursorPaint == null) {
            mCursorPaint = new Paint();
            mCursorPaint.setColor(mCursorColor);
            mCursorPaint.setStyle(Paint.Style.FILL);// 这里还是用FILL
            mCursorPaint.setDither(true);
            mCursorPaint.setStrokeCap(Paint.Cap.SQUARE);
            mCursorPaint.setAntiAlias(true);
        }
    }

    /**
     * Double-checked guard: the cheap unsynchronized test skips the lock in the common case, and
     * the test under the lock makes sure only one loader thread starts.
     */
    private void initPwdResource() {
        if (mPwdBitmap == null && !mPwdResourceLoading) {
            synchronized (this) {
                if (mPwdBitmap == null && !mPwdResourceLoading) {
                    mPwdResourceLoading = true;
                    new Thread(() -> {
                        // The star is tinted with the cursor colour from the global UI config,
                        // even when the theme-based configuration is in use.
                        Bitmap bitmap = BitmapUtil.tintBitmap(
                                BitmapFactory.decodeResource(getResources(), R.drawable.yoda_pwd_star),
                                UIConfigEntrance.get().getCursorColor());
                        if (bitmap != null) {
                            mPwdBitmapRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        }
                        // The size and the rectangle are set before mPwdBitmap, so onDraw sees
                        // them once it finds a non-null bitmap.
                        mPwdWH = mFrameWidth / 4f;
                        mPwdBitmap = bitmap;
                        mPwdResourceLoading = false;
                    }).start();
                }
            }
        }
    }

    /**
     * 是否为密码类型输入
     */
    private boolean isPwdInput() {
        // Masked when forced by pwdStyle, or when the input type equals one of the two password
        // variation constants exactly.
        return mShowPwdStyle
                || mDefaultInputType == InputType.TYPE_TEXT_VARIATION_PASSWORD
                || mDefaultInputType == InputType.TYPE_NUMBER_VARIATION_PASSWORD;
    }

    /**
     * Listener
     */
    private OnTouchListener mTouchListener = (v, event) -> {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            requestFocus();
            return processTouchEvent(event.getX(), event.getY());
        }
        return false;
    };

    private void showIMEDelayed() {
        // The keyboard is requested 200 ms later rather than at once, after focus has been
        // applied.
        postDelayed(() -> ViewUtil.showKeyboard(TextInputView.this), 200);
    }

    // Focus Listener
    private OnFocusChangeListener mFocusChangeListener = (v, hasFocus) -> {
        mIsFocused = hasFocus;
        if (mIsFocused) {
            if (mAutoShowIME) {
                showIMEDelayed();
            }
        } else {
            ViewUtil.hideKeyboard(this);
        }
        if (hasFocus) {
            StatisticsModel.create(TextInputView.this).writeME();
        }
        invalidate();
    };
}
