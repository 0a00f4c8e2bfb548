package cz.galrania.aaa_auto.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.fragment.WalkthroughMainFragment;

/**
 * Hosts the walkthrough pager. Settings starts it with the boolean extra "settings", which
 * WalkthroughMainFragment reads from this activity's intent.
 */
public class WalkthroughActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walkthrough);
        // After a rotation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new WalkthroughMainFragment()).commit();
        }
    }
}
