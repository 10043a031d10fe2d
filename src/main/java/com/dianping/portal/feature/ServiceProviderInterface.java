package com.dianping.portal.feature;

/**
 * A host page that lets the modules it shows adjust the urls they open.
 */
public interface ServiceProviderInterface {

    /**
     * The url with the host's parameters added.
     */
    String appendUrlParms(String url);
}
