package com.garlerel.cyoc.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.garlerel.cyoc.R;

/**
 * Settings screen. The check boxes write the default shared preferences ("kioskeMode" and
 * "disableSharing") that MainActivity and InscriptionActivity read.
 */
public class CurrencyPreferencesActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
