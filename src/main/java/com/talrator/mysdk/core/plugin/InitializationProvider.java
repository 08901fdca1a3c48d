/*
 * Runs the SDK's initializers when Android creates this provider. onCreate reads the provider's
 * own meta-data and passes the class named by each key whose value equals INITIALIZER to
 * initialize. initialize creates dependencies depth first and stores each result in initialized,
 * so an initializer needed by several others is created once. initializing holds the chain now
 * being built. Any failure leaves onCreate as IllegalStateException.
 */
package com.talrator.mysdk.core.plugin;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Started by Android from the manifest before the application's activities. Its meta-data names
 * the initializers to run (name: the initializer's class, value: {@link #INITIALIZER}); each runs
 * once, its dependencies first, with the Application as context.
 */
public class InitializationProvider extends ContentProvider {

    public static final String INITIALIZER = "com.talrator.mysdk.core.plugin.Initializer";

    private final Map<Class<?>, Object> initialized = new HashMap<>();
    /**
     * Classes whose creation is still in progress up the call chain. Example: if A depends on B
     * and B on A, initialize(A) adds A and initialize(B) adds B. B's call for A then fails to add
     * A and throws.
     */
    private final Set<Class<?>> initializing = new HashSet<>();

    @Override
    public boolean onCreate() {
        Context context = getContext();
        try {
            Bundle metaData = context.getPackageManager().getProviderInfo(
                    new ComponentName(context, getClass()), PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                for (String key : metaData.keySet()) {
                    // Entries with any other value are ignored. A Bundle gives its keys in no set
                    // order, so only dependencies fix which initializer runs first.
                    if (INITIALIZER.equals(metaData.get(key))) {
                        initialize(Class.forName(key), context.getApplicationContext());
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException("Cannot start the SDK: " + e.getMessage(), e);
        }
        return true;
    }

    private void initialize(Class<?> initializerClass, Context context) {
        if (initialized.containsKey(initializerClass)) {
            return;
        }
        if (!initializing.add(initializerClass)) {
            throw new IllegalStateException("Cycle in the dependencies of " + initializerClass.getName());
        }
        try {
            // A named class that is not an Initializer fails with ClassCastException, which is not
            // wrapped here. A class with no callable no-argument constructor ends in the catch
            // below.
            Initializer<?> initializer = (Initializer<?>) initializerClass.getDeclaredConstructor().newInstance();
            for (Class<? extends Initializer<?>> dependency : initializer.dependencies()) {
                initialize(dependency, context);
            }
            initialized.put(initializerClass, initializer.create(context));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + initializerClass.getName(), e);
        } finally {
            // Runs even when creation throws, so the set only ever holds the current chain.
            initializing.remove(initializerClass);
        }
    }

    /**
     * The provider serves no data: query, getType and insert give null, and delete and update give
     * 0.
     */
    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        return 0;
    }
}
