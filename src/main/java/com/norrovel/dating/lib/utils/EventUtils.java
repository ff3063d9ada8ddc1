/*
 * Routes events through the EventBus default instance, where posted events reach the registered
 * subscribers.
 */
package com.norrovel.dating.lib.utils;

import org.greenrobot.eventbus.EventBus;

public class EventUtils {
    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }

    public static void registerEventBus(Object subscriber) {
        // Checked first, so registering a subscriber a second time is skipped.
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregisterEventBus(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }
}
