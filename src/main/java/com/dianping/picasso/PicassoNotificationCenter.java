package com.dianping.picasso;

/**
 * Events of the views a PicassoView painted (a tap on a view with a schema or tag), for its observer.
 */
public class PicassoNotificationCenter {

    public interface NotificationListener {
        void notificationName(int eventId, String schema, String tag, String clickData);
    }
}
