package com.dianping.portal.feature;

/**
 * A host page that can take a screenshot of itself for sharing; the share module asks it to
 * renew the screenshot.
 */
public interface BindCaptureProviderInterface {

    void bindCaptureProvider();
}
