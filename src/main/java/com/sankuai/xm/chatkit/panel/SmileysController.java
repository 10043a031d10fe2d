/*
 * Abstract base for controllers that receive small and big smiley callbacks. Subclasses must say
 * whether to bind the input field and which sets to show. The three map getters return null unless
 * overridden to supply per-set parsers or styles.
 */
package com.sankuai.xm.chatkit.panel;

import android.content.Context;

import com.sankuai.xm.chatkit.panel.entity.Smileys;

import java.util.List;
import java.util.Map;

/**
 * 表情控制器基类
 */
public abstract class SmileysController extends Controller implements SmallSmileysPanel.OnSmileySelectListener, BigSmileysPanel.OnSmileyClickListener, BigSmileysPanel.OnSmileyLongClickListener {

    public SmileysController(Context context) {
        super(context);
    }

    protected Map<Smileys, SmileyParser> getSmallSmileysParsers() {
        return null;
    }

    protected Map<Smileys, SmallSmileysPanel.SmileysStyle> getSmallSmileysStyles() {
        return null;
    }

    protected Map<Smileys, BigSmileysPanel.SmileysStyle> getBigSmileysStyles() {
        return null;
    }

    /**
     * 是否自动绑定输入框
     */
    protected abstract boolean autoBindEdit();

    /**
     * 返回当前配置的表情包
     */
    public abstract List<Smileys> getSmileysList();
}
