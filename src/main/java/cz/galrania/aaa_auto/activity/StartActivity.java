package cz.galrania.aaa_auto.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cz.galrania.aaa_auto.utility.Preferences;

/**
 * The launcher. It shows nothing: a first start goes to the walkthrough and the market choice,
 * and once the market has been chosen (StocksFragment sets the walkthrough flag) every start goes
 * straight to the main screen.
 */
public class StartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean walkthroughDone = new Preferences(this).getWalkthrough();
        // The one place that picks the UI: large and xlarge screens are meant to get the tablet
        // activities here once those are in the build. Until then every screen gets the phone UI.
        Class<?> next = walkthroughDone ? MainActivity.class : WalkthroughActivity.class;
        startActivity(new Intent(this, next));
        finish();
    }
}
