package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Stand-in for the support library's AppCompat delegate, under the one-letter names the code calls.
 * It is backed by the framework: content goes straight to the activity's Window, since the
 * activity's own setContentView and invalidateOptionsMenu call back into this delegate.
 */
public class e {
    private final Activity activity;

    private e(Activity activity) {
        this.activity = activity;
    }

    /**
     * Creates the delegate; the callback is not used.
     */
    public static e a(Activity activity, Object callback) {
        return new e(activity);
    }

    /**
     * The activity's framework action bar, or null when its window has none.
     */
    public a a() {
        ActionBar actionBar = activity.getActionBar();
        return actionBar == null ? null : new a(actionBar);
    }

    public void b(View view, ViewGroup.LayoutParams params) {
        activity.getWindow().addContentView(view, params);
    }

    public MenuInflater b() {
        return new MenuInflater(activity);
    }

    public void f() {
        activity.getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
    }

    public void a(CharSequence title) {
        // The framework activity already passes its title to the window and its action bar.
    }

    public void b(int layoutResId) {
        activity.getWindow().setContentView(layoutResId);
    }

    public void a(View view) {
        activity.getWindow().setContentView(view);
    }

    public void a(View view, ViewGroup.LayoutParams params) {
        activity.getWindow().setContentView(view, params);
    }

    public void a(Configuration newConfig) {
        // The framework window and action bar follow configuration changes themselves.
    }

    public void h() {
        // The framework window installs its own decor and action bar.
    }

    public void a(Bundle savedInstanceState) {
        // The framework window and action bar need no setup before the activity's onCreate.
    }

    public void g() {
        // The framework window and action bar are torn down with the activity.
    }

    public void b(Bundle savedInstanceState) {
        // The framework window has finished its decor by onPostCreate.
    }

    public void e() {
        // The framework action bar resumes with the activity.
    }

    public void d() {
        // The framework action bar stops with the activity.
    }
}
