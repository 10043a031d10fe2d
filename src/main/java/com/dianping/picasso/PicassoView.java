package com.dianping.picasso;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dianping.picasso.creator.BaseViewWrapper;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picasso.model.params.PicassoModelParams;
import com.dianping.picassocontroller.vc.PicassoVCHost;
import com.dianping.picassocontroller.vc.PicassoVCInput;

/**
 * Paints the view model a script computed: each model becomes the view of its type's wrapper
 * (PicassoViewMap), placed at the model's frame. Views are reused when the same type is painted
 * again at the same place. With resizing allowed the view takes the model's height.
 */
public class PicassoView extends FrameLayout {

    private PicassoVCHost vcHost;
    private boolean allowResize = true;
    private PicassoModel picassoModel;
    private PicassoInput picassoInput;
    private PicassoNotificationCenter.NotificationListener observer;

    public PicassoView(Context context) {
        super(context);
    }

    public PicassoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVCHost(PicassoVCHost vcHost) {
        this.vcHost = vcHost;
    }

    public PicassoVCHost getVCHost() {
        return vcHost;
    }

    public void setAllowResize(boolean allowResize) {
        this.allowResize = allowResize;
    }

    public void setObserver(PicassoNotificationCenter.NotificationListener observer) {
        this.observer = observer;
    }

    public PicassoNotificationCenter.NotificationListener getObserver() {
        return observer;
    }

    public PicassoInput getPicassoInput() {
        return picassoInput;
    }

    /** Paints a computed layout; an input that failed to compute clears the view. */
    public void setPicassoInput(PicassoInput input) {
        this.picassoInput = input;
        if (input == null || !input.isComputeSuccess || input.getPicassoModel() == null) {
            removeAllViews();
            picassoModel = null;
            return;
        }
        paintPicassoModel(input.getPicassoModel());
    }

    /** Paints the model a controller computed, and adopts its host. */
    public void paintPicassoInput(PicassoVCInput input) {
        if (input == null) {
            return;
        }
        PicassoModel model = input.host != null ? input.host.mLastPModel : null;
        if (model == null) {
            model = input.getCachedPModel();
        }
        if (input.host != null) {
            input.host.setPicassoView(this);
        }
        if (model != null && !model.isNull()) {
            paintPicassoModel(model);
        }
    }

    public PicassoModel getPicassoModel() {
        return picassoModel;
    }

    public void paintPicassoModel(PicassoModel model) {
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        View painted = paintModel(model, child, this);
        if (painted != child) {
            removeAllViews();
            addView(painted);
        }
        picassoModel = model;
        if (allowResize) {
            ViewGroup.LayoutParams lp = getLayoutParams();
            PicassoModelParams params = model.getViewParams();
            if (lp != null && lp.height != params.height) {
                lp.height = params.height;
                setLayoutParams(lp);
            }
        }
    }

    /**
     * The view of one model: reuse if it was made by the same wrapper, else a new one. A type
     * without a wrapper gets an empty view of the model's frame.
     */
    public View paintModel(PicassoModel model, View reuse, ViewGroup parent) {
        BaseViewWrapper wrapper = PicassoViewMap.getViewWrapper(model.type);
        View view = reuse;
        if (view == null || view.getTag(R.id.id_picasso_wrapper) != wrapper) {
            view = wrapper == null ? new View(getContext()) : wrapper.createView(getContext());
            view.setTag(R.id.id_picasso_wrapper, wrapper);
        }
        if (wrapper != null && wrapper.accepts(model)) {
            wrapper.refreshView(view, model, this);
        }
        view.setTag(R.id.id_picasso_model, model);
        PicassoModelParams params = model.getViewParams();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                params.width > 0 ? params.width : ViewGroup.LayoutParams.WRAP_CONTENT,
                params.height > 0 ? params.height : ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = params.x;
        lp.topMargin = params.y;
        view.setLayoutParams(lp);
        view.setVisibility(model.hidden ? View.GONE : View.VISIBLE);
        view.setAlpha(model.alpha);
        if (params.backgroundColor != 0) {
            view.setBackgroundColor(params.backgroundColor);
        }
        return view;
    }

    /** The painted view whose model carries the tag, or null. */
    public View viewWithTag(String tag) {
        return findByTag(this, tag);
    }

    private static View findByTag(View view, String tag) {
        Object model = view.getTag(R.id.id_picasso_model);
        if (model instanceof PicassoModel && tag != null && tag.equals(((PicassoModel) model).tag)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByTag(group.getChildAt(i), tag);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
