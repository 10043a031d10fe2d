/*
 * Base for adapters that map a shared list of MessageWrapper items to view holders. Subclasses
 * supply getItemType and getViewHolder. getHolder builds a holder by reflection from a class name
 * and a layout, then styles it with the shared CommonListStyle.
 */
package com.dianping.parrot.kit.commons.interfaces;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.parrot.kit.commons.MessageTypeProxy;
import com.dianping.parrot.kit.commons.MessageWrapper;
import com.dianping.parrot.kit.commons.ViewHolder;
import com.dianping.parrot.kit.commons.style.CommonListStyle;

import java.lang.reflect.Constructor;
import java.util.List;

public abstract class IViewHolderHelper {

    public static final int TYPE_UNKNOWN = -9999;

    public List<MessageWrapper> mItems;

    public CommonListStyle mStyle;

    public MessageTypeProxy typeProxy;

    public Context context;

    public IViewHolderHelper(List<MessageWrapper> mItems, CommonListStyle style) {

        this.mItems = mItems;
        this.mStyle = style;
        // Each helper gets its own MessageTypeProxy instance here rather than the shared one that
        // BaseMessage reads.
        this.typeProxy = new MessageTypeProxy();

    }

    public abstract int getItemType(int position);

    public abstract ViewHolder getViewHolder(ViewGroup parent, int viewType);

    public <HOLDER extends ViewHolder> ViewHolder getHolder(ViewGroup viewGroup, int layout, String className, boolean isSend) {

        // Passing false for attachToRoot lets the RecyclerView-style parent attach the view itself
        // later; the parent is still used for layout params.
        View layoutView = LayoutInflater.from(viewGroup.getContext())
                .inflate(layout, viewGroup, false);

        ViewHolder viewHolder = null;

        try {

            // generic class names such as "Foo<Bar>" are reduced to the raw class name
            Class clazz = Class.forName(className.contains("<") ? className.substring(0, className.indexOf("<")) : className);
            // The holder class must declare a constructor taking exactly (View, boolean);
            // setAccessible lets it be non-public.
            Constructor<HOLDER> constructor = clazz.getDeclaredConstructor(new Class[]{View.class, boolean.class});
            constructor.setAccessible(true);
            viewHolder = constructor.newInstance(layoutView, isSend);
            if (viewHolder instanceof IStyleMessage) {
                ((IStyleMessage) viewHolder).applyStyle(mStyle);
            }


        } catch (Exception e) {
            e.printStackTrace();
            // Any reflection or construction failure ends up here, so callers must handle a null
            // holder.
            viewHolder = null;
        }

        return viewHolder;
    }
}
