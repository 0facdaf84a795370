/*
 * Robolectric tests of Setting_Activity, built fresh with setup() before each test. They check the
 * action bar title and up navigation, the interstitial ad on back, that choosing a language
 * rebuilds the screen, and the intents the share, rate and privacy preferences start. click(key)
 * calls a preference's click listener and returns the next started activity, so each test sees
 * only the intent that preference started.
 */
package com.lorsaria.magnifier.flash.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.support.v7.app.ActionBar;
import android.webkit.WebView;

import com.lorsaria.magnifier.flash.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class Setting_ActivityTest {
    /**
     * The web store page for this package; AppUtils builds the same URL from the store prefix and
     * getPackageName().
     */
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.lorsaria.magnifier.flash";
    private ActivityController<Setting_Activity> controller;
    private Setting_Activity activity;

    @Before
    public void openSettings() {
        controller = Robolectric.buildActivity(Setting_Activity.class).setup();
        activity = controller.get();
    }

    private Preference preference(String key) {
        return activity.getPreferenceManager().findPreference(key);
    }

    private Intent click(String key) {
        // The listener is called directly rather than through the preference list's views.
        preference(key).getOnPreferenceClickListener().onPreferenceClick(preference(key));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void settingsAreTitledAndUpGoesBackToCamera() {
        ActionBar actionBar = activity.getSupportActionBar();
        assertEquals("Settings", actionBar.getTitle().toString());
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Up must start the camera activity with FLAG_ACTIVITY_CLEAR_TOP and finish settings.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraDemoActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backShowsLoadedAd() {
        // loadAd posts its result to the main looper, so the ad is loaded only after idling;
        // show() clears the loaded flag, which is how the test sees the ad was shown on back.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.interstitialAd.isLoaded());
        activity.onBackPressed();
        assertFalse(activity.interstitialAd.isLoaded());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void chosenLanguageRebuildsSettings() {
        // The listener must return true for the new value. The activity is rebuilt on the main
        // looper, so controller.get() then gives the new instance, whose title is in Japanese.
        assertTrue(preference("language").getOnPreferenceChangeListener().onPreferenceChange(preference("language"), "ja"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("設定", controller.get().getSupportActionBar().getTitle().toString());
    }

    @Test
    public void shareOffersStoreLink() {
        Intent chooser = click("share");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(STORE_PAGE));
    }

    @Test
    public void rateOpensStoreAppOrElseStorePage() {
        // No activity handles the market URI yet, so rateApp falls back to the web store page.
        assertEquals(Uri.parse(STORE_PAGE), click("rateapp").getData());

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lorsaria.magnifier.flash"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new android.content.pm.ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "store.Details";
        // With an activity registered for the market intent, rateApp keeps the market URI.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, store);
        assertEquals(market.getData(), click("rateapp").getData());
    }

    @Test
    public void privacyShowsBundledPage() throws Exception {
        Intent intent = click("privacy");
        // The intent the privacy preference started is used to build PrivacyPolicy, so the test
        // follows it to the screen it opens.
        PrivacyPolicy privacy = Robolectric.buildActivity(PrivacyPolicy.class, intent).setup().get();
        WebView webView = privacy.findViewById(R.id.wbPrivacy);
        assertEquals("file:///android_asset/gonextappsdeveolpers.html", shadowOf(webView).getLastLoadedUrl());
        // Opening the asset throws if the page is missing, failing the test.
        privacy.getAssets().open("gonextappsdeveolpers.html").close();
    }
}
