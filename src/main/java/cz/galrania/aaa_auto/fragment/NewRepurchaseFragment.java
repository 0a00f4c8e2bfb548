/*
 * Drives the screen where a user offers a car for repurchase: it loads the selectable brands,
 * fuels, mileages, body types and year range from the API, lets the user pick each one from a list
 * dialog, collects price and contact details, and submits everything as a single request. Control
 * starts in onCreateView, which either requests brands or reuses the retained parameters. It
 * continues through onApiCallRespond, which builds the form in setViews, and through
 * onDialogItemClick, which records each pick. A brand pick triggers a model request.
 * sendNewRepurchase validates the form and posts the add-item request. The accumulated picks in
 * mSelectedValuesApi and the completion flags in mFilled are the state that ties these steps
 * together.
 */
package cz.galrania.aaa_auto.fragment;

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
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import cz.galrania.aaa_auto.activity.MainActivity;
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
import cz.galrania.aaa_auto.dialog.ConditionDialogFragment;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * Acts as the listener for its own API calls and as the target fragment of the picker and
 * conditions dialogs, so results from all three sources come back into this class.
 */
public class NewRepurchaseFragment extends TaskFragment implements OnApiCallListener, ItemsDialogFragment.ItemsDialogListener, ConditionDialogFragment.ConditionDialogListener {
    /**
     * Key under which the banner's action is passed to the detail screen in the argument map.
     */
    private final String ACTION_ITEM = "action";
    /**
     * Banner location value that selects which stored banners may appear on this screen; it is
     * compared against each banner's position in setBanner.
     */
    private final int POSITION = 4;
    private View mRootView;
    /**
     * Year strings last offered in the year dialog, kept so that the picked index can be turned
     * back into a number in onDialogItemClick.
     */
    private ArrayList<String> mYears;
    private CheckBox mChb4x4;
    private CheckBox mChbAgree;
    private CheckBox mChbMarketing;
    private RobotoTextView mTvBrand;
    private RobotoTextView mTvModel;
    private RobotoTextView mTvYear;
    private RobotoTextView mTvFuel;
    private RobotoTextView mTvMileage;
    private RobotoTextView mTvCoachwork;
    private RobotoEditText mEtValue;
    private RobotoEditText mEtName;
    private RobotoEditText mEtPhone;
    private RobotoEditText mEtEmail;
    private LinearLayout mSend;
    private Action mAction;
    private Preferences mSettings;
    /**
     * One tag is shared by every picker dialog, so opening any picker first removes whichever
     * picker is already showing.
     */
    private final String DIALOG_ITEMS = "items";
    private final String DIALOG_CONDITIONS = "condtions";
    /**
     * Brand parameters from the brands response; non-null means the form has been built, and the
     * pickers other than model only open once it is set.
     */
    private RepurchaseBrands mParameters;
    /**
     * Models for the currently selected brand; it is cleared to null whenever the brand changes,
     * until the new model list arrives.
     */
    private RepurchaseModels mModels;
    /**
     * True from the moment the add-item request is sent until an error or failure resets it; the
     * send button ignores clicks while it is set.
     */
    private boolean mIsSending;
    private boolean mAgree = false;
    /**
     * Collects the ids of every pick plus the typed values, and is wrapped into the add-item
     * request on send.
     */
    private NewRepurchaseValues mSelectedValuesApi = new NewRepurchaseValues();
    /**
     * Completion flags indexed as 0 brand, 1 model, 2 year, 3 fuel, 4 mileage, 5 coachwork; all
     * six must be true before sending.
     */
    private boolean mFilled[] = {false, false, false, false, false, false};
    private RequestManager mRequestManager = new RequestManager();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so mParameters survives and
        // onCreateView can rebuild the form without requesting brands again.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_new_repurchase, container, false);
        setHasOptionsMenu(true);

        // The retry control inside the no-connection layout re-sends the requests that failed.
        LinearLayout rlRefresh = (LinearLayout) mRootView.findViewById(R.id.incNoConnection).findViewById(R.id.llRefresh);
        rlRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });

        // Runs before the parameter check below because setViews attaches a listener to mChbAgree,
        // which this call looks up.
        initOffersAgreement();

        // A retained instance that already holds parameters rebuilds the views directly; otherwise
        // the form stays hidden until the brands response arrives.
        if (mParameters == null) {
            loadBrands();
        } else {
            setViews();
            showItems();
        }

        // Tapping anywhere on the marketing row toggles its checkbox.
        ConstraintLayout rlMarketing = (ConstraintLayout) mRootView.findViewById(R.id.rlMarketing);

        rlMarketing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChbMarketing.setChecked(!mChbMarketing.isChecked());
            }
        });

        return mRootView;
    }

    /**
     * Resets the consent checkbox to unchecked on every view creation, so consent has to be given
     * again. Meanwhile the marketing checkbox starts from the value stored in preferences.
     */
    private void initOffersAgreement() {
        mChbAgree = (CheckBox) mRootView.findViewById(R.id.chbAgree);

        LangSingleton langSingleton = LangSingleton.getInstance();

        mChbAgree.setChecked(false);
        mAgree = false;

        mChbMarketing = (CheckBox) mRootView.findViewById(R.id.chbMarketing);
        TextView mTxtMarketing = (TextView) mRootView.findViewById(R.id.tvMarketing);
        if (langSingleton.getLang() != null) {
            // The marketing consent text is replaced only when localized strings are loaded;
            // otherwise the layout's own text stays.
            mTxtMarketing.setText(langSingleton.getLang().getmGdprAgreementMarketing());
        }

        mChbMarketing.setChecked(getMarketing());

        mChbMarketing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChbMarketing.setChecked(mChbMarketing.isChecked());
            }
        });

        mChbMarketing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_book_car_view_category,
                        R.string.analytics_checkbox_click_action,
                        R.string.analytics_book_car_view_label_agree_conditions_click);
            }
        });
    }

    /**
     * Reads the stored marketing consent from preferences through the application context.
     */
    private boolean getMarketing() {
        Preferences mPref = new Preferences(getActivity().getApplicationContext());
        return mPref.getMarketingAgreement();
    }

    /**
     * Chooses one banner at random, weighted by priority, among the stored banners whose position
     * equals POSITION. Each banner's action is added to a list priority times, so priorities 1 and
     * 3 give a list of four entries, and the second banner wins with probability 3/4. A priority
     * of zero or less adds nothing, so that banner is never chosen.
     */
    private void setBanner() {
        List<BannerLocationDb> banners = new Select().from(BannerLocationDb.class).execute();

        Iterator<BannerLocationDb> it = banners.iterator();
        ActionDb action = null;
        ArrayList<BannerLocationDb> bannersList = new ArrayList<>();

        while (it.hasNext()) {
            BannerLocationDb bannerLocation = it.next();

            if (bannerLocation.getPosition() == POSITION) {
                bannersList.add(bannerLocation);
            }
        }

        Iterator<BannerLocationDb> itBanners = bannersList.iterator();
        ArrayList<ActionDb> actionsList = new ArrayList<>();

        while (itBanners.hasNext()) {
            BannerLocationDb item = itBanners.next();

            for (int i = 0; i < item.getPriority(); i++) {
                actionsList.add(item.getAction());
            }
        }

        Random random = new Random();

        // With no eligible banners the action stays null and the image view is hidden below.
        if (!actionsList.isEmpty()) {
            int position = random.nextInt(actionsList.size());
            action = actionsList.get(position);
        }

        ImageView ivBanner = (ImageView) mRootView.findViewById(R.id.ivBanner);

        // mAction holds the chosen action so the click handler can pass it on; when no banner is
        // chosen the view is gone and cannot be clicked.
        if (action != null) {
            mAction = new Action(action);
            PicassoHelper.getPicasso(getContext(), action.getBannerImageAndroid(), ivBanner);
            ivBanner.setVisibility(View.VISIBLE);
        } else {
            ivBanner.setVisibility(View.GONE);
        }

        // Opens the action detail screen through MainActivity, passing the chosen action under
        // ACTION_ITEM.
        ivBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity activity = (MainActivity) getActivity();
                HashMap<String, Serializable> map = new HashMap<>();

                map.put(ACTION_ITEM, mAction);

                ActionDetailFragment nextFragment = new ActionDetailFragment();
                activity.showFragment(nextFragment, true, map);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Drains the failed-request queue, re-executing each request, and shows the action-bar spinner
     * until a response or failure hides it.
     */
    private void refresh() {
        setActionBarProgress(true);
        while (!mFailedRequest.isEmpty()) {
            mRequestManager.executeRequest(mFailedRequest.poll(), this);
        }
    }

    /**
     * No spinner is shown here, unlike loadModels, because the initial load is covered by the
     * full-screen progress bar.
     */
    private void loadBrands() {
        RepurchaseBrandsRequest request = new RepurchaseBrandsRequest();
        mRequestManager.executeRequest(request, this);
    }

    /**
     * Requests the models of the given brand id, passed as a string; the response fills mModels in
     * onApiCallRespond.
     */
    private void loadModels(String brand) {
        setActionBarProgress(true);
        RepurchaseModelsRequest request = new RepurchaseModelsRequest(brand);
        mRequestManager.executeRequest(request, this);
    }

    /**
     * Dispatches on the class of the original request. A brands response builds the form, a models
     * response stores models and enables or disables the model picker, and an add-item response
     * either finishes the screen or shows an error. Every path ends by hiding the spinner and
     * releasing the call in the request manager.
     */
    @Override
    public void onApiCallRespond(final ApiCall call, ResponseStatus status, final Response response) {
        runTaskCallback(new Runnable() {
            @Override
            public void run() {
                if (call.getRequest().getClass().equals(RepurchaseBrandsRequest.class)) {
                    if (response.isError()) {
                        showErrorDialog();
                    } else {
                        // A successful response without parameters is treated like an error,
                        // because the form cannot be built without brands.
                        RepurchaseBrandsResponse resp = (RepurchaseBrandsResponse) response;
                        mParameters = resp.getParameters();
                        if (mParameters != null) {
                            setViews();
                            showItems();
                        } else {
                            showErrorDialog();
                        }
                    }
                } else if (call.getRequest().getClass().equals(RepurchaseModelsRequest.class)) {
                    if (!response.isError()) {
                        RepurchaseModelsResponse resp = (RepurchaseModelsResponse) response;
                        mModels = resp.getModels();
                        if (mModels != null) {
                            showItems();
                            // A brand with no models counts as having its model filled, with model
                            // id -1, so the form can still be sent; the model row is then made
                            // unclickable.
                            if (mModels.getModels().size() == 0) {
                                mFilled[1] = true;
                                mSelectedValuesApi.setModelId(-1);
                                disableModels();
                            } else {
                                mFilled[1] = false;
                                enableModels();
                            }
                        } else {
                            showErrorDialog();
                        }
                    }
                }

                // This check stands apart from the chain above, but at most one of the
                // request-class comparisons can match.
                if (call.getRequest().getClass().equals(RepurchaseAddItemRequest.class)) {
                    if (response.isError()) {
                        showErrorDialog();
                        mIsSending = false;
                    } else {
                        RepurchaseAddItemResponse resp = (RepurchaseAddItemResponse) response;
                        ApiStatus s = resp.getApiStatus();

                        // Only a success flag of 1 counts as accepted; any other status reopens
                        // the form for another attempt by clearing mIsSending.
                        if (s.getSuccess() == 1) {
                            repurchaseSended();
                        } else {
                            showErrorDialog();
                            mIsSending = false;
                        }

                        setActionBarProgress(false);
                    }
                }
                setActionBarProgress(false);
                // Releases the finished call so the request manager stops tracking it.
                mRequestManager.finishRequest(call);
            }
        });
    }

    /**
     * Makes the model row clickable again with the normal selector background. Padding is read
     * first and reapplied because setting a background resource can replace the view's padding
     * with the drawable's own.
     */
    private void enableModels() {
        RelativeLayout rlModel = (RelativeLayout) mRootView.findViewById(R.id.rlModel);

        rlModel.setClickable(true);

        int top = rlModel.getPaddingTop();
        int bottom = rlModel.getPaddingBottom();
        int right = rlModel.getPaddingRight();
        int left = rlModel.getPaddingLeft();

        rlModel.setBackgroundResource(R.drawable.search_item_selector);
        rlModel.setPadding(left, top, right, bottom);
    }

    /**
     * Greys out the model row and stops clicks, keeping the padding the same way enableModels
     * does.
     */
    private void disableModels() {
        RelativeLayout rlModel = (RelativeLayout) mRootView.findViewById(R.id.rlModel);

        rlModel.setClickable(false);

        int top = rlModel.getPaddingTop();
        int bottom = rlModel.getPaddingBottom();
        int right = rlModel.getPaddingRight();
        int left = rlModel.getPaddingLeft();

        rlModel.setBackgroundResource(R.drawable.cell_global_pressed);
        rlModel.setPadding(left, top, right, bottom);
    }

    /**
     * A transport or parse failure always clears mIsSending and hides the spinner. Failures while
     * loading brands or models are queued for retry and switch the screen to the no-connection
     * view, while any other failed request, such as the submission, only shows an error dialog.
     */
    @Override
    public void onApiCallFail(final ApiCall call, ResponseStatus status, boolean parseFail) {
        runTaskCallback(new Runnable() {
            @Override
            public void run() {
                mIsSending = false;
                setActionBarProgress(false);
                if (!(call.getRequest().getClass().equals(RepurchaseModelsRequest.class)) && !(call.getRequest().getClass().equals(RepurchaseBrandsRequest.class))) {
                    showErrorDialog();
                } else {
                    mFailedRequest.add(call.getRequest());
                    showNoConnection();
                }
                mRequestManager.finishRequest(call);
            }
        });
    }

    /**
     * Hides both the loading indicator and the form and shows the retry layout; showItems reverses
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
     * Builds the form once brand parameters exist: it places the banner, applies localized titles,
     * binds the view fields, pre-fills the contact fields from preferences and attaches all click,
     * focus and check listeners. It is called again after every view recreation, because the view
     * fields point into the new view tree.
     */
    private void setViews() {

        setBanner();

        Lang lang = LangSingleton.getInstance().getLang();

        //texty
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

            //pokud jsou data v databazi jsou nastavena jinak se pouzije retezec v kodu

            if (lang.getBrandTitle() != null)
                tvBrandTitle.setText(lang.getBrandTitle());

            if (lang.getModelTitle() != null)
                tvModelTitle.setText(lang.getModelTitle());

            if (lang.getYearTitle() != null)
                tvYearTitle.setText(lang.getYearTitle());

            if (lang.getFuelTitle() != null)
                tvFuelTitle.setText(lang.getFuelTitle());

            if (lang.getMileageTitle() != null)
                tvMileageTitle.setText(lang.getMileageTitle());

            if (lang.getPrice() != null)
                tvValueTitle.setText(lang.getPrice());

            if (lang.getDrive4x4Placeholder() != null)
                tv4x4Title.setText(lang.getDrive4x4Placeholder());

            if (lang.getFirstNameTitle() != null)
                tvNameTitle.setText(lang.getFirstNameTitle());

            if (lang.getPhoneTitle() != null)
                tvPhoneTitle.setText(lang.getPhoneTitle());

            if (lang.getEmailTitle() != null)
                tvEmailTitle.setText(lang.getEmailTitle());

            if (lang.getmGdprAgreement() != null)
                tvAgreeTitle.setText(lang.getmGdprAgreement());

            if (lang.getRegistrationReadConditionsTitle() != null)
                tvConditionTitle.setText(lang.getRegistrationReadConditionsTitle());

            if (lang.getSendButton() != null)
                tvSendTitle.setText(lang.getSendButton());
        }

        // The member view fields are first assigned here, so sendNewRepurchase and
        // onDialogItemClick rely on setViews having run.
        RelativeLayout rlBrand = (RelativeLayout) mRootView.findViewById(R.id.rlBrand);
        RelativeLayout rlModel = (RelativeLayout) mRootView.findViewById(R.id.rlModel);
        RelativeLayout rlYear = (RelativeLayout) mRootView.findViewById(R.id.rlYear);
        RelativeLayout rlCoachWork = (RelativeLayout) mRootView.findViewById(R.id.rlCoachwork);
        RelativeLayout rlFuel = (RelativeLayout) mRootView.findViewById(R.id.rlFuel);
        RelativeLayout rlMileage = (RelativeLayout) mRootView.findViewById(R.id.rlMileage);
        RelativeLayout rl4x4 = (RelativeLayout) mRootView.findViewById(R.id.rl4x4);
        mChb4x4 = (CheckBox) mRootView.findViewById(R.id.chb4x4);
        ConstraintLayout rlAgree = (ConstraintLayout) mRootView.findViewById(R.id.rlAgree);
        RelativeLayout rlShowConditions = (RelativeLayout) mRootView.findViewById(R.id.rlCondition);
        mSend = (LinearLayout) mRootView.findViewById(R.id.llSend);
        mTvBrand = (RobotoTextView) mRootView.findViewById(R.id.tvBrand);
        mTvModel = (RobotoTextView) mRootView.findViewById(R.id.tvModel);
        mTvYear = (RobotoTextView) mRootView.findViewById(R.id.tvYear);
        mTvFuel = (RobotoTextView) mRootView.findViewById(R.id.tvFuel);
        mTvCoachwork = (RobotoTextView) mRootView.findViewById(R.id.tvCoachwork);
        mTvMileage = (RobotoTextView) mRootView.findViewById(R.id.tvMileage);
        mEtValue = (RobotoEditText) mRootView.findViewById(R.id.etValue);
        mEtName = (RobotoEditText) mRootView.findViewById(R.id.etName);
        mEtPhone = (RobotoEditText) mRootView.findViewById(R.id.etPhone);
        mEtEmail = (RobotoEditText) mRootView.findViewById(R.id.etEmail);

        // Contact fields start with the values saved by an earlier submission, or empty when none
        // were saved.
        mSettings = new Preferences(getActivity());
        mEtName.setText(mSettings.getFormUserName() != null ? mSettings.getFormUserName() : "");
        mEtEmail.setText(mSettings.getFormUserEmail() != null ? mSettings.getFormUserEmail() : "");
        mEtPhone.setText(mSettings.getFormUserPhone() != null ? mSettings.getFormUserPhone() : "");

        // Each text field reports an analytics event only when it gains focus, not when it loses
        // it.
        mEtValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    AutoApplication.getInstance().sendEvent(R.string.analytics_repurchase_view_category,
                            R.string.analytics_label_click_action,
                            R.string.analytics_repurchase_view_label_price_click);
                }
            }
        });

        mEtName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    AutoApplication.getInstance().sendEvent(R.string.analytics_repurchase_view_category,
                            R.string.analytics_label_click_action,
                            R.string.analytics_repurchase_view_label_name_click);
                }
            }
        });

        mEtEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    AutoApplication.getInstance().sendEvent(R.string.analytics_repurchase_view_category,
                            R.string.analytics_label_click_action,
                            R.string.analytics_repurchase_view_label_email_click);
                }
            }
        });

        mEtPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    AutoApplication.getInstance().sendEvent(R.string.analytics_repurchase_view_category,
                            R.string.analytics_label_click_action,
                            R.string.analytics_repurchase_view_label_phone_click);
                }
            }
        });

        // mIsSending blocks repeated submissions while a request is in flight; the analytics event
        // is sent only for clicks that actually attempt to send.
        mSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsSending) {
                    sendNewRepurchase();
                    AutoApplication.getInstance().sendEvent(R.string.analytics_repurchase_view_category,
                            R.string.analytics_button_click_action,
                            R.string.analytics_repurchase_view_label_send_form);
                }
            }
        });

        // Pickers other than model open only after brand parameters are loaded, which setViews
        // itself already implies.
        rlBrand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mParameters != null) {
                    showBrandDialog();
                    AutoApplication.getInstance().sendEvent(R.string.analytics_repurchase_view_category,
                            R.string.analytics_picker_click_action,
                            R.string.analytics_repurchase_view_label_branch_click);
                }
            }
        });

        // The model picker needs a loaded model list; before a brand is chosen, or while its
        // models are loading, a toast asks for a model instead.
        rlModel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mModels != null) {
                    showModelDialog();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.search_missing_model), Toast.LENGTH_SHORT).show();
                }
                AutoApplication.getInstance().sendEvent(R.string.analytics_repurchase_view_category,
                        R.string.analytics_picker_click_action,
                        R.string.analytics_repurchase_view_label_model_click);
            }
        });

        rlYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mParameters != null) {
                    showYearDialog();
                }
                AutoApplication.getInstance().sendEvent(R.string.analytics_repurchase_view_category,
                        R.string.analytics_picker_click_action,
                        R.string.analytics_repurchase_view_label_year_click);
            }
        });

        // The body-type picker, unlike the others, sends no analytics event.
        rlCoachWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mParameters != null) {
                    showCoachworkDialog();
                }
            }
        });

        rlFuel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mParameters != null) {
                    showFuelDialog();
                }
                AutoApplication.getInstance().sendEvent(R.string.analytics_repurchase_view_category,
                        R.string.analytics_picker_click_action,
                        R.string.analytics_repurchase_view_label_fuel_click);
            }
        });

        rlMileage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mParameters != null) {
                    showMileageDialog();
                }
                AutoApplication.getInstance().sendEvent(R.string.analytics_repurchase_view_category,
                        R.string.analytics_picker_click_action,
                        R.string.analytics_repurchase_view_label_mileage_click);
            }
        });

        // Tapping the row toggles the checkbox, and the listener below copies the state into the
        // request values.
        rl4x4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChb4x4.setChecked(!mChb4x4.isChecked());
            }
        });

        // Keeps the 4x4 flag in mSelectedValuesApi in step with the checkbox and colours the label
        // blue when checked and grey otherwise.
        mChb4x4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                AutoApplication.getInstance().sendEvent(R.string.analytics_repurchase_view_category,
                        R.string.analytics_checkbox_click_action,
                        R.string.analytics_repurchase_view_label_drive_4x4_click);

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

        // Row taps toggle the consent checkbox, and its listener below updates mAgree, which
        // sendNewRepurchase requires to be true.
        rlAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChbAgree.setChecked(!mChbAgree.isChecked());
            }
        });

        mChbAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                AutoApplication.getInstance().sendEvent(R.string.analytics_repurchase_view_category,
                        R.string.analytics_checkbox_click_action,
                        R.string.analytics_repurchase_view_label_agree_conditions_click);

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

        // Shows the conditions dialog, first removing any copy still tagged with
        // DIALOG_CONDITIONS, and adds it to the back stack so Back closes it.
        rlShowConditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_repurchase_view_category,
                        R.string.analytics_button_click_action,
                        R.string.analytics_repurchase_view_label_read_conditions_click);

                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                Fragment prev = getFragmentManager().findFragmentByTag(DIALOG_CONDITIONS);
                if (prev != null) {
                    transaction.remove(prev);
                }

                transaction.addToBackStack(null);

                ConditionDialogFragment dialog = ConditionDialogFragment.newInstance();
                dialog.setTargetFragment(NewRepurchaseFragment.this, 0);
                dialog.show(transaction, DIALOG_CONDITIONS);
            }
        });


    }

    /**
     * Hides the soft keyboard using the window token of whichever view has focus; with no focused
     * view it does nothing.
     */
    private void hideKeybord() {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        View focus = getActivity().getCurrentFocus();
        if (focus != null)
            inputManager.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Reveals the form and hides both the loading indicator and the retry layout.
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
     * Assumes the host is MainActivity and toggles its indeterminate progress indicator.
     */
    private void setActionBarProgress(boolean visible) {
        if (visible) {
            ((MainActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);
        } else {
            ((MainActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
        }
    }

    /**
     * Clears any menu items already present so this screen shows none of them.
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
     * Validates in a fixed order and stops at the first failure with a toast: the name format,
     * then all six picks and all four text fields, then the email pattern, then the phone length,
     * then consent. Only when every check passes does it fill the request values, mark consent as
     * 1 and marketing as 1 or 0, send the add-item request and, for users without a token, save
     * the contact details for pre-filling.
     */
    private void sendNewRepurchase() {
        Lang lang = LangSingleton.getInstance().getLang();

        // Runs even when the name is empty, so the result of Util.validateName on an empty string
        // decides which message comes first.
        if (!Util.validateName(mEtName.getText().toString())) {
            Toast.makeText(getContext(), R.string.global_toast_name_cannot_have_numbers, Toast.LENGTH_LONG).show();
        } else if (mFilled[0] && mFilled[1] && mFilled[2] && mFilled[3] && mFilled[4] && mFilled[5] && !mEtValue.getText().toString().equals("") && !mEtName.getText().toString().equals("") && !mEtPhone.getText().toString().equals("") && !mEtEmail.getText().toString().equals("")) {
            // Email must match the Android platform's EMAIL_ADDRESS pattern.
            Pattern pattern = Patterns.EMAIL_ADDRESS;
            if (pattern.matcher(mEtEmail.getText().toString()).matches()) {
                // Phone length is counted in characters, inclusive from 9 to 13, so for example a
                // 12-character number with a leading plus passes while 8 digits fail.
                if (mEtPhone.getText().toString().length() >= 9 && mEtPhone.getText().toString().length() <= 13) {
                    // mIsSending is set before the request goes out, so a second tap during the
                    // call is ignored by the send button.
                    if (mAgree) {
                        mIsSending = true;

                        // The price text is parsed as an int into the request values.
                        mSelectedValuesApi.setValue(Integer.parseInt(mEtValue.getText().toString()));
                        mSelectedValuesApi.setName(mEtName.getText().toString());
                        mSelectedValuesApi.setPhone(mEtPhone.getText().toString());
                        mSelectedValuesApi.setEmail(mEtEmail.getText().toString());

                        NewRepurchaseItem repurchaseValues = new NewRepurchaseItem();
                        repurchaseValues.setRepurchaseValues(mSelectedValuesApi);
                        // Marketing consent is sent as 1 or 0 from the checkbox state, while
                        // general consent is always sent as 1 because this branch requires mAgree.
                        if (mChbMarketing.isChecked()) {
                            repurchaseValues.getRepurchaseValues().setmMarketingAgree(1);
                        } else {
                            repurchaseValues.getRepurchaseValues().setmMarketingAgree(0);
                        }

                        repurchaseValues.getRepurchaseValues().setmAgree(1);

                        // The spinner is shown before the request is executed and hidden again in
                        // onApiCallRespond or onApiCallFail.
                        setActionBarProgress(true);
                        RepurchaseAddItemRequest request = new RepurchaseAddItemRequest(repurchaseValues);
                        mRequestManager.executeRequest(request, this);
                        hideKeybord();
                        // Contact details are remembered only when no user token is stored. Each
                        // stored value is written when it is missing or differs from what was
                        // sent, so the next form opens pre-filled with the latest entries.
                        mSettings = new Preferences(getActivity());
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
            // Builds the error text with the first missing item appended, checking picks in index
            // order before the text fields.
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
                // Without localized strings, the text-field names are unavailable, so the message
                // falls back to the plain fill-all text with no suffix.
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
            // When all picks are done but a text field is empty, the message names that field,
            // taken from the localized placeholders.
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Confirms the submission, removes this fragment and asks MainActivity to switch to its first
     * navigation item. getActivity is called again after the remove is committed; the commit is
     * asynchronous, so the activity reference is still available at that point.
     */
    private void repurchaseSended() {
        Toast.makeText(getActivity(), getString(R.string.calc_sended), Toast.LENGTH_LONG).show();
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        ((MainActivity) getActivity()).selectItem(0);
    }

    /**
     * Opens the shared list dialog with brand names, titled with the localized brand title or the
     * built-in fallback. The title matters because onDialogItemClick identifies which picker
     * answered by comparing its title argument against the same titles.
     */
    private void showBrandDialog() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag(DIALOG_ITEMS);
        if (prev != null) {
            transaction.remove(prev);
        }

        transaction.addToBackStack(null);

        // Names are listed in the order of mParameters' brand list, so the clicked index maps
        // straight back to that list.
        CharSequence items[] = getBrandNames();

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
     * Copies brand names in list order; an empty brand list gives an empty dialog.
     */
    private CharSequence[] getBrandNames() {
        ArrayList<String> names = new ArrayList<>();
        Iterator<RepurchaseBrand> it = mParameters.getBrands().iterator();
        while (it.hasNext()) {
            names.add(it.next().getName());
        }

        return names.toArray(new CharSequence[names.size()]);
    }

    /**
     * Same as the brand dialog but lists the models of the selected brand; mModels must be
     * non-null, which the row's click handler checks.
     */
    private void showModelDialog() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag(DIALOG_ITEMS);
        if (prev != null) {
            transaction.remove(prev);
        }

        transaction.addToBackStack(null);

        CharSequence items[] = getModelNames();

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
     * Model names in the order of mModels, matching the index lookup in onDialogItemClick.
     */
    private CharSequence[] getModelNames() {
        ArrayList<String> names = new ArrayList<>();
        Iterator<RepurchaseModel> it = mModels.getModels().iterator();
        while (it.hasNext()) {
            names.add(it.next().getName());
        }

        return names.toArray(new CharSequence[names.size()]);
    }

    /**
     * Lists body types under the coachwork title; the title again identifies the picker when an
     * item is chosen.
     */
    private void showCoachworkDialog() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag(DIALOG_ITEMS);
        if (prev != null) {
            transaction.remove(prev);
        }

        transaction.addToBackStack(null);

        CharSequence items[] = getAllCoachworkNames();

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
     * Body-type names in the order of the parameters' coachwork list.
     */
    private CharSequence[] getAllCoachworkNames() {
        ArrayList<String> names = new ArrayList<>();
        Iterator<Coachwork> it = mParameters.getCoachwork().iterator();
        while (it.hasNext()) {
            names.add(it.next().getName());
        }

        return names.toArray(new CharSequence[names.size()]);
    }

    /**
     * Opens the year list; getYearNames also refreshes mYears, which the selection handler reads.
     */
    private void showYearDialog() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag(DIALOG_ITEMS);
        if (prev != null) {
            transaction.remove(prev);
        }

        transaction.addToBackStack(null);

        CharSequence items[] = getYearNames();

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
     * Builds years from newest to oldest and keeps them in mYears. For example, a minimum of 2000
     * and a maximum of 2003 give "2003", "2002", "2001", "2000", so index 1 means 2002. A minimum
     * above the maximum yields an empty list.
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
     * Lists fuel names under the fuel title, using the same tag and replacement rules as the other
     * pickers.
     */
    private void showFuelDialog() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag(DIALOG_ITEMS);
        if (prev != null) {
            transaction.remove(prev);
        }

        transaction.addToBackStack(null);

        CharSequence items[] = getFuelNames();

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
     * Fuel names in the order of the parameters' fuel list.
     */
    private CharSequence[] getFuelNames() {
        ArrayList<String> names = new ArrayList<>();
        Iterator<Fuel> it = mParameters.getFuels().iterator();
        while (it.hasNext()) {
            names.add(it.next().getName());
        }

        return names.toArray(new CharSequence[names.size()]);
    }

    /**
     * Lists mileage ranges under the mileage title, which must match the one rebuilt in
     * onDialogItemClick.
     */
    private void showMileageDialog() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag(DIALOG_ITEMS);
        if (prev != null) {
            transaction.remove(prev);
        }

        transaction.addToBackStack(null);

        CharSequence items[] = getMileageNames();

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
     * Mileage entries are shown by their title, not a name, and the same title is written into the
     * mileage field on selection.
     */
    private CharSequence[] getMileageNames() {
        ArrayList<String> names = new ArrayList<>();
        Iterator<Mileage> it = mParameters.getMileage().iterator();
        while (it.hasNext()) {
            names.add(it.next().getTitle());
        }

        return names.toArray(new CharSequence[names.size()]);
    }

    /**
     * Works out which picker answered by matching the dialog's title argument against the six
     * titles, each rebuilt with the same localized-or-fallback rule used to open the dialog. The
     * index is then looked up in the matching list, the id is stored in mSelectedValuesApi, the
     * label is shown and the flag in mFilled is set. If two titles were equal, the first matching
     * branch in the order below would handle the pick.
     */
    @Override
    public void onDialogItemClick(DialogFragment dialog, int which) {
        // Dialogs without a title argument are ignored.
        if (dialog.getArguments().containsKey("title")) {

            Lang lang = LangSingleton.getInstance().getLang();
            String brand;

            if (lang != null && lang.getBrandTitle() != null)
                brand = lang.getBrandTitle();
            else
                brand = getString(R.string.search_brand);

            String model;

            if (lang != null && lang.getModelTitle() != null)
                model = lang.getModelTitle();
            else
                model = getString(R.string.search_model);

            String year;

            if (lang != null && lang.getYearTitle() != null)
                year = lang.getYearTitle();
            else
                year = getString(R.string.search_year);

            String fuel;

            if (lang != null && lang.getFuelTitle() != null)
                fuel = lang.getFuelTitle();
            else
                fuel = getString(R.string.search_fuel);

            String mileage;

            if (lang != null && lang.getMileageTitle() != null)
                mileage = lang.getMileageTitle();
            else
                mileage = getString(R.string.search_mileage);

            String coachWork;

            if (lang != null && lang.getCoachworkTitle() != null)
                coachWork = lang.getCoachworkTitle();
            else
                coachWork = getString(R.string.search_coachwork);

            if (dialog.getArguments().getString("title").equals(brand)) {
                mFilled[0] = true;
                mSelectedValuesApi.setBrandId(mParameters.getBrands().get(which).getId());
                mTvBrand.setText(mParameters.getBrands().get(which).getName());

                // Changing brand invalidates the earlier model: the flag is cleared, the model id
                // is reset to -1, the label is emptied and models are requested for the new brand
                // id.
                mFilled[1] = false;
                mModels = null;
                mSelectedValuesApi.setModelId(-1);
                mTvModel.setText("");
                loadModels("" + mSelectedValuesApi.getBrandId());

            } else if (dialog.getArguments().getString("title").equals(model)) {
                mFilled[1] = true;
                // Relies on mModels still being the list the dialog was built from; a brand change
                // clears it before new models load.
                mSelectedValuesApi.setModelId(mModels.getModels().get(which).getId());
                mTvModel.setText(mModels.getModels().get(which).getName());

            } else if (dialog.getArguments().getString("title").equals(year)) {
                mFilled[2] = true;
                // The stored year comes from parsing the string in mYears at the picked index, so
                // mYears must be the list last shown.
                mSelectedValuesApi.setYear(Integer.parseInt(mYears.get(which)));
                mTvYear.setText(mYears.get(which));

            } else if (dialog.getArguments().getString("title").equals(fuel)) {
                mFilled[3] = true;
                mSelectedValuesApi.setFuelId(mParameters.getFuels().get(which).getId());
                mTvFuel.setText(mParameters.getFuels().get(which).getName());

            } else if (dialog.getArguments().getString("title").equals(mileage)) {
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

    @Override
    public void onStart() {
        super.onStart();
        // Reports a screen view to analytics each time the fragment starts.
        AutoApplication.getInstance().sendView(R.string.analytics_repurchase_view);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the action-bar spinner when the screen stops, so it does not remain visible after
        // a pending request ends elsewhere.
        setActionBarProgress(false);
    }
}
