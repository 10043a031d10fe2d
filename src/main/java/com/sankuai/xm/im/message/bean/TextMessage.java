/*
 * Holds a text message: the text, a short cipher type, and font styling given as a bold flag, font
 * name and font size, each with a plain getter and setter. The constructor sets the text type. The
 * font fields stay false, null and 0 until set, and nothing in this class applies the cipher type
 * to the text.
 */
package com.sankuai.xm.im.message.bean;

import com.sankuai.xm.im.IMConstant;

/**
 * 文本消息
 *
 */
public class TextMessage extends IMMessage {

    private String mText;       // 文本内容
    private short mCipherType;  // 加密类型
    private boolean mBold;      // 是否粗体
    private String mFontName;   // 字体名
    private int mFontSize;      // 字体大小

    public TextMessage() {
        setMsgType(IMConstant.Message.TYPE_TEXT);
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public short getCipherType() {
        return mCipherType;
    }

    public void setCipherType(short cipherType) {
        mCipherType = cipherType;
    }

    public boolean isBold() {
        return mBold;
    }

    public void setBold(boolean bold) {
        mBold = bold;
    }

    public String getFontName() {
        return mFontName;
    }

    public void setFontName(String fontName) {
        mFontName = fontName;
    }

    public int getFontSize() {
        return mFontSize;
    }

    public void setFontSize(int fontSize) {
        mFontSize = fontSize;
    }
}
