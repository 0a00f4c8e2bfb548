/*
 * Runs the large-screen car search form. It loads the search options and segments through one
 * RequestManager, along with contacts, shops, stocks, actions and, when a user token is stored,
 * the user's details. From the options it builds pickers, two range seek bars and a block of
 * equipment checkboxes. Each committed change is written into mSelectParams and followed by a
 * ParametricCountRequest, whose reply rewrites the car count on the search button. The pickers are
 * ItemsDialogFragment instances that share one tag and target this fragment, so onDialogItemClick
 * tells them apart only by their title and maps the picked index back to the option lists, with
 * index 0 meaning no filter. The search button or a segment tile hands the selection to
 * CarListDetailLargeActivity. The instance is retained and kept in a static field, so
 * onActivityCreated and onResume rebuild the new views from the surviving fields.
 */
package cz.galrania.aaa_auto.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import cz.galrania.aaa_auto.AutoApplication;
import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.activity.CarListDetailLargeActivity;
import cz.galrania.aaa_auto.activity.MainLargeActivity;
import cz.galrania.aaa_auto.client.ApiCall;
import cz.galrania.aaa_auto.client.OnApiCallListener;
import cz.galrania.aaa_auto.client.RequestManager;
import cz.galrania.aaa_auto.client.ResponseStatus;
import cz.galrania.aaa_auto.client.request.ActionsRequest;
import cz.galrania.aaa_auto.client.request.ContactsRequest;
import cz.galrania.aaa_auto.client.request.LangRequest;
import cz.galrania.aaa_auto.client.request.ParametricCountRequest;
import cz.galrania.aaa_auto.client.request.Request;
import cz.galrania.aaa_auto.client.request.SearchParamsRequest;
import cz.galrania.aaa_auto.client.request.SegmentsRequest;
import cz.galrania.aaa_auto.client.request.ShopsRequest;
import cz.galrania.aaa_auto.client.request.StocksRequest;
import cz.galrania.aaa_auto.client.request.UserRequest;
import cz.galrania.aaa_auto.client.response.ActionsResponse;
import cz.galrania.aaa_auto.client.response.ContactsResponse;
import cz.galrania.aaa_auto.client.response.LangResponse;
import cz.galrania.aaa_auto.client.response.ParametricCountResponse;
import cz.galrania.aaa_auto.client.response.Response;
import cz.galrania.aaa_auto.client.response.SearchParamsResponse;
import cz.galrania.aaa_auto.client.response.SegmentsResponse;
import cz.galrania.aaa_auto.client.response.ShopsResponse;
import cz.galrania.aaa_auto.client.response.StocksResponse;
import cz.galrania.aaa_auto.client.response.UserResponse;
import cz.galrania.aaa_auto.dialog.ItemsDialogFragment;
import cz.galrania.aaa_auto.dialog.ItemsDialogFragment.ItemsDialogListener;
import cz.galrania.aaa_auto.dialog.RateDialogFragment;
import cz.galrania.aaa_auto.entity.Action;
import cz.galrania.aaa_auto.entity.ActionDb;
import cz.galrania.aaa_auto.entity.ApiSelectParams;
import cz.galrania.aaa_auto.entity.BannerLocation;
import cz.galrania.aaa_auto.entity.BannerLocationDb;
import cz.galrania.aaa_auto.entity.Brand;
import cz.galrania.aaa_auto.entity.CarColor;
import cz.galrania.aaa_auto.entity.CarCount;
import cz.galrania.aaa_auto.entity.CarSort;
import cz.galrania.aaa_auto.entity.CarSortDb;
import cz.galrania.aaa_auto.entity.CarYear;
import cz.galrania.aaa_auto.entity.Coachwork;
import cz.galrania.aaa_auto.entity.Contact;
import cz.galrania.aaa_auto.entity.ContactDb;
import cz.galrania.aaa_auto.entity.Displacement;
import cz.galrania.aaa_auto.entity.Door;
import cz.galrania.aaa_auto.entity.Fuel;
import cz.galrania.aaa_auto.entity.Gearbox;
import cz.galrania.aaa_auto.entity.HistorySearch;
import cz.galrania.aaa_auto.entity.Lang;
import cz.galrania.aaa_auto.entity.LangSingleton;
import cz.galrania.aaa_auto.entity.Mileage;
import cz.galrania.aaa_auto.entity.Model;
import cz.galrania.aaa_auto.entity.Performance;
import cz.galrania.aaa_auto.entity.Price;
import cz.galrania.aaa_auto.entity.SavedSearch;
import cz.galrania.aaa_auto.entity.SearchParams;
import cz.galrania.aaa_auto.entity.Seat;
import cz.galrania.aaa_auto.entity.Segment;
import cz.galrania.aaa_auto.entity.SelectParams;
import cz.galrania.aaa_auto.entity.SelectSearchParamsCount;
import cz.galrania.aaa_auto.entity.Shop;
import cz.galrania.aaa_auto.entity.ShopDb;
import cz.galrania.aaa_auto.entity.Stock;
import cz.galrania.aaa_auto.entity.Stocks;
import cz.galrania.aaa_auto.entity.UserLoginToken;
import cz.galrania.aaa_auto.task.TaskFragment;
import cz.galrania.aaa_auto.utility.ContentType;
import cz.galrania.aaa_auto.utility.Logcat;
import cz.galrania.aaa_auto.utility.PicassoHelper;
import cz.galrania.aaa_auto.utility.Preferences;
import cz.galrania.aaa_auto.utility.ViewState;
import cz.galrania.aaa_auto.widget.RangeSeekBar;
import cz.galrania.aaa_auto.widget.RangeSeekBar.OnRangeSeekBarChangeListener;
import cz.galrania.aaa_auto.widget.RangeSeekBar.OnRangeSeekBarChangingListener;
import cz.galrania.aaa_auto.widget.RobotoTextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements OnApiCallListener for every server reply and failure, ItemsDialogListener for the
 * picker dialogs and RateDialogListener for the rating prompt. All three sets of callbacks act on
 * the same retained instance and share the fields below.
 */
public class SearchLargeFragment extends TaskFragment implements OnApiCallListener, ItemsDialogListener, RateDialogFragment.RateDialogListener {

	/**
	 * Fragment tag shared by every picker dialog. Each show method first removes any dialog
	 * already under this tag in the same transaction, so the pickers replace each other instead of
	 * stacking.
	 */
	private static final String DIALOG_ITEMS = "items";

	/**
	 * Intent extra key for the content type handed to the result screen together with the
	 * selection and the sort options.
	 */
	private static final String CONTENT_TYPE = "content_type";

	/**
	 * Used twice: as the intent extra key for the selection sent to the result screen, and as the
	 * argument key read back in onApiCallRespond when this fragment was created with a saved
	 * selection in its arguments.
	 */
	private static final String SEARCH_PARAMS = "search_params";

	/**
	 * Intent extra key for the sort options, which are taken from the loaded search params rather
	 * than from the user's selection.
	 */
	private static final String SEARCH_SORT = "search_sort";

	/**
	 * Tag of the rating prompt, kept separate from DIALOG_ITEMS so that removing a picker never
	 * removes the prompt and the reverse.
	 */
	private static final String DIALOG_RATE = "rate";

	/**
	 * Request code passed to the hosting activity's startActivityForResult. Because the activity
	 * starts the result screen, the result is delivered to the activity, not to this fragment.
	 */
	private static final int SEARCH_CODE = 100;

	/**
	 * Instance handed out by getInstance. onDestroy clears it only when the host activity is
	 * finishing, so a rotation keeps and reuses the same object along with its retained state.
	 */
	private static Fragment mInstance;

	/**
	 * Sends every server request of this fragment. Each call is released again in onApiCallRespond
	 * or onApiCallFail through finishRequest, and onDestroy cancels whatever is still in flight.
	 */
	private RequestManager mRequestManager = new RequestManager();

	/**
	 * Root of the current view hierarchy, replaced on every onCreateView. Most views are therefore
	 * looked up from it at the moment of use rather than cached, so they always belong to the live
	 * hierarchy.
	 */
	private View mRootView;

	/**
	 * Option lists from the server (brands, prices, years, fuels and the rest). It is null until
	 * the first successful SearchParamsRequest, and every list-based picker, both seek bars and
	 * setViews read from it.
	 */
	private SearchParams mSearchParams;

	/**
	 * Last count from a ParametricCountRequest. It is null until the first count arrives, and
	 * renderViews then falls back to the placeholder button text.
	 */
	private CarCount mCarCount;

	/**
	 * Brand chosen in the brand picker, or null for none. The model picker and the brand-level
	 * coachwork list read their options from it, and the model picker refuses to open while it is
	 * null.
	 */
	private Brand mSelectBrand;

	/**
	 * Model chosen in the model picker, or null for none. When it is set, the coachwork picker
	 * offers only this model's coachworks instead of the brand-wide list.
	 */
	private Model mSelectModel;

	/**
	 * Price range bar. Its positions run from 0 to the size of the price list: position 0 means no
	 * bound, and position i stands for price list entry i - 1.
	 */
	private RangeSeekBar<Integer> mPriceSeekBar;

	/**
	 * Year range bar, with the same position-to-entry mapping as the price bar but over the year
	 * list.
	 */
	private RangeSeekBar<Integer> mYearSeekBar;

	/**
	 * Set to this in onCreate and used as the target fragment of every dialog, so their click
	 * callbacks reach this instance.
	 */
	private Fragment mFragment;

	/**
	 * Coachworks shown by the brand-level coachwork picker, in the same order as its names after
	 * the leading no-filter entry. It is rebuilt each time that picker opens, and
	 * onDialogItemClick and setViews index into it.
	 */
	private ArrayList<Coachwork> mCoachworks;

	/**
	 * Segments from the last SegmentsRequest, in tile order. Each tile's tag is its index into
	 * this list.
	 */
	private ArrayList<Segment> mSegments = new ArrayList<Segment>();

	/**
	 * Request wrapper reused for every count request. getCarCount refreshes its select params from
	 * mSelectParams just before each send.
	 */
	private SelectSearchParamsCount mSelectSearchParams = new SelectSearchParamsCount();

	/**
	 * Current search selection. Every picker, checkbox and seek bar writes into it, and both the
	 * count requests and the result screen receive it. clearSearch, searchSegment,
	 * onActivityCreated and onResume replace the whole object, so listeners read the field each
	 * time instead of holding on to one object.
	 */
	private SelectParams mSelectParams = new SelectParams();

	/**
	 * Null until the search params load, then CONTENT. onActivityCreated uses it to choose between
	 * a full first load and restoring an already loaded form.
	 */
	private ViewState mViewState = null;

	/**
	 * Whether the extended search block is open. It survives view re-creation because the instance
	 * is retained, and renderViews reapplies it to the new views.
	 */
	private boolean mFullSearchOpened = false;

	/**
	 * Set when a segment tile starts a search. On the next onResume or onActivityCreated the
	 * segment's selection is dropped instead of being restored into the form.
	 */
	private boolean mIsSegmentSelected = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFragment = this;
		// Retaining the instance keeps the selection, the loaded params and the pending requests
		// across configuration changes; only the views are inflated again.
		setRetainInstance(true);
		// Makes the action bar show its overflow button even where the device reports a hardware
		// menu key.
		getOverflowMenu();
		// Counts this creation toward the rating prompt and may show the prompt.
		rateApp();

	}

	/**
	 * Shows the rating prompt on every fifth call while the rate flag is unset. With the counter
	 * at 0 nothing shows and the counter becomes 1; at 5, 10, 15 and so on the prompt shows before
	 * the counter moves on. Once either answer sets the rate flag, the counter stops changing.
	 */
	private void rateApp() {
		Preferences pref = new Preferences(getActivity());

		if (!pref.getRate()) {
			// The zero check keeps the very first call from matching, since 0 % 5 is also 0.
			if (pref.getRateCount() > 0) {
				if (pref.getRateCount() % 5 == 0) {
					FragmentTransaction transaction = getFragmentManager().beginTransaction();
					// An earlier prompt still under the same tag is removed in the same
					// transaction, so two prompts never stack.
					Fragment prev = getFragmentManager().findFragmentByTag(DIALOG_RATE);
					if (prev != null) {
						transaction.remove(prev);
					}
					// Adding the transaction to the back stack lets the back key undo it and
					// dismiss the prompt.
					transaction.addToBackStack(null);
					DialogFragment newFragment = RateDialogFragment.newInstance();
					// Setting the target fragment routes the dialog's positive, negative and
					// neutral clicks to the RateDialogListener methods at the end of this class.
					newFragment.setTargetFragment(mFragment, 0);
					newFragment.show(transaction, DIALOG_RATE);
				}
			}
			// The counter advances whether or not the prompt was shown, so it counts every
			// creation made before the user answers.
			pref.setRateCount(pref.getRateCount() + 1);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated fresh on every call, because a retained fragment still loses its views on a
		// configuration change.
		mRootView = inflater.inflate(R.layout.fragment_search_large, container, false);
		setHasOptionsMenu(true);
		// Applies texts, click listeners and the open or closed state of the extended search to
		// the new views. Parts that depend on options, such as the seek bars, are built later,
		// once the search params are available.
		renderViews();
		return mRootView;
	}

	private void setShowcaseView() {
		Preferences pref = new Preferences(getActivity());
		List<HistorySearch> historyList = new Select().from(HistorySearch.class).execute();
		List<SavedSearch> savedList = new Select().from(SavedSearch.class).execute();
		if (!pref.getShowcaseSearch() && historyList.size() < 3 && savedList.size() >= 1) {
		}

	}

	/**
	 * Sends a ParametricCountRequest for the current selection. The reply arrives in
	 * onApiCallRespond, which stores it in mCarCount and rewrites the search button text.
	 */
	private void getCarCount() {
		// The progress call is made only once a count has already been shown, so the very first
		// request runs without it.
		if (mCarCount != null) {
			setActionBarProgress(true);
		}
		// A new ApiSelectParams is built from mSelectParams on every call, so the request reflects
		// the selection as it is now, even after mSelectParams has been replaced.
		mSelectSearchParams.setSelectParams(new ApiSelectParams(mSelectParams));
		ParametricCountRequest request = new ParametricCountRequest(mSelectSearchParams);
		mRequestManager.executeRequest(request, this);
	}

	/**
	 * Rebuilds the segment tiles from mSegments. It clears the container, inflates one tile per
	 * segment with its title, count and image, and tags each tile's clickable layout with its list
	 * index.
	 */
	private void setSegments() {
		LinearLayout llSegments = (LinearLayout) mRootView.findViewById(R.id.llSegments);
		// Clearing first keeps a repeated SegmentsRequest, such as the one sent on every return in
		// onActivityCreated, from appending a second set of tiles.
		llSegments.removeAllViews();
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Iterator<Segment> itSegments = mSegments.iterator();
		int position = 0;
		while (itSegments.hasNext()) {
			Segment segment = itSegments.next();
			View vSegments = inflater.inflate(R.layout.item_search_segment, llSegments, false);
			TextView tvSegmentName = (TextView) vSegments.findViewById(R.id.tvSegmentName);
			TextView tvSegmentCount = (TextView) vSegments.findViewById(R.id.tvSegmentCount);
			ImageView ivSegment = (ImageView) vSegments.findViewById(R.id.ivSegment);
			LinearLayout llSegmentLayout = (LinearLayout) vSegments.findViewById(R.id.llSegmentLayout);
			tvSegmentName.setText(segment.getTitle());
			tvSegmentCount.setText(segment.getCount());
			PicassoHelper.getPicasso(getContext(), segment.getImageAndroid(), ivSegment);
			// The index tag ties the tile to mSegments. The list must keep its order between
			// building the tiles and a click, or the tile would search a different segment.
			llSegmentLayout.setTag(position);
			llSegmentLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Marks the search as segment-driven before leaving, so on return onResume
					// discards the segment's selection instead of showing it in the form.
					mIsSegmentSelected = true;
					int position = (Integer) v.getTag();
					searchSegment(position);
				}
			});
			llSegments.addView(vSegments);
			position++;
		}
		// The container is made visible only here, once at least one tile exists.
		if (!mSegments.isEmpty()) {
			llSegments.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Starts a result search for one segment. The form is cleared, the segment's params are
	 * combined with the loaded search params, and the price range is set from 0 to the top of the
	 * price list before the result screen is launched.
	 */
	private void searchSegment(int position) {
		// Clearing first resets labels, seek bars and checkboxes and assigns a fresh
		// mSelectParams, which the next line then replaces with the segment's own selection.
		clearSearch();
		Segment segment = mSegments.get(position);
		mSelectParams = new SelectParams(segment.getParams(), mSearchParams);

		// Price bounds are set explicitly, with min 0 and max the last price entry, so the segment
		// search spans the whole price range. With ten price entries, the max is entry 9.
		mSelectParams.setMinPrice(new Price(0));
		// Expects a non-empty price list, because get(size - 1) throws on an empty one.
		mSelectParams.setMaxPrice(mSearchParams.getPrice().get(mSearchParams.getPrice().size() - 1));

		Intent intent = new Intent(getActivity(), CarListDetailLargeActivity.class);
		intent.putExtra(CONTENT_TYPE, ContentType.SEARCH_RESULT);
		intent.putExtra(SEARCH_PARAMS, mSelectParams);
		intent.putExtra(SEARCH_SORT, mSearchParams.getSort());
		// Launched through the activity, so the SEARCH_CODE result is delivered to the host
		// activity.
		getActivity().startActivityForResult(intent, SEARCH_CODE);
	}

	/**
	 * Fills labels and placeholders from the loaded language texts when they exist, restores the
	 * open or closed state of the extended search, and attaches click listeners to every row. It
	 * runs for each new view hierarchy, so it must not depend on search params.
	 */
	private void renderViews() {

		Lang lang = LangSingleton.getInstance().getLang();
		// Without language texts, every label keeps the text set in the layout.
		if (lang != null) {
			RobotoTextView tvBrandTitle = (RobotoTextView) mRootView.findViewById(R.id.tvBrandTitle);
			RobotoTextView tvModelTitle = (RobotoTextView) mRootView.findViewById(R.id.tvModelTitle);
			RobotoTextView tvCoachworkTitle = (RobotoTextView) mRootView.findViewById(R.id.tvCoachworkTitle);
			RobotoTextView tvFuelTitle = (RobotoTextView) mRootView.findViewById(R.id.tvFuelTitle);
			RobotoTextView tvMileageTitle = (RobotoTextView) mRootView.findViewById(R.id.tvMileageTitle);
			RobotoTextView tvPriceTitle = (RobotoTextView) mRootView.findViewById(R.id.tvPriceTitle);
			RobotoTextView tvYearTitle = (RobotoTextView) mRootView.findViewById(R.id.tvYearTitle);
			RobotoTextView tvFullSearchTitle = (RobotoTextView) mRootView.findViewById(R.id.tvFullSearchTitle);
			RobotoTextView tvGearboxTitle = (RobotoTextView) mRootView.findViewById(R.id.tvGearboxTitle);
			RobotoTextView tvDisplacementTitle = (RobotoTextView) mRootView.findViewById(R.id.tvDisplacementTitle);
			RobotoTextView tvPerformanceTitle = (RobotoTextView) mRootView.findViewById(R.id.tvPerformanceTitle);
			RobotoTextView tvColorTitle = (RobotoTextView) mRootView.findViewById(R.id.tvColorTitle);
			RobotoTextView tvDph = (RobotoTextView) mRootView.findViewById(R.id.tvDph);
			RobotoTextView tv4x4 = (RobotoTextView) mRootView.findViewById(R.id.tv4x4);
			RobotoTextView tvNavigation = (RobotoTextView) mRootView.findViewById(R.id.tvNavigation);
			RobotoTextView tvAirCondition = (RobotoTextView) mRootView.findViewById(R.id.tvAirCondition);
			RobotoTextView tvAutoAirCondition = (RobotoTextView) mRootView.findViewById(R.id.tvAutoAirCondition);
			RobotoTextView tvParkAssistant = (RobotoTextView) mRootView.findViewById(R.id.tvParkAssistant);
			RobotoTextView tvTempomat = (RobotoTextView) mRootView.findViewById(R.id.tvTempomat);
			RobotoTextView tvXenon = (RobotoTextView) mRootView.findViewById(R.id.tvXenon);
			RobotoTextView tvHeatedSeats = (RobotoTextView) mRootView.findViewById(R.id.tvHeatedSeats);
			RobotoTextView tvLeatherSeats = (RobotoTextView) mRootView.findViewById(R.id.tvLeatherSeats);
			RobotoTextView tvHitch = (RobotoTextView) mRootView.findViewById(R.id.tvHitch);
			RobotoTextView tvRoofRack = (RobotoTextView) mRootView.findViewById(R.id.tvRoofRack);
			RobotoTextView tvSearchButton = (RobotoTextView) mRootView.findViewById(R.id.tvSearchButton);

			RobotoTextView tvBrand = (RobotoTextView) mRootView.findViewById(R.id.tvBrand);
			RobotoTextView tvModel = (RobotoTextView) mRootView.findViewById(R.id.tvModel);
			RobotoTextView tvCoachwork = (RobotoTextView) mRootView.findViewById(R.id.tvCoachwork);
			RobotoTextView tvFuel = (RobotoTextView) mRootView.findViewById(R.id.tvFuel);
			RobotoTextView tvMileage = (RobotoTextView) mRootView.findViewById(R.id.tvMileage);
			RobotoTextView tvGearbox = (RobotoTextView) mRootView.findViewById(R.id.tvGearbox);
			RobotoTextView tvDisplacement = (RobotoTextView) mRootView.findViewById(R.id.tvDisplacement);
			RobotoTextView tvPerformance = (RobotoTextView) mRootView.findViewById(R.id.tvPerformance);
			RobotoTextView tvColor = (RobotoTextView) mRootView.findViewById(R.id.tvColor);
			tvBrandTitle.setText(lang.getBrandTitle());
			tvModelTitle.setText(lang.getModelTitle());
			tvCoachworkTitle.setText(lang.getCoachworkTitle());
			tvFuelTitle.setText(lang.getFuelTitle());
			tvMileageTitle.setText(lang.getMileageTitle());
			tvPriceTitle.setText(lang.getPriceTitle());
			tvYearTitle.setText(lang.getYearTitle());
			tvFullSearchTitle.setText(lang.getExtendedSearchTitle());
			tvGearboxTitle.setText(lang.getGearboxTitle());
			tvDisplacementTitle.setText(lang.getDisplacementTitle());
			tvPerformanceTitle.setText(lang.getPerformanceTitle());
			tvColorTitle.setText(lang.getColorTitle());
			tvDph.setText(lang.getSearchVatTax());
			tv4x4.setText(lang.getDrive4x4Title());
			tvNavigation.setText(lang.getSearchNavigation());
			tvAirCondition.setText(lang.getSearchAircondition());
			tvAutoAirCondition.setText(lang.getSearchAutoAircondition());
			tvParkAssistant.setText(lang.getSearchAutoParkAssistant());
			tvTempomat.setText(lang.getSearchTempomat());
			tvXenon.setText(lang.getSearchXenon());
			tvHeatedSeats.setText(lang.getSearchHeatedSeats());
			tvLeatherSeats.setText(lang.getSearchLeatherSeats());
			tvHitch.setText(lang.getSearchHitch());
			tvRoofRack.setText(lang.getSearchRoofRack());

			// Picker labels start with their placeholder texts. clearSearch and the no-filter
			// picks in onDialogItemClick restore the same texts later.
			tvBrand.setText(lang.getBrandModelPlaceholderTitle());
			tvModel.setText(lang.getModelPlaceholderTitle());
			tvCoachwork.setText(lang.getCoachworkPlaceholderTitle());
			tvFuel.setText(lang.getFuelPlaceHolderTitle());
			tvMileage.setText(lang.getMileagePlaceholderTitle());
			tvGearbox.setText(lang.getGearboxPlaceholderTitle());
			tvDisplacement.setText(lang.getDisplacementPlaceholderTitle());
			tvPerformance.setText(lang.getPerformancePlaceholderTitle());
			tvColor.setText(lang.getColorPlacehodlerTittle());

			// Chooses the noun form by count: 1 uses the car title, 2 to 4 the cars title, and 5
			// or more the from-cars title. A count of 3 gives the search button text, 3 and the
			// cars title, joined by spaces. A null count or a count of 0 shows only the
			// placeholder.
			if (mCarCount != null && mCarCount.getCount() == 1) {
				tvSearchButton.setText(lang.getSearchButton() + " " + String.valueOf(mCarCount.getCount()) + " " + lang.getCarTitle());
			} else if (mCarCount != null && mCarCount.getCount() > 1 && mCarCount.getCount() < 5) {
				tvSearchButton.setText(lang.getSearchButton() + " " + String.valueOf(mCarCount.getCount()) + " " + lang.getCarsTitle());
			} else if (mCarCount != null && mCarCount.getCount() > 4) {
				tvSearchButton.setText(lang.getSearchButton() + " " + String.valueOf(mCarCount.getCount()) + " " + lang.getFromCarsTitle());
			} else {
				tvSearchButton.setText(lang.getPlaceholderTitle());
			}

			// Door and seat titles and the extra equipment labels are set in the same way, but
			// only when language texts exist.
			RobotoTextView tvDoorsTitle = (RobotoTextView) mRootView.findViewById(R.id.tvDoorsTitle);
			RobotoTextView tvSeatsTitle = (RobotoTextView) mRootView.findViewById(R.id.tvSeatsTitle);

			RobotoTextView tvDemonstration = (RobotoTextView) mRootView.findViewById(R.id.tvDemonstration);
			RobotoTextView tvNewAdditions = (RobotoTextView) mRootView.findViewById(R.id.tvNewAdditions);
			RobotoTextView tvPowerWindows = (RobotoTextView) mRootView.findViewById(R.id.tvPowerWindows);
			RobotoTextView tvEsp = (RobotoTextView) mRootView.findViewById(R.id.tvEsp);
			RobotoTextView tvPowerSeats = (RobotoTextView) mRootView.findViewById(R.id.tvPowerSeats);

			tvDoorsTitle.setText(lang.getSearchDoors());
			tvSeatsTitle.setText(lang.getSearchSeats());

			tvDemonstration.setText(lang.getSearchDemostration());
			tvNewAdditions.setText(lang.getSearchNewAdditions());
			tvPowerWindows.setText(lang.getSearchPowerWindows());
			tvEsp.setText(lang.getSearchEsp());
			tvPowerSeats.setText(lang.getSearchPowerSeats());
		}

		// Reapplies the stored open state, since the retained flag outlives the views it was
		// applied to.
		if (mFullSearchOpened) {
			showFullSeach();
		} else {
			hideFullSeach();
		}

		RelativeLayout rlBrand = (RelativeLayout) mRootView.findViewById(R.id.rlBrand);
		RelativeLayout rlModel = (RelativeLayout) mRootView.findViewById(R.id.rlModel);
		LinearLayout rlCoachwork = (LinearLayout) mRootView.findViewById(R.id.rlCoachwork);
		LinearLayout rlFuel = (LinearLayout) mRootView.findViewById(R.id.rlFuel);
		RelativeLayout rlMileage = (RelativeLayout) mRootView.findViewById(R.id.rlMileage);
		LinearLayout rlGearbox = (LinearLayout) mRootView.findViewById(R.id.rlGearbox);
		RelativeLayout rlDisplacement = (RelativeLayout) mRootView.findViewById(R.id.rlDisplacement);
		RelativeLayout rlPerformance = (RelativeLayout) mRootView.findViewById(R.id.rlPerformance);
		RelativeLayout rlColor = (RelativeLayout) mRootView.findViewById(R.id.rlColor);
		RelativeLayout rlDoors = (RelativeLayout) mRootView.findViewById(R.id.rlDoors);
		RelativeLayout rlSeats = (RelativeLayout) mRootView.findViewById(R.id.rlSeats);
		// The retry row sits inside the no-connection include, which showNoConnection reveals
		// after a failed search params load.
		LinearLayout rlRefresh = (LinearLayout) mRootView.findViewById(R.id.incNoConnection).findViewById(R.id.llRefresh);

		rlRefresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resends each queued failed request.
				refresh();
			}
		});

		LinearLayout llSearchButton = (LinearLayout) mRootView.findViewById(R.id.llSearchButton);
		RelativeLayout rlFullSearchButton = (RelativeLayout) mRootView.findViewById(R.id.rlFullSearchButton);
		// Toggles the extended block and logs an analytics event for the direction chosen,
		// collapse or expand, before changing it.
		rlFullSearchButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mFullSearchOpened) {
					AutoApplication.getInstance().sendEvent(R.string.analytics_search_view_category, R.string.analytics_list_item_click_action, R.string.analytics_search_view_label_abbreviate_click);
					hideFullSeach();
				} else {
					AutoApplication.getInstance().sendEvent(R.string.analytics_search_view_category, R.string.analytics_list_item_click_action, R.string.analytics_search_view_label_extended_click);
					showFullSeach();
				}
			}
		});

		// Logs the form submission and the stored market, then launches the search.
		llSearchButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_search_view_category, R.string.analytics_button_click_action, R.string.analytics_search_view_label_send_form_click);
				Preferences preferences = new Preferences(getActivity());
				AutoApplication.getInstance().sendEvent(R.string.analytics_search_view_category, R.string.analytics_market_action, preferences.getMarket());
				searchButtonClick();
			}
		});

		// Each picker row logs a click event and opens its dialog. The answer comes back through
		// onDialogItemClick, which updates the label and mSelectParams.
		rlBrand.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_search_view_category, R.string.analytics_picker_click_action, R.string.analytics_search_view_label_brand_click);
				showBrandDialog();
			}
		});

		// The model row opens a dialog only when a brand is chosen; otherwise showModelDialog
		// shows a toast.
		rlModel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_search_view_category, R.string.analytics_picker_click_action, R.string.analytics_search_view_label_model_click);
				showModelDialog();
			}
		});

		// With a brand chosen, the coachwork picker's content depends on whether a model is chosen
		// too.
		rlCoachwork.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_search_view_category, R.string.analytics_picker_click_action, R.string.analytics_search_view_label_body_click);
				showCoachworkDialog();
			}
		});

		rlFuel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_search_view_category, R.string.analytics_picker_click_action, R.string.analytics_search_view_label_fuel_click);
				showFuelDialog();
			}
		});

		rlMileage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_search_view_category, R.string.analytics_picker_click_action, R.string.analytics_search_view_label_mileage_click);
				showMileageDialog();
			}
		});

		rlGearbox.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_search_view_category, R.string.analytics_picker_click_action, R.string.analytics_search_view_label_transmission_click);
				showGearboxDialog();
			}
		});

		rlDisplacement.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_search_view_category, R.string.analytics_picker_click_action, R.string.analytics_search_view_label_engine_click);
				showDisplacementDialog();
			}
		});

		rlPerformance.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_search_view_category, R.string.analytics_picker_click_action, R.string.analytics_search_view_label_performance_click);
				showPerformanceDialog();
			}
		});

		rlColor.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_search_view_category, R.string.analytics_picker_click_action, R.string.analytics_search_view_label_color_click);
				showColorDialog();
			}
		});

		rlDoors.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_search_view_category, R.string.analytics_picker_click_action, R.string.analytics_search_view_label_door_click);
				showDoorsDialog();
			}
		});

		rlSeats.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_search_view_category, R.string.analytics_picker_click_action, R.string.analytics_search_view_label_seat_click);
				showSeatsDialog();
			}
		});
		// Checkbox rows are wired last. Their listeners write into mSelectParams and request a
		// fresh count.
		setFullSearchView();
	}

	/**
	 * Shows the seat picker. Like every picker here, it reuses the DIALOG_ITEMS tag and passes a
	 * title that onDialogItemClick compares to find which picker answered, so the titles here and
	 * there must stay in step.
	 */
	private void showSeatsDialog() {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		// Any picker still shown under the shared tag is removed in the same transaction that
		// shows the new one.
		Fragment prev = getFragmentManager().findFragmentByTag(DIALOG_ITEMS);
		if (prev != null) {
			transaction.remove(prev);
		}
		// The back stack entry lets the back key dismiss the dialog by undoing the transaction.
		transaction.addToBackStack(null);
		CharSequence[] items = getSeatsNames();
		String title;
		Lang lang = LangSingleton.getInstance().getLang();
		if (lang != null) {
			title = lang.getSearchSeats();
		} else {
			// Resource title used when no language texts are loaded. onDialogItemClick accepts
			// either this or the language title.
			title = getString(R.string.search_seats);
		}
		DialogFragment newFragment = ItemsDialogFragment.newInstance(title, items);
		// The target fragment is how ItemsDialogFragment finds this listener for its item click
		// callback.
		newFragment.setTargetFragment(mFragment, 0);
		newFragment.show(transaction, DIALOG_ITEMS);

	}

	/**
	 * Item list for the seat picker: a leading no-filter entry at index 0, then each seat title in
	 * list order. A picked index i therefore maps to seat i - 1, so a pick of 1 selects the first
	 * seat. Every names builder below uses the same layout.
	 */
	private CharSequence[] getSeatsNames() {
		ArrayList<String> names = new ArrayList<>();

		Lang lang = LangSingleton.getInstance().getLang();
		if (lang != null) {
			names.add(lang.getSearchDoesntMatter());
		} else {
			names.add(getString(R.string.search_not_selected));
		}
		// Reads mSearchParams, which must already be loaded for this loop to run.
		for (Seat seat : mSearchParams.getSeats()) {
			names.add(seat.getTitle());
		}
		return names.toArray(new CharSequence[names.size()]);
	}

	/**
	 * Shows the door picker, with the same shared tag, back stack entry and title-based matching
	 * as the seat picker.
	 */
	private void showDoorsDialog() {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag(DIALOG_ITEMS);
		if (prev != null) {
			transaction.remove(prev);
		}
		transaction.addToBackStack(null);
		CharSequence[] items = getDoorsNames();
		String title;
		Lang lang = LangSingleton.getInstance().getLang();
		if (lang != null) {
			title = lang.getSearchDoors();
		} else {
			title = getString(R.string.search_doors);
		}
		DialogFragment newFragment = ItemsDialogFragment.newInstance(title, items);
		newFragment.setTargetFragment(mFragment, 0);
		newFragment.show(transaction, DIALOG_ITEMS);

	}

	/**
	 * Door names with the no-filter entry first, so a pick of 2 selects door entry 1.
	 */
	private CharSequence[] getDoorsNames() {
		ArrayList<String> names = new ArrayList<>();
		Lang lang = LangSingleton.getInstance().getLang();
		if (lang != null) {
			names.add(lang.getSearchDoesntMatter());
		} else {
			names.add(getString(R.string.search_not_selected));
		}
		for (Door door : mSearchParams.getDoors()) {
			names.add(door.getTitle());
		}
		return names.toArray(new CharSequence[names.size()]);
	}

	/**
	 * Resends every request that onApiCallFail queued, emptying the queue as it goes. A retry that
	 * fails again is put back by onApiCallFail, ready for the next tap.
	 */
	private void refresh() {
		setActionBarProgress(true);
		// poll removes each request before it is resent, so the loop always ends once the queue is
		// empty, whatever the calls do later.
		while (!mFailedRequest.isEmpty()) {
			mRequestManager.executeRequest(mFailedRequest.poll(), this);
		}
	}

	/**
	 * Wires the equipment checkboxes of the extended search. A row click flips its checkbox, and
	 * the checkbox's listener then logs the event, colours the label as selected or unselected,
	 * stores the flag in mSelectParams and requests a new count.
	 */
	private void setFullSearchView() {
		RelativeLayout rlDemonstration = (RelativeLayout) mRootView.findViewById(R.id.rlDemonstration);
		RelativeLayout rlNewAdditions = (RelativeLayout) mRootView.findViewById(R.id.rlNewAdditions);
		RelativeLayout rlPowerWindows = (RelativeLayout) mRootView.findViewById(R.id.rlPowerWindows);
		RelativeLayout rlEsp = (RelativeLayout) mRootView.findViewById(R.id.rlEsp);
		RelativeLayout rlPowerSeats = (RelativeLayout) mRootView.findViewById(R.id.rlPowerSeats);

		RelativeLayout rlDph = (RelativeLayout) mRootView.findViewById(R.id.rlDph);
		RelativeLayout rl4x4 = (RelativeLayout) mRootView.findViewById(R.id.rl4x4);
		RelativeLayout rlNavigation = (RelativeLayout) mRootView.findViewById(R.id.rlNavigation);
		RelativeLayout rlAirCondition = (RelativeLayout) mRootView.findViewById(R.id.rlAirCondition);
		RelativeLayout rlAutoAirCondition = (RelativeLayout) mRootView.findViewById(R.id.rlAutoAirCondition);
		RelativeLayout rlParkAssistant = (RelativeLayout) mRootView.findViewById(R.id.rlParkAssistant);
		RelativeLayout rlTempomat = (RelativeLayout) mRootView.findViewById(R.id.rlTempomat);
		RelativeLayout rlXenon = (RelativeLayout) mRootView.findViewById(R.id.rlXenon);
		RelativeLayout rlHeatedSeats = (RelativeLayout) mRootView.findViewById(R.id.rlHeatedSeats);
		RelativeLayout rlLeatherSeats = (RelativeLayout) mRootView.findViewById(R.id.rlLeatherSeats);
		RelativeLayout rlHitch = (RelativeLayout) mRootView.findViewById(R.id.rlHitch);
		RelativeLayout rlRoofRack = (RelativeLayout) mRootView.findViewById(R.id.rlRoofRack);

		final CheckBox chbDemonstration = (CheckBox) mRootView.findViewById(R.id.chbDemonstration);
		final CheckBox chbNewAdditions = (CheckBox) mRootView.findViewById(R.id.chbNewAdditions);
		final CheckBox chbPowerWindows = (CheckBox) mRootView.findViewById(R.id.chbPowerWindows);
		final CheckBox chbEsp = (CheckBox) mRootView.findViewById(R.id.chbEsp);
		final CheckBox chbPowerSeats = (CheckBox) mRootView.findViewById(R.id.chbPowerSeats);

		final CheckBox chbDph = (CheckBox) mRootView.findViewById(R.id.chbDph);
		final CheckBox chb4x4 = (CheckBox) mRootView.findViewById(R.id.chb4x4);
		final CheckBox chbNavigation = (CheckBox) mRootView.findViewById(R.id.chbNavigation);
		final CheckBox chbAirCondition = (CheckBox) mRootView.findViewById(R.id.chbAirCondition);
		final CheckBox chbAutoAirCondition = (CheckBox) mRootView.findViewById(R.id.chbAutoAirCondition);
		final CheckBox chbParkAssistant = (CheckBox) mRootView.findViewById(R.id.chbParkAssistant);
		final CheckBox chbTempomat = (CheckBox) mRootView.findViewById(R.id.chbTempomat);
		final CheckBox chbXenon = (CheckBox) mRootView.findViewById(R.id.chbXenon);
		final CheckBox chbHeatedSeats = (CheckBox) mRootView.findViewById(R.id.chbHeatedSeats);
		final CheckBox chbLeatherSeats = (CheckBox) mRootView.findViewById(R.id.chbLeatherSeats);
		final CheckBox chbHitch = (CheckBox) mRootView.findViewById(R.id.chbHitch);
		final CheckBox chbRoofRack = (CheckBox) mRootView.findViewById(R.id.chbRoofRack);

		// A row click only flips the checkbox. All the work happens in the change listener, which
		// also runs when code calls setChecked with a new state, as resetCheckbox and setViews do.
		rlDph.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Inverting the current state makes the whole row behave like the box itself.
				chbDph.setChecked(!chbDph.isChecked());
			}
		});

		chbDph.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_search_view_category, R.string.analytics_checkbox_click_action, R.string.analytics_search_view_label_vat_click);
				RobotoTextView tvDph = (RobotoTextView) mRootView.findViewById(R.id.tvDph);
				if (isChecked) {
					tvDph.setTextColor(getResources().getColor(R.color.search_item_value));
				} else {
					tvDph.setTextColor(getResources().getColor(R.color.search_item_title));
				}
				// The VAT flag is stored as a boolean. Every other checkbox below stores 1 for
				// checked and 0 for unchecked.
				mSelectParams.setDph(isChecked);
				// Each change sends its own count request, so toggling three boxes in a row sends
				// three requests.
				getCarCount();
			}
		});

		rl4x4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				chb4x4.setChecked(!chb4x4.isChecked());
			}
		});

		chb4x4.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_search_view_category, R.string.analytics_checkbox_click_action, R.string.analytics_search_view_label_4x4_click);
				RobotoTextView tv4x4 = (RobotoTextView) mRootView.findViewById(R.id.tv4x4);
				if (isChecked) {
					tv4x4.setTextColor(getResources().getColor(R.color.search_item_value));
					// 4x4 drive is 1 when checked and 0 when cleared. setViews treats any non-zero
					// value as checked when it restores the form.
					mSelectParams.setDrive4x4(1);
				} else {
					tv4x4.setTextColor(getResources().getColor(R.color.search_item_title));
					mSelectParams.setDrive4x4(0);
				}
				getCarCount();
			}
		});

		rlNavigation.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				chbNavigation.setChecked(!chbNavigation.isChecked());
			}
		});

		chbNavigation.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_search_view_category, R.string.analytics_checkbox_click_action, R.string.analytics_search_view_label_navigation_click);
				RobotoTextView tvNavigation = (RobotoTextView) mRootView.findViewById(R.id.tvNavigation);
				if (isChecked) {
					tvNavigation.setTextColor(getResources().getColor(R.color.search_item_value));
					// Navigation follows the same 1 or 0 rule; setViews reads it back through
					// getNavigation.
					mSelectParams.setNavigation(1);
				} else {
					tvNavigation.setTextColor(getResources().getColor(R.color.search_item_title));
					mSelectParams.setNavigation(0);
				}
				getCarCount();
			}
		});

		rlAirCondition.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				chbAirCondition.setChecked(!chbAirCondition.isChecked());
			}
		});

		chbAirCondition.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_search_view_category, R.string.analytics_checkbox_click_action, R.string.analytics_search_view_label_aircon_click);
				RobotoTextView tvAirCondition = (RobotoTextView) mRootView.findViewById(R.id.tvAirCondition);
				if (isChecked) {
					tvAirCondition.setTextColor(getResources().getColor(R.color.search_item_value));
					// Air conditioning writes 1 or 0 and is restored through getAirCondition.
					mSelectParams.setAirCondition(1);
				} else {
					tvAirCondition.setTextColor(getResources().getColor(R.color.search_item_title));
					mSelectParams.setAirCondition(0);
				}
				getCarCount();
			}
		});

		rlAutoAirCondition.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				chbAutoAirCondition.setChecked(!chbAutoAirCondition.isChecked());
			}
		});

		chbAutoAirCondition.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_search_view_category, R.string.analytics_checkbox_click_action, R.string.analytics_search_view_label_auto_aitcon_click);
				RobotoTextView tvAutoAirCondition = (RobotoTextView) mRootView.findViewById(R.id.tvAutoAirCondition);
				if (isChecked) {
					tvAutoAirCondition.setTextColor(getResources().getColor(R.color.search_item_value));
					// The automatic air conditioning box writes its own flag, separate from plain
					// air conditioning, so both can be set at once.
					mSelectParams.setAutoAitCondition(1);
				} else {
					tvAutoAirCondition.setTextColor(getResources().getColor(R.color.search_item_title));
					mSelectParams.setAutoAitCondition(0);
				}
				getCarCount();
			}
		});

		rlParkAssistant.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				chbParkAssistant.setChecked(!chbParkAssistant.isChecked());
			}
		});

		chbParkAssistant.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_search_view_category, R.string.analytics_checkbox_click_action, R.string.analytics_search_view_label_park_assist_click);
				RobotoTextView tvParkAssistant = (RobotoTextView) mRootView.findViewById(R.id.tvParkAssistant);
				if (isChecked) {
					tvParkAssistant.setTextColor(getResources().getColor(R.color.search_item_value));
					// Park assistant writes 1 or 0 and is restored through getParkAssistant.
					mSelectParams.setParkAssistant(1);
				} else {
					tvParkAssistant.setTextColor(getResources().getColor(R.color.search_item_title));
					mSelectParams.setParkAssistant(0);
				}
				getCarCount();
			}
		});

		rlTempomat.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				chbTempomat.setChecked(!chbTempomat.isChecked());
			}
		});

		chbTempomat.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_search_view_category, R.string.analytics_checkbox_click_action, R.string.analytics_search_view_label_cruise_click);
				RobotoTextView tvTempomat = (RobotoTextView) mRootView.findViewById(R.id.tvTempomat);
				if (isChecked) {
					tvTempomat.setTextColor(getResources().getColor(R.color.search_item_value));
					// The tempomat box writes 1 or 0 and is restored through getTempomat.
					mSelectParams.setTempomat(1);
				} else {
					tvTempomat.setTextColor(getResources().getColor(R.color.search_item_title));
					mSelectParams.setTempomat(0);
				}
				getCarCount();
			}
		});

		rlXenon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				chbXenon.setChecked(!chbXenon.isChecked());
			}
		});

		chbXenon.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_search_view_category, R.string.analytics_checkbox_click_action, R.string.analytics_search_view_label_xenon_click);
				RobotoTextView tvXenon = (RobotoTextView) mRootView.findViewById(R.id.tvXenon);
				if (isChecked) {
					tvXenon.setTextColor(getResources().getColor(R.color.search_item_value));
					// Xenon writes 1 or 0 and is restored through getXenon.
					mSelectParams.setXenon(1);
				} else {
					tvXenon.setTextColor(getResources().getColor(R.color.search_item_title));
					mSelectParams.setXenon(0);
				}
				getCarCount();
			}
		});

		rlHeatedSeats.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				chbHeatedSeats.setChecked(!chbHeatedSeats.isChecked());
			}
		});

		chbHeatedSeats.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_search_view_category, R.string.analytics_checkbox_click_action, R.string.analytics_search_view_label_heated_click);
				RobotoTextView tvHeatedSeats = (RobotoTextView) mRootView.findViewById(R.id.tvHeatedSeats);
				if (isChecked) {
					tvHeatedSeats.setTextColor(getResources().getColor(R.color.search_item_value));
					// Heated seats write 1 or 0 and are restored through getHeatedSeats.
					mSelectParams.setHeatedSeats(1);
				} else {
					tvHeatedSeats.setTextColor(getResources().getColor(R.color.search_item_title));
					mSelectParams.setHeatedSeats(0);
				}
				getCarCount();
			}
		});

		rlLeatherSeats.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				chbLeatherSeats.setChecked(!chbLeatherSeats.isChecked());
			}
		});

		chbLeatherSeats.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_search_view_category, R.string.analytics_checkbox_click_action, R.string.analytics_search_view_label_leather_click);
				RobotoTextView tvLeatherSeats = (RobotoTextView) mRootView.findViewById(R.id.tvLeatherSeats);
				if (isChecked) {
					tvLeatherSeats.setTextColor(getResources().getColor(R.color.search_item_value));
					// Leather seats write 1 or 0 and are restored through getLeatherSeats.
					mSelectParams.setLeatherSeats(1);
				} else {
					tvLeatherSeats.setTextColor(getResources().getColor(R.color.search_item_title));
					mSelectParams.setLeatherSeats(0);
				}
				getCarCount();
			}
		});

		rlHitch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				chbHitch.setChecked(!chbHitch.isChecked());
			}
		});

		chbHitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_search_view_category, R.string.analytics_checkbox_click_action, R.string.analytics_search_view_label_hitch_click);
				RobotoTextView tvHitch = (RobotoTextView) mRootView.findViewById(R.id.tvHitch);
				if (isChecked) {
					tvHitch.setTextColor(getResources().getColor(R.color.search_item_value));
					// Hitch writes 1 or 0 and is restored through getHitch.
					mSelectParams.setHitch(1);
				} else {
					tvHitch.setTextColor(getResources().getColor(R.color.search_item_title));
					mSelectParams.setHitch(0);
				}
				getCarCount();
			}
		});

		rlRoofRack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				chbRoofRack.setChecked(!chbRoofRack.isChecked());
			}
		});

		chbRoofRack.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_search_view_category, R.string.analytics_checkbox_click_action, R.string.analytics_search_view_label_roof_carrier_click);
				RobotoTextView tvRoofRack = (RobotoTextView) mRootView.findViewById(R.id.tvRoofRack);
				if (isChecked) {
					tvRoofRack.setTextColor(getResources().getColor(R.color.search_item_value));
					// Roof rack writes 1 or 0 and is restored through getRoofRack.
					mSelectParams.setRoofRack(1);
				} else {
					tvRoofRack.setTextColor(getResources().getColor(R.color.search_item_title));
					mSelectParams.setRoofRack(0);
				}
				getCarCount();
			}
		});

		rlDemonstration.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				chbDemonstration.setChecked(!chbDemonstration.isChecked());
			}
		});

		chbDemonstration.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_search_view_category, R.string.analytics_checkbox_click_action, R.string.analytics_search_view_label_demonstration_click);
				RobotoTextView tvDemonstration = (RobotoTextView) mRootView.findViewById(R.id.tvDemonstration);
				if (isChecked) {
					tvDemonstration.setTextColor(getResources().getColor(R.color.search_item_value));
					// The demonstration box writes the demo flag, which setViews reads back
					// through getDemo.
					mSelectParams.setDemo(1);
				} else {
					tvDemonstration.setTextColor(getResources().getColor(R.color.search_item_title));
					mSelectParams.setDemo(0);
				}
				getCarCount();
			}
		});

		rlNewAdditions.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				chbNewAdditions.setChecked(!chbNewAdditions.isChecked());
			}
		});

		chbNewAdditions.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_search_view_category, R.string.analytics_checkbox_click_action, R.string.analytics_search_view_label_new_additions_click);
				RobotoTextView tvNewAdditions = (RobotoTextView) mRootView.findViewById(R.id.tvNewAdditions);
				if (isChecked) {
					tvNewAdditions.setTextColor(getResources().getColor(R.color.search_item_value));
					// The new additions box writes the new cars flag, which setViews reads back
					// through getNewCars.
					mSelectParams.setNewCars(1);
				} else {
					tvNewAdditions.setTextColor(getResources().getColor(R.color.search_item_title));
					mSelectParams.setNewCars(0);
				}
				getCarCount();
			}
		});

		rlPowerWindows.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				chbPowerWindows.setChecked(!chbPowerWindows.isChecked());
			}
		});

		chbPowerWindows.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_search_view_category, R.string.analytics_checkbox_click_action, R.string.analytics_search_view_label_power_windows_click);
				RobotoTextView tvPowerWindows = (RobotoTextView) mRootView.findViewById(R.id.tvPowerWindows);
				if (isChecked) {
					tvPowerWindows.setTextColor(getResources().getColor(R.color.search_item_value));
					// The power windows box writes the el windows flag, which setViews reads back
					// through getElWindows.
					mSelectParams.setElWindows(1);
				} else {
					tvPowerWindows.setTextColor(getResources().getColor(R.color.search_item_title));
					mSelectParams.setElWindows(0);
				}
				getCarCount();
			}
		});

		rlEsp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				chbEsp.setChecked(!chbEsp.isChecked());
			}
		});

		chbEsp.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_search_view_category, R.string.analytics_checkbox_click_action, R.string.analytics_search_view_label_esp_click);
				RobotoTextView tvEsp = (RobotoTextView) mRootView.findViewById(R.id.tvEsp);
				if (isChecked) {
					tvEsp.setTextColor(getResources().getColor(R.color.search_item_value));
					// ESP writes 1 or 0 and is restored through getEsp.
					mSelectParams.setEsp(1);
				} else {
					tvEsp.setTextColor(getResources().getColor(R.color.search_item_title));
					mSelectParams.setEsp(0);
				}
				getCarCount();
			}
		});

		rlPowerSeats.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				chbPowerSeats.setChecked(!chbPowerSeats.isChecked());
			}
		});

		chbPowerSeats.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_search_view_category, R.string.analytics_checkbox_click_action, R.string.analytics_search_view_label_power_seats_click);
				RobotoTextView tvPowerSeats = (RobotoTextView) mRootView.findViewById(R.id.tvPowerSeats);
				if (isChecked) {
					tvPowerSeats.setTextColor(getResources().getColor(R.color.search_item_value));
					// The power seats box writes the el seats flag, which setViews reads back
					// through getElSeats.
					mSelectParams.setElSeats(1);
				} else {
					tvPowerSeats.setTextColor(getResources().getColor(R.color.search_item_title));
					mSelectParams.setElSeats(0);
				}
				getCarCount();
			}
		});
	}

	/**
	 * Shows the performance picker. Its title, from the language texts or from resources, is what
	 * onDialogItemClick uses to route the answer to the performance branch.
	 */
	private void showPerformanceDialog() {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag(DIALOG_ITEMS);
		if (prev != null) {
			transaction.remove(prev);
		}
		transaction.addToBackStack(null);
		CharSequence[] items = getPerformanceNames();
		String title;
		Lang lang = LangSingleton.getInstance().getLang();
		if (lang != null) {
			title = lang.getPerformanceTitle();
		} else {
			title = getString(R.string.search_performance);
		}
		DialogFragment newFragment = ItemsDialogFragment.newInstance(title, items);
		newFragment.setTargetFragment(mFragment, 0);
		newFragment.show(transaction, DIALOG_ITEMS);
	}

	/**
	 * Performance names with the no-filter entry first; a pick of i selects performance entry i -
	 * 1.
	 */
	private CharSequence[] getPerformanceNames() {
		ArrayList<String> names = new ArrayList<>();
		Lang lang = LangSingleton.getInstance().getLang();
		if (lang != null) {
			names.add(lang.getSearchDoesntMatter());
		} else {
			names.add(getString(R.string.search_not_selected));
		}
		for (Performance performance : mSearchParams.getPerformance()) {
			names.add(performance.getTitle());
		}
		return names.toArray(new CharSequence[names.size()]);
	}

	/**
	 * Shows the displacement picker, routed back by its title in the same way.
	 */
	private void showDisplacementDialog() {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag(DIALOG_ITEMS);
		if (prev != null) {
			transaction.remove(prev);
		}
		transaction.addToBackStack(null);
		CharSequence[] items = getDisplacementNames();
		String title;
		Lang lang = LangSingleton.getInstance().getLang();
		if (lang != null) {
			title = lang.getDisplacementTitle();
		} else {
			title = getString(R.string.search_displacement);
		}
		DialogFragment newFragment = ItemsDialogFragment.newInstance(title, items);
		newFragment.setTargetFragment(mFragment, 0);
		newFragment.show(transaction, DIALOG_ITEMS);

	}

	/**
	 * Displacement names with the no-filter entry first; a pick of 3 selects displacement entry 2.
	 */
	private CharSequence[] getDisplacementNames() {
		ArrayList<String> names = new ArrayList<>();
		Lang lang = LangSingleton.getInstance().getLang();
		if (lang != null) {
			names.add(lang.getSearchDoesntMatter());
		} else {
			names.add(getString(R.string.search_not_selected));
		}
		for (Displacement displacement : mSearchParams.getDisplacement()) {
			names.add(displacement.getTitle());
		}
		return names.toArray(new CharSequence[names.size()]);
	}

	/**
	 * Shows the mileage picker, routed back by its title in the same way.
	 */
	private void showMileageDialog() {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag(DIALOG_ITEMS);
		if (prev != null) {
			transaction.remove(prev);
		}
		transaction.addToBackStack(null);
		CharSequence[] items = getMileageNames();
		String title;
		Lang lang = LangSingleton.getInstance().getLang();
		if (lang != null) {
			title = lang.getMileageTitle();
		} else {
			title = getString(R.string.search_mileage);
		}
		DialogFragment newFragment = ItemsDialogFragment.newInstance(title, items);
		newFragment.setTargetFragment(mFragment, 0);
		newFragment.show(transaction, DIALOG_ITEMS);

	}

	/**
	 * Mileage names with the no-filter entry first; index i maps to mileage entry i - 1.
	 */
	private CharSequence[] getMileageNames() {
		ArrayList<String> names = new ArrayList<>();

		Lang lang = LangSingleton.getInstance().getLang();
		if (lang != null) {
			names.add(lang.getSearchDoesntMatter());
		} else {
			names.add(getString(R.string.search_not_selected));
		}
		for (Mileage mileage : mSearchParams.getMileage()) {
			names.add(mileage.getTitle());
		}
		return names.toArray(new CharSequence[names.size()]);
	}

	/**
	 * Shows the gearbox picker, routed back by its title in the same way.
	 */
	private void showGearboxDialog() {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag(DIALOG_ITEMS);
		if (prev != null) {
			transaction.remove(prev);
		}
		transaction.addToBackStack(null);
		CharSequence[] items = getGearboxNames();
		String title;
		Lang lang = LangSingleton.getInstance().getLang();
		if (lang != null) {
			title = lang.getGearboxTitle();
		} else {
			title = getString(R.string.search_gearbox);
		}
		DialogFragment newFragment = ItemsDialogFragment.newInstance(title, items);
		newFragment.setTargetFragment(mFragment, 0);
		newFragment.show(transaction, DIALOG_ITEMS);

	}

	/**
	 * Gearbox entries supply names through getName rather than getTitle; the no-filter entry still
	 * comes first.
	 */
	private CharSequence[] getGearboxNames() {
		ArrayList<String> names = new ArrayList<>();
		Lang lang = LangSingleton.getInstance().getLang();
		if (lang != null) {
			names.add(lang.getSearchDoesntMatter());
		} else {
			names.add(getString(R.string.search_not_selected));
		}
		for (Gearbox gearbox : mSearchParams.getGearboxes()) {
			names.add(gearbox.getName());
		}
		return names.toArray(new CharSequence[names.size()]);
	}

	/**
	 * Shows the colour picker, routed back by its title in the same way.
	 */
	private void showColorDialog() {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag(DIALOG_ITEMS);
		if (prev != null) {
			transaction.remove(prev);
		}
		transaction.addToBackStack(null);
		CharSequence[] items = getColorNames();
		String title;
		Lang lang = LangSingleton.getInstance().getLang();
		if (lang != null) {
			title = lang.getColorTitle();
		} else {
			title = getString(R.string.search_color);
		}
		DialogFragment newFragment = ItemsDialogFragment.newInstance(title, items);
		newFragment.setTargetFragment(mFragment, 0);
		newFragment.show(transaction, DIALOG_ITEMS);

	}

	/**
	 * Colour names with the no-filter entry first; a pick of 1 selects the first colour.
	 */
	private CharSequence[] getColorNames() {
		ArrayList<String> names = new ArrayList<>();
		Lang lang = LangSingleton.getInstance().getLang();
		if (lang != null) {
			names.add(lang.getSearchDoesntMatter());
		} else {
			names.add(getString(R.string.search_not_selected));
		}
		for (CarColor color : mSearchParams.getColors()) {
			names.add(color.getName());
		}
		return names.toArray(new CharSequence[names.size()]);
	}

	/**
	 * Opens the extended search block: the block becomes visible, the spacer under the toggle is
	 * removed and the arrow points up. The flag is updated so that renderViews can reapply the
	 * state on the next view hierarchy.
	 */
	private void showFullSeach() {
		Logcat.e("OPEN");
		ImageView ivFullSearchArrow = (ImageView) mRootView.findViewById(R.id.ivFullSearchArrow);
		LinearLayout llFullSearch = (LinearLayout) mRootView.findViewById(R.id.llFullSearch);
		View vFullSearchSpace = mRootView.findViewById(R.id.vFullSearchSpace);
		llFullSearch.setVisibility(View.VISIBLE);
		// The spacer is GONE while the block is open but only INVISIBLE while it is closed, so it
		// keeps its space only in the closed state.
		vFullSearchSpace.setVisibility(View.GONE);
		ivFullSearchArrow.setImageResource(R.drawable.icn_global_arrow_up);
		mFullSearchOpened = true;
	}

	/**
	 * Closes the extended block and points the arrow down. The flag is cleared so that a rebuilt
	 * view also starts closed.
	 */
	private void hideFullSeach() {
		ImageView ivFullSearchArrow = (ImageView) mRootView.findViewById(R.id.ivFullSearchArrow);
		LinearLayout llFullSearch = (LinearLayout) mRootView.findViewById(R.id.llFullSearch);
		View vFullSearchSpace = mRootView.findViewById(R.id.vFullSearchSpace);
		llFullSearch.setVisibility(View.GONE);
		vFullSearchSpace.setVisibility(View.INVISIBLE);
		ivFullSearchArrow.setImageResource(R.drawable.icn_global_arrow_down);
		mFullSearchOpened = false;
	}

	/**
	 * Builds both range bars from the loaded option lists and installs their listeners. While the
	 * user drags, only the label text changes; on release, the chosen range is written into
	 * mSelectParams and a count is requested. The old bars are removed first, so repeated calls
	 * leave exactly one bar in each container.
	 */
	private void setSeekBars() {
		LinearLayout llPriceBar = (LinearLayout) mRootView.findViewById(R.id.llPriceBar);
		LinearLayout llYearBar = (LinearLayout) mRootView.findViewById(R.id.llYearBar);
		llPriceBar.removeAllViews();
		llYearBar.removeAllViews();

		// A range of 0 to size gives one position per price entry plus position 0 for no bound.
		// With 8 prices, the bar runs from 0 to 8.
		mPriceSeekBar = new RangeSeekBar<Integer>(0, mSearchParams.getPrice().size(), getActivity());
		mPriceSeekBar.setOnRangeSeekBarChangingListener(new OnRangeSeekBarChangingListener<Integer>() {

			@Override
			public void onRangeSeekBarValuesChanging(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
				// Dragging updates only the text; no request is sent until the thumbs are
				// released.
				setPriceText(minValue, maxValue);
			}
		});
		mPriceSeekBar.setOnRangeSeekBarChangeListener(new OnRangeSeekBarChangeListener<Integer>() {
			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_search_view_category, R.string.analytics_slider_click_action, R.string.analytics_search_view_label_price_click);
				// Position 0 becomes a Price of 0, meaning no lower bound. Position p selects
				// entry p - 1, so p = 3 selects the third price.
				if (minValue == 0) {
					mSelectParams.setMinPrice(new Price(0));
				} else {
					mSelectParams.setMinPrice(mSearchParams.getPrice().get(minValue - 1));
				}

				// The max thumb maps the same way. At the top position it selects the last price
				// entry: with 8 prices, position 8 selects entry 7.
				if (maxValue == 0) {
					mSelectParams.setMaxPrice(new Price(0));
				} else {
					mSelectParams.setMaxPrice(mSearchParams.getPrice().get(maxValue - 1));
				}
				getCarCount();
			}
		});

		// The label starts at the full range, 0 to size, which reads as no bound up to the title
		// of the last price.
		setPriceText(0, mSearchParams.getPrice().size());
		llPriceBar.addView(mPriceSeekBar);

		// The year bar uses the year list with the same mapping, running from 0 to the number of
		// years.
		mYearSeekBar = new RangeSeekBar<Integer>(0, mSearchParams.getYear().size(), getActivity());
		mYearSeekBar.setOnRangeSeekBarChangingListener(new OnRangeSeekBarChangingListener<Integer>() {

			@Override
			public void onRangeSeekBarValuesChanging(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
				setYearText(minValue, maxValue);
			}
		});

		mYearSeekBar.setOnRangeSeekBarChangeListener(new OnRangeSeekBarChangeListener<Integer>() {
			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_search_view_category, R.string.analytics_slider_click_action, R.string.analytics_search_view_label_year_click);
				// Position 0 stores a CarYear of 0 as no lower bound, and position p stores year
				// entry p - 1.
				if (minValue == 0) {
					mSelectParams.setMinYear(new CarYear(0));
				} else {
					mSelectParams.setMinYear(mSearchParams.getYear().get(minValue - 1));
				}

				if (maxValue == 0) {
					mSelectParams.setMaxYear(new CarYear(0));
				} else {
					mSelectParams.setMaxYear(mSearchParams.getYear().get(maxValue - 1));
				}
				getCarCount();
			}
		});

		// The year label starts at the full range, like the price label.
		setYearText(0, mSearchParams.getYear().size());
		llYearBar.addView(mYearSeekBar);
	}

	/**
	 * Writes the price label as min - max. Position 0 shows the no-filter text, and any other
	 * position p shows the title of price entry p - 1. If the third price is titled T, positions 0
	 * and 3 give the no-filter text, a dash and T.
	 */
	private void setPriceText(Integer minValue, Integer maxValue) {
		TextView tvPrice = (TextView) mRootView.findViewById(R.id.tvPrice);
		String minPrice;
		if (minValue == 0) {
			Lang lang = LangSingleton.getInstance().getLang();
			if (lang != null) {
				// Parentheses are removed from the no-filter text, so a text such as (any) reads
				// any inside the range label.
				String notSelected = lang.getSearchDoesntMatter().replace("(", "").replace(")", "");
				minPrice = notSelected;
			} else {
				String notSelected = getString(R.string.search_not_selected).replace("(", "").replace(")", "");
				minPrice = notSelected;
			}
		} else {
			// Expects minValue to lie within 1 to size here, as the bar's range guarantees.
			minPrice = mSearchParams.getPrice().get(minValue - 1).getTitle();
		}

		String maxPrice;
		if (maxValue == 0) {
			Lang lang = LangSingleton.getInstance().getLang();
			if (lang != null) {
				String notSelected = lang.getSearchDoesntMatter().replace("(", "").replace(")", "");
				maxPrice = notSelected;
			} else {
				String notSelected = getString(R.string.search_not_selected).replace("(", "").replace(")", "");
				maxPrice = notSelected;
			}
		} else {
			maxPrice = mSearchParams.getPrice().get(maxValue - 1).getTitle();
		}

		tvPrice.setText(minPrice + " - " + maxPrice);
	}

	/**
	 * Writes the year label with the same rules as the price label, using the year list.
	 */
	private void setYearText(Integer minValue, Integer maxValue) {
		TextView tvYear = (TextView) mRootView.findViewById(R.id.tvYear);

		String minYear;
		if (minValue == 0) {
			Lang lang = LangSingleton.getInstance().getLang();
			if (lang != null) {
				String notSelected = lang.getSearchDoesntMatter().replace("(", "").replace(")", "");
				minYear = notSelected;
			} else {
				String notSelected = getString(R.string.search_not_selected).replace("(", "").replace(")", "");
				minYear = notSelected;
			}
		} else {
			minYear = mSearchParams.getYear().get(minValue - 1).getTitle();
		}

		String maxYear;
		if (maxValue == 0) {
			Lang lang = LangSingleton.getInstance().getLang();
			if (lang != null) {
				String notSelected = lang.getSearchDoesntMatter().replace("(", "").replace(")", "");
				maxYear = notSelected;
			} else {
				String notSelected = getString(R.string.search_not_selected).replace("(", "").replace(")", "");
				maxYear = notSelected;
			}
		} else {
			maxYear = mSearchParams.getYear().get(maxValue - 1).getTitle();
		}
		tvYear.setText(minYear + " - " + maxYear);
	}

	/**
	 * Fills any open bounds of the year and price range, then launches the result screen with the
	 * selection and the sort options from the search params.
	 */
	private void searchButtonClick() {
		// Must run before the selection goes into the intent, so the result screen always receives
		// both bounds of each range.
		setYearPrice();
		Intent intent = new Intent(getActivity(), CarListDetailLargeActivity.class);
		intent.putExtra(CONTENT_TYPE, ContentType.SEARCH_RESULT);
		intent.putExtra(SEARCH_PARAMS, mSelectParams);
		intent.putExtra(SEARCH_SORT, mSearchParams.getSort());
		getActivity().startActivityForResult(intent, SEARCH_CODE);

	}

	/**
	 * Replaces only null bounds. A null min becomes 0 and a null max becomes the last list entry,
	 * so bars the user never touched mean the full range. Bounds already set, including an
	 * explicit 0, are kept. Expects non-empty year and price lists.
	 */
	private void setYearPrice() {
		if (mSelectParams.getMinYear() == null) {
			mSelectParams.setMinYear(new CarYear(0));
		}

		if (mSelectParams.getMaxYear() == null) {
			mSelectParams.setMaxYear(mSearchParams.getYear().get(mSearchParams.getYear().size() - 1));
		}

		if (mSelectParams.getMinPrice() == null) {
			mSelectParams.setMinPrice(new Price(0));
		}

		if (mSelectParams.getMaxPrice() == null) {
			mSelectParams.setMaxPrice(mSearchParams.getPrice().get(mSearchParams.getPrice().size() - 1));
		}
	}

	/**
	 * Shows the fuel picker, routed back to the fuel branch of onDialogItemClick by its title.
	 */
	private void showFuelDialog() {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag(DIALOG_ITEMS);
		if (prev != null) {
			transaction.remove(prev);
		}
		transaction.addToBackStack(null);
		CharSequence[] items = getFuelNames();
		String title;
		Lang lang = LangSingleton.getInstance().getLang();
		if (lang != null) {
			title = lang.getFuelTitle();
		} else {
			title = getString(R.string.search_fuel);
		}
		DialogFragment newFragment = ItemsDialogFragment.newInstance(title, items);
		newFragment.setTargetFragment(mFragment, 0);
		newFragment.show(transaction, DIALOG_ITEMS);

	}

	/**
	 * Chooses the coachwork options by how specific the selection is: a chosen model offers its
	 * own coachworks, a brand alone offers the merged list across its models, and no brand offers
	 * the full list. onDialogItemClick makes the same three-way choice, so the picked index is
	 * read from the list the dialog showed.
	 */
	private void showCoachworkDialog() {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag(DIALOG_ITEMS);
		if (prev != null) {
			transaction.remove(prev);
		}
		transaction.addToBackStack(null);
		CharSequence[] items;
		if (mSelectBrand != null) {
			if (mSelectModel != null) {
				items = getModelCoachworkNames();
			} else {
				items = getBrandCoachworkNames();
			}
		} else {
			items = getAllCoachworkNames();
		}
		String title;
		Lang lang = LangSingleton.getInstance().getLang();
		if (lang != null) {
			title = lang.getCoachworkTitle();
		} else {
			title = getString(R.string.search_coachwork);
		}
		DialogFragment newFragment = ItemsDialogFragment.newInstance(title, items);
		newFragment.setTargetFragment(mFragment, 0);
		newFragment.show(transaction, DIALOG_ITEMS);

	}

	/**
	 * Without a brand there are no models to offer, so a toast is shown instead of a dialog.
	 */
	private void showModelDialog() {
		if (mSelectBrand != null) {
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			Fragment prev = getFragmentManager().findFragmentByTag(DIALOG_ITEMS);
			if (prev != null) {
				transaction.remove(prev);
			}
			transaction.addToBackStack(null);
			CharSequence[] items = getModelNames();
			String title;
			Lang lang = LangSingleton.getInstance().getLang();
			if (lang != null) {
				title = lang.getModelTitle();
			} else {
				title = getString(R.string.search_model);
			}
			DialogFragment newFragment = ItemsDialogFragment.newInstance(title, items);
			newFragment.setTargetFragment(mFragment, 0);
			newFragment.show(transaction, DIALOG_ITEMS);
		} else {
			Toast.makeText(getActivity(), getString(R.string.search_missing_model), Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Shows the brand picker. Picking a brand in it also resets the model and coachwork in
	 * onDialogItemClick.
	 */
	private void showBrandDialog() {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag(DIALOG_ITEMS);
		if (prev != null) {
			transaction.remove(prev);
		}
		transaction.addToBackStack(null);
		CharSequence[] items = getBrandNames();
		String title;
		Lang lang = LangSingleton.getInstance().getLang();
		if (lang != null) {
			title = lang.getBrandTitle();
		} else {
			title = getString(R.string.search_brand);
		}
		DialogFragment newFragment = ItemsDialogFragment.newInstance(title, items);
		newFragment.setTargetFragment(mFragment, 0);
		newFragment.show(transaction, DIALOG_ITEMS);
	}

	/**
	 * Brand names with the no-filter entry first; a pick of i selects brand entry i - 1 from
	 * mSearchParams.
	 */
	private CharSequence[] getBrandNames() {
		ArrayList<String> names = new ArrayList<>();
		Lang lang = LangSingleton.getInstance().getLang();
		if (lang != null) {
			names.add(lang.getSearchDoesntMatter());
		} else {
			names.add(getString(R.string.search_not_selected));
		}
		for (Brand brand : mSearchParams.getBrands()) {
			names.add(brand.getTitle());
		}
		return names.toArray(new CharSequence[names.size()]);
	}

	/**
	 * Model names come from the chosen brand, which showModelDialog checks before calling this.
	 */
	private CharSequence[] getModelNames() {
		ArrayList<String> names = new ArrayList<>();
		Lang lang = LangSingleton.getInstance().getLang();
		if (lang != null) {
			names.add(lang.getSearchDoesntMatter());
		} else {
			names.add(getString(R.string.search_not_selected));
		}
		for (Model model : mSelectBrand.getModels()) {
			names.add(model.getTitle());
		}
		return names.toArray(new CharSequence[names.size()]);
	}

	/**
	 * Coachworks of the chosen model, in the model's own order, so index i - 1 of the reply maps
	 * straight back to this list.
	 */
	private CharSequence[] getModelCoachworkNames() {
		ArrayList<String> names = new ArrayList<>();
		Lang lang = LangSingleton.getInstance().getLang();
		if (lang != null) {
			names.add(lang.getSearchDoesntMatter());
		} else {
			names.add(getString(R.string.search_not_selected));
		}
		for (Coachwork coachwork : mSelectModel.getCoachworks()) {
			names.add(coachwork.getName());
		}
		return names.toArray(new CharSequence[names.size()]);
	}

	/**
	 * Merges the coachworks of all the brand's models, keeping the first of each name. With models
	 * offering A, B and B, C, the list reads no-filter, A, B, C. The kept objects go to
	 * mCoachworks in the same order, so a picked index i maps to mCoachworks entry i - 1.
	 */
	private CharSequence[] getBrandCoachworkNames() {
		mCoachworks = new ArrayList<>();
		ArrayList<String> names = new ArrayList<>();
		Lang lang = LangSingleton.getInstance().getLang();
		if (lang != null) {
			names.add(lang.getSearchDoesntMatter());
		} else {
			names.add(getString(R.string.search_not_selected));
		}
		for (Model model : mSelectBrand.getModels()) {
			for (Coachwork coachwork : model.getCoachworks()) {
				// Duplicates are detected by name, not by id, so two coachworks with the same name
				// but different ids collapse into the first one found.
				if (!names.contains(coachwork.getName())) {
					names.add(coachwork.getName());
					mCoachworks.add(coachwork);
				}
			}
		}

		return names.toArray(new CharSequence[names.size()]);
	}

	/**
	 * The full coachwork list from the search params, used when no brand is chosen.
	 */
	private CharSequence[] getAllCoachworkNames() {
		ArrayList<String> names = new ArrayList<>();
		Lang lang = LangSingleton.getInstance().getLang();
		if (lang != null) {
			names.add(lang.getSearchDoesntMatter());
		} else {
			names.add(getString(R.string.search_not_selected));
		}
		for (Coachwork coachwork : mSearchParams.getCoachwork()) {
			names.add(coachwork.getName());
		}
		return names.toArray(new CharSequence[names.size()]);
	}

	/**
	 * Fuel names with the no-filter entry first, built the same way as the other lists.
	 */
	private CharSequence[] getFuelNames() {
		ArrayList<String> names = new ArrayList<>();

		Lang lang = LangSingleton.getInstance().getLang();
		if (lang != null) {
			names.add(lang.getSearchDoesntMatter());
		} else {
			names.add(getString(R.string.search_not_selected));
		}
		for (Fuel fuel : mSearchParams.getFuel()) {
			names.add(fuel.getName());
		}
		return names.toArray(new CharSequence[names.size()]);
	}

	/**
	 * Requests the segments and the search params; both replies are handled in onApiCallRespond.
	 */
	private void loadData() {
		loadSegments();
		SearchParamsRequest searchParamsRequest = new SearchParamsRequest();
		mRequestManager.executeRequest(searchParamsRequest, this);
	}

	/**
	 * Only the tile strip is refreshed. onActivityCreated calls this on its own for every return
	 * to already loaded content.
	 */
	private void loadSegments() {
		SegmentsRequest segmentsRequest = new SegmentsRequest();
		mRequestManager.executeRequest(segmentsRequest, this);

	}

	/**
	 * Clears the menu before inflating, so items from an earlier inflation are not repeated. It
	 * then renames the items from the language texts when they are loaded.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (menu != null) {
			menu.clear();
		}
		inflater.inflate(R.menu.menu_search, menu);
		Lang lang = LangSingleton.getInstance().getLang();
		if (lang != null) {
			menu.findItem(R.id.action_saved).setTitle(lang.getStoredSearchesTitle());
			menu.findItem(R.id.action_clear).setTitle(lang.getSearchMenuClear());
			menu.findItem(R.id.action_about).setTitle(lang.getTermsOfUseTitle());
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Saved searches and terms are shown in this fragment's place through the host activity,
		// which must be a MainLargeActivity for the cast to succeed; clear only resets the form.
		switch (item.getItemId()) {
			case R.id.action_saved:
				AutoApplication.getInstance().sendEvent(R.string.analytics_search_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_search_view_label_saved_searches_click);
				MainLargeActivity activity = (MainLargeActivity) getActivity();
				activity.showFragment(new SavedLargeFragment(), true);
				break;

			case R.id.action_clear:
				clearSearch();
				break;
			case R.id.action_about:
				AutoApplication.getInstance().sendEvent(R.string.analytics_search_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_search_view_label_terms_click);
				showConditions();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shows the terms page through the host activity; the cast requires a MainLargeActivity.
	 */
	private void showConditions() {
		MainLargeActivity activity = (MainLargeActivity) getActivity();
		activity.showFragment(new AboutWebViewLargeFragment(), true);
	}

	/**
	 * Resets the form to no filters. It drops the brand and model, replaces mSelectParams with a
	 * fresh object and asks for the unfiltered count. It then restores every picker label to its
	 * placeholder text and unselected colour before resetting the bars and checkboxes.
	 */
	private void clearSearch() {
		mSelectBrand = null;
		mSelectModel = null;
		// A new object is assigned rather than clearing fields one by one. The checkbox listeners
		// fired by resetCheckbox below therefore write into this new selection.
		mSelectParams = new SelectParams();
		// Sent before the checkboxes are reset. Any box that was checked fires its listener during
		// resetCheckbox and sends another count request.
		getCarCount();

		TextView tvBrand = (TextView) mRootView.findViewById(R.id.tvBrand);
		tvBrand.setTextColor(getResources().getColor(R.color.search_item_title));
		TextView tvModel = (TextView) mRootView.findViewById(R.id.tvModel);
		tvModel.setTextColor(getResources().getColor(R.color.search_item_title));
		TextView tvCoachwork = (TextView) mRootView.findViewById(R.id.tvCoachwork);
		tvCoachwork.setTextColor(getResources().getColor(R.color.search_item_title));
		TextView tvFuel = (TextView) mRootView.findViewById(R.id.tvFuel);
		tvFuel.setTextColor(getResources().getColor(R.color.search_item_title));
		TextView tvMileage = (TextView) mRootView.findViewById(R.id.tvMileage);
		tvMileage.setTextColor(getResources().getColor(R.color.search_item_title));
		TextView tvPerformance = (TextView) mRootView.findViewById(R.id.tvPerformance);
		tvPerformance.setTextColor(getResources().getColor(R.color.search_item_title));
		TextView tvDisplacement = (TextView) mRootView.findViewById(R.id.tvDisplacement);
		tvDisplacement.setTextColor(getResources().getColor(R.color.search_item_title));
		TextView tvGearbox = (TextView) mRootView.findViewById(R.id.tvGearbox);
		tvGearbox.setTextColor(getResources().getColor(R.color.search_item_title));
		TextView tvColor = (TextView) mRootView.findViewById(R.id.tvColor);
		tvColor.setTextColor(getResources().getColor(R.color.search_item_title));

		TextView tvDoors = (TextView) mRootView.findViewById(R.id.tvDoors);
		tvDoors.setTextColor(getResources().getColor(R.color.search_item_title));
		TextView tvSeats = (TextView) mRootView.findViewById(R.id.tvSeats);
		tvSeats.setTextColor(getResources().getColor(R.color.search_item_title));

		Lang lang = LangSingleton.getInstance().getLang();
		if (lang != null) {
			tvBrand.setText(lang.getBrandModelPlaceholderTitle());
			tvModel.setText(lang.getModelPlaceholderTitle());
			tvCoachwork.setText(lang.getCoachworkPlaceholderTitle());
			tvFuel.setText(lang.getFuelPlaceHolderTitle());
			tvMileage.setText(lang.getMileagePlaceholderTitle());
			tvPerformance.setText(lang.getPerformancePlaceholderTitle());
			tvDisplacement.setText(lang.getDisplacementPlaceholderTitle());
			tvGearbox.setText(lang.getGearboxPlaceholderTitle());
			tvColor.setText(lang.getColorPlacehodlerTittle());
			tvDoors.setText(lang.getSearchDoorsSelect());
			tvSeats.setText(lang.getSearchSeatsSelect());
		} else {
			// Without language texts, the resource placeholders are used, the same ones
			// onDialogItemClick uses for a no-filter pick.
			tvModel.setText(getString(R.string.search_model_select));
			tvCoachwork.setText(getString(R.string.search_coachwork_select));
			tvFuel.setText(getString(R.string.search_fuel_select));
			tvMileage.setText(getString(R.string.search_mileage_select));
			tvPerformance.setText(getString(R.string.search_performance_select));
			tvDisplacement.setText(getString(R.string.search_displacement_select));
			tvGearbox.setText(getString(R.string.search_gearbox_select));
			tvColor.setText(getString(R.string.search_color_select));
			tvBrand.setText(getString(R.string.search_brand_select));
			tvDoors.setText(getString(R.string.search_doors_select));
			tvSeats.setText(getString(R.string.search_seats_select));
		}

		// The bars exist only once search params are loaded, which is why resetSeekBars checks for
		// them.
		resetSeekBars();
		resetCheckbox();

	}

	/**
	 * Unchecks every equipment box. A box that changes fires its listener, which writes 0 or false
	 * into the new mSelectParams, recolours its label and sends a count request; a box that is
	 * already clear fires nothing.
	 */
	private void resetCheckbox() {
		CheckBox chbDemonstration = (CheckBox) mRootView.findViewById(R.id.chbDemonstration);
		CheckBox chbNewAdditions = (CheckBox) mRootView.findViewById(R.id.chbNewAdditions);
		CheckBox chbPowerWindows = (CheckBox) mRootView.findViewById(R.id.chbPowerWindows);
		CheckBox chbEsp = (CheckBox) mRootView.findViewById(R.id.chbEsp);
		CheckBox chbPowerSeats = (CheckBox) mRootView.findViewById(R.id.chbPowerSeats);

		CheckBox chbDph = (CheckBox) mRootView.findViewById(R.id.chbDph);
		CheckBox chb4x4 = (CheckBox) mRootView.findViewById(R.id.chb4x4);
		CheckBox chbNavigation = (CheckBox) mRootView.findViewById(R.id.chbNavigation);
		CheckBox chbAirCondition = (CheckBox) mRootView.findViewById(R.id.chbAirCondition);
		CheckBox chbAutoAirCondition = (CheckBox) mRootView.findViewById(R.id.chbAutoAirCondition);
		CheckBox chbParkAssistant = (CheckBox) mRootView.findViewById(R.id.chbParkAssistant);
		CheckBox chbTempomat = (CheckBox) mRootView.findViewById(R.id.chbTempomat);
		CheckBox chbXenon = (CheckBox) mRootView.findViewById(R.id.chbXenon);
		CheckBox chbHeatedSeats = (CheckBox) mRootView.findViewById(R.id.chbHeatedSeats);
		CheckBox chbLeatherSeats = (CheckBox) mRootView.findViewById(R.id.chbLeatherSeats);
		CheckBox chbHitch = (CheckBox) mRootView.findViewById(R.id.chbHitch);
		CheckBox chbRoofRack = (CheckBox) mRootView.findViewById(R.id.chbRoofRack);

		chbDemonstration.setChecked(false);
		chbNewAdditions.setChecked(false);
		chbPowerWindows.setChecked(false);
		chbEsp.setChecked(false);
		chbPowerSeats.setChecked(false);

		chbDph.setChecked(false);
		chb4x4.setChecked(false);
		chbNavigation.setChecked(false);
		chbAirCondition.setChecked(false);
		chbAutoAirCondition.setChecked(false);
		chbParkAssistant.setChecked(false);
		chbTempomat.setChecked(false);
		chbXenon.setChecked(false);
		chbHeatedSeats.setChecked(false);
		chbLeatherSeats.setChecked(false);
		chbHitch.setChecked(false);
		chbRoofRack.setChecked(false);
	}

	/**
	 * Moves both bars back to the full range and rewrites their labels. It does nothing before the
	 * search params are loaded, when the bars have not been built.
	 */
	private void resetSeekBars() {
		if (mSearchParams != null) {
			setPriceText(0, mSearchParams.getPrice().size());
			mPriceSeekBar.setSelectedMinValue(0);
			mPriceSeekBar.setSelectedMaxValue(mSearchParams.getPrice().size());
			setYearText(0, mSearchParams.getYear().size());
			mYearSeekBar.setSelectedMinValue(0);
			mYearSeekBar.setSelectedMaxValue(mSearchParams.getYear().size());
		}
	}

	/**
	 * Handles every completed call on the runTaskCallback path and chooses a branch by the class
	 * of the request. Each branch casts the response to the matching type. For search params,
	 * count, contacts, shops and segments, an error reply shows the error dialog, while errors for
	 * user, stocks, language and actions are passed over.
	 */
	@Override
	public void onApiCallRespond(final ApiCall call, ResponseStatus status, final Response response) {
		runTaskCallback(new Runnable() {

			@Override
			public void run() {
				setActionBarProgress(false);
				// Request classes are compared exactly, so a subclass of a request type would
				// match no branch.
				if (call.getRequest().getClass().equals(SearchParamsRequest.class)) {
					SearchParamsResponse resp = (SearchParamsResponse) response;
					if (!resp.isError() && resp.getSearchParams() != null) {
						// Once the params arrive, the dependent parts are built in order: the
						// marketing flag, the seek bars, the visible form, the view state, the
						// showcase check and the stored sort options.
						mSearchParams = resp.getSearchParams();
						saveMarketing(mSearchParams.isMarketing());
						setSeekBars();
						showItems();
						mViewState = ViewState.CONTENT;
						setShowcaseView();
						saveSort();
						// When the fragment was created with a selection in its arguments, that
						// selection replaces the current one and is shown. setViews needs the bars
						// that setSeekBars built just above.
						if (getArguments() != null) {
							mSelectParams = (SelectParams) getArguments().getSerializable(SEARCH_PARAMS);
							setViews();
						}
					} else {
						showErrorDialog();
					}
				} else if (call.getRequest().getClass().equals(ParametricCountRequest.class)) {
					ParametricCountResponse resp = (ParametricCountResponse) response;
					if (!resp.isError() && resp.getCarCount() != null) {
						// The stored count is also what renderViews and setViews use when the
						// views are rebuilt.
						mCarCount = resp.getCarCount();
						setCarCount();
					} else {
						showErrorDialog();
					}
				} else if (call.getRequest().getClass().equals(ContactsRequest.class)) {
					ContactsResponse resp = (ContactsResponse) response;
					if (!resp.isError() && resp.getContact() != null) {
						// The contact reply replaces the single stored contact.
						saveContact(resp.getContact());

					} else {
						showErrorDialog();
					}
				} else if (call.getRequest().getClass().equals(ShopsRequest.class)) {
					ShopsResponse resp = (ShopsResponse) response;
					if (!resp.isError() && resp.getShops() != null) {
						// The shop list inside the reply replaces all stored shops.
						saveShops(resp.getShops().getShops());

					} else {
						showErrorDialog();
					}
				} else if (call.getRequest().getClass().equals(UserRequest.class)) {
					// The response is cast only after the error check, and a user is stored only
					// when it carries no error of its own.
					if (!response.isError()) {
						UserResponse resp = (UserResponse) response;
						UserLoginToken user = resp.getUser();
						if (user.getError() == null) {
							saveUserInfo(user);
						}
					}
				} else if (call.getRequest().getClass().equals(StocksRequest.class)) {
					if (!response.isError()) {
						StocksResponse resp = (StocksResponse) response;
						Stocks stocks = resp.getStocks();
						// Stocks are replaced in a single transaction. An exception skips
						// setTransactionSuccessful, and endTransaction then rolls the changes
						// back.
						ActiveAndroid.beginTransaction();
						try {
							if (stocks != null && stocks.getStocks() != null) {
								// Stored rows are deleted only when the reply holds at least one
								// stock, so an empty list keeps the stocks already stored.
								if (stocks.getStocks().size() > 0) {
									new Delete().from(Stock.class).execute();
								}

								for (Stock stock : stocks.getStocks()) {
									stock.save();
								}
							}
							new Select().from(Stock.class).execute();
							ActiveAndroid.setTransactionSuccessful();
						} finally {
							ActiveAndroid.endTransaction();
						}
					}
				} else if (call.getRequest().getClass().equals(LangRequest.class)) {
					if (!response.isError()) {
						LangResponse resp = (LangResponse) response;
						Lang lang = resp.getLang();
						LangSingleton langSingleton = LangSingleton.getInstance();
						// New language texts apply to views filled from now on; texts already on
						// screen are not redrawn here.
						langSingleton.setLang(lang);
					}
				} else if (call.getRequest().getClass().equals(ActionsRequest.class)) {
					if (!response.isError()) {
						ActionsResponse resp = (ActionsResponse) response;
						// Actions are saved only when both the wrapper and its list are present;
						// otherwise the stored actions stay as they are.
						if (resp.getActions() != null && resp.getActions().getActions() != null) {
							saveActions(resp.getActions().getActions());
						}
					}
				} else if (call.getRequest().getClass().equals(SegmentsRequest.class)) {

					SegmentsResponse resp = (SegmentsResponse) response;
					if (!resp.isError() && resp.getSegments() != null) {
						// Cleared before refilling, so the list mirrors only the latest reply and
						// matches the tile indexes that setSegments assigns.
						mSegments.clear();
						mSegments.addAll(resp.getSegments());
						setSegments();
					} else {
						showErrorDialog();
					}
				}

				// Runs for every request type, including any with no branch above, so the manager
				// releases each finished call.
				mRequestManager.finishRequest(call);
			}
		});
	}

	/**
	 * Stores the marketing flag from the search params in the application-wide preferences.
	 */
	private void saveMarketing(boolean marketing) {
		Preferences mPreferences = new Preferences(getActivity().getApplicationContext());
		mPreferences.setMarketingAgreement(marketing);
	}

	/**
	 * Replaces all stored actions in one transaction. Existing ActionDb rows are deleted, then
	 * each action is saved, followed by its banner locations, each linked to the saved action row.
	 * A failure anywhere rolls back the whole replacement.
	 */
	private void saveActions(final ArrayList<Action> actions) {
		Iterator<Action> it = actions.iterator();
		ActiveAndroid.beginTransaction();
		try {
			new Delete().from(ActionDb.class).execute();
			while (it.hasNext()) {
				Action action = it.next();
				ActionDb actionDb = new ActionDb(action);
				actionDb.save();
				// The action row is saved before its banners, so setAction links them to an
				// already persisted row.
				Iterator<BannerLocation> itBanners = action.getBannerLocation().iterator();
				while (itBanners.hasNext()) {
					BannerLocationDb bannerLocationDb = new BannerLocationDb(itBanners.next());
					bannerLocationDb.setAction(actionDb);
					bannerLocationDb.save();
				}
			}
			ActiveAndroid.setTransactionSuccessful();
		} finally {
			ActiveAndroid.endTransaction();
		}
	}

	/**
	 * Replaces all stored shops in one transaction. The delete and the new rows commit together,
	 * or the old rows stay.
	 */
	private void saveShops(final ArrayList<Shop> shops) {
		Iterator<Shop> it = shops.iterator();
		ActiveAndroid.beginTransaction();
		try {
			new Delete().from(ShopDb.class).execute();
			while (it.hasNext()) {
				ShopDb shopDb = new ShopDb(it.next());
				shopDb.save();
			}
			ActiveAndroid.setTransactionSuccessful();
		} finally {
			ActiveAndroid.endTransaction();
		}

	}

	/**
	 * Keeps exactly one stored contact: the delete and the save commit together or not at all.
	 */
	private void saveContact(final Contact contact) {
		ActiveAndroid.beginTransaction();
		try {
			new Delete().from(ContactDb.class).execute();
			ContactDb contactDb = new ContactDb(contact);
			contactDb.save();
			ActiveAndroid.setTransactionSuccessful();
		} finally {
			ActiveAndroid.endTransaction();
		}

	}

	/**
	 * Runs right after the search params load and stores their sort options locally.
	 */
	private void saveSort() {
		// Sort entries replace the stored ones, in one transaction.
		Iterator<CarSort> it = mSearchParams.getSort().iterator();
		ActiveAndroid.beginTransaction();
		try {
			new Delete().from(CarSortDb.class).execute();
			while (it.hasNext()) {
				CarSortDb sort = new CarSortDb(it.next());
				sort.save();
			}
			ActiveAndroid.setTransactionSuccessful();
		} finally {
			ActiveAndroid.endTransaction();
		}
	}

	/**
	 * Rewrites the search button with the latest count, using the language texts or, failing
	 * those, the resource strings. A count of 1 takes the first word form, 2 to 4 the second, and
	 * every other count, 0 included, the third. A count of 7 gives the search text, 7 and the
	 * third form.
	 */
	private void setCarCount() {
		RobotoTextView tvSearchText = (RobotoTextView) mRootView.findViewById(R.id.tvSearchButton);
		Lang lang = LangSingleton.getInstance().getLang();
		if (lang != null) {
			if (mCarCount.getCount() == 1) {
				tvSearchText.setText(lang.getSearchButton() + " " + String.valueOf(mCarCount.getCount()) + " " + lang.getCarTitle());
			} else if (mCarCount.getCount() > 1 && mCarCount.getCount() < 5) {
				tvSearchText.setText(lang.getSearchButton() + " " + String.valueOf(mCarCount.getCount()) + " " + lang.getCarsTitle());
			} else {
				tvSearchText.setText(lang.getSearchButton() + " " + String.valueOf(mCarCount.getCount()) + " " + lang.getFromCarsTitle());
			}
		} else {
			if (mCarCount.getCount() == 1) {
				tvSearchText.setText(getString(R.string.search_button) + " " + String.valueOf(mCarCount.getCount()) + " " + getString(R.string.search_button1));
			} else if (mCarCount.getCount() > 1 && mCarCount.getCount() < 5) {
				tvSearchText.setText(getString(R.string.search_button) + " " + String.valueOf(mCarCount.getCount()) + " " + getString(R.string.search_button2));
			} else {
				tvSearchText.setText(getString(R.string.search_button) + " " + String.valueOf(mCarCount.getCount()) + " " + getString(R.string.search_button3));
			}
		}
	}

	/**
	 * Replaces the loading indicator and the no-connection view with the form and its search
	 * button bar.
	 */
	private void showItems() {
		ProgressBar pbLoading = (ProgressBar) mRootView.findViewById(R.id.pbLoading);
		ScrollView svSearch = (ScrollView) mRootView.findViewById(R.id.svSearch);
		LinearLayout llSearchlayout = (LinearLayout) mRootView.findViewById(R.id.llSearchButtonLayout);
		View incNoConnection = mRootView.findViewById(R.id.incNoConnection);
		pbLoading.setVisibility(View.GONE);
		svSearch.setVisibility(View.VISIBLE);
		llSearchlayout.setVisibility(View.VISIBLE);
		incNoConnection.setVisibility(View.GONE);
		if (Build.VERSION.SDK_INT < 14) {
			llSearchlayout.setBackgroundColor(Color.TRANSPARENT);
		}

	}

	/**
	 * Only a failed search params load is queued for retry, and it switches the screen to the
	 * no-connection view. Other failures just end the progress state and release the call.
	 */
	@Override
	public void onApiCallFail(final ApiCall call, ResponseStatus status, boolean parseFail) {
		runTaskCallback(new Runnable() {

			@Override
			public void run() {
				setActionBarProgress(false);
				if (call.getRequest().getClass().equals(SearchParamsRequest.class)) {
					// Queuing the request lets the retry row resend it through refresh.
					mFailedRequest.add(call.getRequest());
					showNoConnection();
				}
				mRequestManager.finishRequest(call);
			}
		});
	}

	/**
	 * Hides the form and its button bar and shows the no-connection view, whose retry row calls
	 * refresh.
	 */
	private void showNoConnection() {
		ProgressBar pbLoading = (ProgressBar) mRootView.findViewById(R.id.pbLoading);
		ScrollView svSearch = (ScrollView) mRootView.findViewById(R.id.svSearch);
		LinearLayout llSearchlayout = (LinearLayout) mRootView.findViewById(R.id.llSearchButtonLayout);
		View incNoConnection = mRootView.findViewById(R.id.incNoConnection);
		pbLoading.setVisibility(View.GONE);
		svSearch.setVisibility(View.GONE);
		llSearchlayout.setVisibility(View.GONE);
		incNoConnection.setVisibility(View.VISIBLE);

	}

	/**
	 * Cancels outstanding requests so that no reply acts on a destroyed fragment. The static
	 * instance is dropped only when the activity is finishing, so a configuration change keeps it.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mRequestManager.cancelAllRequests();
		if (mInstance == this && getActivity().isFinishing()) {
			mInstance = null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Uses reflection to set ViewConfiguration's private static field sHasPermanentMenuKey to
	 * false, which makes the action bar show its overflow button even on devices with a hardware
	 * menu key. Any failure, such as the field not existing, is printed and ignored, leaving the
	 * default behaviour in place.
	 */
	private void getOverflowMenu() {

		try {
			ViewConfiguration config = ViewConfiguration.get(getActivity());
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				// setAccessible is needed because the field is private.
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles a pick from any ItemsDialogFragment. The dialog is identified only by its title
	 * argument, compared with both the resource title and the language title. Index 0 is always
	 * the no-filter entry and resets the label to its placeholder; index i selects entry i - 1 of
	 * the same list the dialog was built from. Every handled pick ends with a count request.
	 */
	@Override
	public void onDialogItemClick(DialogFragment dialog, int which) {

		// Dialogs without a title argument are ignored entirely, including the count request.
		if (dialog.getArguments().containsKey("title")) {
			Lang lang = LangSingleton.getInstance().getLang();
			// Branches are tried in order, so if two pickers ever share a title, the first
			// matching branch wins.
			if (dialog.getArguments().getString("title").equals(getString(R.string.search_brand)) || (lang != null && dialog.getArguments().getString("title").equals(lang.getBrandTitle()))) {
				TextView tvBrand = (TextView) mRootView.findViewById(R.id.tvBrand);
				if (which == 0) {
					mSelectBrand = null;
					// Clearing the brand stores a Brand with id 0 rather than null; setViews
					// treats id 0 as no brand.
					mSelectParams.setBrand(new Brand(0));
					if (lang != null) {
						tvBrand.setText(lang.getBrandModelPlaceholderTitle());
					} else {
						tvBrand.setText(getString(R.string.search_brand_select));
					}
					tvBrand.setTextColor(getResources().getColor(R.color.search_item_title));

				} else {
					// which - 1 indexes the brand list that getBrandNames listed after the
					// no-filter entry.
					mSelectBrand = mSearchParams.getBrands().get(which - 1);
					tvBrand.setText(mSelectBrand.getTitle());
					tvBrand.setTextColor(getResources().getColor(R.color.search_item_value));
					mSelectParams.setBrand(mSelectBrand);
				}
				// Any brand change invalidates the model and coachwork, since both lists depend on
				// the brand: the model becomes id 0, the coachwork null and both labels return to
				// their placeholders.
				mSelectParams.setModel(new Model(0));
				mSelectParams.setCoachwork(null);
				mSelectModel = null;
				TextView tvModel = (TextView) mRootView.findViewById(R.id.tvModel);
				if (lang != null) {
					tvModel.setText(lang.getModelPlaceholderTitle());
				} else {
					tvModel.setText(getString(R.string.search_model_select));
				}
				tvModel.setTextColor(getResources().getColor(R.color.search_item_title));
				TextView tvCoachwork = (TextView) mRootView.findViewById(R.id.tvCoachwork);
				if (lang != null) {
					tvCoachwork.setText(lang.getCoachworkPlaceholderTitle());
				} else {
					tvCoachwork.setText(getString(R.string.search_coachwork_select));
				}
				tvCoachwork.setTextColor(getResources().getColor(R.color.search_item_title));
			} else if (dialog.getArguments().getString("title").equals(getString(R.string.search_model)) || (lang != null && dialog.getArguments().getString("title").equals(lang.getModelTitle()))) {
				// Model picks run only after a brand was chosen, since showModelDialog opens the
				// dialog only then.
				TextView tvModel = (TextView) mRootView.findViewById(R.id.tvModel);
				if (which == 0) {
					mSelectModel = null;
					mSelectParams.setModel(new Model(0));
					if (lang != null) {
						tvModel.setText(lang.getModelPlaceholderTitle());
					} else {
						tvModel.setText(getString(R.string.search_model_select));
					}
					tvModel.setTextColor(getResources().getColor(R.color.search_item_title));
				} else {
					// The model index comes from the chosen brand's model list, the same list
					// getModelNames used.
					mSelectModel = mSelectBrand.getModels().get(which - 1);
					mSelectParams.setModel(mSelectModel);
					tvModel.setText(mSelectModel.getTitle());
					tvModel.setTextColor(getResources().getColor(R.color.search_item_value));
				}
				// A model change clears the coachwork, because the coachwork list shown next comes
				// from the new model rather than from the brand.
				mSelectParams.setCoachwork(null);
				TextView tvCoachwork = (TextView) mRootView.findViewById(R.id.tvCoachwork);
				if (lang != null) {
					tvCoachwork.setText(lang.getCoachworkPlaceholderTitle());
				} else {
					tvCoachwork.setText(getString(R.string.search_coachwork_select));
				}
				tvCoachwork.setTextColor(getResources().getColor(R.color.search_item_title));
			} else if (dialog.getArguments().getString("title").equals(getString(R.string.search_coachwork)) || (lang != null && dialog.getArguments().getString("title").equals(lang.getCoachworkTitle()))) {
				// Mirrors the three cases in showCoachworkDialog, so the picked index is read from
				// the list that dialog displayed.
				TextView tvCoachwork = (TextView) mRootView.findViewById(R.id.tvCoachwork);
				if (mSelectBrand != null) {
					if (mSelectModel != null) {
						if (which == 0) {
							if (lang != null) {
								tvCoachwork.setText(lang.getCoachworkPlaceholderTitle());
							} else {
								tvCoachwork.setText(getString(R.string.search_coachwork_select));
							}
							tvCoachwork.setTextColor(getResources().getColor(R.color.search_item_title));
							mSelectParams.setCoachwork(null);
						} else {
							tvCoachwork.setText(mSelectModel.getCoachworks().get(which - 1).getName());
							tvCoachwork.setTextColor(getResources().getColor(R.color.search_item_value));
							mSelectParams.setCoachwork(mSelectModel.getCoachworks().get(which - 1));
						}

					} else {
						if (which == 0) {
							if (lang != null) {
								tvCoachwork.setText(lang.getCoachworkPlaceholderTitle());
							} else {
								tvCoachwork.setText(getString(R.string.search_coachwork_select));
							}
							tvCoachwork.setTextColor(getResources().getColor(R.color.search_item_title));
							mSelectParams.setCoachwork(null);
						} else {
							// Uses the list built by getBrandCoachworkNames when this dialog
							// opened. With A, B, C listed, a pick of 2 selects B.
							tvCoachwork.setText(mCoachworks.get(which - 1).getName());
							tvCoachwork.setTextColor(getResources().getColor(R.color.search_item_value));
							mSelectParams.setCoachwork(mCoachworks.get(which - 1));
						}
					}
				} else {
					if (which == 0) {
						if (lang != null) {
							tvCoachwork.setText(lang.getCoachworkPlaceholderTitle());
						} else {
							tvCoachwork.setText(getString(R.string.search_coachwork_select));
						}
						tvCoachwork.setTextColor(getResources().getColor(R.color.search_item_title));
						mSelectParams.setCoachwork(null);
					} else {
						// Without a brand, the index maps onto the full coachwork list from the
						// search params.
						tvCoachwork.setText(mSearchParams.getCoachwork().get(which - 1).getName());
						tvCoachwork.setTextColor(getResources().getColor(R.color.search_item_value));
						mSelectParams.setCoachwork(mSearchParams.getCoachwork().get(which - 1));
					}
				}
			} else if (dialog.getArguments().getString("title").equals(getString(R.string.search_fuel)) || (lang != null && dialog.getArguments().getString("title").equals(lang.getFuelTitle()))) {
				// Fuel picks index the fuel list in the same order getFuelNames listed it.
				TextView tvFuel = (TextView) mRootView.findViewById(R.id.tvFuel);
				if (which == 0) {
					if (lang != null) {
						tvFuel.setText(lang.getFuelPlaceHolderTitle());
					} else {
						tvFuel.setText(getString(R.string.search_fuel_select));
					}
					tvFuel.setTextColor(getResources().getColor(R.color.search_item_title));
					// No fuel is stored as id 0, while no gearbox and no coachwork are stored as
					// null. setViews checks id 0 for the first kind and a null object or id for
					// the second.
					mSelectParams.setFuel(new Fuel(0));
				} else {
					tvFuel.setText(mSearchParams.getFuel().get(which - 1).getName());
					tvFuel.setTextColor(getResources().getColor(R.color.search_item_value));
					mSelectParams.setFuel(mSearchParams.getFuel().get(which - 1));
				}
			} else if (dialog.getArguments().getString("title").equals(getString(R.string.search_gearbox)) || (lang != null && dialog.getArguments().getString("title").equals(lang.getGearboxTitle()))) {
				// Gearbox picks map onto getGearboxes; clearing stores null.
				TextView tvGearbox = (TextView) mRootView.findViewById(R.id.tvGearbox);
				if (which == 0) {
					if (lang != null) {
						tvGearbox.setText(lang.getGearboxPlaceholderTitle());
					} else {
						tvGearbox.setText(getString(R.string.search_gearbox_select));
					}
					tvGearbox.setTextColor(getResources().getColor(R.color.search_item_title));
					mSelectParams.setGearbox(null);
				} else {
					tvGearbox.setText(mSearchParams.getGearboxes().get(which - 1).getName());
					tvGearbox.setTextColor(getResources().getColor(R.color.search_item_value));
					mSelectParams.setGearbox(mSearchParams.getGearboxes().get(which - 1));
				}
			} else if (dialog.getArguments().getString("title").equals(getString(R.string.search_color)) || (lang != null && dialog.getArguments().getString("title").equals(lang.getColorTitle()))) {
				// Colour picks map onto getColors; clearing stores a CarColor with id 0.
				TextView tvColor = (TextView) mRootView.findViewById(R.id.tvColor);
				if (which == 0) {
					if (lang != null) {
						tvColor.setText(lang.getColorPlacehodlerTittle());
					} else {
						tvColor.setText(getString(R.string.search_color_select));
					}
					tvColor.setTextColor(getResources().getColor(R.color.search_item_title));
					mSelectParams.setColor(new CarColor(0));
				} else {
					tvColor.setText(mSearchParams.getColors().get(which - 1).getName());
					tvColor.setTextColor(getResources().getColor(R.color.search_item_value));
					mSelectParams.setColor(mSearchParams.getColors().get(which - 1));
				}
			} else if (dialog.getArguments().getString("title").equals(getString(R.string.search_mileage)) || (lang != null && dialog.getArguments().getString("title").equals(lang.getMileageTitle()))) {
				// Mileage picks map onto getMileage; clearing stores a Mileage with id 0.
				TextView tvMilage = (TextView) mRootView.findViewById(R.id.tvMileage);
				if (which == 0) {
					if (lang != null) {
						tvMilage.setText(lang.getMileagePlaceholderTitle());
					} else {
						tvMilage.setText(getString(R.string.search_mileage_select));
					}
					tvMilage.setTextColor(getResources().getColor(R.color.search_item_title));
					mSelectParams.setMileage(new Mileage(0));
				} else {
					tvMilage.setText(mSearchParams.getMileage().get(which - 1).getTitle());
					tvMilage.setTextColor(getResources().getColor(R.color.search_item_value));
					mSelectParams.setMileage(mSearchParams.getMileage().get(which - 1));
				}
			} else if (dialog.getArguments().getString("title").equals(getString(R.string.search_displacement)) || (lang != null && dialog.getArguments().getString("title").equals(lang.getDisplacementTitle()))) {
				// Displacement picks map onto getDisplacement; clearing stores a Displacement with
				// id 0.
				TextView tvDisplacement = (TextView) mRootView.findViewById(R.id.tvDisplacement);
				if (which == 0) {
					if (lang != null) {
						tvDisplacement.setText(lang.getDisplacementPlaceholderTitle());
					} else {
						tvDisplacement.setText(getString(R.string.search_displacement_select));
					}
					tvDisplacement.setTextColor(getResources().getColor(R.color.search_item_title));
					mSelectParams.setDisplacement(new Displacement(0));
				} else {
					tvDisplacement.setText(mSearchParams.getDisplacement().get(which - 1).getTitle());
					tvDisplacement.setTextColor(getResources().getColor(R.color.search_item_value));
					mSelectParams.setDisplacement(mSearchParams.getDisplacement().get(which - 1));
				}
			} else if (dialog.getArguments().getString("title").equals(getString(R.string.search_performance)) || (lang != null && dialog.getArguments().getString("title").equals(lang.getPerformanceTitle()))) {
				// Performance picks map onto getPerformance; clearing stores a Performance with id
				// 0.
				TextView tvPerformance = (TextView) mRootView.findViewById(R.id.tvPerformance);
				if (which == 0) {
					if (lang != null) {
						tvPerformance.setText(lang.getPerformancePlaceholderTitle());
					} else {
						tvPerformance.setText(getString(R.string.search_performance_select));
					}
					tvPerformance.setTextColor(getResources().getColor(R.color.search_item_title));
					mSelectParams.setPerformance(new Performance(0));
				} else {
					tvPerformance.setText(mSearchParams.getPerformance().get(which - 1).getTitle());
					tvPerformance.setTextColor(getResources().getColor(R.color.search_item_value));
					mSelectParams.setPerformance(mSearchParams.getPerformance().get(which - 1));
				}
			} else if (dialog.getArguments().getString("title").equals(getString(R.string.search_doors)) || (lang != null && dialog.getArguments().getString("title").equals(lang.getSearchDoors()))) {
				// Door picks map onto getDoors; clearing restores the door placeholder and stores
				// a Door with id 0.
				TextView tvDoors = (TextView) mRootView.findViewById(R.id.tvDoors);
				if (which == 0) {
					if (lang != null) {
						tvDoors.setText(lang.getSearchDoorsSelect());
					} else {
						tvDoors.setText(getString(R.string.search_doors_select));
					}
					tvDoors.setTextColor(getResources().getColor(R.color.search_item_title));
					mSelectParams.setDoor(new Door(0));
				} else {
					tvDoors.setText(mSearchParams.getDoors().get(which - 1).getTitle());
					tvDoors.setTextColor(getResources().getColor(R.color.search_item_value));
					mSelectParams.setDoor(mSearchParams.getDoors().get(which - 1));
				}
			} else if (dialog.getArguments().getString("title").equals(getString(R.string.search_seats)) || (lang != null && dialog.getArguments().getString("title").equals(lang.getSearchSeats()))) {
				// Seat picks map onto getSeats; clearing restores the seat placeholder and stores
				// a Seat with id 0.
				TextView tvSeats = (TextView) mRootView.findViewById(R.id.tvSeats);
				if (which == 0) {
					if (lang != null) {
						tvSeats.setText(lang.getSearchSeatsSelect());
					} else {
						tvSeats.setText(getString(R.string.search_seats_select));
					}
					tvSeats.setTextColor(getResources().getColor(R.color.search_item_title));
					mSelectParams.setSeat(new Seat(0));
				} else {
					tvSeats.setText(mSearchParams.getSeats().get(which - 1).getTitle());
					tvSeats.setTextColor(getResources().getColor(R.color.search_item_value));
					mSelectParams.setSeat(mSearchParams.getSeats().get(which - 1));
				}
			}
			// One count request per handled pick, sent after mSelectParams has been updated.
			getCarCount();
		}
	}

	/**
	 * On first creation it sets the request country from the stored market and starts every load:
	 * params and segments, the count, contacts and shops, stocks, actions and, with a stored
	 * token, user info. With content already loaded, it reloads the segments and the count, and if
	 * the market changed it first clears the form and reloads the params.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Only CONTENT is assigned to mViewState in this class, so null here means the search
		// params have not loaded yet.
		if (mViewState == null || mViewState == ViewState.OFFLINE) {
			Preferences settings = new Preferences(getActivity());
			// The country is set on Request before any request below is built, so all of them use
			// the stored market.
			Request.setCountry(settings.getMarket());
			loadData();
			getCarCount();
			getContactsShops();
			getStocks();
			getActions();
			if (settings.getUserToken() != null) {
				getUserInfo();
			}
		} else if (mViewState == ViewState.CONTENT) {
			Preferences pref = new Preferences(getActivity());
			// A market change makes the loaded options stale, so the form is cleared and the
			// params are reloaded before the flag is reset.
			if (pref.getChangeMarket()) {
				clearSearch();
				loadData();
				pref.setChangeMarket(false);
			}
			loadSegments();
			getCarCount();
			setShowcaseView();
			if (mSearchParams != null) {
				// Returning from a segment search drops the segment's selection and leaves the
				// form as clearSearch left it.
				if (mIsSegmentSelected) {
					mIsSegmentSelected = false;
					mSelectParams = new SelectParams();
				} else {
					// Otherwise the form is rebuilt from the retained selection on the new views,
					// with the bars first because setViews positions them.
					setSeekBars();
					showItems();
					setViews();
				}
			}
		}
	}

	/**
	 * Requests the actions; the reply replaces the stored actions and their banner locations.
	 */
	private void getActions() {
		ActionsRequest request = new ActionsRequest();
		mRequestManager.executeRequest(request, this);
	}

	/**
	 * Requests the stocks; a non-empty reply replaces the stored stock rows.
	 */
	private void getStocks() {
		StocksRequest request = new StocksRequest();
		mRequestManager.executeRequest(request, this);

	}

	/**
	 * Sent only when a token is stored, which onActivityCreated checks before calling.
	 */
	private void getUserInfo() {
		Preferences settings = new Preferences(getActivity());
		UserRequest request = new UserRequest(settings.getUserToken());
		mRequestManager.executeRequest(request, this);
	}

	/**
	 * Copies the user's email and phone into the form preferences, along with a full name made by
	 * joining the first and last name with a space.
	 */
	private void saveUserInfo(UserLoginToken user) {
		Preferences settings = new Preferences(getActivity());

		settings.setFormUserEmail(user.getEmail());
		settings.setFormUserName(user.getFirstName() + " " + user.getLastName());
		settings.setFormUserPhone(user.getPhone());

	}

	/**
	 * Both replies replace their stored tables in onApiCallRespond.
	 */
	private void getContactsShops() {
		ContactsRequest contactRequest = new ContactsRequest();
		mRequestManager.executeRequest(contactRequest, this);

		ShopsRequest shopRequest = new ShopsRequest();
		mRequestManager.executeRequest(shopRequest, this);
	}

	/**
	 * Shows mSelectParams in the views: the button text from the last count, each picker label
	 * whose stored id is found in the option lists, both seek bars and every equipment checkbox.
	 * Labels with no value or no matching id keep their current text, and checkboxes are only
	 * checked here, never cleared.
	 */
	private void setViews() {
		RobotoTextView tvSearchText = (RobotoTextView) mRootView.findViewById(R.id.tvSearchButton);
		RobotoTextView tvBrand = (RobotoTextView) mRootView.findViewById(R.id.tvBrand);
		RobotoTextView tvModel = (RobotoTextView) mRootView.findViewById(R.id.tvModel);
		RobotoTextView tvCoachwork = (RobotoTextView) mRootView.findViewById(R.id.tvCoachwork);
		RobotoTextView tvFuel = (RobotoTextView) mRootView.findViewById(R.id.tvFuel);
		RobotoTextView tvGearbox = (RobotoTextView) mRootView.findViewById(R.id.tvGearbox);
		RobotoTextView tvColor = (RobotoTextView) mRootView.findViewById(R.id.tvColor);
		RobotoTextView tvMilage = (RobotoTextView) mRootView.findViewById(R.id.tvMileage);
		RobotoTextView tvDisplacement = (RobotoTextView) mRootView.findViewById(R.id.tvDisplacement);
		RobotoTextView tvPerformance = (RobotoTextView) mRootView.findViewById(R.id.tvPerformance);

		CheckBox chbDemonstration = (CheckBox) mRootView.findViewById(R.id.chbDemonstration);
		CheckBox chbNewAdditions = (CheckBox) mRootView.findViewById(R.id.chbNewAdditions);
		CheckBox chbPowerWindows = (CheckBox) mRootView.findViewById(R.id.chbPowerWindows);
		CheckBox chbEsp = (CheckBox) mRootView.findViewById(R.id.chbEsp);
		CheckBox chbPowerSeats = (CheckBox) mRootView.findViewById(R.id.chbPowerSeats);

		CheckBox chbDph = (CheckBox) mRootView.findViewById(R.id.chbDph);
		CheckBox chb4x4 = (CheckBox) mRootView.findViewById(R.id.chb4x4);
		CheckBox chbNavigation = (CheckBox) mRootView.findViewById(R.id.chbNavigation);
		CheckBox chbAirCondition = (CheckBox) mRootView.findViewById(R.id.chbAirCondition);
		CheckBox chbAutoAirCondition = (CheckBox) mRootView.findViewById(R.id.chbAutoAirCondition);
		CheckBox chbParkAssistant = (CheckBox) mRootView.findViewById(R.id.chbParkAssistant);
		CheckBox chbTempomat = (CheckBox) mRootView.findViewById(R.id.chbTempomat);
		CheckBox chbXenon = (CheckBox) mRootView.findViewById(R.id.chbXenon);
		CheckBox chbHeatedSeats = (CheckBox) mRootView.findViewById(R.id.chbHeatedSeats);
		CheckBox chbLeatherSeats = (CheckBox) mRootView.findViewById(R.id.chbLeatherSeats);
		CheckBox chbHitch = (CheckBox) mRootView.findViewById(R.id.chbHitch);
		CheckBox chbRoofRack = (CheckBox) mRootView.findViewById(R.id.chbRoofRack);

		LinearLayout llSearchButtonLayout = (LinearLayout) mRootView.findViewById(R.id.llSearchButtonLayout);
		if (Build.VERSION.SDK_INT < 14) {
			llSearchButtonLayout.setBackgroundColor(Color.TRANSPARENT);
		}

		// Uses the same count wording as setCarCount, and is skipped when no count has arrived
		// yet.
		if (mCarCount != null) {
			Lang lang = LangSingleton.getInstance().getLang();
			if (lang != null) {
				if (mCarCount.getCount() == 1) {
					tvSearchText.setText(lang.getSearchButton() + " " + String.valueOf(mCarCount.getCount()) + " " + lang.getCarTitle());
				} else if (mCarCount.getCount() > 1 && mCarCount.getCount() < 5) {
					tvSearchText.setText(lang.getSearchButton() + " " + String.valueOf(mCarCount.getCount()) + " " + lang.getCarsTitle());
				} else {
					tvSearchText.setText(lang.getSearchButton() + " " + String.valueOf(mCarCount.getCount()) + " " + lang.getFromCarsTitle());
				}
			} else {
				if (mCarCount.getCount() == 1) {
					tvSearchText.setText(getString(R.string.search_button) + " " + String.valueOf(mCarCount.getCount()) + " " + getString(R.string.search_button1));
				} else if (mCarCount.getCount() > 1 && mCarCount.getCount() < 5) {
					tvSearchText.setText(getString(R.string.search_button) + " " + String.valueOf(mCarCount.getCount()) + " " + getString(R.string.search_button2));
				} else {
					tvSearchText.setText(getString(R.string.search_button) + " " + String.valueOf(mCarCount.getCount()) + " " + getString(R.string.search_button3));
				}
			}
		}

		if (mSelectParams != null && mSearchParams != null) {
			// brand and model stay null when no id matches
			Brand brand = null;
			// A brand id of 0 means no brand, matching what onDialogItemClick stores for the
			// no-filter entry.
			if (mSelectParams.getBrand() != null && mSelectParams.getBrand().getId() != 0) {
				for (Brand searchBrand : mSearchParams.getBrands()) {
					if (searchBrand.getId() == mSelectParams.getBrand().getId()) {
						brand = searchBrand;
						tvBrand.setText(brand.getTitle());
						tvBrand.setTextColor(getResources().getColor(R.color.search_item_value));
						break;
					}
				}
			}

			Model model = null;
			// Models are looked up only within the matched brand; without a matched brand the
			// model label is left unchanged.
			if (brand != null && mSelectParams.getModel() != null && mSelectParams.getModel().getIdd() != 0) {
				for (Model searchModel : brand.getModels()) {
					if (searchModel.getIdd() == mSelectParams.getModel().getIdd()) {
						model = searchModel;
						tvModel.setText(model.getTitle());
						tvModel.setTextColor(getResources().getColor(R.color.search_item_value));
						break;
					}
				}
			}

			// The coachwork is searched in the list its picker would use: the full list without a
			// brand, the model's list when a model matched, and the brand-level list otherwise.
			if (mSelectParams.getCoachwork() != null && mSelectParams.getCoachwork().getId() != null) {
				if (brand == null) {
					for (Coachwork searchCoachwork : mSearchParams.getCoachwork()) {
						// Coachwork ids are strings and are compared without regard to case.
						if (searchCoachwork.getId().equalsIgnoreCase(mSelectParams.getCoachwork().getId())) {

							tvCoachwork.setText(searchCoachwork.getName());
							tvCoachwork.setTextColor(getResources().getColor(R.color.search_item_value));
							break;
						}
					}
				} else {

					if (model != null) {
						for (Coachwork searchCoachwork : model.getCoachworks()) {
							if (searchCoachwork.getId().equalsIgnoreCase(mSelectParams.getCoachwork().getId())) {
								tvCoachwork.setText(searchCoachwork.getName());
								tvCoachwork.setTextColor(getResources().getColor(R.color.search_item_value));
								break;
							}
						}

					} else {
						// mCoachworks holds the list built the last time the brand coachwork
						// dialog opened, and is null if it never opened.
						for (Coachwork searchCoachwork : mCoachworks != null ? mCoachworks : new ArrayList<Coachwork>()) {
							if (searchCoachwork.getId().equalsIgnoreCase(mSelectParams.getCoachwork().getId())) {
								tvCoachwork.setText(searchCoachwork.getName());
								tvCoachwork.setTextColor(getResources().getColor(R.color.search_item_value));
								break;
							}
						}
					}

					if (brand.getModels() != null) {
						for (Model searchModel : brand.getModels()) {
							if (searchModel.getIdd() == mSelectParams.getModel().getIdd()) {
								tvModel.setText(searchModel.getTitle());
								tvModel.setTextColor(getResources().getColor(R.color.search_item_value));
								break;
							}
						}
					}

				}

			}

			// Fuel, mileage, displacement, performance and colour use int ids, with 0 meaning not
			// set; gearbox uses a string id with null meaning not set.
			if (mSelectParams.getFuel() != null && mSelectParams.getFuel().getId() != 0) {
				for (Fuel fuel : mSearchParams.getFuel()) {
					if (fuel.getId() == mSelectParams.getFuel().getId()) {
						tvFuel.setText(fuel.getName());
						tvFuel.setTextColor(getResources().getColor(R.color.search_item_value));
						break;
					}
				}
			}

			if (mSelectParams.getMileage() != null && mSelectParams.getMileage().getId() != 0) {
				for (Mileage mileage : mSearchParams.getMileage()) {
					if (mileage.getId() == mSelectParams.getMileage().getId()) {
						tvMilage.setText(mileage.getTitle());
						tvMilage.setTextColor(getResources().getColor(R.color.search_item_value));
						break;
					}
				}
			}

			if (mSelectParams.getGearbox() != null && mSelectParams.getGearbox().getId() != null) {
				for (Gearbox gearbox : mSearchParams.getGearboxes()) {
					if (gearbox.getId().equalsIgnoreCase(mSelectParams.getGearbox().getId())) {
						tvGearbox.setText(gearbox.getName());
						tvGearbox.setTextColor(getResources().getColor(R.color.search_item_value));
						break;
					}
				}
			}

			if (mSelectParams.getDisplacement() != null && mSelectParams.getDisplacement().getId() != 0) {
				for (Displacement displacement : mSearchParams.getDisplacement()) {
					if (displacement.getId() == mSelectParams.getDisplacement().getId()) {
						tvDisplacement.setText(displacement.getTitle());
						tvDisplacement.setTextColor(getResources().getColor(R.color.search_item_value));
						break;
					}
				}
			}

			if (mSelectParams.getPerformance() != null && mSelectParams.getPerformance().getId() != 0) {
				for (Performance performance : mSearchParams.getPerformance()) {
					if (performance.getId() == mSelectParams.getPerformance().getId()) {
						tvPerformance.setText(performance.getTitle());
						tvPerformance.setTextColor(getResources().getColor(R.color.search_item_value));
						break;
					}
				}
			}

			if (mSelectParams.getColor() != null && mSelectParams.getColor().getId() != 0) {
				for (CarColor color : mSearchParams.getColors()) {
					if (color.getId() == mSelectParams.getColor().getId()) {
						tvColor.setText(color.getName());
						tvColor.setTextColor(getResources().getColor(R.color.search_item_value));
						break;
					}
				}
			}

			// The stored year ids are used directly as bar positions, with a null min giving
			// position 0. A max that is null or 0 means no upper bound, so the thumb goes to the
			// end of the bar and the label shows the last year.
			mYearSeekBar.setSelectedMinValue(mSelectParams.getMinYear() != null ? mSelectParams.getMinYear().getId() : 0);
			if (mSelectParams.getMaxYear() != null && mSelectParams.getMaxYear().getId() != 0) {
				mYearSeekBar.setSelectedMaxValue(mSelectParams.getMaxYear() != null ? mSelectParams.getMaxYear().getId() : 0);
				setYearText(mSelectParams.getMinYear() != null ? mSelectParams.getMinYear().getId() : 0, mSelectParams.getMaxYear() != null ? mSelectParams.getMaxYear().getId() : 0);
			} else {
				mYearSeekBar.setSelectedMaxValue(mSearchParams.getYear().size());
				setYearText(mSelectParams.getMinYear() != null ? mSelectParams.getMinYear().getId() : 0, mSearchParams.getYear().size());
			}

			// The price bar follows the same rules: stored price ids become positions, and a max
			// of null or 0 places the thumb at the end with the last price in the label.
			mPriceSeekBar.setSelectedMinValue(mSelectParams.getMinPrice() != null ? mSelectParams.getMinPrice().getId() : 0);
			if (mSelectParams.getMaxPrice() != null && mSelectParams.getMaxPrice().getId() != 0) {
				mPriceSeekBar.setSelectedMaxValue(mSelectParams.getMaxPrice() != null ? mSelectParams.getMaxPrice().getId() : 0);
				setPriceText(mSelectParams.getMinPrice() != null ? mSelectParams.getMinPrice().getId() : 0, mSelectParams.getMaxPrice() != null ? mSelectParams.getMaxPrice().getId() : 0);
			} else {
				mPriceSeekBar.setSelectedMaxValue(mSearchParams.getPrice().size());
				setPriceText(mSelectParams.getMinPrice() != null ? mSelectParams.getMinPrice().getId() : 0, mSearchParams.getPrice().size());
			}

			// Each setChecked(true) on a clear box fires its listener, which stores the flag
			// again, recolours the label and sends a count request.
			if (mSelectParams.getDrive4x4() != 0) {
				chb4x4.setChecked(true);
			}

			if (mSelectParams.isDph()) {
				chbDph.setChecked(true);
			}
			if (mSelectParams.getNavigation() != 0) {
				chbNavigation.setChecked(true);
			}
			if (mSelectParams.getAirCondition() != 0) {
				chbAirCondition.setChecked(true);
			}
			if (mSelectParams.getAutoAitCondition() != 0) {
				chbAutoAirCondition.setChecked(true);
			}

			if (mSelectParams.getParkAssistant() != 0) {
				chbParkAssistant.setChecked(true);
			}

			if (mSelectParams.getTempomat() != 0) {
				chbTempomat.setChecked(true);
			}

			if (mSelectParams.getXenon() != 0) {
				chbXenon.setChecked(true);
			}

			if (mSelectParams.getHeatedSeats() != 0) {
				chbHeatedSeats.setChecked(true);
			}

			if (mSelectParams.getLeatherSeats() != 0) {
				chbLeatherSeats.setChecked(true);
			}

			if (mSelectParams.getHitch() != 0) {
				chbHitch.setChecked(true);
			}

			if (mSelectParams.getRoofRack() != 0) {
				chbRoofRack.setChecked(true);
			}

			if (mSelectParams.getDemo() != 0) {
				chbDemonstration.setChecked(true);
			}

			if (mSelectParams.getNewCars() != 0) {
				chbNewAdditions.setChecked(true);
			}

			if (mSelectParams.getElWindows() != 0) {
				chbPowerWindows.setChecked(true);
			}

			if (mSelectParams.getEsp() != 0) {
				chbEsp.setChecked(true);
			}

			if (mSelectParams.getElSeats() != 0) {
				chbPowerSeats.setChecked(true);
			}
		}

	}

	private void setActionBarProgress(boolean visible) {
		if (visible) {
			if (getActivity() != null) {
				
			}
		} else {
			if (getActivity() != null) {
				
			}
		}
	}

	/**
	 * The fragment is created lazily and kept in a static field, so every caller gets the same
	 * instance until its activity finishes.
	 */
	public static Fragment getInstance() {
		if (mInstance == null) {
			mInstance = new SearchLargeFragment();
		}
		return mInstance;
	}

	@Override
	public void onStop() {
		super.onStop();
		setActionBarProgress(false);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * Reports a screen view to analytics every time the fragment starts.
	 */
	@Override
	public void onStart() {
		super.onStart();
		AutoApplication.getInstance().sendView(R.string.analytics_search_view);

	}

	/**
	 * Sets the host's menu position to the first entry. When content is loaded, it either drops a
	 * segment search's selection or rebuilds the form from the retained one, making the same
	 * choice as onActivityCreated.
	 */
	@Override
	public void onResume() {
		super.onResume();
		((MainLargeActivity) getActivity()).setMenuPosition(0);
		if (mViewState == ViewState.CONTENT && mSearchParams != null) {
			if (mIsSegmentSelected) {
				mIsSegmentSelected = false;
				mSelectParams = new SelectParams();
			} else {
				setSeekBars();
				showItems();
				setViews();
			}
		}
	}

	/**
	 * Opens the market details view for this app's package name and sets the rate flag, so rateApp
	 * stops prompting and stops counting.
	 */
	@Override
	public void onRateDialogPositiveClick() {
		getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));
		new Preferences(getActivity()).setRate(true);
	}

	/**
	 * Declining also sets the rate flag, so the prompt does not return.
	 */
	@Override
	public void onRateDialogNegativeClick() {
		new Preferences(getActivity()).setRate(true);

	}

	/**
	 * Leaves the rate flag unset, so the counter keeps advancing and the prompt comes back at the
	 * next multiple of five.
	 */
	@Override
	public void onRateDialogNeutralClick() {
	}
}
