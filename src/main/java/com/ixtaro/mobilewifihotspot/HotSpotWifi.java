/*
 * Switches the device's Wi-Fi hotspot on or off and reads its state, name and password through
 * hidden WifiManager methods reached by reflection. toggleWiFiHotSpot and wifiHotSpotOff start an
 * AsyncTask whose background step calls setWifiHotSpotEnabled. That method turns ordinary Wi-Fi
 * off before enabling the hotspot and polls the hotspot state. After disabling the hotspot it
 * turns Wi-Fi back on if Wi-Fi was on before. getWifiHotSpotState also rescales the shared state
 * constants that the polling loops compare against, and the SSID and key used when enabling come
 * from setPasscode.
 */
package com.ixtaro.mobilewifihotspot;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HotSpotWifi extends Activity{

    private WifiManager wifiManager;
    /**
     * These are defaults for the 0 to 4 numbering. Each run of getWifiHotSpotState rewrites them
     * and the static ones below to stateBase plus 0 to 4.
     */
    public int HOTSPOT_STATE_ENABLING = 2;
    public int HOTSPOT_STATE_ENABLED = 3;

    private static final int HOTSPOT_STATE_UNKNOWN = -1;
    private static int HOTSPOT_STATE_FAILED = 4;
    private static int HOTSPOT_STATE_DISABLING = 0;
    private static int HOTSPOT_STATE_DISABLED = 1;

    /**
     * Holds the Wi-Fi state saved when the hotspot is enabled, or -1 when nothing is saved. It is
     * per instance, so a new HotSpotWifi that only disables the hotspot turns Wi-Fi back on only
     * when alwaysEnableWifi is set.
     */
    private int stateWifiWasEnabled = -1;
    private boolean alwaysEnableWifi = false;
    private String hotSpotName, hotSpotPassword;
    /**
     * This is static and only ever raised to 10, so once any reading is 10 or more, every instance
     * uses the 10 to 14 numbering.
     */
    private static int stateBase = 0;


    Context appContext;
    MainActivity mainActivity;

    public HotSpotWifi(Context appContext){

        this.appContext = appContext;
        mainActivity = new MainActivity();
    }

    public void wifiHotSpotOff(WifiManager wifiManager,Context context){

        // The first manager passed in is kept, and later calls reuse it.
        if (this.wifiManager == null)
            this.wifiManager = wifiManager;
        SetWifiHotSpotDisable setWifiHotSpotDisable = new SetWifiHotSpotDisable(false,false,context);
        setWifiHotSpotDisable.execute();

    }

    public void toggleWiFiHotSpot(WifiManager wifiManager,Context context) {

        if (this.wifiManager == null) {
            this.wifiManager = wifiManager;
        }

        // The left operand of each == is evaluated first, so getWifiHotSpotState refreshes
        // HOTSPOT_STATE_ENABLED and HOTSPOT_STATE_ENABLING before they are read. An enabling
        // hotspot counts as on, so toggling during start-up turns it off.
        boolean isEnable = (getWifiHotSpotState() == HOTSPOT_STATE_ENABLED || getWifiHotSpotState() == HOTSPOT_STATE_ENABLING);

        /*HotSpot Mode Disable*/

        if (isEnable) {
            SetWifiHotSpotTask setWifiHotSpotTask = new SetWifiHotSpotTask(false,false,context);
            setWifiHotSpotTask.execute();
        } else {
            SetWifiHotSpotTask setWifiHotSpotTask = new SetWifiHotSpotTask(true,false,context);
            setWifiHotSpotTask.execute();
        }
    }

    public void setPasscode(String name, String password) {
        hotSpotName = name;
        hotSpotPassword = password;
    }

    // Hotspot Name
    public String getWifiHotSpotName() {

        // Stays null when the reflective lookup or call throws.
        String wifiName = null;

        WifiManager wm = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        try {

            // getWifiApConfiguration is not public API, so it is looked up by name on the runtime
            // class.
            final Method method = wm.getClass().getMethod("getWifiApConfiguration");
            WifiConfiguration config = (WifiConfiguration) method.invoke(wm);
            wifiName = config.SSID;

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return wifiName;
    }

    // Password
    public String getWifiHotSpotPasscode() {

        // Uses the same reflective read as getWifiHotSpotName but returns the pre-shared key, or
        // null when reflection fails.
        String wifiPassword = null;

        WifiManager wm = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        try {
            final Method method = wm.getClass().getMethod("getWifiApConfiguration");
            WifiConfiguration config = (WifiConfiguration) method.invoke(wm);
            wifiPassword = config.preSharedKey;

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return wifiPassword;
    }

    private int setWifiHotSpotEnabled(boolean enabled) {
        // Stays -1 if any reflective step fails. Otherwise it holds the raw hotspot state read
        // right after the switch request, before the polling below.
        int  status = HOTSPOT_STATE_UNKNOWN;

        WifiConfiguration wificonfiguration = new WifiConfiguration();

        // The name and key come from setPasscode and are null if it was never called.
        wificonfiguration.SSID = hotSpotName;
        wificonfiguration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        wificonfiguration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        wificonfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        wificonfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        wificonfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        wificonfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        wificonfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
        wificonfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        wificonfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);

        wificonfiguration.preSharedKey = hotSpotPassword;

        // Only the first enable after a reset records the Wi-Fi state, so enabling twice keeps the
        // state from before the first enable.
        if (enabled && stateWifiWasEnabled == -1) {
            stateWifiWasEnabled = wifiManager.getWifiState();
        }
        // Ordinary Wi-Fi is switched off first and polled every 500 ms up to 10 times, about 5
        // seconds, waiting for WIFI_STATE_DISABLED. The loop ends after that even if Wi-Fi has not
        // reached that state.
        if (enabled && wifiManager.getConnectionInfo() != null) {
            wifiManager.setWifiEnabled(false);
            int loopMax = 10;
            while (loopMax > 0 && wifiManager.getWifiState() != WifiManager.WIFI_STATE_DISABLED) {
                try {
                    Thread.sleep(500);
                    loopMax--;
                } catch (Exception e) {}
            }
        }

        try {
            wifiManager.setWifiEnabled(false);
            Method method = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            method.invoke(wifiManager, wificonfiguration, enabled);
            method = wifiManager.getClass().getMethod("getWifiApState");
            status = (Integer) method.invoke(wifiManager);
        } catch (Exception e) {
            Log.e("wifi", String.valueOf(e.getMessage()));
        }

        // Waits up to about 5 seconds while the hotspot is still disabling, enabled or failed. It
        // then turns Wi-Fi back on if Wi-Fi was enabling, enabled or in WifiManager's unknown
        // state when the hotspot was enabled, or whenever alwaysEnableWifi is set. Finally the
        // saved state is cleared.
        if (!enabled) {
            int loopMax = 10;
            while (loopMax > 0 && (getWifiHotSpotState() == HOTSPOT_STATE_DISABLING || getWifiHotSpotState() == HOTSPOT_STATE_ENABLED ||
                    getWifiHotSpotState() == HOTSPOT_STATE_FAILED)) {
                try {
                    Thread.sleep(500);
                    loopMax--;
                } catch (Exception e) {}
            }
            if (stateWifiWasEnabled == WifiManager.WIFI_STATE_ENABLING || stateWifiWasEnabled == WifiManager.WIFI_STATE_ENABLED ||
                    stateWifiWasEnabled == WifiManager.WIFI_STATE_UNKNOWN || alwaysEnableWifi) {

                wifiManager.setWifiEnabled(true);
            }
            stateWifiWasEnabled = -1;
        }  else if (enabled) {
            // Waits up to about 5 seconds for the hotspot to leave the enabling, disabled or
            // failed states.
            int loopMax = 10;
            while (loopMax > 0 && (getWifiHotSpotState() == HOTSPOT_STATE_ENABLING || getWifiHotSpotState() == HOTSPOT_STATE_DISABLED || getWifiHotSpotState() == HOTSPOT_STATE_FAILED)) {
                try {
                    Thread.sleep(500);
                    loopMax--;
                } catch (Exception e) {}
            }
        }

        return status;
    }

    public int getWifiHotSpotState() {

        final WifiManager wm = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        int state = HOTSPOT_STATE_UNKNOWN;
        try {
            Method method = wm.getClass().getMethod("getWifiApState");
            state = (Integer) method.invoke(wm);
        } catch (Exception e) {
            // Any reflective failure yields -1, which matches none of the constants.
            state = HOTSPOT_STATE_UNKNOWN;
        }

        // A reading of 10 or more switches the constants to the 10 to 14 range. For example, a
        // reading of 13 sets stateBase to 10 and HOTSPOT_STATE_ENABLED to 13, so the reading
        // matches.
        if (state >= 10) {
            stateBase = 10;
        }
        HOTSPOT_STATE_DISABLING = stateBase + 0;
        HOTSPOT_STATE_DISABLED = stateBase + 1;
        HOTSPOT_STATE_ENABLING = stateBase + 2;
        HOTSPOT_STATE_ENABLED = stateBase + 3;
        HOTSPOT_STATE_FAILED = stateBase + 4;

        return state;
    }

    /**
     * Runs setWifiHotSpotEnabled off the main thread while a ProgressDialog built on the given
     * context is shown. When that finishes, it dismisses the dialog and asks mainActivity to
     * refresh the status display.
     */
    class SetWifiHotSpotTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;
        boolean dMode;
        boolean dFinish;
        Context context;

        public SetWifiHotSpotTask(boolean mode,boolean dFinish,Context context) {

            dMode = mode;
            this.dFinish = dFinish;
            progressDialog = new ProgressDialog(context);
            this.context=context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setTitle("Turning WiFi HotSpot " + (dMode ? "on" : "off") + "...");
            progressDialog.setMessage("please wait");
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // dismiss throws IllegalArgumentException when the dialog's window is already gone. It
            // is swallowed, and the status is updated all the same.
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {}
            mainActivity.updateStatusDisplay(context);

            // Both callers in this class pass false, so neither of them reaches finish.
            if (dFinish) {
                finish();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            setWifiHotSpotEnabled(dMode);
            return null;
        }
    }

    /**
     * Runs the same background step as SetWifiHotSpotTask but creates no dialog. This lets
     * wifiHotSpotOff run with a non-activity context such as the service's application context.
     */
    class SetWifiHotSpotDisable extends AsyncTask<Void, Void, Void> {

        boolean dMode;
        boolean dFinish;
        Context context;

        public SetWifiHotSpotDisable(boolean mode,boolean dFinish,Context context) {

            dMode = mode;
            this.dFinish = dFinish;
            this.context=context;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                mainActivity.updateStatusDisplay(context);
            } catch (IllegalArgumentException e) {}

            if (dFinish) {
                finish();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            setWifiHotSpotEnabled(dMode);
            return null;
        }
    }

}
