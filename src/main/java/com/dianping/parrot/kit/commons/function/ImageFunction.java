/*
 * Function item whose default listener requests storage and camera permissions through
 * RxPermissions. Once the result is true, it writes a click event to the statistics channel and
 * opens MediaSelectionFragment over the selecting activity. setListener replaces this whole flow.
 * The item reports type 2 and a photo drawable as its default icon.
 */
package com.dianping.parrot.kit.commons.function;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.dianping.parrot.kit.R;
import com.dianping.parrot.kit.album.fragment.MediaSelectionFragment;
import com.dianping.parrot.kit.commons.callback.IFunctionSelectedListener;
import com.dianping.parrot.kit.commons.interfaces.IFunction;
import com.dianping.parrot.kit.permissions.RxPermissions;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;

import java.lang.ref.WeakReference;

import rx.functions.Action1;

public class ImageFunction extends AFunction {

    private IFunctionSelectedListener listener = new IFunctionSelectedListener() {
        @Override
        public void onFunctionSelected(IFunction functionItem, WeakReference<Activity> activity) {
            // The activity is held weakly; if it has been collected, no permission request is
            // made.
            final Activity act = activity.get();
            if (act != null) {
                // A new RxPermissions is built on each selection, bound to the current activity.
                RxPermissions rxPermissions = new RxPermissions(act);
                rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA)
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                // On false, nothing further happens: no statistics event is
                                // written and no fragment is shown. The callback keeps act as a
                                // strong reference until it runs.
                                if (aBoolean) {
                                    // The page key is derived from the activity; the event
                                    // identifiers after it are passed through unchanged.
                                    String pageInfoKey = AppUtil.generatePageInfoKey(act);
                                    Statistics.getChannel("cbg")
                                            .writeModelClick(pageInfoKey, "b_yfw171i1",
                                                    null, "c_klntexcw");
                                    MediaSelectionFragment mediaSelectionFragment = new
                                            MediaSelectionFragment();
                                    // As in the camera item, the activity must be a
                                    // FragmentActivity or this cast throws.
                                    mediaSelectionFragment.show(((FragmentActivity) act)
                                                    .getSupportFragmentManager()
                                                    .beginTransaction(),
                                            "media");
                                }
                            }
                        });

            }
        }
    };

    public ImageFunction() {
        // Passes the default display name to AFunction.
        super("图片");
    }

    @Override
    public void setListener(IFunctionSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getDefIconId() {
        return R.drawable.bell_menuitem_photo;
    }

    @Override
    public IFunctionSelectedListener getListener() {
        return listener;
    }

    @Override
    public int getType() {
        return 2;
    }
}
