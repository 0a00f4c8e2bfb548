/*
 * Shows a read-only summary of one car inside BookCarLargeActivity. onCreateView inflates the
 * layout, reads the car from the activity intent and calls setView. setView puts the shared Lang
 * texts into the labels when a Lang is loaded, then fills the car's values and sets the action bar
 * title to brand and model. The host can later pass another car through setCarDetail, which runs
 * the same setView against the already inflated root view.
 */
package cz.galrania.aaa_auto.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.activity.BookCarLargeActivity;
import cz.galrania.aaa_auto.entity.Lang;
import cz.galrania.aaa_auto.entity.LangSingleton;
import cz.galrania.aaa_auto.entity.SearchResultParams;
import cz.galrania.aaa_auto.task.TaskFragment;
import cz.galrania.aaa_auto.utility.PicassoHelper;
import cz.galrania.aaa_auto.utility.Util;
import cz.galrania.aaa_auto.widget.RobotoTextView;

public class CarBookLargeFragment extends TaskFragment {

    private View mRootView;
    private SearchResultParams mCarDetail;
    /**
     * Static, so every instance of this class shares it; onCreate resets it to 0 each time an
     * instance is created.
     */
    public static int mPosition = 0;

    /**
     * Intent extra key read by getCarDetail; the host activity has to store the car under this
     * same key.
     */
    private final String CAR_DETAIL = "car_detail";

    public CarBookLargeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPosition = 0;

        // A retained instance keeps its fields across configuration changes and skips onCreate
        // then, while onCreateView still re-inflates and re-reads the intent.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_car_book_large, container, false);
        setHasOptionsMenu(true);

        // The order is needed because setView dereferences mCarDetail; an intent without the extra
        // leaves it null and setView throws.
        getCarDetail();
        setView();

        return mRootView;
    }

    private void getCarDetail() {
        // getSerializableExtra returns null when the key is absent, so the cast then yields null.
        mCarDetail = (SearchResultParams) getActivity().getIntent().getSerializableExtra(CAR_DETAIL);
    }

    private void setView() {
        // Label texts are replaced only when the singleton holds a Lang; otherwise the labels keep
        // the text the layout gives them.
        Lang l = LangSingleton.getInstance().getLang();
        if (l != null) {
            RobotoTextView tvMileageTitle = (RobotoTextView) mRootView.findViewById(R.id.tvMileageTitle);
            RobotoTextView tvEngineTitle = (RobotoTextView) mRootView.findViewById(R.id.tvEngineTitle);
            RobotoTextView tvCategoryTitle = (RobotoTextView) mRootView.findViewById(R.id.tvCategoryTitle);
            RobotoTextView tvCoachworkTitle = (RobotoTextView) mRootView.findViewById(R.id.tvCoachworkTitle);
            RobotoTextView tvGearboxTitle = (RobotoTextView) mRootView.findViewById(R.id.tvGearboxTitle);
            RobotoTextView tvFuelTitle = (RobotoTextView) mRootView.findViewById(R.id.tvFuelTitle);
            RobotoTextView tvColorTitle = (RobotoTextView) mRootView.findViewById(R.id.tvColorTitle);
            RobotoTextView tvStkTitle = (RobotoTextView) mRootView.findViewById(R.id.tvStkTitle);
            tvMileageTitle.setText(l.getCarDetailMileage());
            tvEngineTitle.setText(l.getCarDetailMotor());
            tvCategoryTitle.setText(l.getCarDetailCategory());
            tvCoachworkTitle.setText(l.getCarDetailCoachwork());
            tvGearboxTitle.setText(l.getCarDetailgearbox());
            tvFuelTitle.setText(l.getCarDetailFuel());
            tvColorTitle.setText(l.getCarDetailColor());
            tvStkTitle.setText(l.getCarDetailStk());

            RobotoTextView tvYourCar = (RobotoTextView) mRootView.findViewById(R.id.tvYourCar);
            tvYourCar.setText(l.getCarDetailCalcBookCarTitle());
        }

        // rlCategory and vCategory are shown or hidden together further down, depending on the
        // category.
        RelativeLayout rlCategory = (RelativeLayout) mRootView.findViewById(R.id.rlCategory);
        View vCategory = mRootView.findViewById(R.id.vCategory);

        ((BookCarLargeActivity) getActivity()).getSupportActionBar().setTitle(mCarDetail.getBrand() + " " + mCarDetail.getModel());

        RobotoTextView tvName = (RobotoTextView) mRootView.findViewById(R.id.tvName);
        RobotoTextView tvMainDescription = (RobotoTextView) mRootView.findViewById(R.id.tvMainDescription);

        RobotoTextView tvMileage = (RobotoTextView) mRootView.findViewById(R.id.tvMileage);
        RobotoTextView tvYear = (RobotoTextView) mRootView.findViewById(R.id.tvYear);
        RobotoTextView tvEngine = (RobotoTextView) mRootView.findViewById(R.id.tvEngine);
        RobotoTextView tvCategory = (RobotoTextView) mRootView.findViewById(R.id.tvCategory);
        ImageView ivCar = (ImageView) mRootView.findViewById(R.id.ivCar);

        // Only the first image is loaded, so the car needs at least one image; an empty list
        // throws IndexOutOfBoundsException.
        PicassoHelper.getPicasso(getContext(), mCarDetail.getImage().get(0), ivCar);
        tvName.setText(mCarDetail.getBrand() + " " + mCarDetail.getModel());

        // The engine is optional. For year 2015, engine "1.6 TDI" and performance 77 the line
        // reads "2015 | 1.6 TDI | 77 KW". With a null engine it reads "2015 | 77 KW".
        if (mCarDetail.getEngine() == null) {
            tvMainDescription.setText(mCarDetail.getYear() + " | " + mCarDetail.getPerformance() + " KW");
        } else {
            tvMainDescription.setText(mCarDetail.getYear() + " | " + mCarDetail.getEngine() + " | " + mCarDetail.getPerformance() + " KW");
        }

        if (l != null) {
            // Util.formatNumber formats the mileage, and the Lang unit follows it, or the literal
            // "Km" when no Lang is loaded.
            tvMileage.setText(Util.formatNumber(mCarDetail.getMileage()) + " " + l.getUnitKm());
        } else {
            tvMileage.setText(Util.formatNumber(mCarDetail.getMileage()) + " Km");
        }

        tvYear.setText(String.valueOf(mCarDetail.getYear()));

        // This line uses a comma and the kw string resource rather than the pipe format above, so
        // engine "1.6 TDI" with performance 77 becomes "1.6 TDI, 77 " followed by that resource.
        if (mCarDetail.getEngine() == null) {
            if (l != null) {
                tvEngine.setText(mCarDetail.getPerformance() + " " + getString(R.string.kw));
            } else {
                tvEngine.setText(mCarDetail.getPerformance() + " " + getString(R.string.kw));
            }
        } else {
            if (l != null) {
                tvEngine.setText(mCarDetail.getEngine() + ", " + mCarDetail.getPerformance() + " " + getString(R.string.kw));
            } else {
                tvEngine.setText(mCarDetail.getEngine() + ", " + mCarDetail.getPerformance() + " " + getString(R.string.kw));
            }
        }

        // Category "0" picks the used label and any other value picks the new label; equals is
        // called on getCategory, so the category must not be null.
        if (l != null) {
            tvCategory.setText(mCarDetail.getCategory().equals("0") ? l.getCategoryUsed() : l.getCategoryNew());
        } else {
            tvCategory.setText(mCarDetail.getCategory().equals("0") ? getString(R.string.car_detail_used) : getString(R.string.car_detail_new));
        }

        // The category row is visible only for categories other than "0", so a used car hides it
        // even though tvCategory was filled above.
        if (mCarDetail.getCategory().equals("0")) {
            rlCategory.setVisibility(View.GONE);
            vCategory.setVisibility(View.GONE);
        } else {
            rlCategory.setVisibility(View.VISIBLE);
            vCategory.setVisibility(View.VISIBLE);
        }

        RobotoTextView tvCoachwork = (RobotoTextView) mRootView.findViewById(R.id.tvCoachwork);
        RobotoTextView tvGearbox = (RobotoTextView)  mRootView.findViewById(R.id.tvGearbox);
        RobotoTextView tvFuel = (RobotoTextView) mRootView.findViewById(R.id.tvFuel);
        RobotoTextView tvColor = (RobotoTextView) mRootView.findViewById(R.id.tvColor);
        RobotoTextView tvStk = (RobotoTextView) mRootView.findViewById(R.id.tvStk);

        // These values go in as the car holds them, with no fallback text.
        tvCoachwork.setText(mCarDetail.getCoachwork());
        tvGearbox.setText(mCarDetail.getGearbox());
        tvFuel.setText(mCarDetail.getFuel());
        tvColor.setText(mCarDetail.getColor());
        tvStk.setText(mCarDetail.getStk());
    }

    /**
     * A null argument is ignored. Otherwise the car is replaced and every view is refreshed
     * through mRootView, so this must run after onCreateView.
     */
    public void setCarDetail(SearchResultParams car) {
        if (car != null) {
            this.mCarDetail = car;
            setView();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
