/*
 * Holds the chat kit's process-wide setup. init stores the application context and app id,
 * prepares emotion, Picasso, the JS file cache, LogisticsCenter and ParrotLib, then returns the
 * single BellKit instance. The instance's constructor needs that context; it creates a
 * DefaultConfig and installs the text and photo models into it, and later install calls add more
 * models after calling loadResource on their function items. Translators keyed by message type, an
 * interceptor, an image loader, a jump scheme and an unread callback are set through chained
 * setters and read back by the rest of the kit. getFunction joins the config's function list with
 * the translator table.
 */
package com.dianping.parrot.kit.commons;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.dianping.dataservice.mapi.MApiService;
import com.dianping.jsfilecache.MTAJSFileCacheManager;
import com.dianping.parrot.kit.R;
import com.dianping.parrot.kit.commons.function.EmptyFunction;
import com.dianping.parrot.kit.commons.function.ImageFunction;
import com.dianping.parrot.kit.commons.holders.ImageViewHolder;
import com.dianping.parrot.kit.commons.holders.TextViewHolder;
import com.dianping.parrot.kit.commons.interfaces.IConfig;
import com.dianping.parrot.kit.commons.interfaces.IFunction;
import com.dianping.parrot.kit.commons.interfaces.IImageLoader;
import com.dianping.parrot.kit.commons.interfaces.IInterceptor;
import com.dianping.parrot.kit.commons.model.BellModel;
import com.dianping.parrot.parrotlib.ParrotLib;
import com.dianping.parrot.parrotlib.callback.ReceiveCallBack;
import com.dianping.parrot.parrotlib.interfaces.IMessageTranslator;
import com.dianping.picasso.PicassoManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class BellKit {
    private static final String TAG = BellKit.class.getSimpleName();
    private static final String filePath = "BellDataCache";
    public static Context context;
    public static String IM_PICASSO_GROUP = "MTAParrotPicassoJS/mtaparrotgroup";
    //PhotoAlbum Function Type
    public static String PHOTO = "photo_camera";
    public static boolean isDebug = true;
    /**
     * Guards init so its setup runs once; later init calls go straight to getInstance and their
     * arguments are ignored.
     */
    static AtomicBoolean isInit = new AtomicBoolean(false);
    public static String appId = "1";
    private static volatile BellKit instance = null;
    public boolean isLocal = false;
    /**
     * Message translators keyed by int message type; getFunction only returns a function whose
     * type has an entry here.
     */
    SparseArray<IMessageTranslator> translators = new SparseArray<>();
    private IMessageTranslator picassoTranslator;
    private IInterceptor interceptor;
    private IImageLoader imageLoader;
    private String jumpScheme = "dpmer://";
    private IConfig config;
    private ReceiveCallBack unReadMessageCallBack;

    /**
     * Throws unless init has already stored a context, so getInstance must not be the first call.
     * The text model is added before install(PHOTO), so it sits first in the base model list.
     */
    private BellKit() {
        if (context == null) {
            throw new IllegalArgumentException("You Have to call init before call genInstance");
        }
        config = new DefaultConfig();
        config.addBaseModels(new BellModel(R.layout.item_send_text,R.layout.item_receive_text,
                TextViewHolder.class,new EmptyFunction()));//默认加入文字样式
        install(PHOTO);
    }

    public static BellKit getInstance() {
        if (instance == null) {
            synchronized (BellKit.class) {
                if (instance == null) {
                    instance = new BellKit();
                }
            }
        }

        return instance;
    }

    /**
     * A null or empty scheme is ignored and the current one, initially the field default, is kept;
     * returns this for chaining.
     */
    public BellKit setScheme(String scheme) {
        if (!TextUtils.isEmpty(scheme)) {
            jumpScheme = scheme;
        }
        return this;
    }

    public String getJumpScheme() {
        return jumpScheme;
    }

    public void setLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }

    public boolean isLocal() {
        return isLocal;
    }

    /**
     * The one-time flag is set before the setup steps run. ParrotLib receives a disk cache folder
     * named by filePath under the directory chosen by getDiskCacheDir.
     */
    public static BellKit init(String picassoId, String appid, Context cxt, MApiService mApiService, String pushCMD, String refreshCMD, String updateReadCMD, String domainUrl) {
        if (!isInit.get()) {
            isInit.set(true);
            context = cxt;
            BellKit.appId = appid;
            BellEmotionKit.init(context);
            PicassoManager.setPicassoEnvironment(context, picassoId, true);
            MTAJSFileCacheManager.initJsFileCache(context, mApiService);
            MTAJSFileCacheManager.getInstance().fetchJSFileGroupByName(IM_PICASSO_GROUP, null);

            LogisticsCenter.init(cxt);
            ParrotLib.getInstance().init(mApiService, domainUrl, getDiskCacheDir(context, filePath), pushCMD, refreshCMD, updateReadCMD);
            return getInstance();
        } else {
            return getInstance();
        }
    }

    /**
     * Picks a base directory in order: the app's external cache dir when external storage is
     * mounted or not removable, else the internal cache dir, else a path under external storage
     * built from the package name. An exception from the storage check is printed and the next
     * choice is tried. If every choice is null, cachePath stays empty and the result is the
     * separator followed by uniqueName.
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        String cachePath = "";
        File dir = null;
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
                dir = context.getExternalCacheDir();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (dir != null) {
            cachePath = dir.getPath();
        } else if (context.getCacheDir() != null) {
            cachePath = context.getCacheDir().getPath();
        } else if (Environment.getExternalStorageDirectory() != null) {
            cachePath = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" +
                    context.getPackageName() + "/cache/";
        }
        return new File(cachePath + File.separator + uniqueName);
    }

    public void clearCache() {
        ParrotLib.getInstance().clearCache();
    }

    public boolean clearCache(String token) {
        return ParrotLib.getInstance().clearCache(token);
    }

    /**
     * SparseArray.append stores the pair under type; registering the same type again replaces the
     * earlier translator.
     */
    public BellKit register(int type, IMessageTranslator translate) {
        translators.append(type, translate);
        return this;
    }

    /**
     * Kept locally for unReadMessageCallBack() and also passed on to ParrotLib.
     */
    public BellKit setUnReadMessageCallBack(ReceiveCallBack callBack) {
        unReadMessageCallBack = callBack;
        ParrotLib.getInstance().setUnReadMessageCallBack(callBack);
        return this;
    }

    public ReceiveCallBack unReadMessageCallBack() {
        return unReadMessageCallBack;
    }

    public IMessageTranslator getTranslate(int type) {
        return translators.get(type);
    }

    public BellKit picassoTranslator(IMessageTranslator translator) {
        this.picassoTranslator = translator;
        return this;
    }

    public IMessageTranslator getPicassoTranslate() {
        return picassoTranslator;
    }

    public BellKit receiveInterceptor(IInterceptor interceptor) {
        this.interceptor = interceptor;
        return this;
    }

    public IInterceptor getInterceptor() {
        return interceptor;
    }
    public BellKit setImageLoader(IImageLoader imageLoader) {
        this.imageLoader=imageLoader;
        return this;
    }
    public IImageLoader getImageLoader(){
        return imageLoader;
    }

    /**
     * @param type 目前支持的类型
     *             {@link #PHOTO}
     */
    public BellKit install(String type) {
        // Only PHOTO is recognized; any other string leaves the config unchanged. The image
        // function is marked shown and wrapped in a BellModel with the image send and receive
        // layouts and ImageViewHolder.
        if (PHOTO.equals(type)) {
            List<IFunction> functions = new ArrayList<>();
            ImageFunction functionItem = new ImageFunction();
            functionItem.setShow(true);
            functions.add(functionItem);
            BellModel bellModel = new BellModel(R.layout.item_send_image, R.layout.item_receive_image,
                    ImageViewHolder.class, functions);
            install(bellModel);
        }
        return this;
    }

    /**
     * @param bellModel 新的BellModel，需要继承于{@link com.dianping.parrot.kit.commons.model.BellModel}
     */
    public BellKit install(BellModel bellModel) {
        // A null model is only logged. loadResource is called on each function item before the
        // model is added to the config, so functions read from the config later have already had
        // it called.
        if (bellModel != null) {
            if (bellModel.getFunctionItems() != null && bellModel.getFunctionItems().size() > 0) {
                for (IFunction function : bellModel.getFunctionItems()) {
                    function.loadResource();
                }
            }
            config.addBaseModels(bellModel);
        } else {
            Log.e(TAG, " you install BellModel is NULL");
        }
        return this;
    }

    /**
     * Config是框架对外提供的可以自定义的一套配置方法
     */
    public void setConfig(IConfig config) {
        // Replaces the whole config; the text and photo models installed by the constructor stay
        // in the old config, so a new one must add any base models it needs.
        this.config = config;
    }

    public IConfig getConfig() {
        return config;
    }

    /**
     * Functions of both the base models and the extra models.
     *
     * @return functions.
     */
    public List<IFunction> getFunctions() {
        return  config.getAllFunctions();
    }

    public IFunction getFunction(int type) {
        // Returns the first function whose type matches and whose type has a registered
        // translator; with no functions, or no match, a fresh EmptyFunction comes back. With
        // DefaultConfig each getAllFunctions call rebuilds the list, so this may build it up to
        // three times.
        IFunction functionItem = new EmptyFunction();
        if (config.getAllFunctions() == null || config.getAllFunctions().size() == 0) {
            return functionItem;
        }
        for (IFunction item : config.getAllFunctions()) {
            if (item.getType() == type && BellKit.getInstance().getTranslate(type) != null) {
                return item;
            }
        }

        return functionItem;
    }
}
