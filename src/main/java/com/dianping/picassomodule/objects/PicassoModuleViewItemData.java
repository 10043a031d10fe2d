/*
 * Carries what one Picasso view needs: its size, JS name, JSON view info and data string, injected
 * JS context, Picasso inputs, and listeners for exposure and clicks. clone is a shallow copy, so
 * the copy shares viewInfo, jsContextInject, the inputs and the listeners with the original.
 */
package com.dianping.picassomodule.objects;

import com.dianping.picasso.PicassoInput;
import com.dianping.picassocontroller.vc.PicassoVCInput;
import com.dianping.picassomodule.protocols.ClickItemListener;
import com.dianping.picassomodule.protocols.ExposeItemListener;

import org.json.JSONObject;

/**
 * Description: picassomodule view item data
 */
public class PicassoModuleViewItemData implements Cloneable {
    public int width;
    public int height;
    public String jsName;
    public JSONObject viewInfo;
    public String jsonData;
    public PicassoInput input;
    public JSONObject jsContextInject;
    public ExposeItemListener exposeItemListener;
    public ClickItemListener clickItemListener;
    public PicassoVCInput vcInput;

    public Object clone() throws CloneNotSupportedException {
        return (PicassoModuleViewItemData) super.clone();
    }
}
