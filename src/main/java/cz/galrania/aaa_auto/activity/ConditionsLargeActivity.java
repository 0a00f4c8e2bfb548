package cz.galrania.aaa_auto.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.fragment.ConditionWebViewFragment;

/**
 * The conditions page (ConditionWebViewFragment) on its own screen, opened from the link in the
 * booking conditions dialog.
 */
public class ConditionsLargeActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conditions_large);
        // After a rotation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new ConditionWebViewFragment()).commit();
        }
    }
}
