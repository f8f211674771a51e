// Stand-in for Crashlytics (crash-report service, not rebuilt): it records and sends nothing.
package com.crashlytics.android;

public class Crashlytics {
}
