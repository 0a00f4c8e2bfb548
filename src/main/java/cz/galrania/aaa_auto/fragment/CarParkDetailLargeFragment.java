/*
 * Shows one car's detail on the large layout and lets the user keep the car in a local car park,
 * compare it or share it. The car comes as a SearchResultParams, either from the arguments or
 * through setCarDetail. setView fills the image pager, price block, parameters and three feature
 * columns from it, taking labels from the Lang singleton when one is loaded and from string
 * resources otherwise. Adding a car writes it, its images and its compare features to the
 * ActiveAndroid database in one transaction; removing it locally deletes the car row and records
 * its id in Preferences. Either change then sends a CarUpdateRequest listing every stored car id
 * and every recorded deleted id, and a response to that request empties the recorded set.
 */
package cz.galrania.aaa_auto.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.SuperscriptSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.viewpagerindicator.LinePageIndicator;

import cz.galrania.aaa_auto.AutoApplication;
import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.activity.BookCarLargeActivity;
import cz.galrania.aaa_auto.activity.CalcCarLargeActivity;
import cz.galrania.aaa_auto.activity.CarListDetailLargeActivity;
import cz.galrania.aaa_auto.adapter.ImageLargeFragmentAdapter;
import cz.galrania.aaa_auto.client.ApiCall;
import cz.galrania.aaa_auto.client.OnApiCallListener;
import cz.galrania.aaa_auto.client.RequestManager;
import cz.galrania.aaa_auto.client.ResponseStatus;
import cz.galrania.aaa_auto.client.request.CarUpdateRequest;
import cz.galrania.aaa_auto.client.response.CarUpdateResponse;
import cz.galrania.aaa_auto.client.response.Response;
import cz.galrania.aaa_auto.entity.Car;
import cz.galrania.aaa_auto.entity.CarImage;
import cz.galrania.aaa_auto.entity.CarParkUpdate;
import cz.galrania.aaa_auto.entity.FeaturesCompare;
import cz.galrania.aaa_auto.entity.Lang;
import cz.galrania.aaa_auto.entity.LangSingleton;
import cz.galrania.aaa_auto.entity.SearchResultParams;
import cz.galrania.aaa_auto.entity.Stock;
import cz.galrania.aaa_auto.task.TaskFragment;
import cz.galrania.aaa_auto.utility.ContentType;
import cz.galrania.aaa_auto.utility.Logcat;
import cz.galrania.aaa_auto.utility.Preferences;
import cz.galrania.aaa_auto.utility.Util;
import cz.galrania.aaa_auto.widget.RobotoTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The host activity must be a CarListDetailLargeActivity, because the menu, progress, compare and
 * car park code cast getActivity() to it. The fragment is also its own listener for the car park
 * update request.
 */
public class CarParkDetailLargeFragment extends TaskFragment implements OnApiCallListener {

    /**
     * Key used both to read the car from the fragment arguments and to pass it to the calculator
     * and booking activities.
     */
    private final String CAR_DETAIL = "car_detail";
    /**
     * Request code for the calculator and booking screens. They are started through the activity's
     * startActivityForResult, so the result goes to the host activity's onActivityResult and not
     * to this fragment.
     */
    private final int CALC_BOOK_CODE = 250;
    private ImageLargeFragmentAdapter mAdapter;
    private SearchResultParams mCarDetail;
    private LinePageIndicator mIndicator;
    private ViewPager mPager;
    /**
     * Static, so it is shared by every instance of this fragment. It holds the selected image
     * index. It is reset to 0 in onCreate and in setCarDetail, updated by the page listener, and
     * reapplied in onResume and whenever setView builds the pager.
     */
    public static int mPosition = 0;
    private View mRootView;
    private Menu mMenu;
    private RobotoTextView mTvDescription;
    /**
     * Tracks the car park update requests this fragment starts, so they can be finished in the
     * callbacks and cancelled in onDestroy.
     */
    private RequestManager mRequestManager = new RequestManager();
    /**
     * Currency name appended to every price. It stays empty when no stock matches the current
     * market, so prices then print with no currency name.
     */
    private String mCurrency = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because the instance is retained, onCreate runs once per instance and not on each
        // rotation. The image position therefore starts at 0 for a newly created fragment but
        // survives configuration changes.
        mPosition = 0;
        // Keeps this instance, and with it mCarDetail and mCurrency, across activity recreation.
        // onCreateView still runs again and rebuilds the views from the kept car.
        setRetainInstance(true);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_car_detail_large, container, false);
        setHasOptionsMenu(true);
        // The order matters. The currency must be set before setView formats prices, and
        // mCarDetail must be loaded before setView reads it.
        setCurrency();
        getCarDetail();
        setView();
        setShowcaseView();

        return mRootView;
    }

    private void setShowcaseView() {

        new Preferences(getActivity());
    }

    /**
     * Scans every stored Stock and keeps the currency of the last one whose country id equals the
     * saved market. The comparison here is case sensitive, unlike the phone lookup in
     * getPhoneNumber.
     */
    private void setCurrency() {

        List<Stock> stockList = new Select().from(Stock.class).execute();
        Preferences pref = new Preferences(getActivity());

        for (Stock stock : stockList) {

            if (stock.getCountryId().equals(pref.getMarket())) {

                mCurrency = stock.getCurrencyName();
            }

        }
    }


    @Override
    public void onResume() {
        // Moves the indicator, and through it the pager, back to the remembered image. This needs
        // the views from onCreateView to exist.
        mIndicator.setCurrentItem(mPosition);
        super.onResume();
    }



    private void getCarDetail() {

        // The arguments are read only while no car is held. A car set by setCarDetail, or kept by
        // the retained instance, therefore survives a rebuilt view.
        if (mCarDetail == null) {
            mCarDetail = (SearchResultParams) getArguments().getSerializable(CAR_DETAIL);
        }
        // On the first onCreateView the options menu does not exist yet, so this call does
        // nothing. onCreateOptionsMenu calls setActionbar again once the menu is inflated.
        setActionbar();
    }

    private void setView() {

        // A null Lang means no downloaded translations. Every label below then falls back to
        // string resources.
        Lang lang = LangSingleton.getInstance().getLang();

        if (lang != null) {
            RobotoTextView tvCalc = (RobotoTextView) mRootView.findViewById(R.id.tvCalc);
            RobotoTextView tvBook = (RobotoTextView) mRootView.findViewById(R.id.tvBook);
            RobotoTextView tvPriceWithoutVatTitle = (RobotoTextView) mRootView.findViewById(R.id.tvPriceWithoutVatTitle);
            RobotoTextView tvMileageTitle = (RobotoTextView) mRootView.findViewById(R.id.tvMileageTitle);
            RobotoTextView tvEngineTitle = (RobotoTextView) mRootView.findViewById(R.id.tvEngineTitle);
            RobotoTextView tvCategoryTitle = (RobotoTextView) mRootView.findViewById(R.id.tvCategoryTitle);
            RobotoTextView tvCoachworkTitle = (RobotoTextView) mRootView.findViewById(R.id.tvCoachworkTitle);
            RobotoTextView tvGearboxTitle = (RobotoTextView) mRootView.findViewById(R.id.tvGearboxTitle);
            RobotoTextView tvFuelTitle = (RobotoTextView) mRootView.findViewById(R.id.tvFuelTitle);
            RobotoTextView tvDphTitle = (RobotoTextView) mRootView.findViewById(R.id.tvDphTitle);
            RobotoTextView tv4x4Title = (RobotoTextView) mRootView.findViewById(R.id.tv4x4Title);
            RobotoTextView tvColorTitle = (RobotoTextView) mRootView.findViewById(R.id.tvColorTitle);
            RobotoTextView tvStkTitle = (RobotoTextView) mRootView.findViewById(R.id.tvStkTitle);
            RobotoTextView tvMoreDescription = (RobotoTextView) mRootView.findViewById(R.id.tvMoreDescription);
            RobotoTextView tvRPSN = (RobotoTextView) mRootView.findViewById(R.id.tvRPSN);

            tvCalc.setText(lang.getCarDetailCalcLarge());
            tvBook.setText(lang.getCarDetailBookLarge());
            tvPriceWithoutVatTitle.setText(lang.getPriceVAT());
            tvMileageTitle.setText(lang.getCarDetailMileage());
            tvEngineTitle.setText(lang.getCarDetailMotor());
            tvCategoryTitle.setText(lang.getCarDetailCategory());
            tvCoachworkTitle.setText(lang.getCarDetailCoachwork());
            tvGearboxTitle.setText(lang.getCarDetailgearbox());
            tvFuelTitle.setText(lang.getCarDetailFuel());
            tvDphTitle.setText(lang.getCarDetailDph());
            tv4x4Title.setText(lang.getCarDetailDrive());
            tvColorTitle.setText(lang.getCarDetailColor());
            tvStkTitle.setText(lang.getCarDetailStk());
            tvMoreDescription.setText(lang.getMoreInfoTitle());
            // With a registration fee the footnote shows the import terms and the fee. For
            // example, a regfee of 500 gives the import terms text, a space, "500" and the euro
            // string. With no fee it shows the short terms.
            if(mCarDetail.getRegfee() > 0)
                tvRPSN.setText(lang.getPriceImportTerms() + " " + String.valueOf(mCarDetail.getRegfee()) + getString(R.string.global_euro));
            else
                tvRPSN.setText(lang.getShortTerms());
            RobotoTextView tvYearTitle = (RobotoTextView) mRootView.findViewById(R.id.tvYearTitle);
            tvYearTitle.setText(lang.getCarDetailYear());
        } else {
            RobotoTextView tvRPSN = (RobotoTextView) mRootView.findViewById(R.id.tvRPSN);
            RobotoTextView tvCallButton = (RobotoTextView) mRootView.findViewById(R.id.tvCallButton);

            // Resource fallback for the same footnote. The fee is passed as a format argument to
            // car_detail_import.
            if (mCarDetail.getRegfee() > 0) {

                tvRPSN.setText(getString(R.string.car_detail_import, String.valueOf(mCarDetail.getRegfee())));
            } else {

                tvRPSN.setText(getString(R.string.car_detail_RPSN));
            }
            // The call button gets the phone number of the stock for the current market, or only
            // the label when no stock matches.
            tvCallButton.setText(getString(R.string.car_detail_call) + " " + getPhoneNumber());
        }


        LinearLayout llCalc = (LinearLayout) mRootView.findViewById(R.id.llCalc);
        LinearLayout llBook = (LinearLayout) mRootView.findViewById(R.id.llBook);
        LinearLayout llPriceWithoutVat = (LinearLayout) mRootView.findViewById(R.id.llPriceWithoutVat);
        RelativeLayout rlRPSN = (RelativeLayout) mRootView.findViewById(R.id.rlRPSN);
        RelativeLayout rlCategory = (RelativeLayout) mRootView.findViewById(R.id.rlCategory);
        View vCategory = mRootView.findViewById(R.id.vCategory);
        RelativeLayout rl4x4 = (RelativeLayout) mRootView.findViewById(R.id.rl4x4);
        // These views are final because the anonymous listeners below could capture them. Only
        // mRootView is actually read inside the page listener.
        final RobotoTextView tvName = (RobotoTextView) mRootView.findViewById(R.id.tvName);
        final RobotoTextView tvMainDescription = (RobotoTextView) mRootView.findViewById(R.id.tvMainDescription);
        final RobotoTextView tvPriceMain = (RobotoTextView) mRootView.findViewById(R.id.tvPriceMain);
        final RobotoTextView tvPriceMainTitle = (RobotoTextView) mRootView.findViewById(R.id.tvPriceMainTitle);
        final RobotoTextView tvPriceWithoutDph = (RobotoTextView) mRootView.findViewById(R.id.tvPriceWithoutVat);
        final RobotoTextView tvPriceOther = (RobotoTextView) mRootView.findViewById(R.id.tvPriceOther);
        final RobotoTextView tvPriceOtherTitle = (RobotoTextView) mRootView.findViewById(R.id.tvPriceOtherTitle);
        final RobotoTextView tvMileage = (RobotoTextView) mRootView.findViewById(R.id.tvMileage);
        final RobotoTextView tvYear = (RobotoTextView) mRootView.findViewById(R.id.tvYear);
        final RobotoTextView tvEngine = (RobotoTextView) mRootView.findViewById(R.id.tvEngine);
        final RobotoTextView tvCategory = (RobotoTextView) mRootView.findViewById(R.id.tvCategory);
        mTvDescription = (RobotoTextView) mRootView.findViewById(R.id.tvDescription);
        // The image count from getImage() also drives the position label below.
        // The pages are this fragment's children, so the page change in onResume does not commit
        // on the activity's manager while that manager is resuming its fragments.
        mAdapter = new ImageLargeFragmentAdapter(getChildFragmentManager(), mCarDetail.getImage());
        mPager = (ViewPager) mRootView.findViewById(R.id.vpImages);
        mPager.setAdapter(mAdapter);
        // Restores the remembered image before the indicator is attached.
        mPager.setCurrentItem(mPosition);
        // The pager does not save or restore its own page. The selected image comes back through
        // the static mPosition instead.
        mPager.setSaveEnabled(false);
        mIndicator = (LinePageIndicator) mRootView.findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);
        RobotoTextView tvPosition = (RobotoTextView) mRootView.findViewById(R.id.tvImagePosition);
        // Integer addition happens before concatenation. With mPosition 0 and 5 images, the label
        // reads "1/5".
        tvPosition.setText(mPosition + 1 + "/" + String.valueOf(mCarDetail.getImage().size()));

        // The listener is set on the indicator, not the pager. The indicator forwards page changes
        // after it has handled them.
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                RobotoTextView tvPosition = (RobotoTextView) mRootView.findViewById(R.id.tvImagePosition);
                tvPosition.setText(String.valueOf(position + 1) + "/" + String.valueOf(mCarDetail.getImage().size()));
                // Recording the page lets onResume and a rebuilt view return to the same image.
                mPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tvName.setText(mCarDetail.getBrand() + " " + mCarDetail.getModel());
        // Example: year 2015, engine "1.6 TDI" and performance 77 give "2015 | 1.6 TDI | 77 KW". A
        // null engine drops its part, giving "2015 | 77 KW".
        if (mCarDetail.getEngine() == null) {

            tvMainDescription.setText(mCarDetail.getYear() + " | " + mCarDetail.getPerformance() + " KW");
        } else {
            tvMainDescription.setText(mCarDetail.getYear() + " | " + mCarDetail.getEngine() + " | " + mCarDetail.getPerformance() + " KW");
        }

        // The price block has four cases. With a registration fee, the cash price gets a star and
        // the footnote row is shown. A car that is not leased shows a plain cash price. A leased
        // car whose cash price is above its leasing price leads with the leasing price. Any other
        // leased car shows only the cash price.
        if (mCarDetail.getRegfee() > 0) {

            if (lang != null) {

                tvPriceMainTitle.setText(lang.getPriceCashTitle());
            }else{
                tvPriceMainTitle.setText(getString(R.string.car_detail_price));
            }


            // The star string is appended last, and the span covers exactly the final character,
            // so that character is raised as a superscript footnote mark.
            String leastingPrice = Util.formatPrice(mCarDetail.getPrice()) + " " + mCurrency + getString(R.string.global_star);
            SpannableStringBuilder spanText = new SpannableStringBuilder(leastingPrice);
            spanText.setSpan(new SuperscriptSpan(), leastingPrice.length() - 1, leastingPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            tvPriceMain.setText(spanText);

            rlRPSN.setVisibility(View.VISIBLE);
            tvPriceWithoutDph.setText(Util.formatPrice(mCarDetail.getPriceVAT()) + " " + mCurrency + "  ");


        } else if (!mCarDetail.isLeasing()) {

            // Without a fee and without leasing, no footnote applies, so the footnote row is
            // hidden.
            if (lang != null) {

                tvPriceMainTitle.setText(lang.getPriceCashTitle());
            }else{
                tvPriceMainTitle.setText(getString(R.string.car_detail_price));
            }
            tvPriceMain.setText(Util.formatPrice(mCarDetail.getPrice()) + " " + mCurrency);
            tvPriceWithoutDph.setText(Util.formatPrice(mCarDetail.getPriceVAT()) + " " + mCurrency);
            rlRPSN.setVisibility(View.GONE);

        } else {


            // Example: a price of 300000 and a leasing price of 250000 take this branch. The
            // leasing price becomes the starred main price, and the cash price moves to the second
            // row. Equal prices, or a higher leasing price, use the plain cash branch below.
            if (mCarDetail.getPrice() > mCarDetail.getLeasingPrice()) {

                if (lang != null) {

                    tvPriceMainTitle.setText(lang.getPriceLoanTitle());
                    tvPriceOtherTitle.setText(lang.getPriceCashTitle());
                } else {

                    tvPriceMainTitle.setText(getString(R.string.car_detail_price_leasing));
                    tvPriceOtherTitle.setText(getString(R.string.car_detail_price));
                }

                String leastingPrice = Util.formatPrice(mCarDetail.getLeasingPrice()) + " " + mCurrency + getString(R.string.global_star);
                SpannableStringBuilder spanText = new SpannableStringBuilder(leastingPrice);
                spanText.setSpan(new SuperscriptSpan(), leastingPrice.length() - 1, leastingPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


                tvPriceMain.setText(spanText);
                // The trailing spaces are part of the shown text, the same as on the price without
                // VAT.
                tvPriceOther.setText(Util.formatPrice(mCarDetail.getPrice()) + " " + mCurrency + "  ");
                mRootView.findViewById(R.id.llPriceOther).setVisibility(View.VISIBLE);
                tvPriceWithoutDph.setText(Util.formatPrice(mCarDetail.getPriceVAT()) + " " + mCurrency + "  ");

            } else {


                if (lang != null) {

                    tvPriceMainTitle.setText(lang.getPriceCashTitle());
                } else {
                    tvPriceMainTitle.setText(getString(R.string.car_detail_price));
                }

                tvPriceMain.setText(Util.formatPrice(mCarDetail.getPrice()) + " " + mCurrency);
                LinearLayout llPriceOther = (LinearLayout) mRootView.findViewById(R.id.llPriceOther);
                // The second price row is hidden here and shown again by the lower leasing price branch.
                llPriceOther.setVisibility(View.GONE);
                rlRPSN.setVisibility(View.GONE);
                tvPriceWithoutDph.setText(Util.formatPrice(mCarDetail.getPriceVAT()) + " " + mCurrency);
            }



        }



        // The row with the price without VAT appears only for cars flagged with VAT.
        if(mCarDetail.isDph())
            llPriceWithoutVat.setVisibility(View.VISIBLE);
        else
            llPriceWithoutVat.setVisibility(View.GONE);


        // The mileage unit comes from Lang when it is loaded and is the literal "Km" otherwise.
        if (lang != null) {

            tvMileage.setText(Util.formatNumber(mCarDetail.getMileage()) + " " + lang.getUnitKm());
        } else {
            tvMileage.setText(Util.formatNumber(mCarDetail.getMileage()) + " Km");
        }

        tvYear.setText(String.valueOf(mCarDetail.getYear()));
        // A null engine leaves only the performance and the kw string. Otherwise the text reads
        // engine, comma, performance. Both Lang branches produce the same text.
        if (mCarDetail.getEngine() == null) {

            if(lang != null){


                tvEngine.setText(mCarDetail.getPerformance() + " " + getString(R.string.kw));
            }else{

                tvEngine.setText(mCarDetail.getPerformance() + " " + getString(R.string.kw));
            }
        } else {

            if (lang != null) {

                tvEngine.setText(mCarDetail.getEngine() + ", " + mCarDetail.getPerformance() + " " + getString(R.string.kw));

            }else{


                tvEngine.setText(mCarDetail.getEngine() + ", " + mCarDetail.getPerformance() + " " + getString(R.string.kw));

            }

        }

        if(lang != null){


            // Category "0" means used. Any other value, including one that is not a number, is
            // shown as new.
            tvCategory.setText(mCarDetail.getCategory().equals("0") ? lang.getCategoryUsed():lang.getCategoryNew());
        }else{
            tvCategory.setText(mCarDetail.getCategory().equals("0") ? getString(R.string.car_detail_used):getString(R.string.car_detail_new));
        }
                // The category row and its divider are shown only for cars not in category "0", so
                // used cars show no category row.
                if (mCarDetail.getCategory().equals("0")) {

                    rlCategory.setVisibility(View.GONE);
                    vCategory.setVisibility(View.GONE);
                } else {

                    rlCategory.setVisibility(View.VISIBLE);
                    vCategory.setVisibility(View.VISIBLE);
                }
        mTvDescription.setText(mCarDetail.getDescription());

        // The description block is hidden for an empty description. getDescription() must not be
        // null here.
        if (mCarDetail.getDescription().length() > 0) {
            FrameLayout rlDescription = (FrameLayout) mRootView.findViewById(R.id.rlDescription);
            rlDescription.setVisibility(View.VISIBLE);
        } else {
            FrameLayout rlDescription = (FrameLayout) mRootView.findViewById(R.id.rlDescription);
            rlDescription.setVisibility(View.GONE);
        }

        // Both buttons log an analytics event first and then open their screen with the whole car
        // in the extras under CAR_DETAIL.
        llCalc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AutoApplication.getInstance().sendEvent(R.string.analytics_car_detail_view_category, R.string.analytics_button_click_action,  R.string.analytics_car_detail_view_label_calc_click);

                Intent intent = new Intent(getActivity(), CalcCarLargeActivity.class);
                intent.putExtra(CAR_DETAIL, mCarDetail);
                getActivity().startActivityForResult(intent,CALC_BOOK_CODE);
            }
        });
        llBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AutoApplication.getInstance().sendEvent(R.string.analytics_car_detail_view_category, R.string.analytics_button_click_action,  R.string.analytics_car_detail_view_label_book_car_click);

                Intent intent = new Intent(getActivity(), BookCarLargeActivity.class);
                intent.putExtra(CAR_DETAIL, mCarDetail);
                getActivity().startActivityForResult(intent,CALC_BOOK_CODE);
            }
        });


        RobotoTextView tvCoachwork = (RobotoTextView) mRootView.findViewById(R.id.tvCoachwork);
        RobotoTextView tvGearbox = (RobotoTextView) mRootView.findViewById(R.id.tvGearbox);
        RobotoTextView tvFuel = (RobotoTextView) mRootView.findViewById(R.id.tvFuel);
        RobotoTextView tvDph = (RobotoTextView) mRootView.findViewById(R.id.tvDph);
        RobotoTextView tv4x4 = (RobotoTextView) mRootView.findViewById(R.id.tv4x4);
        RobotoTextView tvColor = (RobotoTextView) mRootView.findViewById(R.id.tvColor);
        RobotoTextView tvStk = (RobotoTextView) mRootView.findViewById(R.id.tvStk);

        //set params
        LinearLayout llFeaturesLarge = (LinearLayout) mRootView.findViewById(R.id.llFeaturesLarge);

        tvCoachwork.setText(mCarDetail.getCoachwork());
        tvGearbox.setText(mCarDetail.getGearbox());
        tvFuel.setText(mCarDetail.getFuel());
        if(lang != null){

            // VAT shows yes or no from the boolean flag. Four wheel drive shows yes only when the
            // value is exactly 1; any other value shows no.
            tvDph.setText(mCarDetail.isDph() ? lang.getYes(): lang.getNo());
            tv4x4.setText(mCarDetail.getDrive4x4() == 1 ? lang.getYes(): lang.getNo());
        }else {
            tvDph.setText(mCarDetail.isDph() ? getString(R.string.car_detail_yes) : getString(R.string.car_detail_no));
            tv4x4.setText(mCarDetail.getDrive4x4() == 1 ? getString(R.string.car_detail_yes) : getString(R.string.car_detail_no));
        }
        tvColor.setText(mCarDetail.getColor());

        LinearLayout rlStk = (LinearLayout) mRootView.findViewById(R.id.rlStk);
        // The inspection row is shown only when the value is non-null and non-empty.
        if (mCarDetail.getStk() != null && mCarDetail.getStk().length() > 0) {

            tvStk.setText(mCarDetail.getStk());
            rlStk.setVisibility(View.VISIBLE);
        } else {

            rlStk.setVisibility(View.GONE);
        }

        // The feature columns are filled and shown only when the features string is non-null and
        // non-empty.
        if (mCarDetail.getFeatures() != null && mCarDetail.getFeatures().length() > 0) {

            setFeatures();
            llFeaturesLarge.setVisibility(View.VISIBLE);
        } else {

            llFeaturesLarge.setVisibility(View.GONE);
        }


    }

    /**
     * Splits the features string on exactly ", ". Empty pieces are skipped without moving to the
     * next column. For example, "A, B, , C, D" puts A in column 1, B in 2, C in 3 and D in 1. Rows
     * already in the columns are removed first.
     */
    private void setFeatures() {


        ArrayList<String> categoryList = new ArrayList<String>(Arrays.asList(mCarDetail.getFeatures().split(", ")));
        LinearLayout llFeaturesList1 = (LinearLayout) mRootView.findViewById(R.id.llFeaturesList1);
        LinearLayout llFeaturesList2 = (LinearLayout) mRootView.findViewById(R.id.llFeaturesList2);
        LinearLayout llFeaturesList3 = (LinearLayout) mRootView.findViewById(R.id.llFeaturesList3);
        llFeaturesList1.removeAllViews();
        llFeaturesList2.removeAllViews();
        llFeaturesList3.removeAllViews();

        // One inflater is fetched from the activity and reused for every feature row below.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // features are spread round-robin over three columns
        int position = 1;

        for (String text : categoryList) {

            if (text != null && text.length() > 0) {

                // Each row is inflated without a parent and attached to its column by addView in
                // the switch.
                View vText = inflater.inflate(R.layout.item_features, null);
                RobotoTextView tvFeatureText = (RobotoTextView) vText.findViewById(R.id.tvFeatureText);
                tvFeatureText.setText(text);

                switch (position) {

                    case 1:
                        llFeaturesList1.addView(vText);
                        position++;
                        break;
                    case 2:
                        llFeaturesList2.addView(vText);
                        position++;
                        break;
                    case 3:
                        llFeaturesList3.addView(vText);
                        position = 1;

                        break;
                }
            }

        }

    }

    /**
     * Replaces the shown car inside the existing view when the activity picks another car. It
     * resets the image position, refreshes the menu and reruns setView, which builds a new pager
     * adapter for the new images. mRootView must already exist.
     */
    public void setCarDetail(SearchResultParams carDetail) {

        if (carDetail != null) {
            mCarDetail = carDetail;
            mPosition = 0;
            setActionbar();
            setView();
        }


        // The progress spinner is turned off even when a null car is passed, so a failed load does
        // not leave it running.
        setActionBarProgress(false);
    }

    /**
     * Returns the phone of the first stock whose country id matches the market, ignoring case. It
     * returns an empty string when none matches.
     */
    private String getPhoneNumber() {

        String phone = "";
        List<Stock> stockList = new Select().from(Stock.class).execute();
        Preferences pref = new Preferences(getActivity());

        for (Stock stock : stockList) {

            if(stock.getCountryId().equalsIgnoreCase(pref.getMarket())){

                phone = phone + stock.getPhone();
                break;
            }

        }


        return phone;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the items already in the menu before this fragment's menu is inflated, so the
        // items are not added twice.
        if (menu != null) {

            menu.clear();
        }

        inflater.inflate(R.menu.menu_car_detail_large, menu);
        // The menu is kept so that setActionbar and hideActionBarItems can change it later, for
        // example after a car is added.
        mMenu = menu;
        setActionbar();

        super.onCreateOptionsMenu(menu, inflater);
    }

    public void setActionbar() {

        // Nothing happens until the menu exists and all four looked-up items are present.
        if (mMenu != null) {

            MenuItem actionAdd = mMenu.findItem(R.id.action_add);
            MenuItem actionRemove = mMenu.findItem(R.id.action_remove);
            MenuItem actionCompare = mMenu.findItem(R.id.action_compare);
            MenuItem actionShare = mMenu.findItem(R.id.action_share);

            if (actionAdd != null && actionRemove != null && actionShare != null && actionCompare != null) {


                // A car already in the car park offers remove, and any other car offers add.
                // Without a car, every item is hidden.
                if (mCarDetail != null) {

                    if (mCarDetail.isCarPark()) {
                        mMenu.findItem(R.id.action_add).setVisible(false);
                        mMenu.findItem(R.id.action_remove).setVisible(true);
                    } else {
                        mMenu.findItem(R.id.action_add).setVisible(true);
                        mMenu.findItem(R.id.action_remove).setVisible(false);
                    }
                    mMenu.findItem(R.id.action_share).setVisible(true);

                } else {
                    mMenu.findItem(R.id.action_add).setVisible(false);
                    mMenu.findItem(R.id.action_remove).setVisible(false);
                    mMenu.findItem(R.id.action_share).setVisible(false);
                    mMenu.findItem(R.id.action_compare).setVisible(false);
                }

                // The compare item appears only when the activity is showing the car park, and the
                // save item appears in every other content type.
                ContentType contentType = ((CarListDetailLargeActivity) getActivity()).getContentType();

                if (contentType == ContentType.CAR_PARK) {

                    mMenu.findItem(R.id.action_compare).setVisible(true);
                    mMenu.findItem(R.id.action_save).setVisible(false);
                } else {

                    mMenu.findItem(R.id.action_compare).setVisible(false);
                    mMenu.findItem(R.id.action_save).setVisible(true);
                }

                // Menu titles are changed only when translations are loaded. Otherwise the titles
                // from the menu resource stay.
                Lang lang = LangSingleton.getInstance().getLang();

                if(lang != null){

                    mMenu.findItem(R.id.action_add).setTitle(lang.getCarDetailCarparkPlusButton());
                    mMenu.findItem(R.id.action_remove).setTitle(lang.getCarDetailCarparkMinusButton());
                    mMenu.findItem(R.id.action_save).setTitle(lang.getButtonSaveTitle());
                    mMenu.findItem(R.id.action_share).setTitle(lang.getCarDetailShare());
                    mMenu.findItem(R.id.action_compare).setTitle(lang.getCarDetailCompare());
                }



            }
        }
    }

    /**
     * Hides add, remove, share and compare but leaves the save item as it is. Like setActionbar,
     * it does nothing until the menu and those four items exist.
     */
    public void hideActionBarItems(){
        if (mMenu != null) {

            MenuItem actionAdd = mMenu.findItem(R.id.action_add);
            MenuItem actionRemove = mMenu.findItem(R.id.action_remove);
            MenuItem actionCompare = mMenu.findItem(R.id.action_compare);
            MenuItem actionShare = mMenu.findItem(R.id.action_share);

            if (actionAdd != null && actionRemove != null && actionShare != null && actionCompare != null) {



                mMenu.findItem(R.id.action_add).setVisible(false);
                mMenu.findItem(R.id.action_remove).setVisible(false);
                mMenu.findItem(R.id.action_share).setVisible(false);
                mMenu.findItem(R.id.action_compare).setVisible(false);

            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Items not handled here, such as save, still reach super.onOptionsItemSelected below.
        switch (item.getItemId()) {

            case R.id.action_add:
                saveCar();
                break;
            case R.id.action_remove:
                // In car park mode the activity performs the delete itself through deleteCar with
                // this car's id. Otherwise removeCar deletes the row locally and then syncs.
                if (((CarListDetailLargeActivity) getActivity()).isCarPark()) {
                    List<Car> test = new Select().from(Car.class).execute();

                    ArrayList<Car> testList = new ArrayList<>();
                    testList.addAll(test);

                    Logcat.e("TEST " + String.valueOf(testList.get(0).getFeaturesCompare().size()));
                    ((CarListDetailLargeActivity) getActivity()).deleteCar(mCarDetail.getCarID());
                } else {
                    removeCar();
                }
                break;
            case R.id.action_compare:

                compareCars();

                break;
            case R.id.action_share:

                share();
                break;
        }
        // The result of super is returned even for handled items, so the host can also react to
        // them.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the comparison screen in the activity's third pane. The new fragment gets no
     * arguments.
     */
    private void compareCars() {

        CompareCarLargeFragment fragment = new CompareCarLargeFragment();
        ((CarListDetailLargeActivity) getActivity()).setThirdFragment(fragment,false,null);
    }

    private void saveCar() {

        AutoApplication.getInstance().sendEvent(R.string.analytics_car_detail_view_category, R.string.analytics_topbar_button_click_action,  R.string.analytics_car_detail_view_label_carpark_add_click);

        // The car, its images and its compare features are saved together. If any save throws,
        // setTransactionSuccessful is skipped, and endTransaction rolls back every row written in
        // this transaction.
        ActiveAndroid.beginTransaction();

        try {

            Car carDb = new Car(mCarDetail);
            carDb.save();

            // Each image and compare entry is linked to the saved car row, so carDb must be saved
            // first to exist as a parent.
            for (String image: mCarDetail.getImage()) {

                CarImage carImageDb = new CarImage(image);
                carImageDb.setCar(carDb);
                carImageDb.save();
            }

            for (FeaturesCompare compare : mCarDetail.getFeaturesCompare()) {

                FeaturesCompare compareDb = new FeaturesCompare(compare);
                compareDb.setCar(carDb);
                compareDb.save();
            }

            ActiveAndroid.setTransactionSuccessful();
        }finally {

            // The finally block always closes the transaction, whether it commits or rolls back.
            ActiveAndroid.endTransaction();
        }
        List<Car> test = new Select().from(Car.class).execute();

        ArrayList<Car> testList = new ArrayList<>();
        testList.addAll(test);

        Logcat.e("TEST " + String.valueOf(testList.get(0).getFeaturesCompare().size()));
        // Marking the car as in the car park makes setActionbar swap add for remove. The activity
        // then refreshes its car park count.
        mCarDetail.setCarPark(true);
        setActionbar();
        ((CarListDetailLargeActivity) getActivity()).setCarparkCount();
        Lang lang = LangSingleton.getInstance().getLang();
        if(lang != null){

            Toast.makeText(getActivity(),lang.getAddedToCarPark(),Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(getActivity(),getString(R.string.carpark_add),Toast.LENGTH_SHORT).show();
        }
        // The server is told about the new car park contents after the local save.
        updateCarPark();
    }

    private void removeCar() {

        AutoApplication.getInstance().sendEvent(R.string.analytics_car_detail_view_category, R.string.analytics_topbar_button_click_action,  R.string.analytics_car_detail_view_label_carpark_remove_click);

        // Only the Car row with this CarId is deleted here.
        new Delete().from(Car.class).where("CarId = ?", mCarDetail.getCarID()).execute();


        mCarDetail.setCarPark(false);
        setActionbar();
        ((CarListDetailLargeActivity) getActivity()).setCarparkCount();
        Lang lang = LangSingleton.getInstance().getLang();
        if(lang != null){

            Toast.makeText(getActivity(),lang.getRemovedFromCarPark(),Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(getActivity(),getString(R.string.carpark_remove),Toast.LENGTH_SHORT).show();
        }
        // The removed id is kept in Preferences until the server acknowledges an update. A null id
        // is not added, but the set is written back in either case.
        Preferences pref = new Preferences(getActivity());
        Set<String> deletedSet = pref.getDeletedIds();
        if(mCarDetail.getCarID() != null)
            deletedSet.add(mCarDetail.getCarID());
        pref.setDeleteIds(deletedSet);

        // Sends the update that reports this deletion along with the remaining cars.
        updateCarPark();
    }

    /**
     * Builds one ACTION_SEND text intent for each installed handler whose package or activity name
     * contains one of the keys below, compared in lowercase. Each target gets its own message
     * format. Handlers matching no key are not offered, unless none matches at all: then the plain
     * intent with the car URL is.
     */
    private void share() {

        // These are substrings, not full package names. Any package or activity name containing
        // them in lowercase matches, so one app can match more than one key.
        String FACEBOOK = "face";
        String TWITTER = "twi";
        String EMAIL = "mail";
        String SMS = "mms";
        List<Intent> targetedShareIntents = new ArrayList<>();
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        List<ResolveInfo> resInfo = getActivity().getPackageManager().queryIntentActivities(share, 0);
        // If no app handles a plain text send, no chooser is shown at all.
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                Intent targetedShare = new Intent(android.content.Intent.ACTION_SEND);
                targetedShare.setType("text/plain");
                //FACEBOOK
                if (info.activityInfo.packageName.toLowerCase().contains(FACEBOOK) || info.activityInfo.name.toLowerCase().contains(FACEBOOK)) {

                    // Facebook receives only the URL.
                    targetedShare.putExtra(Intent.EXTRA_TEXT, mCarDetail.getUrl());
                    targetedShare.setPackage(info.activityInfo.packageName);
                    targetedShareIntents.add(targetedShare);
                }
                //TWITTER
                if (info.activityInfo.packageName.toLowerCase().contains(TWITTER) || info.activityInfo.name.toLowerCase().contains(TWITTER)) {
                    String one = getString(R.string.car_detail_share_twitter1) + " ";
                    String two = mCarDetail.getBrand() + " ";
                    String three = mCarDetail.getModel() + getString(R.string.car_detail_share_twitter2) + " ";
                    String four = mCarDetail.getYear() + " ";

                    // Twitter text: the first Twitter string, brand, model followed by the second
                    // Twitter string, then year and the URL.
                    targetedShare.putExtra(Intent.EXTRA_TEXT, one + two + three + four + mCarDetail.getUrl());
                    targetedShare.setPackage(info.activityInfo.packageName);
                    targetedShareIntents.add(targetedShare);
                }
                //EMAIL
                if (info.activityInfo.packageName.toLowerCase().contains(EMAIL) || info.activityInfo.name.toLowerCase().contains(EMAIL)) {
                    targetedShare.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.car_detail_share_email1));
                    String one = getString(R.string.car_detail_share_email2) + " ";
                    String two = mCarDetail.getBrand() + " ";
                    String three = mCarDetail.getModel() + " ";
                    String four = mCarDetail.getEngine() + " (";
                    String five = mCarDetail.getPerformance() + getString(R.string.car_detail_share_email3) + " ";
                    String six = mCarDetail.getYear() + ", ";
                    String seven = mCarDetail.getCoachwork() + ", ";
                    String eight = mCarDetail.getFuel() + ", ";
                    String nine = mCarDetail.getGearbox() + " ";
                    String ten = getString(R.string.car_detail_share_email4) + " ";

                    // The email text joins brand, model, engine, performance with its suffix
                    // string, year, coachwork, fuel and gearbox between fixed strings, then the
                    // URL. The subject is a fixed string.
                    targetedShare.putExtra(Intent.EXTRA_TEXT, one + two + three + four + five + six + seven + eight + nine + ten + mCarDetail.getUrl());
                    targetedShare.setPackage(info.activityInfo.packageName);
                    targetedShareIntents.add(targetedShare);
                }

                //SMS
                if (info.activityInfo.packageName.toLowerCase().contains(SMS) || info.activityInfo.name.toLowerCase().contains(SMS)) {
                    String one = getString(R.string.car_detail_share_sms1) + " ";
                    String two = mCarDetail.getBrand() + " ";
                    String three = mCarDetail.getModel() + "";
                    String four = " " + getString(R.string.car_detail_share_sms2);

                    // The SMS text carries brand and model between two fixed strings and has no
                    // URL.
                    targetedShare.putExtra(Intent.EXTRA_TEXT, one + two + three + four);
                    targetedShare.setPackage(info.activityInfo.packageName);
                    targetedShareIntents.add(targetedShare);
                }
            }
            String choose;

            Lang lang = LangSingleton.getInstance().getLang();

            if(lang != null)
                choose = lang.getCarDetailShareChoose();
            else
                choose = getString(R.string.car_detail_share_choose);

            // With no app matching the names above, the plain share intent carries the car URL.
            if (targetedShareIntents.isEmpty()) {
                share.putExtra(Intent.EXTRA_TEXT, mCarDetail.getUrl());
                targetedShareIntents.add(share);
            }
            // The first intent becomes the chooser's main target and is removed from the list. The
            // rest are added as extra choices, so each is offered once.
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), choose);
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
            startActivity(chooserIntent);
        }
    }

    /**
     * Both branches only toggle the host activity's indeterminate progress in the action bar.
     */
    private void setActionBarProgress(boolean active) {
        if (active) {
            ((CarListDetailLargeActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);
        } else {
            ((CarListDetailLargeActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
        }
    }

    @Override
    public void onApiCallRespond(final ApiCall call, ResponseStatus status, final Response response) {
        // The response is handled through runTaskCallback from TaskFragment.
        runTaskCallback(new Runnable() {
            @Override
            public void run() {
                // Only the car park update request is handled. Its success means the server has
                // received the pending deletions.
                if (call.getRequest().getClass().equals(CarUpdateRequest.class)) {

                    Preferences pref = new Preferences(getActivity());

                    // The deleted set is emptied only here. After a failed request the ids stay,
                    // so the next updateCarPark sends them again.
                    Set<String> deleted = new HashSet<>();
                    pref.setDeleteIds(deleted);


                    CarUpdateResponse updateResponse = (CarUpdateResponse) response;


                }

                // Every finished call is released from the manager, whatever the request type.
                mRequestManager.finishRequest(call);
            }
        });

    }

    @Override
    public void onApiCallFail(final ApiCall call, ResponseStatus status, boolean fail) {
        runTaskCallback(new Runnable() {
            @Override
            public void run() {

                // A failed call shows the error dialog and is released like a successful one.
                showErrorDialog();
                mRequestManager.finishRequest(call);
            }
        });

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels requests still running when the fragment is destroyed. With a retained instance,
        // this happens when the host leaves for good, not on rotation.
        mRequestManager.cancelAllRequests();
    }

    private void updateCarPark() {
        // The update lists every car in the local table, not only the one just changed.
        List<Car> carItems = new Select().from(Car.class).execute();
        ArrayList<Car> carList = new ArrayList<>();
        carList.addAll(carItems);

        Preferences pref = new Preferences(getActivity());

        CarParkUpdate carParkUpdate = new CarParkUpdate();
        for(Car car:carList){

            carParkUpdate.addCarID(car.getCarID());
        }

        // Ids removed earlier but not yet acknowledged are sent with each update.
        Set<String> deletedId = pref.getDeletedIds();

        for(String id : deletedId){

            carParkUpdate.addDeleteID(id);
        }

        CarUpdateRequest request;
        // A logged-in user's token goes with the request when one is saved. Otherwise the request
        // is built without one.
        if(pref.getUserToken() != null)
            request = new CarUpdateRequest(carParkUpdate,pref.getUserToken());
        else
            request = new CarUpdateRequest(carParkUpdate);
        mRequestManager.executeRequest(request, CarParkDetailLargeFragment.this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Turns the spinner off when the fragment stops, so it does not stay on after leaving the
        // screen.
        setActionBarProgress(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // An analytics screen view is sent each time the fragment starts, so returning to the
        // screen counts again.
        AutoApplication.getInstance().sendView(R.string.analytics_car_detail_view);
    }
}
