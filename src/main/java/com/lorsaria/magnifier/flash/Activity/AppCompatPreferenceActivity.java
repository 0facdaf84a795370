package com.lorsaria.magnifier.flash.Activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.app.e;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * PreferenceActivity cannot extend AppCompat, so this class passes its lifecycle, content and menu
 * calls to an AppCompat delegate that is created lazily.
 */
public abstract class AppCompatPreferenceActivity extends PreferenceActivity {
    private e delegate;

    private e getDelegate() {
        if (delegate == null) {
            delegate = e.a(this, null);
        }
        return delegate;
    }

    public android.support.v7.app.a getSupportActionBar() {
        return getDelegate().a();
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().b(view, params);
    }

    @Override public MenuInflater getMenuInflater() {
        return getDelegate().b();
    }

    @Override public void invalidateOptionsMenu() {
        getDelegate().f();
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().a(newConfig);
    }

    /**
     * The delegate is set up before super.onCreate, so it is ready before the base class builds
     * any content.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        getDelegate().h();
        getDelegate().a(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // The delegate is torn down after the base class has finished its own destroy work.
        super.onDestroy();
        getDelegate().g();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().b(savedInstanceState);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().e();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().d();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        getDelegate().a(title);
    }

    /**
     * All three setContentView overloads go through the delegate instead of the base window, so
     * the delegate's layout, including the action bar, is used.
     */
    @Override public void setContentView(int layoutResID) {
        getDelegate().b(layoutResID);
    }

    @Override public void setContentView(View view) {
        getDelegate().a(view);
    }

    @Override public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().a(view, params);
    }
}
