/*
 * Runs in the background and turns the hotspot off when a timer runs out or the battery falls
 * below a threshold, both read from MyPreference. onStartCommand builds the helpers, registers the
 * battery receiver and arms the timer. Either trigger calls HotSpotWifi.wifiHotSpotOff and then
 * stopSelf, and onDestroy unregisters the receiver and cancels the timer. The static flag lets
 * other code see whether the service is running.
 */
package com.ixtaro.mobilewifihotspot;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.IBinder;

public class HotSpotDisableService extends Service {

    static boolean abc_isServiceHotSpotRunning = false;

    MyPreference myPreferences;
    HotSpotWifi hotSpotWifi;
    WifiManager wifiManager;
    int batteryLevel;

    Handler handler;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        abc_isServiceHotSpotRunning = true;
        wifiManager = (WifiManager)getSystemService(WIFI_SERVICE);
        myPreferences = new MyPreference(getApplicationContext());
        hotSpotWifi = new HotSpotWifi(getApplicationContext());

        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver runs once right away with
        // the current level.
        registerReceiver(batteryBroadCast,new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // A repeated start clears the earlier timer, so only the newest delay is pending.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        if (myPreferences.isTimerActive()){
            handler = new Handler();
            // The delay converts minutes to milliseconds: a remaining time of 15 gives 15*60*1000
            // = 900000 ms.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The flag is checked again when the delay ends, so switching the timer off in
                    // the meantime leaves the hotspot on.
                    if (myPreferences.isTimerActive()){

                        System.out.println("deven time over");
                        hotSpotWifi.wifiHotSpotOff(wifiManager,getApplicationContext());
                        stopSelf();
                    }
                }
            }, myPreferences.getTimeRemain()*60*1000);
        }

        return START_STICKY;
    }

    private BroadcastReceiver batteryBroadCast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The raw level is compared without EXTRA_SCALE. A missing extra reads as 0, which is
            // below any positive threshold. For example, a level of 14 with a threshold of 15
            // turns the hotspot off.
            batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);

            if (myPreferences.isBatteryActive()){
                if (batteryLevel < myPreferences.getBatteryValue()) {
                    hotSpotWifi.wifiHotSpotOff(wifiManager, getApplicationContext());
                    stopSelf();
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        abc_isServiceHotSpotRunning = false;
        unregisterReceiver(batteryBroadCast);
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

}
