/*
 * Registers a chat function item under link name "Card" that, when selected, fetches a business
 * card through the chat presenter and sends it as a Picasso message. A selection reaches the
 * listener returned by getListener. That listener resolves the activity from its weak reference,
 * requires it to be an IView, and asks its presenter for the card. On a non-null card it builds a
 * JSON payload naming a script bundle, with the shop id as message body and a serialized
 * picassoData string holding imBaseInfo and the card's data. SendPicassoHelper then sends the
 * payload with this item's name and type.
 */
package com.dianping.communication.plugins.card;

import android.app.Activity;

import com.dianping.communication.R;
import com.dianping.communication.utils.SendPicassoHelper;
import com.dianping.models.BusinessCardDO;
import com.dianping.parrot.annotation.ExtraFunctionItem;
import com.dianping.parrot.kit.commons.callback.IFunctionSelectedListener;
import com.dianping.parrot.kit.commons.function.AFunction;
import com.dianping.parrot.kit.commons.interfaces.IFunction;
import com.dianping.parrot.kit.mvp.IChatPresenter;
import com.dianping.parrot.kit.mvp.IView;
import com.dianping.parrot.parrotlib.callback.ReceiveCallBack;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

@ExtraFunctionItem(linkName = "Card")
public class CardFunctionItem extends AFunction {

    public CardFunctionItem() {
        super("名片");
    }

    @Override
    public void setListener(final IFunctionSelectedListener listener) {

    }

    @Override
    public int getDefIconId() {
        return R.drawable.chatplug_button_card;
    }

    /**
     * The listener that getListener hands out; setListener does not replace it, so every selection
     * runs this code.
     */
    private IFunctionSelectedListener listener = new IFunctionSelectedListener() {
        @Override
        public void onFunctionSelected(IFunction functionItem, WeakReference<Activity> activity) {
            // The weak reference is cleared once the activity is gone; selection then does
            // nothing.
            if (activity == null || activity.get() == null) {
                return;
            }
            Activity act = activity.get();
            // Activities that are not IView are ignored, because the presenter can only be reached
            // through IView.
            if (act instanceof IView) {
                final IChatPresenter presenter = ((IView) act).getPresenter();
                if (presenter == null) {
                    return;
                }

                // The card arrives asynchronously; presenter and act are captured final so the
                // callback can still use them.
                presenter.getBusinessCard(new ReceiveCallBack<BusinessCardDO>() {
                    @Override
                    public void onReceive(BusinessCardDO businessCardDO) {
                        // A null card sends nothing.
                        if (businessCardDO != null) {
                            JSONObject object = new JSONObject();
                            try {
                                object.put("jsName", "MTAParrotPicassoJS/src/message/BusinessCardItem-bundle.js");
                                object.put("messageBody", presenter.getShopId());
                                JSONObject obj = new JSONObject();
                                JSONObject imBaseInfo = new JSONObject();
                                // selfId is the shop and peerId the user, the same imBaseInfo
                                // shape CardMessageTranslator builds on receive, so the script
                                // reads both sides alike.
                                imBaseInfo.put("selfId", presenter.getShopId());
                                imBaseInfo.put("peerId", presenter.getUserId());
                                obj.put("imBaseInfo", imBaseInfo);
                                // The card's JSON text is parsed back into an object so it nests
                                // as an object rather than as an escaped string.
                                obj.put("extraData", new JSONObject(businessCardDO.toJson()));
                                // picassoData holds the inner object as a string, not as a nested
                                // object.
                                object.put("picassoData", obj.toString());
                                // getName and getType resolve to this item's values, so the
                                // message goes out with type 1.
                                SendPicassoHelper.doSendMessage(object, (IView) act, getName(), getType(), act);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Errors are dropped and nothing is sent.
                    @Override
                    public void onReceiveError(String errorMsg) {

                    }
                });
            }
        }
    };

    @Override
    public IFunctionSelectedListener getListener() {
        return listener;
    }

    /**
     * Type 1 matches viewType "1" on CardViewHolder.
     */
    @Override
    public int getType() {
        return 1;
    }
}
