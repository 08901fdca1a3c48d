package com.talrator.mysdk.core.log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The main logging class, one logger instance per senderId, passing messages to all added handlers.
 */
public class Logger {
    /**
     * Both collections are static, so loggers and handlers are shared by the whole process. Cached
     * loggers are never removed.
     */
    private static Map<String, Logger> instanceMap = new HashMap<>();
    private static List<Handler> handlers = new ArrayList<>();
    private final String name;

    private Logger(String id) {
        this.name = id;
    }

    public static Logger getLogger(Class<?> clazz) {
        // Uses the canonical class name as the id. For anonymous or local classes that name is
        // null, and all such classes share one logger.
        return getLogger(clazz.getCanonicalName());
    }

    public static Logger getLogger(String id) {
        // Repeated calls with the same id return the same instance.
        if (!instanceMap.containsKey(id)) {
            Logger instance = new Logger(id);
            instanceMap.put(id, instance);
            return instance;
        } else {
            return instanceMap.get(id);
        }
    }

    /**
     * Adds a handler to the handler list.
     *
     * @param handler the {@link Handler} instance to be added.
     */
    public static void addHandler(Handler handler) {
        // Avoid adding two instances of the same handler class.
        for (Handler h : handlers) {
            // Duplicates are detected by exact runtime class. A second DefaultLogHandler is
            // ignored even if its enabled flag differs, while subclasses count as distinct.
            if (h.getClass().equals(handler.getClass())) {
                return;
            }
        }
        handlers.add(handler);
    }

    public static void removeHandler(Handler handler) {
        // ArrayList.remove matches by equals. Removing a handler frees its class so a new instance
        // of that class can be added.
        handlers.remove(handler);
    }

    /**
     * Log anything with {@link Level#INFO}.
     * Call {@link Handler#onLog(Level, String, String, String)} with all instantiated handlers.
     *
     * @param tag     the tag to associate with the message.
     * @param message the message to log.
     */
    public void i(String tag, String message) {
        // Fans out to every registered handler in insertion order. With no handlers the message is
        // dropped.
        for (Handler h : handlers) {
            h.onLog(Level.INFO, name, tag, message);
        }
    }

    /**
     * Log anything with {@link Level#DEBUG}.
     * Call {@link Handler#onLog(Level, String, String, String)} with all instantiated handlers.
     *
     * @param tag     the tag to associate with the message.
     * @param message the message to log.
     */
    public void d(String tag, String message) {
        for (Handler h : handlers) {
            h.onLog(Level.DEBUG, name, tag, message);
        }
    }

    /**
     * Log anything with {@link Level#WARN}.
     * Call {@link Handler#onLog(Level, String, String, String)} with all instantiated handlers.
     *
     * @param tag     the tag to associate with the message.
     * @param message the message to log.
     */
    public void w(String tag, String message) {
        for (Handler h : handlers) {
            h.onLog(Level.WARN, name, tag, message);
        }
    }

    /**
     * Log anything with {@link Level#ERROR}.
     * Call {@link Handler#onLog(Level, String, String, String)} with all instantiated handlers.
     *
     * @param tag     the tag to associate with the message.
     * @param message the message to log.
     */
    public void e(String tag, String message) {
        for (Handler h : handlers) {
            h.onLog(Level.ERROR, name, tag, message);
        }
    }

    /**
     * Log anything with {@link Level#VERBOSE}.
     * Call {@link Handler#onLog(Level, String, String, String)} with all instantiated handlers.
     *
     * @param tag     the tag to associate with the message.
     * @param message the message to log.
     */
    public void v(String tag, String message) {
        for (Handler h : handlers) {
            h.onLog(Level.VERBOSE, name, tag, message);
        }
    }
}
