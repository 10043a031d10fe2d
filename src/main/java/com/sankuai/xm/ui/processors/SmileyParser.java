package com.sankuai.xm.ui.processors;

import android.content.Context;

import com.sankuai.xm.chatkit.panel.entity.Smileys;
import com.sankuai.xm.ui.sendpanel.SmileysCenter;

/**
 * The chat kit's smiley parser over all small smileys of SmileysCenter, shared by the session
 * screens. It also moves a cut position so that the cut never splits a smiley code.
 */
public class SmileyParser extends com.sankuai.xm.chatkit.panel.SmileyParser {

    private static SmileyParser sInstance;

    private SmileyParser(Context context, Smileys smileys) {
        super(context, smileys);
    }

    public static synchronized SmileyParser getInstance(Context context) {
        if (sInstance == null) {
            com.sankuai.xm.chatkit.panel.SmileyParser combination = SmileysCenter.get(context).getSmallSmileyCombinationParser();
            sInstance = new SmileyParser(context, combination == null ? null : combination.getSmileys());
        }
        return sInstance;
    }

    /**
     * Returns the length to cut text at: size, or the start of a smiley code that runs across
     * position size, so the kept part ends before that smiley. For example "ab[微笑]" with size 4
     * gives 2.
     */
    public int addSmileySpans(CharSequence text, int size) {
        Smileys smileys = getSmileys();
        if (text == null || smileys == null || smileys.source == null || smileys.source.getCodes() == null) {
            return size;
        }
        String s = text.toString();
        for (String code : smileys.source.getCodes()) {
            if (code == null || code.isEmpty()) {
                continue;
            }
            for (int i = s.indexOf(code); i >= 0 && i < size; i = s.indexOf(code, i + 1)) {
                if (i + code.length() > size) {
                    size = i;
                }
            }
        }
        return size;
    }
}
