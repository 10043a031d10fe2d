/*
 * Implements GPCache by passing every keyed read, write, lookup and removal to the shared DPCache
 * singleton, with the bucket's subFolder as the category that scopes the entries. Keys pass
 * through generateKey unchanged, so the caller's key is the DPCache key. The stream overload
 * buffers the whole stream into a byte array and then reuses the byte-array overload.
 */
package com.dianping.gryphon;

import com.dianping.cache.DPCache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

class GPCacheImpl extends GPCache {

    /**
     * Passed unchanged as the type argument to each DPCache read, write and existence check;
     * remove and clearByCategory do not take it.
     */
    private long tempCacheType = 31539599999L;

    private GPCacheBucket bucket;
    private String category;

    private DPCache dpCache;

    public GPCacheImpl(GPCacheBucket dsBucket) {
        this.bucket = dsBucket;
        // The category is fixed at construction, so every entry of this instance lives under the
        // bucket's subFolder.
        this.category = this.bucket.subFolder;
        dpCache = DPCache.getInstance();
    }

    @Override
    public String getFilePath(String key) {
        return dpCache.getCachedFilePath(generateKey(key), category, tempCacheType);
    }

    @Override
    public byte[] getDataForKey(String key) {
        return dpCache.getBytes(generateKey(key), category, tempCacheType);
    }

    @Override
    public void getDataForKeyAsync(final String key, final GetCacheCallback cacheCallback) {
        dpCache.getBytes(generateKey(key), category, tempCacheType, new DPCache.OnGetListener<byte[]>() {
            @Override
            public void onGetFinish(String dpCacheKey, byte[] value) {
                // A null callback is allowed; the read still runs but its result is dropped. The
                // callback receives this cache and the caller's key.
                if (cacheCallback != null) {
                    cacheCallback.onGetFinish(GPCacheImpl.this, key, value);
                }

            }
        });
    }

    @Override
    public boolean setDataForKey(byte[] data, String key) {
        return dpCache.put(generateKey(key), category, data, tempCacheType, false);
    }

    @Override
    public boolean setDataForKey(InputStream stream, String key) {
        if (stream == null) {
            return false;
        } else {
            // Initial buffer capacity is 16384 by default, or available() plus 4096 when the
            // stream reports bytes, e.g. available() of 1000 gives 5096; the buffer still grows if
            // more data arrives.
            int maxSize = 16384;
            boolean result = false;

            try {
                int bytesRead = 1;
                if (stream.available() > 0) {
                    maxSize = 4096 + stream.available();
                }

                ByteArrayOutputStream data = new ByteArrayOutputStream(maxSize);
                byte[] buf = new byte[16384];

                // Reads 16384-byte chunks until read returns -1; the stream is not closed here, so
                // the caller still owns it.
                while (bytesRead != -1) {
                    bytesRead = stream.read(buf, 0, buf.length);
                    if (bytesRead != -1) {
                        data.write(buf, 0, bytesRead);
                    }
                }

                data.flush();
                return setDataForKey(data.toByteArray(), key);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }
    }


    @Override
    public List<String> listKeys() {
        return null;
    }

    @Override
    public boolean removeDataForKey(String key) {
        return dpCache.remove(generateKey(key), category);
    }

    @Override
    public boolean existsWithKey(String key) {
        return dpCache.diskContainsKey(generateKey(key), category, tempCacheType);
    }

    @Override
    protected boolean clear() {
        return false;
    }

    @Override
    public boolean clearAll() {
        dpCache.clearByCategory(category, false, true);
        return true;
    }

    @Override
    protected String generateKey(String originKey) {
        return originKey;
    }
}
