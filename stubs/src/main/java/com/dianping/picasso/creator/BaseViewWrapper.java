// Stand-in for the Picasso view renderer's wrapper: makes and updates the native view of one view
// type from its model, and binds the model's actions to it.
package com.dianping.picasso.creator;

import android.content.Context;
import android.view.View;

import com.dianping.jscore.model.DecodingFactory;
import com.dianping.picasso.PicassoView;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picassocontroller.vc.PCSHost;
import com.dianping.picassocontroller.vc.PCSHostManager;
import com.dianping.picassocontroller.vc.PicassoVCHost;

import org.json.JSONObject;

import java.util.WeakHashMap;

public abstract class BaseViewWrapper<V extends View, M extends PicassoModel> {

    private final WeakHashMap<View, PicassoModel> lastModels = new WeakHashMap<>();

    public abstract V createView(Context context);

    public abstract void updateView(V view, PicassoView picassoView, M model, M lastModel);

    /** The decoder of this type's models. */
    public DecodingFactory<M> getDecodingFactory() {
        return (DecodingFactory<M>) PicassoModel.PICASSO_DECODER;
    }

    /** The child models painted inside this view; null for none. */
    public PicassoModel[] getSubModels(M model) {
        return null;
    }

    /** Whether a decoded model is of the class this wrapper draws. */
    public boolean accepts(PicassoModel model) {
        Object sample = getDecodingFactory().createInstance();
        return sample != null && sample.getClass().isInstance(model);
    }

    /** Updates the view and binds the model's actions in place of those of the model it showed. */
    public void refreshView(V view, M model, PicassoView picassoView) {
        M lastModel = (M) lastModels.get(view);
        lastModels.put(view, model);
        if (lastModel != null) {
            unbindActions(view, lastModel);
        }
        updateView(view, picassoView, model, lastModel);
        if (model.actions != null) {
            for (String action : model.actions) {
                bindAction(view, model, action);
            }
        }
    }

    /** Binds one action of the model; returns whether the action is known. */
    protected boolean bindAction(V view, M model, String action) {
        return bindClickAction(view, model, action);
    }

    protected void unbindActions(V view, M model) {
        view.setOnClickListener(null);
        view.setClickable(false);
    }

    /** Binds the "click" action: a tap sends it to the script. */
    protected boolean bindClickAction(V view, final M model, final String action) {
        if (!"click".equals(action)) {
            return false;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callAction(model, action, null);
            }
        });
        return true;
    }

    /** Sends an action of the model's view to its host's script. */
    protected void callAction(M model, String action, JSONObject args) {
        PCSHost host = PCSHostManager.getHost(model.hostId);
        if (host instanceof PicassoVCHost) {
            ((PicassoVCHost) host).dispatchAction(model.viewId, action, args);
        }
    }
}
