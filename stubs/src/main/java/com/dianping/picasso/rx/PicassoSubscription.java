// Stand-in for the Picasso rx wrapper: a subscription that can be cancelled, handing on to RxJava 1.
package com.dianping.picasso.rx;

import rx.Subscription;

public class PicassoSubscription {

    private final Subscription subscription;

    public PicassoSubscription(Subscription subscription) {
        this.subscription = subscription;
    }

    public void unsubscribe() {
        subscription.unsubscribe();
    }

    public boolean isUnsubscribed() {
        return subscription.isUnsubscribed();
    }
}
