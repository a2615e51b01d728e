package com.calvodex.appcreator;

import android.content.Context;

/**
 * The app's stage-environment settings, kept in the "PlatformApp_StageEnvDetails" preferences.
 */
public class ZCAppConfiguration {

    private static final String STAGE_ENV_PREFERENCES = "PlatformApp_StageEnvDetails";

    /** Back to the production environment: the stored stage settings are dropped. */
    public static void resetStageEnvironmentConfiguration(Context context) {
        context.getSharedPreferences(STAGE_ENV_PREFERENCES, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
