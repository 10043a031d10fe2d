/*
 * Function item whose default listener opens a CameraFragment over the selecting activity.
 * setListener replaces that default entirely. The item reports type 2 and a camera drawable as its
 * default icon.
 */
package com.dianping.parrot.kit.commons.function;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.dianping.parrot.kit.R;
import com.dianping.parrot.kit.commons.callback.IFunctionSelectedListener;
import com.dianping.parrot.kit.commons.interfaces.IFunction;
import com.dianping.parrot.kit.widget.fragment.CameraFragment;

import java.lang.ref.WeakReference;

public class CameraFunction extends AFunction {

    private IFunctionSelectedListener cameraFunction = new IFunctionSelectedListener() {
        @Override
        public void onFunctionSelected(IFunction functionItem, WeakReference<Activity> activity) {
            // The activity is held weakly; if it has already been collected, selecting does
            // nothing.
            final Activity act = activity.get();
            if (act != null) {
                CameraFragment cameraFragment = new CameraFragment();

                // The cast requires the activity to be a FragmentActivity; any other activity
                // throws ClassCastException here.
                cameraFragment.show(((FragmentActivity) act)
                                .getSupportFragmentManager()
                                .beginTransaction(),
                        "camera");
            }
        }
    };

    public CameraFunction() {
        // Passes the default display name to AFunction.
        super("拍照");
    }

    @Override
    public void setListener(IFunctionSelectedListener listener) {
        this.cameraFunction = listener;
    }


    @Override
    public int getDefIconId() {
        return R.drawable.bell_menuitem_camera;
    }

    @Override
    public IFunctionSelectedListener getListener() {
        return cameraFunction;
    }

    @Override
    public int getType() {
        return 2;
    }
}
