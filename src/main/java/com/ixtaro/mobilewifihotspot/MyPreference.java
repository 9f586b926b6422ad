/*
 * Stores the hotspot screen's settings in the private SharedPreferences file "HotSpot": the
 * battery threshold, the timer length, the service start time and three on/off flags. Each getter
 * reads the stored value with a fixed default. Each setter opens a new editor and commits at once,
 * so separate instances, such as those MainActivity creates in onCreate and updateStatusDisplay,
 * all see the same data.
 */
package com.ixtaro.mobilewifihotspot;

import android.content.Context;
import android.content.SharedPreferences;

public class MyPreference {
private SharedPreferences sharedPreference;
private SharedPreferences.Editor spEditor;
boolean batteryActive;
boolean timerActive;
boolean policyRead;

private final String DB_NAME = "HotSpot";
private final String BATTERY_VALUE="batteryValue";
private final String TIME_REMAIN="timeRemain";
private final String BATTERY_ACTIVE="batteryActive";
private final String TIMER_ACTIVE="timerActive";
private final String STARTING_SERVICE_TIME_VALUE="startServiceTimeValue";
private final String POLICY_READ="policyRead";

int batteryValue,timeRemain;
long startServiceTimeValue;

public MyPreference(Context context) {   
	sharedPreference = context.getSharedPreferences(DB_NAME, Context.MODE_PRIVATE);
}

public int getBatteryValue() {
	// Returns 20 when nothing is stored; MainActivity shows it as a battery percentage.
	return this.sharedPreference.getInt(BATTERY_VALUE, 20);
}
public void setBatteryValue(int batteryValue) {
	this.spEditor = sharedPreference.edit();
	this.spEditor.putInt(BATTERY_VALUE, batteryValue);        
	// commit writes synchronously before returning; its success result is ignored.
	this.spEditor.commit();
}
public int getTimeRemain() {
	// Returns 30 when nothing is stored; MainActivity shows it as minutes.
	return this.sharedPreference.getInt(TIME_REMAIN, 30);
}
public void setTimeRemain(int timeRemain) {
	this.spEditor = sharedPreference.edit();
	this.spEditor.putInt(TIME_REMAIN, timeRemain);        
	this.spEditor.commit();
	
}
public long getStartServiceTimeValue() {
	// 0 means no start time has been stored yet; MainActivity sets it when the timer box starts
	// the service.
	return this.sharedPreference.getLong(STARTING_SERVICE_TIME_VALUE, 0);
}
public void setStartServiceTimeValue(long startServiceTimeValue) {
	this.spEditor = sharedPreference.edit();
	this.spEditor.putLong(STARTING_SERVICE_TIME_VALUE, startServiceTimeValue);        
	this.spEditor.commit();
}
public boolean isBatteryActive() {
	return this.sharedPreference.getBoolean(BATTERY_ACTIVE,false);
}
public void setBatteryActive(boolean batteryActive) {
	this.spEditor = sharedPreference.edit();
	this.spEditor.putBoolean(BATTERY_ACTIVE, batteryActive);        
	this.spEditor.commit();
}
public boolean isTimerActive() {
	return this.sharedPreference.getBoolean(TIMER_ACTIVE,false);
}
public void setTimerActive(boolean timerActive) {
	this.spEditor = sharedPreference.edit();
	this.spEditor.putBoolean(TIMER_ACTIVE, timerActive);        
	this.spEditor.commit();
}

public boolean isPolicyRead(){
	// False until the policy dialog is accepted with its don't-show-again box ticked.
	return this.sharedPreference.getBoolean(POLICY_READ,false);
}

public void setPolicyRead(boolean policyRead){
	this.spEditor = sharedPreference.edit();
	this.spEditor.putBoolean(POLICY_READ, policyRead);        
	this.spEditor.commit();}

}
