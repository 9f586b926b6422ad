/*
 * Checks MainActivity and the screens it opens under Robolectric, with SoftApWifiManager
 * registered as the Wi-Fi service. The tests cover how stored configuration and preferences fill
 * the main screen, the consent dialog and its remembered choice, the policy link and its Back
 * path, the password field, the settings round trip, the menu and the exit dialog. Preferences are
 * written through MyPreference before the activity is built, because the screen reads them when it
 * starts. Activities the app opens are only recorded, so each test takes the recorded intent and
 * builds the next activity from it.
 */
package com.ixtaro.mobilewifihotspot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.InputType;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import device.SoftApWifiManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    Application app;
    SoftApWifiManager hotspot;
    /**
     * Reads and writes the same stored values that the activities use.
     */
    MyPreference prefs;

    @Before
    public void registerDevice() {
        app = RuntimeEnvironment.getApplication();
        hotspot = new SoftApWifiManager(app);
        shadowOf(app).setSystemService(Context.WIFI_SERVICE, hotspot);
        prefs = new MyPreference(app);
    }

    MainActivity start(boolean policyRead) {
        // Written before the build so that onCreate sees it: false shows the consent dialog, true
        // skips it.
        prefs.setPolicyRead(policyRead);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void mainScreenShowsConfigurationAndRestoredBoxes() {
        WifiConfiguration configuration = new WifiConfiguration();
        configuration.SSID = "Cafe";
        configuration.preSharedKey = "secret123";
        // The hotspot is on before the activity starts, so the screen must read this state and
        // configuration instead of its own defaults.
        hotspot.setWifiApEnabled(configuration, true);
        prefs.setTimeRemain(45);
        prefs.setBatteryValue(35);
        prefs.setTimerActive(true);
        prefs.setBatteryActive(true);

        MainActivity activity = start(true);

        assertEquals("Cafe", ((EditText) activity.findViewById(R.id.edithotspotName)).getText().toString());
        assertEquals("secret123", ((EditText) activity.findViewById(R.id.edithotspotPasscode)).getText().toString());
        assertEquals(R.mipmap.hotspot_on, shadowOf(activity.findViewById(R.id.hotspot_activator).getBackground()).getCreatedFromResId());
        CheckBox timer = (CheckBox) activity.findViewById(R.id.timer_offhotspot);
        CheckBox battery = (CheckBox) activity.findViewById(R.id.battery_offhotspot);
        // The labels are built from the stored numbers, 45 minutes and 35 percent.
        assertEquals("Turn off WiFi HotSpot after 45 minutes", timer.getText().toString());
        assertEquals("Turn off WiFi HotSpot when battery is less than 35 %", battery.getText().toString());
        // Both boxes are ticked from the stored flags and enabled because the hotspot is on;
        // HotSpotSwitchTest shows them disabled once it is off.
        assertTrue(timer.isChecked() && timer.isEnabled());
        assertTrue(battery.isChecked() && battery.isEnabled());
        assertTrue(activity.findViewById(R.id.adView1) instanceof AdView);
        assertFalse(activity.isFinishing());
    }

    Dialog acceptPolicy(boolean dontShowAgain) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((CheckBox) dialog.findViewById(R.id.dontshowagainpolicy)).setChecked(dontShowAgain);
        // The box is set before Accept because Accept decides from it whether the choice is
        // stored.
        dialog.findViewById(R.id.acceptPolicy).performClick();
        assertFalse(dialog.isShowing());
        return dialog;
    }

    @Test
    public void policyAcceptedWithDontShowAgainIsNotAskedAgain() {
        start(false);
        acceptPolicy(true);
        assertTrue(prefs.isPolicyRead());

        // getShownDialogs keeps every dialog shown during the test, so an unchanged count proves
        // that the second launch showed none.
        int shown = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void policyAcceptedUntickedComesBackAndDeclineCloses() {
        start(false);
        Dialog first = acceptPolicy(false);
        // Accepting with the box unticked stores nothing, so the next launch asks again with a new
        // dialog.
        assertFalse(prefs.isPolicyRead());

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(second != first && second.isShowing());
        second.findViewById(R.id.declinePolicy).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void policyLinkOpensPolicyScreenAndBackReturns() {
        MainActivity activity = start(false);
        TextView text = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.policy_tv);
        Spanned spanned = (Spanned) text.getText();
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        assertEquals("Privacy policy", spanned.subSequence(spanned.getSpanStart(links[0]), spanned.getSpanEnd(links[0])).toString());
        // Calls the span directly, as a tap would, without going through text layout or touch
        // handling.
        links[0].onClick(text);

        // Opening the policy finishes the main screen, which is why Back on the policy screen
        // starts MainActivity anew.
        assertTrue(activity.isFinishing());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), opened.getComponent().getClassName());
        // Robolectric only records started activities, so the policy screen is built from the
        // recorded intent.
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, opened).setup().get();
        assertEquals(app.getString(R.string.privacy_policy),
                ((TextView) policy.findViewById(R.id.privacy_policy_text)).getText().toString());

        policy.onBackPressed();
        assertTrue(policy.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showPasswordSwitchesInputType() {
        MainActivity activity = start(true);
        EditText password = (EditText) activity.findViewById(R.id.edithotspotPasscode);
        CheckBox show = (CheckBox) activity.findViewById(R.id.showHidehotspotPassword);

        show.performClick();
        // The mask checks the visible-password bits whatever else is set. For instance, 0x91 &
        // 0x90 gives 0x90, while the plain password variation 0x80 would give 0x80 and fail.
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                password.getInputType() & InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        show.performClick();
        // The second click restores the exact hidden-password type, 0x01 | 0x80.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
    }

    @Test
    public void shortPasswordWarnsAndLeavesHotspot() {
        MainActivity activity = start(true);
        ((EditText) activity.findViewById(R.id.edithotspotPasscode)).setText("1234567");
        // Seven characters is too short, so a warning shows instead of the progress dialog and no
        // hotspot work starts.
        activity.findViewById(R.id.hotspot_activator).performClick();

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(alert instanceof ProgressDialog);
        assertTrue(shadowOf(alert).getMessage().toString().startsWith("Password is very short"));
        // The manager starts disabled, so DISABLED shows the hotspot was never switched on.
        assertEquals(WifiManager.WIFI_AP_STATE_DISABLED, hotspot.getWifiApState());
    }

    SettingsActivity openSettings(ActivityController<MainActivity> main) {
        // clickMenuItem returns true only if the activity handled the item.
        assertTrue(shadowOf(main.get()).clickMenuItem(R.id.action_settings));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    @Test
    public void settingsChangeTheBoxLabels() {
        prefs.setPolicyRead(true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        SettingsActivity settings = openSettings(main);
        EditText battery = (EditText) settings.findViewById(R.id.edit_battery_value);
        EditText time = (EditText) settings.findViewById(R.id.edit_time_remain);
        // 20 and 30 are the values shown when nothing is stored.
        assertEquals("20", battery.getText().toString());
        assertEquals("30", time.getText().toString());
        battery.setText("15");
        time.setText("10");
        settings.findViewById(R.id.save_settings).performClick();
        assertTrue(settings.isFinishing());

        // Pausing and resuming the main screen is what makes it read the new values, so the labels
        // are checked only after this.
        main.pause().resume();
        MainActivity activity = main.get();
        assertEquals("Turn off WiFi HotSpot when battery is less than 15 %",
                ((CheckBox) activity.findViewById(R.id.battery_offhotspot)).getText().toString());
        assertEquals("Turn off WiFi HotSpot after 10 minutes",
                ((CheckBox) activity.findViewById(R.id.timer_offhotspot)).getText().toString());
    }

    @Test
    public void settingsEmptyFieldKeepsItsValue() {
        prefs.setPolicyRead(true);
        SettingsActivity settings = openSettings(Robolectric.buildActivity(MainActivity.class).setup());
        ((EditText) settings.findViewById(R.id.edit_battery_value)).setText("");
        ((EditText) settings.findViewById(R.id.edit_time_remain)).setText("10");
        settings.findViewById(R.id.save_settings).performClick();

        // The empty battery field leaves its key unwritten in the HotSpot preferences file, so the
        // default value still applies.
        assertFalse(app.getSharedPreferences("HotSpot", Context.MODE_PRIVATE).contains("batteryValue"));
        assertEquals(10, prefs.getTimeRemain());
        // A toast reports that the empty field was not changed.
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void tetheringSettingsItemOpensTetherSettings() {
        MainActivity activity = start(true);
        assertTrue(shadowOf(activity).clickMenuItem(R.id.tethering_settings));
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The menu item names the system settings' TetherSettings screen by explicit component.
        assertEquals("com.android.settings", intent.getComponent().getPackageName());
        assertEquals("com.android.settings.TetherSettings", intent.getComponent().getClassName());
    }

    @Test
    public void backAsksBeforeExit() {
        MainActivity activity = start(true);
        activity.onBackPressed();
        // Each Back opens a new exit dialog, which is fetched as the latest one.
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.app_name), ((TextView) exit.findViewById(R.id.my_exit_title)).getText().toString());
        exit.findViewById(R.id.my_exit_no_bt).performClick();
        // No closes the dialog and keeps the activity open.
        assertFalse(exit.isShowing() || activity.isFinishing());

        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.my_exit_moreapp_bt).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        // The more-apps button opens a store page with ACTION_VIEW and leaves the activity
        // running.
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/developer?id=SampleStudio"), store.getData());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.my_exit_yes_bt).performClick();
        assertTrue(activity.isFinishing());
    }
}
