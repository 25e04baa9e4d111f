/*
 * Maps each name to a copy-on-write list of observers, created on the first addObserver for that
 * name.
 */
package com.telnevex.commons.notificationcenter;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * In-process notifications by name: keeps the observers added for each name.
 */
public class IRGGlobalNotificationCenter {
    /**
     * Static, so observers stay for the life of the process; a null name throws
     * NullPointerException.
     */
    private static final Map<String, List<INotificationObserver>> observers = new ConcurrentHashMap<>();

    public static void addObserver(String name, INotificationObserver observer) {
        List<INotificationObserver> list = observers.get(name);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            observers.put(name, list);
        }
        // Duplicates are kept: adding one observer twice lists it twice.
        list.add(observer);
    }
}
