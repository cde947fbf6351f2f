package com.garlerel.cyoc.helpers;

import android.os.Bundle;
import android.util.Log;

import com.garlerel.cyoc.CurrencyApplication;

public class AppHelper {
    /**
     * Every event carries these fixed values: versionName "1.1.0" and versionCode 9.
     */
    private static final String VERSION_NAME = "1.1.0";
    private static final int VERSION_CODE = 9;
    private static final String VERSION_NAME_KEY = "versionName";
    private static final String VERSION_CODE_KEY = "versionCode";

    /**
     * For passing events with VersionName and VersionCode
     * @param eventName name of the logged event
     */
    public static void logEvent(String eventName) {
        Bundle eventData = new Bundle();
        eventData.putString(VERSION_NAME_KEY, VERSION_NAME);
        eventData.putInt(VERSION_CODE_KEY, VERSION_CODE);

        Log.d("FA: ", eventName);
        // Before analytics is set up, the event only reaches logcat.
        if (CurrencyApplication.mFirebaseAnalytics != null) {
            CurrencyApplication.mFirebaseAnalytics.logEvent(eventName, eventData);
        }
    }

    /**
     * For passing events with VersionName and VersionCode with an additional parameter
     * @param eventName name of the logged event
     * @param paramName key of the additional parameter
     * @param paramValue value of the additional parameter
     */
    public static void logEventWithParams(String eventName, String paramName, String paramValue) {
        Bundle eventData = new Bundle();
        eventData.putString(VERSION_NAME_KEY, VERSION_NAME);
        eventData.putInt(VERSION_CODE_KEY, VERSION_CODE);
        // A paramName of "versionName" or "versionCode" replaces the version value written just
        // above.
        eventData.putString(paramName, paramValue);

        Log.d("FA: ", eventName);
        if (CurrencyApplication.mFirebaseAnalytics != null) {
            CurrencyApplication.mFirebaseAnalytics.logEvent(eventName, eventData);
        }
    }

}
