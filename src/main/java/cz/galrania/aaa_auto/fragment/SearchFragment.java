/*
 * Drives the car search form. It loads the available filter values from the server and lets the
 * user pick brand, model, coachwork and other values through list dialogs, two range sliders and a
 * set of checkboxes. After each change it asks the server how many cars match, so the search
 * button can show the count. All picks collect in one SelectParams object, which is finally handed
 * with the sort options to SearchResultFragment. On first attach it also fetches contacts, shops,
 * stocks, actions and user data into the ActiveAndroid database or preferences. Every server reply
 * arrives in onApiCallRespond or onApiCallFail, which branch on the request class, and the
 * fragment is retained so the selection survives while its views are rebuilt and refilled by
 * setViews.
 */
package cz.galrania.aaa_auto.fragment;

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
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import cz.galrania.aaa_auto.activity.MainActivity;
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
import cz.galrania.aaa_auto.client.request.ShopsRequest;
import cz.galrania.aaa_auto.client.request.StocksRequest;
import cz.galrania.aaa_auto.client.request.UserRequest;
import cz.galrania.aaa_auto.client.response.ActionsResponse;
import cz.galrania.aaa_auto.client.response.ContactsResponse;
import cz.galrania.aaa_auto.client.response.LangResponse;
import cz.galrania.aaa_auto.client.response.ParametricCountResponse;
import cz.galrania.aaa_auto.client.response.Response;
import cz.galrania.aaa_auto.client.response.SearchParamsResponse;
import cz.galrania.aaa_auto.client.response.ShopsResponse;
import cz.galrania.aaa_auto.client.response.StocksResponse;
import cz.galrania.aaa_auto.client.response.UserResponse;
import cz.galrania.aaa_auto.dialog.ItemsDialogFragment;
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
import cz.galrania.aaa_auto.entity.SelectParams;
import cz.galrania.aaa_auto.entity.SelectSearchParamsCount;
import cz.galrania.aaa_auto.entity.Shop;
import cz.galrania.aaa_auto.entity.ShopDb;
import cz.galrania.aaa_auto.entity.Stock;
import cz.galrania.aaa_auto.entity.Stocks;
import cz.galrania.aaa_auto.entity.UserLoginToken;
import cz.galrania.aaa_auto.task.TaskFragment;
import cz.galrania.aaa_auto.utility.Preferences;
import cz.galrania.aaa_auto.utility.ViewState;
import cz.galrania.aaa_auto.widget.RangeSeekBar;
import cz.galrania.aaa_auto.widget.RobotoTextView;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Handles three kinds of callbacks. API replies for every request sent through mRequestManager
 * arrive here. Picks from the items dialogs arrive here, and so do the rate dialog buttons. Each
 * dialog is opened with this fragment as its target.
 */
public class SearchFragment extends TaskFragment implements OnApiCallListener, ItemsDialogFragment.ItemsDialogListener, RateDialogFragment.RateDialogListener {
	/**
	 * Created lazily by getInstance. onDestroy clears it only when the hosting activity is
	 * finishing, so an activity that is merely recreated gets the same retained fragment object
	 * back.
	 */
	private static Fragment mInstance;
	/**
	 * Tag for the rate dialog. rateApp removes any fragment already shown under this tag before it
	 * adds a new one, so at most one rate dialog is on screen.
	 */
	private final String DIALOG_RATE = "rate";
	/**
	 * Filter values sent by the server: brands with their models, prices, years and the other
	 * value lists. It stays null until a SearchParamsRequest succeeds. The dialog lists, sliders,
	 * setYearPrice and setViews all read from it, so those paths expect it to be loaded.
	 */
	private SearchParams mSearchParams;
	/**
	 * Dialog fragment string tag for showing items dialog
	 */
	private final String DIALOG_ITEMS = "items";
	/**
	 * Map keys under which searchButtonClick passes the selection and the sort list to
	 * SearchResultFragment through MainActivity.showFragment. The receiving side has to look them
	 * up under the same strings.
	 */
	private final String SEARCH_PARAMS = "search_params";
	private final String SEARCH_SORT = "search_sort";
	/**
	 * Inflated anew in every onCreateView. Every view lookup goes through it, so lookups reach the
	 * current layout even though the fragment object itself outlives the old views.
	 */
	private View mRootView;
	/**
	 * Sends every request with this fragment as the listener. Both callback paths call
	 * finishRequest for each call, and onDestroy cancels whatever is still pending.
	 */
	private RequestManager mRequestManager = new RequestManager();
	/**
	 * Last matching-car count from a ParametricCountRequest. It is null until the first reply, and
	 * while it is null getCarCount does not switch on the action-bar progress indicator.
	 */
	private CarCount mCarCount;
	/**
	 * Both sliders are rebuilt by setSeekBars whenever search params arrive or the view is
	 * restored. A thumb position runs from 0 to the list size: 0 means no limit, and position n
	 * means list entry n-1.
	 */
	private RangeSeekBar<Integer> mPriceSeekBar;
	private RangeSeekBar<Integer> mYearSeekBar;
	/**
	 * Reused for every count request. getCarCount overwrites its select params with a fresh
	 * ApiSelectParams built from mSelectParams just before sending.
	 */
	private SelectSearchParamsCount mSelectSearchParams = new SelectSearchParamsCount();
	/**
	 * The user's current picks. Every dialog handler, slider and checkbox listener writes into it.
	 * clearSearch replaces it with a new empty object, and searchButtonClick hands it to the
	 * result screen.
	 */
	private SelectParams mSelectParams = new SelectParams();
	/**
	 * Set to this in onCreate and used as the target fragment of every dialog, so the dialogs can
	 * report back to this instance.
	 */
	private Fragment mFragment;
	/**
	 * Brand picked in the brand dialog, or null for "doesn't matter". The model dialog refuses to
	 * open while it is null. Together with mSelectModel it decides which coachwork list is shown
	 * and how a coachwork pick is indexed.
	 */
	private Brand mSelectBrand;
	private Model mSelectModel;
	/**
	 * Distinct coachworks of the selected brand, filled by getBrandCoachworkNames in the same
	 * order as the dialog items after the first. A pick at position n therefore maps to entry n-1.
	 */
	private ArrayList<Coachwork> mCoachworks;
	/**
	 * Null until search params load once, after which onApiCallRespond sets it to CONTENT.
	 * onActivityCreated uses it to choose between a full first load and restoring the retained
	 * selection into new views.
	 */
	private ViewState mViewState = null;

	/**
	 * Retaining the instance keeps mSelectParams, mSearchParams and the other fields across
	 * activity recreation. Each creation also counts once toward the rate prompt.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFragment = this;
		setRetainInstance(true);
		getOverflowMenu();

		rateApp();
	}

	/**
	 * Until a positive or negative answer has set the rated flag, each call adds one to a stored
	 * counter. It shows the rate dialog when the counter, before the increment, is a positive
	 * multiple of 5. Example: a counter of 5 shows the dialog and stores 6; counters 6 through 9
	 * only increment; at 10 the dialog appears again.
	 */
	private void rateApp() {
		Preferences pref = new Preferences(getActivity());
		if (!pref.getRate()) {
			if (pref.getRateCount() > 0 && pref.getRateCount() % 5 == 0) {
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				Fragment prev = getFragmentManager().findFragmentByTag(DIALOG_RATE);
				if (prev != null) {
					transaction.remove(prev);
				}

				// Add the request to the back stack so the fragment will be
				// rendered.
				transaction.addToBackStack(null);

				// Use current instance as target for the info.

				DialogFragment newFragment = RateDialogFragment.newInstance();
				newFragment.setTargetFragment(mFragment, 0);
				newFragment.show(transaction, DIALOG_RATE);
			}
			// The increment runs whether or not the dialog was shown, which spaces the prompts
			// five creations apart.
			pref.setRateCount(pref.getRateCount() + 1);
		}
	}

	/**
	 * Inflates a fresh layout, fills its texts and wires every listener. It then sets the action
	 * bar title from Lang, or from the bundled string when no language texts are loaded.
	 * setHasOptionsMenu makes the framework call onCreateOptionsMenu for this fragment.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mRootView = inflater.inflate(R.layout.fragment_search, container, false);
		setHasOptionsMenu(true);
		renderViews();
		Lang lang = LangSingleton.getInstance().getLang();
		if (lang != null) {
			((MainActivity) getActivity()).getSupportActionBar().setTitle(lang.getCarSearchTitle());
		} else {
			((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.search_ab_title));
		}
		return mRootView;
	}

	private void setShowcaseView() {
		Preferences pref = new Preferences(getActivity());
		// Loads every history and saved-search row so their counts can be compared below.
		List<HistorySearch> historyList = new Select().from(HistorySearch.class).execute();
		List<SavedSearch> savedList = new Select().from(SavedSearch.class).execute();
		if (!pref.getShowcaseSearch() &&  historyList.size() < 3 && savedList.size() >= 1) {
		}
	}

	/**
	 * Called after every filter change and on attach. It wraps the current mSelectParams into the
	 * shared count request and sends it. The reply reaches the ParametricCountRequest branch of
	 * onApiCallRespond, which stores mCarCount and rewrites the search button. The progress
	 * indicator only appears once a count already exists.
	 */
	private void getCarCount() {
		if (mCarCount != null) {
			setActionBarProgress(true);
		}
		mSelectSearchParams.setSelectParams(new ApiSelectParams(mSelectParams));
		ParametricCountRequest request = new ParametricCountRequest(mSelectSearchParams);
		mRequestManager.executeRequest(request, this);
	}

	/**
	 * Fills labels, placeholders and the search button from the Lang texts when they are loaded.
	 * When Lang is null it shows a connection-error toast and leaves the layout's own texts, but
	 * it still wires all row and button listeners below.
	 */
	private void renderViews() {
		Lang lang = LangSingleton.getInstance().getLang();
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

			RobotoTextView tvHideSearchTitle = (RobotoTextView) mRootView.findViewById(R.id.tvHideSearchTitle);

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
			tvHideSearchTitle.setText(lang.getDisableExtendedSearchTitle());

			tvBrand.setText(lang.getBrandModelPlaceholderTitle());
			tvModel.setText(lang.getModelPlaceholderTitle());
			tvCoachwork.setText(lang.getCoachworkPlaceholderTitle());
			tvFuel.setText(lang.getFuelPlaceHolderTitle());
			tvMileage.setText(lang.getMileagePlaceholderTitle());
			tvGearbox.setText(lang.getGearboxPlaceholderTitle());
			tvDisplacement.setText(lang.getDisplacementPlaceholderTitle());
			tvPerformance.setText(lang.getPerformancePlaceholderTitle());
			tvColor.setText(lang.getColorPlacehodlerTittle());
			
			// Picks the noun by count: exactly 1 uses the car title, 2 to 4 the cars title, and 5
			// or more the from-cars title. A null count, or 0, shows only the placeholder.
			// Example: a count of 3 gives the search text, " 3 " and the cars title.
			if (mCarCount != null && mCarCount.getCount() == 1) {
				tvSearchButton.setText(lang.getSearchButton() + " " + String.valueOf(mCarCount.getCount()) + " " + lang.getCarTitle());
			} else if (mCarCount != null && mCarCount.getCount() > 1 && mCarCount.getCount() < 5) {
				tvSearchButton.setText(lang.getSearchButton() + " " + String.valueOf(mCarCount.getCount()) + " " + lang.getCarsTitle());
			} else if (mCarCount != null && mCarCount.getCount() > 4) {
				tvSearchButton.setText(lang.getSearchButton() + " " + String.valueOf(mCarCount.getCount()) + " " + lang.getFromCarsTitle());
			} else {
				tvSearchButton.setText(lang.getPlaceholderTitle());
			}
		} else {
			Toast.makeText(getActivity(), R.string.error_connection, Toast.LENGTH_SHORT).show();
		}

		// Each picker row opens its dialog after sending an analytics event. The gearbox row is
		// cast to LinearLayout while the others are RelativeLayout, so the casts must match the
		// layout XML.
		RelativeLayout rlBrand = (RelativeLayout) mRootView.findViewById(R.id.rlBrand);
		RelativeLayout rlModel = (RelativeLayout) mRootView.findViewById(R.id.rlModel);
		RelativeLayout rlCoachwork = (RelativeLayout) mRootView.findViewById(R.id.rlCoachwork);
		RelativeLayout rlFuel = (RelativeLayout) mRootView.findViewById(R.id.rlFuel);
		RelativeLayout rlMileage = (RelativeLayout) mRootView.findViewById(R.id.rlMileage);
		LinearLayout rlGearbox = (LinearLayout) mRootView.findViewById(R.id.rlGearbox);
		RelativeLayout rlDisplacement = (RelativeLayout) mRootView.findViewById(R.id.rlDisplacement);
		RelativeLayout rlPerformance = (RelativeLayout) mRootView.findViewById(R.id.rlPerformance);
		RelativeLayout rlColor = (RelativeLayout) mRootView.findViewById(R.id.rlColor);

		// The refresh button sits inside the no-connection include and re-sends the requests that
		// failed.
		LinearLayout rlRefresh = (LinearLayout) mRootView.findViewById(R.id.incNoConnection).findViewById(R.id.llRefresh);
		rlRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refresh();
			}
		});

		// The full-search and hide-search buttons only switch which panel is visible. They do not
		// change mSelectParams.
		LinearLayout llSearchButton = (LinearLayout) mRootView.findViewById(R.id.llSearchButton);
		LinearLayout llFullSearchButton = (LinearLayout) mRootView.findViewById(R.id.llFullSearchButton);
		llFullSearchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_search_view_category, R.string.analytics_list_item_click_action, R.string.analytics_search_view_label_extended_click);
				showFullSeach();
			}
		});

		LinearLayout llHideSearchButton = (LinearLayout) mRootView.findViewById(R.id.llHideSearchButton);
		llHideSearchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_search_view_category, R.string.analytics_list_item_click_action, R.string.analytics_search_view_label_abbreviate_click);
				hideFullSeach();
			}
		});

		// Sends a click event and a market event carrying the stored market preference, then
		// builds the search and opens the results.
		llSearchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_search_view_category, R.string.analytics_button_click_action, R.string.analytics_search_view_label_send_form_click);
				Preferences preferences = new Preferences(getActivity());
				AutoApplication.getInstance().sendEvent(R.string.analytics_search_view_category, R.string.analytics_market_action, preferences.getMarket());
				searchButtonClick();
			}
		});

		rlBrand.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_search_view_category, R.string.analytics_picker_click_action, R.string.analytics_search_view_label_brand_click);
				showBrandDialog();
			}
		});
		rlModel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_search_view_category, R.string.analytics_picker_click_action, R.string.analytics_search_view_label_model_click);
				showModelDialog();
			}
		});
		rlCoachwork.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_search_view_category, R.string.analytics_picker_click_action, R.string.analytics_search_view_label_body_click);
				showCoachworkDialog();
			}
		});
		rlFuel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_search_view_category, R.string.analytics_picker_click_action, R.string.analytics_search_view_label_fuel_click);
				showFuelDialog();
			}
		});
		rlMileage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_search_view_category, R.string.analytics_picker_click_action, R.string.analytics_search_view_label_mileage_click);
				showMileageDialog();
			}
		});
		rlGearbox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_search_view_category, R.string.analytics_picker_click_action, R.string.analytics_search_view_label_transmission_click);
				showGearboxDialog();
			}
		});
		rlDisplacement.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_search_view_category, R.string.analytics_picker_click_action, R.string.analytics_search_view_label_engine_click);
				showDisplacementDialog();
			}
		});
		rlPerformance.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_search_view_category, R.string.analytics_picker_click_action, R.string.analytics_search_view_label_performance_click);
				showPerformanceDialog();
			}
		});
		rlColor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_search_view_category, R.string.analytics_picker_click_action, R.string.analytics_search_view_label_color_click);
				showColorDialog();
			}
		});

		// Wires the extended-search rows and checkboxes, which are part of the same layout.
		setFullSearchView();
	}

	/**
	 * Drains mFailedRequest and re-executes each queued request. Only failed SearchParamsRequests
	 * are queued by onApiCallFail, so in practice this re-sends the parameter load.
	 */
	private void refresh() {
		setActionBarProgress(true);
		while (!mFailedRequest.isEmpty()) {
			mRequestManager.executeRequest(mFailedRequest.poll(), this);
		}
	}

	/**
	 * Each extended option has a row and a checkbox. Clicking the row only toggles the checkbox.
	 * The checkbox listener alone recolours the label, writes mSelectParams and requests a new
	 * count, so the setChecked calls in resetCheckbox and setViews take the same path.
	 */
	private void setFullSearchView() {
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

		rlDph.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chbDph.setChecked(!chbDph.isChecked());
			}
		});

		// The Dph option is stored as a boolean, whereas every other extended option is stored as
		// 1 or 0.
		chbDph.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_search_view_category, R.string.analytics_checkbox_click_action, R.string.analytics_search_view_label_vat_click);
				RobotoTextView tvDph = (RobotoTextView) mRootView.findViewById(R.id.tvDph);
				if (isChecked) {
					// A checked option shows its label in the value colour and an unchecked one in
					// the title colour, the same scheme the picker rows use.
					tvDph.setTextColor(getResources().getColor(R.color.search_item_value));
				} else {
					tvDph.setTextColor(getResources().getColor(R.color.search_item_title));
				}
				mSelectParams.setDph(isChecked);
				getCarCount();
			}
		});

		rl4x4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chb4x4.setChecked(!chb4x4.isChecked());
			}
		});

		// This listener and the next ten follow one pattern. Checked sets the value colour and 1,
		// unchecked sets the title colour and 0, and either way a new count request follows.
		chb4x4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_search_view_category, R.string.analytics_checkbox_click_action, R.string.analytics_search_view_label_4x4_click);
				RobotoTextView tv4x4 = (RobotoTextView) mRootView.findViewById(R.id.tv4x4);
				if (isChecked) {
					tv4x4.setTextColor(getResources().getColor(R.color.search_item_value));
					mSelectParams.setDrive4x4(1);
				} else {
					tv4x4.setTextColor(getResources().getColor(R.color.search_item_title));
					mSelectParams.setDrive4x4(0);
				}
				getCarCount();
			}
		});

		rlNavigation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chbNavigation.setChecked(!chbNavigation.isChecked());
			}
		});

		chbNavigation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_search_view_category, R.string.analytics_checkbox_click_action, R.string.analytics_search_view_label_navigation_click);
				RobotoTextView tvNavigation = (RobotoTextView) mRootView.findViewById(R.id.tvNavigation);
				if (isChecked) {
					tvNavigation.setTextColor(getResources().getColor(R.color.search_item_value));
					mSelectParams.setNavigation(1);
				} else {
					tvNavigation.setTextColor(getResources().getColor(R.color.search_item_title));
					mSelectParams.setNavigation(0);
				}
				getCarCount();
			}

		});

		rlAirCondition.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chbAirCondition.setChecked(!chbAirCondition.isChecked());
			}
		});

		chbAirCondition.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_search_view_category, R.string.analytics_checkbox_click_action, R.string.analytics_search_view_label_aircon_click);
				RobotoTextView tvAirCondition = (RobotoTextView) mRootView.findViewById(R.id.tvAirCondition);
				if (isChecked) {
					tvAirCondition.setTextColor(getResources().getColor(R.color.search_item_value));
					mSelectParams.setAirCondition(1);
				} else {
					tvAirCondition.setTextColor(getResources().getColor(R.color.search_item_title));
					mSelectParams.setAirCondition(0);
				}
				getCarCount();
			}
		});

		rlAutoAirCondition.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chbAutoAirCondition.setChecked(!chbAutoAirCondition.isChecked());
			}
		});

		chbAutoAirCondition.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_search_view_category, R.string.analytics_checkbox_click_action, R.string.analytics_search_view_label_auto_aitcon_click);
				RobotoTextView tvAutoAirCondition = (RobotoTextView) mRootView.findViewById(R.id.tvAutoAirCondition);
				if (isChecked) {
					tvAutoAirCondition.setTextColor(getResources().getColor(R.color.search_item_value));
					mSelectParams.setAutoAitCondition(1);
				} else {
					tvAutoAirCondition.setTextColor(getResources().getColor(R.color.search_item_title));
					mSelectParams.setAutoAitCondition(0);
				}
				getCarCount();
			}
		});

		rlParkAssistant.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chbParkAssistant.setChecked(!chbParkAssistant.isChecked());
			}
		});

		chbParkAssistant.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_search_view_category, R.string.analytics_checkbox_click_action, R.string.analytics_search_view_label_park_assist_click);
				RobotoTextView tvParkAssistant = (RobotoTextView) mRootView.findViewById(R.id.tvParkAssistant);
				if (isChecked) {
					tvParkAssistant.setTextColor(getResources().getColor(R.color.search_item_value));
					mSelectParams.setParkAssistant(1);
				} else {
					tvParkAssistant.setTextColor(getResources().getColor(R.color.search_item_title));
					mSelectParams.setParkAssistant(0);
				}
				getCarCount();
			}
		});

		rlTempomat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chbTempomat.setChecked(!chbTempomat.isChecked());
			}
		});

		chbTempomat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_search_view_category, R.string.analytics_checkbox_click_action, R.string.analytics_search_view_label_cruise_click);
				RobotoTextView tvTempomat = (RobotoTextView) mRootView.findViewById(R.id.tvTempomat);
				if (isChecked) {
					tvTempomat.setTextColor(getResources().getColor(R.color.search_item_value));
					mSelectParams.setTempomat(1);
				} else {
					tvTempomat.setTextColor(getResources().getColor(R.color.search_item_title));
					mSelectParams.setTempomat(0);
				}
				getCarCount();
			}
		});

		rlXenon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chbXenon.setChecked(!chbXenon.isChecked());
			}
		});

		chbXenon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_search_view_category, R.string.analytics_checkbox_click_action, R.string.analytics_search_view_label_xenon_click);
				RobotoTextView tvXenon = (RobotoTextView) mRootView.findViewById(R.id.tvXenon);
				if (isChecked) {
					tvXenon.setTextColor(getResources().getColor(R.color.search_item_value));
					mSelectParams.setXenon(1);
				} else {
					tvXenon.setTextColor(getResources().getColor(R.color.search_item_title));
					mSelectParams.setXenon(0);
				}
				getCarCount();
			}
		});

		rlHeatedSeats.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chbHeatedSeats.setChecked(!chbHeatedSeats.isChecked());
			}
		});

		chbHeatedSeats.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_search_view_category, R.string.analytics_checkbox_click_action, R.string.analytics_search_view_label_heated_click);
				RobotoTextView tvHeatedSeats = (RobotoTextView) mRootView.findViewById(R.id.tvHeatedSeats);
				if (isChecked) {
					tvHeatedSeats.setTextColor(getResources().getColor(R.color.search_item_value));
					mSelectParams.setHeatedSeats(1);
				} else {
					tvHeatedSeats.setTextColor(getResources().getColor(R.color.search_item_title));
					mSelectParams.setHeatedSeats(0);
				}
				getCarCount();
			}
		});

		rlLeatherSeats.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chbLeatherSeats.setChecked(!chbLeatherSeats.isChecked());
			}
		});

		chbLeatherSeats.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_search_view_category, R.string.analytics_checkbox_click_action, R.string.analytics_search_view_label_leather_click);
				RobotoTextView tvLeatherSeats = (RobotoTextView) mRootView.findViewById(R.id.tvLeatherSeats);
				if (isChecked) {
					tvLeatherSeats.setTextColor(getResources().getColor(R.color.search_item_value));
					mSelectParams.setLeatherSeats(1);
				} else {
					tvLeatherSeats.setTextColor(getResources().getColor(R.color.search_item_title));
					mSelectParams.setLeatherSeats(0);
				}
				getCarCount();
			}
		});

		rlHitch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chbHitch.setChecked(!chbHitch.isChecked());
			}
		});

		chbHitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_search_view_category, R.string.analytics_checkbox_click_action, R.string.analytics_search_view_label_hitch_click);
				RobotoTextView tvHitch = (RobotoTextView) mRootView.findViewById(R.id.tvHitch);
				if (isChecked) {
					tvHitch.setTextColor(getResources().getColor(R.color.search_item_value));
					mSelectParams.setHitch(1);
				} else {
					tvHitch.setTextColor(getResources().getColor(R.color.search_item_title));
					mSelectParams.setHitch(0);
				}
				getCarCount();
			}
		});

		rlRoofRack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chbRoofRack.setChecked(!chbRoofRack.isChecked());
			}
		});

		chbRoofRack.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_search_view_category, R.string.analytics_checkbox_click_action, R.string.analytics_search_view_label_roof_carrier_click);
				RobotoTextView tvRoofRack = (RobotoTextView) mRootView.findViewById(R.id.tvRoofRack);
				if (isChecked) {
					tvRoofRack.setTextColor(getResources().getColor(R.color.search_item_value));
					mSelectParams.setRoofRack(1);
				} else {
					tvRoofRack.setTextColor(getResources().getColor(R.color.search_item_title));
					mSelectParams.setRoofRack(0);
				}
				getCarCount();
			}
		});
	}

	/**
	 * Like every picker below, this removes a previous items dialog in the same transaction, puts
	 * it on the back stack and builds the list. The title comes from Lang or from the resource
	 * string. onDialogItemClick tells the pickers apart only by this title, so the handler must
	 * compare against the same two strings.
	 */
	private void showPerformanceDialog() {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag(DIALOG_ITEMS);
		if (prev != null) {
			transaction.remove(prev);
		}

		// Add the request to the back stack so the fragment will be
		// rendered.
		transaction.addToBackStack(null);
		CharSequence[] items = getPerformanceNames();
		Lang lang = LangSingleton.getInstance().getLang();

		String title;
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
	 * The first entry is the "doesn't matter" text, followed by one title per performance value,
	 * so dialog position n stands for getPerformance().get(n-1). Example: three performance values
	 * give four items.
	 */
	private CharSequence[] getPerformanceNames() {
		ArrayList<String> names = new ArrayList<String>();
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
	 * Same pattern for engine displacement. The handler maps position n to
	 * getDisplacement().get(n-1) and treats position 0 as no limit.
	 */
	private void showDisplacementDialog() {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag(DIALOG_ITEMS);
		if (prev != null) {
			transaction.remove(prev);
		}

		// Add the request to the back stack so the fragment will be
		// rendered.
		transaction.addToBackStack(null);
		CharSequence[] items = getDisplacementNames();
		Lang lang = LangSingleton.getInstance().getLang();
		String title;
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
	 * Builds the "doesn't matter" entry plus one title per displacement value, in server order.
	 */
	private CharSequence[] getDisplacementNames() {
		ArrayList<String> names = new ArrayList<String>();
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
	 * Same pattern for mileage. The dialog title is the same string as the mileage label, which is
	 * what the handler matches on.
	 */
	private void showMileageDialog() {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag(DIALOG_ITEMS);
		if (prev != null) {
			transaction.remove(prev);
		}

		// Add the request to the back stack so the fragment will be
		// rendered.
		transaction.addToBackStack(null);
		CharSequence[] items = getMileageNames();
		Lang lang = LangSingleton.getInstance().getLang();
		String title;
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
	 * Builds the "doesn't matter" entry plus one title per mileage range, in server order.
	 */
	private CharSequence[] getMileageNames() {
		ArrayList<String> names = new ArrayList<String>();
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
	 * Same pattern for gearbox. Choosing position 0 in this dialog clears the gearbox to null
	 * instead of storing a zero-id object.
	 */
	private void showGearboxDialog() {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag(DIALOG_ITEMS);
		if (prev != null) {
			transaction.remove(prev);
		}

		// Add the request to the back stack so the fragment will be
		// rendered.
		transaction.addToBackStack(null);
		CharSequence[] items = getGearboxNames();
		Lang lang = LangSingleton.getInstance().getLang();
		String title;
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
	 * Gearbox items use getName rather than getTitle. Position n maps to getGearboxes().get(n-1).
	 */
	private CharSequence[] getGearboxNames() {
		ArrayList<String> names = new ArrayList<String>();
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
	 * Same pattern for colour, titled by the colour title from Lang or by the colour resource
	 * string.
	 */
	private void showColorDialog() {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag(DIALOG_ITEMS);
		if (prev != null) {
			transaction.remove(prev);
		}

		// Add the request to the back stack so the fragment will be
		// rendered.
		transaction.addToBackStack(null);
		CharSequence[] items = getColorNames();
		Lang lang = LangSingleton.getInstance().getLang();
		String title;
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
	 * Colour items use getName. Position n maps to getColors().get(n-1).
	 */
	private CharSequence[] getColorNames() {
		ArrayList<String> names = new ArrayList<String>();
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
	 * Shows the extended options and hides the button that opened them. Checkbox states and
	 * mSelectParams stay as they were.
	 */
	private void showFullSeach() {
		LinearLayout llFullSearchButton = (LinearLayout) mRootView.findViewById(R.id.llFullSearchButton);
		LinearLayout llFullSearch = (LinearLayout) mRootView.findViewById(R.id.llFullSearch);

		llFullSearch.setVisibility(View.VISIBLE);
		llFullSearchButton.setVisibility(View.GONE);
	}

	/**
	 * Hides the extended options again. Options that are already checked stay in mSelectParams and
	 * still apply to the count and the search.
	 */
	private void hideFullSeach() {
		LinearLayout llFullSearchButton = (LinearLayout) mRootView.findViewById(R.id.llFullSearchButton);
		LinearLayout llFullSearch = (LinearLayout) mRootView.findViewById(R.id.llFullSearch);

		llFullSearch.setVisibility(View.GONE);
		llFullSearchButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Removes old sliders first so repeated calls do not stack bars. It creates new ones ranging
	 * from 0 to the list size. During a drag only the text follows the thumbs; on release the
	 * selection is written and a count requested. Example: with 8 prices and thumbs at 2 and 8,
	 * min becomes price[1] and max price[7].
	 */
	private void setSeekBars() {
		LinearLayout llPriceBar = (LinearLayout) mRootView.findViewById(R.id.llPriceBar);
		LinearLayout llYearBar = (LinearLayout) mRootView.findViewById(R.id.llYearBar);

		llPriceBar.removeAllViews();
		llYearBar.removeAllViews();

		mPriceSeekBar = new RangeSeekBar<Integer>(0, mSearchParams.getPrice().size(), getActivity());
		mPriceSeekBar.setOnRangeSeekBarChangingListener(new RangeSeekBar.OnRangeSeekBarChangingListener<Integer>() {

			@Override
			public void onRangeSeekBarValuesChanging(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
				setPriceText(minValue, maxValue);
			}
		});
		mPriceSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {

			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_search_view_category, R.string.analytics_slider_click_action, R.string.analytics_search_view_label_price_click);
				// Position 0 stores a Price with id 0, which stands for no lower or upper bound.
				// Any other position n stores list entry n-1.
				if (minValue == 0) {
					mSelectParams.setMinPrice(new Price(0));
				} else {
					mSelectParams.setMinPrice(mSearchParams.getPrice().get(minValue - 1));
				}
				if (maxValue == 0) {
					mSelectParams.setMaxPrice(new Price(0));
				} else {
					mSelectParams.setMaxPrice(mSearchParams.getPrice().get(maxValue - 1));
				}
				getCarCount();
			}
		});
		// A new bar starts at the full range, so the text starts as "doesn't matter" followed by
		// the title of the last price.
		setPriceText(0, mSearchParams.getPrice().size());
		llPriceBar.addView(mPriceSeekBar);

		mYearSeekBar = new RangeSeekBar<Integer>(0, mSearchParams.getYear().size(), getActivity());
		mYearSeekBar.setOnRangeSeekBarChangingListener(new RangeSeekBar.OnRangeSeekBarChangingListener<Integer>() {

			@Override
			public void onRangeSeekBarValuesChanging(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
				setYearText(minValue, maxValue);
			}
		});
		mYearSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {

			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_search_view_category, R.string.analytics_slider_click_action, R.string.analytics_search_view_label_year_click);
				// Same mapping for years: 0 becomes CarYear(0), and position n becomes
				// getYear().get(n-1).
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
		setYearText(0, mSearchParams.getYear().size());
		llYearBar.addView(mYearSeekBar);
	}

	/**
	 * Builds the text "min - max". Position 0 uses the "doesn't matter" text with its parentheses
	 * stripped, and position n uses the title of price n-1. Example: (0, 5) gives the stripped
	 * text, " - " and the title of price 4.
	 */
	private void setPriceText(Integer minValue, Integer maxValue) {
		TextView tvPrice = (TextView) mRootView.findViewById(R.id.tvPrice);
		String minPrice;
		if (minValue == 0) {
			Lang lang = LangSingleton.getInstance().getLang();
			if (lang != null) {
				minPrice = lang.getSearchDoesntMatter().replace("(", "").replace(")", "");
			} else {
				minPrice = getString(R.string.search_not_selected).replace("(", "").replace(")", "");
			}
		} else {
			minPrice = mSearchParams.getPrice().get(minValue - 1).getTitle();
		}
		String maxPrice;
		if (maxValue == 0) {
			Lang lang = LangSingleton.getInstance().getLang();
			if (lang != null) {
				maxPrice = lang.getSearchDoesntMatter().replace("(", "").replace(")", "");
			} else {
				maxPrice = getString(R.string.search_not_selected).replace("(", "").replace(")", "");
			}
		} else {
			maxPrice = mSearchParams.getPrice().get(maxValue - 1).getTitle();
		}
		tvPrice.setText(minPrice + " - " + maxPrice);
	}

	/**
	 * Same construction for years. Position n reads getYear().get(n-1), so a position above the
	 * list size would fail the lookup.
	 */
	private void setYearText(Integer minValue, Integer maxValue) {
		TextView tvYear = (TextView) mRootView.findViewById(R.id.tvYear);
		String minYear;
		if (minValue == 0) {
			Lang lang = LangSingleton.getInstance().getLang();
			if (lang != null) {
				minYear = lang.getSearchDoesntMatter().replace("(", "").replace(")", "");
			} else {
				minYear = getString(R.string.search_not_selected).replace("(", "").replace(")", "");
			}
		} else {
			minYear = mSearchParams.getYear().get(minValue - 1).getTitle();
		}
		String maxYear;
		if (maxValue == 0) {
			Lang lang = LangSingleton.getInstance().getLang();
			if (lang != null) {
				maxYear = lang.getSearchDoesntMatter().replace("(", "").replace(")", "");
			} else {
				maxYear = getString(R.string.search_not_selected).replace("(", "").replace(")", "");
			}
		} else {
			maxYear = mSearchParams.getYear().get(maxValue - 1).getTitle();
		}

		tvYear.setText(minYear + " - " + maxYear);
	}

	/**
	 * Fills missing slider bounds first, so the result screen always receives all four bounds. It
	 * then passes mSelectParams and the server's sort list under the two map keys.
	 */
	private void searchButtonClick() {
		setYearPrice();
		MainActivity activity = (MainActivity) getActivity();
		HashMap<String, Serializable> map = new HashMap<String, Serializable>();
		map.put(SEARCH_PARAMS, mSelectParams);
		map.put(SEARCH_SORT, mSearchParams.getSort());
		activity.showFragment(new SearchResultFragment(), true, map);
	}

	/**
	 * A slider never released leaves its bounds null. A null min becomes the zero-id object, and a
	 * null max becomes the last list entry, so both lists must be non-empty. Example: with 20
	 * untouched years, max becomes year[19].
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
	 * Same pattern for fuel. Position n maps to getFuel().get(n-1).
	 */
	private void showFuelDialog() {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag(DIALOG_ITEMS);
		if (prev != null) {
			transaction.remove(prev);
		}

		// Add the request to the back stack so the fragment will be
		// rendered.
		transaction.addToBackStack(null);
		CharSequence[] items = getFuelNames();
		Lang lang = LangSingleton.getInstance().getLang();
		String title;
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
	 * The list depends on the selection. With brand and model picked it shows the model's
	 * coachworks; with only a brand, the distinct coachworks of all its models; with no brand, the
	 * server's full list. onDialogItemClick makes the same three-way choice, so positions stay
	 * aligned with their lists.
	 */
	private void showCoachworkDialog() {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag(DIALOG_ITEMS);
		if (prev != null) {
			transaction.remove(prev);
		}

		// Add the request to the back stack so the fragment will be
		// rendered.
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
		Lang lang = LangSingleton.getInstance().getLang();
		String title;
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
	 * Models come from the selected brand, so without a brand only a toast is shown and no dialog
	 * opens.
	 */
	private void showModelDialog() {
		if (mSelectBrand != null) {
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			Fragment prev = getFragmentManager().findFragmentByTag(DIALOG_ITEMS);
			if (prev != null) {
				transaction.remove(prev);
			}

			// Add the request to the back stack so the fragment will be
			// rendered.
			transaction.addToBackStack(null);
			CharSequence[] items = getModelNames();
			Lang lang = LangSingleton.getInstance().getLang();
			String title;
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
	 * Same pattern for brand. A brand pick later resets model and coachwork in onDialogItemClick.
	 */
	private void showBrandDialog() {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag(DIALOG_ITEMS);
		if (prev != null) {
			transaction.remove(prev);
		}

		// Add the request to the back stack so the fragment will be
		// rendered.
		transaction.addToBackStack(null);
		CharSequence[] items = getBrandNames();
		Lang lang = LangSingleton.getInstance().getLang();
		String title;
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
	 * Builds the "doesn't matter" entry plus one title per brand. Position n maps to
	 * getBrands().get(n-1).
	 */
	private CharSequence[] getBrandNames() {
		ArrayList<String> names = new ArrayList<String>();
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
	 * Lists the models of mSelectBrand only, so it must not run while no brand is selected.
	 * showModelDialog checks that.
	 */
	private CharSequence[] getModelNames() {
		ArrayList<String> names = new ArrayList<String>();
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
	 * Lists the coachworks of the selected model in its own order, which the handler indexes with
	 * mSelectModel.getCoachworks().get(n-1).
	 */
	private CharSequence[] getModelCoachworkNames() {
		ArrayList<String> names = new ArrayList<String>();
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
	 * Rebuilds mCoachworks on every call. Duplicates are dropped by name across the brand's
	 * models, and each kept coachwork is recorded in the same order as its name. Example: models
	 * with {sedan, combi} and {combi, suv} give items [doesn't matter, sedan, combi, suv], and
	 * mCoachworks holds [sedan, combi, suv].
	 */
	private CharSequence[] getBrandCoachworkNames() {
		mCoachworks = new ArrayList<Coachwork>();
		ArrayList<String> names = new ArrayList<String>();
		Lang lang = LangSingleton.getInstance().getLang();
		if (lang != null) {
			names.add(lang.getSearchDoesntMatter());
		} else {
			names.add(getString(R.string.search_not_selected));
		}
		for (Model model : mSelectBrand.getModels()) {
			for (Coachwork coachwork : model.getCoachworks()) {
				if (!names.contains(coachwork.getName())) {
					names.add(coachwork.getName());
					mCoachworks.add(coachwork);
				}
			}
		}
		return names.toArray(new CharSequence[names.size()]);
	}

	/**
	 * Used when no brand is selected. It lists every coachwork the server sent, without removing
	 * duplicates.
	 */
	private CharSequence[] getAllCoachworkNames() {
		ArrayList<String> names = new ArrayList<String>();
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
	 * Builds the "doesn't matter" entry plus one name per fuel type.
	 */
	private CharSequence[] getFuelNames() {
		ArrayList<String> names = new ArrayList<String>();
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
	 * Requests the filter values. The reply fills mSearchParams and makes the form visible through
	 * showItems.
	 */
	private void loadData() {
		SearchParamsRequest request = new SearchParamsRequest();
		mRequestManager.executeRequest(request, this);
	}

	/**
	 * Clears the menu before inflating so repeated calls do not add the items twice. It then
	 * replaces the three titles with Lang texts when they are loaded.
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

	/**
	 * Saved searches and terms open new fragments through MainActivity. Clear resets the form in
	 * place. The super result is returned for every item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		MainActivity activity;

		switch (item.getItemId()) {
		case R.id.action_saved:
			AutoApplication.getInstance().sendEvent(R.string.analytics_search_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_search_view_label_saved_searches_click);
			activity = (MainActivity) getActivity();
			activity.showFragment(new SavedFragment(), true);
			break;
		case R.id.action_clear:
			clearSearch();
			break;
		case R.id.action_about:
			AutoApplication.getInstance().sendEvent(R.string.analytics_search_view_category, R.string.analytics_topbar_button_click_action, R.string.analytics_search_view_label_terms_click);
			showConditions();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	private void showConditions() {
		MainActivity activity = (MainActivity) getActivity();
		activity.showFragment(new AboutWebViewFragment(), true);
	}

	/**
	 * Drops the brand, model and whole selection and requests the unfiltered count. It then resets
	 * every picker label to its placeholder colour and text, moves the sliders to the full range
	 * and unchecks all options. Each option that was checked fires its listener, which writes 0
	 * into the new selection and sends another count request.
	 */
	private void clearSearch() {
		mSelectBrand = null;
		mSelectModel = null;
		mSelectParams = new SelectParams();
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
		} else {
			// Without Lang texts the bundled select strings are used, the same fallbacks the
			// dialog handler uses.
			tvModel.setText(getString(R.string.search_model_select));
			tvCoachwork.setText(getString(R.string.search_coachwork_select));
			tvFuel.setText(getString(R.string.search_fuel_select));
			tvMileage.setText(getString(R.string.search_mileage_select));
			tvPerformance.setText(getString(R.string.search_performance_select));
			tvDisplacement.setText(getString(R.string.search_displacement_select));
			tvGearbox.setText(getString(R.string.search_gearbox_select));
			tvColor.setText(getString(R.string.search_color_select));
			tvBrand.setText(getString(R.string.search_brand_select));
		}

		resetSeekBars();
		resetCheckbox();
	}

	/**
	 * CompoundButton notifies its listener only when the state changes, so only options that were
	 * checked run their listener here.
	 */
	private void resetCheckbox() {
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
	 * Does nothing while no search params were loaded, because the bars depend on the list sizes.
	 * Otherwise it resets texts and thumbs to the full range. Nothing is written back because
	 * clearSearch has already replaced mSelectParams.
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
	 * Every reply is handled through runTaskCallback. The branch is chosen by the exact class of
	 * the request that was sent, so a request subclass would match no branch. Each branch that
	 * saves data checks isError and null parts first. finishRequest runs after every branch.
	 */
	@Override
	public void onApiCallRespond(final ApiCall call, final ResponseStatus status, final Response response) {
		runTaskCallback(new Runnable() {

			@Override
			public void run() {
				setActionBarProgress(false);
				// On success this stores the params, saves the marketing flag and builds the
				// sliders. It then shows the form, marks CONTENT and stores the sort options in
				// the database. A failure, or a reply without params, shows the error dialog
				// instead.
				if (call.getRequest().getClass().equals(SearchParamsRequest.class)) {
					SearchParamsResponse resp = (SearchParamsResponse) response;
					if (!resp.isError() && resp.getSearchParams() != null) {
						mSearchParams = resp.getSearchParams();
						saveMarketing(mSearchParams.isMarketing());
						setSeekBars();
						showItems();
						mViewState = ViewState.CONTENT;
						setShowcaseView();
						saveSort();
					} else {
						showErrorDialog();
					}
				} else if (call.getRequest().getClass().equals(ParametricCountRequest.class)) {
					ParametricCountResponse resp = (ParametricCountResponse) response;
					if (!resp.isError() && resp.getCarCount() != null) {
						mCarCount = resp.getCarCount();
						setCarCount();
					} else {
						showErrorDialog("Internet problems", "There are some problems with loading data from server. Please make search again`");
					}
				} else if (call.getRequest().getClass().equals(ContactsRequest.class)) {
					ContactsResponse resp = (ContactsResponse) response;
					if (!resp.isError() && resp.getContact() != null) {
						saveContact(resp.getContact());
					} else {
						showErrorDialog();
					}
				} else if (call.getRequest().getClass().equals(ShopsRequest.class)) {
					ShopsResponse resp = (ShopsResponse) response;
					if (!resp.isError() && resp.getShops() != null) {
						saveShops(resp.getShops().getShops());
					} else {
						showErrorDialog();
					}
				} else if (call.getRequest().getClass().equals(UserRequest.class)) {
					// User data is saved only when the reply is not an error and the user object
					// carries no error of its own.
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
						ActiveAndroid.beginTransaction();
						try {
							// Old stock rows are deleted only when the new list has entries, so an
							// empty list keeps the stored stocks. The delete and the saves share
							// one transaction.
							if (stocks != null && stocks.getStocks() != null) {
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
					// Only stores the language texts in the singleton. Texts already on screen
					// change when they are next read from it.
					if (!response.isError()) {
						LangResponse resp = (LangResponse) response;
						Lang lang = resp.getLang();
						LangSingleton langSingleton = LangSingleton.getInstance();
						langSingleton.setLang(lang);
					}
				} else if (call.getRequest().getClass().equals(ActionsRequest.class)) {
					if (!response.isError()) {
						ActionsResponse resp = (ActionsResponse) response;
						if (resp.getActions() != null && resp.getActions().getActions() != null) {
							saveActions(resp.getActions().getActions());
						}
					}
				}
				mRequestManager.finishRequest(call);
			}
		});
	}

	/**
	 * Stores the marketing-agreement flag sent with the search params, using the application
	 * context.
	 */
	private void saveMarketing(boolean marketing) {
		Preferences mPreferences = new Preferences(getActivity().getApplicationContext());
		mPreferences.setMarketingAgreement(marketing);
	}

	/**
	 * Replaces all stored actions in one transaction. Each action row is saved before its banner
	 * locations so they can be linked to it. If any save throws, endTransaction runs without
	 * setTransactionSuccessful and the transaction is not committed.
	 */
	private void saveActions(ArrayList<Action> actions) {
		Iterator<Action> it = actions.iterator();
		ActiveAndroid.beginTransaction();

		try {
			new Delete().from(ActionDb.class).execute();
			while (it.hasNext()) {
				Action action = it.next();
				ActionDb actionDb = new ActionDb(action);
				actionDb.save();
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
	 * Replaces all stored shops in one transaction. An empty list leaves the table empty.
	 */
	private void saveShops(ArrayList<Shop> shops) {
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
	 * Keeps a single stored contact by deleting the old rows before saving the new one, inside one
	 * transaction.
	 */
	private void saveContact(Contact contact) {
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
	 * Each call replaces the stored sort rows with a row for every sort option, in one transaction.
	 */
	private void saveSort() {
		// Reads mSearchParams, so it must run only after the params are assigned, as the
		// search-params branch does.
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
	 * Same thresholds as in renderViews, except that a count of 0 falls into the last branch here
	 * and gets the from-cars text. Without Lang the three bundled button strings take the place of
	 * the Lang nouns. Example: a count of 7 gives the search text, " 7 " and the from-cars title.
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
	 * Hides the loading spinner and the no-connection panel and shows the form and the search
	 * button. Below API 14 the button layout's background is set to transparent.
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
	 * Only a failed SearchParamsRequest is queued for refresh and swaps the form for the
	 * no-connection panel. A parse failure shows its own message. Other failed requests only stop
	 * the progress indicator and finish.
	 */
	@Override
	public void onApiCallFail(final ApiCall call, final ResponseStatus status, final boolean parseFail) {
		runTaskCallback(new Runnable() {

			@Override
			public void run() {
				setActionBarProgress(false);
				if (call.getRequest().getClass().equals(SearchParamsRequest.class)) {
					mFailedRequest.add(call.getRequest());
					if (parseFail) {
						showNoConnection(R.string.no_connection_parse_error);
					} else {
						showNoConnection();
					}
				}
				mRequestManager.finishRequest(call);
			}
		});
	}

	/**
	 * A positive resource id replaces the panel text. The no-argument overload passes -1, which
	 * keeps the layout's own text.
	 */
	private void showNoConnection(int textToShow) {
		ProgressBar pbLoading = (ProgressBar) mRootView.findViewById(R.id.pbLoading);
		ScrollView svSearch = (ScrollView) mRootView.findViewById(R.id.svSearch);
		LinearLayout llSearchlayout = (LinearLayout) mRootView.findViewById(R.id.llSearchButtonLayout);
		View incNoConnection = mRootView.findViewById(R.id.incNoConnection);
		RobotoTextView noConnectionText = (RobotoTextView) incNoConnection.findViewById(R.id.no_connection_text);

		if (textToShow > 0) {
			noConnectionText.setText(textToShow);
		}

		pbLoading.setVisibility(View.GONE);
		svSearch.setVisibility(View.GONE);
		llSearchlayout.setVisibility(View.GONE);
		incNoConnection.setVisibility(View.VISIBLE);
	}

	private void showNoConnection() {
		showNoConnection(-1);
	}

	/**
	 * Cancels pending requests so no reply arrives after the fragment is gone. The static instance
	 * is dropped only when the activity is finishing.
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
	 * Uses reflection to set ViewConfiguration's private sHasPermanentMenuKey to false, so the
	 * action bar shows an overflow menu even on devices with a menu key. Any exception is printed
	 * and ignored, which leaves the menu behaviour unchanged.
	 */
	private void getOverflowMenu() {
		try {
			ViewConfiguration config = ViewConfiguration.get(getActivity());
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Identifies the picker by its "title" argument, checked against both the resource string and
	 * the Lang title. The checks run in the order brand, model, coachwork, fuel, gearbox, colour,
	 * mileage, displacement, performance. Position 0 resets to the placeholder; position n stores
	 * list entry n-1. Every recognised pick then sends a count request.
	 */
	@Override
	public void onDialogItemClick(DialogFragment dialog, int which) {
		if (dialog.getArguments().containsKey("title")) {

			Lang lang = LangSingleton.getInstance().getLang();

			// Each nested test is "not this picker", so the matching picker's code sits in the
			// else part of its own test. If two Lang titles were equal, the earlier picker in this
			// order would win.
			if (!dialog.getArguments().getString("title").equals(getString(R.string.search_brand)) && (lang == null || !dialog.getArguments().getString("title").equals(lang.getBrandTitle()))) {
				if (!dialog.getArguments().getString("title").equals(getString(R.string.search_model)) && (lang == null || !dialog.getArguments().getString("title").equals(lang.getModelTitle()))) {
					if (!dialog.getArguments().getString("title").equals(getString(R.string.search_coachwork)) && (lang == null || !dialog.getArguments().getString("title").equals(lang.getCoachworkTitle()))) {
						if (!dialog.getArguments().getString("title").equals(getString(R.string.search_fuel)) && (lang == null || !dialog.getArguments().getString("title").equals(lang.getFuelTitle()))) {
							if (!dialog.getArguments().getString("title").equals(getString(R.string.search_gearbox)) && (lang == null || !dialog.getArguments().getString("title").equals(lang.getGearboxTitle()))) {
								if (!dialog.getArguments().getString("title").equals(getString(R.string.search_color)) && (lang == null || !dialog.getArguments().getString("title").equals(lang.getColorTitle()))) {
									if (!dialog.getArguments().getString("title").equals(getString(R.string.search_mileage)) && (lang == null || !dialog.getArguments().getString("title").equals(lang.getMileageTitle()))) {
										if (!dialog.getArguments().getString("title").equals(getString(R.string.search_displacement))
												&& (lang == null || !dialog.getArguments().getString("title").equals(lang.getDisplacementTitle()))) {
											// Performance is the only picker matched positively. A
											// title that matches none of the nine changes nothing
											// but still requests a count.
											if (dialog.getArguments().getString("title").equals(getString(R.string.search_performance)) || lang != null && dialog.getArguments().getString("title").equals(lang.getPerformanceTitle())) {
												TextView tvPerformance = (TextView) mRootView.findViewById(R.id.tvPerformance);
												if (which == 0) {
													if (lang != null) {
														tvPerformance.setText(lang.getPerformancePlaceholderTitle());
													} else {
														tvPerformance.setText(getString(R.string.search_performance_select));
													}
													tvPerformance.setTextColor(getResources().getColor(R.color.search_item_title));
													// Reset values are objects with id 0. setViews skips
													// id 0, so the placeholder stays when the view is
													// restored.
													mSelectParams.setPerformance(new Performance(0));
												} else {
													tvPerformance.setText(mSearchParams.getPerformance().get(which - 1).getTitle());
													tvPerformance.setTextColor(getResources().getColor(R.color.search_item_value));
													mSelectParams.setPerformance(mSearchParams.getPerformance().get(which - 1));
												}
											}
										} else {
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
										}
									} else {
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
									}
								} else {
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
								}
							} else {
								TextView tvGearbox = (TextView) mRootView.findViewById(R.id.tvGearbox);
								if (which == 0) {
									if (lang != null) {
										tvGearbox.setText(lang.getGearboxPlaceholderTitle());
									} else {
										tvGearbox.setText(getString(R.string.search_gearbox_select));
									}
									tvGearbox.setTextColor(getResources().getColor(R.color.search_item_title));
									// The gearbox reset stores null instead of a zero-id object,
									// and setViews checks for a null id accordingly.
									mSelectParams.setGearbox(null);
								} else {
									tvGearbox.setText(mSearchParams.getGearboxes().get(which - 1).getName());
									tvGearbox.setTextColor(getResources().getColor(R.color.search_item_value));
									mSelectParams.setGearbox(mSearchParams.getGearboxes().get(which - 1));
								}
							}
						} else {
							TextView tvFuel = (TextView) mRootView.findViewById(R.id.tvFuel);
							if (which == 0) {
								if (lang != null) {
									tvFuel.setText(lang.getFuelPlaceHolderTitle());
								} else {
									tvFuel.setText(getString(R.string.search_fuel_select));
								}
								tvFuel.setTextColor(getResources().getColor(R.color.search_item_title));
								mSelectParams.setFuel(new Fuel(0));
							} else {
								tvFuel.setText(mSearchParams.getFuel().get(which - 1).getName());
								tvFuel.setTextColor(getResources().getColor(R.color.search_item_value));
								mSelectParams.setFuel(mSearchParams.getFuel().get(which - 1));
							}
						}
					} else {
						// Picks the same list showCoachworkDialog showed: the model's coachworks,
						// the brand's distinct ones in mCoachworks, or the server's full list.
						// Position n indexes that same list at n-1, and position 0 clears the
						// coachwork to null.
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
								tvCoachwork.setText(mSearchParams.getCoachwork().get(which - 1).getName());
								tvCoachwork.setTextColor(getResources().getColor(R.color.search_item_value));
								mSelectParams.setCoachwork(mSearchParams.getCoachwork().get(which - 1));
							}
						}
					}
				} else {
					// A model pick or reset replaces mSelectModel and the model in the selection.
					// Position n reads the selected brand's model list at n-1.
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
						mSelectModel = mSelectBrand.getModels().get(which - 1);
						mSelectParams.setModel(mSelectModel);
						tvModel.setText(mSelectModel.getTitle());
						tvModel.setTextColor(getResources().getColor(R.color.search_item_value));
					}

					// The coachwork lists depend on the model, so a model change always clears the
					// coachwork and its label.
					mSelectParams.setCoachwork(null);

					TextView tvCoachwork = (TextView) mRootView.findViewById(R.id.tvCoachwork);
					if (lang != null) {
						tvCoachwork.setText(lang.getCoachworkPlaceholderTitle());
					} else {
						tvCoachwork.setText(getString(R.string.search_coachwork_select));
					}
					tvCoachwork.setTextColor(getResources().getColor(R.color.search_item_title));
				}

			} else {
				// A brand pick or reset replaces mSelectBrand. Position n reads
				// getBrands().get(n-1).
				TextView tvBrand = (TextView) mRootView.findViewById(R.id.tvBrand);
				if (which == 0) {
					mSelectBrand = null;
					mSelectParams.setBrand(new Brand(0));
					if (lang != null) {
						tvBrand.setText(lang.getBrandModelPlaceholderTitle());
					} else {
						tvBrand.setText(getString(R.string.search_brand_select));
					}
					tvBrand.setTextColor(getResources().getColor(R.color.search_item_title));
				} else {
					mSelectBrand = mSearchParams.getBrands().get(which - 1);
					tvBrand.setText(mSelectBrand.getTitle());
					tvBrand.setTextColor(getResources().getColor(R.color.search_item_value));
					mSelectParams.setBrand(mSelectBrand);
				}
				// Model and coachwork belong to the old brand, so both are cleared along with
				// their labels whatever was picked.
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
			}

			getCarCount();
		}
	}

	/**
	 * On the first attach, when mViewState is null or OFFLINE, it sets the market as the request
	 * country and starts every load. When CONTENT, the retained instance sits in new views: a
	 * market change clears the search and reloads, then a count is requested. If params exist,
	 * sliders, form and saved picks are restored.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (mViewState == null || mViewState == ViewState.OFFLINE) {
			((MainActivity) getActivity()).setCarparkCount();
			Preferences settings = new Preferences(getActivity());
			// The country is set statically on Request before any request below is built.
			Request.setCountry(settings.getMarket());
			loadData();
			getCarCount();
			getContactsShops();
			getStocks();
			getActions();
			// User details are fetched only when a login token is stored.
			if (settings.getUserToken() != null) {
				getUserInfo();
			}
		} else if (mViewState == ViewState.CONTENT) {
			Preferences pref = new Preferences(getActivity());
			// The change-market flag is reset once the reload has started, so it triggers only one
			// reload.
			if (pref.getChangeMarket()) {
				clearSearch();
				loadData();
				pref.setChangeMarket(false);
			}
			getCarCount();
			setShowcaseView();
			if (mSearchParams != null) {
				setSeekBars();
				showItems();
				setViews();
			}
		}
	}

	/**
	 * Fetches actions. The reply replaces the stored actions and banner locations in saveActions.
	 */
	private void getActions() {
		ActionsRequest request = new ActionsRequest();
		mRequestManager.executeRequest(request, this);
	}

	/**
	 * Fetches stocks. The reply replaces the stored stock rows unless its list is empty.
	 */
	private void getStocks() {
		StocksRequest request = new StocksRequest();
		mRequestManager.executeRequest(request, this);
	}

	/**
	 * Sends the stored token. The reply is saved by saveUserInfo only when it carries no error.
	 */
	private void getUserInfo() {
		Preferences settings = new Preferences(getActivity());
		UserRequest request = new UserRequest(settings.getUserToken());
		mRequestManager.executeRequest(request, this);
	}

	/**
	 * Fills the form defaults from the account. The name is first and last name joined by one
	 * space.
	 */
	private void saveUserInfo(UserLoginToken user) {
		Preferences settings = new Preferences(getActivity());
		settings.setFormUserEmail(user.getEmail());
		settings.setFormUserName(user.getFirstName() + " " + user.getLastName());
		settings.setFormUserPhone(user.getPhone());
	}

	/**
	 * Sends both requests at once. Each reply replaces its own table.
	 */
	private void getContactsShops() {
		ContactsRequest contactRequest = new ContactsRequest();
		mRequestManager.executeRequest(contactRequest, this);
		ShopsRequest shopRequest = new ShopsRequest();
		mRequestManager.executeRequest(shopRequest, this);
	}

	/**
	 * Copies the retained selection into freshly inflated views: the search button count, every
	 * picker label, both slider ranges and the option checkboxes. It needs mSearchParams and the
	 * sliders from setSeekBars, which onActivityCreated calls just before it.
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

		// The count text uses the same thresholds as setCarCount.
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

		// Each picker is matched by id against the server lists, and only a match changes its
		// label to the value text and colour. Zero or null ids mean nothing was picked, so the
		// placeholder stays.
		if (mSelectParams != null && mSearchParams != null) {
			Brand brand = null;
			Model model = null;
			if (mSelectParams.getBrand() != null && mSelectParams.getBrand().getId() != 0) {
				// brand keeps the last entry when none matches
				for (Brand iBrand : mSearchParams.getBrands()) {
					brand = iBrand;
					if (brand.getId() == mSelectParams.getBrand().getId()) {
						tvBrand.setText(brand.getTitle());
						tvBrand.setTextColor(getResources().getColor(R.color.search_item_value));
						break;
					}
				}
			}
			if (mSelectParams.getModel() != null && mSelectParams.getModel().getIdd() != 0) {
				// model keeps the last entry when none matches
				for (Model iModel : brand.getModels()) {
					model = iModel;
					if (model.getIdd() == mSelectParams.getModel().getIdd()) {
						tvModel.setText(model.getTitle());
						tvModel.setTextColor(getResources().getColor(R.color.search_item_value));
						break;
					}
				}
			}
			// The coachwork list is chosen like the dialog's. With no brand it is the server list,
			// with a model found it is that model's list, and otherwise it is mCoachworks.
			if (mSelectParams.getCoachwork() != null && mSelectParams.getCoachwork().getId() != null) {
				if (brand == null) {
					for (Coachwork iCoachwork : mSearchParams.getCoachwork()) {
						if (iCoachwork.getId().equalsIgnoreCase(mSelectParams.getCoachwork().getId())) {
							tvCoachwork.setText(iCoachwork.getName());
							tvCoachwork.setTextColor(getResources().getColor(R.color.search_item_value));
							break;
						}
					}
				} else {
					if (model != null) {
						for (Coachwork iCoachwork : model.getCoachworks()) {
							if (iCoachwork.getId().equalsIgnoreCase(mSelectParams.getCoachwork().getId())) {
								tvCoachwork.setText(iCoachwork.getName());
								tvCoachwork.setTextColor(getResources().getColor(R.color.search_item_value));
								break;
							}
						}
					} else {
						for (Coachwork iCoachwork : mCoachworks) {
							if (iCoachwork.getId().equalsIgnoreCase(mSelectParams.getCoachwork().getId())) {
								tvCoachwork.setText(iCoachwork.getName());
								tvCoachwork.setTextColor(getResources().getColor(R.color.search_item_value));
								break;
							}
						}
					}
					// Scans the brand's models again and sets the model label when the selected
					// model id matches.
					if (brand.getModels() != null) {
						for (Model iMmodel : brand.getModels()) {
							if (iMmodel.getIdd() == mSelectParams.getModel().getIdd()) {
								tvModel.setText(iMmodel.getTitle());
								tvModel.setTextColor(getResources().getColor(R.color.search_item_value));
								break;
							}
						}
					}
				}
			}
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

			// Slider thumbs are set from the ids of the stored min and max objects, with 0 when
			// none is stored. A missing or zero max moves the max thumb to the list size. The
			// texts are rebuilt from the same values.
			mYearSeekBar.setSelectedMinValue(mSelectParams.getMinYear() != null ? mSelectParams.getMinYear().getId() : 0);
			if (mSelectParams.getMaxYear() != null && mSelectParams.getMaxYear().getId() != 0) {
				mYearSeekBar.setSelectedMaxValue(mSelectParams.getMaxYear() != null ? mSelectParams.getMaxYear().getId() : 0);
				setYearText(mSelectParams.getMinYear() != null ? mSelectParams.getMinYear().getId() : 0, mSelectParams.getMaxYear() != null ? mSelectParams.getMaxYear().getId() : 0);
			} else {
				mYearSeekBar.setSelectedMaxValue(mSearchParams.getYear().size());
				setYearText(mSelectParams.getMinYear() != null ? mSelectParams.getMinYear().getId() : 0, mSearchParams.getYear().size());
			}
			mPriceSeekBar.setSelectedMinValue(mSelectParams.getMinPrice() != null ? mSelectParams.getMinPrice().getId() : 0);
			if (mSelectParams.getMaxPrice() != null && mSelectParams.getMaxPrice().getId() != 0) {
				mPriceSeekBar.setSelectedMaxValue(mSelectParams.getMaxPrice() != null ? mSelectParams.getMaxPrice().getId() : 0);
				setPriceText(mSelectParams.getMinPrice() != null ? mSelectParams.getMinPrice().getId() : 0, mSelectParams.getMaxPrice() != null ? mSelectParams.getMaxPrice().getId() : 0);
			} else {
				mPriceSeekBar.setSelectedMaxValue(mSearchParams.getPrice().size());
				setPriceText(mSelectParams.getMinPrice() != null ? mSelectParams.getMinPrice().getId() : 0, mSearchParams.getPrice().size());
			}

			// Each setChecked(true) that changes a checkbox fires its listener. The listener sets
			// the label colour, writes the same value again and sends another count request.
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
		}
	}

	/**
	 * Checks for a null activity because replies and onStop may run while the fragment is not
	 * attached.
	 */
	private void setActionBarProgress(boolean visible) {
		if (visible) {
			if (getActivity() != null) {
				((MainActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);
			}
		} else {
			if (getActivity() != null) {
				((MainActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
			}
		}
	}

	/**
	 * Returns the one shared fragment, creating it on first use, so the selection survives leaving
	 * and returning to the search screen.
	 */
	public static Fragment getInstance() {
		if (mInstance == null) {
			mInstance = new SearchFragment();
		}
		return mInstance;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

	}

	/**
	 * Switches off the progress indicator so it does not stay on after the fragment stops.
	 */
	@Override
	public void onStop() {
		super.onStop();
		setActionBarProgress(false);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	/**
	 * Reports a screen view to analytics each time the fragment starts.
	 */
	@Override
	public void onStart() {
		super.onStart();
		AutoApplication.getInstance().sendView(R.string.analytics_search_view);
	}

	/**
	 * Opens the market details view for this app's package name and marks the app as rated, which
	 * stops all further prompts from rateApp.
	 */
	@Override
	public void onRateDialogPositiveClick() {
		getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));
		new Preferences(getActivity()).setRate(true);
	}

	/**
	 * Marks the app as rated without opening anything, so rateApp never prompts again.
	 */
	@Override
	public void onRateDialogNegativeClick() {
		new Preferences(getActivity()).setRate(true);
	}

	/**
	 * Leaves the rated flag unset, so the counter keeps counting and the prompt returns five
	 * creations later.
	 */
	@Override
	public void onRateDialogNeutralClick() {

	}
}
