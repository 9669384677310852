package com.welnetia.media.naturesound.meditation.breathlite.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Shared helpers: the log tag, the network check, the player's toggle alphas and its time and
 * seek bar conversions.
 */
public class Valid {
	
	public static final String TAG = "Oxizen";
	
	// Alpha of an active and of an inactive toggle button.
	public static final float alpha10 = 1.0f;
	public static final float alpha05 = 0.5f;
	
	/**
	 * True when ConnectivityManager reports an active network that is connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}
	
	/**
	 * Time label of the player: "m:ss", or "h:mm:ss" once there are hours. 65000 gives "1:05".
	 */
	public static String milliSecondsToTimer(long milliseconds) {
		long hours = milliseconds / (1000 * 60 * 60);
		long minutes = (milliseconds / (1000 * 60)) % 60;
		long seconds = (milliseconds / 1000) % 60;
		
		if (hours > 0) {
			return String.format("%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format("%d:%02d", minutes, seconds);
	}
	
	/**
	 * Position in the track as 0 to 100, the range of the player's seek bar.
	 */
	public static int getProgressPercentage(long currentDuration, long totalDuration) {
		if (totalDuration <= 0) {
			return 0;
		}
		return (int) (currentDuration * 100 / totalDuration);
	}
	
	/**
	 * The seek bar's 0 to 100 back to milliseconds of the track.
	 */
	public static int progressToTimer(int progress, int totalDuration) {
		return (int) ((long) progress * totalDuration / 100);
	}
}
