/*
 * Tab host that shows one radio-button tab per smiley set and, below the tabs, the panel for the
 * checked set. show builds the tabs and checks the first, which triggers onCheckedChanged. That
 * method builds a small or big panel, depending on the set's type, the first time a set is
 * selected, and caches it by tab id. Listeners, styles and parsers are copied into a panel only
 * when it is built, so set them before show.
 */
package com.sankuai.xm.chatkit.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sankuai.xm.chatkit.R;
import com.sankuai.xm.chatkit.panel.entity.Smileys;
import com.sankuai.xm.chatkit.util.CollectionUtils;
import com.sankuai.xm.chatkit.util.ViewUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmileysTabHost extends BaseTabHost<List<Smileys>> implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup mRadioGroup;
    private FrameLayout mSmileysContainer; // 表情View的容器

    /**
     * Keys are tab ids, starting at 10, in list order.
     */
    private Map<Integer, Smileys> mSmileysSet = new HashMap<>(); // 每个表情的id与表情的映射
    /**
     * Panels built so far, reused when their tab is checked again.
     */
    private Map<Integer, View> mSmileysView = new HashMap<>(); // 记录每个表情的SmileyPanel

    // smallSmiley
    private SmallSmileysPanel.OnSmileySelectListener mOnSmallSmileySelectListener;
    private Map<Smileys, SmallSmileysPanel.SmileysStyle> mSmallSmileyStyles;
    /**
     * Parser per small set; a set with no entry gets a new default parser.
     */
    private Map<Smileys, SmileyParser> mSmallSmileyParsers;

    // bigSmiley paras
    private BigSmileysPanel.OnSmileyClickListener mOnBigSmileyClickListener;
    private BigSmileysPanel.OnSmileyLongClickListener mOnBigSmileyLongClickListener;
    private Map<Smileys, BigSmileysPanel.SmileysStyle> mBigSmileyStyles;


    public SmileysTabHost(Context context) {
        super(context);
        init();
    }

    public SmileysTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SmileysTabHost(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

/*
 * Start of Smiley Sets 表情套数据初始和功能配置
 */

    @Override
    public void show(List<Smileys> smileysList) {
        // A null or empty list adds no tabs and checks nothing.
        if (CollectionUtils.isEmpty(smileysList)) {
            return;
        }
        int id = 10; // 设置每个子项RadioButton的id，第一项id,并且自增
        int checkedId = id; // 缺省选中第一项
        for (Smileys smileys : smileysList) {
            RadioButton tab = (RadioButton) inflate(getContext(), R.layout.xmui_smiley_container_tab_button, null);
            tab.setId(id);
            tab.setCompoundDrawablesWithIntrinsicBounds(smileys.icon, null, null, null);
            mRadioGroup.addView(tab, getResources().getDimensionPixelSize(R.dimen.xmui_smileys_container_tab_width), ViewGroup.LayoutParams.MATCH_PARENT);

            // 一条灰色的分隔条
            View view = new View(getContext());
            view.setBackgroundColor(0xffdddddd);
            // The divider is 1 pixel wide and full height.
            mRadioGroup.addView(view, 1, ViewGroup.LayoutParams.MATCH_PARENT);

            // With three sets, the ids are 10, 11 and 12.
            mSmileysSet.put(id, smileys);
            id++;
        }

        // Registered before check, so checking the first tab builds its panel right away.
        mRadioGroup.setOnCheckedChangeListener(this);
        mRadioGroup.check(checkedId);
    }

    public void show(SmileyCenter smileyCenter) {
        // Small sets come first in the tabs, then big ones.
        show(smileyCenter.getSmileysList());
    }

    public void setOnSmallSmileySelectListener(SmallSmileysPanel.OnSmileySelectListener listener) {
        mOnSmallSmileySelectListener = listener;
    }

    public void setSmallSmileyStyles(Map<Smileys, SmallSmileysPanel.SmileysStyle> styles) {
        mSmallSmileyStyles = styles;
    }

    public void setSmallSmileyParser(Map<Smileys, SmileyParser> parsers) {
        mSmallSmileyParsers = parsers;
    }

    public void setOnBigSmileyClickListener(BigSmileysPanel.OnSmileyClickListener listener) {
        mOnBigSmileyClickListener = listener;
    }

    public void setOnBigSmileyLongClickListener(BigSmileysPanel.OnSmileyLongClickListener listener) {
        mOnBigSmileyLongClickListener = listener;
    }

    public void setBigSmileyStyles(Map<Smileys, BigSmileysPanel.SmileysStyle> styles) {
        mBigSmileyStyles = styles;
    }


/*
 * End of Smiley Sets 表情套数据初始和功能配置
 */

/*
 * Start of Smiley Views 切换表情套对应的SmileyPanel
 */


    private void init() {
        setBackgroundColor(getResources().getColor(R.color.xmui_smiley_pannel_bg));
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.xmui_smileys_tab_host, this, true);
        mRadioGroup = (RadioGroup) findViewById(R.id.tab);
        mSmileysContainer = (FrameLayout) findViewById(R.id.smileys_layout);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // 加载checkedId对应的面板
        Smileys smileys = mSmileysSet.get(checkedId); // 选中的表情

        // Removes the previous panel so only one is attached at a time. Cached panels are
        // detached, not destroyed.
        ViewUtils.removeChildrenIfHave(mSmileysContainer);
        View panel = mSmileysView.get(checkedId);
        if (panel == null) {

            // SmileyCenter stamps type 0 on small sets; any other value gets a big panel.
            if (smileys.type == 0) { // 小表情
                SmallSmileysPanel smileysView = new SmallSmileysPanel(getContext());
                smileysView.setOnSmileySelectListener(mOnSmallSmileySelectListener);
                // The field is passed only when the panel is first built, so later changes do not
                // reach a cached panel.
                smileysView.bindEditText(mBindEditText);
                // A missing map or entry passes null, so the panel uses its defaults.
                smileysView.setSmileysStyle(mSmallSmileyStyles == null ? null : mSmallSmileyStyles.get(smileys));
                SmileyParser parser = mSmallSmileyParsers != null ? mSmallSmileyParsers.get(smileys) : null;
                smileysView.showSmileys(parser == null ? new SmileyParser(getContext(), smileys) : parser);
                panel = smileysView;

            } else {
                BigSmileysPanel smileysView = new BigSmileysPanel(getContext());
                smileysView.setOnSmileyClickListener(mOnBigSmileyClickListener);
                smileysView.setOnSmileyLongClickListener(mOnBigSmileyLongClickListener);
                smileysView.setSmileyStyle(mBigSmileyStyles != null ? mBigSmileyStyles.get(smileys) : null);
                smileysView.showSmileys(smileys);
                panel = smileysView;
            }
            // Cached so that switching back reuses the same panel instead of rebuilding it.
            mSmileysView.put(checkedId, panel);
        }
        mSmileysContainer.addView(panel);
    }

/*
 * End of Smiley Views 切换表情套对应的SmileyPanel
 */

}
