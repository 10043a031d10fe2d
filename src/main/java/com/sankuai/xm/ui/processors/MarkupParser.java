package com.sankuai.xm.ui.processors;

import android.content.Context;

/**
 * The chat kit's markup parser (link markup, links, smileys) shared by the UI screens, with the
 * small smileys of the UI's smiley parser.
 */
public class MarkupParser extends com.sankuai.xm.chatkit.msg.processor.text.MarkupParser {

    private static MarkupParser sInstance;

    private MarkupParser(SmileyParser smileyParser) {
        super(smileyParser);
    }

    /**
     * The one shared parser; link colour and underline stay as the last caller set them.
     */
    public static synchronized MarkupParser getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MarkupParser(SmileyParser.getInstance(context));
        }
        return sInstance;
    }
}
