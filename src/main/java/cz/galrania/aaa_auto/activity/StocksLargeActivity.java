package cz.galrania.aaa_auto.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.fragment.StocksLargeFragment;

/**
 * Hosts the market choice that follows the walkthrough on a large screen.
 */
public class StocksLargeActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stocks_large);
        // After a rotation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, StocksLargeFragment.newInstance()).commit();
        }
    }
}
