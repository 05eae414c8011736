// Stand-in for androidx.mediarouter (androidx.mediarouter:mediarouter), which the registry does not
// serve. It has only the members the app calls (app.backgroundmusic.AudioOutputManager and the
// AudioOutput classes), with the real class and member names. Routes are read from AudioManager's
// output devices, the way the real system route provider sees them: one default route for the
// device's own output (speaker, wired, USB or HDMI, which Android switches between by itself) and one
// route per Bluetooth audio device.
package androidx.mediarouter.media;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MediaRouter {

    static final String DEFAULT_ROUTE_ID = "DEFAULT_ROUTE";

    private static MediaRouter instance;

    private final Context appContext;
    private final AudioManager audioManager;
    private final RouteInfo defaultRoute;
    /** Routes by id, kept between scans so a route object stays the same while its device is there. */
    private final Map<String, RouteInfo> routes = new LinkedHashMap<>();
    private RouteInfo selectedRoute;

    private MediaRouter(Context context) {
        appContext = context.getApplicationContext();
        audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        defaultRoute = new RouteInfo(this, DEFAULT_ROUTE_ID, "Device speaker", true);
        selectedRoute = defaultRoute;
        routes.put(DEFAULT_ROUTE_ID, defaultRoute);
    }

    /** One router per application, as in the real library (a new application gets a new router). */
    public static synchronized MediaRouter getInstance(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new MediaRouter(context);
        }
        return instance;
    }

    /** The route of the device's own audio output. */
    public RouteInfo getDefaultRoute() {
        refreshRoutes();
        return defaultRoute;
    }

    /** The selected route; falls back to the default route when the selected device went away. */
    public RouteInfo getSelectedRoute() {
        refreshRoutes();
        return selectedRoute;
    }

    /** The routes now present, the default route first. */
    public List<RouteInfo> getRoutes() {
        refreshRoutes();
        return Collections.unmodifiableList(new ArrayList<>(routes.values()));
    }

    public void selectRoute(RouteInfo route) {
        if (route == null) {
            throw new IllegalArgumentException("route must not be null");
        }
        refreshRoutes();
        if (routes.get(route.id) == route) {
            selectedRoute = route;
        }
    }

    /**
     * Rescans devices on every call; androidx updates routes through provider callbacks.
     */
    private synchronized void refreshRoutes() {
        Map<String, RouteInfo> found = new LinkedHashMap<>();
        found.put(DEFAULT_ROUTE_ID, defaultRoute);
        String defaultName = "Device speaker";
        if (audioManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean headphones = false;
            boolean hdmi = false;
            for (AudioDeviceInfo device : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
                int type = device.getType();
                if (isBluetoothAudio(type)) {
                    String id = "BLUETOOTH_" + bluetoothKey(device);
                    RouteInfo route = routes.get(id);
                    if (route == null) {
                        route = new RouteInfo(this, id, productName(device, "Bluetooth audio"), false);
                    }
                    found.put(id, route);
                } else if (type == AudioDeviceInfo.TYPE_WIRED_HEADSET
                        || type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                        || type == AudioDeviceInfo.TYPE_USB_HEADSET) {
                    headphones = true;
                } else if (type == AudioDeviceInfo.TYPE_HDMI) {
                    hdmi = true;
                }
            }
            // The framework names its default route after the output it now plays on.
            defaultName = headphones ? "Headphones" : hdmi ? "HDMI" : "Device speaker";
        }
        defaultRoute.name = defaultName;
        routes.clear();
        routes.putAll(found);
        if (!routes.containsKey(selectedRoute.id)) {
            selectedRoute = defaultRoute;
        }
    }

    private static boolean isBluetoothAudio(int type) {
        return type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && (type == AudioDeviceInfo.TYPE_BLE_HEADSET || type == AudioDeviceInfo.TYPE_BLE_SPEAKER));
    }

    private static String bluetoothKey(AudioDeviceInfo device) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String address = device.getAddress();
            if (address != null && !address.isEmpty()) {
                return address;
            }
        }
        return String.valueOf(device.getId());
    }

    private static String productName(AudioDeviceInfo device, String fallback) {
        CharSequence name = device.getProductName();
        return name != null && name.length() > 0 ? name.toString() : fallback;
    }

    /** One destination for media audio. */
    public static class RouteInfo {
        private final MediaRouter router;
        final String id;
        String name;
        private final boolean isDefault;

        RouteInfo(MediaRouter router, String id, String name, boolean isDefault) {
            this.router = router;
            this.id = id;
            this.name = name;
            this.isDefault = isDefault;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        /** True for the device's own output route. */
        public boolean isDefault() {
            return isDefault;
        }

        public boolean isSelected() {
            return router.getSelectedRoute() == this;
        }

        public void select() {
            router.selectRoute(this);
        }

        @Override
        public String toString() {
            return "RouteInfo{id=" + id + ", name=" + name + ", default=" + isDefault + "}";
        }
    }
}
