// Stand-in for the Facebook SDK (no sign-in or sharing service here): the dialogs can show, and show() writes what it would post to the log, as a phone hands it to Facebook.
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
    public static boolean canShow() {
        return true;
    }

    public static void show(Activity activity, AppInviteContent content) {
        Log.i("Facebook", "invite: " + content.getApplinkUrl() + " | " + content.getPreviewImageUrl());
    }
}
