/*
 * Supplies the loading and error views, each built from a given context.
 */
package com.dianping.picassobox

import android.content.Context
import android.view.View

interface MaskViewFactory {

    fun getLoadingView(context: Context): View

    fun getErrorView(context: Context): View

}
