package com.soldedor.ad.view;

/**
 * Gives the scroll offset of the list holding an ad view, so the ad can check its exposure.
 */
public interface IMidasAdViewScrollListener {
    int getScrollY();
}
