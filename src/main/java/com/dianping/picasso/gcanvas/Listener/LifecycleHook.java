package com.dianping.picasso.gcanvas.Listener;

import com.dianping.picassocontroller.vc.PCSHost;

/**
 * Host lifecycle callbacks; implementers tie per-host canvas state to the host's lifetime.
 */
public interface LifecycleHook {
    /**
     * callback , means host want to resume
     * @param pcsHost PCSHost
     */
    void onHostResume(PCSHost pcsHost);

    /**
     * callback , means host want to pause
     * @param pcsHost PCSHost
     */
    void onHostPause(PCSHost pcsHost);

    /**
     * callback , means host want to destroy
     * @param pcsHost PCSHost
     */
    void onHostDestroy(PCSHost pcsHost);
}
