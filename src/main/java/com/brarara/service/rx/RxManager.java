/*
 * Groups subscriptions by Context in a static map, creating each group's CompositeSubscription the
 * first time that Context is used. The overloads without a Context use WcsService.getContext() as
 * the key. unsubscribe(Context) cancels and drops a single group, while clear cancels every group
 * and empties the map.
 */
package com.brarara.service.rx;

import android.content.Context;

import com.brarara.service.WcsService;

import java.util.HashMap;
import java.util.Map;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class RxManager {

    /**
     * Entries stay in the map, along with their Context keys, until unsubscribe(Context) or clear
     * removes them.
     */
    private static Map<Context, CompositeSubscription> subscriptions = new HashMap<>();

    private static CompositeSubscription getCompositeSubscription(Context context) {

        if (subscriptions.containsKey(context)) {
            return subscriptions.get(context);
        } else {
            CompositeSubscription subscription = new CompositeSubscription();
            subscriptions.put(context, subscription);
            return subscription;
        }
    }

    /**
     * 单例绑定到App组件的生命周期
     *
     * @param subscription
     */
    public static void add(Subscription subscription) {

        getCompositeSubscription(WcsService.getContext()).add(subscription);
    }

    /**
     * 退订所有Context组件的请求
     */
    public static void clear() {

        for (Map.Entry<Context, CompositeSubscription> entry : subscriptions.entrySet()) {
            entry.getValue().unsubscribe();
        }
        // Emptying the map after unsubscribing means a later add starts a fresh group rather than
        // reusing a cancelled one.
        subscriptions.clear();
    }

    /**
     * 单例绑定到App组件的生命周期
     */
    public static void unsubscribe(Subscription subscription) {

        // Under RxJava 1 rules, CompositeSubscription.remove also unsubscribes the removed
        // subscription. If no group exists yet, an empty one is created first.
        getCompositeSubscription(WcsService.getContext()).remove(subscription);
    }

    /**
     * 绑定到指定Context组件的生命周期
     *
     * @param context
     * @param subscription
     */
    public static void add(Context context, Subscription subscription) {

        getCompositeSubscription(context).add(subscription);

    }

    /**
     * 退订指定Context组件后所有请求
     *
     * @param context
     */
    public static void unsubscribe(Context context) {

        // The group is removed before it is cancelled. An unsubscribed CompositeSubscription would
        // unsubscribe anything added to it at once, so a later add for this Context must get a new
        // group.
        CompositeSubscription subscription = subscriptions.remove(context);
        if (subscription != null) {
            subscription.unsubscribe();
        }

    }
}
