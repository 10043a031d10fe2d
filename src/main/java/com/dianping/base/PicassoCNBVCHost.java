/*
 * Picasso controller host that also carries a CNBJsHost, exposed through getCnbJsHost.
 * PicassoFragment builds it and calls onCreateView with its container before onLoad.
 */
package com.dianping.base;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.bridge.jshost.CNBJsHost;
import com.dianping.picasso.PicassoView;
import com.dianping.picasso_cnb_jla.R;
import com.dianping.picassocontroller.vc.PicassoVCHost;

import org.json.JSONObject;

public class PicassoCNBVCHost extends PicassoVCHost {
    public CNBJsHost getCnbJsHost() {
        return cnbJsHost;
    }

    CNBJsHost cnbJsHost;

    PicassoCNBVCHost(Context context, String content, Point size, JSONObject intentData, CNBJsHost cnbJsHost) {
        super(context, content, size, intentData);
        this.cnbJsHost = cnbJsHost;
    }

    @Override
    public View onCreateView(ViewGroup vcContainer) {
        // Passing a root attaches the layout and returns the root itself, so the lookup below
        // searches the whole container.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_picasso_cnb, vcContainer);
        PicassoView picassoView = (PicassoView) view.findViewById(R.id.picasso_view);
        picassoView.setAllowResize(false);
        this.setPicassoView(picassoView);
        return view;
    }

}
