package cz.galrania.aaa_auto.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.fragment.WalkthroughMainLargeFragment;

/**
 * Hosts the large-screen walkthrough pager. Settings starts it with the boolean extra "settings",
 * which WalkthroughMainLargeFragment reads from this activity's intent.
 */
public class WalkthroughLargeActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walkthrough_large);
        // After a rotation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new WalkthroughMainLargeFragment()).commit();
        }
    }
}
