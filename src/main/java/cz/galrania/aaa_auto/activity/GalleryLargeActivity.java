package cz.galrania.aaa_auto.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.fragment.CarDetailGaleryLargeFragment;

/**
 * Full-screen gallery of a car's photos. CarDetailGaleryLargeFragment reads the extras
 * "car_images" (ArrayList of URLs) and "image_pos" (the photo to open at) from this activity's
 * intent and hides the action bar while it is shown. Started with startActivity: it hands no
 * result back.
 */
public class GalleryLargeActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_large);
        // After a rotation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new CarDetailGaleryLargeFragment()).commit();
        }
    }
}
