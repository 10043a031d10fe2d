/*
 * Turns a raw message string into styled text for a TextView. The string is parsed as HTML only
 * when it holds an opening a tag, so plain text keeps its characters; then every sticker tag in
 * the result is matched and, where EmojiManager maps it to an asset that decodes, covered by an
 * ImageSpan showing a square bitmap. A failure at any step leaves the tag as text.
 */
package com.dianping.parrot.kit.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.dianping.parrot.kit.commons.EmojiManager;

import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Renders message text: html <a> tags become links, and sticker tags "[MTname]" become the sticker
 * images of EmojiManager (tags without an image stay text).
 */
public class MoonUtils {

    /**
     * Matches [MT, then one or more characters that are not square brackets, then ]; an empty tag
     * [MT] does not match.
     */
    private static final Pattern STICKER_TAG = Pattern.compile("\\[MT[^\\[\\]]+\\]");
    private static final Pattern A_TAG = Pattern.compile("<a\\s", Pattern.CASE_INSENSITIVE);

    /**
     * @param scale sticker size in pixels; 0 keeps the text line height
     */
    public static void identifyFaceExpressionAndATags(Context context, TextView textView, String value, int scale) {
        if (textView == null) {
            return;
        }
        if (value == null) {
            textView.setText("");
            return;
        }
        // Html.fromHtml also strips other tags and decodes entities, so it is applied only when a
        // link is present.
        CharSequence text = A_TAG.matcher(value).find() ? Html.fromHtml(value) : value;
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        Matcher matcher = STICKER_TAG.matcher(builder);
        // With scale 0 and a 40px line height, stickers come out 48px square.
        int size = scale > 0 ? scale : (int) (textView.getLineHeight() * 1.2f);
        while (matcher.find()) {
            Drawable drawable = stickerDrawable(context, matcher.group(), size);
            if (drawable != null) {
                // The image is drawn over the tag's characters, which stay in the buffer
                // underneath.
                builder.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(builder);
    }

    private static Drawable stickerDrawable(Context context, String tag, int size) {
        String path = EmojiManager.getStickerPath(tag);
        if (context == null || path == null) {
            return null;
        }
        try {
            InputStream in = context.getAssets().open(path);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            // decodeStream returns null for data it cannot decode; the tag then stays text.
            if (bitmap == null) {
                return null;
            }
            Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
            // ImageSpan draws the drawable at its bounds, so these bounds fix the sticker's drawn
            // size.
            drawable.setBounds(0, 0, size, size);
            return drawable;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Opens a url in the app's web container.
     */
    public static class TitansIntentUtils {
        public static void startActivity(Context context, String url) {
            // Forwards to the app's own class of the same name.
            com.dianping.utils.TitansIntentUtils.startActivity(context, url);
        }
    }
}
