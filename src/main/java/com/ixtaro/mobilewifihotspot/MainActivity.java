/*
 * Runs the single hotspot screen. It reads the name and password fields, hands them to HotSpotWifi
 * to toggle the access point, and mirrors the hotspot state back into the activator button, the
 * fields and two auto-off checkboxes. Those checkboxes save their state in MyPreference and start
 * or stop the shared HotSpotDisableService, which is stopped only when neither box is checked.
 * onCreate must build MyPreference before initPallets reads it, and must restore the checkboxes
 * before checkListners attaches their listeners. onResume refreshes the labels and status; when
 * the hotspot is on, it checks for an active mobile network and offers to enable it by reflection
 * or through system settings.
 */
package com.ixtaro.mobilewifihotspot;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MainActivity extends ActionBarActivity implements View.OnClickListener {
	/**
	 * Views and the hotspot helper live in static fields, so every instance of this activity
	 * shares whatever initPallets or onCreate assigned last.
	 */
	static Button abc_activator;
	static EditText abc_editNameTv;
	static EditText abc_editPassTv;
	CheckBox abc_showHidePasswordCheckBox;
	private WifiManager abc_wiFi;
	static HotSpotWifi abc_wifiHotSpot;
	/**
	 * A single interstitial is reloaded with the same request each time the show-password box or
	 * an auto-off box gets checked; FullPageAddListener shows it once the load completes.
	 */
	private com.google.android.gms.ads.InterstitialAd abc_full_page_add;
	AdRequest abc_add_Request;
	private static final String ABC_ADD_ID="ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	static CheckBox abc_timerCheckBox,abc_batteryCheckBox;
	MyPreference myPrefs;
	Dialog myDialog;
	boolean wasApplicationEnabled = false;	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		
		// init variable
		myPrefs=new MyPreference(getApplicationContext());
		// initPallets must come after myPrefs because it restores the checkbox states from it. It
		// also runs before checkListners, so restoring a checked box fires no listener and starts
		// neither the service nor an ad.
		initPallets();

		// The dialog returns on every launch until Accept is pressed with the don't-show-again box
		// ticked.
		if(!myPrefs.isPolicyRead()){
			policyAlert();
		}

		// Created before onResume runs, so updateStatusDisplay finds a non-null helper and
		// refreshes the whole screen.
		abc_wifiHotSpot =new HotSpotWifi(getApplicationContext());
		abc_wiFi=(WifiManager) this.getSystemService(Context.WIFI_SERVICE);

		// keep screen on, dismiss keyguard and dim behind
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				  | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				  | WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		// check Listeners
		checkListners();
		
		// full page add
		abc_full_page_add=new com.google.android.gms.ads.InterstitialAd(this);
		abc_full_page_add.setAdUnitId(ABC_ADD_ID);
		abc_add_Request=new AdRequest.Builder().build();
		abc_full_page_add.loadAd(abc_add_Request);
			
		// Attached after loadAd is called; since the listener reacts to onAdLoaded, a load that
		// finishes later still shows the ad.
		FullPageAddListener();

		// mini add view
		AdView abc_mAdView1 = (AdView) findViewById(R.id.adView1);
		AdRequest abc_adRequest1 = new AdRequest.Builder().build();
		abc_mAdView1.loadAd(abc_adRequest1);				

		
	}

	private void policyAlert() {
		myDialog=new Dialog(this);
		myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		myDialog.setContentView(R.layout.policy_dialog);
		myDialog.setCancelable(false);
		myDialog.setCanceledOnTouchOutside(false);
		myDialog.show();
		Window abc_window=myDialog.getWindow();
		abc_window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		abc_window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		final CheckBox doNotShowAgain=(CheckBox)myDialog.findViewById(R.id.dontshowagainpolicy);
		TextView policyRead= (TextView) myDialog.findViewById(R.id.policy_tv);
		String text="When you click on advertisements delivered by Sample Studio, "
				+"you will be directed to a third party's webpage and we may "
				+"pass certain of your information to the third parties operating "
				+"or hosting these pages, including your email address, phone "
				+"number and a list of the apps on your device. This policy will "
				+"tell you what data we collect and how we use it for our games "
				+"and apps. For more information on how we collect, use and share "
				+"your data please read Privacy policy. If you do not wish to "
				+"receive these ads delivered by Sample Studio you can delete the apps any time.";
		// The span covers the first match through match plus the phrase's 14 characters. The
		// message must keep that exact phrase: indexOf returns -1 otherwise, and setSpan rejects a
		// negative start.
		int adclicktext=text.indexOf("Privacy policy");
		SpannableString adClick=new SpannableString(text);
		adClick.setSpan(new MyClickableSpan(), adclicktext, "Privacy policy".length()+adclicktext,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		adClick.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), adclicktext,"Privacy policy".length()+adclicktext, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		adClick.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), adclicktext,"Privacy policy".length()+adclicktext, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		policyRead.setText(adClick);		
		// LinkMovementMethod routes taps on the text to MyClickableSpan; without it, the span is
		// drawn but never fires.
		policyRead.setMovementMethod(LinkMovementMethod.getInstance());		
		
		final Button accept= (Button) myDialog.findViewById(R.id.acceptPolicy);
		accept.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without the ticked box, Accept only closes the dialog and the policy flag stays
				// false.
				myDialog.dismiss();
				if(doNotShowAgain.isChecked()){
					myPrefs.setPolicyRead(true);
				}
			}
		});

		Button decline= (Button) myDialog.findViewById(R.id.declinePolicy);
		decline.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				
				// Declining finishes the activity and leaves the policy flag false, so the dialog
				// appears again on the next launch.
				finish();
			}
		});

		
	}

	/**
	 * Tapping the phrase dismisses the dialog without setting the policy flag, opens
	 * PrivacyPolicyActivity and finishes this activity.
	 */
	private class MyClickableSpan extends ClickableSpan{

		@Override
		public void onClick(View tv) {
			myDialog.dismiss();			
			Intent iPolicy=new Intent(getApplicationContext(),PrivacyPolicyActivity.class);
			startActivity(iPolicy);
			finish();
		}
		@Override
		public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.BLUE);
            ds.setUnderlineText(true);
		}
		
	}
	private void checkListners() {
		abc_showHidePasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking the box switches the field to visible-password input and also reloads
				// the interstitial; unchecking restores masked input.
				if(isChecked){
					abc_full_page_add.loadAd(abc_add_Request);
					FullPageAddListener();
					abc_editPassTv.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
				else{
					abc_editPassTv.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				
			}
		});		
		
		abc_timerCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// One service handles both the timer and the battery condition, so it is started
				// only while its static running flag is false.
				Intent iService=new Intent(getApplicationContext(),HotSpotDisableService.class);
				System.out.println("debug  ss "+HotSpotDisableService.abc_isServiceHotSpotRunning);
				if(isChecked){
					abc_full_page_add.loadAd(abc_add_Request);
					FullPageAddListener();
					// start a service to turn off hot spot when timer complete.
					myPrefs.setTimerActive(true);
					if(!HotSpotDisableService.abc_isServiceHotSpotRunning)
					{
					  	// The start time is stamped only when the service actually starts. If the
					  	// battery box already has the service running, checking this box keeps the
					  	// earlier start time.
					  	myPrefs.setStartServiceTimeValue(System.currentTimeMillis());
					  	startService(iService);
					}
					
				}
				else{
					myPrefs.setTimerActive(false);
					
					// Stops the service only if the battery box is unchecked as well, since the
					// same service serves both conditions.
					if(HotSpotDisableService.abc_isServiceHotSpotRunning){
						if(!abc_batteryCheckBox.isChecked()){
							stopService(iService);
						}
					}
				}
				
			}
		});
		
		abc_batteryCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				Intent iService=new Intent(getApplicationContext(),HotSpotDisableService.class);
				if(isChecked){
					abc_full_page_add.loadAd(abc_add_Request);
					FullPageAddListener();
					// start a service to turn off hot spot if battery less than chosen value
					myPrefs.setBatteryActive(true);
					// Unlike the timer box, no start time is stamped here; only the battery flag
					// is saved before the service starts.
					if(!HotSpotDisableService.abc_isServiceHotSpotRunning){
						
						startService(iService);
				  	
					}
				}
				else{
					myPrefs.setBatteryActive(false);
					
					if(HotSpotDisableService.abc_isServiceHotSpotRunning){
						// Mirrors the timer branch: the shared service stops only when the timer
						// box is unchecked too.
						if(!abc_timerCheckBox.isChecked()){
							stopService(iService);
						}
					}
				}				
			}
		});
		
	}


	/**
	 * Finds the views, routes activator clicks to onClick and sets both checkboxes from saved
	 * preferences; this must run while no checkbox listeners exist yet.
	 */
	private void initPallets() {
		abc_activator=(Button) findViewById(R.id.hotspot_activator);
		abc_editNameTv=(EditText)findViewById(R.id.edithotspotName);
		abc_editPassTv=(EditText)findViewById(R.id.edithotspotPasscode);
		abc_showHidePasswordCheckBox=(CheckBox)findViewById(R.id.showHidehotspotPassword);
		abc_activator.setOnClickListener(this);
		abc_timerCheckBox=(CheckBox)findViewById(R.id.timer_offhotspot);
		abc_batteryCheckBox=(CheckBox)findViewById(R.id.battery_offhotspot);
		// set checkBox State
		abc_timerCheckBox.setChecked(myPrefs.isTimerActive());
		abc_batteryCheckBox.setChecked(myPrefs.isBatteryActive());
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Labels are rebuilt on each resume so that values changed in the preferences show up. For
		// example, the defaults 20 and 30 read "less than 20 %" and "after 30 minutes".
		abc_batteryCheckBox.setText("Turn off WiFi HotSpot when battery is less than "+String.valueOf(myPrefs.getBatteryValue())+" %");
		abc_timerCheckBox.setText("Turn off WiFi HotSpot after "+String.valueOf(myPrefs.getTimeRemain())+" minutes");
		updateStatusDisplay(this);
	}


	@Override
	public void onPause() {
		super.onPause();
	}
	
	
	/**
	 * Builds its own MyPreference from the given context; it does nothing at all while the hotspot
	 * helper is null.
	 */
	public void updateStatusDisplay(Context context) {
		MyPreference myPreferences=new MyPreference(context);
		if(abc_wifiHotSpot!=null){
			// Any state other than enabled or enabling counts as off, for example disabling. In
			// that case both auto-off boxes are unchecked and disabled because there is nothing to
			// turn off.
			if(!(abc_wifiHotSpot.getWifiHotSpotState()==abc_wifiHotSpot.HOTSPOT_STATE_ENABLED)&&
					(abc_wifiHotSpot.getWifiHotSpotState()!=abc_wifiHotSpot.HOTSPOT_STATE_ENABLING)){
				abc_activator.setBackgroundResource(R.mipmap.hotspot_off);
				// when hotspot is off
				if(abc_timerCheckBox.isChecked()){
					abc_timerCheckBox.setChecked(false);
					myPreferences.setTimerActive(false);
				}
				if(abc_batteryCheckBox.isChecked()){
					abc_batteryCheckBox.setChecked(false);
					myPreferences.setBatteryActive(false);
				}
				abc_timerCheckBox.setEnabled(false);
				abc_batteryCheckBox.setEnabled(false);

			}
			else{
				abc_activator.setBackgroundResource(R.mipmap.hotspot_on);
				abc_timerCheckBox.setEnabled(true);
				abc_batteryCheckBox.setEnabled(true);
				// The mobile data check runs only while the hotspot is on or turning on.
				checkMobileDataConnection(context);
			}
			
			// The fields are overwritten from the current hotspot configuration on every resume,
			// so edits that were never applied are lost after a pause.
			abc_editNameTv.setText(abc_wifiHotSpot.getWifiHotSpotName());
			abc_editPassTv.setText(abc_wifiHotSpot.getWifiHotSpotPasscode());
		}
	}
	private void checkMobileDataConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is connected, which leads to the
		// enable-data prompt. A connected non-mobile network only shows a toast.
		NetworkInfo activeNetwork  = cm.getActiveNetworkInfo();
		System.out.println("debug active network "+activeNetwork);
		if(activeNetwork!=null){
			if(!(activeNetwork.getType()==ConnectivityManager.TYPE_MOBILE)){
				Toast.makeText(context, "You can't enable or disable data connection, because some other network(e.g. WiFi, WiMax etc.) is active right now.", Toast.LENGTH_LONG).show();
			}
		}
		else{
			alertDataConnection(context);
		}
		
	}


	@SuppressLint("InlinedApi")
	private void alertDataConnection(final Context context) {

		AlertDialog.Builder alertDialogBuilder = 
				new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog));

		// set alert Dialog
		alertDialogBuilder.setTitle("WiFi HotSpot");
		alertDialogBuilder
		.setMessage("Data connection is disabled. Do you want to enable it ?")
		.setIcon(R.mipmap.ic_launcher)
		.setCancelable(false)
		.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.dismiss();			
				// Runs the reflective call; if it throws, a second dialog offers the system
				// settings instead.
				setMobileDataEnabled(context);

			}
		})
		.setNegativeButton("No",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.cancel();
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();		}


	// Enables mobile data through the hidden setMobileDataEnabled method of the connectivity service
	private void setMobileDataEnabled(Context applicationContext) {
		try {
			final ConnectivityManager conman = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Walks from the ConnectivityManager to the object in its private mService field, then
			// looks up setMobileDataEnabled(boolean) on that object's class. A missing field, a
			// missing method or a refused call all land in the catch.
			final Class<?> conmanClass = Class.forName(conman.getClass().getName());
			final Field connectivityManagerField = conmanClass.getDeclaredField("mService");
			connectivityManagerField.setAccessible(true);
			final Object connectivityManager = connectivityManagerField.get(conman);
			final Class<?> connectivityManagerClass=Class.forName(connectivityManager.getClass().getName());
			final Method setMobileDataEnabledMethod = connectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
			setMobileDataEnabledMethod.setAccessible(true);
			setMobileDataEnabledMethod.invoke(connectivityManager, true);
		} catch (final Exception e) {
			// Any failure falls back to asking whether to open system settings.
			alertExceptionEnablingDataConnection(applicationContext);
		}
		
	}


	@SuppressLint("InlinedApi")
	private void alertExceptionEnablingDataConnection(final Context context) {
		AlertDialog.Builder alertDialogBuilder = 
				new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog));

		// set alert Dialog
		alertDialogBuilder.setTitle("WiFi HotSpot");
		alertDialogBuilder
		.setMessage("Problem while enabling data connection. Do you want to go to setting to enable data conection ?")
		.setIcon(R.mipmap.ic_launcher)
		.setCancelable(false)
		.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.dismiss();			
				Intent intent = new Intent();
				// NEW_TASK is set because the context passed in may not be an activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        intent.setAction(Settings.ACTION_DATA_ROAMING_SETTINGS);
        		context.startActivity(intent);
			}
		})
		.setNegativeButton("No",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.cancel();
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();		
		
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.hotspot_activator:
			// The password must be at least 8 characters: "abc12345" passes, while "abc1234" opens
			// the short-password alert. The name is passed on without any check.
			if(abc_editPassTv.getText().toString().length()>=8){
				// The typed name and password are pushed into HotSpotWifi before toggling, so the
				// toggle applies them as typed.
				abc_wifiHotSpot.setPasscode(abc_editNameTv.getText().toString(),abc_editPassTv.getText().toString());
				abc_wifiHotSpot.toggleWiFiHotSpot(abc_wiFi,MainActivity.this);
			}
			else{
				alertMessage();
			}
			break;
		}
	}

	@SuppressLint("InlinedApi")
	private void alertMessage() {
		android.app.AlertDialog.Builder alertDialogBuilder = 
				new android.app.AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));

		// set alert Dialog
		alertDialogBuilder.setTitle("WiFi HotSpot");
		alertDialogBuilder
		.setMessage("Password is very short. Please reset your password atleast 8 chars.")
		.setIcon(R.mipmap.ic_launcher)
		.setCancelable(false)
		.setPositiveButton("OK",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.dismiss();			
			}
		});


		android.app.AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();			
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			Intent iSetting=new Intent(getApplicationContext(),SettingsActivity.class);
			startActivity(iSetting);
			return true;
		}
		else if(id==R.id.tethering_settings){
			Intent tetherSettings = new Intent();
			// Opens the system settings' tethering screen by explicit component name;
			// startActivity throws ActivityNotFoundException if no such component exists.
			tetherSettings.setClassName("com.android.settings",  "com.android.settings.TetherSettings");
			startActivity(tetherSettings);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {

		// Back never closes the activity directly; only the Yes button of this dialog finishes it.
		alertExit(getResources().getString(R.string.app_name), "Do you really want to exit ?");

	}
	
	/**
	 * Each call installs a new listener in place of the previous one. onAdLoaded shows the
	 * interstitial as soon as a load completes, so every reload ends in a display.
	 */
	private void FullPageAddListener(){
		abc_full_page_add.setAdListener(new AdListener() {
			
			public void onAdLoaded() {
				if(abc_full_page_add.isLoaded()){
					abc_full_page_add.show();
				}
			}
			
			public void onAdFailedToLoad(int errorCode) {
			}
		});
	}
	
	private void alertExit(String tittle,String msg) {
		final Dialog exitDialog = new Dialog(this);
		exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		exitDialog.setContentView(R.layout.my_exit_dialog);
		TextView exitTitle=(TextView)exitDialog.findViewById(R.id.my_exit_title);
		TextView exitMsg=(TextView)exitDialog.findViewById(R.id.my_exit_msg);
		exitMsg.setText(msg);
		exitTitle.setText(tittle);
		exitDialog.show();
		// The size and transparent background are applied to the window after show(), so the
		// custom layout fills the width with no default frame.
		Window abc_window=exitDialog.getWindow();
		abc_window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		abc_window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		Button yes= (Button) exitDialog.findViewById(R.id.my_exit_yes_bt);
		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitDialog.dismiss();
				finish();
			}
		});

		Button no= (Button) exitDialog.findViewById(R.id.my_exit_no_bt);
		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitDialog.dismiss();	

			}
		});
		
		// The extra button dismisses the dialog and opens the developer's store listing in a
		// viewer, without finishing the activity.
		Button more= (Button) exitDialog.findViewById(R.id.my_exit_moreapp_bt);
		more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitDialog.dismiss();	
				Intent iMore=new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/developer?id=SampleStudio"));
				startActivity(iMore);
			}
		});

	}
}
