/*
 * An autocomplete text field that paints its own left icon, right icon and bottom divider line on
 * the canvas, next to the text view's standard right compound drawable. init reads styled
 * attributes into sizes, paddings and bitmaps, then sets up the paints and installs the right
 * compound drawable. onDraw paints the icons and the line under the text, and after the first draw
 * it widens the left padding so the cursor clears the left icon. onTouchEvent rebuilds a
 * right-hand hit rectangle on every event and consumes gestures that start inside it. On release
 * it hands them to onRightBitmapClick or to the registered OnRightCompoundDrawableListen.
 */
package com.meituan.epassport.core.view.basis;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.meituan.epassport.R;
import com.meituan.epassport.core.view.ViewUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BasicInputText extends AppCompatAutoCompleteTextView{

    /**
     * 是否显示右边的drawable
     */
    private boolean drawableVisibility = true;
    /**
     * Drawable currently installed on the right; null while hidden, and
     * insideRightCompoundDrawable then never reports a hit.
     */
    private Drawable rightCompoundDrawable;

    private int leftMaxIconSize;
    private int rightMaxIconSize;

    /**
     * 光标左侧偏移：leftIconPadding + 左icon宽度 + innerPaddingLeft
     */
    private int cursorLeftPadding;
    private int leftIconPadding;
    private int rightIconPadding;
    /**
     * Keeps the styled padding so inflateDrawable can restore it after hiding has set
     * rightIconPadding to 0.
     */
    private int originRightIconPadding;
    private int bottomLineLeftPadding;
    private int bottomLineHeight;
    @ColorInt
    private int bottomLineColor;
    private int innerPaddingLeft;
    private int innerPaddingTop;
    private int innerPaddingRight;
    private int innerPaddingBottom;


    /**
     * Drawable to show on the right while visible: first the one declared in XML, later whatever
     * setToggleDrawable passes in.
     */
    private Drawable originDrawable;

    protected Bitmap leftIconBitmap;
    protected Bitmap rightIconBitmap;
    /**
     * Kept so the right bitmap can be regenerated at a new size in setRightIconHalfWidth.
     */
    private @DrawableRes int rightIconResourceId;

    /**
     * 点击区域，用于右icon及右侧drawable的点击事件，适当扩大<br/>
     * 4个值，依次为x,y,rightBottomX,rightBottomY,依次均为点距离控件左上角的值。
     * 通过重写onTouchEvent，预先判断是否点击到该区域，如果有，则return true，
     * 保证系统后续不会继续响应此事件，由我们之后再进行响应。
     */
    private float[] rightClickArea;

    /**
     * 点击限定区域标志位，即是否点击到右边区域并且没有移出该区域。
     */
    private boolean clickAreaClicking;
    /**
     * Unlike clickAreaClicking, this stays true for the whole gesture that began in the area, even
     * after the finger leaves it, so move and up events keep being consumed.
     */
    private boolean clickAreaTouched;

    private boolean hasBottomLine;

    /**
     * Guard that makes the half-width resize of the right icon happen only once.
     */
    private boolean rightSizeComputed;

    public boolean isDrawableVisibility() {
        return drawableVisibility;
    }


    public BasicInputText(Context context) {
        super(context);
    }

    public BasicInputText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public BasicInputText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.BasicInputText);
        //icon相关配置
        leftMaxIconSize = typedArray.getDimensionPixelSize(R.styleable.BasicInputText_input_left_max_icon_size,
                getResources().getDimensionPixelSize(R.dimen.dp_24));
        rightMaxIconSize = typedArray.getDimensionPixelSize(R.styleable.BasicInputText_input_right_max_icon_size,
                getResources().getDimensionPixelSize(R.dimen.dp_24));
        leftIconPadding = typedArray.getDimensionPixelSize(R.styleable.BasicInputText_left_icon_padding,
                getResources().getDimensionPixelSize(R.dimen.dp_24));
        rightIconPadding = typedArray.getDimensionPixelSize(R.styleable.BasicInputText_right_icon_padding,
                getResources().getDimensionPixelSize(R.dimen.dp_12));
        originRightIconPadding = rightIconPadding;
        bottomLineLeftPadding = typedArray.getDimensionPixelSize(R.styleable.BasicInputText_bottom_line_left_padding,
                getResources().getDimensionPixelSize(R.dimen.dp_12));

        //分割线配置
        bottomLineHeight = typedArray.getDimensionPixelSize(R.styleable.BasicInputText_bottom_line_width,
                ViewUtils.dp2px(getContext(),0.5f));
        hasBottomLine = typedArray.getBoolean(R.styleable.BasicInputText_has_bottom_line,true);
        bottomLineColor = typedArray.getColor(R.styleable.BasicInputText_bottom_line_color,
                getResources().getColor(R.color.biz_divider_color));

        //icon资源
        @DrawableRes int leftIconResourceId = typedArray.getResourceId(R.styleable.BasicInputText_left_icon_resource_id, -1);
        // Without the attribute, the right icon falls back to the clear icon resource.
        rightIconResourceId = typedArray.getResourceId(R.styleable.BasicInputText_right_icon_resource_id, R.drawable.biz_account_ic_clear_enabled);

        leftIconBitmap = ViewUtils.generateBitmapFromId(getContext(),leftMaxIconSize,leftIconResourceId);
        rightIconBitmap = ViewUtils.generateBitmapFromId(getContext(),rightMaxIconSize,rightIconResourceId);
        typedArray.recycle();

        // Index 2 of getCompoundDrawables is the right drawable (order left, top, right, bottom);
        // it must be read here, before inflateDrawable replaces the compound drawables.
        originDrawable = getCompoundDrawables()[2];
        // Order matters: initTextPadding needs leftIconBitmap for its width, and initPaint needs
        // bottomLineColor and bottomLineHeight read above.
        initTextPadding(context, attrs);
        initPaint();
        inflateDrawable();

    }

    /**
     * Called on ACTION_UP only when press and release both fall in the click area, the field has
     * focus and the release lies inside insideRightBitmap's rectangle.
     */
    protected abstract void onRightBitmapClick();

    private void setRightIconHalfWidth(){
        if (!rightSizeComputed){
            // Example: a width of 600 px gives a right icon size of 300 px. Before layout
            // getWidth() is 0.
            rightMaxIconSize = getWidth()/2;
            rightIconBitmap = ViewUtils.generateBitmapFromId(getContext(),rightMaxIconSize,rightIconResourceId);
            rightSizeComputed = true;
        }

    }

    /**
     * Example: with visibility false the drawable becomes null and rightIconPadding 0, which also
     * shifts the right icon drawn in onDraw and the click area computed on touch.
     */
    public void inflateDrawable() {
        rightCompoundDrawable = drawableVisibility ? originDrawable : null;
        rightIconPadding = !drawableVisibility ? 0 : originRightIconPadding;
        setCompoundDrawablesWithIntrinsicBounds(null, null, rightCompoundDrawable, null);
    }

    Paint bitmapPaint;
    Paint bottomLinePaint;
    private void initPaint() {
        bitmapPaint = new Paint();
        /*作为Drawable使用，请使用style fill*/
        bitmapPaint.setStyle(Paint.Style.FILL);

        //底部线
        bottomLinePaint = new Paint();
        bottomLinePaint.setStyle(Paint.Style.FILL);
        bottomLinePaint.setColor(bottomLineColor);
        // Clamps the line thickness to at least 0.5dp; the line is drawn with drawLine at one y,
        // so the stroke width alone sets its thickness.
        int strokeWidth = bottomLineHeight > ViewUtils.dp2px(getContext(), 0.5f) ? bottomLineHeight : ViewUtils.dp2px(getContext(), 0.5f);
        bottomLinePaint.setStrokeWidth(strokeWidth);

    }

    private void initTextPadding(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                new int[]{android.R.attr.padding,android.R.attr.paddingLeft,android.R.attr.paddingTop,android.R.attr.paddingRight,android.R.attr.paddingBottom});
        // Indices 0 to 4 follow the order of the array above; each specific side falls back to the
        // general padding, and that falls back to 0.
        int padding = typedArray.getDimensionPixelSize(0,0);
        innerPaddingLeft = typedArray.getDimensionPixelSize(1,padding);
        innerPaddingTop = typedArray.getDimensionPixelSize(2,padding);
        innerPaddingRight = typedArray.getDimensionPixelSize(3,padding);
        innerPaddingBottom = typedArray.getDimensionPixelSize(4,padding);

        int leftIconWidth = leftIconBitmap == null ? 0 : leftIconBitmap.getWidth();
        // Example: leftIconPadding 24, icon width 48 and innerPaddingLeft 12 give a cursor offset
        // of 84 px.
        cursorLeftPadding = leftIconPadding + leftIconWidth + innerPaddingLeft;
        typedArray.recycle();
    }

    private int computeTopPadding(Bitmap bitmap) {
        // Centers the bitmap vertically; example: height 120 and bitmap height 48 give a top of
        // 36.
        return (getHeight() - bitmap.getHeight())/2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The canvas is already shifted by the horizontal scroll, so adding scrollX keeps the
        // icons and line fixed while long text scrolls.
        final int scrollX = getScrollX();
        if (leftIconBitmap != null){
            canvas.drawBitmap(leftIconBitmap, innerPaddingLeft + scrollX,
                    computeTopPadding(leftIconBitmap), bitmapPaint);
        }
        if (isRightIconShown()){
            // Places the icon left of the compound drawable area; example: width 600,
            // rightIconPadding 12, icon 48 and compound padding 60 give x = 480.
            int right = getWidth() - rightIconPadding - rightIconBitmap.getWidth() - getCompoundPaddingRight();
            canvas.drawBitmap(rightIconBitmap, scrollX + right,
                    computeTopPadding(rightIconBitmap), bitmapPaint);
        }
        //底部线
        if (hasBottomLine) {
            float bottomLineLeft = bottomLineLeftPadding;
            final float bottomLineTop = getHeight() - bottomLineHeight;
            // The line runs to getRight(), the view's right edge in its parent's coordinates, at a
            // single y.
            float bottomLineRight = getRight();
            float bottomLineBottom = bottomLineTop;
            canvas.drawLine(scrollX + bottomLineLeft, bottomLineTop, scrollX + bottomLineRight, bottomLineBottom, bottomLinePaint);
        }

        // Text is drawn last, over the icons and the line.
        super.onDraw(canvas);

        /*首次绘制后设置一次左侧padding，为左icon留出位置*/
        if (leftIconBitmap != null && firstSetCursor.compareAndSet(false,true)){
            setPadding(cursorLeftPadding, innerPaddingTop, innerPaddingRight, innerPaddingBottom);
        }

    }

    private AtomicBoolean firstSetCursor = new AtomicBoolean(false);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Rebuilt on every event because width, padding and icon size can change between events.
        computeClickArea();
        boolean originAction = false;
        // Disabled fields and events above, below or right of the view skip the custom handling
        // and go straight to the offset check.
        boolean canOriginAction = isEnabled()
                && event.getY() > 0 && event.getY() < getHeight()
                && event.getX() < getWidth();
        if (canOriginAction) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    clickAreaClicking = false;
                    clickAreaTouched = false;
                    //按下时位于右侧可点击区域，则记录并消费此事件
                    if (isInClickArea(event) && (isRightIconShown() || insideRightCompoundDrawable(event))) {
                        clickAreaClicking = true;
                        clickAreaTouched = true;
                        return true;
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                    clickAreaTouched = false;
                    clickAreaClicking = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (clickAreaClicking && !isInClickArea(event)) {
                        /*移出可点击区域，取消本次点击*/
                        clickAreaClicking = false;
                    }
                    if (clickAreaTouched) {
                        /*按下时位于可点击区域，继续消费move事件*/
                        return true;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    if (clickAreaClicking) {
                        /*按下与抬起都位于可点击区域内，获取焦点并点击到icon时回调icon点击*/
                        if (hasFocus() && insideRightBitmap(event)) {
                            onRightBitmapClick();
                        }
                        /*点击到右侧drawable时回调监听*/
                        if (insideRightCompoundDrawable(event)) {
                            if (null != onRightCompoundDrawableListen) {
                                //向上层抛事件
                                onRightCompoundDrawableListen.onClick(this);
                            }
                        }
                        clickAreaClicking = false;
                    }

                    // Gestures that began in the area are consumed even if moving out cancelled
                    // the click.
                    if (clickAreaTouched) {
                        clickAreaTouched = false;
                        return true;
                    }
                    clickAreaTouched = false;

                    break;
                default:
                    break;
            }
        }
        int index = getOffsetForPosition(event.getX(), event.getY());
        // A negative offset from getOffsetForPosition makes the event unhandled without passing it
        // to TextView.
        if (index < 0) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    protected boolean insideRightBitmap(MotionEvent event) {
        float touchX = event.getX();
        float touchY = event.getY();
        float left = rightClickArea[0];
        // When compound padding exceeds plain padding (a compound drawable is present), the
        // rectangle ends halfway into the icon padding past the icon; example: left 476, icon 48,
        // padding 12 gives 530. Otherwise it reaches the view's width.
        float right = getCompoundPaddingRight() != getPaddingRight()
                ? left + getRightIconWidth() + (float)rightIconPadding/2
                : getWidth();
        float top = 0f;
        float bottom = rightClickArea[3];
        RectF rectF = new RectF(left, top, right, bottom);
        return rectF.contains(touchX, touchY);
    }

    private OnRightCompoundDrawableListen onRightCompoundDrawableListen;

    /**
     * @param event event
     * @return 是否点击了{@link #rightCompoundDrawable}
     */
    private boolean insideRightCompoundDrawable(MotionEvent event) {
        if (null == rightCompoundDrawable) {return false;}
        float right = rightClickArea[2];
        // Integer division on rightIconPadding; example: width 600, compound padding 60, padding
        // 12 give left = 600 - 60 - 6 - 2 = 532, reaching the view's width.
        float left = getWidth() - getCompoundPaddingRight() - rightIconPadding /2 - 2f;
        float top = 0f;
        float bottom = rightClickArea[3];
        RectF rectF = new RectF(left, top, right, bottom);
        return rectF.contains(event.getX(), event.getY());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 计算右侧可点击区域：从右icon左侧（含rightIconPadding、右侧compound padding及少量余量）到控件右边，高度为控件高度。
     */
    private void computeClickArea() {
        rightClickArea = new float[4];
        // Example: width 600, rightIconPadding 12, compound padding 60, icon 48 give x = 476,
        // including a 4 px margin.
        float x = getWidth() - rightIconPadding - getCompoundPaddingRight() - getRightIconWidth() - 4;
        float y = 0;
        float rightBottomX = getWidth();
        float rightBottomY = getHeight();
        rightClickArea[0] = x;
        rightClickArea[1] = y;
        rightClickArea[2] = rightBottomX;
        rightClickArea[3] = rightBottomY;
    }

    private boolean isInClickArea(MotionEvent event) {
        // The null check covers calls before the first touch has built the area.
        return rightClickArea != null && new RectF(rightClickArea[0], rightClickArea[1],
                rightClickArea[2], rightClickArea[3]).contains(event.getX(), event.getY());
    }

    private int getRightIconWidth(){
        return rightIconBitmap == null ? 0 : rightIconBitmap.getWidth();
    }

    private boolean isRightIconShown(){
        // The right icon appears only while the field has text and focus.
        return rightIconBitmap != null && !TextUtils.isEmpty(getText()) && hasFocus();
    }

    public void setRightCompoundDrawableVisibility(boolean visibility) {
        this.drawableVisibility = visibility;
        inflateDrawable();
    }

    /**
     * Replaces the drawable shown on the right while visible and reinstalls it at once.
     */
    public void setToggleDrawable(Drawable toggleDrawable) {
        this.originDrawable = toggleDrawable;
        inflateDrawable();
    }

    /**
     * {@link OnClickListener} 不适用于本类，
     * 因为触发的是{@link BasicInputText#onTouchEvent(MotionEvent)}
     */
    public void setOnRightCompoundDrawableListen(OnRightCompoundDrawableListen onRightCompoundDrawableListen) {
        this.onRightCompoundDrawableListen = onRightCompoundDrawableListen;
    }

    public interface OnRightCompoundDrawableListen {
        void onClick(View view);
    }

}
