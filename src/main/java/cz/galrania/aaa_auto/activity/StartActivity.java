package cz.galrania.aaa_auto.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import cz.galrania.aaa_auto.utility.Preferences;

/**
 * The launcher. It shows nothing: a first start goes to the walkthrough and the market choice,
 * and once the market has been chosen (StocksFragment or StocksLargeFragment sets the walkthrough
 * flag) every start goes straight to the main screen. Large and xlarge screens get the tablet
 * activities.
 */
public class StartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean walkthroughDone = new Preferences(this).getWalkthrough();
        Class<?> next;
        if (isTablet(this)) {
            next = walkthroughDone ? MainLargeActivity.class : WalkthroughLargeActivity.class;
        } else {
            next = walkthroughDone ? MainActivity.class : WalkthroughActivity.class;
        }
        startActivity(new Intent(this, next));
        finish();
    }

    /**
     * The one place that picks the UI (here and for a push message), by the screen size bits as
     * the walkthrough and stocks fragments test them: large and xlarge get the tablet activities.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
