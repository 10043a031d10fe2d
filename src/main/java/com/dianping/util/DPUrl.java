package com.dianping.util;

import android.content.Intent;
import android.net.Uri;

/**
 * A scheme url (e.g. "dpwedmer://home") that is opened as a VIEW intent.
 */
public class DPUrl {

    private final String url;

    public DPUrl(String url) {
        this.url = url;
    }

    public Intent getIntent() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }
}
