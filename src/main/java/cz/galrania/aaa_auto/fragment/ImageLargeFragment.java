package cz.galrania.aaa_auto.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.activity.GalleryLargeActivity;
import cz.galrania.aaa_auto.task.TaskFragment;
import cz.galrania.aaa_auto.utility.PicassoHelper;

import java.util.ArrayList;

/**
 * Fragment for showing one picture in car detail galery pager.
 */
public class ImageLargeFragment extends TaskFragment {

    private final String CAR_IMAGES = "car_images";

    private final String IMAGE_POS = "image_pos";

    private View mRootView;

    /**
     * Set by newInstance and restored from arguments in onCreate after the framework
     * recreates the fragment.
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

        // Skips loading when mUrl is null. mPosition must be a valid index into mUrl.
        if (mUrl != null) {
            PicassoHelper.getPicasso(getContext(), mUrl.get(mPosition), ivImage);
        }

        ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GalleryLargeActivity.class);
                // Insert all picture informations.
                intent.putExtra(CAR_IMAGES, mUrl);
                // The whole list and the index go to GalleryLargeActivity so it opens at the
                // tapped picture.
                intent.putExtra(IMAGE_POS, mPosition);

                startActivity(intent);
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
    public static ImageLargeFragment newInstance(ArrayList<String> urls, int position) {
        // Values are also kept in the arguments Bundle, so they survive recreation by the
        // system.
        ImageLargeFragment f = new ImageLargeFragment();
        f.mUrl = urls;
        f.mPosition = position;
        Bundle args = new Bundle();
        args.putStringArrayList(f.CAR_IMAGES, urls);
        args.putInt(f.IMAGE_POS, position);
        f.setArguments(args);

        return f;
    }
}
