// Stand-in for the Facebook SDK (no sign-in or sharing service here): the dialogs can show, and show() writes what it would post to the log, as a phone hands it to Facebook.
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
    }

    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    public void show(ShareLinkContent content) {
        Log.i("Facebook", "share: " + content.getContentTitle() + " | " + content.getContentDescription()
                + " | " + content.getContentUrl());
    }
}
