/*
 * Shows the detail screen for one car taken from the fragment arguments: an image pager, localised
 * labels, prices, specs and buttons for the calculator, booking, calling, sharing and moving to
 * the previous or next car. onCreateView reads the car from the arguments and fills every view in
 * setView, which writes the shown car back into the arguments so that a rebuilt view and the
 * landscape gallery find the car the user last moved to. Moving between cars asks the car park or
 * search results fragment for a neighbour by index and then redraws through setView, with the
 * current image index kept in the static mPosition. The action bar items add the car to or remove
 * it from the local car park tables, then send every saved id plus the ids removed so far to the
 * server, and the removed set is cleared once that update succeeds.
 */
package cz.galrania.aaa_auto.fragment;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.SuperscriptSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.viewpagerindicator.LinePageIndicator;

import cz.galrania.aaa_auto.AutoApplication;
import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.activity.MainActivity;
import cz.galrania.aaa_auto.adapter.ImageFragmentAdapter;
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
import cz.galrania.aaa_auto.entity.Lang;
import cz.galrania.aaa_auto.entity.LangSingleton;
import cz.galrania.aaa_auto.entity.SearchResultParams;
import cz.galrania.aaa_auto.entity.Stock;
import cz.galrania.aaa_auto.task.TaskFragment;
import cz.galrania.aaa_auto.utility.Preferences;
import cz.galrania.aaa_auto.utility.Util;
import cz.galrania.aaa_auto.widget.RobotoTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Implements OnApiCallListener so that the car park update sent by updateCarPark through
 * mRequestManager reports back to onApiCallRespond or onApiCallFail.
 */
public class CarDetailFragment extends TaskFragment implements
		OnApiCallListener
{
	/**
	 * Index of the image page shown in the pager. Being static, it is one value for the class, not
	 * one per instance. It is written by the page change listener and read by setView, onResume
	 * and the landscape gallery, so it must stay in the range of the current car's image list.
	 */
	public static int mPosition = 0;
	/**
	 * Car currently shown. next, previous and setCarDetail replace it, and setView copies it back
	 * into the arguments so later reads of the arguments see the same car.
	 */
	private SearchResultParams mCarDetail;
	private ImageFragmentAdapter mAdapter;
	private LinePageIndicator mIndicator;

	private View mRootView;
	private RobotoTextView mTvDescription;

	/**
	 * Bundle keys. CAR_DETAIL, CAR_POSITION and CAR_PARK are read from the arguments; CAR_DETAIL
	 * also goes to the calculator and booking screens, and CAR_IMAGES with IMAGE_POS go to the
	 * gallery.
	 */
	private final String CAR_DETAIL = "car_detail";
	private final String CAR_IMAGES = "car_images";
	private final String CAR_POSITION = "car_position";
	private final String CAR_PARK = "car_park";
	private final String IMAGE_POS = "image_pos";
	/**
	 * Index of the shown car in the list held by the fragment it was opened from. It is moved one
	 * step before asking that fragment for a neighbour, and reset to the position the returned car
	 * reports.
	 */
	private int mCarPosition;
	/**
	 * Chooses which fragment supplies neighbouring cars: the car park fragment when true, the
	 * search results fragment otherwise. A missing CAR_PARK argument reads as false.
	 */
	private boolean mIsFromCarPark;
	/**
	 * True only between onResume and onPause, so a rotation while the fragment is not in the
	 * foreground does not open the gallery.
	 */
	private boolean mIsResume = false;
	/**
	 * Options menu kept for setActionbar. It stays null until onCreateOptionsMenu runs, and
	 * setActionbar does nothing until then.
	 */
	private Menu mMenu;

	/**
	 * Upper bound for moving right. It starts at Integer.MAX_VALUE, meaning no end of the list is
	 * known yet, and is lowered to the index that returned no car.
	 */
	private int mMaxPosition = Integer.MAX_VALUE;
	/**
	 * Tracks API calls started here so that the callbacks can finish them and onDestroy can cancel
	 * those still running.
	 */
	private RequestManager mRequestManager = new RequestManager();

	/**
	 * Currency name appended to every price. It stays empty when no stored Stock matches the
	 * selected market.
	 */
	private String mCurrency = "";

	private ViewPager mPager;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mPosition = 0;
		// Retaining the instance keeps mCarDetail, mCarPosition and mMaxPosition across
		// configuration changes. A retained fragment does not run onCreate again, so mPosition is
		// only reset here for a new instance, and by next and previous for the car they take.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		mRootView = inflater.inflate(R.layout.fragment_car_detail, container,
				false);
		// Needed for onCreateOptionsMenu to be called, which creates the add and remove items
		// handled by setActionbar.
		setHasOptionsMenu(true);
		// Order matters: setView reads mCurrency for the prices and mCarDetail for everything
		// else, so setCurrency and getCarDetail must run first.
		setCurrency();
		getCarDetail();
		setView();
		setShowcaseView();
		return mRootView;
	}

	private void setShowcaseView()
	{
		new Preferences(getActivity());
	}

	private void setCurrency()
	{
		// Reads every Stock row from the local ActiveAndroid table and keeps the currency of the
		// one whose country id equals the market stored in Preferences.
		List<Stock> stocks = new Select().from(Stock.class).execute();

		Preferences settings = new Preferences(getActivity());

		for (Stock stock : stocks)
		{
			// The match is case sensitive and the loop does not stop, so with several matching
			// rows the last one wins; getPhoneNumber differs on both points.
			if (stock.getCountryId().equals(settings.getMarket()))
			{
				mCurrency = stock.getCurrencyName();
			}
		}

	}

	@Override
	public void onResume()
	{
		// mIndicator is created in setView, so this relies on onCreateView having run. Setting the
		// current item puts the pager back on mPosition, which the gallery or a page change may
		// have moved.
		mIsResume = true;
		mIndicator.setCurrentItem(mPosition);
		super.onResume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// Find the current image position to set the image in GalleryView
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				&& mIsResume)
		{
			// Re-reads the car from the arguments. setView keeps them in step with next and
			// previous, so the gallery gets the images of the car now shown, opened at the current
			// page.
			getCarDetail();
			MainActivity activity = (MainActivity) getActivity();
			HashMap<String, Serializable> map = new HashMap<String, Serializable>();
			map.put(CAR_IMAGES, mCarDetail.getImage());
			map.put(IMAGE_POS, mPosition);
			activity.showFragment(new CarDetailGaleryFragment(), true, map);
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Get car detail to view
	 */
	private void getCarDetail()
	{
		// The arguments must be present and hold a SearchResultParams under CAR_DETAIL. A missing
		// position reads as 0 and a missing car park flag as false, following Bundle defaults.
		Bundle args = getArguments();
		mCarDetail = (SearchResultParams) args.getSerializable(CAR_DETAIL);
		mCarPosition = args.getInt(CAR_POSITION);
		mIsFromCarPark = args.getBoolean(CAR_PARK);
		// Refreshes the add and remove items for the car just read; before the menu exists this
		// has no effect and onCreateOptionsMenu applies the state later.
		setActionbar();
	}

	/**
	 * Set data to the view
	 */
	@SuppressWarnings("deprecation")
	private void setView()
	{
		// The arguments follow the car shown, so a view rebuilt from them (back from the gallery)
		// keeps the car that next or previous moved to.
		getArguments().putSerializable(CAR_DETAIL, mCarDetail);
		getArguments().putInt(CAR_POSITION, mCarPosition);
		// Server-provided texts are used when a Lang has been loaded; otherwise every label falls
		// back to the app's string resources.
		final Lang mLang = LangSingleton.getInstance().getLang();
		if (mLang != null)
		{

			final RobotoTextView mTvCalcTitle = (RobotoTextView) mRootView
					.findViewById(R.id.tvCalc);
			RobotoTextView mTvBookTitle = (RobotoTextView) mRootView
					.findViewById(R.id.tvBook);
			RobotoTextView mTvPriceStarTitle = (RobotoTextView) mRootView
					.findViewById(R.id.tvPriceWithoutVatTitle);
			RobotoTextView mTvMileageTitle = (RobotoTextView) mRootView
					.findViewById(R.id.tvMileageTitle);
			RobotoTextView mTvEngineTitle = (RobotoTextView) mRootView
					.findViewById(R.id.tvEngineTitle);
			RobotoTextView mTvCategoryTitle = (RobotoTextView) mRootView
					.findViewById(R.id.tvCategoryTitle);
			RobotoTextView mTvMoreTitle = (RobotoTextView) mRootView
					.findViewById(R.id.tvMore);
			RobotoTextView mTvCoachWorkTitle = (RobotoTextView) mRootView
					.findViewById(R.id.tvCoachworkTitle);
			RobotoTextView mTvGearboxTitle = (RobotoTextView) mRootView
					.findViewById(R.id.tvGearboxTitle);
			RobotoTextView mTvFuelTitle = (RobotoTextView) mRootView
					.findViewById(R.id.tvFuelTitle);
			RobotoTextView mTvDphTitle = (RobotoTextView) mRootView
					.findViewById(R.id.tvDphTitle);
			RobotoTextView mTv4x4Title = (RobotoTextView) mRootView
					.findViewById(R.id.tv4x4Title);
			RobotoTextView mTvColorTitle = (RobotoTextView) mRootView
					.findViewById(R.id.tvColorTitle);
			RobotoTextView mTvStkTitle = (RobotoTextView) mRootView
					.findViewById(R.id.tvStkTitle);
			RobotoTextView mTvLessInfoTitle = (RobotoTextView) mRootView
					.findViewById(R.id.tvLess);
			RobotoTextView mTvDescriptionTitle = (RobotoTextView) mRootView
					.findViewById(R.id.tvDescriptionTitle);
			RobotoTextView mTvMoreDescriptionTitle = (RobotoTextView) mRootView
					.findViewById(R.id.tvMoreDescription);
			RobotoTextView mTvCall = (RobotoTextView) mRootView
					.findViewById(R.id.tvCallButton);
			final RobotoTextView mTvRPSN = (RobotoTextView) mRootView
					.findViewById(R.id.tvRPSN);

			mTvCalcTitle.setText(mLang.getCarDetailCalculatorTitle());
			mTvBookTitle.setText(mLang.getCarDetailBookTitle());
			mTvPriceStarTitle.setText(mLang.getPriceVAT());
			mTvMileageTitle.setText(mLang.getCarDetailMileage());
			mTvEngineTitle.setText(mLang.getCarDetailMotor());
			mTvCategoryTitle.setText(mLang.getCarDetailCategory());
			mTvMoreTitle.setText(mLang.getMoreInfoTitle());
			mTvCoachWorkTitle.setText(mLang.getCarDetailCoachwork());
			mTvGearboxTitle.setText(mLang.getCarDetailgearbox());
			mTvFuelTitle.setText(mLang.getCarDetailFuel());
			mTvDphTitle.setText(mLang.getCarDetailDph());
			mTv4x4Title.setText(mLang.getCarDetailDrive());
			mTvColorTitle.setText(mLang.getCarDetailColor());
			mTvStkTitle.setText(mLang.getCarDetailStk());
			mTvLessInfoTitle.setText(mLang.getHideMoreInfoTitle());
			mTvDescriptionTitle.setText(mLang.getCarDetailDescription());
			mTvMoreDescriptionTitle.setText(mLang.getMoreInfoTitle());
			// The number comes from the stored Stock for the current market; with no match the
			// button shows the label followed by a space only.
			mTvCall.setText(mLang.getCallFree() + " " + getPhoneNumber());

			// A positive registration fee shows the import terms with the fee: for a fee of 1200
			// the text is the import terms, a space, 1200 and the global_euro string. Otherwise
			// the short terms are shown.
			if (mCarDetail.getRegfee() > 0)
			{
				mTvRPSN.setText(mLang.getPriceImportTerms() + " "
						+ String.valueOf(mCarDetail.getRegfee())
						+ getString(R.string.global_euro));
			}
			else
			{
				mTvRPSN.setText(mLang.getShortTerms());
			}
		}
		else
		{
			final RobotoTextView mTvRPSN = (RobotoTextView) mRootView
					.findViewById(R.id.tvRPSN);
			RobotoTextView mTvCallTitle = (RobotoTextView) mRootView
					.findViewById(R.id.tvCallButton);
			// Same choice as above using string resources: the import text is formatted with the
			// fee, otherwise the RPSN text is shown.
			if (mCarDetail.getRegfee() > 0)
			{
				mTvRPSN.setText(getString(R.string.car_detail_import,
						String.valueOf(mCarDetail.getRegfee())));
			}
			else
			{
				mTvRPSN.setText(getString(R.string.car_detail_RPSN));
			}
			mTvCallTitle.setText(getString(R.string.car_detail_call) + " "
					+ getPhoneNumber());
		}

		LinearLayout mLlCalc = (LinearLayout) mRootView
				.findViewById(R.id.llCalc);
		LinearLayout mLlBook = (LinearLayout) mRootView
				.findViewById(R.id.llBook);
		LinearLayout mLlCall = (LinearLayout) mRootView
				.findViewById(R.id.llCall);
		final RelativeLayout mRlMore = (RelativeLayout) mRootView
				.findViewById(R.id.rlMore);
		final LinearLayout mLlMore = (LinearLayout) mRootView
				.findViewById(R.id.llMore);
		RelativeLayout mRlLess = (RelativeLayout) mRootView
				.findViewById(R.id.rlLess);
		LinearLayout mRlPriceMain = (LinearLayout) mRootView
				.findViewById(R.id.rlPriceMain);
		RelativeLayout mRlPriceWithoutVat = (RelativeLayout) mRootView
				.findViewById(R.id.rlPriceWithoutVat);
		RelativeLayout mRlRPSN = (RelativeLayout) mRootView
				.findViewById(R.id.rlRPSN);
		final RelativeLayout mRlCategory = (RelativeLayout) mRootView
				.findViewById(R.id.rlCategory);
		final View vCategory = mRootView.findViewById(R.id.vCategory);
		RelativeLayout mRl4x4 = (RelativeLayout) mRootView
				.findViewById(R.id.rl4x4);

		((MainActivity) getActivity()).getSupportActionBar().setTitle(
				mCarDetail.getBrand() + " " + mCarDetail.getModel());

		RobotoTextView mTvCarName = (RobotoTextView) mRootView
				.findViewById(R.id.tvName);
		RobotoTextView mTvMainDescription = (RobotoTextView) mRootView
				.findViewById(R.id.tvMainDescription);
		RobotoTextView mTvPriceMain = (RobotoTextView) mRootView
				.findViewById(R.id.tvPriceMain);
		RobotoTextView mTvPriceMainTitle = (RobotoTextView) mRootView
				.findViewById(R.id.tvPriceMainTitle);
		RobotoTextView mTvPriceWithoutVat = (RobotoTextView) mRootView
				.findViewById(R.id.tvPriceWithoutVat);
		RobotoTextView mTvOtherPrice = (RobotoTextView) mRootView
				.findViewById(R.id.tvPriceOther);
		RobotoTextView mTvOtherPriceTitle = (RobotoTextView) mRootView
				.findViewById(R.id.tvPriceOtherTitle);
		RobotoTextView mTvMileage = (RobotoTextView) mRootView
				.findViewById(R.id.tvMileage);
		RobotoTextView mTvEngine = (RobotoTextView) mRootView
				.findViewById(R.id.tvEngine);
		RobotoTextView mTvCategory = (RobotoTextView) mRootView
				.findViewById(R.id.tvCategory);
		mTvDescription = (RobotoTextView) mRootView
				.findViewById(R.id.tvDescription);

		ImageView mIvLeft = (ImageView) mRootView.findViewById(R.id.ivLeft);
		ImageView mIvRight = (ImageView) mRootView.findViewById(R.id.ivRight);
		ImageView mIvShare = (ImageView) mRootView.findViewById(R.id.ivShare);

		// A new adapter is built on every setView so the pager shows the images of the car just
		// loaded; the child fragment manager ties the image pages to this fragment.
		mAdapter = new ImageFragmentAdapter(
				getChildFragmentManager(), mCarDetail.getImage());

		mPager = (ViewPager) mRootView.findViewById(R.id.vpImages);
		mPager.setAdapter(mAdapter);
		// setSaveEnabled(false) turns off the pager's own saved state, so the page restored is the
		// one in mPosition and not one saved for an earlier car.
		mPager.setCurrentItem(mPosition);
		mPager.setSaveEnabled(false);

		mIndicator = (LinePageIndicator) mRootView
				.findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
		RobotoTextView mTvImagePosition = (RobotoTextView) mRootView
				.findViewById(R.id.tvImagePosition);
		// Shows the page as one-based: with mPosition 0 and five images the label reads 1/5.
		mTvImagePosition.setText((mPosition + 1) + "/"
				+ String.valueOf(mCarDetail.getImage().size()));
		// The listener is given to the indicator rather than the pager because the indicator
		// registers itself as the pager's listener in setViewPager and forwards page events.
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageSelected(int position)
			{
				RobotoTextView mTvImagePosition = (RobotoTextView) mRootView
						.findViewById(R.id.tvImagePosition);

				mTvImagePosition.setText(String.valueOf(position + 1) + "/"
						+ String.valueOf(mCarDetail.getImage().size()));

				// Remembers the page for onResume, for the gallery opened on rotation and for the
				// next setView.
				mPosition = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels)
			{
			}

			@Override
			public void onPageScrollStateChanged(int position)
			{
			}
		});

		mTvCarName.setText(mCarDetail.getBrand() + " " + mCarDetail.getModel());

		// Without an engine the line has two parts: year 2015 and power 110 give "2015 | 110 KW";
		// with an engine it is inserted between them.
		if (mCarDetail.getEngine() == null)
		{
			mTvMainDescription.setText(mCarDetail.getYear() + " | "
					+ mCarDetail.getPerformance() + " KW");
		}
		else
		{
			mTvMainDescription.setText(mCarDetail.getYear() + " | "
					+ mCarDetail.getEngine() + " | "
					+ mCarDetail.getPerformance() + " KW");
		}

		// Price layout has four cases, checked in order: a registration fee, no leasing, leasing
		// below the cash price, and leasing not below the cash price. Only the fee and the
		// cheaper-leasing cases show a starred main price.
		if (mCarDetail.getRegfee() > 0)
		{
			if (mLang != null)
			{
				mTvPriceMainTitle.setText(mLang.getPriceCashTitle());
			}
			else
			{
				mTvPriceMainTitle.setText(getString(R.string.car_detail_price));
			}

			// Main price with the star appended, for example the formatted price, a space, the
			// currency and the global_star text.
			String leasingPrice = Util.formatPrice(mCarDetail.getPrice()) + " "
					+ mCurrency + getString(R.string.global_star);
			SpannableStringBuilder sb = new SpannableStringBuilder(leasingPrice);
			// Superscripts only the last character of the string, which is the last character of
			// the star text; for a 12 character string the span covers 11 to 12.
			sb.setSpan(new SuperscriptSpan(), leasingPrice.length() - 1,
					leasingPrice.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mTvPriceMain.setText(sb);
			RelativeLayout mRlPriceOther = (RelativeLayout) mRootView
					.findViewById(R.id.rlPriceOther);
			// With a fee there is no second price row; the arrow and the RPSN row are shown
			// instead, and the hidden part carries the price with VAT.
			mRlPriceOther.setVisibility(View.GONE);
			ImageView mIvPriceArrow = (ImageView) mRootView
					.findViewById(R.id.ivPriceArrow);
			mIvPriceArrow.setVisibility(View.VISIBLE);

			mRlRPSN.setVisibility(View.VISIBLE);

			mTvPriceWithoutVat.setText(Util.formatPrice(mCarDetail
					.getPriceVAT()) + " " + mCurrency + "  ");
		}
		else if (!mCarDetail.isLeasing())
		{
			// No leasing offer: the cash price is the main price, and both the other price row and
			// the RPSN row are hidden.
			if (mLang != null)
			{
				mTvPriceMainTitle.setText(mLang.getPriceCashTitle());
			}
			else
			{
				mTvPriceMainTitle.setText(getString(R.string.car_detail_price));
			}

			mTvPriceMain.setText(Util.formatPrice(mCarDetail.getPrice()) + " "
					+ mCurrency);
			RelativeLayout mRlPriceOther = (RelativeLayout) mRootView
					.findViewById(R.id.rlPriceOther);
			mRlPriceOther.setVisibility(View.GONE);
			mTvPriceWithoutVat.setText(Util.formatPrice(mCarDetail
					.getPriceVAT()) + " " + mCurrency);
			mRlRPSN.setVisibility(View.GONE);
		}
		else if (mCarDetail.getPrice() > mCarDetail.getLeasingPrice())
		{
			// Leasing price below the cash price: the main price is the starred leasing price and
			// the cash price moves to the other price row, which is made visible.
			if (mLang != null)
			{
				mTvPriceMainTitle.setText(mLang.getPriceLoanTitle());
				mTvOtherPriceTitle.setText(mLang.getPriceCashTitle());
			}
			else
			{
				mTvPriceMainTitle
						.setText(getString(R.string.car_detail_price_leasing));
				mTvOtherPriceTitle.setText(getString(R.string.car_detail_price));
			}

			String leasingPrice = Util
					.formatPrice(mCarDetail.getLeasingPrice())
					+ " "
					+ mCurrency
					+ getString(R.string.global_star);
			SpannableStringBuilder sb = new SpannableStringBuilder(leasingPrice);
			sb.setSpan(new SuperscriptSpan(), leasingPrice.length() - 1,
					leasingPrice.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mTvPriceMain.setText(sb);
			mTvOtherPrice.setText(Util.formatPrice(mCarDetail.getPrice()) + " "
					+ mCurrency + "  ");
			RelativeLayout mRlPriceOther = (RelativeLayout) mRootView
					.findViewById(R.id.rlPriceOther);
			mRlPriceOther.setVisibility(View.VISIBLE);
			mTvPriceWithoutVat.setText(Util.formatPrice(mCarDetail
					.getPriceVAT()) + " " + mCurrency + "  ");
		}
		else
		{
			// Leasing offered but not cheaper than the cash price: shown like the case without
			// leasing, with the cash price only.
			if (mLang != null)
			{
				mTvPriceMainTitle.setText(mLang.getPriceCashTitle());
			}
			else
			{
				mTvPriceMainTitle.setText(getString(R.string.car_detail_price));
			}
			mTvPriceMain.setText(Util.formatPrice(mCarDetail.getPrice()) + " "
					+ mCurrency);
			RelativeLayout mRlPriceOther = (RelativeLayout) mRootView
					.findViewById(R.id.rlPriceOther);
			mRlPriceOther.setVisibility(View.GONE);
			mRlRPSN.setVisibility(View.GONE);
			mTvPriceWithoutVat.setText(Util.formatPrice(mCarDetail
					.getPriceVAT()) + " " + mCurrency);

		}

		// The price without VAT row appears only for cars with isDph set, whatever price case
		// applied above.
		if (mCarDetail.isDph())
		{
			mRlPriceWithoutVat.setVisibility(View.VISIBLE);
		}
		else
		{
			mRlPriceWithoutVat.setVisibility(View.GONE);
		}

		if (mLang != null)
		{
			// The unit comes from Lang when loaded, otherwise a fixed Km suffix is used.
			mTvMileage.setText(String.valueOf(mCarDetail.getMileage()) + " "
					+ mLang.getUnitKm());
		}
		else
		{
			mTvMileage.setText(String.valueOf(mCarDetail.getMileage()) + " Km");
		}

		// Both branches of each inner check build the same text from the kw resource: power alone
		// without an engine, or engine, a comma and power with one.
		if (mCarDetail.getEngine() == null)
		{
			if (mLang != null)
			{
				mTvEngine.setText(mCarDetail.getPerformance() + " "
						+ getString(R.string.kw));
			}
			else
			{
				mTvEngine.setText(mCarDetail.getPerformance() + " "
						+ getString(R.string.kw));
			}
		}
		else
		{
			if (mLang != null)
			{
				mTvEngine.setText(mCarDetail.getEngine() + ", "
						+ mCarDetail.getPerformance() + " "
						+ getString(R.string.kw));
			}
			else
			{
				mTvEngine.setText(mCarDetail.getEngine() + ", "
						+ mCarDetail.getPerformance() + " "
						+ getString(R.string.kw));
			}
		}
		if (mLang != null)
		{
			// A category of "0" is shown as used; any other value, including an unexpected one, is
			// shown as new.
			mTvCategory.setText(mCarDetail.getCategory().equals("0") ? mLang
					.getCategoryUsed() : mLang.getCategoryNew());
		}
		else
		{
			mTvCategory.setText(mCarDetail.getCategory().equals("0") ? getString(R.string.car_detail_used)
					: getString(R.string.car_detail_new));
		}
		// The category row and its divider are hidden for used cars, so the category is only
		// displayed for new ones.
		if (mCarDetail.getCategory().equals("0"))
		{
			mRlCategory.setVisibility(View.GONE);
			vCategory.setVisibility(View.GONE);
		}
		else
		{
			mRlCategory.setVisibility(View.VISIBLE);
			vCategory.setVisibility(View.VISIBLE);
		}

		mTvDescription.setText(mCarDetail.getDescription());
		// An empty description hides both its title and its content.
		if (mCarDetail.getDescription().length() > 0)
		{
			RelativeLayout mRlDescriptionTitle = (RelativeLayout) mRootView
					.findViewById(R.id.rlDescriptionTitle);
			FrameLayout mRlDescriptionContent = (FrameLayout) mRootView
					.findViewById(R.id.rlDescription);
			mRlDescriptionContent.setVisibility(View.VISIBLE);
			mRlDescriptionTitle.setVisibility(View.VISIBLE);

		}
		else
		{
			RelativeLayout mRlDescriptionTitle = (RelativeLayout) mRootView
					.findViewById(R.id.rlDescriptionTitle);
			FrameLayout mRlDescriptionContent = (FrameLayout) mRootView
					.findViewById(R.id.rlDescription);
			mRlDescriptionContent.setVisibility(View.GONE);
			mRlDescriptionTitle.setVisibility(View.GONE);
		}

		mLlCalc.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AutoApplication
						.getInstance()
						.sendEvent(
								R.string.analytics_car_detail_view_category,
								R.string.analytics_button_click_action,
								R.string.analytics_car_detail_view_label_calc_click);
				// The calculator and booking screens each get the whole car under CAR_DETAIL
				// through MainActivity.showFragment.
				MainActivity activity = (MainActivity) getActivity();
				HashMap<String, Serializable> map = new HashMap<String, Serializable>();
				map.put(CAR_DETAIL, mCarDetail);
				activity.showFragment(new CalcFragment(), true, map);
			}
		});

		mLlBook.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AutoApplication
						.getInstance()
						.sendEvent(
								R.string.analytics_car_detail_view_category,
								R.string.analytics_button_click_action,
								R.string.analytics_car_detail_view_label_book_car_click);
				MainActivity activity = (MainActivity) getActivity();
				HashMap<String, Serializable> map = new HashMap<String, Serializable>();
				map.put(CAR_DETAIL, mCarDetail);
				activity.showFragment(new BookCarFragment(), true, map);
			}
		});

		mRlMore.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				AutoApplication
						.getInstance()
						.sendEvent(
								R.string.analytics_car_detail_view_category,
								R.string.analytics_button_click_action,
								R.string.analytics_car_detail_view_label_more_info_click);
				// More and less swap which of the two blocks is visible; the extra details stay in
				// the layout and are only shown or hidden.
				mRlMore.setVisibility(View.GONE);
				mLlMore.setVisibility(View.VISIBLE);
			}
		});

		mRlLess.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				mRlMore.setVisibility(View.VISIBLE);
				mLlMore.setVisibility(View.GONE);
			}
		});

		// The price row expands only when there is something extra to show: a cheaper leasing
		// price, a registration fee, or a price without VAT. These are the cases where setView
		// fills a second price.
		if ((mCarDetail.isLeasing() && mCarDetail.getPrice() > mCarDetail
				.getLeasingPrice())
				|| mCarDetail.getRegfee() > 0 || mCarDetail.isDph())
		{

			ImageView mIvPriceArrow = (ImageView) mRootView
					.findViewById(R.id.ivPriceArrow);
			mIvPriceArrow.setVisibility(View.VISIBLE);

			mRlPriceMain.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					AutoApplication
							.getInstance()
							.sendEvent(
									R.string.analytics_car_detail_view_category,
									R.string.analytics_label_click_action,
									R.string.analytics_car_detail_view_label_price_click);
					// Each tap flips the other price block and its arrow; see showHidePrice.
					showHidePrice();
				}
			});

		}
		else
		{
			ImageView mIvPriceArrow = (ImageView) mRootView
					.findViewById(R.id.ivPriceArrow);
			mIvPriceArrow.setVisibility(View.GONE);
			// setView can run again on the same view for another car. Clearing clickable keeps a
			// listener set for an earlier car from reacting to taps on this one.
			mRlPriceMain.setClickable(false);
		}

		mLlCall.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				AutoApplication
						.getInstance()
						.sendEvent(
								R.string.analytics_car_detail_view_category,
								R.string.analytics_button_click_action,
								R.string.analytics_car_detail_view_label_call_click);
				callNumber();
			}
		});

		mIvShare.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				AutoApplication
						.getInstance()
						.sendEvent(
								R.string.analytics_car_detail_view_category,
								R.string.analytics_button_click_action,
								R.string.analytics_car_detail_view_label_share_click);
				share();
			}
		});

		mIvLeft.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				AutoApplication
						.getInstance()
						.sendEvent(
								R.string.analytics_car_detail_view_category,
								R.string.analytics_button_click_action,
								R.string.analytics_car_detail_view_label_previous_car_click);
				// Previous and next go through leftClick and rightClick, which fetch the neighbour
				// and call setView again on the same root view.
				leftClick();
			}
		});
		mIvRight.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				AutoApplication
						.getInstance()
						.sendEvent(
								R.string.analytics_car_detail_view_category,
								R.string.analytics_button_click_action,
								R.string.analytics_car_detail_view_label_next_car_click);
				rightClick();
			}
		});

		RobotoTextView tvCoachwork = (RobotoTextView) mRootView
				.findViewById(R.id.tvCoachwork);
		RobotoTextView tvGearbox = (RobotoTextView) mRootView
				.findViewById(R.id.tvGearbox);
		RobotoTextView tvFuel = (RobotoTextView) mRootView.findViewById(R.id.tvFuel);
		RobotoTextView tvDph = (RobotoTextView) mRootView.findViewById(R.id.tvDph);
		RobotoTextView tv4x4 = (RobotoTextView) mRootView.findViewById(R.id.tv4x4);
		RobotoTextView tvColor = (RobotoTextView) mRootView
				.findViewById(R.id.tvColor);
		RobotoTextView tvStk = (RobotoTextView) mRootView.findViewById(R.id.tvStk);
		RobotoTextView tvfeatures = (RobotoTextView) mRootView
				.findViewById(R.id.tvFeatures);
		RelativeLayout mRlFeatures = (RelativeLayout) mRootView
				.findViewById(R.id.rlFeatures);

		tvCoachwork.setText(mCarDetail.getCoachwork());
		tvGearbox.setText(mCarDetail.getGearbox());
		tvFuel.setText(mCarDetail.getFuel());
		if (mLang != null)
		{
			tvDph.setText(mCarDetail.isDph() ? mLang.getYes() : mLang.getNo());

			// Only a value of exactly 1 counts as four-wheel drive; any other value shows no and
			// hides the row below.
			tv4x4.setText(mCarDetail.getDrive4x4() == 1 ? mLang.getYes()
					: mLang.getNo());
		}
		else
		{
			tvDph.setText(mCarDetail.isDph() ? getString(R.string.car_detail_yes)
					: getString(R.string.car_detail_no));

			tv4x4.setText(mCarDetail.getDrive4x4() == 1 ? getString(R.string.car_detail_yes)
					: getString(R.string.car_detail_no));
		}

		final View v4x4 = mRootView.findViewById(R.id.v4x4);
		if (mCarDetail.getDrive4x4() == 1)
		{
			mRl4x4.setVisibility(View.VISIBLE);
			v4x4.setVisibility(View.VISIBLE);
		}
		else
		{
			mRl4x4.setVisibility(View.GONE);
			v4x4.setVisibility(View.GONE);
		}
		tvColor.setText(mCarDetail.getColor());
		tvStk.setText(mCarDetail.getStk());

		// Features are shown only when present and not empty; otherwise their row is hidden.
		if (mCarDetail.getFeatures() != null
				&& mCarDetail.getFeatures().length() > 0)
		{
			tvfeatures.setText(mCarDetail.getFeatures());
			mRlFeatures.setVisibility(View.VISIBLE);
		}
		else
		{
			mRlFeatures.setVisibility(View.GONE);
		}

	}

	/**
	 * Get car from search to browse though all cars
	 */
	private void rightClick()
	{
		// Moves to the next car. The car park path gets the answer at once; the search results
		// path passes this fragment to getCar and may get null while the car is still coming.
		if (mIsFromCarPark)
		{
			CarParkFragment fragment = (CarParkFragment) getActivity()
					.getSupportFragmentManager().findFragmentByTag(
							CarParkFragment.class.getSimpleName());

			if (fragment != null)
			{
				// Stepping right requires a non-negative index below mMaxPosition; the index is
				// raised before the call, so from index 3 the fragment is asked for car 4.
				if (mCarPosition >= 0 && mCarPosition < mMaxPosition)
				{
					SearchResultParams car = fragment
							.getCar(++mCarPosition, true);
					if (car != null)
					{
						// Uses the position the returned car reports, which the source fragment
						// may set differently from the index asked for.
						mCarPosition = car.getPosition();
						mCarDetail = car;
						// A new car starts at its first image, before setView builds the pager and
						// label from mPosition.
						mPosition = 0;
						setActionbar();
						setView();
						setActionBarProgress(false);
					}
					else
					{
						// No car at that index is taken as the end of the list: the tried index
						// becomes the bound and the index steps back to the car still shown. For
						// example, showing car 4 with no car 5 leaves mCarPosition 4 and
						// mMaxPosition 5.
						mMaxPosition = mCarPosition;
						mCarPosition--;
					}
				}
			}
		}
		else
		{
			SearchResultFragment fragment = (SearchResultFragment) getActivity()
					.getSupportFragmentManager().findFragmentByTag(
							SearchResultFragment.class.getSimpleName());

			if (fragment != null)
			{
				if (mCarPosition >= 0 && mCarPosition < mMaxPosition)
				{
					// Progress is shown before the request. When getCar returns null it stays
					// visible until setCarDetail or onStop hides it.
					setActionBarProgress(true);
					SearchResultParams car = fragment.getCar(this,
							++mCarPosition, true);
					if (car != null)
					{
						mCarPosition = car.getPosition();
						mCarDetail = car;
						mPosition = 0;
						setActionbar();
						setView();
						setActionBarProgress(false);
					}
				}
			}

		}
	}

	/**
	 * Get car from search to browse though all cars
	 */
	private void leftClick()
	{
		if (mIsFromCarPark)
		{
			CarParkFragment fragment = (CarParkFragment) getActivity()
					.getSupportFragmentManager().findFragmentByTag(
							CarParkFragment.class.getSimpleName());

			if (fragment != null)
			{
				// Index 0 is the first car, so moving left needs a positive index; the index is
				// lowered before the call.
				if (mCarPosition > 0)
				{
					SearchResultParams car = fragment
							.getCar(--mCarPosition, false);
					if (car != null)
					{
						mCarPosition = car.getPosition();
						mCarDetail = car;
						mPosition = 0;
						setActionbar();
						setView();
						setActionBarProgress(false);
					}
				}
			}
		}
		else
		{
			SearchResultFragment fragment = (SearchResultFragment) getActivity()
					.getSupportFragmentManager().findFragmentByTag(
							SearchResultFragment.class.getSimpleName());

			if (fragment != null)
			{
				if (mCarPosition > 0)
				{
					setActionBarProgress(true);
					SearchResultParams car = fragment.getCar(this,
							--mCarPosition, false);
					if (car != null)
					{
						mCarPosition = car.getPosition();
						mCarDetail = car;
						mPosition = 0;
						setActionbar();
						setView();
						setActionBarProgress(false);
					}
				}
			}

		}

	}

	/**
	 * Takes a car supplied from outside, with the same handling as an immediate result: a car is
	 * shown from its first image, while null sets mMaxPosition to the index asked for and steps
	 * mCarPosition back. The progress indicator is hidden in both cases.
	 */
	public void setCarDetail(SearchResultParams car)
	{
		if (car != null)
		{
			mCarDetail = car;
			mPosition = 0;
			setActionbar();
			setView();
		}
		else
		{
			mMaxPosition = mCarPosition;
			mCarPosition--;
		}
		setActionBarProgress(false);
	}

	/**
	 * Call number
	 */
	private void callNumber()
	{
		String number = getPhoneNumber();

		// ACTION_DIAL only opens the dialer with the number filled in; the user still places the
		// call, so no call permission is needed.
		Intent callIntent = new Intent(Intent.ACTION_DIAL);
		callIntent.setData(Uri.parse("tel:" + number));
		startActivity(callIntent);
	}

	/**
	 * Get phone number from stocks
	 * 
	 * @return phone number
	 */
	private String getPhoneNumber()
	{
		// Returns the phone of the first stored Stock whose country id matches the market ignoring
		// case, or an empty string when none matches.
		String number = "";
		List<Stock> stocks = new Select().from(Stock.class).execute();

		Preferences pref = new Preferences(getActivity());

		for (Stock stock : stocks)
		{
			if (stock.getCountryId().equalsIgnoreCase(pref.getMarket()))
			{
				number += stock.getPhone();
				break;
			}
		}
		return number;
	}

	/**
	 * Show/Hide price
	 */
	private void showHidePrice()
	{
		ImageView mIvPriceArrow = (ImageView) mRootView
				.findViewById(R.id.ivPriceArrow);
		LinearLayout llOtherPrice = (LinearLayout) mRootView
				.findViewById(R.id.llOtherPrice);

		// Toggles the second price block and points the arrow up while it is open and down while
		// it is closed.
		if (llOtherPrice.getVisibility() == View.VISIBLE)
		{
			llOtherPrice.setVisibility(View.GONE);
			mIvPriceArrow.setImageDrawable(getResources().getDrawable(
					R.drawable.icn_global_arrow_down));
		}
		else
		{
			llOtherPrice.setVisibility(View.VISIBLE);
			mIvPriceArrow.setImageDrawable(getResources().getDrawable(
					R.drawable.icn_global_arrow_up));
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		if (menu != null)
		{
			// Removes items already in the menu so that only the items from menu_car_detail
			// remain.
			menu.clear();
		}
		inflater.inflate(R.menu.menu_car_detail, menu);
		// Kept so setActionbar can toggle the items later, for example after the car is added or
		// removed.
		mMenu = menu;
		setActionbar();
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Check car if is in car park
	 */
	private void setActionbar()
	{
		// Shows exactly one of add and remove: remove when the car is already in the car park, add
		// otherwise. Both are hidden while no car is loaded.
		if (mMenu != null)
		{
			MenuItem menuAdd = mMenu.findItem(R.id.action_add);
			MenuItem menuRemove = mMenu.findItem(R.id.action_remove);

			if (menuAdd != null && menuRemove != null)
			{

				if (mCarDetail != null)
				{
					if (mCarDetail.isCarPark())
					{
						mMenu.findItem(R.id.action_add).setVisible(false);
						mMenu.findItem(R.id.action_remove).setVisible(true);
					}
					else
					{
						mMenu.findItem(R.id.action_add).setVisible(true);
						mMenu.findItem(R.id.action_remove).setVisible(false);
					}
				}
				else
				{
					mMenu.findItem(R.id.action_add).setVisible(false);
					mMenu.findItem(R.id.action_remove).setVisible(false);
				}

				// Set lang
				Lang lang = LangSingleton.getInstance().getLang();
				// Titles change only when a Lang is loaded; otherwise the titles from the menu
				// resource stay.
				if (lang != null)
				{
					mMenu.findItem(R.id.action_add).setTitle(
							lang.getCarDetailCarparkPlusButton());
					mMenu.findItem(R.id.action_remove).setTitle(
							lang.getCarDetailCarparkMinusButton());
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.action_add:
				saveCar();
				break;

			case R.id.action_remove:
				removeCar();
				break;
		}
		// Returns the superclass result even for the two items handled here.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Remove car from carpark
	 */
	private void removeCar()
	{
		AutoApplication
				.getInstance()
				.sendEvent(
						R.string.analytics_car_detail_view_category,
						R.string.analytics_topbar_button_click_action,
						R.string.analytics_car_detail_view_label_carpark_remove_click);

		// Deletes the local Car rows with this car id, then flags the car as out of the car park
		// so setActionbar shows the add item.
		new Delete()
				.from(Car.class)
				.where("CarId = ?", mCarDetail.getCarID())
				.execute();
		mCarDetail.setCarPark(false);
		setActionbar();
		((MainActivity) getActivity()).setCarparkCount();

		// Set Lang
		Lang lang = LangSingleton.getInstance().getLang();
		if (lang != null)
		{
			Toast.makeText(getActivity(), lang.getRemovedFromCarPark(),
					Toast.LENGTH_SHORT).show();
		}
		else
		{
			Toast.makeText(getActivity(), getString(R.string.carpark_remove),
					Toast.LENGTH_SHORT).show();
		}
		// The id joins the set of removed ids stored in Preferences before updateCarPark runs,
		// because updateCarPark reads that set and sends it to the server. The set is cleared only
		// when the update succeeds.
		Preferences pref = new Preferences(getActivity());
		Set<String> set = pref.getDeletedIds();
		if (mCarDetail.getCarID() != null)
		{
			set.add(mCarDetail.getCarID());
		}
		pref.setDeleteIds(set);
		updateCarPark();
	}

	/**
	 * Save car park to DB
	 */
	private void saveCar()
	{
		AutoApplication
				.getInstance()
				.sendEvent(
						R.string.analytics_car_detail_view_category,
						R.string.analytics_topbar_button_click_action,
						R.string.analytics_car_detail_view_label_carpark_add_click);

		// The car and all its images are saved in one transaction. If anything throws before
		// setTransactionSuccessful, endTransaction in the finally block rolls back, the exception
		// propagates, and the car is not flagged as saved.
		ActiveAndroid.beginTransaction();
		try
		{
			// The Car row is saved first so each CarImage can refer to it.
			Car car = new Car(mCarDetail);
			car.save();

			// Each image string of the car becomes one CarImage row linked to the saved car.
			Iterator<String> itImage = mCarDetail.getImage().iterator();
			while (itImage.hasNext())
			{
				CarImage carImage = new CarImage(itImage.next());
				carImage.setCar(car);
				carImage.save();
			}
			ActiveAndroid.setTransactionSuccessful();
		}
		finally
		{
			ActiveAndroid.endTransaction();
		}
		// The flag and menu change only after the rows are committed, then the server is told
		// about the new list.
		mCarDetail.setCarPark(true);
		setActionbar();
		((MainActivity) getActivity()).setCarparkCount();

		// Set language
		Lang lang = LangSingleton.getInstance().getLang();
		if (lang != null)
		{
			Toast.makeText(getActivity(), lang.getAddedToCarPark(),
					Toast.LENGTH_SHORT).show();
		}
		else
		{
			Toast.makeText(getActivity(), getString(R.string.carpark_add),
					Toast.LENGTH_SHORT).show();
		}
		updateCarPark();
	}

	/**
	 * Show share menu
	 */
	private void share()
	{
		// Lower-case fragments matched against each share target's package and activity name, each
		// choosing what text that target gets.
		String fcb = "face";
		String twit = "twi";
		String mail = "mail";
		String sms = "mms";

		List<Intent> targetedShareIntents = new ArrayList<Intent>();
		Intent share = new Intent(android.content.Intent.ACTION_SEND);
		share.setType("text/plain");
		// Lists the activities that accept a plain text ACTION_SEND; with none, the method returns
		// without opening anything.
		List<ResolveInfo> resInfo = getActivity().getPackageManager()
				.queryIntentActivities(share, 0);
		if (!resInfo.isEmpty())
		{
			for (ResolveInfo info : resInfo)
			{
				Intent targetedShare = new Intent(
						android.content.Intent.ACTION_SEND);
				targetedShare.setType("text/plain");

				// Every target gets its own intent. When its names match several fragments, the
				// same intent is added once per match and each branch overwrites EXTRA_TEXT, so
				// the text from the last matching branch is sent.
				if (info.activityInfo.packageName.toLowerCase().contains(fcb)
						|| info.activityInfo.name.toLowerCase().contains(fcb))
				{
					targetedShare.putExtra(Intent.EXTRA_TEXT,
							mCarDetail.getUrl());
					targetedShare.setPackage(info.activityInfo.packageName);
					targetedShareIntents.add(targetedShare);
				}
				// Targets matching "twi" get a short sentence built from the brand, model, year
				// and URL.
				if (info.activityInfo.packageName.toLowerCase().contains(twit)
						|| info.activityInfo.name.toLowerCase().contains(twit))
				{
					String twitter1 = getString(R.string.car_detail_share_twitter1)
							+ " ";
					String twitter2 = mCarDetail.getBrand() + " ";
					String twitter3 = mCarDetail.getModel()
							+ getString(R.string.car_detail_share_twitter2)
							+ " ";
					String twitter4 = mCarDetail.getYear() + " ";
					String twitter5 = mCarDetail.getUrl();
					targetedShare.putExtra(Intent.EXTRA_TEXT, twitter1
							+ twitter2 + twitter3 + twitter4 + twitter5);
					targetedShare.setPackage(info.activityInfo.packageName);
					targetedShareIntents.add(targetedShare);
				}
				// Targets matching "mail" also get a subject, and a longer text with engine,
				// power, year, coachwork, fuel and gearbox.
				if (info.activityInfo.packageName.toLowerCase().contains(mail)
						|| info.activityInfo.name.toLowerCase().contains(mail))
				{
					targetedShare.putExtra(Intent.EXTRA_SUBJECT,
							getString(R.string.car_detail_share_email1));
					String mail1 = getString(R.string.car_detail_share_email2)
							+ " ";
					String mail2 = mCarDetail.getBrand() + " ";
					String mail3 = mCarDetail.getModel() + " ";
					// Without an engine only the opening bracket is added, so the power directly
					// follows the model and bracket.
					String mail4 = mCarDetail.getEngine() == null ? "("
							: mCarDetail.getEngine() + " (";
					String mail5 = mCarDetail.getPerformance()
							+ getString(R.string.car_detail_share_email3) + " ";
					String mail6 = mCarDetail.getYear() + ", ";
					String mail7 = mCarDetail.getCoachwork() + ", ";
					String mail8 = mCarDetail.getFuel() + ", ";
					String mail9 = mCarDetail.getGearbox()
							+ " "
							+ getString(R.string.car_detail_share_email4) + " ";
					String mail10 = mCarDetail.getUrl();
					targetedShare.putExtra(Intent.EXTRA_TEXT, mail1 + mail2
							+ mail3 + mail4 + mail5 + mail6 + mail7 + mail8
							+ mail9 + mail10);
					targetedShare.setPackage(info.activityInfo.packageName);
					targetedShareIntents.add(targetedShare);
				}
				// Targets matching "mms" get the brand and model between two resource texts,
				// without the URL.
				if (info.activityInfo.packageName.toLowerCase().contains(sms)
						|| info.activityInfo.name.toLowerCase().contains(sms))
				{
					String sms1 = getString(R.string.car_detail_share_sms1)
							+ " ";
					String sms2 = mCarDetail.getBrand() + " ";
					String sms3 = mCarDetail.getModel();
					String sms4 = " " + getString(R.string.car_detail_share_sms2);
					targetedShare.putExtra(Intent.EXTRA_TEXT, sms1 + sms2
							+ sms3 + sms4);
					targetedShare.setPackage(info.activityInfo.packageName);
					targetedShareIntents.add(targetedShare);
				}
			}
			String shareMenu = "";
			Lang mLang = LangSingleton.getInstance().getLang();
			if (mLang != null)
			{
				shareMenu = mLang.getCarDetailShareChoose();
			}
			else
			{
				shareMenu = getString(R.string.car_detail_share_choose);
			}
			// With no app matching the names above, the plain share intent carries the car URL.
			if (targetedShareIntents.isEmpty())
			{
				share.putExtra(Intent.EXTRA_TEXT, mCarDetail.getUrl());
				targetedShareIntents.add(share);
			}
			// The first intent becomes the chooser's main intent and the rest are offered through
			// EXTRA_INITIAL_INTENTS, so only the matched targets are listed; removing the first
			// keeps it from appearing twice.
			Intent chooserIntent = Intent.createChooser(
					targetedShareIntents.remove(0), shareMenu);
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
					targetedShareIntents.toArray(new Parcelable[0]));
			startActivity(chooserIntent);
		}

	}

	/**
	 * Show or hide action bar progress bar
	 * 
	 * @param show
	 *            true to show, false to hide
	 */
	private void setActionBarProgress(boolean show)
	{
		// Drives the indeterminate progress in MainActivity's action bar, which is used while a
		// neighbouring car is being loaded.
		if (show)
		{
			((MainActivity) getActivity())
					.setSupportProgressBarIndeterminateVisibility(true);
		}
		else
		{
			((MainActivity) getActivity())
					.setSupportProgressBarIndeterminateVisibility(false);
		}
	}

	@Override
	public void onApiCallRespond(final ApiCall call, ResponseStatus status,
			final Response response)
	{
		runTaskCallback(new Runnable()
		{

			public void run()
			{
				// Only the car park update is handled here; after a successful response the
				// removed ids have reached the server, so the stored set is emptied.
				if (call.getRequest().getClass().equals(CarUpdateRequest.class))
				{
					Preferences preferences = new Preferences(getActivity());
					preferences.setDeleteIds(new HashSet<String>());

					CarUpdateResponse carUpdateResponse = (CarUpdateResponse) response;
				}

				// The call is finished on every response, handled or not.
				mRequestManager.finishRequest(call);
			}
		});

	}

	@Override
	public void onApiCallFail(final ApiCall call, ResponseStatus status,
			boolean isDataError)
	{
		runTaskCallback(new Runnable()
		{

			public void run()
			{
				// On failure the removed ids stay stored, so the next updateCarPark sends them
				// again.
				showErrorDialog();
				mRequestManager.finishRequest(call);
			}
		});

	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// With the instance retained, onDestroy is not called on rotation, so requests still
		// running are cancelled only when the fragment is really destroyed.
		mRequestManager.cancelAllRequests();
	}

	private void updateCarPark()
	{
		// Sends the full current car park and not just the latest change: every stored Car id goes
		// into the update.
		List<Car> carsDb = new Select().from(Car.class).execute();

		ArrayList<Car> cars = new ArrayList<Car>();

		cars.addAll(carsDb);

		Preferences pref = new Preferences(getActivity());
		CarUpdateRequest request = null;

		CarParkUpdate update = new CarParkUpdate();
		Iterator<Car> it = cars.iterator();
		while (it.hasNext())
		{
			Car car = it.next();
			update.addCarID(car.getCarID());
		}

		// All ids removed since the last successful update are added as deletions.
		Set<String> deletedId = pref.getDeletedIds();
		Iterator<String> itDeleted = deletedId.iterator();
		while (itDeleted.hasNext())
		{
			update.addDeleteID(itDeleted.next());
		}

		// The user token is sent when one is stored; otherwise the request goes without it.
		if (pref.getUserToken() != null)
		{
			request = new CarUpdateRequest(update, pref.getUserToken());
		}
		else
		{
			request = new CarUpdateRequest(update);
		}

		// This fragment receives the result through onApiCallRespond or onApiCallFail.
		mRequestManager.executeRequest(request, this);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// Hides the action bar progress so it does not stay visible after leaving while a
		// neighbouring car is still being loaded.
		setActionBarProgress(false);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Reports a view of this screen to analytics on every start, including a return from
		// another screen.
		AutoApplication.getInstance().sendView(
				R.string.analytics_car_detail_view);

	}

	@Override
	public void onPause()
	{
		// Cleared before the superclass call so onConfigurationChanged stops opening the gallery
		// once the fragment is no longer in the foreground.
		mIsResume = false;
		super.onPause();
	}

}
