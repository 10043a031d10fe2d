package com.dianping.photo.picker;

import android.graphics.Bitmap;

import com.dianping.app.DPFragment;
import com.dianping.archive.DPObject;

/**
 * A page of a photo pager showing one photo (and its bitmap, if already decoded).
 * ScreenSlidePageFragmentFactory builds subclasses through their (DPObject[, Bitmap[, int]])
 * constructors.
 */
public class ScreenSlidePageFragment extends DPFragment {

    protected DPObject photo;
    protected Bitmap bitmap;
    protected int position;
    public String categoryTag;

    public ScreenSlidePageFragment() {
    }

    public ScreenSlidePageFragment(DPObject photo) {
        this.photo = photo;
    }

    public ScreenSlidePageFragment(DPObject photo, Bitmap bitmap) {
        this.photo = photo;
        this.bitmap = bitmap;
    }

    public ScreenSlidePageFragment(DPObject photo, Bitmap bitmap, int position) {
        this.photo = photo;
        this.bitmap = bitmap;
        this.position = position;
    }
}
