package cz.galrania.aaa_auto.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.task.TaskFragment;
import cz.galrania.aaa_auto.utility.PicassoHelper;
import cz.galrania.aaa_auto.widget.CustomImageViewTouch;

/**
 * One zoomable picture of the fullscreen car gallery pager.
 */
public class ImageFullscreenFragment extends TaskFragment {

    private static final String URL = "url";

    /**
     * The address is kept in the arguments, so a page recreated by the pager still has it.
     */
    public static ImageFullscreenFragment newInstance(String url) {
        ImageFullscreenFragment fragment = new ImageFullscreenFragment();
        Bundle args = new Bundle();
        args.putString(URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_image_fullscreen, container, false);
        CustomImageViewTouch ivImage = (CustomImageViewTouch) rootView.findViewById(R.id.ivImage);
        // The widget starts non-zoomable; this page is the one that zooms.
        ivImage.setZoomable(true);
        PicassoHelper.getPicasso(getActivity(), getArguments().getString(URL), ivImage);
        return rootView;
    }
}
