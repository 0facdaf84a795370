package android.support.v7.app;

import android.app.ActionBar;

/**
 * Stand-in for the support library's action bar, under the one-letter name the code calls: it
 * wraps the framework action bar of the activity.
 */
public class a {
    private final ActionBar actionBar;

    a(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    /**
     * Sets the title from a string resource.
     */
    public void a(int resId) {
        actionBar.setTitle(resId);
    }
}
