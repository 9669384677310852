/*
 * Starts Crashlytics through Fabric when the application process is created, and logs any
 * exception from that setup instead of letting it stop startup.
 */
package com.welnetia.media.naturesound.meditation.breathlite;

import android.annotation.SuppressLint;
import android.app.Application;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.welnetia.media.naturesound.meditation.breathlite.utils.Valid;

import io.fabric.sdk.android.Fabric;

public class ParsePushApplication extends Application {

	@Override
	@SuppressLint("MissingSuperCall")
	public void onCreate() {
        try{
            Fabric.with(this, new Crashlytics());
        }
        catch (Exception e) {
            // Both the message and the full exception text are logged, since getMessage may return
            // null.
            Log.e(Valid.TAG, "EXCEPTION Msg: "+e.getMessage());
            Log.e(Valid.TAG, "EXCEPTION: "+e.toString());
        }

    }
}
