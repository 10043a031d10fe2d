/*
 * A button that runs a countdown. A TickerHandler drives it through its onBefore, onNext and
 * onComplete callbacks. These disable the button, write the remaining count into the label through
 * a format string, and at the end restore the saved label and color. Optional XML attributes set
 * the countdown format, the countdown text color and whether colors change at all. The button is
 * not re-enabled here; callers do that through setButtonEnabled, for example from the completion
 * listener.
 */
package com.meituan.epassport.core.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import com.meituan.epassport.R;
import com.meituan.epassport.core.view.extra.TickerHandler;
import com.meituan.epassport.theme.BizThemeManager;

import java.util.Locale;

@SuppressLint("AppCompatCustomView")
public class CountdownButton extends Button {

    /**
     * Created in init, which every constructor calls, so it is never null once construction
     * returns.
     */
    private TickerHandler tickerHandler;

    private OnCompletionListener completionListener;
    /**
     * The label restored when the countdown completes. It is captured the first time a countdown
     * starts: the current text is used, or the string resource when the text is blank.
     */
    private String enableText;
    /**
     * Format string with one integer slot for the count. It comes from the attribute, or from a
     * built-in default filled in at the first tick.
     */
    String unabledText;
    /**
     * Text color shown during the countdown, applied only when needThemeColor is true. When
     * attributes are present it defaults to the grey color resource.
     */
    @ColorInt int unabledColor;
    /**
     * Gates both setThemeColor and setUnabledColor; while false this class never changes the text
     * color.
     */
    boolean needThemeColor;

    public CountdownButton(Context context) {
        super(context);
        init();
    }

    public CountdownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initParam(context, attrs);
        init();
    }

    public CountdownButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initParam(context, attrs);
        init();
    }

    @TargetApi(21)
    public CountdownButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initParam(context, attrs);
        init();
    }

    /**
     * The TypedArray is recycled right after the three values are read. With null attrs, the
     * fields keep Java defaults: null text, false flag and color 0.
     */
    private void initParam(Context ctx, AttributeSet attrs) {
        // 用户自定义参数
        if (attrs != null) {
            TypedArray a = ctx.obtainStyledAttributes(attrs, R.styleable.CountdownButton);
            unabledText = a.getString(R.styleable.CountdownButton_unabled_text);
            needThemeColor = a.getBoolean(R.styleable.CountdownButton_needThemeColor, false);
            unabledColor = a.getColor(
                    R.styleable.CountdownButton_unabled_color, getResources().getColor(R.color.color_grey));
            a.recycle();
        }
    }

    protected void init() {
        tickerHandler = new TickerHandler(new TickerHandler.TickerHandlerListener() {
            @Override
            public void onBefore(long t) {
                // The label is captured only once, so setText calls made before a later countdown
                // do not change what completion restores.
                if (TextUtils.isEmpty(enableText)) {
                    enableText = TextUtils.isEmpty(CountdownButton.this.getText())
                            ?
                            getResources().getString(R.string.biz_retrieve_code)
                            : CountdownButton.this.getText().toString();
                }
                setEnabled(false);

                // The default is stored back into the field, so later ticks reuse it. With a
                // format of "%ds..." and t = 60, the label starts with "60s".
                unabledText = TextUtils.isEmpty(unabledText) ?
                        "%ds\u540e\u91cd\u8bd5"
                        : unabledText;
                setUnabledColor();
                setText(String.format(Locale.getDefault(), unabledText, t));
            }

            @Override
            public void onComplete() {

                if (completionListener != null) {
                    completionListener.onComplete();
                }
                // The listener runs before the label and color are restored, so any text the
                // listener sets is replaced by enableText.
                setText(enableText);
                setThemeColor();
            }

            @Override
            public void onNext(long t) {
                unabledText = TextUtils.isEmpty(unabledText) ?
                        "%ds\u540e\u91cd\u8bd5"
                        : unabledText;
                setUnabledColor();
                setText(String.format(Locale.getDefault(), unabledText, t));
            }
        });
        // Applies the theme color at construction so the idle button matches the theme.
        setThemeColor();
    }

    public void setButtonEnabled() {
        // Enables only when the ticker reports it has stopped and the button is disabled, so a
        // call made mid-countdown has no effect.
        if (tickerHandler.isStopped() && !this.isEnabled()) {
            setEnabled(true);
        }
    }

    private void setThemeColor() {
        // -1 means no theme color is configured, and the current color is kept.
        if (needThemeColor && BizThemeManager.THEME.getThemeColor() != -1) {
            this.setTextColor(ContextCompat.getColor(getContext(), BizThemeManager.THEME.getThemeColor()));
        }
    }

    private void setUnabledColor() {
        if (needThemeColor) {
            this.setTextColor(unabledColor);
        }
    }

    public void startTicker() {
        tickerHandler.startTicker();
    }

    public void setCompletionListener(OnCompletionListener listener) {
        this.completionListener = listener;
    }


    public interface OnCompletionListener {
        void onComplete();
    }


}
