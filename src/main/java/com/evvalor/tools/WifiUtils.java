/*
 * Tracks and switches the device WiFi state through static fields shared by all callers. start
 * stores the context and the optional listener. On first use it also gets the WifiManager,
 * registers a receiver for WiFi state broadcasts and reports the current state once. The receiver
 * sends each state change to the persistent listener with code 1, 0 or 2. It passes the final ON
 * or OFF to a one-shot callback set by on or off, then clears that callback. start must run before
 * isOn, on or off, because they use the manager it sets; stop unregisters the receiver.
 */
package com.evvalor.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import java.io.File;

public class WifiUtils {
	private static Context context = null;
	private static WifiManager wifiManager;
	private static ResultCallback<String> mCallback = null;
	/**
	 * One-shot callback for on or off requests; the receiver calls it with the next ON or OFF
	 * result and then clears it.
	 */
	private static ResultCallback<String> internalCallback = null;
	private static BroadcastReceiver receiverWifiDisabled;

	public static void start(Context c, ResultCallback<String> cb) {
		context = c;
		if(cb !=null) {
			setStateListener(cb);
		}
		// Init and the first state report happen only while no receiver is registered. Later calls
		// only replace the context and the listener.
		if(receiverWifiDisabled == null) {
			init();
			if(mCallback!=null) {
				boolean on = isOn();
				mCallback.onResult(on ? 1 : 0, "WiFi is " + (on ? "ON" : "OFF"));
			}
		}		
	}
		
	private static void init() {
		wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		receiverWifiDisabled = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A missing extra defaults to WIFI_STATE_UNKNOWN, which matches none of the
				// branches below, so nothing is reported.
				int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
				if(wifiState == WifiManager.WIFI_STATE_ENABLED) {				
					if(mCallback!=null) {
						mCallback.onResult(1, "ON");
					}
					if(internalCallback!=null) {
						internalCallback.onResult(1, "ON");
						internalCallback = null;
					}
				}
				if(wifiState == WifiManager.WIFI_STATE_DISABLED) {
					if(mCallback!=null) {
						mCallback.onResult(0, "OFF");
					}
					if(internalCallback!=null) {
						internalCallback.onResult(0, "OFF");
						internalCallback = null;
					}
				}
				// Transitional states go only to the persistent listener, with code 2, so the
				// one-shot callback stays armed for the final state.
				if(wifiState == WifiManager.WIFI_STATE_ENABLING || wifiState == WifiManager.WIFI_STATE_DISABLING) {
					if(mCallback!=null) {
						mCallback.onResult(2, "WAITING");
					}
				}
			}
		};
		try {
			// Any exception from registration is ignored, and the receiver field stays set either
			// way.
			context.registerReceiver(receiverWifiDisabled, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));			
		} catch (Exception e) {
		}
		
	}
	
	public static boolean isOn() {
		return wifiManager.isWifiEnabled();
	}
	
	/**
	 * Returns true at once, without calling cb, when WiFi is already on. Otherwise the request is
	 * asynchronous: cb hears the result from the receiver, or gets code 8 at once when isRooted
	 * finds no sign of root.
	 */
	public static boolean on(ResultCallback<String> cb) {
		internalCallback = cb;
		if(isOn()) {
			return true;
		}
		else {
			if(!isRooted()) {
				Log.e("+++", "Switch WiFi on could be done only on ROOTED device");
				cb.onResult(8, "not rooted");
				return false;
			}
			wifiManager.setWifiEnabled(true);
			return false;
		}
	}
	
	/**
	 * Unlike on, the callback is armed only when a change is actually requested, and no root check
	 * is made.
	 */
	public static boolean off(ResultCallback<String> cb) {
		if(!isOn()) {
			return true;
		}
		else {
			internalCallback = cb;
			wifiManager.setWifiEnabled(false);
			return false;
		}
	}
	
	/**
	 * Set external Listener 
	 */
	public static void setStateListener(ResultCallback<String> cb) {
		mCallback = cb;
	}
	
	/**
	 * Unregisters the receiver, so the next start() registers it again and reports the state.
	 * wifiManager stays set, so isOn() still works in between.
	 */
	public static void stop() {
		try {
			context.unregisterReceiver(receiverWifiDisabled);
		} catch (Exception e) {
		}
		receiverWifiDisabled = null;
	}
	
	/**
	 * Check if the device is rooted
	 * 
	 * @return if the device is rooted
	 */
	public static boolean isRooted() {
		// Three checks run in order and stop at the first hit: build tags containing test-keys,
		// then an existing Superuser.apk, then any of the which su commands exiting with 0.
		String buildTags = android.os.Build.TAGS;
		if (buildTags != null && buildTags.contains("test-keys")) {
			return true;
		}
		try {
			File file = new File("/system/app/Superuser.apk");
			if (file.exists()) {
				return true;
			}
		} catch (Exception e1) {
		}
		return canExecuteCommand("/system/xbin/which su") || canExecuteCommand("/system/bin/which su") ||
				canExecuteCommand("which su");
	}

	/**
	 * Executes the command, returns whether it ran and succeeded (exit code 0)
	 */
	private static boolean canExecuteCommand(String command) {
		boolean executedSuccesfully;
		try {
			Process process = Runtime.getRuntime().exec(command);
			// waitFor blocks the calling thread until the process ends.
			executedSuccesfully = process.waitFor() == 0;
			process.destroy();
		} catch (Exception e) {
			executedSuccesfully = false;
		}
		return executedSuccesfully;
	}
}
