// Stand-in for ARouter (the real one needs the old support library and scans dex files): a route
// table of path -> Activity or Fragment class name that the app fills, plus registered services.
package com.alibaba.android.arouter.launcher;

import android.app.Application;
import android.content.Context;

import com.alibaba.android.arouter.facade.Postcard;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ARouter {

    private static final ARouter INSTANCE = new ARouter();

    private final Map<String, String> routes = new ConcurrentHashMap<>();
    private final Map<Class<?>, Object> providers = new ConcurrentHashMap<>();
    private Context context;

    public static void init(Application application) {
        INSTANCE.context = application;
    }

    /**
     * Returns the instance even before init, unlike ARouter, which throws an InitException until
     * init has run.
     */
    public static ARouter getInstance() {
        return INSTANCE;
    }

    public void addRoute(String path, String className) {
        routes.put(path, className);
    }

    public <T> void addProvider(Class<T> type, T provider) {
        providers.put(type, provider);
    }

    public Postcard build(String path) {
        return new Postcard(path, routes.get(path), context);
    }

    public <T> T navigation(Class<? extends T> service) {
        return (T) providers.get(service);
    }
}
