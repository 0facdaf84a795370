/*
 * Settings screen built from a preference XML. The share, rate and privacy entries open their
 * actions, and the language list re-applies the locale through LocaleHelper and then recreates the
 * screen. attachBaseContext wraps the base context so the stored language takes effect before any
 * view is created. An interstitial ad is loaded in onCreate, reloaded each time one is closed, and
 * shown on back press if it is ready. The up button goes to CameraDemoActivity rather than using
 * plain back navigation.
 */
package com.lorsaria.magnifier.flash.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.util.Log;
import android.view.MenuItem;

import com.lorsaria.magnifier.flash.R;
import com.lorsaria.magnifier.flash.utils.AppUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Locale;

public class Setting_Activity extends AppCompatPreferenceActivity {
    InterstitialAd interstitialAd;
    /**
     * Set to this in onCreate; setLanguage only recreates the screen when it is non-null, meaning
     * once onCreate has run.
     */
    Setting_Activity activity;

    /**
     * recreate is available from API 11 (HONEYCOMB); on older versions the activity is finished
     * and relaunched with its own Intent instead.
     */
    public static void recreateActivity(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            activity.recreate();
        } else {
            activity.finish();
            activity.startActivity(activity.getIntent());
        }
    }

    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();

        interstitialAd.loadAd(adRequest);
    }

    public void setLanguage(String language) {
        // Only getResources is used from the returned Context. What lasts is the stored code, the
        // new default Locale and, below API 24, the updated resources of this activity. Recreating
        // the activity then runs attachBaseContext again, which reads the stored code.
        LocaleHelper.setLocale(this, language).getResources();

        if (activity != null) {
            recreateActivity(activity);
        }
    }

    String selectedLanguage = null;

    @Override
    protected void attachBaseContext(Context newBase) {
        Log.e("ContentValues", "Attached base context");
        // The current default language is only the fallback, because a code stored by LocaleHelper
        // takes precedence; after a language change the default Locale already holds the chosen
        // code.
        super.attachBaseContext(LocaleHelper.wrap(newBase, Locale.getDefault().getLanguage()));

    }

    /**
     * Applies the chosen language code and recreates the activity.
     */
    Preference.OnPreferenceChangeListener languageChangeListener = new Preference.OnPreferenceChangeListener() {
        // Only the five listed codes are applied, and any other value changes nothing here;
        // returning true still accepts the new value for the preference.
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            switch (newValue.toString()) {
                case "en":
                    setLanguage("en");
                    break;
                case "ja":
                    setLanguage("ja");
                    break;
                case "es":
                    setLanguage("es");
                    break;
                case "ru":
                    setLanguage("ru");
                    break;
                case "pt":
                    setLanguage("pt");
                    break;
            }
            return true;
        }

    };

    public void initInterstitialAd() {
        // The listener loads a fresh ad after each close, so an ad can be ready again for the next
        // back press.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.intestial_ad_unit_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadAd();
            }
        });
        loadAd();
    }

    public void showAd() {
        // If no ad has finished loading, back navigation goes ahead without one.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }


    @Override
    public void onBackPressed() {
        showAd();
        // super.onBackPressed runs right after show is called, without waiting for the ad to
        // close.
        super.onBackPressed();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // The preferences must be added before the findPreference lookups below; the three click
        // entries are skipped when their key is absent.
        addPreferencesFromResource(R.xml.pref_setting);
        initInterstitialAd();

        Preference share = getPreferenceManager().findPreference("share");
        if (share != null) {
            share.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    AppUtils.shareApp(Setting_Activity.this);
                    return true;
                }
            });
        }

        Preference rateapp = getPreferenceManager().findPreference("rateapp");
        if (rateapp != null) {
            rateapp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    AppUtils.rateApp(Setting_Activity.this);
                    return true;
                }
            });
        }
        Preference privacy = getPreferenceManager().findPreference("privacy");
        if (privacy != null) {
            privacy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    startActivity(new Intent(Setting_Activity.this, PrivacyPolicy.class));
                    return true;
                }
            });
        }
        // getSupportActionBar comes from the delegate in AppCompatPreferenceActivity.
        getSupportActionBar().setTitle(R.string.action_settings);
        getPreferenceScreen().findPreference("language").setOnPreferenceChangeListener(languageChangeListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean handled;
        switch (id) {
            case android.R.id.home:
                // CLEAR_TOP brings back an existing CameraDemoActivity in the task and removes the
                // activities above it, and finish closes this screen as well.
                Intent intent = new Intent(this, CameraDemoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }
}
