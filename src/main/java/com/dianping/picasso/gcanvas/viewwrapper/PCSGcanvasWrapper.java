/*
 * Adapts the canvas texture view to Picasso's view wrapper: it creates the view, supplies the
 * model decoder and forwards action binding to the base class.
 */
package com.dianping.picasso.gcanvas.viewwrapper;

import android.content.Context;

import com.dianping.jscore.model.DecodingFactory;
import com.dianping.picasso.PicassoView;
import com.dianping.picasso.creator.BaseViewWrapper;
import com.dianping.picasso.gcanvas.Listener.PCSSurfaceTextureListener;
import com.dianping.picasso.gcanvas.model.PCSGcanvasModel;
import com.dianping.picasso.gcanvas.view.PCSGTextureView;

import java.util.UUID;

public class PCSGcanvasWrapper extends BaseViewWrapper<PCSGTextureView, PCSGcanvasModel> {

    @Override
    public PCSGTextureView createView(Context context) {
        // Each view gets a fresh random UUID as its surface id, so two canvases never share an id.
        PCSGTextureView mTextureView =new PCSGTextureView(context, UUID.randomUUID().toString());
        // Added rather than set, alongside any listeners the view already has.
        mTextureView.addSurfaceTextureListener(new PCSSurfaceTextureListener());
        return mTextureView;
    }

    @Override
    public DecodingFactory<PCSGcanvasModel> getDecodingFactory() {
        return PCSGcanvasModel.PICASSO_DECODER;
    }

    /**
     * Model updates change nothing on the view.
     */
    @Override
    public void updateView(PCSGTextureView view, PicassoView pkgView, PCSGcanvasModel viewModel, PCSGcanvasModel oldViewModel) {
    }

    @Override
    protected boolean bindAction(PCSGTextureView view, PCSGcanvasModel viewModel, String action) {
        return super.bindAction(view, viewModel, action);
    }

    @Override
    protected void unbindActions(PCSGTextureView view, PCSGcanvasModel oldViewModel) {
        super.unbindActions(view, oldViewModel);
    }
}
