/*
 * Runs a form for offering a vehicle for purchase. It first loads brand parameters from the
 * server, then offers list pickers for brand, model, year, fuel, mileage and coachwork, plus text
 * fields for price, name, phone and email, consent checkboxes, and submits everything as one
 * add-item request. Picker choices flow through onDialogItemClick into the shared
 * mSelectedValuesApi payload and the mFilled flags. sendNewRepurchase validates those flags and
 * fields before sending. Network results come back through onApiCallRespond and onApiCallFail,
 * which switch the screen between loading, content and no-connection states and re-enable sending
 * after a failure.
 */
package cz.galrania.aaa_auto.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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

import com.activeandroid.query.Select;

import cz.galrania.aaa_auto.AutoApplication;
import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.activity.MainLargeActivity;
import cz.galrania.aaa_auto.client.ApiCall;
import cz.galrania.aaa_auto.client.OnApiCallListener;
import cz.galrania.aaa_auto.client.RequestManager;
import cz.galrania.aaa_auto.client.ResponseStatus;
import cz.galrania.aaa_auto.client.request.RepurchaseAddItemRequest;
import cz.galrania.aaa_auto.client.request.RepurchaseBrandsRequest;
import cz.galrania.aaa_auto.client.request.RepurchaseModelsRequest;
import cz.galrania.aaa_auto.client.response.RepurchaseAddItemResponse;
import cz.galrania.aaa_auto.client.response.RepurchaseBrandsResponse;
import cz.galrania.aaa_auto.client.response.RepurchaseModelsResponse;
import cz.galrania.aaa_auto.client.response.Response;
import cz.galrania.aaa_auto.dialog.ConditionLargeDialogFragment;
import cz.galrania.aaa_auto.dialog.ItemsDialogFragment;
import cz.galrania.aaa_auto.entity.Action;
import cz.galrania.aaa_auto.entity.ActionDb;
import cz.galrania.aaa_auto.entity.ApiStatus;
import cz.galrania.aaa_auto.entity.BannerLocationDb;
import cz.galrania.aaa_auto.entity.Coachwork;
import cz.galrania.aaa_auto.entity.Fuel;
import cz.galrania.aaa_auto.entity.Lang;
import cz.galrania.aaa_auto.entity.LangSingleton;
import cz.galrania.aaa_auto.entity.Mileage;
import cz.galrania.aaa_auto.entity.NewRepurchaseItem;
import cz.galrania.aaa_auto.entity.NewRepurchaseValues;
import cz.galrania.aaa_auto.entity.RepurchaseBrand;
import cz.galrania.aaa_auto.entity.RepurchaseBrands;
import cz.galrania.aaa_auto.entity.RepurchaseModel;
import cz.galrania.aaa_auto.entity.RepurchaseModels;
import cz.galrania.aaa_auto.task.TaskFragment;
import cz.galrania.aaa_auto.utility.PicassoHelper;
import cz.galrania.aaa_auto.utility.Preferences;
import cz.galrania.aaa_auto.utility.Util;
import cz.galrania.aaa_auto.widget.RobotoEditText;
import cz.galrania.aaa_auto.widget.RobotoTextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * Acts as the listener for its own API calls, as the target of the item picker dialogs and as the
 * target of the conditions dialog. The same instance is retained across configuration changes, so
 * its fields outlive the views they describe.
 */
@SuppressWarnings("NullableProblems")
public class NewRepurchaseLargeFragment extends TaskFragment implements
		OnApiCallListener, ItemsDialogFragment.ItemsDialogListener, ConditionLargeDialogFragment.ConditionLargeDialogListener {

	/**
	 * setBanner only considers banner locations whose position equals this value.
	 */
	private final int POSITION = 4;
	/**
	 * Handed to MainLargeActivity.setMenuPosition in onResume.
	 */
	private final int MENU_POSITION = 2;

	/**
	 * Shared tag for every picker dialog, so opening a picker removes any earlier picker still
	 * registered under it.
	 */
	private final String DIALOG_ITEMS = "items";
	/**
	 * Tag for the conditions dialog; an earlier instance with this tag is removed before a new one
	 * is shown.
	 */
	private final String DIALOG_CONDITIONS = "condtions";

	/**
	 * Root of the inflated layout; every helper looks up its views through it, so none of them may
	 * run before onCreateView assigns it.
	 */
	private View mRootView;

	/**
	 * Brand response data, which supplies the brands, coachwork, fuels, mileage and year range. It
	 * stays null until a brands request succeeds, and onCreateView uses that null to decide
	 * whether to load brands again.
	 */
	private RepurchaseBrands mParameters;
	/**
	 * Models for the currently chosen brand. It is reset to null when a new brand is picked and
	 * when a models response is an error, so the model row then shows a toast instead of a picker.
	 */
	private RepurchaseModels mModels;
	/**
	 * Rebuilt each time the year dialog opens, in the same order as the dialog items, so
	 * onDialogItemClick can turn the picked index back into a year.
	 */
	private ArrayList<String> mYears;

	private RobotoTextView mTvModel;
	private RobotoTextView mTvBrand;
	private RobotoTextView mTvYear;
	private RobotoTextView mTvCoachwork;
	private RobotoTextView mTvFuel;
	private RobotoTextView mTvMileage;
	private CheckBox mChb4x4;
	private RobotoEditText mEtValue;
	private RobotoEditText mEtName;
	private RobotoEditText mEtPhone;
	private RobotoEditText mEtEmail;
	private LinearLayout mSend;
	private CheckBox mChbAgree;
	private CheckBox mChbMarketing;
	private Preferences mSettings;

	/**
	 * True from the moment a send request goes out until a failure clears it; the send button
	 * ignores clicks while it is set.
	 */
	private boolean mIsSending;

	/**
	 * Mirrors the consent checkbox; sendNewRepurchase refuses to submit unless it is true.
	 */
	private boolean mAgree = false;

	/**
	 * Action behind the currently shown banner, opened when the banner is tapped.
	 */
	private Action mAction;
	/**
	 * Collects the picked ids and typed values; it becomes the request payload and is also exposed
	 * through getRepurchaseValue.
	 */
	private NewRepurchaseValues mSelectedValuesApi = new NewRepurchaseValues();
	/**
	 * One flag per picker, set in onDialogItemClick: 0 brand, 1 model, 2 year, 3 fuel, 4 mileage,
	 * 5 coachwork. All six must be true before sending.
	 */
	private boolean[] mFilled = {false, false, false, false, false, false};

	/**
	 * Runs every request with this fragment as the listener; each callback path calls
	 * finishRequest for its call.
	 */
	private RequestManager mRequestManager = new RequestManager();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Because the instance is retained, mParameters, mModels, mFilled and the payload survive
		// a rotation, and onCreateView can rebuild the views without reloading brands.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// All later lookups depend on this assignment.
		mRootView = inflater.inflate(R.layout.fragment_new_repurchase_large, container, false);

		setHasOptionsMenu(true);

		// The refresh button sits inside the no-connection include and retries whatever requests
		// failed.
		LinearLayout rlRefresh = (LinearLayout) mRootView.findViewById(R.id.incNoConnection).findViewById(R.id.llRefresh);
		rlRefresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				refresh();
			}
		});

		// Must run before setViews, because setViews attaches its listener to mChbAgree, which is
		// only looked up here.
		initOffersAgreement();
		// A null mParameters means the first creation, or that brands never loaded, so they are
		// requested. Otherwise the retained data is reused and the content is shown at once.
		if (mParameters == null) {
			loadBrands();
		} else {
			setViews();
			showItems();
		}

		// Tapping anywhere on the marketing row flips its checkbox.
		ConstraintLayout rlMarketing = (ConstraintLayout) mRootView.findViewById(R.id.rlMarketing);
		rlMarketing.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mChbMarketing.setChecked(!mChbMarketing.isChecked());
			}
		});

		return mRootView;
	}

	/**
	 * Binds both consent checkboxes. The required consent starts unchecked on every view creation,
	 * while the marketing choice is restored from stored preferences.
	 */
	private void initOffersAgreement() {
		mChbAgree = (CheckBox) mRootView.findViewById(R.id.chbAgree);
		LangSingleton langSingleton = LangSingleton.getInstance();

		// Clearing both the checkbox and mAgree keeps them in step, so consent must be given again
		// after the view is recreated.
		mChbAgree.setChecked(false);
		mAgree = false;

		mChbMarketing = (CheckBox) mRootView.findViewById(R.id.chbMarketing);
		TextView mTxtMarketing = (TextView) mRootView.findViewById(R.id.tvMarketing);
		if (langSingleton.getLang() != null) {
			// The marketing text comes from the loaded language only when one is available;
			// otherwise the layout text stays.
			mTxtMarketing.setText(langSingleton.getLang().getmGdprAgreementMarketing());
		}
		// Presets the checkbox from the stored marketing agreement.
		mChbMarketing.setChecked(getMarketing());

		mChbMarketing.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mChbMarketing.setChecked(mChbMarketing.isChecked());
			}
		});

		// Only records an analytics event; the checked state itself is read at send time.
		mChbMarketing.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_book_car_view_category, R.string.analytics_checkbox_click_action, R.string.analytics_book_car_view_label_agree_conditions_click);

			}
		});
	}

	/**
	 * Reads the stored marketing agreement through Preferences built on the application context.
	 */
	private boolean getMarketing() {
		Preferences mPref = new Preferences(getActivity().getApplicationContext());
		return mPref.getMarketingAgreement();
	}

	/**
	 * Chooses one banner by weighted random draw. Each location at POSITION adds its action to a
	 * list as many times as its priority. For example, priorities 3 and 1 give four entries, so
	 * the first action wins with a 3 in 4 chance. A priority of zero or less adds nothing, and an
	 * empty list hides the banner.
	 */
	private void setBanner() {
		List<BannerLocationDb> banners = new Select().from(BannerLocationDb.class).execute();

		Iterator<BannerLocationDb> it = banners.iterator();
		ActionDb action = null;
		ArrayList<BannerLocationDb> bannersList = new ArrayList<>();
		while (it.hasNext()) {
			BannerLocationDb bannerLocation = it.next();

			// Filters the stored banner locations down to those for this screen.
			if (bannerLocation.getPosition() == POSITION) {
				bannersList.add(bannerLocation);
			}
		}

		Iterator<BannerLocationDb> itBanners = bannersList.iterator();
		ArrayList<ActionDb> actionsList = new ArrayList<>();
		while (itBanners.hasNext()) {
			BannerLocationDb item = itBanners.next();

			// Repeats the action priority times; this repetition is what weights the draw.
			for (int i = 0; i < item.getPriority(); i++) {
				actionsList.add(item.getAction());
			}
		}

		Random random = new Random();

		// nextInt needs a positive bound, which the emptiness check guarantees.
		if (!actionsList.isEmpty()) {
			int position = random.nextInt(actionsList.size());
			action = actionsList.get(position);
		}

		ImageView ivBanner = (ImageView) mRootView.findViewById(R.id.ivBanner);

		// The stored action is wrapped in an Action for the click handler, and its image is loaded
		// into the view through PicassoHelper.
		if (action != null) {
			mAction = new Action(action);
			PicassoHelper.getPicasso(getContext(), action.getBannerImageAndroid(), ivBanner);
			ivBanner.setVisibility(View.VISIBLE);
		} else {
			ivBanner.setVisibility(View.GONE);
		}

		// Opens the banner's action by id in MainLargeActivity.
		ivBanner.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MainLargeActivity activity = (MainLargeActivity) getActivity();
				activity.showActionFragment(mAction.getId());
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Retries every queued failed request, which onApiCallFail only fills with brands or models
	 * requests, and shows the progress indicator meanwhile.
	 */
	private void refresh() {
		setActionBarProgress(true);

		// poll removes each request as it is sent, so the loop ends once the queue is empty. A
		// request that fails again is queued anew by onApiCallFail later, not inside this loop.
		while (!mFailedRequest.isEmpty()) {
			mRequestManager.executeRequest(mFailedRequest.poll(), this);
		}
	}

	/**
	 * Starts the brand parameter load; its result arrives in onApiCallRespond.
	 */
	private void loadBrands() {
		RepurchaseBrandsRequest request = new RepurchaseBrandsRequest();
		mRequestManager.executeRequest(request, this);
	}

	/**
	 * Requests the models of one brand, passing the brand id as a string, for example "12".
	 */
	private void loadModels(String brand) {
		setActionBarProgress(true);
		RepurchaseModelsRequest request = new RepurchaseModelsRequest(brand);
		mRequestManager.executeRequest(request, this);
	}

	/**
	 * Sorts responses by the class of the original request: brands, models or add-item. Whatever
	 * the class, it then hides the progress indicator and finishes the call.
	 */
	@Override
	public void onApiCallRespond(final ApiCall call, ResponseStatus status, final Response response) {
		runTaskCallback(new Runnable() {

			@Override
			public void run() {
				// A brands response without an error still counts as failed when it carries no
				// parameters.
				if (call.getRequest().getClass().equals(RepurchaseBrandsRequest.class)) {
					if (!response.isError()) {
						RepurchaseBrandsResponse resp = (RepurchaseBrandsResponse) response;
						mParameters = resp.getParameters();

						// setViews runs only now, so the pickers are wired only once parameters
						// exist.
						if (mParameters != null) {
							setViews();
							showItems();
						} else {
							showErrorDialog();
						}
					} else {
						showErrorDialog();
					}
				} else {
					// Models responses are handled the same way, with an extra empty-list case.
					if (call.getRequest().getClass().equals(RepurchaseModelsRequest.class)) {
						if (!response.isError()) {
							RepurchaseModelsResponse resp = (RepurchaseModelsResponse) response;
							mModels = resp.getModels();

							if (mModels != null) {
								showItems();
								// A brand with no models counts the model as filled, with id -1,
								// and greys out the model row, so the form can be sent without a
								// model. A non-empty list clears the flag again and makes the row
								// clickable.
								if(mModels.getModels().size() == 0){
									mFilled[1] = true;
									mSelectedValuesApi.setModelId(-1);
									disableModels();
								}else{
									mFilled[1] = false;
									enableModels();
								}
							} else {
								showErrorDialog();
							}
						} else {
							// Clearing the models makes a later tap on the model row show the
							// missing-model toast instead of a stale list.
							mModels = null;
							showErrorDialog();
						}
					}
				}

				// A separate if rather than part of the chain above, but since request classes
				// differ, at most one of these branches runs per response.
				if (call.getRequest().getClass().equals(RepurchaseAddItemRequest.class)) {
					if (!response.isError()) {
						RepurchaseAddItemResponse resp = (RepurchaseAddItemResponse) response;
						ApiStatus s = resp.getApiStatus();

						// Only a success value of 1 counts as sent. Any other value shows an error
						// and reopens the send button.
						if (s.getSuccess() == 1) {
							repurchaseSended();
						} else {
							showErrorDialog();
							mIsSending = false;
						}

						setActionBarProgress(false);

					} else {
						showErrorDialog();
						mIsSending = false;
					}
				}

				// Runs for every response, so the indicator is hidden and the call finished even
				// on error paths.
				setActionBarProgress(false);
				mRequestManager.finishRequest(call);
			}
		});
	}

	/**
	 * Makes the model row clickable again with its normal selector background.
	 */
	private void enableModels() {
		RelativeLayout rlModel = (RelativeLayout) mRootView.findViewById(R.id.rlModel);
		rlModel.setClickable(true);

		// The padding is saved and restored because replacing a background can reset a view's
		// padding to that of the new drawable.
		int top = rlModel.getPaddingTop();
		int bottom = rlModel.getPaddingBottom();
		int right = rlModel.getPaddingRight();
		int left = rlModel.getPaddingLeft();
		rlModel.setBackgroundResource(R.drawable.search_item_selector);
		rlModel.setPadding(left, top, right, bottom);
	}


	/**
	 * Greys out and blocks the model row, used when the chosen brand has no models.
	 */
	private void disableModels() {
		RelativeLayout rlModel = (RelativeLayout) mRootView.findViewById(R.id.rlModel);
		rlModel.setClickable(false);

		int top = rlModel.getPaddingTop();
		int bottom = rlModel.getPaddingBottom();
		int right = rlModel.getPaddingRight();
		int left = rlModel.getPaddingLeft();
		// Same padding restore as in enableModels, here with the pressed-cell background.
		rlModel.setBackgroundResource(R.drawable.cell_global_pressed);
		rlModel.setPadding(left, top, right, bottom);
	}

	/**
	 * A brands or models failure is queued for the refresh button and switches to the
	 * no-connection screen. Any other failure, such as a send, shows an error dialog. mIsSending
	 * is cleared in every case so the user can try again.
	 */
	@Override
	public void onApiCallFail(final ApiCall call, ResponseStatus status, boolean parseFail) {
		runTaskCallback(new Runnable() {

			@Override
			public void run() {
				mIsSending = false;
				setActionBarProgress(false);
				if (call.getRequest().getClass().equals(RepurchaseModelsRequest.class) || call.getRequest().getClass().equals(RepurchaseBrandsRequest.class)) {
					mFailedRequest.add(call.getRequest());
					showNoConnection();
				} else {
					showErrorDialog();
				}
				mRequestManager.finishRequest(call);
			}
		});
	}

	/**
	 * Hides both the loading indicator and the form and shows the retry panel; showItems reverses
	 * this.
	 */
	private void showNoConnection() {
		ProgressBar pbLoading = (ProgressBar) mRootView.findViewById(R.id.pbLoading);
		ScrollView svContent = (ScrollView) mRootView.findViewById(R.id.svSearch);
		View incNoConnection = mRootView.findViewById(R.id.incNoConnection);

		pbLoading.setVisibility(View.GONE);
		svContent.setVisibility(View.GONE);
		incNoConnection.setVisibility(View.VISIBLE);
	}


	/**
	 * Builds the form once parameters exist. It applies localized titles, looks up the field
	 * views, wires every picker, checkbox and send listener, prefills the contact fields and
	 * places the banner.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void setViews() {
		setBanner();
		Lang lang = LangSingleton.getInstance().getLang();
		// Each title is replaced only when the language string is non-null, so missing strings
		// keep the layout's default text.
		if (lang != null) {
			TextView tvBrandTitle = (TextView) mRootView.findViewById(R.id.tvBrandTitle);
			TextView tvModelTitle = (TextView) mRootView.findViewById(R.id.tvModelTitle);
			TextView tvYearTitle = (TextView) mRootView.findViewById(R.id.tvYearTitle);
			TextView tvFuelTitle = (TextView) mRootView.findViewById(R.id.tvFuelTitle);
			TextView tvMileageTitle = (TextView) mRootView.findViewById(R.id.tvMileageTitle);
			TextView tvValueTitle = (TextView) mRootView.findViewById(R.id.tvValueTitle);
			TextView tv4x4Title = (TextView) mRootView.findViewById(R.id.tv4x4);
			TextView tvNameTitle = (TextView) mRootView.findViewById(R.id.tvNameTitle);
			TextView tvPhoneTitle = (TextView) mRootView.findViewById(R.id.tvPhoneTitle);
			TextView tvEmailTitle = (TextView) mRootView.findViewById(R.id.tvEmailTitle);
			TextView tvAgreeTitle = (TextView) mRootView.findViewById(R.id.tvAgree);
			TextView tvConditionTitle = (TextView) mRootView.findViewById(R.id.tvConditionTitle);
			TextView tvSendTitle = (TextView) mRootView.findViewById(R.id.tvSendTitle);

			if (lang.getBrandTitle() != null) {
				tvBrandTitle.setText(lang.getBrandTitle());
			}
			if (lang.getModelTitle() != null) {
				tvModelTitle.setText(lang.getModelTitle());
			}
			if (lang.getYearTitle() != null) {
				tvYearTitle.setText(lang.getYearTitle());
			}
			if (lang.getFuelTitle() != null) {
				tvFuelTitle.setText(lang.getFuelTitle());
			}
			if (lang.getMileageTitle() != null) {
				tvMileageTitle.setText(lang.getMileageTitle());
			}
			if (lang.getPrice() != null) {
				tvValueTitle.setText(lang.getPrice());
			}
			if (lang.getDrive4x4Placeholder() != null) {
				tv4x4Title.setText(lang.getDrive4x4Placeholder());
			}
			if (lang.getFirstNameTitle() != null) {
				tvNameTitle.setText(lang.getFirstNameTitle());
			}
			if (lang.getPhoneTitle() != null) {
				tvPhoneTitle.setText(lang.getPhoneTitle());
			}
			if (lang.getEmailTitle() != null) {
				tvEmailTitle.setText(lang.getEmailTitle());
			}
			if (lang.getmGdprAgreement() != null) {
				tvAgreeTitle.setText(lang.getmGdprAgreement());
			}
			if (lang.getRegistrationReadConditionsTitle() != null) {
				tvConditionTitle.setText(lang.getRegistrationReadConditionsTitle());
			}
			if (lang.getSendButton() != null) {
				tvSendTitle.setText(lang.getSendButton());
			}
		}

		RelativeLayout rlBrand = (RelativeLayout) mRootView.findViewById(R.id.rlBrand);
		RelativeLayout rlModel = (RelativeLayout) mRootView.findViewById(R.id.rlModel);
		RelativeLayout rlYear = (RelativeLayout) mRootView.findViewById(R.id.rlYear);
		RelativeLayout rlFuel = (RelativeLayout) mRootView.findViewById(R.id.rlFuel);
		RelativeLayout rlCoachWork = (RelativeLayout) mRootView.findViewById(R.id.rlCoachwork);
		RelativeLayout rlMileage = (RelativeLayout) mRootView.findViewById(R.id.rlMileage);

		RelativeLayout rl4x4 = (RelativeLayout) mRootView.findViewById(R.id.rl4x4);
		mChb4x4 = (CheckBox) mRootView.findViewById(R.id.chb4x4);

		mTvBrand = (RobotoTextView) mRootView.findViewById(R.id.tvBrand);
		mTvModel = (RobotoTextView) mRootView.findViewById(R.id.tvModel);
		mTvYear = (RobotoTextView) mRootView.findViewById(R.id.tvYear);
		mTvFuel = (RobotoTextView) mRootView.findViewById(R.id.tvFuel);
		mTvCoachwork = (RobotoTextView) mRootView.findViewById(R.id.tvCoachwork);
		mTvMileage = (RobotoTextView) mRootView.findViewById(R.id.tvMileage);

		mEtValue = (RobotoEditText) mRootView.findViewById(R.id.etValue);

		// Focus on the price field only records an analytics event.
		mEtValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					AutoApplication.getInstance().sendEvent(R.string.analytics_repurchase_view_category, R.string.analytics_label_click_action, R.string.analytics_repurchase_view_label_price_click);
				}
			}
		});

		// The brand picker opens only once parameters are loaded, and the analytics event is sent
		// only in that case.
		rlBrand.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mParameters != null) {
					showBrandDialog();
					AutoApplication.getInstance().sendEvent(R.string.analytics_repurchase_view_category, R.string.analytics_picker_click_action, R.string.analytics_repurchase_view_label_branch_click);
				}

			}
		});

		// The model picker needs models for a chosen brand; without them a toast asks for one. The
		// analytics event is sent either way.
		rlModel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mModels != null) {
					showModelDialog();
				} else {
					Toast.makeText(getActivity(), getString(R.string.search_missing_model), Toast.LENGTH_SHORT).show();
				}
				AutoApplication.getInstance().sendEvent(R.string.analytics_repurchase_view_category, R.string.analytics_picker_click_action, R.string.analytics_repurchase_view_label_model_click);
			}
		});

		// Coachwork has no analytics event, unlike the other pickers.
		rlCoachWork.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mParameters != null) {
					showCoachworkDialog();
				}
			}
		});

		rlYear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mParameters != null) {
					showYearDialog();
				}
				AutoApplication.getInstance().sendEvent(R.string.analytics_repurchase_view_category, R.string.analytics_picker_click_action, R.string.analytics_repurchase_view_label_year_click);
			}
		});

		rlFuel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mParameters != null) {
					showFuelDialog();
				}
				AutoApplication.getInstance().sendEvent(R.string.analytics_repurchase_view_category, R.string.analytics_picker_click_action, R.string.analytics_repurchase_view_label_fuel_click);
			}
		});

		rlMileage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mParameters != null) {
					showMileageDialog();
				}
				AutoApplication.getInstance().sendEvent(R.string.analytics_repurchase_view_category, R.string.analytics_picker_click_action, R.string.analytics_repurchase_view_label_mileage_click);
			}
		});

		// Tapping the 4x4 row flips the checkbox, and its change listener then updates the payload
		// and the label colour.
		rl4x4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mChb4x4.setChecked(!mChb4x4.isChecked());
			}
		});

		mChb4x4.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_repurchase_view_category, R.string.analytics_checkbox_click_action, R.string.analytics_repurchase_view_label_drive_4x4_click);

				RobotoTextView tv4x4 = (RobotoTextView) mRootView.findViewById(R.id.tv4x4);
				if (isChecked) {
					mSelectedValuesApi.set4x4(true);
					tv4x4.setTextColor(getResources().getColor(R.color.new_repurchase_text_blue));
				} else {
					mSelectedValuesApi.set4x4(false);
					tv4x4.setTextColor(getResources().getColor(R.color.new_repurchase_text_gray));
				}
			}
		});

		ConstraintLayout rlAgree = (ConstraintLayout) mRootView.findViewById(R.id.rlAgree);
		RelativeLayout rlShowConditions = (RelativeLayout) mRootView.findViewById(R.id.rlCondition);

		mSend = (LinearLayout) mRootView.findViewById(R.id.llSend);

		mEtName = (RobotoEditText) mRootView.findViewById(R.id.etName);
		mEtPhone = (RobotoEditText) mRootView.findViewById(R.id.etPhone);
		mEtEmail = (RobotoEditText) mRootView.findViewById(R.id.etEmail);

		// Prefills the contact fields with values stored by an earlier send, using empty text when
		// none are stored.
		mSettings = new Preferences(getActivity());
		mEtName.setText(mSettings.getFormUserName() != null ? mSettings.getFormUserName() : "");
		mEtEmail.setText(mSettings.getFormUserEmail() != null ? mSettings.getFormUserEmail() : "");
		mEtPhone.setText(mSettings.getFormUserPhone() != null ? mSettings.getFormUserPhone() : "");

		mEtName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					AutoApplication.getInstance().sendEvent(R.string.analytics_repurchase_view_category, R.string.analytics_label_click_action, R.string.analytics_repurchase_view_label_name_click);
				}
			}
		});

		mEtEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					AutoApplication.getInstance().sendEvent(R.string.analytics_repurchase_view_category, R.string.analytics_label_click_action, R.string.analytics_repurchase_view_label_email_click);
				}
			}
		});

		mEtPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					AutoApplication.getInstance().sendEvent(R.string.analytics_repurchase_view_category, R.string.analytics_label_click_action, R.string.analytics_repurchase_view_label_phone_click);
				}
			}
		});

		// The mIsSending guard stops a second request while one is in flight. The analytics event
		// fires on every accepted tap, even when validation then fails.
		mSend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!mIsSending) {
					sendNewRepurchase();
					AutoApplication.getInstance().sendEvent(R.string.analytics_repurchase_view_category, R.string.analytics_button_click_action, R.string.analytics_repurchase_view_label_send_form);
				}
			}
		});

		// Tapping the consent row flips the consent checkbox.
		rlAgree.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mChbAgree.setChecked(!mChbAgree.isChecked());
			}
		});

		// Keeps mAgree in step with the checkbox and colours the label blue when checked and gray
		// when not.
		mChbAgree.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_repurchase_view_category, R.string.analytics_checkbox_click_action, R.string.analytics_repurchase_view_label_agree_conditions_click);

				TextView tvAgree = (TextView) mRootView.findViewById(R.id.tvAgree);
				if (isChecked) {
					mAgree = true;
					tvAgree.setTextColor(getResources().getColor(R.color.new_repurchase_text_blue));
				} else {
					mAgree = false;
					tvAgree.setTextColor(getResources().getColor(R.color.new_repurchase_text_gray));
				}
			}
		});

		// Shows the conditions dialog, replacing any earlier one, with this fragment as its
		// target.
		rlShowConditions.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_repurchase_view_category, R.string.analytics_button_click_action, R.string.analytics_repurchase_view_label_read_conditions_click);
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				Fragment prev = getFragmentManager().findFragmentByTag(DIALOG_CONDITIONS);
				if (prev != null) {
					transaction.remove(prev);
				}
				transaction.addToBackStack(null);

				ConditionLargeDialogFragment dialog = ConditionLargeDialogFragment.newInstance();
				dialog.setTargetFragment(NewRepurchaseLargeFragment.this, 0);
				dialog.show(transaction, DIALOG_CONDITIONS);
			}
		});
	}

	/**
	 * Validates in a fixed order: name format, then all six pickers and four text fields present,
	 * then the email pattern, then phone length, then consent. Each failure shows one toast and
	 * stops. Only when all checks pass does it fill the payload, send the request and store the
	 * contact details.
	 */
	private void sendNewRepurchase() {
		Lang lang = LangSingleton.getInstance().getLang();

		// Util.validateName decides the name format; its toast says names cannot contain numbers.
		if (!Util.validateName(mEtName.getText().toString())) {
			Toast.makeText(getContext(), R.string.global_toast_name_cannot_have_numbers, Toast.LENGTH_LONG).show();
		} else {
			if (mFilled[0] && mFilled[1] && mFilled[2] && mFilled[3] && mFilled[4] && mFilled[5] && !mEtValue.getText().toString().equals("") && !mEtName.getText().toString().equals("") && !mEtPhone.getText().toString().equals("") && !mEtEmail.getText().toString().equals("")) {

				Pattern pattern = Patterns.EMAIL_ADDRESS;
				if (pattern.matcher(mEtEmail.getText().toString()).matches()) {
					// Compares the raw text length, so "12345678" (8 characters) is rejected and
					// "+123456789012" (13 characters) is accepted.
					if (mEtPhone.getText().toString().length() >= 9 && mEtPhone.getText().toString().length() <= 13) {
						if (mAgree) {
							mIsSending = true;
							// The price text is parsed as an int here.
							mSelectedValuesApi.setValue(Integer.parseInt(mEtValue.getText().toString()));
							mSelectedValuesApi.setName(mEtName.getText().toString());
							mSelectedValuesApi.setPhone(mEtPhone.getText().toString());
							mSelectedValuesApi.setEmail(mEtEmail.getText().toString());

							NewRepurchaseItem repurchaseValues = new NewRepurchaseItem();
							repurchaseValues.setRepurchaseValues(mSelectedValuesApi);

							// Marketing consent is sent as 1 or 0. Required consent is always sent
							// as 1, because this branch is only reached when mAgree is true.
							if (mChbMarketing.isChecked()) {
								repurchaseValues.getRepurchaseValues().setmMarketingAgree(1);
							} else {
								repurchaseValues.getRepurchaseValues().setmMarketingAgree(0);
							}

							repurchaseValues.getRepurchaseValues().setmAgree(1);


							// The result comes back in onApiCallRespond, which either closes the
							// screen or clears mIsSending.
							setActionBarProgress(true);
							RepurchaseAddItemRequest request = new RepurchaseAddItemRequest(repurchaseValues);
							mRequestManager.executeRequest(request, this);

							hideKeybord();
							mSettings = new Preferences(getActivity());

							// Contact details are remembered only when no user token is stored.
							// Each value is written when none was stored or when it differs from
							// the stored one, so the next form opens prefilled.
							if (mSettings.getUserToken() == null) {
								String sName = mSettings.getFormUserName();
								String sEmail = mSettings.getFormUserEmail();
								String sPhone = mSettings.getFormUserPhone();

								if (sName == null) {
									mSettings.setFormUserName(mSelectedValuesApi.getName());
								} else if (!sName.equals(mSelectedValuesApi.getName())) {
									mSettings.setFormUserName(mSelectedValuesApi.getName());
								}

								if (sEmail == null) {
									mSettings.setFormUserEmail(mSelectedValuesApi.getEmail());
								} else if (!sEmail.equals(mSelectedValuesApi.getEmail())) {
									mSettings.setFormUserEmail(mSelectedValuesApi.getEmail());
								}

								if (sPhone == null) {
									mSettings.setFormUserPhone(mSelectedValuesApi.getPhone());
								} else if (!sPhone.equals(mSelectedValuesApi.getPhone())) {
									mSettings.setFormUserPhone(mSelectedValuesApi.getPhone());
								}
							}
						} else {
							Toast.makeText(getActivity(), getString(R.string.global_toast_not_agree), Toast.LENGTH_LONG).show();
						}
					} else {
						if (lang != null) {
							Toast.makeText(getActivity(), lang.getPhoneNotValid(), Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(getActivity(), getString(R.string.global_toast_phone_not_valid), Toast.LENGTH_LONG).show();
						}
					}
				} else {
					if (lang != null) {
						Toast.makeText(getActivity(), lang.getEmailNotValid(), Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getActivity(), getString(R.string.global_toast_email_not_valid), Toast.LENGTH_LONG).show();
					}
				}

			} else {
				// Names only the first missing item, checking the pickers in flag order and then
				// price, name, phone and email. For example, a missing year and fuel reports only
				// the year. With all pickers filled but no language loaded, the message carries no
				// suffix.
				String message = getString(R.string.global_toast_fill_all) + ": ";
				if (!mFilled[0]) {
					message += getString(R.string.search_brand);
				} else if (!mFilled[1]) {
					message += getString(R.string.search_model);
				} else if (!mFilled[2]) {
					message += getString(R.string.search_year);
				} else if (!mFilled[3]) {
					message += getString(R.string.search_fuel);
				} else if (!mFilled[4]) {
					message += getString(R.string.search_mileage);
				} else if (!mFilled[5]) {
					message += getString(R.string.search_coachwork);
				} else if (lang == null) {
					message = getString(R.string.global_toast_fill_all);
				} else if (mEtValue.getText().toString().equals("")) {
					message += lang.getPrice();
				} else if (mEtName.getText().toString().equals("")) {
					message += lang.getFirstNamePlaceholderTitle();
				} else if (mEtPhone.getText().toString().equals("")) {
					message += lang.getPhonePlaceholderTitle();
				} else if (mEtEmail.getText().toString().equals("")) {
					message += lang.getEmailPlaceholderTitle();
				}
				Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Hiding the keyboard needs the focused view's window token; with nothing focused, nothing
	 * happens.
	 */
	private void hideKeybord() {
		InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = getActivity().getCurrentFocus();
		if (focus != null)
			inputManager.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Shows the form and hides both the loading indicator and the retry panel.
	 */
	private void showItems() {
		ProgressBar pbLoading = (ProgressBar) mRootView.findViewById(R.id.pbLoading);
		ScrollView svSearch = (ScrollView) mRootView.findViewById(R.id.svSearch);

		pbLoading.setVisibility(View.GONE);
		svSearch.setVisibility(View.VISIBLE);

		View incNoConnection = mRootView.findViewById(R.id.incNoConnection);
		incNoConnection.setVisibility(View.GONE);
	}

	/**
	 * Casts the host to MainLargeActivity, so this fragment must be hosted by that activity.
	 */
	private void setActionBarProgress(boolean visible) {
		if (visible) {
			((MainLargeActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);
		} else {
			((MainLargeActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
		}
	}

	/**
	 * Clears any existing menu items, so this screen shows no options of its own.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (menu != null) {
			menu.clear();
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * After a successful send it shows a confirmation, removes this fragment and asks the activity
	 * to select item 0.
	 */
	private void repurchaseSended() {
		Toast.makeText(getActivity(), getString(R.string.calc_sended), Toast.LENGTH_LONG).show();
		getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
		((MainLargeActivity) getActivity()).selectItem(0);
	}

	/**
	 * Opens the brand picker. The dialog title is the localized brand title or the fallback
	 * string. onDialogItemClick tells pickers apart by comparing the dialog's "title" argument
	 * with these same titles.
	 */
	private void showBrandDialog() {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag(DIALOG_ITEMS);
		if (prev != null) {
			transaction.remove(prev);
		}
		transaction.addToBackStack(null);

		CharSequence[] items = getBrandNames();

		Lang lang = LangSingleton.getInstance().getLang();

		if (lang != null && lang.getBrandTitle() != null) {
			DialogFragment newFragment = ItemsDialogFragment.newInstance(lang.getBrandTitle(), items);
			newFragment.setTargetFragment(this, 0);
			newFragment.show(transaction, DIALOG_ITEMS);
		} else {
			DialogFragment newFragment = ItemsDialogFragment.newInstance(getString(R.string.search_brand), items);
			newFragment.setTargetFragment(this, 0);
			newFragment.show(transaction, DIALOG_ITEMS);
		}
	}

	/**
	 * Names follow the order of getBrands, so a picked index maps straight back to the same brand.
	 */
	private CharSequence[] getBrandNames() {
		ArrayList<String> names = new ArrayList<>();
		for (RepurchaseBrand brand : mParameters.getBrands()) {
			names.add(brand.getName());
		}

		return names.toArray(new CharSequence[names.size()]);
	}

	/**
	 * Opens the model picker. Only reachable when mModels is non-null, which the model row's click
	 * handler checks.
	 */
	private void showModelDialog() {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag(DIALOG_ITEMS);
		if (prev != null) {
			transaction.remove(prev);
		}
		transaction.addToBackStack(null);

		CharSequence[] items = getModelNames();

		Lang lang = LangSingleton.getInstance().getLang();

		if (lang != null && lang.getModelTitle() != null) {
			DialogFragment newFragment = ItemsDialogFragment.newInstance(lang.getModelTitle(), items);
			newFragment.setTargetFragment(this, 0);
			newFragment.show(transaction, DIALOG_ITEMS);
		} else {
			DialogFragment newFragment = ItemsDialogFragment.newInstance(getString(R.string.search_model), items);
			newFragment.setTargetFragment(this, 0);
			newFragment.show(transaction, DIALOG_ITEMS);
		}
	}

	/**
	 * Same index mapping as getBrandNames, over the current models.
	 */
	private CharSequence[] getModelNames() {
		ArrayList<String> names = new ArrayList<>();
		for (RepurchaseModel model : mModels.getModels()) {
			names.add(model.getName());
		}

		return names.toArray(new CharSequence[names.size()]);
	}

	/**
	 * Opens the coachwork picker with the same title matching as the other pickers.
	 */
	private void showCoachworkDialog() {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag(DIALOG_ITEMS);
		if (prev != null) {
			transaction.remove(prev);
		}
		transaction.addToBackStack(null);

		CharSequence[] items = getAllCoachworkNames();

		Lang lang = LangSingleton.getInstance().getLang();

		if (lang != null && lang.getCoachworkTitle() != null) {
			DialogFragment newFragment = ItemsDialogFragment.newInstance(lang.getCoachworkTitle(), items);
			newFragment.setTargetFragment(this, 0);
			newFragment.show(transaction, DIALOG_ITEMS);
		} else {
			DialogFragment newFragment = ItemsDialogFragment.newInstance(getString(R.string.search_coachwork), items);
			newFragment.setTargetFragment(this, 0);
			newFragment.show(transaction, DIALOG_ITEMS);
		}
	}

	/**
	 * Index order matches getCoachwork, used when a coachwork is picked.
	 */
	private CharSequence[] getAllCoachworkNames() {
		ArrayList<String> names = new ArrayList<>();
		for (Coachwork coachwork : mParameters.getCoachwork()) {
			names.add(coachwork.getName());
		}

		return names.toArray(new CharSequence[names.size()]);
	}

	/**
	 * Opens the year picker; getYearNames refreshes mYears before the dialog shows.
	 */
	private void showYearDialog() {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag(DIALOG_ITEMS);
		if (prev != null) {
			transaction.remove(prev);
		}
		transaction.addToBackStack(null);

		CharSequence[] items = getYearNames();

		Lang lang = LangSingleton.getInstance().getLang();

		if (lang != null && lang.getYearTitle() != null) {
			DialogFragment newFragment = ItemsDialogFragment.newInstance(lang.getYearTitle(), items);
			newFragment.setTargetFragment(this, 0);
			newFragment.show(transaction, DIALOG_ITEMS);
		} else {
			DialogFragment newFragment = ItemsDialogFragment.newInstance(getString(R.string.search_year), items);
			newFragment.setTargetFragment(this, 0);
			newFragment.show(transaction, DIALOG_ITEMS);
		}
	}

	/**
	 * Lists years from newest to oldest. With min 2000 and max 2003 the items are "2003", "2002",
	 * "2001", "2000", and index 1 maps to 2002. If min is above max the list is empty.
	 */
	private CharSequence[] getYearNames() {
		mYears = new ArrayList<>();

		int min = mParameters.getMinYear();
		int max = mParameters.getMaxYear();

		for (int i = max; i >= min; i--) {
			mYears.add("" + i);
		}

		return mYears.toArray(new CharSequence[mYears.size()]);
	}

	/**
	 * Opens the fuel picker with the same title matching as the other pickers.
	 */
	private void showFuelDialog() {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag(DIALOG_ITEMS);
		if (prev != null) {
			transaction.remove(prev);
		}
		transaction.addToBackStack(null);

		CharSequence[] items = getFuelNames();

		Lang lang = LangSingleton.getInstance().getLang();

		if (lang != null && lang.getFuelTitle() != null) {
			DialogFragment newFragment = ItemsDialogFragment.newInstance(lang.getFuelTitle(), items);
			newFragment.setTargetFragment(this, 0);
			newFragment.show(transaction, DIALOG_ITEMS);
		} else {
			DialogFragment newFragment = ItemsDialogFragment.newInstance(getString(R.string.search_fuel), items);
			newFragment.setTargetFragment(this, 0);
			newFragment.show(transaction, DIALOG_ITEMS);
		}
	}

	/**
	 * Index order matches getFuels.
	 */
	private CharSequence[] getFuelNames() {
		ArrayList<String> names = new ArrayList<>();
		for (Fuel fuel : mParameters.getFuels()) {
			names.add(fuel.getName());
		}

		return names.toArray(new CharSequence[names.size()]);
	}

	/**
	 * Opens the mileage picker with the same title matching as the other pickers.
	 */
	private void showMileageDialog() {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag(DIALOG_ITEMS);
		if (prev != null) {
			transaction.remove(prev);
		}
		transaction.addToBackStack(null);

		CharSequence[] items = getMileageNames();

		Lang lang = LangSingleton.getInstance().getLang();

		if (lang != null && lang.getMileageTitle() != null) {
			DialogFragment newFragment = ItemsDialogFragment.newInstance(lang.getMileageTitle(), items);
			newFragment.setTargetFragment(this, 0);
			newFragment.show(transaction, DIALOG_ITEMS);
		} else {
			DialogFragment newFragment = ItemsDialogFragment.newInstance(getString(R.string.search_mileage), items);
			newFragment.setTargetFragment(this, 0);
			newFragment.show(transaction, DIALOG_ITEMS);
		}
	}

	/**
	 * Uses each mileage title rather than a name, and keeps the order of getMileage.
	 */
	private CharSequence[] getMileageNames() {
		ArrayList<String> names = new ArrayList<>();
		for (Mileage mileage : mParameters.getMileage()) {
			names.add(mileage.getTitle());
		}

		return names.toArray(new CharSequence[names.size()]);
	}

	/**
	 * Works out which picker was used by recomputing each title the same way the show methods do
	 * and comparing it with the dialog's "title" argument. The first match in brand, model, year,
	 * fuel, mileage, coachwork order wins, then the picked index is stored in the payload, flag
	 * and label.
	 */
	@Override
	public void onDialogItemClick(android.support.v4.app.DialogFragment dialog, int which) {
		if (dialog.getArguments().containsKey("title")) {
			String brand, model, year, fuel, min, coachWork;
			Lang lang = LangSingleton.getInstance().getLang();

			if (lang != null && lang.getBrandTitle() != null) {
				brand = lang.getBrandTitle();
			} else {
				brand = getString(R.string.search_brand);
			}

			if (lang != null && lang.getModelTitle() != null) {
				model = lang.getModelTitle();
			} else {
				model = getString(R.string.search_model);
			}

			if (lang != null && lang.getYearTitle() != null) {
				year = lang.getYearTitle();
			} else {
				year = getString(R.string.search_year);
			}

			if (lang != null && lang.getFuelTitle() != null) {
				fuel = lang.getFuelTitle();
			} else {
				fuel = getString(R.string.search_fuel);
			}

			if (lang != null && lang.getMileageTitle() != null) {
				min = lang.getMileageTitle();
			} else {
				min = getString(R.string.search_mileage);
			}

			if (lang != null && lang.getCoachworkTitle() != null) {
				coachWork = lang.getCoachworkTitle();
			} else {
				coachWork = getString(R.string.search_coachwork);
			}

			// Picking a brand also resets the model: the flag, id -1, label and cached list are
			// cleared, and that brand's models are requested.
			if (dialog.getArguments().getString("title").equals(brand)) {
				mFilled[0] = true;
				mSelectedValuesApi.setBrandId(mParameters.getBrands().get(which).getId());
				mTvBrand.setText(mParameters.getBrands().get(which).getName());

				mFilled[1] = false;
				mModels = null;
				mSelectedValuesApi.setModelId(-1);
				mTvModel.setText("");
				loadModels("" + mSelectedValuesApi.getBrandId());
			} else if (dialog.getArguments().getString("title").equals(model)) {
				mFilled[1] = true;
				mSelectedValuesApi.setModelId(mModels.getModels().get(which).getId());
				mTvModel.setText(mModels.getModels().get(which).getName());
			} else if (dialog.getArguments().getString("title").equals(year)) {
				mFilled[2] = true;
				// The picked year is parsed back from the mYears list built when the dialog
				// opened.
				mSelectedValuesApi.setYear(Integer.parseInt(mYears.get(which)));
				mTvYear.setText(mYears.get(which));
			} else if (dialog.getArguments().getString("title").equals(fuel)) {
				mFilled[3] = true;
				mSelectedValuesApi.setFuelId(mParameters.getFuels().get(which).getId());
				mTvFuel.setText(mParameters.getFuels().get(which).getName());
			} else if (dialog.getArguments().getString("title").equals(min)) {
				mFilled[4] = true;
				mSelectedValuesApi.setMileageId(mParameters.getMileage().get(which).getId());
				mTvMileage.setText(mParameters.getMileage().get(which).getTitle());
			} else if (dialog.getArguments().getString("title").equals(coachWork)) {
				mFilled[5] = true;
				mSelectedValuesApi.setCoachwork(mParameters.getCoachwork().get(which).getId());
				mTvCoachwork.setText(mParameters.getCoachwork().get(which).getName());
			}
		}
	}

	/**
	 * Records a screen view each time the fragment starts.
	 */
	@Override
	public void onStart() {
		super.onStart();

		AutoApplication.getInstance().sendView(R.string.analytics_repurchase_view);
	}

	/**
	 * Hides the progress indicator when leaving, so it does not stay visible after this screen
	 * stops.
	 */
	@Override
	public void onStop() {
		super.onStop();

		setActionBarProgress(false);
	}

	/**
	 * Returns the flag array itself, so a caller's changes alter this fragment's state.
	 */
	public boolean[] isRepurchaseFilled() {
		return mFilled;
	}

	/**
	 * Returns the live payload object that sends use, not a copy.
	 */
	public NewRepurchaseValues getRepurchaseValue() {
		return mSelectedValuesApi;
	}

	/**
	 * Tells the activity which menu entry this screen belongs to each time it resumes.
	 */
	@Override
	public void onResume() {
		super.onResume();

		((MainLargeActivity) getActivity()).setMenuPosition(MENU_POSITION);
	}


}
