package cz.galrania.aaa_auto.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.activity.MainActivity;
import cz.galrania.aaa_auto.task.TaskFragment;
import cz.galrania.aaa_auto.utility.PicassoHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fragment for showing one picture in car detail galery pager.
 */
public class ImageFragment extends TaskFragment {

    private final String CAR_IMAGES = "car_images";

    private final String IMAGE_POS = "image_pos";

    private View mRootView;

    /**
     * Set by newInstance and restored from the arguments Bundle in onCreate.
     */
    private ArrayList<String> mUrl;

    private int mPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mUrl = args.getStringArrayList(CAR_IMAGES);
            mPosition = args.getInt(IMAGE_POS);
        }
    }

    /**
     * Inflates the view, loads the picture and opens the gallery when the picture is clicked.
     *
     * @return view that should be showed in fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_image, container,
                false);

        setHasOptionsMenu(true);

        ImageView ivImage = (ImageView) mRootView.findViewById(R.id.ivImage);

        // Skips loading when the fragment was not built by newInstance. mPosition must be a valid
        // index into mUrl.
        if (mUrl != null) {
            PicassoHelper.getPicasso(getContext(), mUrl.get(mPosition), ivImage);
        }

        ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Assumes the host is MainActivity.
                MainActivity activity = (MainActivity) getActivity();
                // Content of new fragment.

                HashMap<String, Serializable> map = new HashMap<>();
                // Insert car informations.
                map.put(CAR_IMAGES, mUrl);
                // The whole list and the current index are passed on, so the gallery opens at the
                // tapped picture.
                map.put(IMAGE_POS, mPosition);

                activity.showFragment(new CarDetailGaleryFragment(), true, map);
            }
        });

        return mRootView;
    }

    /**
     * Returns new instance of this image fragment.
     *
     * @param urls Url of all picture to show in pager.
     * @param position Position of specific picture.
     * @return New instance of image fragment.
     */
    public static ImageFragment newInstance(ArrayList<String> urls, int position) {
        // Fields are also stored in the arguments, so they survive if the system recreates the
        // fragment.
        ImageFragment f = new ImageFragment();
        f.mUrl = urls;
        f.mPosition = position;
        Bundle args = new Bundle();
        args.putStringArrayList(f.CAR_IMAGES, urls);
        args.putInt(f.IMAGE_POS, position);
        f.setArguments(args);

        return f;
    }
}
