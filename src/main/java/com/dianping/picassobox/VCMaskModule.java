/*
 * Shows and clears full-screen masks (loading and error) over a PicassoVCHost's view, and toggles
 * slide-back on the hosting activity, for script calls. Each mask is added to the parent of the
 * host's picasso view and tagged TAG_MASK, so showing a new one first removes whichever view holds
 * that tag. Views come from maskViewFactory, which setMaskViewFactory can replace within the
 * package; loadingView and errorView add the tag and click handler, so a factory only builds the
 * view. All view work is posted to the UI thread through the host.
 */
package com.dianping.picassobox;

import android.content.Context;
import android.support.annotation.Keep;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.picasso.PicassoUtils;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.annotation.PCSModel;
import com.dianping.picassocontroller.bridge.PCSCallback;
import com.dianping.picassocontroller.vc.PCSHost;
import com.dianping.picassocontroller.vc.PicassoVCHost;
import com.dianping.picassocontroller.widget.INavBar;

import org.jetbrains.annotations.NotNull;

@PCSBModule
@Keep
public class VCMaskModule {

    /**
     * findViewWithTag compares tags with equals, so any view tagged with this string is treated as
     * the current mask and removed by the next show.
     */
    public static final String TAG_MASK = "PicassoBoxMask";

    /**
     * Default factory: the loading view is inflated from a layout resource and the error view is
     * built in code.
     */
    private static MaskViewFactory maskViewFactory = new MaskViewFactory() {
        @NotNull
        @Override
        public View getLoadingView(Context context) {
            // With a null root the view gets no layout params here; addView later gives it the
            // parent's defaults.
            return LayoutInflater.from(context)
                    .inflate(R.layout.loading_item_fullscreen, null);
        }

        @NotNull
        @Override
        public View getErrorView(Context context) {

            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setBackgroundColor(0xfff0f0f0);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setGravity(Gravity.CENTER);

            ImageView imageView = new ImageView(context);
            imageView.setImageResource(R.drawable.picassobox_loading_big);
            // Bottom padding of 40 dp, converted to pixels, spaces the image from the text below
            // it.
            imageView.setPadding(0, 0, 0, PicassoUtils.dip2px(context, 40));
            linearLayout.addView(imageView);

           TextView textView = new TextView(context);
            textView.setText("网络出错啦，请点击按钮重新加载");
            textView.setTextColor(0xff878787);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            linearLayout.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            return linearLayout;
        }
    };

    @PCSBMethod(name="showLoading")
    @Keep
    public void showLoading(final PCSHost host, final LoadingArgument arg) {
        // Non-VC hosts are ignored silently, since this call has no callback to report to.
        if (host instanceof PicassoVCHost) {
            ((PicassoVCHost) host).postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // Without a picasso view or a ViewGroup parent there is nowhere to put the
                    // mask, so nothing happens.
                    if (((PicassoVCHost) host).getPicassoView() != null && ((PicassoVCHost) host).getPicassoView().getParent() instanceof ViewGroup) {
                        ViewGroup parent = (ViewGroup)((PicassoVCHost) host).getPicassoView().getParent();
                        View v = parent.findViewWithTag(TAG_MASK);
                        if (v != null) {
                            parent.removeView(v);
                        }
                        // show false only clears the current mask, loading or error alike, because
                        // both share the tag.
                        if (arg.show) {
                            parent.addView(loadingView(host.getContext()));
                        }
                        INavBar iNavBar = ((PicassoVCHost) host).getNavBar();
                        // The mask is added last and so drawn on top; bringing the nav bar forward
                        // keeps it visible and usable above the mask.
                        if (iNavBar instanceof View) {
                            ((View)iNavBar).bringToFront();
                        }
                    }
                }
            });
        }
    }

    @PCSBMethod(name="slideBack")
    @Keep
    public void slideBack(final PCSHost host, final SlideArgument arg) {
        if (host instanceof PicassoVCHost) {
            ((PicassoVCHost) host).postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    Context cont = ((PicassoVCHost) host).getContext();
                    // Only a PicassoBoxActivity supports slide-back; other contexts ignore the
                    // call.
                    if (cont instanceof PicassoBoxActivity) {
                        PicassoBoxActivity box = (PicassoBoxActivity) cont;
                        box.setSlideback(arg.slide);
                    }
                }
            });
        }

    }

    @PCSBMethod(name="showError")
    @Keep
    public void showError(final PCSHost host, final LoadingArgument arg, final PCSCallback callback) {
        if (host instanceof PicassoVCHost) {
            ((PicassoVCHost) host).postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (((PicassoVCHost) host).getPicassoView() != null && ((PicassoVCHost) host).getPicassoView().getParent() instanceof ViewGroup) {
                        final ViewGroup parent = (ViewGroup)((PicassoVCHost) host).getPicassoView().getParent();
                        View v = parent.findViewWithTag(TAG_MASK);
                        if (v != null) {
                            parent.removeView(v);
                        }
                        // The callback is answered only when the error view is clicked, which
                        // removes the mask and sends success; nothing is sent if the mask is
                        // replaced first.
                        parent.addView(errorView(host.getContext(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Looks the mask up again instead of using the clicked view, so
                                // whatever view holds the tag at click time is removed.
                                View errorView = parent.findViewWithTag(TAG_MASK);
                                if (errorView != null) {
                                    parent.removeView(errorView);
                                }
                                callback.sendSuccess(null);
                            }
                        }));
                        INavBar iNavBar = ((PicassoVCHost) host).getNavBar();
                        if (iNavBar instanceof View) {
                            ((View)iNavBar).bringToFront();
                        }
                    }
                }
            });
        }
    }

    @PCSModel
    @Keep
    public static class SlideArgument {
        public boolean slide;
    }

    @PCSModel
    @Keep
    public static class LoadingArgument {
        public boolean show;
    }

    /**
     * The tag is set after the factory returns, so a custom factory need not set it and the mask
     * stays findable.
     */
    public static View loadingView(Context context) {
        View loadingView = maskViewFactory.getLoadingView(context);
        loadingView.setTag(TAG_MASK);
        return loadingView;
    }
    public static View errorView(Context context, View.OnClickListener onClickListener) {
        // The listener and tag are applied here, so the whole view returned by the factory is the
        // click target.
        View errorView = maskViewFactory.getErrorView(context);
        errorView.setOnClickListener(onClickListener);
        errorView.setTag(TAG_MASK);
        return errorView;
    }

    /**
     * Static, so it changes masks for every module instance, from the next show on; not-null
     * because loadingView and errorView call it without a check.
     */
    static void setMaskViewFactory(@NotNull MaskViewFactory factory) {
        maskViewFactory = factory;
    }
}
