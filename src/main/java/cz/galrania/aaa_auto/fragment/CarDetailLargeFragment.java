/*
 * Shows one car's full detail on a large-screen detail activity. The car arrives as a serialized
 * SearchResultParams in the fragment arguments, or later through setCarDetail, and setView fills
 * the image pager, price block, spec rows and features grid from it, taking labels from Lang when
 * one is loaded and from string resources otherwise. The options menu tracks whether the car is in
 * the local car park. Adding or removing the car writes Car rows through ActiveAndroid, refreshes
 * the activity's count, and then sends a CarUpdateRequest listing the stored car IDs and the
 * removed IDs. API answers come back through the OnApiCallListener callbacks inside
 * runTaskCallback, and onDestroy cancels any requests still pending.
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
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CarDetailLargeFragment extends TaskFragment implements OnApiCallListener {

	/* Bundle tags */
	private final String CAR_DETAIL = "car_detail";

	/**
	 * The car being shown. It is loaded from the arguments in onCreateView and replaced by
	 * setCarDetail. Every view, menu, persistence and share path reads it.
	 */
	private SearchResultParams mCarDetail;

	// ui references
	private RobotoTextView mTvDescription;

	/**
	 * Kept from onCreateOptionsMenu so setActionbar and hideActionBarItems can change items later.
	 * Both do nothing while it is still null.
	 */
	private Menu mMenu;
	private ViewPager mPager;
	private ImageLargeFragmentAdapter mAdapter;
	private LinePageIndicator mIndicator;
	/**
	 * Static, so it is shared by every instance of this fragment. It is reset in onCreate and in
	 * setCarDetail, updated
	 * on every page change and reapplied in onResume, which keeps the shown image across view
	 * rebuilds and returns from the calc or book screens.
	 */
	public static int mPosition = 0;

	private View mRootView;

	/**
	 * Passed to startActivityForResult on the host activity, so the result of both the calc and
	 * the book screens arrives in the activity with this code, not in this fragment.
	 */
	private final int CALC_BOOK_CODE = 250;

	/**
	 * Tracks running API calls. Each callback calls finishRequest on its call, and onDestroy
	 * cancels whatever is still open.
	 */
	private RequestManager mRequestManager = new RequestManager();

	/**
	 * Currency name appended after every price. It stays empty when no stored Stock matches the
	 * selected market.
	 */
	private String mCurrency = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts each new instance on the first image. Because the field is static, this also
		// drops a position left over from an earlier instance.
		mPosition = 0;
		// Retaining the instance keeps mCarDetail, mRequestManager and mMenu across configuration
		// changes, so this reset runs once per fragment while onCreateView rebuilds the views each
		// time.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_car_detail_large, container, false);
		setHasOptionsMenu(true);
		// Order matters here. The currency must be known before setView formats prices, and
		// getCarDetail must load mCarDetail before setView reads it.
		setCurrency();
		getCarDetail();
		setView();
		setShowcaseView();
		return mRootView;
	}

	private void setShowcaseView() {
		new Preferences(getActivity());
	}

	private void setCurrency() {
		// Reads every stored Stock and keeps the currency of the one whose country ID equals the
		// market setting (case-sensitive). The loop does not stop at a match, so with several
		// matches the last one wins.
		List<Stock> stocks = new Select().from(Stock.class).execute();
		Preferences settings = new Preferences(getActivity());
		for (Stock s : stocks) {
			if (s.getCountryId().equals(settings.getMarket())) {
				mCurrency = s.getCurrencyName();
			}
		}
	}

	@Override
	public void onResume() {
		// mIndicator is always set by the time this runs, because onCreateView calls setView
		// first. Setting the indicator's item moves the pager bound to it.
		mIndicator.setCurrentItem(mPosition);
		super.onResume();
	}

	private void getCarDetail() {
		// Fails with a NullPointerException if the fragment was created without arguments, and
		// with a ClassCastException if the value under CAR_DETAIL is not a SearchResultParams.
		mCarDetail = (SearchResultParams) getArguments().getSerializable(CAR_DETAIL);
		// Does nothing until the menu exists. onCreateOptionsMenu calls setActionbar again once it
		// does.
		setActionbar();
	}

	private void setView() {

		// With Lang loaded, every title view gets its text from Lang. Without it, only the
		// footnote and the call button get resource strings, and the other titles keep the text
		// from the layout.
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
			// A positive registration fee switches the footnote to the import terms. For example,
			// a fee of 350 gives the import label, a space, 350 and the euro string. Any fee of
			// zero or below shows the short terms instead.
			if (mCarDetail.getRegfee() > 0) {
				tvRPSN.setText(lang.getPriceImportTerms() + " " + String.valueOf(mCarDetail.getRegfee()) + getString(R.string.global_euro));
			} else {
				tvRPSN.setText(lang.getShortTerms());
			}
			RobotoTextView tvYearTitle = (RobotoTextView) mRootView.findViewById(R.id.tvYearTitle);
			tvYearTitle.setText(lang.getCarDetailYear());
		} else {
			RobotoTextView tvRPSN = (RobotoTextView) mRootView.findViewById(R.id.tvRPSN);
			RobotoTextView tvCallButton = (RobotoTextView) mRootView.findViewById(R.id.tvCallButton);
			if (mCarDetail.getRegfee() > 0) {
				tvRPSN.setText(getString(R.string.car_detail_import, String.valueOf(mCarDetail.getRegfee())));
			} else {
				tvRPSN.setText(getString(R.string.car_detail_RPSN));
			}
			// findViewById returns null when the inflated layout has no such view, so the call
			// text is set only where the button exists.
			if (tvCallButton != null) {
				tvCallButton.setText(getString(R.string.car_detail_call) + " " + getPhoneNumber());
			}
		}
		
		LinearLayout llCalc = (LinearLayout) mRootView.findViewById(R.id.llCalc);
		LinearLayout llBook = (LinearLayout) mRootView.findViewById(R.id.llBook);
		LinearLayout llPriceWithoutVat = (LinearLayout) mRootView.findViewById(R.id.llPriceWithoutVat);
		RelativeLayout rlRPSN = (RelativeLayout) mRootView.findViewById(R.id.rlRPSN);
		RelativeLayout rlCategory = (RelativeLayout) mRootView.findViewById(R.id.rlCategory);
		View vCategory = mRootView.findViewById(R.id.vCategory);
		RelativeLayout rl4x4 = (RelativeLayout) mRootView.findViewById(R.id.rl4x4);

		((CarListDetailLargeActivity) getActivity()).getSupportActionBar().setTitle(
				mCarDetail.getBrand() + " " + mCarDetail.getModel());

		RobotoTextView tvName = (RobotoTextView) mRootView.findViewById(R.id.tvName);
		RobotoTextView tvMainDescription = (RobotoTextView) mRootView.findViewById(R.id.tvMainDescription);
		RobotoTextView tvPriceMain = (RobotoTextView) mRootView.findViewById(R.id.tvPriceMain);
		RobotoTextView tvPriceMainTitle = (RobotoTextView) mRootView.findViewById(R.id.tvPriceMainTitle);
		RobotoTextView tvPriceWithoutDph = (RobotoTextView) mRootView.findViewById(R.id.tvPriceWithoutVat);
		RobotoTextView tvPriceOther = (RobotoTextView) mRootView.findViewById(R.id.tvPriceOther);
		RobotoTextView tvPriceOtherTitle = (RobotoTextView) mRootView.findViewById(R.id.tvPriceOtherTitle);
		RobotoTextView tvMileage = (RobotoTextView) mRootView.findViewById(R.id.tvMileage);
		RobotoTextView tvYear = (RobotoTextView) mRootView.findViewById(R.id.tvYear);
		RobotoTextView tvEngine = (RobotoTextView) mRootView.findViewById(R.id.tvEngine);
		RobotoTextView tvCategory = (RobotoTextView) mRootView.findViewById(R.id.tvCategory);
		mTvDescription = (RobotoTextView) mRootView.findViewById(R.id.tvDescription);

		// The pages are this fragment's children, so the page change in onResume does not commit
		// on the activity's manager while that manager is resuming its fragments.
		mAdapter = new ImageLargeFragmentAdapter(getChildFragmentManager(), mCarDetail.getImage());
		mPager = (ViewPager) mRootView.findViewById(R.id.vpImages);
		mPager.setAdapter(mAdapter);
		mPager.setCurrentItem(mPosition);
		// Stops the pager from restoring its own saved page, so mPosition alone decides which
		// image shows after a rebuild.
		mPager.setSaveEnabled(false);
		mIndicator = (LinePageIndicator) mRootView.findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
		RobotoTextView tvPosition = (RobotoTextView) mRootView.findViewById(R.id.tvImagePosition);
		// The label is one-based: position 0 in a list of 5 images shows 1/5. An empty image list
		// shows 1/0.
		tvPosition.setText((mPosition + 1) + "/" + String.valueOf(mCarDetail.getImage().size()));
		// The listener goes on the indicator rather than the pager because the indicator takes
		// over the pager's page-change listener and forwards the events. onPageSelected keeps the
		// label and the static position in step.
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				RobotoTextView tvPosition = (RobotoTextView) mRootView.findViewById(R.id.tvImagePosition);
				tvPosition.setText(String.valueOf(position + 1) + "/" + String.valueOf(mCarDetail.getImage().size()));
				CarDetailLargeFragment.mPosition = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		tvName.setText(mCarDetail.getBrand() + " " + mCarDetail.getModel());

		// With no engine the summary reads like 2015 | 110 KW. With an engine it reads like 2015 |
		// 1.6 | 110 KW.
		if (mCarDetail.getEngine() == null) {
			tvMainDescription.setText(mCarDetail.getYear() + " | " + mCarDetail.getPerformance() + " KW");
		} else {
			tvMainDescription.setText(mCarDetail.getYear() + " | " + mCarDetail.getEngine() + " | "
					+ mCarDetail.getPerformance() + " KW");
		}
		
		// The four price cases are checked in this order. First, a fee above zero shows the cash
		// price with a raised star and hides the second price. Second, a non-leasing car shows
		// only the cash price and hides the footnote. Third, a leasing car whose cash price is
		// above its leasing price shows the leasing price as the main price and the cash price as
		// the second one. Fourth, any other leasing car shows the cash price alone.
		if (mCarDetail.getRegfee() > 0) {
			if (lang != null)
				tvPriceMainTitle.setText(lang.getPriceCashTitle());
			else
				tvPriceMainTitle.setText(getString(R.string.car_detail_price));

			String leasingPrice = Util.formatPrice(mCarDetail.getPrice()) + " " + mCurrency
					+ getString(R.string.global_star);
			SpannableStringBuilder formattedPrice = new SpannableStringBuilder(leasingPrice);
			// The span covers only the last character of the string, which is the last character
			// of the global_star text, so that character is drawn raised.
			formattedPrice.setSpan(new SuperscriptSpan(), leasingPrice.length() - 1, leasingPrice.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tvPriceMain.setText(formattedPrice);
			LinearLayout llPriceOther = (LinearLayout) mRootView.findViewById(R.id.llPriceOther);
			llPriceOther.setVisibility(View.GONE);
			rlRPSN.setVisibility(View.VISIBLE);
			tvPriceWithoutDph.setText(Util.formatPrice(mCarDetail.getPriceVAT()) + " " + mCurrency + "  ");

		} else if (!mCarDetail.isLeasing()) {

			if (lang != null)
				tvPriceMainTitle.setText(lang.getPriceCashTitle());
			else
				tvPriceMainTitle.setText(getString(R.string.car_detail_price));

			tvPriceMain.setText(Util.formatPrice(mCarDetail.getPrice()) + " " + mCurrency);
			tvPriceWithoutDph.setText(Util.formatPrice(mCarDetail.getPriceVAT()) + " " + mCurrency);
			rlRPSN.setVisibility(View.GONE);

		} else if (mCarDetail.getPrice() > mCarDetail.getLeasingPrice()) {

			if (lang != null) {
				tvPriceMainTitle.setText(lang.getPriceLoanTitle());
				tvPriceOtherTitle.setText(lang.getPriceCashTitle());
			} else {
				tvPriceMainTitle.setText(getString(R.string.car_detail_price_leasing));
				tvPriceOtherTitle.setText(getString(R.string.car_detail_price));
			}

			String leasingPrice = Util.formatPrice(mCarDetail.getLeasingPrice()) + " " + mCurrency
					+ getString(R.string.global_star);
			SpannableStringBuilder formattedPrice = new SpannableStringBuilder(leasingPrice);
			formattedPrice.setSpan(new SuperscriptSpan(), leasingPrice.length() - 1, leasingPrice.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tvPriceMain.setText(formattedPrice);

			tvPriceOther.setText(Util.formatPrice(mCarDetail.getPrice()) + " " + mCurrency + "  ");
			tvPriceWithoutDph.setText(Util.formatPrice(mCarDetail.getPriceVAT()) + " " + mCurrency + "  ");
		} else {

			if (lang != null)
				tvPriceMainTitle.setText(lang.getPriceCashTitle());
			else
				tvPriceMainTitle.setText(getString(R.string.car_detail_price));

			tvPriceMain.setText(Util.formatPrice(mCarDetail.getPrice()) + " " + mCurrency);
			LinearLayout llPriceOther = (LinearLayout) mRootView.findViewById(R.id.llPriceOther);
			llPriceOther.setVisibility(View.GONE);
			rlRPSN.setVisibility(View.GONE);
			tvPriceWithoutDph.setText(Util.formatPrice(mCarDetail.getPriceVAT()) + " " + mCurrency);
		}

		// The price-without-VAT row is shown only for cars whose isDph flag is true, whichever
		// price branch ran above.
		if (mCarDetail.isDph()) {
			llPriceWithoutVat.setVisibility(View.VISIBLE);
		} else {
			llPriceWithoutVat.setVisibility(View.GONE);
		}

		if (lang != null) {
			// The mileage unit comes from Lang when one is loaded, and otherwise is the literal
			// Km.
			tvMileage.setText(Util.formatNumber(mCarDetail.getMileage()) + " " + lang.getUnitKm());
		} else {
			tvMileage.setText(Util.formatNumber(mCarDetail.getMileage()) + " Km");
		}
		tvYear.setText(String.valueOf(mCarDetail.getYear()));
		if (mCarDetail.getEngine() == null) {
			if (lang != null)
				tvEngine.setText(mCarDetail.getPerformance() + " " + getString(R.string.kw));
			else
				tvEngine.setText(mCarDetail.getPerformance() + " " + getString(R.string.kw));
		} else {
			if (lang != null) {
				tvEngine.setText(mCarDetail.getEngine() + ", " + mCarDetail.getPerformance() + " "
						+ getString(R.string.kw));
			} else {
				tvEngine.setText(mCarDetail.getEngine() + ", " + mCarDetail.getPerformance() + " "
						+ getString(R.string.kw));
			}
		}

		// A category code of "0" counts as used and any other value as new. The check below then
		// shows the category row only for cars that are not used.
		if (lang != null)
			tvCategory.setText(mCarDetail.getCategory().equals("0") ? lang.getCategoryUsed() : lang.getCategoryNew());
		else
			tvCategory.setText(mCarDetail.getCategory().equals("0") ? getString(R.string.car_detail_used)
					: getString(R.string.car_detail_new));

		if (mCarDetail.getCategory().equals("0")) {
			rlCategory.setVisibility(View.GONE);
			vCategory.setVisibility(View.GONE);
		} else {
			rlCategory.setVisibility(View.VISIBLE);
			vCategory.setVisibility(View.VISIBLE);
		}

		mTvDescription.setText(mCarDetail.getDescription());

		// The description block is shown only for non-empty text. The text itself is set either
		// way.
		if (mCarDetail.getDescription().length() > 0) {
			FrameLayout rlDescription = (FrameLayout) mRootView.findViewById(R.id.rlDescription);
			rlDescription.setVisibility(View.VISIBLE);
		} else {
			FrameLayout rlDescription = (FrameLayout) mRootView.findViewById(R.id.rlDescription);
			rlDescription.setVisibility(View.GONE);
		}

		llCalc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends an analytics event first, then hands the whole car to the calc screen
				// under CAR_DETAIL.
				AutoApplication.getInstance().sendEvent(R.string.analytics_car_detail_view_category,
						R.string.analytics_button_click_action, R.string.analytics_car_detail_view_label_calc_click);

				Intent intent = new Intent(getActivity(), CalcCarLargeActivity.class);
				intent.putExtra(CAR_DETAIL, mCarDetail);
				// Started from the activity, so the result is delivered to the activity's
				// onActivityResult with CALC_BOOK_CODE.
				getActivity().startActivityForResult(intent, CALC_BOOK_CODE);
			}
		});

		llBook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_car_detail_view_category,
						R.string.analytics_button_click_action, R.string.analytics_car_detail_view_label_book_car_click);
				// Same hand-off as calc, with the same request code, so the activity cannot tell
				// the two screens apart by code alone.
				Intent intent = new Intent(getActivity(), BookCarLargeActivity.class);
				intent.putExtra(CAR_DETAIL, mCarDetail);
				getActivity().startActivityForResult(intent, CALC_BOOK_CODE);
			}
		});

		RobotoTextView tvCoachwork = (RobotoTextView) mRootView.findViewById(R.id.tvCoachwork);
		RobotoTextView tvGearbox = (RobotoTextView) mRootView.findViewById(R.id.tvGearbox);
		RobotoTextView tvFuel = (RobotoTextView) mRootView.findViewById(R.id.tvFuel);
		RobotoTextView tvDph = (RobotoTextView) mRootView.findViewById(R.id.tvDph);
		RobotoTextView tv4x4 = (RobotoTextView) mRootView.findViewById(R.id.tv4x4);
		RobotoTextView tvColor = (RobotoTextView) mRootView.findViewById(R.id.tvColor);
		RobotoTextView tvStk = (RobotoTextView) mRootView.findViewById(R.id.tvStk);
		LinearLayout llFeaturesLarge = (LinearLayout) mRootView.findViewById(R.id.llFeaturesLarge);

		tvCoachwork.setText(mCarDetail.getCoachwork());
		tvGearbox.setText(mCarDetail.getGearbox());
		tvFuel.setText(mCarDetail.getFuel());
		if (lang != null) {
			tvDph.setText(mCarDetail.isDph() ? lang.getYes() : lang.getNo());
			// The 4x4 field is an int in which only 1 means yes; any other value shows no.
			tv4x4.setText((mCarDetail.getDrive4x4() == 1) ? lang.getYes() : lang.getNo());
		} else {
			tvDph.setText(mCarDetail.isDph() ? getString(R.string.car_detail_yes) : getString(R.string.car_detail_no));
			tv4x4.setText((mCarDetail.getDrive4x4() == 1) ? getString(R.string.car_detail_yes)
					: getString(R.string.car_detail_no));
		}

		tvColor.setText(mCarDetail.getColor());

		LinearLayout rlStk = (LinearLayout) mRootView.findViewById(R.id.rlStk);

		// The STK row is shown only when the value is non-null and non-empty.
		if (mCarDetail.getStk() != null && mCarDetail.getStk().length() > 0) {
			tvStk.setText(mCarDetail.getStk());
			rlStk.setVisibility(View.VISIBLE);
		} else {
			rlStk.setVisibility(View.GONE);
		}

		// The features grid is filled and shown only for a non-empty features string. Otherwise it
		// is hidden and its previous rows stay in place.
		if (mCarDetail.getFeatures() != null && mCarDetail.getFeatures().length() > 0) {
			setFeatures();
			llFeaturesLarge.setVisibility(View.VISIBLE);
		} else {
			llFeaturesLarge.setVisibility(View.GONE);
		}
	}

	private void setFeatures() {

		// Splits on a comma followed by a space, exactly. For example, "A, B,C" gives "A" and
		// "B,C".
		ArrayList<String> featuresList = new ArrayList<String>(Arrays.asList(mCarDetail.getFeatures().split(", ")));
		LinearLayout llFeaturesList1 = (LinearLayout) mRootView.findViewById(R.id.llFeaturesList1);
		LinearLayout llFeaturesList2 = (LinearLayout) mRootView.findViewById(R.id.llFeaturesList2);
		LinearLayout llFeaturesList3 = (LinearLayout) mRootView.findViewById(R.id.llFeaturesList3);
		// The columns are cleared first because setView runs again for each new car through
		// setCarDetail, and old rows would otherwise pile up.
		llFeaturesList1.removeAllViews();
		llFeaturesList2.removeAllViews();
		llFeaturesList3.removeAllViews();
		
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Items are dealt round-robin across three columns. With five features, items 1 and 4 go
		// to column 1, items 2 and 5 to column 2, and item 3 to column 3. Empty or null pieces are
		// skipped without advancing the counter.
		int listNumber = 1;
		
		for (String itemText : featuresList) {
			if (itemText != null && itemText.length() > 0) {
				// Inflated with no parent, so the item root's layout_width and layout_height are
				// not applied, and addView gives it the column's default layout params.
				View vText = inflater.inflate(R.layout.item_features, null);
				RobotoTextView tvFeatureText = (RobotoTextView) vText.findViewById(R.id.tvFeatureText);
				tvFeatureText.setText(itemText);
				switch (listNumber) {
					case 1:	llFeaturesList1.addView(vText);
							listNumber++;
							break;
					case 2: llFeaturesList2.addView(vText);
							listNumber++;
							break;
					case 3: llFeaturesList3.addView(vText);
							listNumber = 1;
							break;
				}
			}
		}
	}

	/**
	 * Lets the activity swap in another car without recreating the fragment. A non-null car resets
	 * the image position and rebuilds the menu and every view. The progress spinner is switched
	 * off in every case, including a null car.
	 */
	public void setCarDetail(SearchResultParams car) {
		if (car != null) {
			mCarDetail = car;
			mPosition = 0;
			setActionbar();
			setView();
		}
		setActionBarProgress(false);
	}

	private String getPhoneNumber() {
		// Returns the phone number of the first Stock whose country matches the market, compared
		// ignoring case. If none matches, it returns an empty string.
		String number = "";
		List<Stock> stocks = new Select().from(Stock.class).execute();
		Preferences pref = new Preferences(getActivity());
		for (Stock s : stocks) {
			if (s.getCountryId().equalsIgnoreCase(pref.getMarket())) {
				number += s.getPhone();
				return number;
			}
		}
		return number;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first removes any items already in the menu, including ones added before this
		// fragment, so only this fragment's items remain.
		if (menu != null)
			menu.clear();
		inflater.inflate(R.menu.menu_car_detail_large, menu);
		mMenu = menu;
		// The menu must be stored before setActionbar runs, since setActionbar does nothing while
		// mMenu is null.
		setActionbar();
		super.onCreateOptionsMenu(menu, inflater);
	}

	public void setActionbar() {
		
		if (mMenu != null) {
			MenuItem add = mMenu.findItem(R.id.action_add);
			MenuItem remove = mMenu.findItem(R.id.action_remove);
			MenuItem compare = mMenu.findItem(R.id.action_compare);
			MenuItem share = mMenu.findItem(R.id.action_share);
			// Returns without changes if the inflated menu lacks any of these four items.
			if (add == null || remove == null || share == null || compare == null) {
				return;
			}
			if (mCarDetail != null) {
				// Exactly one of add and remove is visible, depending on whether the car is
				// already in the car park.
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
			
			// Compare and save swap places by content type: in the car-park list compare is shown
			// and save is hidden, and elsewhere it is the reverse. Because this runs after the
			// null-car branch, compare visibility is always decided here last.
			if( ((CarListDetailLargeActivity) getActivity()).getContentType() == ContentType.CAR_PARK) {
				mMenu.findItem(R.id.action_compare).setVisible(true);
				mMenu.findItem(R.id.action_save).setVisible(false);
			} else {
				mMenu.findItem(R.id.action_compare).setVisible(false);
				mMenu.findItem(R.id.action_save).setVisible(true);
			}
			
			Lang lang = LangSingleton.getInstance().getLang();

			// Titles are replaced only when Lang exists; otherwise the titles from the menu
			// resource stay.
			if (lang != null) {
				mMenu.findItem(R.id.action_add).setTitle(lang.getCarDetailCarparkPlusButton());
				mMenu.findItem(R.id.action_remove).setTitle(lang.getCarDetailCarparkMinusButton());
				mMenu.findItem(R.id.action_save).setTitle(lang.getButtonSaveTitle());
				mMenu.findItem(R.id.action_share).setTitle(lang.getCarDetailShare());
				mMenu.findItem(R.id.action_compare).setTitle(lang.getCarDetailCompare());
			}
		}
	}

	/**
	 * Hides the four car actions but leaves the save item unchanged. Like setActionbar, it does
	 * nothing before the menu exists.
	 */
	public void hideActionBarItems() {
		if (mMenu != null) {
			MenuItem add = mMenu.findItem(R.id.action_add);
			MenuItem remove = mMenu.findItem(R.id.action_remove);
			MenuItem compare = mMenu.findItem(R.id.action_compare);
			MenuItem share = mMenu.findItem(R.id.action_share);
			if (add == null || remove == null || share == null || compare == null) {
				return;
			}
			mMenu.findItem(R.id.action_add).setVisible(false);
			mMenu.findItem(R.id.action_remove).setVisible(false);
			mMenu.findItem(R.id.action_share).setVisible(false);
			mMenu.findItem(R.id.action_compare).setVisible(false);
		}
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_add:
			saveCar();
			break;
		case R.id.action_remove:
			
			// Inside the car-park list the activity's deleteCar removes the car by ID. Everywhere
			// else, removeCar deletes the row here and reports the change to the server.
			if( ((CarListDetailLargeActivity) getActivity()).isCarPark() ) {
				List<Car> cars = new Select().from(Car.class).execute();
				ArrayList<Car> carList = new ArrayList<Car>();
				carList.addAll(cars);
				Logcat.e("TEST " + String.valueOf(carList.get(0).getFeaturesCompare().size()));
				((CarListDetailLargeActivity)getActivity()).deleteCar(mCarDetail.getCarID());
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
		default:
			break;
		}
		// Every handled case still falls through to the superclass call, and its result is what
		// gets returned.
		return super.onOptionsItemSelected(item);
	}
	
	private void compareCars() {
		// Creates a new compare fragment on each click and hands it to the activity's third slot.
		CompareCarLargeFragment compareFragment = new CompareCarLargeFragment();
		((CarListDetailLargeActivity)getActivity()).setThirdFragment(compareFragment, false, null);
	}

	private void saveCar() {
		AutoApplication.getInstance().sendEvent(R.string.analytics_car_detail_view_category,
				R.string.analytics_topbar_button_click_action, R.string.analytics_car_detail_view_label_carpark_add_click);
		// The car, its image rows and its compare-feature rows are written in one ActiveAndroid
		// transaction. If any save throws, endTransaction runs without setTransactionSuccessful,
		// so none of the rows is kept.
		ActiveAndroid.beginTransaction();
		try {
			// The car is saved before its children so that each image and feature row can point at
			// a stored car.
			Car car = new Car(mCarDetail);
			car.save();
			for (String sImage : mCarDetail.getImage()) {
				CarImage cImage = new CarImage(sImage);
				cImage.setCar(car);
				cImage.save();
			}

			for (FeaturesCompare fComp : mCarDetail.getFeaturesCompare()) {
				FeaturesCompare comp = new FeaturesCompare(fComp);
				comp.setCar(car);
				comp.save();
			}

			ActiveAndroid.setTransactionSuccessful();
		} finally {
			ActiveAndroid.endTransaction();
			
		}
		
		List<Car> cars = new Select().from(Car.class).execute();
		ArrayList<Car> carList = new ArrayList<Car>();
		carList.addAll(cars);
		Logcat.e("TEST " + String.valueOf(carList.get(0).getFeaturesCompare().size()));
		// After the write, the in-memory flag flips so setActionbar shows remove instead of add.
		// The activity then refreshes its count, a toast confirms, and the server gets the new
		// list.
		mCarDetail.setCarPark(true);
		setActionbar();
		((CarListDetailLargeActivity) getActivity()).setCarparkCount();
		Lang lang = LangSingleton.getInstance().getLang();
		if (lang != null)
			Toast.makeText(getActivity(), lang.getAddedToCarPark(), Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(getActivity(), getString(R.string.carpark_add), Toast.LENGTH_SHORT).show();

		updateCarPark();
	}

	private void removeCar() {
		AutoApplication.getInstance().sendEvent(R.string.analytics_car_detail_view_category,
				R.string.analytics_topbar_button_click_action, R.string.analytics_car_detail_view_label_carpark_remove_click);
		// Deletes every row whose CarId column equals this car's ID.
		new Delete().from(Car.class).where("CarId = ?", mCarDetail.getCarID()).execute();
		mCarDetail.setCarPark(false);
		setActionbar();
		((CarListDetailLargeActivity) getActivity()).setCarparkCount();
		Lang lang = LangSingleton.getInstance().getLang();
		if (lang != null)
			Toast.makeText(getActivity(), lang.getRemovedFromCarPark(), Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(getActivity(), getString(R.string.carpark_remove), Toast.LENGTH_SHORT).show();

		// The removed ID joins the stored set of deleted IDs before updateCarPark runs, because
		// updateCarPark reads that set to build its request. A null ID is left out. The set is
		// emptied again only when a CarUpdateRequest answer arrives.
		Preferences pref = new Preferences(getActivity());
		Set<String> set = pref.getDeletedIds();
		if (mCarDetail.getCarID() != null)
			set.add(mCarDetail.getCarID());
		pref.setDeleteIds(set);
		updateCarPark();
	}
	
	/**
	 * Builds one share intent per installed app whose package or activity name contains one of the
	 * four substrings, each with its own text. Apps matching none of them are not offered, unless
	 * none matches at all. The first intent becomes the chooser target and the rest are passed as
	 * initial intents.
	 */
	private void share() {
		// Matching is by lowercase substring on either the package name or the activity name, so
		// any app whose name happens to contain one of these strings is also offered.
		String facebookName = "face";
		String twitterName = "twi";
		String mailName = "mail";
		String mmsName = "mms";
		List<Intent> targetedShareIntents = new ArrayList<Intent>();
		// This generic text/plain intent first lists every candidate app, and it is kept as the
		// fallback target.
		Intent share = new Intent(android.content.Intent.ACTION_SEND);
		share.setType("text/plain");
		List<ResolveInfo> resInfo = getActivity().getPackageManager().queryIntentActivities(share, 0);
		// If no activity handles text/plain, nothing is started at all.
		if (!resInfo.isEmpty()) {
			for (ResolveInfo info : resInfo) {
				// A new intent per resolved activity. Each matching check below fills it, ties it
				// to that app's package and adds it to the list.
				Intent targetedShare = new Intent(android.content.Intent.ACTION_SEND);
				targetedShare.setType("text/plain");

				if (info.activityInfo.packageName.toLowerCase().contains(facebookName)
						|| info.activityInfo.name.toLowerCase().contains(facebookName)) {
					
					targetedShare.putExtra(Intent.EXTRA_TEXT, mCarDetail.getUrl());
					targetedShare.setPackage(info.activityInfo.packageName);
					targetedShareIntents.add(targetedShare);
				}

				if (info.activityInfo.packageName.toLowerCase().contains(twitterName)
						|| info.activityInfo.name.toLowerCase().contains(twitterName)) {
					// The Twitter text joins the twitter1 string, brand, model with the twitter2
					// string, year and URL, separated by spaces.
					String string = getString(R.string.car_detail_share_twitter1) + " ";
					string += mCarDetail.getBrand() + " ";
					string += mCarDetail.getModel() + getString(R.string.car_detail_share_twitter2) + " ";
					string += mCarDetail.getYear() + " ";
					string += mCarDetail.getUrl();
					
					targetedShare.putExtra(Intent.EXTRA_TEXT, string);
					targetedShare.setPackage(info.activityInfo.packageName);
					targetedShareIntents.add(targetedShare);
				}

				if (info.activityInfo.packageName.toLowerCase().contains(mailName)
						|| info.activityInfo.name.toLowerCase().contains(mailName)) {

					// Mail apps also get a subject, and their body holds the longest description,
					// ending with the URL.
					targetedShare.putExtra(android.content.Intent.EXTRA_SUBJECT,
							getString(R.string.car_detail_share_email1));

					String string = getString(R.string.car_detail_share_email2) + " ";
					string += mCarDetail.getBrand() + " ";
					string += mCarDetail.getModel() + " ";
					string += mCarDetail.getEngine() + " (";
					string += mCarDetail.getPerformance() + getString(R.string.car_detail_share_email3) + " ";
					string += mCarDetail.getYear() + ", ";
					string += mCarDetail.getCoachwork() + ", ";
					string += mCarDetail.getFuel() + ", ";
					string += mCarDetail.getGearbox();
					string += " " + getString(R.string.car_detail_share_email4) + " ";
					string += mCarDetail.getUrl();
					
					targetedShare.putExtra(Intent.EXTRA_TEXT, string);
					targetedShare.setPackage(info.activityInfo.packageName);
					targetedShareIntents.add(targetedShare);
				}

				if (info.activityInfo.packageName.toLowerCase().contains(mmsName)
						|| info.activityInfo.name.toLowerCase().contains(mmsName)) {
					// The SMS text carries brand and model between the two sms strings, with no
					// URL.
					String string = getString(R.string.car_detail_share_sms1) + " ";
					string += mCarDetail.getBrand() + " ";
					string += mCarDetail.getModel();
					string += " " + getString(R.string.car_detail_share_sms2);

					targetedShare.putExtra(Intent.EXTRA_TEXT, string);
					targetedShare.setPackage(info.activityInfo.packageName);
					targetedShareIntents.add(targetedShare);
				}
			}
			
			Lang lang = LangSingleton.getInstance().getLang();
			String title = "";
			if (lang != null) 
				title = lang.getCarDetailShareChoose();
			else
				title = getString(R.string.car_detail_share_choose);
			// With no app matching the names above, the plain share intent carries the car URL.
			if (targetedShareIntents.isEmpty()) {
				share.putExtra(Intent.EXTRA_TEXT, mCarDetail.getUrl());
				targetedShareIntents.add(share);
			}
			// remove(0) takes the first intent out as the chooser's main target so it is not
			// listed twice, and the rest become extra entries. The fallback above ensures the list
			// is never empty here.
			Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0),
					title);
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
					targetedShareIntents.toArray(new Parcelable[] {}));
			startActivity(chooserIntent);
		}
	}
	
	/**
	 * Shows or hides the host activity's indeterminate progress indicator in the action bar.
	 */
	private void setActionBarProgress(boolean enable) {
		if (enable) {
			((CarListDetailLargeActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);
		} else {
			((CarListDetailLargeActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
		}
	}

	@Override
	public void onApiCallRespond(final ApiCall call, ResponseStatus status, final Response response) {
		// Both callbacks run their work through runTaskCallback, and each finishes its call in the
		// request manager.
		runTaskCallback(new Runnable() {
			@Override
			public void run() {
				// Only a CarUpdateRequest answer is acted on: the stored deleted IDs are cleared,
				// since the server has now been sent them. finishRequest runs for every request
				// type.
				if (call.getRequest().getClass().equals(CarUpdateRequest.class)) {
					final Preferences settings = new Preferences(getActivity());
					settings.setDeleteIds(new HashSet<String>());
					final CarUpdateResponse carUpdate;
					carUpdate = (CarUpdateResponse) response;
				}
				mRequestManager.finishRequest(call);
			}
		});
	}

	@Override
	public void onApiCallFail(final ApiCall call, ResponseStatus status, boolean parseFail) {
		runTaskCallback(new Runnable() {
			@Override
			public void run() {
				// Any failure shows the error dialog. The deleted IDs stay stored, so the next
				// update sends them again.
				showErrorDialog();
				mRequestManager.finishRequest(call);
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Because the instance is retained, this runs only when the fragment is really destroyed,
		// not on rotation.
		mRequestManager.cancelAllRequests();
	}
	
	private void updateCarPark() {
		// Builds the full list sent to the server: every car ID in the local table plus every ID
		// removed since the last answered update.
		List<Car> carsDb = new Select().from(Car.class).execute();
		ArrayList<Car> cars = new ArrayList<Car>();
		cars.addAll(carsDb);
		Preferences pref = new Preferences(getActivity());
		CarParkUpdate update = new CarParkUpdate();
		Iterator<Car> it = cars.iterator();
		while (it.hasNext()) {
			Car car = it.next();
			update.addCarID(car.getCarID());
		}

		Set<String> deletedId = pref.getDeletedIds();
		Iterator<String> itDeleted = deletedId.iterator();
		while (itDeleted.hasNext()) {
			update.addDeleteID(itDeleted.next());
		}
		
		CarUpdateRequest request;
		// The user token is attached only when one is stored; otherwise the request is sent
		// without it.
		if (pref.getUserToken() != null) {
			request = new CarUpdateRequest(update, pref.getUserToken());
		} else {
			request = new CarUpdateRequest(update);
		}
		mRequestManager.executeRequest(request, this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Turns the progress indicator off whenever the fragment stops, so it is not left spinning
		// after leaving the screen.
		setActionBarProgress(false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Reports a screen view to analytics on every start, including returns from the calc or
		// book screens.
		AutoApplication.getInstance().sendView(R.string.analytics_car_detail_view);
	}
}
