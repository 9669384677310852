// Stand-in for crash reporting (Fabric and Crashlytics): it starts nothing and sends nothing.
package com.crashlytics.android;

public class Crashlytics {
}
