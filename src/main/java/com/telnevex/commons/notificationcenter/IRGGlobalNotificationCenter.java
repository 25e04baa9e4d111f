package com.telnevex.commons.notificationcenter;

import android.os.Bundle;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * In-process notifications by name: observers added for a name receive every notification sent
 * under it, on the sender's thread.
 */
public class IRGGlobalNotificationCenter {
    private static final Map<String, List<INotificationObserver>> observers = new ConcurrentHashMap<>();

    public static void addObserver(String name, INotificationObserver observer) {
        List<INotificationObserver> list = observers.get(name);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            observers.put(name, list);
        }
        list.add(observer);
    }

    public static void sendNotification(String name, Bundle userInfo) {
        List<INotificationObserver> list = observers.get(name);
        if (list != null) {
            for (INotificationObserver observer : list) {
                observer.onReceive(name, userInfo);
            }
        }
    }
}
