/*
 * Lets callers install a mask view factory by passing it on to VCMaskModule.
 */
package com.dianping.picassobox

object PicassoBox {

    fun setMaskViewFactory(factory: MaskViewFactory) {
        VCMaskModule.setMaskViewFactory(factory)
    }
}
