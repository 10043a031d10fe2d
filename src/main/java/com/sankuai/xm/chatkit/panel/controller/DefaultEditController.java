package com.sankuai.xm.chatkit.panel.controller;

import android.content.Context;

import com.sankuai.xm.chatkit.panel.EditController;

/**
 * Default edit controller; leaves the edit field as it is.
 */
public class DefaultEditController extends EditController {

    public DefaultEditController(Context context) {
        super(context);
    }
}
