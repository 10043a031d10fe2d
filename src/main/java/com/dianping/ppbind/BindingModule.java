/*
 * Bridge module "Pbinding" through which scripts prepare, bind, unbind and inspect view-property
 * bindings. It keeps one BindingXCore per host id. prepareInternal creates the core on first use,
 * with six event handlers and a platform manager that resolves tags to views, applies property
 * updates and converts units. Most calls are posted to one background HandlerThread, so they run
 * in the order they are posted. bind blocks the caller for up to two seconds for the binding
 * token, while getComputedStyle runs on the calling thread.
 */
package com.dianping.ppbind;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.bindingx.core.BindingXCore;
import com.alibaba.android.bindingx.core.IEventHandler;
import com.alibaba.android.bindingx.core.LogProxy;
import com.alibaba.android.bindingx.core.PlatformManager;
import com.alibaba.android.bindingx.core.internal.Utils;
import com.dianping.jscore.Value;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.annotation.PCSModel;
import com.dianping.picassocontroller.bridge.PCSCallback;
import com.dianping.picassocontroller.vc.PCSHost;
import com.dianping.picassocontroller.vc.PicassoVCHost;
import com.dianping.picassocontroller.widget.BaseBounceView;
import com.dianping.ppbind.internal.PropertyUpdater;
import com.dianping.xpbinderagent.IXpBinderViewFactory;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

@PCSBModule(name = "Pbinding")
@Keep
public class BindingModule {

  /**
   * Special tag that the view finder maps to the activity's "pagecontainer_recyclerview"
   * RecyclerView.
   */
  private final String SheildTag = "PModuleContainer";
  /**
   * Created on the first executeAsynchronously call; every later task goes through this same
   * thread.
   */
  InternalWorkerThread mWorkerThread = null;

  /**
   * Keyed by host id and synchronized, since it is read and written from both the worker thread
   * and the caller's thread.
   */
  Map<String, BindingXCore> binderCoreMap = Collections.synchronizedMap(new HashMap<String, BindingXCore>());

  public BindingModule() {

  }

  /**
   * Synchronized and guarded by the map check, so each host id gets at most one core and repeat
   * calls do nothing.
   */
  private synchronized void prepareInternal(PCSHost host) {
    if (host != null && binderCoreMap.get(host.getHostId()) == null) {
      /**
       * 创建 PlatformManger 对象，取任意名字，但必须实现 'IViewFinder' 和 'IViewUpdater' 接口
       */
      PlatformManager platformManager = createPlatformManager(host);

      BindingXCore bindingxCore = new BindingXCore(platformManager);

      // Each registered name is an event type that bindings can refer to; the core uses the
      // creator to build a fresh handler per binding.
      bindingxCore.registerEventHandler("scroll",
              new BindingXCore.ObjectCreator<IEventHandler, Context, PlatformManager>() {
                @Override
                public IEventHandler createWith(@NonNull Context context, @NonNull PlatformManager param, Object... args) {
                  return new BinderScrollHandler(context, param, args);
                }
              });


      bindingxCore.registerEventHandler("input",
              new BindingXCore.ObjectCreator<IEventHandler, Context, PlatformManager>() {
                @Override
                public IEventHandler createWith(@NonNull Context context, @NonNull PlatformManager param, Object... args) {
                  return new BinderInputHandler(context, param, args);
                }
              });


      bindingxCore.registerEventHandler("pagechanged",
              new BindingXCore.ObjectCreator<IEventHandler, Context, PlatformManager>() {
                @Override
                public IEventHandler createWith(@NonNull Context context, @NonNull PlatformManager param, Object... args) {
                  return new BinderPageChangeHandler(context, param, args);
                }
              });


      bindingxCore.registerEventHandler("update",
              new BindingXCore.ObjectCreator<IEventHandler, Context, PlatformManager>() {
                @Override
                public IEventHandler createWith(@NonNull Context context, @NonNull PlatformManager param, Object... args) {
                  return new BinderRefreshHandler(context, param, args);
                }
              });

      bindingxCore.registerEventHandler("watch",
              new BindingXCore.ObjectCreator<IEventHandler, Context, PlatformManager>() {
                @Override
                public IEventHandler createWith(@NonNull Context context, @NonNull PlatformManager param, Object... args) {
                  return new BinderWatchHandler(context, param, args);
                }
              });


      // Bindings of type "extend" use BinderXHandler, which is driven by a pager or by values that
      // views push.
      bindingxCore.registerEventHandler("extend",
              new BindingXCore.ObjectCreator<IEventHandler, Context, PlatformManager>() {
                @Override
                public IEventHandler createWith(@NonNull Context context, @NonNull PlatformManager param, Object... args) {
                  return new BinderXHandler(context, param, args);
                }
              });
      // The core is stored only after all six handlers are registered.
      binderCoreMap.put(host.getHostId(), bindingxCore);
    }
  }

  @PCSBMethod(name = "prepare")
  @Keep
  public void prepare(final PCSHost host, Map<String, Object> args) {
    // Returns at once; the core is built later on the worker thread.
    executeAsynchronously(new Runnable() {
      @Override
      public void run() {
        prepareInternal(host);
      }
    });
  }

  @PCSModel
  @Keep
  public static class BindArgument {
    /**
     * JSON text describing the binding or unbinding.
     */
    public String args;
  }

  @PCSBMethod(name = "bind")
  @Keep
  public Value bind(final PCSHost host, final BindArgument params, final PCSCallback callback) {
    // The latch lets bind return the token synchronously even though the work runs on the worker
    // thread.
    final CountDownLatch latch = new CountDownLatch(1);
    final List<String> resultHolder = new ArrayList<>(2);

    executeAsynchronously(new Runnable() {
      @Override
      public void run() {

        try {
          Log.e("MJJ", "bind");
          // Prepares here too, so bind works without an earlier prepare call.
          prepareInternal(host);
          Map<String, Object> map = new HashMap<>();

          JSONObject object = new JSONObject(params.args);
          Gson gson = new Gson();
          // Gson decodes into a raw HashMap, so JSON numbers arrive as Double. Invalid JSON
          // throws, and the catch leaves no token.
          map = gson.fromJson(object.toString(), map.getClass());

          BindingXCore bindcore = binderCoreMap.get(host.getHostId());
          if (bindcore != null) {
            String result = bindcore.doBind(host.getContext(), null, map, new BindingXCore.JavaScriptCallback() {
              @Override
              public void callback(Object param) {
                // May fire many times; each handler map is converted to a JSONObject and streamed
                // to the script.
                callback.sendNext(new JSONObject((Map) param));
              }
            });
            resultHolder.add(result);
          } else {
            // An empty string marks a host that has no core.
            resultHolder.add("");
          }
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          // Released in finally, so the waiting caller is never held past this point, even when
          // parsing fails.
          latch.countDown();
        }
      }
    });
    try {
      // Waits at most 2000 ms; an interrupt or a timeout simply continues with whatever token has
      // been recorded.
      latch.await(2000, TimeUnit.MILLISECONDS);
    } catch (Exception e) {
    }
    String token = null;
    if (resultHolder.size() > 0) {
      token = resultHolder.get(0);
    }
    Log.e("MJJ", String.valueOf(token));
    // The token is null when parsing failed or time ran out, and empty when no core existed.
    return new Value(token);
  }

  @PCSBMethod(name = "unbind")
  @Keep
  public void unbind(final PCSHost host, final BindArgument params) {
    executeAsynchronously(new Runnable() {
      @Override
      public void run() {
        if (binderCoreMap == null) {
          return;
        }

        BindingXCore bindcore = binderCoreMap.get(host.getHostId());
        if (bindcore != null) {
          try {
            Map<String, Object> map = new HashMap<>();

            JSONObject object = new JSONObject(params.args);
            Gson gson = new Gson();
            map = gson.fromJson(object.toString(), map.getClass());

            // The core stays in the map, so later calls for this host reuse it.
            bindcore.doUnbind(map);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    });
  }

  @PCSBMethod(name = "unbindAll")
  @Keep
  public void unbindAll(final PCSHost host) {
    executeAsynchronously(new Runnable() {
      @Override
      public void run() {
        if (binderCoreMap == null) {
          return;
        }

        // Removing the core means the next prepare or bind for this host builds a new one;
        // doRelease releases its bindings.
        BindingXCore bindcore = binderCoreMap.remove(host.getHostId());
        bindcore.doRelease();
      }
    });
  }

  @PCSBMethod(name = "supportFeatures")
  @Keep
  public Value supportFeatures() {
    // Fixed capability list, independent of the handlers registered above.
    String ability = "pan,orientation,timing,scroll";
    return new Value(ability);
  }


  @PCSBMethod(name = "getComputedStyle")
  @Keep
  public Value getComputedStyle(PCSHost host, String tag) {
    // Runs on the calling thread rather than the worker, so a missing core is built synchronously
    // here.
    prepareInternal(host);
    JSONObject result = new JSONObject();
    Value value = null;

    BindingXCore bindcore = binderCoreMap.get(host.getHostId());
    if (bindcore == null) {
      value = new Value();
    } else {
      PlatformManager platformManager = bindcore.getPlatformManager();
      if (platformManager == null) {
        value = new Value();
      } else {
        PlatformManager.IDeviceResolutionTranslator resolutionTranslator = platformManager.getResolutionTranslator();
        PlatformManager.IViewFinder viewFinder = platformManager.getViewFinder();
        View requestView = viewFinder.findViewBy(tag);
        if (requestView == null) {
          // An unknown tag yields an empty JSON object, while a missing core or platform manager
          // yields an empty Value.
          value = new Value(result);
        } else {
          try {
            // Translations are pixels converted to script units through nativeToWeb, i.e.
            // PCUtils.px2dip.
            result.put("translateX", resolutionTranslator.nativeToWeb(requestView.getTranslationX()));
            result.put("translateY", resolutionTranslator.nativeToWeb(requestView.getTranslationY()));
            result.put("rotateX", Utils.normalizeRotation(requestView.getRotationX()));
            result.put("rotateY", Utils.normalizeRotation(requestView.getRotationY()));
            result.put("rotateZ", Utils.normalizeRotation(requestView.getRotation()));
            result.put("scaleX", requestView.getScaleX());
            result.put("scaleY", requestView.getScaleY());
            result.put("opacity", requestView.getAlpha());
          } catch (JSONException e) {
            e.printStackTrace();
          }
          // A colour background is reported with its real colour, e.g. "rgba(0,0,0,1.000000)";
          // any other background as opaque black. The decimal separator is always a dot.
          if (requestView.getBackground() != null) {
            int bgColor = Color.BLACK;
            if (requestView.getBackground() instanceof ColorDrawable) {
              bgColor = ((ColorDrawable) requestView.getBackground()).getColor();
            }
            int alpha = Color.alpha(bgColor);
            double alphapercent = (double) alpha / 255d;

            int red = Color.red(bgColor);
            int green = Color.green(bgColor);
            int blue = Color.blue(bgColor);

            try {
              result.put("background-color", String.format(Locale.US, "rgba(%d,%d,%d,%f)", red, green
                      , blue, alphapercent));
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }

          // Text colour uses the same rgba format. For example, 0xFFFFFFFF gives
          // "rgba(255,255,255,1.000000)", and alpha 128 gives 128/255, printed as 0.501961.
          if (requestView instanceof TextView) {
            int textColor = ((TextView) requestView).getCurrentTextColor();
            int alpha = Color.alpha(textColor);
            double alphapercent = (double) alpha / 255d;

            int red = Color.red(textColor);
            int green = Color.green(textColor);
            int blue = Color.blue(textColor);

            try {
              result.put("color", String.format(Locale.US, "rgba(%d,%d,%d,%f)", red, green, blue, alphapercent));
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }

          value = new Value(result);
        }
      }
    }
    return value;
  }

  /**
   * Every callback captures the host, so lookups, updates and unit conversions all work against
   * that host's context and views.
   */
  private PlatformManager createPlatformManager(PCSHost host) {
    return new PlatformManager.Builder().
            withHostId(host.getHostId()).
            withViewFinder(new PlatformManager.IViewFinder() {
              @Nullable
              @Override
              public View findViewBy(String tag, Object... externParams) {
                try {
                  boolean isInnerView = false;
                  // A Boolean true as the first extra parameter asks for the wrapped inner view
                  // rather than the outer one.
                  if (externParams != null && externParams.length > 0 && externParams[0] instanceof Boolean) {
                    isInnerView = (boolean) externParams[0];
                  }
                  // Trimmed so that cache keys and lookups ignore surrounding whitespace.
                  tag = tag.trim();
                  View view = null;
                  BindingXCore bindcore = binderCoreMap.get(host.getHostId());
                  if (bindcore != null) {
                    // The per-host tag cache is tried before any search.
                    view = bindcore.getViewByCache(host.getHostId(), tag);
                  }
                  if (view == null) {

                    // A tag such as "binder_customer.list" is passed to a host implementing
                    // IFinderInterceptor as findByParam("list", …); only the second segment is
                    // used.
                    if (tag.contains(".")) {
                      String[] keys = tag.split("\\.");
                      String firstKey = keys[0];
                      String secondKey = keys[1];
                      if (firstKey != null && firstKey.equals("binder_customer") && host instanceof IFinderInterceptor) {
                        view = ((IFinderInterceptor) host).findByParam(secondKey, externParams);
                      }
                    }
                    // The RecyclerView id is looked up by resource name in the app package, and
                    // the result is accepted only if it really is a RecyclerView.
                    if (view == null && tag.equals(SheildTag) && host.getContext() instanceof Activity) {
                      int id = host.getContext().getResources().getIdentifier("pagecontainer_recyclerview", "id",
                              host.getContext().getApplicationContext().getPackageName());
                      View recycler = ((Activity) host.getContext()).findViewById(id);
                      if (recycler instanceof RecyclerView) {
                        view = recycler;
                      }
                    }

                    // Otherwise, the Picasso view tree is searched by tag.
                    if (null == view && host instanceof PicassoVCHost) {
                      view = ((PicassoVCHost) host).getPicassoView().viewWithTag(tag);
                    }

                    if (view == null) {
                      LogProxy.e("can not find the view with tag:" + tag);
                    } else {
                      LogProxy.e("find the view with tag:" + tag);
                    }

                    // Only found views are cached, so a miss is searched again on the next call.
                    if (view != null && bindcore != null) {
                      bindcore.saveViewToCache(host.getHostId(), tag, view);
                    }
                  }
                  // Unwrapping returns straight away, so inner views skip the wrapper interceptor
                  // below.
                  if (view != null && isInnerView) {
                    if (view instanceof BaseBounceView) {
                      view = ((BaseBounceView) view).getInnerView();
                      return view;
                    } else if (view instanceof IXpBinderViewFactory && ((IXpBinderViewFactory) view).getXpbInnerView() != null) {
                      view = ((IXpBinderViewFactory) view).getXpbInnerView().get();
                      return view;
                    }
                  }
                  // A context that implements IWrapperViewInterceptor may substitute any other
                  // view it resolves.
                  if (view != null && host.getContext() instanceof IWrapperViewInterceptor) {
                    view = ((IWrapperViewInterceptor) host.getContext()).interceptorView(view);
                  }
                  return view;
                } catch (Exception e) {
                  LogProxy.e("findViewWithTag  error", e);
                }
                // Any exception during lookup is logged and treated as not found.
                return null;
              }
            }).
            withViewUpdater(new PlatformManager.IViewUpdater() {
              @Override
              public void synchronouslyUpdateViewOnUIThread(@NonNull View view, @NonNull String propertyName, @NonNull Object propertyValue, @NonNull PlatformManager.IDeviceResolutionTranslator iDeviceResolutionTranslator, @NonNull Map<String, Object> map, Object... externParams) {
                String tag = null;
                // The first extra parameter carries the tag. The update is applied only when the
                // tag is non-empty and the host context is an Activity; otherwise it is dropped
                // silently.
                if (externParams != null && externParams.length >= 1 && externParams[0] instanceof String) {
                  tag = (String) externParams[0];
                }
                if (host.getContext() instanceof Activity &&
                        !TextUtils.isEmpty(tag)) {
                  PropertyUpdater.setProperty(view, propertyValue, propertyName, iDeviceResolutionTranslator, map, host);
                }
              }
            }).withDeviceResolutionTranslator(new PlatformManager.IDeviceResolutionTranslator() {
      @Override
      public double webToNative(double v, Object... externParams) {
        // Script units become pixels through dip2px, and nativeToWeb applies the inverse.
        return PCUtils.dip2px(host.getContext(), v);
      }

      @Override
      public double nativeToWeb(double v, Object... externParams) {
        return PCUtils.px2dip(host.getContext(), v);
      }
    })
            .build();
  }

  /**
   * Every module task is funnelled through one thread, so a bind posted after a prepare sees the
   * core that the prepare built.
   */
  private void executeAsynchronously(@Nullable Runnable task) {
    if (mWorkerThread == null) {
      mWorkerThread = new InternalWorkerThread("binder-thread");
    }

    mWorkerThread.postRunnableGuarded(task);
  }

  /**
   * The thread starts in the constructor, and getLooper waits until its looper exists before the
   * Handler is bound to it.
   */
  static class InternalWorkerThread extends HandlerThread {

    private Handler mHandler;

    InternalWorkerThread(String name) {
      super(name);
      start();
      mHandler = new Handler(getLooper());
    }

    void postRunnableGuarded(final Runnable task) {
      // The task is skipped silently if it is null or the thread has stopped.
      if (task == null || mHandler == null || !isAlive()) {
        return;
      }

      mHandler.post(new Runnable() {
        @Override
        public void run() {
          // Exceptions are logged so that they do not end the looper thread and later tasks still
          // run.
          try {
            task.run();
          } catch (Exception e) {
            LogProxy.e("unexpected internal error", e);
          }
        }
      });
    }

    @Override
    public boolean quit() {

      if (mHandler != null) {
        // Pending tasks are cleared first, so none run once quit has been requested.
        mHandler.removeCallbacksAndMessages(null);
      }
      return super.quit();
    }
  }

}
