package com.dianping.gryphon;

import java.io.InputStream;
import java.util.List;

/**
 * 缓存处理的抽象类
 */
public abstract class GPCache {

    /**
     * 通过key获取缓存文件的本地绝对路径
     *
     * @param key
     * @return 缓存文件的路径
     */
    public abstract String getFilePath(String key);

    /**
     * 通过key获取缓存二进制数据
     *
     * @param key
     * @return 缓存文件二进制数据
     */
    public abstract byte[] getDataForKey(String key);

    /**
     * 异步获取缓存二进制数据，结果通过回调返回
     *
     * @param key
     * @param cacheCallback
     */
    public abstract void getDataForKeyAsync(String key, GetCacheCallback cacheCallback);

    /**
     * 保存缓存数据
     *
     * @param data  缓存数据
     * @param key   缓存key
     * @return 是否缓存成功
     */
    public abstract boolean setDataForKey(byte[] data, String key);

    /**
     * 保存输入流中的数据
     *
     * @param stream
     * @param key
     * @return 是否缓存成功
     */
    public abstract boolean setDataForKey(InputStream stream, String key);

    //返回所有的key
    public abstract List<String> listKeys();

    /**
     * 删除key对应的文件以及缓存记录
     *
     * @param key
     * @return 是否删除成功
     */
    public abstract boolean removeDataForKey(String key);

    /**
     * 判断key对应的文件是否存在
     *
     * @param key
     * @return 是否存在
     */
    public abstract boolean existsWithKey(String key);

    /**
     * Protected, so only subclasses and classes in this package can call it, unlike the public
     * clearAll. GPCacheImpl's version does not touch DPCache.
     */
    protected abstract boolean clear();

    /**
     * 清理全部缓存
     *
     * @return 是否清理成功
     */
    public abstract boolean clearAll();

    /**
     * 产生缓存key
     *
     * @param originKey
     * @return 缓存key
     */
    protected abstract String generateKey(String originKey);
}
