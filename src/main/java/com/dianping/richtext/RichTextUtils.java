/*
 * Turns a text payload (a plain string, a JSON object or a JSON array) into a styled
 * SpannableStringBuilder held in a RichTextModel, with an optional GradientDrawable background.
 * stringParseSpan is the entry point: it guesses JSON from the outer brackets and, when an object
 * holds a rich-text-list key, reads container settings (background, line spacing, alignment,
 * vertical alignment) before building the text. creatSpannableString then dispatches to
 * parseSpannable for one segment or arrayParseSpannable for many, and each segment goes to the
 * text, image or HTML builder. Adapt mode shrinks text sizes and line spacing and, when the
 * helper's flag is set, drops bold. Every JSON read goes through the opt helpers, which fall back
 * to a legacy key from RichTextKey.keyMaps, and the icon typeface is loaded lazily into shared
 * static state.
 */
package com.dianping.richtext;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.LineHeightSpan;
import android.text.style.ScaleXSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;

import com.dianping.codelog.NovaCodeLog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RichTextUtils {
    /*
     * 适宽时字号阈值：超过则减 2，否则减 1
     */
    private static final int ADAPT_TEXT_SIZE = 15;

    /*
     * 适宽时行间距缩放比例
     */
    private static final float ADAPT_SPACING_SCALE = 0.8f;

    /**
     * Loaded from the "icon-font.ttf" asset the first time a text segment is parsed with a
     * non-null Context. If loading throws, it stays null and the next text segment tries again.
     */
    private static Typeface starTypeface;

    /**
     * Maps a segment's text style string to a Typeface style constant. Any other value, including
     * an empty or missing one, adds no style.
     */
    private static final HashMap<String, Integer> typefaceStyleMap = new HashMap<>();

    /**
     * Maps the container's alignment codes 0, 1 and 2 to Gravity values stored in mTextAlignment.
     * A code that is not a key here leaves the model's alignment untouched.
     */
    public static HashMap<Integer, Integer> textAlignmentMap = new HashMap<>();

    /**
     * Segment type codes read from the type key. parseSpannable treats every value other than 1 or
     * 2 as text, and that includes a missing key, which reads as 0.
     */
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_HTML = 2;

    /**
     * Vertical alignment codes. arrayMaxHeight computes a shared height only for center and top,
     * so bottom gives a max height of 0.
     */
    public static final int VERTICALA_BOTTOM = 0;
    public static final int VERTICALA_CENTER = 1;
    public static final int VERTICALA_TOP = 2;

    /**
     * Non-breaking space placed between characters when kerning is set. Its width is then scaled
     * by a ScaleXSpan, and because it does not break, lines cannot wrap at these gaps.
     */
    private static final String SBC_SPACE = "\u00A0";

    static {

        typefaceStyleMap.put("Bold", Typeface.BOLD);
        typefaceStyleMap.put("Italic", Typeface.ITALIC);
        typefaceStyleMap.put("Bold_Italic", Typeface.BOLD_ITALIC);

        textAlignmentMap.put(0, Gravity.LEFT | Gravity.CENTER);
        textAlignmentMap.put(1, Gravity.CENTER);
        textAlignmentMap.put(2, Gravity.RIGHT | Gravity.CENTER);
    }

    /**
     * Maps a segment's font name to a Typeface. The only entry ever put here is "icon-font", and
     * only after the asset has loaded.
     */
    private static HashMap<String, Typeface> typefaceMap = new HashMap<>();

    /**
     * Reuses the given drawable, or creates one when it is null, then applies the fill color,
     * corner radius and border from the object. An unparseable fill color falls back to
     * transparent, while an unparseable border color only prints the exception and adds no stroke.
     */
    public static GradientDrawable parseDrawable(Context context, JSONObject richtextObject, GradientDrawable drawable) {
        if (drawable == null) {
            drawable = new GradientDrawable();
        }
        if (richtextObject != null) {
            String lableColor = optJsonString(richtextObject, RichTextKey.LABELCOLOR);
            if (!isEmpty(lableColor)) {
                try {
                    drawable.setColor(Color.parseColor(lableColor));
                } catch (Exception e) {
                    drawable.setColor(Color.TRANSPARENT);
                }
            }

            // When the key is absent, this reads NaN, which is skipped, so a missing radius leaves
            // the corner radius untouched.
            float cornerRadius = (float) optJsonDouble(richtextObject, RichTextKey.CORNERRADIUS);
            if (!Float.isNaN(cornerRadius) && cornerRadius != 0) {
                drawable.setCornerRadius(dip2px(context, cornerRadius));
            }

            String borderColor = optJsonString(richtextObject, RichTextKey.BORDERCOLOR);
            // A missing width reads as NaN. NaN passes the != 0 test, and dip2px's int cast turns
            // it into a 0 px stroke width.
            float borderWidth = (float) optJsonDouble(richtextObject, RichTextKey.BORDERWIDT);
            if (!isEmpty(borderColor) && borderWidth != 0) {
                try {
                    drawable.setStroke(dip2px(context, borderWidth), Color.parseColor(borderColor));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        return drawable;
    }

    /**
     * Same as the full overload, but with no SpannableConvertor, so the built text is stored as it
     * is.
     */
    public static RichTextModel stringParseSpan(Context context, GradientDrawable drawable, TextUpdateListener drawableTextUpdateListenerImp, String targetString, int textSizeDefault, int textStyleDefault, int maxSingerLineLimit, float lingSpacingDefault, boolean adaptModel, boolean boldFontModel) {
        return stringParseSpan(context, drawable, drawableTextUpdateListenerImp, targetString, textSizeDefault, textStyleDefault, maxSingerLineLimit, lingSpacingDefault, adaptModel, boldFontModel, null);
    }

    /**
     * An empty string returns a model that holds only an empty builder. Otherwise line spacing
     * starts from the default as passed, with no dp conversion. A LINESPACING value in the
     * container is read as dp and converted to px, and both values go through the adapt scaling.
     */
    public static RichTextModel stringParseSpan(Context context, GradientDrawable drawable, TextUpdateListener drawableTextUpdateListenerImp, String targetString, int textSizeDefault, int textStyleDefault, int maxSingerLineLimit, float lingSpacingDefault, boolean adaptModel, boolean boldFontModel, final BaseRichTextView.SpannableConvertor spannableConvertor) {
        RichTextModel richTextModel = new RichTextModel();
        if (isEmpty(targetString)) {
            richTextModel.mStringBuilder = new SpannableStringBuilder();
        } else {
            Object richTextObject = targetString;
            int align = 0;
            richTextModel.mLineSpacing = changeLineSpacing(lingSpacingDefault, adaptModel);
            // The bracket test is only a guess. If parsing throws, richTextObject stays the raw
            // string and isJsonText stays false, so the text is shown literally.
            if (targetString.startsWith("{") && targetString.endsWith("}")) {
                try {
                    JSONObject textJsonObject = new JSONObject(targetString);
                    // Only an object with the rich-text-list key counts as a container. Any other
                    // object is treated as a single segment, and align stays 0.
                    if (hasKey(textJsonObject, RichTextKey.RICHTEXTLIST)) {
                        richTextModel.mDrawable = parseDrawable(context, textJsonObject, drawable);
                        align = optJsonInt(textJsonObject, RichTextKey.VERTICALALIGENMENT);

                        if (hasKey(textJsonObject, RichTextKey.LINESPACING)) {
                            lingSpacingDefault = dip2px(context, (float) optJsonDouble(textJsonObject, RichTextKey.LINESPACING));
                            richTextModel.mLineSpacing = changeLineSpacing(lingSpacingDefault, adaptModel);
                        }
                        if(hasKey(textJsonObject, RichTextKey.ALIGNMENT)) {
                            int textAlignment = optJsonInt(textJsonObject, RichTextKey.ALIGNMENT);
                            if(textAlignmentMap != null && textAlignmentMap.containsKey(textAlignment)) {
                                richTextModel.mTextAlignment = textAlignmentMap.get(textAlignment);
                            }
                        }
                        // Whatever type the list value has goes to creatSpannableString. A string
                        // value is shown verbatim, and a JSON object is built as one segment with
                        // no shared height.
                        richTextObject = optJsonObject(textJsonObject, RichTextKey.RICHTEXTLIST);
                    } else {
                        richTextObject = textJsonObject;
                    }
                    richTextModel.isJsonText = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (targetString.startsWith("[") && targetString.endsWith("]")) {
                try {
                    richTextObject = new JSONArray(targetString);
                    richTextModel.isJsonText = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // These are the view-level defaults, kept apart from the per-segment spans. The font
            // style loses bold when either adapt mode or bold-font mode is on and the helper flag
            // is set.
            richTextModel.mTextSize = getAdaptedTextSize(textSizeDefault, adaptModel);
            richTextModel.mFontStyle = changeStyle(textStyleDefault, adaptModel || boldFontModel);


            SpannableStringBuilder stringBuilder = creatSpannableString(context, targetString, richTextObject, textSizeDefault, align, drawableTextUpdateListenerImp, adaptModel, boldFontModel);


            if (spannableConvertor != null) {
                // The convertor receives the built text and the adapted default size in px. For
                // example, a default of 16 with adapt mode gives 14 dp, which is 42 px at density
                // 3.
                richTextModel.mStringBuilder = spannableConvertor.changeSpannable(stringBuilder, dip2px(context, getAdaptedTextSize(textSizeDefault, adaptModel)));
            }else {
                richTextModel.mStringBuilder = stringBuilder;
            }


            // Below API 23 (Android M), line spacing is applied through a LineHeightSpan over the
            // whole text. On M and later, only mLineSpacing carries it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && richTextModel.mStringBuilder != null && richTextModel.mLineSpacing != null) {
                richTextModel.mStringBuilder.setSpan(getLineHeightSpan(richTextModel.mLineSpacing, richTextModel.mStringBuilder.length(), maxSingerLineLimit), 0, richTextModel.mStringBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        return richTextModel;
    }




    /**
     * A JSONObject becomes one segment with max height 0, so its text gets no
     * VerticalAlignmentSpan. A JSONArray shares one max height across its segments. A String is
     * shown verbatim, and anything else, such as null, falls back to targetString or an empty
     * builder.
     */
    public static SpannableStringBuilder creatSpannableString(Context context, String targetString, Object richTextObject, int textSizeDefault, int align, TextUpdateListener drawableTextUpdateListenerImp, boolean adaptModel, boolean boldFontModel) {
        return richTextObject instanceof JSONObject ? parseSpannable(context, targetString, (JSONObject) richTextObject, textSizeDefault, 0, align, drawableTextUpdateListenerImp, adaptModel, boldFontModel) :
                (richTextObject instanceof JSONArray ? arrayParseSpannable(context, targetString, (JSONArray) richTextObject, textSizeDefault, align, drawableTextUpdateListenerImp, adaptModel, boldFontModel) : (richTextObject instanceof String ? new SpannableStringBuilder((String) richTextObject) : (TextUtils.isEmpty(targetString) ? new SpannableStringBuilder() : new SpannableStringBuilder(targetString))));
    }

    /**
     * Adds lineSpacing to the descent and bottom of each line, then takes it back off when the
     * line ends the text or the call counter reaches maxLines, so no extra gap is left under the
     * last visible line. The descent and bottom fields are never assigned and stay 0, so the
     * spacing is added unless the metrics are exactly 0. Example with maxLines 2 and spacing 10:
     * the first call adds 10; the second adds 10, subtracts 10 and resets index to 0.
     */
    public static LineHeightSpan getLineHeightSpan(final float lineSpacing, final int length, final int maxLines) {
        return new LineHeightSpan() {
            int index;

            int descent;

            int bottom;

            @Override
            public void chooseHeight(CharSequence charSequence, int start, int end, int spanstartv, int v, Paint.FontMetricsInt fm) {
                ++index;
                if (fm.descent != descent || fm.bottom != bottom) {
                    fm.descent = (int) (fm.descent + lineSpacing);
                    fm.bottom = (int) (fm.bottom + lineSpacing);
                }
                if (index >= maxLines || end >= length) {
                    fm.descent = (int) (fm.descent - lineSpacing);
                    fm.bottom = (int) (fm.bottom - lineSpacing);
                    index = 0;
                }
            }
        };
    }

    /**
     * For center or top alignment, returns the larger of two heights: the tallest valid image
     * height (dp converted to px) and the absolute ascent of the segment with the largest text
     * size. Returns 0 for bottom alignment or when no segment qualifies.
     */
    private static int arrayMaxHeight(Context context, JSONArray srcArray, int textSizeDefault, int align) {
        int textSpanMaxHeight = 0;
        int maxHeight = 0;
        if (align == VERTICALA_CENTER || align == VERTICALA_TOP) {
            JSONObject markObject = null;
            double maxHeightAccount = 0;
            int maxTextSize = 0;
            for (int index = 0; index < srcArray.length(); index++) {
                JSONObject announceJson = srcArray.optJSONObject(index);
                if (announceJson == null) {
                    continue;
                }
                int type = optJsonInt(announceJson, RichTextKey.TYPE);
                if (type == TYPE_TEXT) {
                    // A segment with no size is compared at the default size, and ties keep the
                    // earlier segment. getTextPaint, however, reads only the segment's own size,
                    // so for such a segment the paint keeps TextPaint's default size.
                    int textSize = optJsonInt(announceJson, RichTextKey.TEXTSIZE) != 0 ? optJsonInt(announceJson, RichTextKey.TEXTSIZE) : textSizeDefault;
                    if (textSize > maxTextSize) {
                        maxTextSize = textSize;
                        markObject = announceJson;
                    }
                } else if (type == TYPE_IMAGE) {
                    double width = optJsonDouble(announceJson, RichTextKey.WIDTH);
                    double height = optJsonDouble(announceJson, RichTextKey.HEIGHT);
                    String url = optJsonString(announceJson, RichTextKey.URL);
                    // Only images given by url count here, not local image names. A missing width
                    // or height reads as NaN, which fails the > 0 test.
                    if (!isEmpty(url) && width > 0 && height > 0) {
                        if (height > maxHeightAccount) {
                            maxHeightAccount = height;
                        }
                    }

                }

            }
            if (maxHeightAccount > 0) {
                maxHeight = dip2px(context, (float) maxHeightAccount);
            }
            if (markObject != null) {
                TextPaint textPaint = getTextPaint(context, markObject);
                // ascent() is negative (above the baseline), so its absolute value is the height
                // above the baseline.
                textSpanMaxHeight = Math.abs((int) textPaint.ascent());
                maxHeight = Math.max(textSpanMaxHeight, maxHeight);
            }
        }
        return maxHeight;
    }

    /**
     * Builds each object element as a segment and appends them in order. A single non-object
     * element anywhere discards all work done so far and returns the whole raw targetString. For
     * example, [{"text":"a"},"b"] shows the JSON text itself.
     */
    public static SpannableStringBuilder arrayParseSpannable(Context context, String targetString, JSONArray srcArray, int textSizeDefault, int align, TextUpdateListener drawableTextUpdateListenerImp, boolean adaptModel, boolean boldFontModel) {
        SpannableStringBuilder resultStringBuilder = new SpannableStringBuilder();
        //图片最大高度
        int maxHeight = arrayMaxHeight(context, srcArray, textSizeDefault, align);
        for (int index = 0; index < srcArray.length(); index++) {
            if (srcArray.opt(index) instanceof JSONObject) {
                JSONObject announceJson = srcArray.optJSONObject(index);
                SpannableStringBuilder stringBuilder = parseSpannable(context, targetString, announceJson, textSizeDefault, maxHeight, align, drawableTextUpdateListenerImp, adaptModel, boldFontModel);
                if (stringBuilder != null) {
                    resultStringBuilder.append(stringBuilder);
                }
            } else {
                resultStringBuilder = new SpannableStringBuilder(targetString);
                break;
            }
        }
        return resultStringBuilder;
    }

    /**
     * A null segment yields the raw targetString. Image and HTML segments ignore the text-size and
     * adapt arguments.
     */
    public static SpannableStringBuilder parseSpannable(Context context, String targetString, JSONObject srcJson, int textSizeDefault, int maxHeight, int verticalAligment, TextUpdateListener drawableTextUpdateListenerImp, boolean adaptModel, boolean boldFontModel) {
        SpannableStringBuilder stringBuilder;
        if (srcJson != null) {
            int type = optJsonInt(srcJson, RichTextKey.TYPE);
            if (type == TYPE_IMAGE) {
                stringBuilder = imageParseSpannable(context, srcJson, maxHeight, verticalAligment,drawableTextUpdateListenerImp);
            } else if (type == TYPE_HTML) {
                stringBuilder = htmlParseSpannable(srcJson);
            } else {
                stringBuilder = stringParseSpannable(context, srcJson, textSizeDefault, maxHeight, verticalAligment, adaptModel, boldFontModel);
            }
        } else {
            stringBuilder = new SpannableStringBuilder(targetString);
        }

        return stringBuilder;
    }

    /**
     * Changes the style only when the helper's needHandleBoldFontStyle flag is set and adaptModel
     * is true. In that case BOLD becomes NORMAL and BOLD_ITALIC becomes ITALIC; all other styles
     * pass through.
     */
    public static int changeStyle(int fontStyle, boolean adaptModel) {
        int style = fontStyle;
        if (RichTextHelper.getInstance().needHandleBoldFontStyle && adaptModel) {
            if (fontStyle == Typeface.BOLD) {
                style = Typeface.NORMAL;
            } else if (fontStyle == Typeface.BOLD_ITALIC) {
                style = Typeface.ITALIC;
            }
        }
        return style;
    }

    /**
     * In adapt mode the spacing is scaled by 0.8, so 10 becomes 8. Otherwise it is returned
     * unchanged.
     */
    public static float changeLineSpacing(float lingSpacing, boolean adaptModel) {
        float lineSpacing = lingSpacing;
        if (adaptModel) {
            lineSpacing = lingSpacing * ADAPT_SPACING_SCALE;
        }
        return lineSpacing;
    }

    /**
     * In adapt mode, sizes above 15 lose 2 and sizes from 3 to 15 lose 1: 16 becomes 14, and 15
     * becomes 14. Sizes of 2 or less, including 0 (meaning no size), are unchanged.
     */
    public static int getAdaptedTextSize(int textSizeDefault, boolean adaptModel) {
        int textSize = textSizeDefault;
        if (adaptModel && textSizeDefault > 2) {
            if (textSizeDefault > ADAPT_TEXT_SIZE) {
                textSize = textSizeDefault - 2;
            } else {
                textSize = textSizeDefault - 1;
            }
        }
        return textSize;
    }

    /**
     * Builds a paint only for measuring a segment's ascent. The size is set only when the
     * segment's own size is nonzero, and a fractional size is truncated by the int read.
     */
    protected static TextPaint getTextPaint(Context context, JSONObject text) {
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        float textSize = optJsonInt(text, RichTextKey.TEXTSIZE);
        if (textSize != 0) {
            textPaint.setTextSize(dip2px(context, textSize));
        }
        String textStyle = optJsonString(text, RichTextKey.TEXTSTYLE);

        if (typefaceStyleMap.containsKey(textStyle)) {
            textPaint.setTypeface(Typeface.defaultFromStyle(typefaceStyleMap.get(textStyle)));
        }
        return textPaint;
    }

    /**
     * Builds one text segment. The segment's own size, adapted, decides whether an
     * AbsoluteSizeSpan is added; when it is 0, the view's default size applies.
     */
    private static SpannableStringBuilder stringParseSpannable(Context context, JSONObject announceJson, int textSizeDefault, int maxHeight, int verticalAligment, boolean adaptModel, boolean boldFontModel) {
        SpannableStringBuilder spannanbleString = null;

        String text = optJsonString(announceJson, RichTextKey.TEXT);
        spannanbleString = new SpannableStringBuilder(!isEmpty(text) ? text.toString() : "");

        int textSize = getAdaptedTextSize(optJsonInt(announceJson, RichTextKey.TEXTSIZE), adaptModel);

        if (starTypeface == null && context != null) {
            try {
                starTypeface = Typeface.createFromAsset(context.getAssets(), "icon-font.ttf");
                typefaceMap.put("icon-font", starTypeface);
            } catch (Exception error) {
                NovaCodeLog.e(RichTextUtils.class, "icon font init error " + error);
            }
        }

        // Kerning puts a non-breaking space after every character except the last and scales each
        // one to spaceInterval * 4.5 / size. The size used is the segment size, falling back to
        // the default and then to 14. For example, kerning 2 at size 14 gives a scale of about
        // 0.64.
        int spaceInterval = optJsonInt(announceJson, RichTextKey.KERNING);
        if (spaceInterval != 0) {
            int textViewSize = textSizeDefault != 0 ? textSizeDefault : 14;
            textViewSize = textSize != 0 ? textSize : textViewSize;

            float spaceScale = 4.5f / textViewSize;
            StringBuilder textBuilder = new StringBuilder();
            for (int i = 0; i < text.length(); i++) {
                textBuilder.append(text.charAt(i));
                if (i < text.length() - 1) {
                    textBuilder.append(SBC_SPACE);
                }
            }

            // This replaces the builder, so it must happen before any other span is set. Every
            // later span then covers the spaced text.
            spannanbleString = new SpannableStringBuilder(textBuilder.toString());

            // Scale every inserted non-breaking space to produce the letter spacing
            if (textBuilder.toString().length() > 1) {
                // After interleaving, the spaces sit at the odd indices 1, 3, 5 and so on.
                // Stepping by 2 from index 1 hits only those spaces.
                for (int i = 1; i < textBuilder.toString().length(); i += 2) {
                    spannanbleString.setSpan(new ScaleXSpan(spaceInterval * spaceScale), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        String hyperLink = optJsonString(announceJson, RichTextKey.LINK);
        String linkAction = optJsonString(announceJson, RichTextKey.LINKACTION);
        // A link span is added when either the link or the link action is present. Both values are
        // passed to the span as read, even if one is empty.
        if (!isEmpty(hyperLink) || !isEmpty(linkAction)) {
            spannanbleString.setSpan(new LinkActionSpan(hyperLink, linkAction), 0, spannanbleString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (textSize != 0) {
            spannanbleString.setSpan(new AbsoluteSizeSpan(dip2px(context, textSize)), 0, spannanbleString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (maxHeight != 0) {
            spannanbleString.setSpan(new VerticalAlignmentSpan(maxHeight, verticalAligment), 0, spannanbleString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }


        String fontName = optJsonString(announceJson, RichTextKey.FONTNAME);

        // A missing font name reads as "". It matches only when a "icon-font" entry exists, which
        // depends on the asset having loaded.
        if (typefaceMap.containsKey(fontName)) {
            spannanbleString.setSpan(new CustomTypefaceSpan("", typefaceMap.get(fontName)), 0, spannanbleString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }


        String textColor = optJsonString(announceJson, RichTextKey.TEXTCOLOR);
        if (!isEmpty(textColor)) {
            try {
                // Color.parseColor throws on a malformed string. The exception is caught and the
                // segment keeps no foreground color.
                spannanbleString.setSpan(new ForegroundColorSpan(Color.parseColor(textColor)), 0, spannanbleString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String backgroundColor = optJsonString(announceJson, RichTextKey.BACKGROUNDCOLOR);
        if (!isEmpty(backgroundColor)) {
            try {
                spannanbleString.setSpan(new BackgroundColorSpan(Color.parseColor(backgroundColor)), 0, spannanbleString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String textStyle = optJsonString(announceJson, RichTextKey.TEXTSTYLE);
        if (typefaceStyleMap.containsKey(textStyle)) {
            int style = typefaceStyleMap.get(textStyle);
            // The style passes through changeStyle, so in adapt or bold-font mode with the helper
            // flag set, bold is dropped from the segment too.
            spannanbleString.setSpan(new StyleSpan(changeStyle(style, adaptModel || boldFontModel)), 0, spannanbleString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // An explicit false adds a CharacterStyle that turns strike-through off in the paint,
        // which overrides a strike-through already set on that paint. A missing key adds nothing.
        if (hasKey(announceJson, RichTextKey.STRIKETHROUGH)) {
            if (optJsonBoolean(announceJson, RichTextKey.STRIKETHROUGH)) {
                spannanbleString.setSpan(new StrikethroughSpan(), 0, spannanbleString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                CharacterStyle unableStrikethroughSpan = new CharacterStyle() {
                    @Override
                    public void updateDrawState(TextPaint tp) {
                        tp.setStrikeThruText(false);
                    }
                };
                spannanbleString.setSpan(unableStrikethroughSpan, 0, spannanbleString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        // Same rule as strike-through: true adds an underline, an explicit false clears it in the
        // paint, and a missing key adds nothing.
        if (hasKey(announceJson, RichTextKey.UNDERLINE)) {
            if (optJsonBoolean(announceJson, RichTextKey.UNDERLINE)) {
                spannanbleString.setSpan(new UnderlineSpan(), 0, spannanbleString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                CharacterStyle unableUnderlineSpan = new CharacterStyle() {
                    @Override
                    public void updateDrawState(TextPaint tp) {
                        tp.setUnderlineText(false);
                    }
                };
                spannanbleString.setSpan(unableUnderlineSpan, 0, spannanbleString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return spannanbleString;
    }

    /**
     * The image source string itself becomes the placeholder text that the image span covers, and
     * a local image name wins over a url. Only url images get the update listener. Without a
     * source or without positive sizes, no span is added, so the name or url shows as plain text,
     * or nothing shows when both are empty.
     */
    private static SpannableStringBuilder imageParseSpannable(Context context, JSONObject announceJson, int maxHeight, int verticalAligment, TextUpdateListener drawableTextUpdateListenerImp) {
        SpannableStringBuilder spannanbleString = null;

        double width = optJsonDouble(announceJson, RichTextKey.WIDTH);
        double height = optJsonDouble(announceJson, RichTextKey.HEIGHT);

        String imageName = optJsonString(announceJson, RichTextKey.IMAGENAME);
        String url = optJsonString(announceJson, RichTextKey.URL);

        // 0: local image name, 1: remote url, 2: none
        String imageSource = "";
        int sourceType = 2;
        if (!isEmpty(imageName)) {
            sourceType = 0;
            imageSource = imageName;
        } else if (!isEmpty(url)) {
            sourceType = 1;
            imageSource = url;
        }

        spannanbleString = new SpannableStringBuilder(imageSource);

        if (sourceType != 2 && width > 0 && height > 0) {
            if (sourceType == 1) {
                spannanbleString.setSpan(new DPImageSpan(context, imageSource, dip2px(context, (float) width), dip2px(context, (float) height), maxHeight, verticalAligment, drawableTextUpdateListenerImp), 0, spannanbleString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                spannanbleString.setSpan(new DPImageSpan(context, imageSource, dip2px(context, (float) width), dip2px(context, (float) height), maxHeight, verticalAligment), 0, spannanbleString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            String hyperLink = optJsonString(announceJson, RichTextKey.LINK);
            String linkAction = optJsonString(announceJson, RichTextKey.LINKACTION);
            if (!isEmpty(hyperLink) || !isEmpty(linkAction)) {
                spannanbleString.setSpan(new LinkActionSpan(hyperLink, linkAction), 0, spannanbleString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // This size is used as it is, without the adapt reduction that text segments get.
            int textSize = optJsonInt(announceJson, RichTextKey.TEXTSIZE);
            if (textSize != 0) {
                spannanbleString.setSpan(new AbsoluteSizeSpan(dip2px(context, textSize)), 0, spannanbleString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return spannanbleString;
    }

    /**
     * The segment text is rendered with Html.fromHtml. A missing text key reads as "", which gives
     * an empty result.
     */
    private static SpannableStringBuilder htmlParseSpannable(JSONObject announceJson) {
        SpannableStringBuilder spannanbleString = null;

        String text = optJsonString(announceJson, RichTextKey.TEXT);

        spannanbleString = new SpannableStringBuilder(Html.fromHtml(text));
        return spannanbleString;
    }


    public static boolean isEmpty(CharSequence string) {
        return TextUtils.isEmpty(string);
    }

    /**
     * Checks the key first and then its legacy alias from RichTextKey.keyMaps. The JSONObject must
     * not be null. The opt helpers below follow the same lookup order.
     */
    public static boolean hasKey(JSONObject jsonObject, String key) {
        boolean result = false;
        if (jsonObject.has(key)) {
            result = true;
        } else {
            String oldKey = RichTextKey.keyMaps.get(key);
            if (oldKey != null) {
                result = jsonObject.has(oldKey);
            }
        }
        return result;
    }

    /**
     * Returns null when neither the key nor its alias exists.
     */
    public static Object optJsonObject(JSONObject jsonObject, String key) {
        Object object = null;
        if (jsonObject.has(key)) {
            object = jsonObject.opt(key);
        } else {
            String oldKey = RichTextKey.keyMaps.get(key);
            if (oldKey != null) {
                object = jsonObject.opt(oldKey);
            }
        }
        return object;
    }

    /**
     * Returns "" when neither the key nor its alias exists.
     */
    public static String optJsonString(JSONObject jsonObject, String key) {
        String result = "";
        if (jsonObject.has(key)) {
            result = jsonObject.optString(key);
        } else {
            String oldKey = RichTextKey.keyMaps.get(key);
            if (oldKey != null) {
                result = jsonObject.optString(oldKey);
            }
        }
        return result;
    }

    /**
     * Returns 0 when neither key exists. Because of this, callers treat 0 as "not set".
     */
    public static int optJsonInt(JSONObject jsonObject, String key) {
        int result = 0;
        if (jsonObject.has(key)) {
            result = jsonObject.optInt(key);
        } else {
            String oldKey = RichTextKey.keyMaps.get(key);
            if (oldKey != null) {
                result = jsonObject.optInt(oldKey);
            }
        }
        return result;
    }

    /**
     * Returns NaN rather than 0 when neither key exists, so callers can tell a missing value apart
     * from 0 by using isNaN or a > 0 test.
     */
    public static double optJsonDouble(JSONObject jsonObject, String key) {
        double result = Double.NaN;
        if (jsonObject.has(key)) {
            result = jsonObject.optDouble(key);
        } else {
            String oldKey = RichTextKey.keyMaps.get(key);
            if (oldKey != null) {
                result = jsonObject.optDouble(oldKey);
            }
        }
        return result;
    }

    /**
     * Returns false when neither key exists. This is why callers check hasKey first when they need
     * to tell a missing value from an explicit false.
     */
    public static boolean optJsonBoolean(JSONObject jsonObject, String key) {
        boolean result = false;
        if (jsonObject.has(key)) {
            result = jsonObject.optBoolean(key);
        } else {
            String oldKey = RichTextKey.keyMaps.get(key);
            if (oldKey != null) {
                result = jsonObject.optBoolean(oldKey);
            }
        }
        return result;
    }

    /**
     * Replaces each character with its mapping from numberMaps, or else from letterMaps, or keeps
     * it when neither map has it; digits win if a character is in both. The result is wrapped in a
     * JSON object with the icon-font name, ready for stringParseSpan. An empty input returns "".
     */
    public static String creatIconFontText(String srcText) {
        String targetString = "";
        if (!TextUtils.isEmpty(srcText)) {
            // Splitting on the empty pattern gives the text as one-character strings, which are
            // used as map keys.
            String[] makeUpArray = srcText.split("");
            for (int index = 0; index < makeUpArray.length; index++) {
                String makeUp = makeUpArray[index];

                String number = RichTextKey.numberMaps.get(makeUp);
                String english = RichTextKey.letterMaps.get(makeUp);
                if (number != null || english != null) {
                    targetString += number != null ? number : english;
                } else {
                    targetString += makeUp;
                }
            }

            JSONObject object = new JSONObject();

            try {
                object.put(RichTextKey.FONTNAME, "icon-font");
                object.put(RichTextKey.TEXT, targetString);
            } catch (Exception e) {
            }

            targetString = object.toString();
        }

        return targetString;
    }

    /**
     * Converts dp to px, rounding half up for non-negative values. For example, 10 dp at density
     * 2.75 gives 27.5 + 0.5, which is 28. With no Context the value is only truncated, and with no
     * display metrics a density of 3 is assumed.
     */
    public static int dip2px(Context context, float dpValue) {
        if (context == null) {
            return (int) dpValue;
        }

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        if (dm == null) {
            return (int) (dpValue * 3 + 0.5f);
        }

        float density = dm.density;
        return (int) (dpValue * density + 0.5f);
    }

    /**
     * The inverse of dip2px, with the same fallbacks. For example, 42 px at density 3 gives 14.5,
     * which truncates to 14.
     */
    public static int px2dip(Context context, float pxValue) {
        if (context == null) {
            return (int) pxValue;
        }

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        if (dm == null) {
            return (int) (pxValue / 3 + 0.5f);
        }

        float density = dm.density;
        return (int) (pxValue / density + 0.5f);
    }

}
