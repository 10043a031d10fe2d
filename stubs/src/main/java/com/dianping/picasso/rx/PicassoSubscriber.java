// Stand-in for the Picasso rx wrapper: a subscriber of a PicassoObservable, handing on to RxJava 1.
package com.dianping.picasso.rx;

import rx.Subscriber;

public abstract class PicassoSubscriber<T> extends Subscriber<T> {
}
