/*
 * Lazily fetches an RSA key pair as a string array from SecureTools and caches it in a
 * process-wide instance. initKey starts the fetch on a background thread, while getRSAKeys returns
 * the cached pair or fetches it synchronously. Because isInitKeying is never cleared, initKey
 * starts at most one thread for the life of the instance.
 */
package dianping.com.idleshark.encrypt.Encrypt;

import android.text.TextUtils;

import com.dianping.nvnetwork.tunnel.tool.Log;
import com.dianping.nvnetwork.tunnel.tool.SecureTools;

public class RSACacheInfo {

    private static RSACacheInfo rsaCacheInfo = null;

    private String[] cacheKey;
    private boolean isInitKeying = false;

    private RSACacheInfo() {

    }

    public synchronized static RSACacheInfo newInstance() {
        if (null == rsaCacheInfo) {
            rsaCacheInfo = new RSACacheInfo();
        }

        return rsaCacheInfo;
    }

    /**
     * init PrivateKey&PublicKey
     */
    public void initKey() {
        boolean start;
        synchronized (RSACacheInfo.class) {
            // The check and the flag update happen together under the class lock, so concurrent
            // callers cannot both decide to start a thread.
            start = !isInitKeying && !isValidRSAKeys();
            if (start) {
                isInitKeying = true;
            }
        }
        if (start) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    Log.d("encrypt > init rsa start");
                    getRSAKeys();
                    Log.d("encrypt > init rsa end");
                }
            }.start();
        }
    }

    /**
     * Synchronized on the instance, so the background thread and direct callers never run
     * SecureTools.getRSAKeys at the same time. On an exception the previous value, possibly null,
     * is returned.
     */
    public synchronized String[] getRSAKeys() {
        if (isValidRSAKeys()) {
            return cacheKey;
        }
        try {
            cacheKey = SecureTools.getRSAKeys();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cacheKey;
    }

    /**
     * Valid means exactly two entries, both non-empty. For example, a three-entry array or one
     * with an empty second entry causes a refetch.
     */
    private boolean isValidRSAKeys() {
        boolean isOK = false;
        if (null != cacheKey) {
            if (cacheKey.length == 2) {
                if (!TextUtils.isEmpty(cacheKey[0]) && !TextUtils.isEmpty(cacheKey[1])) {
                    isOK = true;
                }
            }
        }
        return isOK;
    }
}
