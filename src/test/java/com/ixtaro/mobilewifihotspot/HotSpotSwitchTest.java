/*
 * Drives MainActivity's hotspot switch, its timer and battery boxes and HotSpotDisableService
 * against a SoftApWifiManager registered as the Wi-Fi system service, then checks the hotspot
 * state that manager records. Each test starts the activity with the policy already accepted,
 * types a name and key, and presses the activator. Hotspot work runs on AsyncTask's serial
 * executor, so finishBackgroundWork drains that queue and then the main looper before anything is
 * checked. Robolectric only records the services that the boxes start, so tickAndStartService
 * builds and starts them by hand, and the @After step destroys the last one.
 */
package com.ixtaro.mobilewifihotspot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;

import device.SoftApWifiManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The hotspot through the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HotSpotSwitchTest {
    Application app;
    SoftApWifiManager hotspot;
    MainActivity activity;
    CheckBox timer, battery;
    ServiceController<HotSpotDisableService> service;

    @Before
    public void startApp() {
        app = RuntimeEnvironment.getApplication();
        hotspot = new SoftApWifiManager(app);
        // Registered before the activity is built, so MainActivity gets this manager when it asks
        // for the Wi-Fi service.
        shadowOf(app).setSystemService(Context.WIFI_SERVICE, hotspot);
        // Marks the policy as read so that no consent dialog opens over the main screen.
        new MyPreference(app).setPolicyRead(true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        timer = (CheckBox) activity.findViewById(R.id.timer_offhotspot);
        battery = (CheckBox) activity.findViewById(R.id.battery_offhotspot);
    }

    @After
    public void stopService() {
        if (service != null) {
            service.destroy();
        }
    }

    /** Waits for the hotspot tasks queued so far, then delivers their results on the main thread. */
    static void finishBackgroundWork() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs one task at a time in queue order, so this countdown runs only
        // after every task queued before it has finished; the 30-second limit fails the test
        // instead of letting it hang.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(30, TimeUnit.SECONDS));
        // Results posted back to the main looper run only when it is idled here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void clickActivator() throws InterruptedException {
        activity.findViewById(R.id.hotspot_activator).performClick();
        // A ProgressDialog means the click started hotspot work; a warning such as the
        // short-password dialog would fail here.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        finishBackgroundWork();
    }

    /**
     * The nine-character key passes the length check that rejects the seven-character key in
     * MainActivityTest.
     */
    void turnOn() throws InterruptedException {
        ((EditText) activity.findViewById(R.id.edithotspotName)).setText("Cafe");
        ((EditText) activity.findViewById(R.id.edithotspotPasscode)).setText("secret123");
        clickActivator();
    }

    /** Ticks a box and runs the service it starts, as the system would. */
    void tickAndStartService(CheckBox box) {
        box.performClick();
        // getNextStartedService takes the intent recorded by the click off Robolectric's queue, so
        // later calls see only newer starts; startCommand(0, 1) passes no flags and start id 1.
        service = Robolectric.buildService(HotSpotDisableService.class, shadowOf(app).getNextStartedService());
        service.create().startCommand(0, 1);
    }

    @Test
    public void activatorTurnsHotspotOnWithTypedConfiguration() throws InterruptedException {
        turnOn();

        assertEquals(WifiManager.WIFI_AP_STATE_ENABLED, hotspot.getWifiApState());
        assertEquals("Cafe", hotspot.getWifiApConfiguration().SSID);
        assertEquals("secret123", hotspot.getWifiApConfiguration().preSharedKey);
        assertEquals(R.mipmap.hotspot_on, shadowOf(activity.findViewById(R.id.hotspot_activator).getBackground()).getCreatedFromResId());
        assertTrue(timer.isEnabled() && battery.isEnabled());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void activatorTurnsHotspotOffAndWifiBackOn() throws InterruptedException {
        assertTrue(hotspot.isWifiEnabled());
        turnOn();
        // Turning the hotspot on also turned client Wi-Fi off.
        assertFalse(hotspot.isWifiEnabled());
        // Ticked without running its service, so the checks below show that switching the hotspot
        // off also unticks this box.
        timer.performClick();

        clickActivator();

        assertEquals(WifiManager.WIFI_AP_STATE_DISABLED, hotspot.getWifiApState());
        assertEquals(R.mipmap.hotspot_off, shadowOf(activity.findViewById(R.id.hotspot_activator).getBackground()).getCreatedFromResId());
        assertFalse(timer.isChecked() || timer.isEnabled() || battery.isEnabled());
        assertTrue(hotspot.isWifiEnabled());
    }

    @Test
    public void timerTurnsHotspotOffAfterStoredMinutes() throws InterruptedException {
        turnOn();
        tickAndStartService(timer);
        assertTrue(new MyPreference(app).isTimerActive());

        // 30 minutes is the stored default, as the settings screen in MainActivityTest shows.
        // After 29 minutes the hotspot is still on, and the 30th minute turns it off, so the
        // countdown is neither a minute early nor a minute late.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
        // Drains any hotspot task that the countdown may have queued, so the state check below
        // sees its result.
        finishBackgroundWork();
        assertEquals(WifiManager.WIFI_AP_STATE_ENABLED, hotspot.getWifiApState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        finishBackgroundWork();

        assertEquals(WifiManager.WIFI_AP_STATE_DISABLED, hotspot.getWifiApState());
        // Once the hotspot is off, the service stops itself and the activity's timer box is
        // unticked to match.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertFalse(timer.isChecked());
    }

    @Test
    public void untickedTimerStopsServiceAndItsCountdown() throws InterruptedException {
        turnOn();
        tickAndStartService(timer);
        timer.performClick();
        // Unticking asks for the service to stop; Robolectric only records that request, which is
        // why the service is destroyed by hand below.
        assertEquals(HotSpotDisableService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // Destroying the first service must drop its countdown. 10 minutes here plus 20 below
        // makes 30 minutes since the first start but only 20 since the second, so the hotspot
        // stays on only if the first countdown died and the new one began from zero.
        service.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        tickAndStartService(timer);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(20));
        finishBackgroundWork();
        assertEquals(WifiManager.WIFI_AP_STATE_ENABLED, hotspot.getWifiApState());
    }

    @Test
    public void serviceKeepsRunningWhileOtherBoxIsTicked() throws InterruptedException {
        turnOn();
        tickAndStartService(timer);
        battery.performClick();
        // Null because tickAndStartService already took the timer's start off the queue, and
        // ticking the battery box requested no second start.
        assertNull(shadowOf(app).getNextStartedService());
        timer.performClick();
        // Unticking the timer while the battery box is still ticked requests no stop.
        assertNull(shadowOf(app).getNextStoppedService());
    }

    void sendBatteryLevel(int level) throws InterruptedException {
        // Only EXTRA_LEVEL is set; a sticky broadcast also reaches receivers that register after
        // it was sent.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level));
        // Delivers the broadcast to the service's receiver on the main looper; the receiver may
        // queue hotspot work, which is drained next.
        shadowOf(Looper.getMainLooper()).idle();
        finishBackgroundWork();
    }

    @Test
    public void lowBatteryTurnsHotspotOff() throws InterruptedException {
        turnOn();
        tickAndStartService(battery);
        assertTrue(new MyPreference(app).isBatteryActive());

        // 19 is below the default threshold of 20, so the hotspot goes off and the service stops
        // itself.
        sendBatteryLevel(19);

        assertEquals(WifiManager.WIFI_AP_STATE_DISABLED, hotspot.getWifiApState());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void batteryAtThresholdKeepsHotspotOn() throws InterruptedException {
        turnOn();
        tickAndStartService(battery);

        // 20 is not less than 20, so the check is strict and nothing changes at the threshold.
        sendBatteryLevel(20);

        assertEquals(WifiManager.WIFI_AP_STATE_ENABLED, hotspot.getWifiApState());
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void noActiveNetworkOffersMobileDataThenSettings() throws InterruptedException {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, turnOn ends with a data-connection dialog on top instead of the
        // dismissed progress dialog.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        turnOn();

        AlertDialog data = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(data).getMessage().toString().startsWith("Data connection is disabled"));
        data.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The second dialog appears only after the main looper runs what the button posted.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog fallback = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(fallback != data && fallback.isShowing());
        fallback.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Accepting the second dialog opens the data roaming settings screen.
        assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }
}
