/*
 * Connects the generic smileys panel controller to the shared SmileysCenter. The controller is
 * built on that center and reads its small-smiley parsers and per-group styles from it. It also
 * acts as its own callback, so tapping a big smiley sends an emotion message to the session list
 * fragment.
 */
package com.sankuai.xm.ui.sendpanel;

import com.sankuai.xm.chatkit.panel.SmallSmileysPanel;
import com.sankuai.xm.chatkit.panel.SmileyParser;
import com.sankuai.xm.chatkit.panel.controller.DefaultSmileysController;
import com.sankuai.xm.chatkit.panel.entity.Smileys;
import com.sankuai.xm.chatkit.util.CollectionUtils;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.session.SessionActivity;
import com.sankuai.xm.ui.session.SessionFragment;
import com.sankuai.xm.ui.util.IMKitMessageUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IMSmileysController extends DefaultSmileysController implements DefaultSmileysController.Callback {

    private SessionActivity mActivity;

    public IMSmileysController(SessionActivity activity) {
        super(activity, SmileysCenter.get(activity));
        mActivity = activity;
        setCallback(this);
    }

    @Override
    protected Map<Smileys, SmileyParser> getSmallSmileysParsers() {
        return SmileysCenter.get(getContext()).getSmallParsers();
    }

    @Override
    protected Map<Smileys, SmallSmileysPanel.SmileysStyle> getSmallSmileysStyles() {
        // Returns null rather than an empty map when there are no small groups or none has a
        // style; for example, two groups where only one has a style give a one-entry map keyed by
        // that group.
        Map<Smileys, SmallSmileysPanel.SmileysStyle> smallSmileysStyles = null;
        List<SmileysCenter.SmallSmileyDetails> details = SmileysCenter.get(getContext()).getAllSmallSmileysDetails();
        if (!CollectionUtils.isEmpty(details)) {
            smallSmileysStyles = new HashMap<>();
            for (SmileysCenter.SmallSmileyDetails smallSmileyDetails : details) {
                if (smallSmileyDetails.style != null) {
                    smallSmileysStyles.put(smallSmileyDetails, smallSmileyDetails.style);
                }
            }
            if (smallSmileysStyles.isEmpty()) {
                smallSmileysStyles = null;
            }
        }
        return smallSmileysStyles;
    }

    @Override
    public void onBigSmileyClicked(DefaultSmileysController controller, String code, Smileys smileys) {
        // The group's category and extend, set when SmileysCenter loads big smileys, travel with
        // the tapped code into the message.
        IMMessage message = IMKitMessageUtils.createEmotionMessage(smileys.category, smileys.extend, code);
        // If the list fragment isn't found, the message is built but never sent.
        SessionFragment fragment = (SessionFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.list);
        if (fragment != null) {
            fragment.sendMessage(message, false);
        }
    }
}
