/*
 * Pushes values from a binding/animation engine onto Android views: transforms, size, margins,
 * scroll offsets, visibility, keyboard state, text, colours, borders and corners. Nearly every
 * public setter first checks the raw cmd value's type (Double, String, Integer, or an ArrayList of
 * Doubles) and returns without effect on any other shape. Accepted values are captured in final
 * locals and wrapped in a Runnable that runInUi posts through the host's Activity, so view writes
 * happen on the UI thread. Lengths and offsets pass through translator.webToNative, while angles,
 * scales and alpha are applied unchanged. Border, corner and background setters modify the view's
 * existing GradientDrawable and may read extra style values from the PicassoModel stored in the
 * view's tag.
 */
package com.dianping.ppbind.internal;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.alibaba.android.bindingx.core.LogProxy;
import com.alibaba.android.bindingx.core.PlatformManager;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.R;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picassocontroller.vc.PCSHost;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Map;

public class ViewWrapper {

    /**
     * Returns the PicassoModel kept under the R.id.id_picasso_model tag, or null when the view is
     * null or that tag holds anything else, so callers only need a null check.
     */
    private static PicassoModel getModel(View view) {
        if (view != null) {
            Object model = view.getTag(R.id.id_picasso_model);
            if (model instanceof PicassoModel) {
                return (PicassoModel) model;
            }
        }
        return null;
    }

    /**
     * Accepts either a list [x, y] of Doubles for separate axes or a single Double applied to both
     * axes. Both are converted with webToNative before being set as translation.
     */
    public static void setTranslate(@NonNull final View targetView, @NonNull Object cmd, @NonNull Map<String, Object> config, @NonNull final PlatformManager.IDeviceResolutionTranslator translator, @NonNull final PCSHost host) {
        // Elements past index 1 are ignored. If a list fails this check (for example, [10, "a"]),
        // the Double branch below cannot match either, so nothing happens.
        if (cmd instanceof ArrayList && ((ArrayList) cmd).size() >= 2
                && ((ArrayList) cmd).get(0) instanceof Double
                && ((ArrayList) cmd).get(1) instanceof Double
        ) {
            final double x = (double) ((ArrayList) cmd).get(0);
            final double y = (double) ((ArrayList) cmd).get(1);
            // x and y are final copies so the anonymous Runnable can capture them; the UI thread
            // runs it later, after this method has returned.
            ViewWrapper.runInUi(host, new Runnable() {
                @Override
                public void run() {
                    targetView.setTranslationX((float) translator.webToNative(x));
                    targetView.setTranslationY((float) translator.webToNative(y));
                }
            });
        } else if (cmd instanceof Double) {
            // A bare number moves both axes equally. For example, 5.0 sets translationX and
            // translationY both to webToNative(5.0).
            final double value = (double) cmd;
            ViewWrapper.runInUi(host, new Runnable() {
                @Override
                public void run() {
                    targetView.setTranslationX((float) translator.webToNative(value));
                    targetView.setTranslationY((float) translator.webToNative(value));
                }
            });
        }
    }

    /**
     * Only a Double is accepted. An Integer or String cmd is ignored without any log.
     */
    public static void setTranslateX(@NonNull final View targetView, @NonNull Object cmd, @NonNull Map<String, Object> config, @NonNull final PlatformManager.IDeviceResolutionTranslator translator, @NonNull final PCSHost host) {
        if (cmd instanceof Double) {
            final double value = (double) cmd;
            ViewWrapper.runInUi(host, new Runnable() {
                @Override
                public void run() {
                    targetView.setTranslationX((float) translator.webToNative(value));
                }
            });
        }
    }

    public static void setTranslateY(@NonNull final View targetView, @NonNull Object cmd, @NonNull Map<String, Object> config, @NonNull final PlatformManager.IDeviceResolutionTranslator translator, @NonNull final PCSHost host) {
        if (cmd instanceof Double) {
            final double value = (double) cmd;
            ViewWrapper.runInUi(host, new Runnable() {
                @Override
                public void run() {
                    targetView.setTranslationY((float) translator.webToNative(value));
                }
            });
        }
    }

    /**
     * Rotation is in degrees and is passed through untranslated, because it is an angle and not a
     * length.
     */
    public static void setRotate(@NonNull final View targetView, @NonNull Object cmd, @NonNull Map<String, Object> config, @NonNull final PlatformManager.IDeviceResolutionTranslator translator, @NonNull final PCSHost host) {
        if (cmd instanceof Double) {
            final double value = (double) cmd;
            ViewWrapper.runInUi(host, new Runnable() {
                @Override
                public void run() {
                    targetView.setRotation((float) value);
                }
            });
        }
    }

    public static void setRotateX(@NonNull final View targetView, @NonNull Object cmd, @NonNull Map<String, Object> config, @NonNull final PlatformManager.IDeviceResolutionTranslator translator, @NonNull final PCSHost host) {
        if (cmd instanceof Double) {
            final double value = (double) cmd;
            ViewWrapper.runInUi(host, new Runnable() {
                @Override
                public void run() {
                    targetView.setRotationX((float) value);
                }
            });
        }
    }

    public static void setRotateY(@NonNull final View targetView, @NonNull Object cmd, @NonNull Map<String, Object> config, @NonNull final PlatformManager.IDeviceResolutionTranslator translator, @NonNull final PCSHost host) {
        if (cmd instanceof Double) {
            final double value = (double) cmd;
            ViewWrapper.runInUi(host, new Runnable() {
                @Override
                public void run() {
                    targetView.setRotationY((float) value);
                }
            });
        }
    }

    /**
     * Same two input forms as setTranslate, but scale factors are unitless and skip webToNative.
     * For example, [2.0, 0.5] doubles the width and halves the height, and 1.5 scales both axes by
     * 1.5.
     */
    public static void setScale(@NonNull final View targetView, @NonNull Object cmd, @NonNull Map<String, Object> config, @NonNull final PlatformManager.IDeviceResolutionTranslator translator, @NonNull final PCSHost host) {
        if (cmd instanceof ArrayList &&
                ((ArrayList) cmd).size() >= 2 &&
                ((ArrayList) cmd).get(0) instanceof Double &&
                ((ArrayList) cmd).get(1) instanceof Double
        ) {
            final double x = (double) ((ArrayList) cmd).get(0);
            final double y = (double) ((ArrayList) cmd).get(1);
            ViewWrapper.runInUi(host, new Runnable() {
                @Override
                public void run() {
                    targetView.setScaleX((float) x);
                    targetView.setScaleY((float) y);
                }
            });
        } else if (cmd instanceof Double) {
            final double value = (double) cmd;
            ViewWrapper.runInUi(host, new Runnable() {
                @Override
                public void run() {
                    targetView.setScaleX((float) value);
                    targetView.setScaleY((float) value);
                }
            });
        }
    }

    public static void setScaleX(@NonNull final View targetView, @NonNull Object cmd, @NonNull Map<String, Object> config, @NonNull final PlatformManager.IDeviceResolutionTranslator translator, @NonNull final PCSHost host) {
        if (cmd instanceof Double) {
            final double value = (double) cmd;
            ViewWrapper.runInUi(host, new Runnable() {
                @Override
                public void run() {
                    targetView.setScaleX((float) value);
                }
            });
        }
    }

    public static void setScaleY(@NonNull final View targetView, @NonNull Object cmd, @NonNull Map<String, Object> config, @NonNull final PlatformManager.IDeviceResolutionTranslator translator, @NonNull final PCSHost host) {
        if (cmd instanceof Double) {
            final double value = (double) cmd;
            ViewWrapper.runInUi(host, new Runnable() {
                @Override
                public void run() {
                    targetView.setScaleY((float) value);
                }
            });
        }
    }

    /**
     * The translated width is truncated by the int cast. For example, if webToNative returns
     * 150.7, the width becomes 150 px.
     */
    public static void setWidth(@NonNull final View targetView, @NonNull Object cmd, @NonNull Map<String, Object> config, @NonNull final PlatformManager.IDeviceResolutionTranslator translator, @NonNull final PCSHost host) {
        if (cmd instanceof Double) {
            final double value = (double) cmd;
            ViewWrapper.runInUi(host, new Runnable() {
                @Override
                public void run() {
                    // This assumes the view already has layout params, meaning it has been added
                    // to a parent or given params before.
                    ViewGroup.LayoutParams mParams = targetView.getLayoutParams();
                    mParams.width = (int) translator.webToNative(value);
                    // Setting the params back, rather than only mutating them, is what makes the
                    // view request a new layout so the new width takes effect.
                    targetView.setLayoutParams(mParams);
                }
            });
        }
    }

    public static void setHeight(@NonNull final View targetView, @NonNull Object cmd, @NonNull Map<String, Object> config, @NonNull final PlatformManager.IDeviceResolutionTranslator translator, @NonNull final PCSHost host) {
        if (cmd instanceof Double) {
            final double value = (double) cmd;
            ViewWrapper.runInUi(host, new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams mParams = targetView.getLayoutParams();
                    mParams.height = (int) translator.webToNative(value);
                    targetView.setLayoutParams(mParams);
                }
            });
        }
    }

    /**
     * Treats x as the left margin, so the view moves only when its parent lays it out with
     * margin-aware params.
     */
    public static void setX(@NonNull final View targetView, @NonNull Object cmd, @NonNull Map<String, Object> config, @NonNull final PlatformManager.IDeviceResolutionTranslator translator, @NonNull final PCSHost host) {
        if (cmd instanceof Double) {
            final double value = (double) cmd;
            ViewWrapper.runInUi(host, new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams params = targetView.getLayoutParams();
                    // With non-margin params (for example, a plain ViewGroup.LayoutParams), the
                    // call is silently skipped.
                    if (params instanceof ViewGroup.MarginLayoutParams) {
                        ((ViewGroup.MarginLayoutParams) params).leftMargin = (int) translator.webToNative(value);
                        targetView.setLayoutParams(params);
                    }
                }
            });
        }
    }

    /**
     * Shows or hides the soft keyboard for targetView, based on a boolean-like value given as a
     * String or as a Double.
     */
    public static void showKeyboard(@NonNull final View targetView, @NonNull Object cmd, @NonNull Map<String, Object> config, @NonNull final PlatformManager.IDeviceResolutionTranslator translator, @NonNull final PCSHost host) {
        if (cmd instanceof Double) {
            // Converts a Double to its Java string form so the comparisons below can match it. For
            // example, 1.0 becomes "1.0" and 0.0 becomes "0.0", while 2.0 becomes "2.0", which
            // matches neither branch.
            cmd = "" + (Double) cmd;
        }
        if (cmd instanceof String) {
            final String value = (String) cmd;
            ViewWrapper.runInUi(host, new Runnable() {
                @Override
                public void run() {
                    // Only the exact strings "true", "1.0", "false" and "0.0" do anything. Other
                    // values, including "1", are ignored.
                    if (value.equals("true") || value.equals("1.0")) {
                        if (host.getContext() != null) {
                            InputMethodManager imm = (InputMethodManager) host.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            // SHOW_FORCED asks the IME to show even without an explicit user
                            // request. The view normally needs focus for this to take effect.
                            imm.showSoftInput(targetView, InputMethodManager.SHOW_FORCED);
                        }
                    } else if (value.equals("false") || value.equals("0.0")) {
                        if (host.getContext() != null) {
                            InputMethodManager imm = (InputMethodManager) host.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            // Hiding works by the view's window token, so a view that is not
                            // attached to a window has no token to hide with.
                            imm.hideSoftInputFromWindow(targetView.getWindowToken(), 0);
                        }
                    }
                }
            });
        }
    }

    /**
     * Mirrors setX, using the top margin as y. The view moves only under MarginLayoutParams, and
     * the translated value is truncated to int.
     */
    public static void setY(@NonNull final View targetView, @NonNull Object cmd, @NonNull Map<String, Object> config, @NonNull final PlatformManager.IDeviceResolutionTranslator translator, @NonNull final PCSHost host) {
        if (cmd instanceof Double) {
            final double value = (double) cmd;
            ViewWrapper.runInUi(host, new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams params = targetView.getLayoutParams();
                    if (params instanceof ViewGroup.MarginLayoutParams) {
                        ((ViewGroup.MarginLayoutParams) params).topMargin = (int) translator.webToNative(value);
                        targetView.setLayoutParams(params);
                    }
                }
            });

        }
    }

    /**
     * Takes no translator because visibility needs no unit conversion. A Double is turned into a
     * string first, as in showKeyboard.
     */
    public static void setHidden(@NonNull final View targetView, @NonNull Object cmd, @NonNull Map<String, Object> config, @NonNull final PCSHost host) {
        if (cmd instanceof Double) {
            cmd = "" + (Double) cmd;
        }
        if (cmd instanceof String) {
            final String visible = (String) cmd;
            ViewWrapper.runInUi(host, new Runnable() {
                @Override
                public void run() {
                    // "true"/"1.0" hides the view with INVISIBLE, so it keeps its layout space.
                    // "false"/"0.0" makes it visible again. Any other string leaves the visibility
                    // unchanged.
                    if (visible.compareTo("true") == 0 || visible.compareTo("1.0") == 0) {
                        targetView.setVisibility(View.INVISIBLE);
                    } else if (visible.compareTo("false") == 0 || visible.compareTo("0.0") == 0) {
                        targetView.setVisibility(View.VISIBLE);
                    }
                }
            });

        }
    }

    /**
     * A colour can be given as a string that PicassoUtils.isValidColor accepts (then parsed with
     * Color.parseColor) or as an Integer holding a packed ARGB int. Any other input returns before
     * anything is scheduled.
     */
    public static void setBackgroundColor(@NonNull final View targetView, @NonNull Object cmd, @NonNull Map<String, Object> config, @NonNull final PlatformManager.IDeviceResolutionTranslator translator, @NonNull final PCSHost host) {
        int value = 0;
        if (cmd instanceof String) {
            String temp = (String) cmd;
            // Parsing happens on the calling thread, so an invalid colour string is rejected here
            // and no UI work is posted.
            if (PicassoUtils.isValidColor(temp)) value = Color.parseColor(temp);
            else return;
        } else if (cmd instanceof Integer) {
            value = (int) cmd;
        } else return;
        final int color = value;
        ViewWrapper.runInUi(host, new Runnable() {
            @Override
            public void run() {
                // Only a GradientDrawable background paired with a PicassoModel tag is recoloured.
                // Any other background is set back on the view unchanged.
                final Drawable backgroundDrawable = targetView.getBackground();
                Object model = targetView.getTag(R.id.id_picasso_model);
                if (backgroundDrawable instanceof GradientDrawable && model instanceof PicassoModel) {
                    ((GradientDrawable) backgroundDrawable).setColor(color);
                    // When the model defines a valid start and end colour, the gradient colours
                    // replace the solid colour set just above. The model's orientation is used as
                    // an index into Orientation.values(), so it must fall in 0–7; for example, 0
                    // selects TOP_BOTTOM.
                    if (PicassoUtils.isValidColor(((PicassoModel) model).startColor) &&
                            PicassoUtils.isValidColor(((PicassoModel) model).endColor)) {

                        ((GradientDrawable) backgroundDrawable).setColors(
                                new int[]{Color.parseColor(((PicassoModel) model).startColor), Color.parseColor(((PicassoModel) model).endColor)});
                        ((GradientDrawable) backgroundDrawable).setOrientation(GradientDrawable.Orientation.values()[((PicassoModel) model).orientation]);
                    }
                }
                // Re-assigns the same drawable instance, which gives the view a chance to redraw
                // with the mutated drawable.
                targetView.setBackgroundDrawable(backgroundDrawable);
            }
        });
    }

    /**
     * Parses the colour the same way as setBackgroundColor and sets it as the text colour.
     * Non-TextView targets are filtered out before any Runnable is posted.
     */
    public static void setColor(@NonNull final View targetView, @NonNull Object cmd, @NonNull Map<String, Object> config, @NonNull final PlatformManager.IDeviceResolutionTranslator translator, @NonNull final PCSHost host) {
        int value = 0;
        if (cmd instanceof String) {
            String temp = (String) cmd;
            if (PicassoUtils.isValidColor(temp)) value = Color.parseColor(temp);
            else return;
        } else if (cmd instanceof Integer) {
            value = (int) cmd;
        } else return;
        final int color = value;
        if (targetView instanceof TextView) {
            ViewWrapper.runInUi(host, new Runnable() {
                @Override
                public void run() {
                    ((TextView) targetView).setTextColor(color);
                }
            });
        }
    }

    /**
     * Scrolls the view's content. Unlike setTranslate, the list form needs exactly two Double
     * elements, so [x, y, z] is ignored. A single Double scrolls both axes by the same translated
     * amount.
     */
    public static void setContentOffset(@NonNull final View targetView, @NonNull Object cmd, @NonNull Map<String, Object> config, @NonNull final PlatformManager.IDeviceResolutionTranslator translator, @NonNull final PCSHost host) {
        if (cmd instanceof ArrayList) {
            if (((ArrayList) cmd).size() == 2
                    && ((ArrayList) cmd).get(0) instanceof Double
                    && ((ArrayList) cmd).get(1) instanceof Double) {
                final double x = (double) ((ArrayList) cmd).get(0);
                final double y = (double) ((ArrayList) cmd).get(1);
                ViewWrapper.runInUi(host, new Runnable() {
                    @Override
                    public void run() {
                        // setScrollX/Y take ints, so the translated offsets are truncated. For
                        // example, 20.9 px becomes 20.
                        targetView.setScrollX((int) translator.webToNative(x));
                        targetView.setScrollY((int) translator.webToNative(y));
                    }
                });

            }
        } else if (cmd instanceof Double) {
            // Same-value shorthand. For example, 0.0 resets the view to its top-left scroll
            // position.
            final double value = (double) cmd;
            ViewWrapper.runInUi(host, new Runnable() {
                @Override
                public void run() {
                    targetView.setScrollX((int) translator.webToNative(value));
                    targetView.setScrollY((int) translator.webToNative(value));
                }
            });

        }
    }

    /**
     * Scrolls on the horizontal axis only, using the translated and truncated Double.
     */
    public static void setContentOffsetX(@NonNull final View targetView, @NonNull Object cmd, @NonNull Map<String, Object> config, @NonNull final PlatformManager.IDeviceResolutionTranslator translator, @NonNull final PCSHost host) {
        if (cmd instanceof Double) {
            final double value = (double) cmd;
            ViewWrapper.runInUi(host, new Runnable() {
                @Override
                public void run() {
                    targetView.setScrollX((int) translator.webToNative(value));
                }
            });
        }
    }

    /**
     * Scrolls on the vertical axis only, using the translated and truncated Double.
     */
    public static void setContentOffsetY(@NonNull final View targetView, @NonNull Object cmd, @NonNull Map<String, Object> config, @NonNull final PlatformManager.IDeviceResolutionTranslator translator, @NonNull final PCSHost host) {
        if (cmd instanceof Double) {
            final double value = (double) cmd;
            ViewWrapper.runInUi(host, new Runnable() {
                @Override
                public void run() {
                    targetView.setScrollY((int) translator.webToNative(value));
                }
            });

        }
    }

    /**
     * Sets the text of a TextView. Unlike the other setters, a cmd that is neither a Double nor a
     * String is not ignored: it becomes "" and clears the text.
     */
    public static void setText(@NonNull final View targetView, @NonNull Object cmd, @NonNull Map<String, Object> config, @NonNull final PlatformManager.IDeviceResolutionTranslator translator, @NonNull final PCSHost host) {
        String value = "";
        if (cmd instanceof Double) {
            // The default-locale NumberFormat drops a trailing ".0" and keeps at most three
            // fraction digits. With grouping off, 1234.0 shows as "1234" and 3.14159 as "3.142",
            // and the decimal mark follows the locale.
            NumberFormat nf = NumberFormat.getInstance();
            nf.setGroupingUsed(false);
            value = nf.format(cmd);

        } else if (cmd instanceof String) value = (String) cmd;

        // The TextView check runs inside the Runnable, so a non-TextView target still costs one
        // posted, no-op task.
        final String finalValue = value;
        ViewWrapper.runInUi(host, new Runnable() {
            @Override
            public void run() {
                if (targetView instanceof TextView) {
                    ((TextView) targetView).setText(finalValue);
                }
            }
        });

    }

    /**
     * Changes only the stroke colour. The stroke width is taken from the model's borderWidth,
     * translated and truncated to int, because GradientDrawable.setStroke sets both values
     * together.
     */
    public static void setBorderColor(@NonNull final View targetView, @NonNull Object cmd, @NonNull Map<String, Object> config, @NonNull final PlatformManager.IDeviceResolutionTranslator translator, @NonNull final PCSHost host) {

        int value = 0;
        if (cmd instanceof String) {
            String temp = (String) cmd;
            if (PicassoUtils.isValidColor(temp)) value = Color.parseColor(temp);
            else return;
        } else if (cmd instanceof Integer) {
            value = (int) cmd;
        } else return;

        final int color = value;

        ViewWrapper.runInUi(host, new Runnable() {
            @Override
            public void run() {
                Drawable backgroundDrawable = targetView.getBackground();
                // Without a GradientDrawable background and a PicassoModel tag, the colour has
                // nowhere to go and is dropped.
                if (backgroundDrawable instanceof GradientDrawable && getModel(targetView) != null) {
                    ((GradientDrawable) backgroundDrawable).setStroke((int) translator.webToNative(getModel(targetView).borderWidth), color);
                }
                targetView.setBackgroundDrawable(backgroundDrawable);
            }
        });

    }

    /**
     * Rounds a chosen subset of corners of a GradientDrawable background, all with one shared
     * radius translated by webToNative.
     */
    public static void setCorner4Radius(@NonNull final View targetView, @NonNull Object cmd, @NonNull Map<String, Object> config, @NonNull final PlatformManager.IDeviceResolutionTranslator translator, @NonNull final PCSHost host) {

        // Expects [LT, RT, LB, RB, radius]; a non-zero flag rounds that corner.
        if (cmd instanceof ArrayList &&
                ((ArrayList) cmd).size() == 5) {

            // A flag that is not a Double (for example, a String) counts as false, so that corner
            // stays square.
            boolean cornerRadiusLT = false;
            if (((ArrayList) cmd).get(0) instanceof Double) {
                cornerRadiusLT = (double) ((ArrayList) cmd).get(0) != 0;
            }
            boolean cornerRadiusRT = false;
            if (((ArrayList) cmd).get(1) instanceof Double) {
                cornerRadiusRT = (double) ((ArrayList) cmd).get(1) != 0;
            }
            boolean cornerRadiusLB = false;
            if (((ArrayList) cmd).get(2) instanceof Double) {
                cornerRadiusLB = (double) ((ArrayList) cmd).get(2) != 0;
            }
            boolean cornerRadiusRB = false;
            if (((ArrayList) cmd).get(3) instanceof Double) {
                cornerRadiusRB = (double) ((ArrayList) cmd).get(3) != 0;
            }
            // A non-Double radius falls back to 0, which squares every corner even when its flag
            // is set.
            Double cornerRadius = 0D;
            if (((ArrayList) cmd).get(4) instanceof Double) {
                cornerRadius = (Double) ((ArrayList) cmd).get(4);
            }

            // These final copies are what the Runnable captures.
            final boolean roundLT = cornerRadiusLT;
            final Double radius = cornerRadius;
            final boolean roundRT = cornerRadiusRT;
            final boolean roundRB = cornerRadiusRB;
            final boolean roundLB = cornerRadiusLB;
            ViewWrapper.runInUi(host, new Runnable() {
                @Override
                public void run() {
                    Drawable backgroundDrawable = targetView.getBackground();
                    if (backgroundDrawable instanceof GradientDrawable) {
                        final float[] cornerRadii = new float[8];
                        // GradientDrawable reads radii as x/y pairs in the order top-left,
                        // top-right, bottom-right, bottom-left. So roundRB fills slots 4-5 and roundLB
                        // fills slots 6-7, even though the command lists LB before RB. For
                        // example, [1, 0, 0, 1, 8] rounds top-left and bottom-right with the
                        // translated 8.
                        cornerRadii[0] = roundLT ? (float) translator.webToNative(radius) : 0;
                        cornerRadii[1] = roundLT ? (float) translator.webToNative(radius) : 0;
                        cornerRadii[2] = roundRT ? (float) translator.webToNative(radius) : 0;
                        cornerRadii[3] = roundRT ? (float) translator.webToNative(radius) : 0;
                        cornerRadii[4] = roundRB ? (float) translator.webToNative(radius) : 0;
                        cornerRadii[5] = roundRB ? (float) translator.webToNative(radius) : 0;
                        cornerRadii[6] = roundLB ? (float) translator.webToNative(radius) : 0;
                        cornerRadii[7] = roundLB ? (float) translator.webToNative(radius) : 0;
                        ((GradientDrawable) backgroundDrawable).setCornerRadii(cornerRadii);
                        // Re-sets the mutated drawable so the view redraws with the new corner
                        // radii.
                        targetView.setBackgroundDrawable(backgroundDrawable);
                    }
                }
            });

        }
    }

    /**
     * Applies one translated radius to all four corners, replacing any per-corner radii set
     * earlier by setCorner4Radius.
     */
    public static void setCornerRadius(@NonNull final View targetView, @NonNull Object cmd, @NonNull Map<String, Object> config, @NonNull final PlatformManager.IDeviceResolutionTranslator translator, @NonNull final PCSHost host) {
        if (cmd instanceof Double) {
            final double value = (double) cmd;
            ViewWrapper.runInUi(host, new Runnable() {
                @Override
                public void run() {
                    Drawable backgroundDrawable = targetView.getBackground();
                    if (backgroundDrawable instanceof GradientDrawable) {
                        ((GradientDrawable) backgroundDrawable).setCornerRadius((float) translator.webToNative(value));
                        targetView.setBackgroundDrawable(backgroundDrawable);
                    }
                }
            });
        }
    }

    /**
     * The new width is applied only when the model also holds a valid borderColor, because
     * setStroke needs both a width and a colour.
     */
    public static void setBorderWidth(@NonNull final View targetView, @NonNull Object cmd, @NonNull Map<String, Object> config, @NonNull final PlatformManager.IDeviceResolutionTranslator translator, @NonNull final PCSHost host) {
        if (cmd instanceof Double) {
            final double value = (double) cmd;
            ViewWrapper.runInUi(host, new Runnable() {
                @Override
                public void run() {
                    Drawable backgroundDrawable = targetView.getBackground();
                    if (backgroundDrawable instanceof GradientDrawable && getModel(targetView) != null
                            && PicassoUtils.isValidColor(getModel(targetView).borderColor)) {
                        ((GradientDrawable) backgroundDrawable).setStroke((int) translator.webToNative(value), Color.parseColor(getModel(targetView).borderColor));
                    }
                    // Like the other drawable setters, this re-assigns the background even when
                    // nothing was changed.
                    targetView.setBackgroundDrawable(backgroundDrawable);
                }
            });
        }
    }

    /**
     * Alpha is used as given with no clamping here. View alpha expects 0 (transparent) to 1
     * (opaque); for example, 0.5 makes the view half transparent.
     */
    public static void setOpacity(@NonNull final View targetView, @NonNull Object cmd, @NonNull Map<String, Object> config, @NonNull final PlatformManager.IDeviceResolutionTranslator translator, @NonNull final PCSHost host) {
        if (cmd instanceof Double) {
            final double value = (double) cmd;
            ViewWrapper.runInUi(host, new Runnable() {
                @Override
                public void run() {
                    targetView.setAlpha((float) value);
                }
            });
        }
    }

    /**
     * Every view write in this class goes through here. Activity.runOnUiThread runs the task at
     * once when already on the UI thread and otherwise queues it.
     */
    private static void runInUi(PCSHost host, Runnable runnable) {
        // A host whose context is not an Activity (for example, an application context) gets only
        // an error log, and the runnable is dropped without running.
        if (host.getContext() instanceof Activity) {
            ((Activity) host.getContext()).runOnUiThread(runnable);
        } else LogProxy.e("The PCSHost is not instance of Activity");
    }

}
