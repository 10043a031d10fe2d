/*
 * Keeps one process-wide instance, created lazily by the synchronized newInstance. It holds the
 * device description, a cache object and the event listeners. isEncrypted reads none of this
 * state: it asks SecureKeyInfo for its current key model and is true only when a model exists and
 * is valid.
 */
package dianping.com.idleshark.encrypt.Encrypt;

import com.dianping.nvnetwork.tunnel.Encrypt.AndroidCacheSecureInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide state of the tunnel encryption: the device described to the server, the key cache
 * and the listeners of key events. The connection is encrypted once a valid b2 key is known.
 */
public class SocketSecureManager {

    public interface OnSocketSecureManagerEventLisenter {
        void onCreateB2KeyInfoEvent(boolean isSuccess, String errorMsg, int timeConsuming);

        void onSignB2KeyEvent(boolean isSuccess, String errorMsg, int timeConsuming);
    }

    private static SocketSecureManager instance;

    private final DeviceInfo deviceInfo = new DeviceInfo();
    /**
     * Copy-on-write, so additions need no lock and readers on other threads see a consistent
     * snapshot.
     */
    private final List<OnSocketSecureManagerEventLisenter> listeners = new CopyOnWriteArrayList<>();
    private AndroidCacheSecureInfo cacheSecureInfo;

    public static synchronized SocketSecureManager newInstance() {
        if (instance == null) {
            instance = new SocketSecureManager();
        }
        return instance;
    }

    public void setCacheSecureInfo(AndroidCacheSecureInfo cacheSecureInfo) {
        this.cacheSecureInfo = cacheSecureInfo;
    }

    /**
     * Overwrites the four fields of the shared DeviceInfo in place; the object itself is never
     * replaced.
     */
    public void setDeviceInfo(String model, String os, String bundleId, String display) {
        deviceInfo.model = model;
        deviceInfo.os = os;
        deviceInfo.bundleId = bundleId;
        deviceInfo.display = display;
    }

    public void addOnSocketSecureManagerEventLisenter(OnSocketSecureManagerEventLisenter listener) {
        // Null listeners are ignored, and a listener already present (by equals) is not added a
        // second time.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public boolean isEncrypted() {
        SecureKeyInfo.SecureKeyModel model = SecureKeyInfo.newInstance().getSecureKeyModel();
        return model != null && model.isValid();
    }
}
