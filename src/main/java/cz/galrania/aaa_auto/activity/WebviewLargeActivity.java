package cz.galrania.aaa_auto.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;

import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.fragment.WebViewFragment;

/**
 * Shows the web page whose address is given in the extra "url", in a WebViewFragment.
 */
public class WebviewLargeActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_large);
        // After a rotation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            Fragment fragment = new WebViewFragment();
            // The fragment reads its argument "url", the same key as this activity's extra.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment).commit();
        }
    }
}
