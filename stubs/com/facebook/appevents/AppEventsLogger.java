// Stand-in for the Facebook SDK (no sign-in or sharing service here): the dialogs can show, and show() writes what it would post to the log, as a phone hands it to Facebook.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
    public static void activateApp(Context context) {
    }

    public static void deactivateApp(Context context) {
    }
}
