/*
 * Supplies smiley tabs to the SmileysController base from a given list, from a SmileyCenter's
 * list, or from a process-wide default center. The default center is built once and holds one
 * small text-emoji set and one big set. Big-smiley clicks go to the optional Callback, while small
 * selections and delete do nothing and long clicks are not consumed. Whether the edit box is bound
 * automatically is read from Config.
 */
package com.sankuai.xm.chatkit.panel.controller;

import android.content.Context;

import com.sankuai.xm.chatkit.Config;
import com.sankuai.xm.chatkit.R;
import com.sankuai.xm.chatkit.panel.SmileyCenter;
import com.sankuai.xm.chatkit.panel.SmileysController;
import com.sankuai.xm.chatkit.panel.TabHostDetail;
import com.sankuai.xm.chatkit.panel.entity.Smileys;
import com.sankuai.xm.chatkit.panel.entity.SmileysSource;

import java.util.List;

/**
 * 默认的表情控制器
 */
public class DefaultSmileysController extends SmileysController {
    private List<Smileys> mSmileysList;
    private Callback mCallback;
    /**
     * Static, so the default center built by the first no-list instance is reused by every later
     * one.
     */
    private static SmileyCenter sSmileyCenter;

    public interface Callback {
        void onBigSmileyClicked(DefaultSmileysController controller, String extend, Smileys smileys);
    }

    public DefaultSmileysController(Context context) {
        super(context);
        loadDefaultSmileys();
    }

    public DefaultSmileysController(Context context, List<Smileys> smileysList) {
        super(context);
        mSmileysList = smileysList;
    }

    public DefaultSmileysController(Context context, SmileyCenter smileyCenter) {
        super(context);
        mSmileysList = smileyCenter.getSmileysList();
    }

    public DefaultSmileysController setCallback(Callback callback) {
        mCallback = callback;
        return this;
    }

    private void loadDefaultSmileys() {
        // Resources are loaded only on the first call; later calls just reuse the stored list.
        if (sSmileyCenter == null) {
            sSmileyCenter = new SmileyCenter(getContext());
            Smileys textSmileys = new Smileys();
            textSmileys.source = new SmileysSource.ResSource(getContext(), R.array.xmui_default_smiley_texts, R.array.xmui_default_smiley_icons);
            textSmileys.icon = getContext().getResources().getDrawable(R.drawable.xmui_ic_smileys_tab_emoji);
            // The text set is marked type 0 and the big set type 1.
            textSmileys.type = 0;
            sSmileyCenter.addSmallSmileys(textSmileys);

            Smileys bigSmileys1 = new Smileys();
            bigSmileys1.category = getContext().getString(R.string.xmui_smiley_xiaotuan);
            SmileysSource xiaotuanSource = new SmileysSource.ResSource(getContext(), R.array.xmui_xiaotuan_smiley_texts, R.array.xmui_xiaotuan_smiley_icons, R.array.xmui_xiaotuan_smiley_texts);

            bigSmileys1.source = xiaotuanSource;
            bigSmileys1.icon = getContext().getResources().getDrawable(R.drawable.xmui_ic_smileys_tab_xiaotuan);
            bigSmileys1.type = 1;
            bigSmileys1.extend = "png";
            sSmileyCenter.addBigSmileys(bigSmileys1.category, bigSmileys1);
        }
        mSmileysList = sSmileyCenter.getSmileysList();
    }

    @Override
    public List<Smileys> getSmileysList() {
        return mSmileysList;
    }

    @Override
    public void onSelectedSmallSmiley(CharSequence smallSmiley) {
    }

    @Override
    protected boolean autoBindEdit() {
        // True when no smiley tab detail is configured; otherwise the tab detail's isBindEditView
        // decides.
        return Config.get().getChatKitSendPanelConfig().getTabHostDetail(TabHostDetail.TabType.SMILEY) == null || Config.get().getChatKitSendPanelConfig().getTabHostDetail(TabHostDetail.TabType.SMILEY).isBindEditView();
    }

    @Override
    public void onClickedDel() {
    }

    @Override
    public void onBigSmileyClicked(String smiley, Smileys smileys) {
        if (mCallback != null) {
            mCallback.onBigSmileyClicked(this, smiley, smileys);
        }
    }

    @Override
    public boolean onBigSmileyLongClicked(String smiley, Smileys smileys) {
        // Returning false leaves the long click unconsumed.
        return false;
    }
}
