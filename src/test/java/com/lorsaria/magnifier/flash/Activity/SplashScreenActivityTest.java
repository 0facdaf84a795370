/*
 * Tests that SplashScreenActivity leads to CameraDemoActivity and finishes. With permissions
 * granted, it goes on when the ad closes or, when the ad fails to load, after about three seconds.
 * Without them it first requests them with code 100. InterstitialAd reports a load only through
 * the main looper and fails when there is no active network, so each test idles or advances the
 * main looper, and setting the network info to null takes the failure path.
 */
package com.lorsaria.magnifier.flash.Activity;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;

import com.lorsaria.magnifier.flash.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
    private final String[] permissions = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA};

    private SplashScreenActivity launch() {
        // setup() takes the splash through create, start and resume; nothing posted to the main
        // looper has run yet.
        ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        return controller.get();
    }

    private void assertCameraStarted(SplashScreenActivity splash) {
        // getNextStartedActivity removes the intent it returns, so each test reads it only once.
        assertEquals(CameraDemoActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /** The README's start command: the launcher activity shows the loaded ad, and its close opens the camera. */
    @Test
    public void launchShowsAdThenOpensCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        SplashScreenActivity splash = launch();
        // One idle runs the whole chain on the main looper: the load succeeds, the ad is shown,
        // its close is posted and runs, and the camera starts.
        shadowOf(Looper.getMainLooper()).idle();
        assertCameraStarted(splash);
    }

    @Test
    public void failedAdMovesOnAfterThreeSeconds() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the load fails with the network error code, so the splash has to
        // move on by itself.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashScreenActivity splash = launch();
        // Nothing has started at 2.9 s, and the camera has started by 3.1 s, so the wait ends
        // between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertCameraStarted(splash);
    }

    @Test
    public void backOnTheSplashStopsTheWayOn() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashScreenActivity splash = launch();
        // Back before the wait ends finishes the splash, and even 15 s later no camera activity is
        // started.
        splash.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void missingPermissionsAreAskedThenCameraOpens() {
        SplashScreenActivity splash = launch();
        shadowOf(Looper.getMainLooper()).idle();
        // The request uses code 100, and Robolectric records it as a started activity with the
        // permission-request action.
        assertEquals(100, shadowOf(splash).getLastRequestedPermission().requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(splash).getNextStartedActivity().getAction());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        // All three grants, then idling, let the splash go on to the camera.
        splash.onRequestPermissionsResult(100, permissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertCameraStarted(splash);
    }

    /** A language chosen in settings is applied by the next launch to the screens after the splash. */
    @Test
    public void launchAppliesSavedLanguage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        // The language is saved before launch. A camera activity built afterwards shows its
        // capture button in Japanese, so the locale the splash sets also holds for the screens
        // that follow.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("language", "ja").commit();
        launch();
        CameraDemoActivity camera = Robolectric.buildActivity(CameraDemoActivity.class).setup().get();
        assertEquals("撮影", ((Button) camera.findViewById(R.id.btncaptureImage)).getText().toString());
    }
}
