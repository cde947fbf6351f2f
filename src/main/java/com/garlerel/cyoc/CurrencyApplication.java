/*
 * Creates the analytics instance once, when the process starts and before any activity runs, and
 * keeps it in a static field for the rest of the app.
 */
package com.garlerel.cyoc;

import android.app.Application;

import com.google.firebase.analytics.FirebaseAnalytics;

public class CurrencyApplication extends Application {

    // Read by AppHelper for every logged event.
    public static FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate() {
        super.onCreate();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }
}
