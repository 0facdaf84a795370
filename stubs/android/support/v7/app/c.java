package android.support.v7.app;

import android.app.Activity;

/**
 * Stand-in for the support library's AppCompat activity, under the one-letter name the code calls:
 * its users call only android.app.Activity members, so the framework activity does the work.
 */
public class c extends Activity {
}
