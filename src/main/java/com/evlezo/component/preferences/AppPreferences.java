/*
 * Declares the app's stored settings; each method names one key, and its return type sets that
 * value's type.
 */
package com.evlezo.component.preferences;

import java.util.Set;

import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * UNIQUE scope gives one app-wide file named after the interface.
 */
@SharedPref(SharedPref.Scope.UNIQUE)
public interface AppPreferences {

	String lastConnectedDevice();

	String lastConnectedDeviceName();

	int shakePosition();

	int soundEffect();

	boolean ignoreAutoConnect();

	boolean ignoreSDPermession();

	long shutDownMillis();

	long shutDownFanMillis();

	Set<String> connectedDevices();

	long adTime();

	String lastAdDate();
	
	String remoteDevicesJson();
}
