// Stand-in for Google Mobile Ads (no ad network here): no ad ever loads, so the app goes on as it does when no ad is ready.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
