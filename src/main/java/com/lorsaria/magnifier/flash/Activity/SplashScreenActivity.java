/*
 * Splash screen that applies the saved language, loads an interstitial ad and makes sure storage
 * and camera permissions are granted before opening CameraDemoActivity. Three events can move it
 * on: the ad loading (it is shown, and closing it opens the camera screen), the ad failing (the
 * flow continues three seconds later), or a 15-second CountDownTimer running out. Whenever
 * permissions are missing, these paths request them instead, and onRequestPermissionsResult either
 * continues the flow or exits the process. hasNavigated, set by launchCameraDemo and by back
 * press, is checked by the ad and timer callbacks before they open the camera screen.
 */
package com.lorsaria.magnifier.flash.Activity;

import android.Manifest.permission;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.lorsaria.magnifier.flash.R;
import com.lorsaria.magnifier.flash.utils.AppUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Locale;

public class SplashScreenActivity extends AppCompatActivity {
    /**
     * 15000 ms is how long the splash waits if no ad callback cancels the timer first.
     */
    private static int splashDelayMillis = 15000;

    CountDownTimer countDownTimer;
    SharedPreferences preferences;

    String language = null;
    Locale locale;
    InterstitialAd interstitialAd;
    /**
     * hasPermissions checks all three together, and this same array is requested each time with
     * request code 100.
     */
    String[] permissions = new String[]{permission.READ_EXTERNAL_STORAGE, permission.WRITE_EXTERNAL_STORAGE, permission.CAMERA};

    boolean isStarted = false;
    boolean hasNavigated = false;

    private void launchCameraDemo() {

        // Cancelling first stops onFinish from launching a second time; hasNavigated then stops
        // the ad callbacks.
        cancelTimer();
        Intent intent = new Intent(this, CameraDemoActivity.class);
        // CLEAR_TOP reuses a CameraDemoActivity already in the task, and finish removes the splash
        // from the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        hasNavigated = true;
        finish();

    }

    private void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }


    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();

        interstitialAd.loadAd(adRequest);

    }

    /**
     * Changes the locale of this activity's resources in place; unlike LocaleHelper, it neither
     * stores the code nor sets the default Locale.
     */
    public void setAppLanguage(String language) {
        locale = new Locale(language);
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, displayMetrics);
    }

    @Override
    public void onBackPressed() {
        // Leaving counts as moving on: the timer stops, and the ad callbacks no longer open the
        // camera screen or ask for permissions.
        cancelTimer();
        hasNavigated = true;
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash_screen);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Reads the "language" key, not the key LocaleHelper stores under; when the key is
        // missing, "-1" is passed to setAppLanguage as it is.
        language = preferences.getString("language", "-1");
        Log.e("lang", language);
        setAppLanguage(language);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.intestial_ad_unit_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reached when the ad shown by onAdLoaded or by the permission result is closed.
                if (!hasNavigated) {
                    launchCameraDemo();

                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The timer is cancelled, so this 3000 ms delay replaces the rest of the 15-second
                // wait.
                cancelTimer();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // hasNavigated is checked again after the delay, because back may have
                        // been pressed in the meantime.
                        cancelTimer();
                        if (AppUtils.hasPermissions(SplashScreenActivity.this, permissions)) {
                            if (!hasNavigated) {
                                launchCameraDemo();
                            }
                        } else if (!hasNavigated) {
                            AppUtils.requestPermissions(SplashScreenActivity.this, permissions, 100);
                        }
                    }
                }, 3000);
            }

            @Override
            public void onAdLoaded() {

                cancelTimer();
                // When permissions are granted, the ad is shown and onAdClosed moves on; when they
                // are missing, the permission result shows the ad later if it is still loaded.
                if (AppUtils.hasPermissions(SplashScreenActivity.this, permissions)) {
                    if (!hasNavigated) {
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        }
                    }
                } else if (!hasNavigated) {
                    AppUtils.requestPermissions(SplashScreenActivity.this, permissions, 100);
                }

            }
        });

        loadInterstitialAd();

        // Ticks once a second, but onTick does nothing; only onFinish acts.
        countDownTimer = new CountDownTimer(splashDelayMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if (AppUtils.hasPermissions(SplashScreenActivity.this, permissions)) {

                    if (!hasNavigated) {
                        launchCameraDemo();
                    }
                } else {
                    // With permissions missing, the flow waits for onRequestPermissionsResult
                    // instead of opening the camera screen.
                    AppUtils.requestPermissions(SplashScreenActivity.this, permissions, 100);
                }
            }
        }.start();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 100 matches the request code used by every requestPermissions call in this class.
        if (requestCode == 100) {
            // The flow goes on only when every permission asked for is granted.
            if (grantResults.length > 0 && AppUtils.hasPermissions(this, permissions)) {
                // A ready ad is shown and onAdClosed then opens the camera screen; otherwise the
                // camera screen opens directly.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    launchCameraDemo();
                }
            } else {
                Toast.makeText(this, "Permissions Denied", Toast.LENGTH_SHORT).show();
                // System.exit(0) stops the whole process, so the app does not continue without the
                // permissions.
                System.exit(0);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
