/*
 * A full-screen image pager hosted by GalleryLargeActivity, which hides the action bar while
 * attached and shows it again on detach. Unlike the MainActivity gallery, the image list and start
 * index come from the activity intent, and there is no orientation handling. Page changes update
 * the one-based counter and the static position of the two large detail fragments.
 */
package cz.galrania.aaa_auto.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.LinePageIndicator;

import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.activity.GalleryLargeActivity;
import cz.galrania.aaa_auto.adapter.ImageFullscreenLargeFragmentAdapter;
import cz.galrania.aaa_auto.task.TaskFragment;
import cz.galrania.aaa_auto.widget.RobotoTextView;

import java.util.ArrayList;

public class CarDetailGaleryLargeFragment extends TaskFragment {

    private View mRootView;
    private ViewPager mPager;
    private ImageFullscreenLargeFragmentAdapter mAdapter;
    private ArrayList<String> mCarImages;
    private int mPosition;
    private LinePageIndicator mIndicator;

    private final String CAR_IMAGES = "car_images";
    private final String IMAGE_POS = "image_pos";

    public CarDetailGaleryLargeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_car_detail_galery_large, container, false);
        setHasOptionsMenu(true);
        ((GalleryLargeActivity)getActivity()).getSupportActionBar().hide();
        getCarDetail();
        setView();

        return mRootView;
    }

    @Override
    public void onDetach() {
        ((GalleryLargeActivity)getActivity()).getSupportActionBar().show();
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void getCarDetail() {
        mCarImages = (ArrayList<String>) getActivity().getIntent().getSerializableExtra(CAR_IMAGES);
        // Both extras must be present; the index is unboxed from an Integer, so a missing value
        // throws NullPointerException.
        mPosition = (int) getActivity().getIntent().getSerializableExtra(IMAGE_POS);
    }

    private void setView() {

        mAdapter = new ImageFullscreenLargeFragmentAdapter(getChildFragmentManager(), mCarImages);

        mPager = (ViewPager) mRootView.findViewById(R.id.vpImages);
        mPager.setAdapter(mAdapter);
        mPager.setCurrentItem(mPosition);
        // Saving is off, so the intent's index, not any saved pager state, picks the start page.
        mPager.setSaveEnabled(false);

        mIndicator = (LinePageIndicator) mRootView.findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);
        mIndicator.setCurrentItem(mPosition);

        RobotoTextView tvPosition = (RobotoTextView) mRootView.findViewById(R.id.tvImagePosition);
        // Counter is one-based: index 0 of 4 images shows "1/4".
        tvPosition.setText((mPosition + 1) + "/" + String.valueOf(mCarImages.size()));

        // Set on the indicator, which was attached to the pager above and passes its page changes
        // on to this listener.
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                RobotoTextView tvPosition = (RobotoTextView) mRootView.findViewById(R.id.tvImagePosition);
                tvPosition.setText(String.valueOf(position + 1) + "/" + String.valueOf(mCarImages.size()));

                // The selected page is kept in the tablet details' static fields, so it outlives
                // this fragment and the detail shows it again on its return.
                CarDetailLargeFragment.mPosition = CarParkDetailLargeFragment.mPosition = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
}
