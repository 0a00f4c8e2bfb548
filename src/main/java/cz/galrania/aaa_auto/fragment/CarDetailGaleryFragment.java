/*
 * Shows a car's images full screen in a swipeable pager inside MainActivity, hiding the action bar
 * while attached. The image list and start index come from the fragment arguments. setView wires
 * the pager, its line indicator and a one-based "n/total" counter. Each page change updates the
 * counter and CarDetailFragment's static position. If the configuration changes to portrait while
 * the fragment is resumed, it removes itself and pops the back stack.
 */
package cz.galrania.aaa_auto.fragment;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.LinePageIndicator;

import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.activity.MainActivity;
import cz.galrania.aaa_auto.adapter.ImageFullscreenFragmentAdapter;
import cz.galrania.aaa_auto.task.TaskFragment;
import cz.galrania.aaa_auto.widget.RobotoTextView;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class CarDetailGaleryFragment extends TaskFragment {

    private View mRootView;
    private ViewPager mPager;
    private ImageFullscreenFragmentAdapter mAdapter;
    private ArrayList<String> mCarImages;
    private int mPosition;
    private LinePageIndicator mIndicator;

    private final String CAR_IMAGES = "car_images";
    private final String IMAGE_POS = "image_pos";
    /**
     * True only between onResume and onPause, so the portrait check removes the fragment only
     * while it is in the foreground.
     */
    private boolean mLoaded = false;

    public CarDetailGaleryFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_car_detail_galery, container, false);
        setHasOptionsMenu(true);
        ((MainActivity)getActivity()).getSupportActionBar().hide();
        getCarDetail();
        setView();

        return mRootView;
    }

    @Override
    public void onDetach() {
        ((MainActivity)getActivity()).getSupportActionBar().show();
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reads the current resources rather than newConfig. In portrait, a resumed gallery
        // removes itself and pops the top back-stack entry.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            if (mLoaded) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
                getActivity().getSupportFragmentManager().popBackStack();
            }

        }
        super.onConfigurationChanged(newConfig);
    }

    private void getCarDetail() {
        Bundle args = getArguments();
        mCarImages = (ArrayList<String>) args.getSerializable(CAR_IMAGES);
        // Both keys must be in the arguments; the position is unboxed from an Integer, so a
        // missing value throws NullPointerException.
        mPosition = (int) args.getSerializable(IMAGE_POS);
    }

    private void setView() {

        mAdapter = new ImageFullscreenFragmentAdapter(getChildFragmentManager(), mCarImages);

        mPager = (ViewPager) mRootView.findViewById(R.id.vpImages);
        mPager.setAdapter(mAdapter);
        mPager.setCurrentItem(mPosition);
        // With saving turned off the pager does not restore its own page, so the index from the
        // arguments decides the start page.
        mPager.setSaveEnabled(false);

        mIndicator = (LinePageIndicator) mRootView.findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);
        mIndicator.setCurrentItem(mPosition);

        RobotoTextView tvPosition = (RobotoTextView) mRootView.findViewById(R.id.tvImagePosition);
        // The counter is one-based: start index 2 with 5 images shows "3/5".
        tvPosition.setText((mPosition + 1) + "/" + String.valueOf(mCarImages.size()));

        // Registered on the indicator, which setViewPager attached to the pager, so page changes
        // reach this listener through it.
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                RobotoTextView tvPosition = (RobotoTextView) mRootView.findViewById(R.id.tvImagePosition);
                tvPosition.setText(String.valueOf(position + 1) + "/" + String.valueOf(mCarImages.size()));

                // Writes the selected page into CarDetailFragment's static field, which outlives
                // this fragment.
                CarDetailFragment.mPosition = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        mLoaded = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        mLoaded = false;
    }
}
