/*
 * Stores a chosen language code in the default shared preferences and applies it both as the
 * process-wide default Locale and as the locale of a Context's resources. wrap, which
 * Setting_Activity calls from attachBaseContext, prefers the stored code and falls back to the one
 * passed in, then stores and applies it. On API 24 and up it returns a new configuration Context.
 * On older versions it updates the given Context's resources in place and returns that same
 * Context, so callers should use the returned value.
 */
package com.lorsaria.magnifier.flash.Activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Locale;

public class LocaleHelper {

    public static Context wrap(Context context, String language) {
        // Example: with nothing stored and "es" passed in, "es" is stored and applied; once "ja"
        // is stored, "ja" wins whatever code is passed.
        return setLocale(context, getPersistedLanguage(context, language));
    }

    public static Context setLocale(Context context, String language) {
        // Storing first means the next wrap call reads this code back, even when its caller passes
        // a different one.
        persistLanguage(context, language);

        if (Build.VERSION.SDK_INT >= 24) {
            return updateResourcesApi24(context, language);
        } else {
            return updateResourcesLegacy(context, language);
        }
    }

    private static String getPersistedLanguage(Context context, String language) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("Locale.Helper.Selected.Language", language);
    }

    private static void persistLanguage(Context context, String language) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString("Locale.Helper.Selected.Language", language)
                .apply();
    }


    @TargetApi(Build.VERSION_CODES.N)
    private static Context updateResourcesApi24(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);

        // createConfigurationContext leaves the original Context's resources alone; only the
        // returned Context resolves resources in the new locale.
        return context.createConfigurationContext(configuration);

    }

    @SuppressWarnings("deprecation")
    private static Context updateResourcesLegacy(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Resources resources = context.getResources();

        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;

        // updateConfiguration pushes the change into the Context's Resources, so that same Context
        // now resolves strings in the new locale.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        return context;
    }
}
