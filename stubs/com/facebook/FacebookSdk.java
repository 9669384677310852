// Stand-in for the Facebook SDK (no sign-in or sharing service here): the dialogs can show, and show() writes what it would post to the log, as a phone hands it to Facebook.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
