/*
 * Script calls run on the JS thread and view work runs on the UI thread. render and layoutChildVC
 * call the script's layout on the JS thread, decode the returned Value into a PicassoModel, and
 * post the painting to the UI thread. Child controllers are tracked by integer vcId in two sparse
 * arrays, which dismissChildVC empties together. The main model is painted only once
 * setPicassoView (or onCreateView, which calls it) has set a view; until then a render updates
 * mLastPModel but paints nothing.
 */
package com.dianping.picassocontroller.vc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.jscore.Value;
import com.dianping.jscore.model.ArchiveException;
import com.dianping.picasso.R;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.PicassoView;
import com.dianping.picasso.model.GroupModel;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picasso.model.PicassoValue;
import com.dianping.picassocontroller.statis.IPicassoStatis;
import com.dianping.picassocontroller.widget.INavBar;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A controller script with its own view: the script computes a view model with its "layout"
 * method, which the host paints into its PicassoView on the UI thread. Lifecycle calls go to the
 * script's onLoad, onAppear, onDisappear and onDestroy; view actions to its dispatchAction.
 */
public class PicassoVCHost extends PCSHostWrapper {

    public interface ActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public interface RenderListener {
        void onRenderFinished();
    }

    public interface ChildVCDismissHandler {
        void dismiss(PicassoView childView);
    }

    public interface ComputerCompleteListener {
        void onComputerCompleteListener(boolean success, String error);
    }

    public interface onReceiveMsgListener {
        void onReceiveMsg(JSONObject msg);
    }

    /**
     * Written on the JS thread by each render, including results that are not painted because they
     * are null models.
     */
    public PicassoModel mLastPModel;
    private PicassoView picassoView;
    private IPicassoStatis picassoStatisManager;
    private boolean compatMode;
    /**
     * Set by getSizeToFit and cleared only by flushSizeToFitCache.
     */
    private boolean needReLayout;
    private onReceiveMsgListener receiveMsgListener;
    private final ArrayList<ActivityResultListener> activityResultListeners = new ArrayList<>();
    /**
     * Keyed by vcId. layoutChildVC writes it on its caller's thread, while dismissChildVC reads
     * and clears it on the UI thread.
     */
    private final SparseArray<PicassoView> childViews = new SparseArray<>();
    private final SparseArray<ChildVCDismissHandler> dismissHandlers = new SparseArray<>();
    /**
     * A later addView with the same id replaces the earlier view. The map is emptied in onDestroy.
     */
    private final HashMap<String, View> viewsById = new HashMap<>();

    public PicassoVCHost(Context context, String content, Point size, JSONObject intentData) {
        super(context, content, intentData, sizeOption(context, size));
    }

    public PicassoVCHost(Context context, String content, JSONObject data, JSONObject option, String alias) {
        super(context, content, data, option, alias);
    }

    private static JSONObject sizeOption(Context context, Point size) {
        JSONObject option = new JSONObject();
        // A null size leaves the option empty, so the script gets no width or height.
        if (size != null) {
            try {
                option.put("width", PicassoUtils.px2dip(context, size.x));
                option.put("height", PicassoUtils.px2dip(context, size.y));
            } catch (Exception e) {
                // Sizes are always finite numbers.
            }
        }
        return option;
    }

    /** Makes the host's navigation bar and PicassoView inside the container; returns the view added. */
    public View onCreateView(ViewGroup vcContainer) {
        // The view is inflated without attaching and then added explicitly, so the inflated root
        // is returned instead of the container.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.pcs_vc_host, vcContainer, false);
        vcContainer.addView(view);
        setNavBar((INavBar) view.findViewById(R.id.pcs_nav));
        setPicassoView((PicassoView) view.findViewById(R.id.picasso_view));
        return view;
    }

    public void setPicassoView(PicassoView picassoView) {
        this.picassoView = picassoView;
        // Links the view back to this host.
        picassoView.setVCHost(this);
    }

    public PicassoView getPicassoView() {
        return picassoView;
    }

    @Override
    public void onLoad() {
        // The base load step runs first, and only then is the first render queued.
        super.onLoad();
        render(null);
    }

    public void onAppear() {
        callControllerMethod("onAppear");
    }

    public void onDisappear() {
        callControllerMethod("onDisappear");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Looping over a copy lets a listener remove itself during its callback.
        for (ActivityResultListener listener : new ArrayList<>(activityResultListeners)) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void addOnActivityResult(ActivityResultListener listener) {
        activityResultListeners.add(listener);
    }

    public void removeOnActivityResult(ActivityResultListener listener) {
        activityResultListeners.remove(listener);
    }

    public IPicassoStatis getPicassoStatisManager() {
        return picassoStatisManager;
    }

    public void setPicassoStatisManager(IPicassoStatis picassoStatisManager) {
        this.picassoStatisManager = picassoStatisManager;
    }

    public void setCompatMode(boolean compatMode) {
        this.compatMode = compatMode;
    }

    public boolean getCompatMode() {
        return compatMode;
    }

    public void setOnReceiveMsgListener(onReceiveMsgListener listener) {
        this.receiveMsgListener = listener;
    }

    /** A message the script sends to the native side that shows it. */
    public void receiveMsg(final JSONObject msg) {
        if (receiveMsgListener != null) {
            // The listener is checked again on the UI thread because it may have been cleared in
            // the meantime. A message that arrives when no listener is set is dropped.
            postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (receiveMsgListener != null) {
                        receiveMsgListener.onReceiveMsg(msg);
                    }
                }
            });
        }
    }

    /** Runs the script's layout on the JS thread; must be called there. */
    public PicassoModel calculatePicassoModel() {
        return decodeModel(syncCallControllerMethod("layout"));
    }

    private static PicassoModel decodeModel(Value value) {
        try {
            return new PicassoValue(value).object(GroupModel.PICASSO_DECODER);
        } catch (ArchiveException e) {
            // A layout result that cannot be decoded becomes an empty GroupModel, so callers
            // always get a model object and never null.
            return new GroupModel();
        }
    }

    /** Lays the script out again and paints the result. */
    public void layout() {
        render(null);
    }

    /** Lays the script out again, paints the result and then tells the listener. */
    public void render(final RenderListener listener) {
        postOnJSThread(new Runnable() {
            @Override
            public void run() {
                final PicassoModel model = calculatePicassoModel();
                // The model is stored on the JS thread before painting is posted, so mLastPModel
                // can be newer than what is on screen.
                mLastPModel = model;
                postOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null model skips painting, but the listener is still told, so
                        // onRenderFinished fires once for each render.
                        if (picassoView != null && !model.isNull()) {
                            picassoView.paintPicassoModel(model);
                        }
                        if (listener != null) {
                            listener.onRenderFinished();
                        }
                    }
                });
            }
        });
    }

    /** Sizes a model whose width or height the script left to fit its content. */
    public void getSizeToFit(PicassoModel model) {
        // Only a GroupModel missing a width or height is sized. For example, subviews at (x 0, y
        // 0, 100 by 40) and (x 0, y 50, 80 by 30) give right 100 and bottom 80; a width the script
        // already set is kept.
        if (model != null && (model.width <= 0 || model.height <= 0) && model instanceof GroupModel) {
            float right = 0;
            // Both extents start at 0, so subviews at negative offsets never shrink the result,
            // and no usable subviews give 0.
            float bottom = 0;
            for (PicassoModel sub : ((GroupModel) model).subviews) {
                if (sub != null) {
                    right = Math.max(right, sub.x + sub.width);
                    bottom = Math.max(bottom, sub.y + sub.height);
                }
            }
            if (model.width <= 0) {
                model.width = right;
            }
            if (model.height <= 0) {
                model.height = bottom;
            }
            // The model is refreshed after its size changes, and the flag tells callers a
            // re-layout is wanted until flushSizeToFitCache clears it.
            model.switchModel();
            needReLayout = true;
        }
    }

    public boolean needReLayout() {
        return needReLayout;
    }

    public void flushSizeToFitCache() {
        needReLayout = false;
    }

    /** Calls the script function given for a view action and returns its result; on the JS thread. */
    public Value syncEvaluateActionCallback(String viewId, String function, JSONObject args) {
        // A null args becomes an empty object, so the script always receives an object. This call
        // returns the script's result, whereas dispatchAction below does not wait for one.
        return syncCallControllerMethod("dispatchAction", viewId, function, args == null ? new JSONObject() : args);
    }

    /** Sends a view action to the script. */
    public void dispatchAction(String viewId, String action, JSONObject args) {
        callControllerMethod("dispatchAction", viewId, action, args == null ? new JSONObject() : args);
    }

    public void addView(View view, String viewId) {
        viewsById.put(viewId, view);
    }

    public View getView(String viewId) {
        return viewsById.get(viewId);
    }

    public void callChildVCMethod(int vcId, String method, JSONObject args) {
        // Child controller calls go through the script's own callChildVCMethod with the vcId
        // first.
        callControllerMethod("callChildVCMethod", vcId, method, args == null ? new JSONObject() : args);
    }

    /** Lays out the child controller vcId and paints it into view. */
    public void layoutChildVC(final PicassoView view, final int vcId, final RenderListener listener) {
        // The view is stored before the layout is queued, so dismissChildVC can find it even while
        // the layout is pending.
        childViews.put(vcId, view);
        view.setVCHost(this);
        postOnJSThread(new Runnable() {
            @Override
            public void run() {
                // Unlike render, a child's layout does not update mLastPModel, and it is always
                // painted into the given view.
                final PicassoModel model = decodeModel(syncCallControllerMethod("layoutChildVC", vcId));
                postOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!model.isNull()) {
                            view.paintPicassoModel(model);
                        }
                        if (listener != null) {
                            listener.onRenderFinished();
                        }
                    }
                });
            }
        });
    }

    public void setDismissHandler(int vcId, ChildVCDismissHandler handler) {
        dismissHandlers.put(vcId, handler);
    }

    public void dismissChildVC(final int vcId) {
        postOnUIThread(new Runnable() {
            @Override
            public void run() {
                ChildVCDismissHandler handler = dismissHandlers.get(vcId);
                PicassoView view = childViews.get(vcId);
                // Both entries are dropped before the handler runs. A second dismiss of the same
                // vcId finds nothing and does nothing, and a vcId with no handler still has its
                // view entry removed.
                dismissHandlers.remove(vcId);
                childViews.remove(vcId);
                if (handler != null) {
                    handler.dismiss(view);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Listeners and registered views are cleared before the base destroy step runs.
        activityResultListeners.clear();
        viewsById.clear();
        super.onDestroy();
    }
}
