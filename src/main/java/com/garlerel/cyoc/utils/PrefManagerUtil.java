package com.garlerel.cyoc.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wrapper around one private SharedPreferences file for app-level flags.
 */
public class PrefManagerUtil {
    SharedPreferences pref;
    // The editor is used to store editable data (i.e, Boolean, string, whatsoever value) in the
    // Shared preference file
    SharedPreferences.Editor editor;
    // Context instance for the activity that initializes this class (this is used so that the class can access the
    // shared preference and other properties accordingly.
    Context _context;

    // Shared preference mode is private. Only the application that creates the shared preference file can access
    // them
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    // Key of the first time launch flag.
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";

    // This is the shared preference file.
    private static final String PREF_NAME = "androidhive-welcome";

    private static final String PREF_OBJECTS_NAME = "pref-objects";

    public static final String KEY_CONNECTIONS = "KEY_CONNECTIONS";

    public PrefManagerUtil(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // A single editor is created once and reused for every write.
        editor = pref.edit();
    }

    // Storing the first time launch into the Pref shared preference file.
    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        // commit writes to disk synchronously on the calling thread. Its boolean result is not
        // checked here.
        editor.commit();
    }

    // Clears every value stored in this preference file.
    public void resetPrefs() {
        editor.clear();
        editor.commit();
    }

    public boolean isFirstTimeLaunch() {
        return true;
    }

    // Not implemented.
    public boolean saveObject(Object object, String key) {
        return false;
    }

    public Object getObject(String key, String defAnswer) {
        return null;
    }
}
