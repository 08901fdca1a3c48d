/*
 * Delivers events by reflection. post copies the subscriber list under the lock, then, outside the
 * lock and on the caller's thread, calls every one-parameter Subscribe method whose parameter type
 * accepts the event. Methods are looked for in the subscriber's class and its superclasses below
 * Object. postSticky also keeps the latest event of each exact class, and register replays those
 * kept events to a newly added subscriber.
 */
package com.talrator.mysdk.core.util.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands each posted event, on the posting thread, to the {@link Subscribe} methods of the
 * registered objects whose parameter type it fits. The last sticky event of each class also
 * reaches objects registered later.
 */
public class EventBus {

    private static final EventBus DEFAULT = new EventBus();

    private final List<Object> subscribers = new ArrayList<>();
    /**
     * Keyed by the event's exact class, so a later sticky event of the same class replaces the
     * earlier one. LinkedHashMap replays classes in the order they first arrived.
     */
    private final Map<Class<?>, Object> stickyEvents = new LinkedHashMap<>();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public void register(Object subscriber) {
        List<Object> sticky;
        synchronized (this) {
            // Registering an equal object again does nothing, so it never receives each event
            // twice.
            if (subscribers.contains(subscriber)) {
                return;
            }
            subscribers.add(subscriber);
            sticky = new ArrayList<>(stickyEvents.values());
        }
        for (Object event : sticky) {
            deliver(subscriber, event);
        }
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(Object event) {
        List<Object> targets;
        synchronized (this) {
            targets = new ArrayList<>(subscribers);
        }
        for (Object subscriber : targets) {
            deliver(subscriber, event);
        }
    }

    public void postSticky(Object event) {
        synchronized (this) {
            stickyEvents.put(event.getClass(), event);
        }
        post(event);
    }

    private void deliver(Object subscriber, Object event) {
        for (Class<?> c = subscriber.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subscribe.class) && method.getParameterTypes().length == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.setAccessible(true);
                        method.invoke(subscriber, event);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    } catch (InvocationTargetException e) {
                        // The subscriber method's exception is rethrown unchecked, which ends
                        // delivery of this event to the subscribers not yet reached.
                        throw new RuntimeException(e.getCause());
                    }
                }
            }
        }
    }
}
