/*
 * Keeps a list of subscribers for each subscription key and delivers each published event to them.
 * Publishers hold no subscribers of their own. register gives a publisher a reference to this
 * manager, and its publish calls come back here with its key. A concurrent map and copy-on-write
 * lists let subscribe, unsubscribe and delivery run on different threads at the same time.
 */
package com.qualcomm.qti.gaiaclient.core.publications;

import android.os.Handler;
import android.os.Looper;

import com.qualcomm.qti.gaiaclient.core.publications.core.Publisher;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Routes each publication to the subscribers of the publisher's key. Subscribers are always
 * called on the main thread: a publication made on another thread is posted there.
 */
public class PublicationManager {

    private final Map<Subscription, List<Subscriber>> subscribers = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void subscribe(Subscriber subscriber) {
        // A subscriber that subscribes twice is stored once.
        List<Subscriber> list = subscribers.computeIfAbsent(subscriber.getSubscription(),
                key -> new CopyOnWriteArrayList<>());
        if (!list.contains(subscriber)) {
            list.add(subscriber);
        }
    }

    public void unsubscribe(Subscriber subscriber) {
        List<Subscriber> list = subscribers.get(subscriber.getSubscription());
        if (list != null) {
            list.remove(subscriber);
        }
    }

    public void register(Publisher<?> publisher) {
        publisher.setManager(this);
    }

    public void unregister(Publisher<?> publisher) {
        publisher.setManager(null);
    }

    @SuppressWarnings("unchecked")
    public <S extends Subscriber> void publish(Subscription key, Consumer<S> action) {
        // The list is looked up when the delivery runs, so a subscriber added before a posted
        // delivery runs still receives it. A copy-on-write list is not disturbed by changes made
        // during the loop.
        Runnable delivery = () -> {
            List<Subscriber> list = subscribers.get(key);
            if (list != null) {
                for (Subscriber subscriber : list) {
                    // Unchecked cast: a subscriber stored under a key must have the type that the
                    // key's publisher expects, or a ClassCastException is thrown here.
                    action.accept((S) subscriber);
                }
            }
        };
        // Off the main thread, the delivery is queued and runs after publish has returned.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            delivery.run();
        } else {
            mainHandler.post(delivery);
        }
    }
}
