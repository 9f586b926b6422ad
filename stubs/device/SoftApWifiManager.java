/*
 * Stand-in for the device's Wi-Fi hotspot, which is hardware and is not rebuilt. It is the host's
 * side: the launcher and the tests register it as the WIFI_SERVICE before MainActivity starts.
 * Phones of the app's time had the hidden soft-AP methods setWifiApEnabled and getWifiApState on
 * WifiManager; Android 15 under Robolectric has no setWifiApEnabled and no hotspot state. This
 * subclass adds both and keeps the state in memory; the configuration is kept by Robolectric's
 * ShadowWifiManager (setWifiApConfiguration / getWifiApConfiguration), and client Wi-Fi too.
 */
package device;

import android.content.Context;
import android.net.wifi.IWifiManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.robolectric.util.ReflectionHelpers;

import java.util.UUID;

public class SoftApWifiManager extends WifiManager {

    private volatile boolean apEnabled = false;

    public SoftApWifiManager(Context context) {
        super(context, ReflectionHelpers.createNullProxy(IWifiManager.class), Looper.getMainLooper());
        // Like a device, it starts with a hotspot configuration of its own: a name and a random key.
        WifiConfiguration deviceDefault = new WifiConfiguration();
        deviceDefault.SSID = "AndroidAP";
        deviceDefault.preSharedKey = UUID.randomUUID().toString().substring(0, 8);
        setWifiApConfiguration(deviceDefault);
    }

    public boolean setWifiApEnabled(WifiConfiguration configuration, boolean enabled) {
        if (configuration != null) {
            setWifiApConfiguration(configuration);
        }
        apEnabled = enabled;
        return true;
    }

    @Override
    public int getWifiApState() {
        // Reports only ENABLED or DISABLED, changing at once when setWifiApEnabled is called,
        // whereas the platform's WifiManager can also report ENABLING, DISABLING and FAILED while
        // the hotspot changes.
        return apEnabled ? WIFI_AP_STATE_ENABLED : WIFI_AP_STATE_DISABLED;
    }
}
