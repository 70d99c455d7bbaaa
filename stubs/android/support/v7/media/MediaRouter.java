package android.support.v7.media;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for android.support.v7.media.MediaRouter from the support library's mediarouter-v7, which
 * is not served at any version. There is one router per process. It knows two routes: the phone's
 * default route, and one cast device, a TV that stands in for what Play services' cast route provider
 * would find on the network. The TV route answers every cast category
 * (CastMediaControlIntent.categoryForCast(anyAppId)). Its extras describe the device for
 * CastDevice.getFromBundle.
 *
 * Callbacks run on the main thread, as the real router's do. When a callback is first added with a
 * discovery flag, it gets onRouteAdded for each route that matches its selector. selectRoute calls
 * onRouteSelected on each callback whose selector the route matches.
 */
public final class MediaRouter {

    public static final int CALLBACK_FLAG_REQUEST_DISCOVERY = 1 << 2;
    public static final int CALLBACK_FLAG_FORCE_DISCOVERY = 1 << 3;

    private static MediaRouter instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final RouteInfo defaultRoute;
    private final List<RouteInfo> routes;
    private final List<CallbackRecord> callbacks = new ArrayList<CallbackRecord>();
    private RouteInfo selectedRoute;

    private MediaRouter() {
        defaultRoute = new RouteInfo("DEFAULT_ROUTE", "Phone",
                Arrays.asList("android.media.intent.category.LIVE_AUDIO",
                        "android.media.intent.category.LIVE_VIDEO"), new Bundle());
        Bundle tv = new Bundle();
        tv.putString(CastDevice.EXTRA_DEVICE_ID, "standin-tv");
        tv.putString(CastDevice.EXTRA_FRIENDLY_NAME, "Living Room TV");
        RouteInfo tvRoute = new RouteInfo("standin-tv", "Living Room TV",
                Collections.singletonList(CastMediaControlIntent.CATEGORY_CAST), tv);
        routes = Collections.unmodifiableList(Arrays.asList(defaultRoute, tvRoute));
        selectedRoute = defaultRoute;
    }

    public static synchronized MediaRouter getInstance(Context context) {
        if (instance == null) {
            instance = new MediaRouter();
        }
        return instance;
    }

    public List<RouteInfo> getRoutes() {
        return routes;
    }

    public RouteInfo getDefaultRoute() {
        return defaultRoute;
    }

    public RouteInfo getSelectedRoute() {
        return selectedRoute;
    }

    public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
        if (selector == null || callback == null) {
            throw new IllegalArgumentException("selector and callback must not be null");
        }
        CallbackRecord record = find(callback);
        if (record == null) {
            record = new CallbackRecord(callback);
            callbacks.add(record);
        }
        record.selector = selector;
        if ((flags & (CALLBACK_FLAG_REQUEST_DISCOVERY | CALLBACK_FLAG_FORCE_DISCOVERY)) != 0 && !record.discovered) {
            record.discovered = true;
            for (final RouteInfo route : routes) {
                if (route != defaultRoute && route.matchesSelector(selector)) {
                    // discovery is a network scan: the TV is found a moment later, not at once
                    post(record, DISCOVERY_MS, new Runnable() {
                        @Override
                        public void run() {
                            callback.onRouteAdded(MediaRouter.this, route);
                        }
                    });
                }
            }
        }
    }

    public void removeCallback(Callback callback) {
        CallbackRecord record = find(callback);
        if (record != null) {
            callbacks.remove(record);
        }
    }

    public void selectRoute(final RouteInfo route) {
        if (route == null) {
            throw new IllegalArgumentException("route must not be null");
        }
        if (route == selectedRoute) {
            return;
        }
        selectedRoute = route;
        for (final CallbackRecord record : new ArrayList<CallbackRecord>(callbacks)) {
            if (route.matchesSelector(record.selector)) {
                post(record, new Runnable() {
                    @Override
                    public void run() {
                        record.callback.onRouteSelected(MediaRouter.this, route);
                    }
                });
            }
        }
    }

    private static final long DISCOVERY_MS = 100;

    private void post(final CallbackRecord record, final Runnable event) {
        post(record, 0, event);
    }

    /** Runs the event on the main thread, after the delay, if the callback is still registered then. */
    private void post(final CallbackRecord record, long delayMs, final Runnable event) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callbacks.contains(record)) {
                    event.run();
                }
            }
        }, delayMs);
    }

    private CallbackRecord find(Callback callback) {
        for (CallbackRecord record : callbacks) {
            if (record.callback == callback) {
                return record;
            }
        }
        return null;
    }

    private static final class CallbackRecord {
        final Callback callback;
        MediaRouteSelector selector;
        boolean discovered;

        CallbackRecord(Callback callback) {
            this.callback = callback;
        }
    }

    public abstract static class Callback {
        public void onRouteSelected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteAdded(MediaRouter router, RouteInfo route) {
        }

        public void onRouteChanged(MediaRouter router, RouteInfo route) {
        }
    }

    public static final class RouteInfo {
        private final String id;
        private final String name;
        private final List<String> controlCategories;
        private final Bundle extras;

        RouteInfo(String id, String name, List<String> controlCategories, Bundle extras) {
            this.id = id;
            this.name = name;
            this.controlCategories = controlCategories;
            this.extras = extras;
        }

        public Bundle getExtras() {
            return extras;
        }

        /**
         * True when the route has one of the selector's categories. A route category also covers
         * the categories below it, e.g. CATEGORY_CAST covers CATEGORY_CAST/APPID.
         */
        public boolean matchesSelector(MediaRouteSelector selector) {
            for (String wanted : selector.getControlCategories()) {
                for (String offered : controlCategories) {
                    if (wanted.equals(offered) || wanted.startsWith(offered + "/")) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public String toString() {
            return "RouteInfo{" + id + ", " + name + "}";
        }
    }
}
