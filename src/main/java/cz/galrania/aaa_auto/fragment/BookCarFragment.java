/*
 * Shows a form for booking one car and sends the booking to the server. onCreateView reads the car
 * from the arguments, fills the labels and the price line, and prefills the contact fields from
 * Preferences. Each send tap is checked by sendPressed, which builds a BookCar and hands a
 * CarBookRequest to the RequestManager. The outcome comes back through onApiCallRespond or
 * onApiCallFail: on success the fragment removes itself and pops the back stack, and on error it
 * shows a dialog. The mIsSending flag stops a second send while a request is running.
 */
package cz.galrania.aaa_auto.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import cz.galrania.aaa_auto.client.request.CarBookRequest;
import cz.galrania.aaa_auto.client.response.CarBookResponse;
import cz.galrania.aaa_auto.client.response.Response;
import cz.galrania.aaa_auto.dialog.ConditionDialogFragment;
import cz.galrania.aaa_auto.entity.ApiStatus;
import cz.galrania.aaa_auto.entity.BookCar;
import cz.galrania.aaa_auto.entity.Lang;
import cz.galrania.aaa_auto.entity.LangSingleton;
import cz.galrania.aaa_auto.entity.SearchResultParams;
import cz.galrania.aaa_auto.entity.Stock;
import cz.galrania.aaa_auto.task.TaskFragment;
import cz.galrania.aaa_auto.utility.Preferences;
import cz.galrania.aaa_auto.utility.Util;

import java.util.List;

/**
 * Receives booking results as the listener passed to RequestManager.executeRequest in sendBook.
 */
public class BookCarFragment extends TaskFragment implements OnApiCallListener, ConditionDialogFragment.ConditionDialogListener {

    /**
     * Built in sendPressed only after every check passes, then read by sendBook.
     */
    private BookCar mParams;
    /**
     * The car being booked, read from the arguments under CAR_DETAIL; its fields fill the labels
     * and its ID goes into the booking.
     */
    private SearchResultParams mCarDetail;
    private View mRootView;
    /**
     * Stays empty unless a Stock row matches the stored market; when several match, the last one
     * wins.
     */
    private String mCurrency;
    /**
     * Every call it runs is passed to finishRequest in both result callbacks, whatever the request
     * type.
     */
    private RequestManager mRequestManager = new RequestManager();
    private EditText mEtName;
    private EditText mEtPhone;
    private EditText mEtEmail;
    private CheckBox mChbAgree;
    private CheckBox mChbMarketing;
    private TextView mTvMsg;
    private final String CAR_DETAIL = "car_detail";
    /**
     * Tag used to find and remove an existing conditions dialog before a new one is shown, so two
     * are never stacked.
     */
    private final String DIALOG_CONDITIONS = "condtions";
    private Preferences mSettings;
    /**
     * Follows the agreement checkbox through its change listener; sendPressed refuses to send
     * while it is false.
     */
    private boolean mAgree;
    /**
     * Set to true just before the request goes out and cleared on any error or failure. On success
     * it stays true because the fragment is removed.
     */
    private boolean mIsSending;
    /**
     * The constructor default of true is replaced in initOffersAgreement by the stored preference;
     * it is sent as 1 or 0.
     */
    private boolean mMarketingAgree;

    public BookCarFragment() {
        mAgree = false;
        mMarketingAgree = true;
    }

    /**
     * Called when the fragment is first created
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retain this fragment across configuration changes
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_book, container, false);

        // Needed for onCreateOptionsMenu below to be called, and that method empties the menu.
        setHasOptionsMenu(true);

        // Order matters: fillCarInfo dereferences mCarDetail, and initOffersAgreement uses
        // mChbAgree, which fillCarInfo assigns.
        getCarDetail();
        fillCarInfo();
        initOffersAgreement();

        return mRootView;
    }

    private void getCarDetail() {
        // getArguments() must hold a SearchResultParams under CAR_DETAIL; otherwise mCarDetail is
        // null and fillCarInfo fails when it reads the brand.
        mCarDetail = (SearchResultParams) getArguments().getSerializable(CAR_DETAIL);
    }

    private void fillCarInfo() {
        LangSingleton s = LangSingleton.getInstance();


        Lang lang = s.getLang();
        // Labels take localized text only when a Lang is loaded, and each one only when its string
        // is non-null; otherwise the layout's own text stays.
        if (lang != null) {
            TextView tvSendTitle = (TextView) mRootView.findViewById(R.id.tvSendTitle);
            TextView tvNameTitle = (TextView) mRootView.findViewById(R.id.tvNameTitle);
            TextView tvPhoneTitle = (TextView) mRootView.findViewById(R.id.tvPhoneTitle);
            TextView tvEmailTitle = (TextView) mRootView.findViewById(R.id.tvEmailTitle);
            TextView tvAgreeTitle = (TextView) mRootView.findViewById(R.id.tvAgree);
            TextView tvConditionTitle = (TextView) mRootView.findViewById(R.id.tvConditionTitle);

            if (lang.getSendButton() != null) {
                tvSendTitle.setText(lang.getSendButton());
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
        }

        // Reset here so a market change between view creations cannot leave an old currency.
        mCurrency = "";


        // Scans every stored Stock row and compares its country ID with the market in Preferences;
        // for example, with two rows for the stored market, the second row's currency name is
        // used.
        List<Stock> stocks = new Select()
                .from(Stock.class).execute();
        Preferences settings = new Preferences(getActivity());
        for (Stock stock : stocks) {
            if(stock.getCountryId().equals(settings.getMarket())){
                mCurrency = stock.getCurrencyName();
            }
        }

        TextView tvName = (TextView) mRootView.findViewById(R.id.tvName);
        TextView tvType = (TextView) mRootView.findViewById(R.id.tvType);
        mTvMsg = (TextView) mRootView.findViewById(R.id.eTxtHeader);
        mEtName = (EditText) mRootView.findViewById(R.id.etName);
        mEtPhone = (EditText) mRootView.findViewById(R.id.etPhone);
        mEtEmail = (EditText) mRootView.findViewById(R.id.etEmail);
        mChbAgree = (CheckBox) mRootView.findViewById(R.id.chbAgree);

        // The three focus listeners only send an analytics event when a field gains focus, never
        // when it loses it.
        mEtName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    AutoApplication.getInstance().sendEvent(R.string.analytics_book_car_view_category, R.string.analytics_label_click_action, R.string.analytics_book_car_view_label_name_click);
                }
            }
        });

        mEtEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    AutoApplication.getInstance().sendEvent(R.string.analytics_book_car_view_category, R.string.analytics_label_click_action, R.string.analytics_book_car_view_label_email_click);
                }
            }
        });
        mEtPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    AutoApplication.getInstance().sendEvent(R.string.analytics_book_car_view_category, R.string.analytics_label_click_action, R.string.analytics_book_car_view_label_phone_click);
                }
            }
        });

        tvName.setText(mCarDetail.getBrand() + " " + mCarDetail.getModel());
        // This header text is later sent as the message field of the booking, so it must be set
        // before sendPressed reads it.
        mTvMsg.setText(getString(R.string.calc_send_header, mCarDetail.getBrand() + " " + mCarDetail.getModel()));
        // Builds a line such as "2015 | 1.6 TDI | 77 KW | " followed by the formatted leasing
        // price, a space and mCurrency, which may be empty.
        tvType.setText( mCarDetail.getYear() + " | " + mCarDetail.getEngine() + " | " + mCarDetail.getPerformance()
                + " KW | " + Util.formatPrice(mCarDetail.getLeasingPrice()) + " " + mCurrency );


        mSettings = new Preferences(getActivity());

        // Prefills each field from the values saved by the last accepted send, or with an empty
        // string when none is stored.
        mEtName.setText(mSettings.getFormUserName() != null ? mSettings.getFormUserName() : "");
        mEtEmail.setText(mSettings.getFormUserEmail() != null ? mSettings.getFormUserEmail() : "");
        mEtPhone.setText(mSettings.getFormUserPhone() != null ? mSettings.getFormUserPhone() : "");


        ConstraintLayout rlAgree = (ConstraintLayout) mRootView.findViewById(R.id.rlAgree);
        ConstraintLayout rlMarketing = (ConstraintLayout)mRootView.findViewById(R.id.rlMarketing);
        RelativeLayout rlShowConditions = (RelativeLayout) mRootView.findViewById(R.id.rlCondition);

        // Tapping anywhere on the row flips the checkbox, which runs its change listener and
        // updates mAgree.
        rlAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChbAgree.setChecked(!mChbAgree.isChecked());
            }
        });

        // mChbMarketing is only assigned in initOffersAgreement, but this listener runs on a tap,
        // after onCreateView has returned.
        rlMarketing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChbMarketing.setChecked(!mChbMarketing.isChecked());
            }
        });

        // Keeps mAgree in step with the box and colours the agreement text blue when checked and
        // gray when not.
        mChbAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_book_car_view_category, R.string.analytics_checkbox_click_action,
                        R.string.analytics_book_car_view_label_agree_conditions_click);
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


        rlShowConditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_book_car_view_category, R.string.analytics_button_click_action,
                        R.string.analytics_book_car_view_label_read_conditions_click);
                // dialog.show(ft, tag) commits this transaction. Because of addToBackStack, Back
                // closes the dialog, and the target fragment lets the dialog reach this fragment.
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                Fragment prev = getFragmentManager().findFragmentByTag(DIALOG_CONDITIONS);
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);
                ConditionDialogFragment dialog = ConditionDialogFragment.newInstance();
                dialog.setTargetFragment(BookCarFragment.this, 0);
                dialog.show(ft, DIALOG_CONDITIONS);
            }
        });


        LinearLayout llSend = (LinearLayout) mRootView.findViewById(R.id.llSend);
        llSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps while a booking is in flight do nothing, so no duplicate request is sent.
                if (!mIsSending) {
                    AutoApplication.getInstance().sendEvent(R.string.analytics_calc_book_view_category, R.string.analytics_button_click_action,
                            R.string.analytics_book_car_view_label_send_click);
                    sendPressed();
                }

            }
        });
    }

    /**
     * Does nothing when the activity has no focused view.
     */
    private void hideKeybord() {
        InputMethodManager inputManager = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getActivity().getCurrentFocus();
        if (focus != null)
            inputManager.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Runs the checks in order and reports only the first failure: name format, empty fields,
     * email pattern, phone length, then agreement. Only when all pass does it send and store the
     * entered contact data.
     */
    private void sendPressed() {
        String name = mEtName.getText().toString();

        if (!Util.validateName(name)) {
            Toast.makeText(getContext(), R.string.global_toast_name_cannot_have_numbers, Toast.LENGTH_LONG).show();
        } else {

            String phone = mEtPhone.getText().toString();
            String email = mEtEmail.getText().toString();
            Lang lang = LangSingleton.getInstance().getLang();

            // The toast names only the first empty field, in the order name, phone, email. Without
            // a Lang it shows the generic text without the colon.
            if (name.equals("") || phone.equals("") || email.equals("")) {
                String message = getString(R.string.global_toast_fill_all) + ":";
                if (lang == null) {
                    message = getString(R.string.global_toast_fill_all);
                } else if (name.equals("")) {
                    message += lang.getFirstNameTitle();
                } else if (phone.equals("")) {
                    message += lang.getPhoneTitle();
                } else if (email.equals("")) {
                    message += lang.getEmailTitle();
                }
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();

            } else if (!Patterns.EMAIL_ADDRESS.matcher(mEtEmail.getText().toString()).matches()) {
                if (lang != null) {
                    Toast.makeText(getActivity(), lang.getEmailNotValid(), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.global_toast_email_not_valid), Toast.LENGTH_LONG).show();
                }
            } else if (mEtPhone.getText().toString().length() < 9 || mEtPhone.getText().toString().length() > 13) {
                if (lang != null) {
                    Toast.makeText(getActivity(), lang.getPhoneNotValid(), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.global_toast_phone_not_valid), Toast.LENGTH_LONG).show();
                }
            } else if (!mAgree) {
                Toast.makeText(getActivity(), getString(R.string.global_toast_not_agree), Toast.LENGTH_LONG).show();
            } else {
                // Set before the request so the send button is blocked at once.
                mIsSending = true;
                int temp = 0;
                // Marketing consent goes to the server as an int: 1 when the box is checked, 0
                // when not.
                if (mMarketingAgree){
                    temp=1;
                }
                // The car ID string must parse as an int, or parseInt throws a
                // NumberFormatException.
                mParams = new BookCar(Integer.parseInt(mCarDetail.getCarID()), name, phone, email, mTvMsg.getText().toString(), temp,1 );
                sendBook();

                hideKeybord();

                // Contact values are stored only when no user token is saved. Each one is written
                // when it is missing or differs, so the stored value ends up equal to what was
                // entered.
                mSettings = new Preferences(getActivity());

                if (mSettings.getUserToken() == null) {
                    String sName = mSettings.getFormUserName();
                    String sEmail = mSettings.getFormUserEmail();
                    String sPhone = mSettings.getFormUserPhone();

                    if (sName == null) {
                        mSettings.setFormUserName(name);
                    } else if (!sName.equals(name)) {
                        mSettings.setFormUserName(name);
                    }
                    if (sEmail == null) {
                        mSettings.setFormUserEmail(email);
                    } else if (!sEmail.equals(email)) {
                        mSettings.setFormUserEmail(email);
                    }
                    if (sPhone == null) {
                        mSettings.setFormUserPhone(phone);
                    } else if (!sPhone.equals(phone)) {
                        mSettings.setFormUserPhone(phone);
                    }
                }
            }
        }
    }

    /**
     * The progress indicator is turned off again in the result callbacks or in onStop.
     */
    private void sendBook() {
        setActionBarProgress(true);
        CarBookRequest request = new CarBookRequest(mParams);
        mRequestManager.executeRequest(request, this);
    }


    private void initOffersAgreement() {
        LangSingleton langSingleton = LangSingleton.getInstance();

        // Each new view starts with the agreement box unchecked, so the user must tick it again.
        mChbAgree.setChecked(false);

        mChbMarketing = (CheckBox) mRootView.findViewById(R.id.chbMarketing);
        TextView mTxtMarketing = (TextView) mRootView.findViewById(R.id.tvMarketing);

        if (langSingleton.getLang() != null) {
            mTxtMarketing.setText(langSingleton.getLang().getmGdprAgreementMarketing());
        }
        // The marketing box starts from the stored preference, and mMarketingAgree with it; then
        // it follows the box through the change listener below.
        mChbMarketing.setChecked(getMarketing());
        mMarketingAgree = mChbMarketing.isChecked();

        // Sets the box to its current state, so the box itself is unchanged; the change listener
        // below does the real work.
        mChbMarketing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChbMarketing.setChecked(mChbMarketing.isChecked());
            }
        });
        // Updates mMarketingAgree on every change, so the value sent is whatever the box shows at
        // send time.
        mChbMarketing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_book_car_view_category, R.string.analytics_checkbox_click_action,
                        R.string.analytics_book_car_view_label_agree_conditions_click);
                mMarketingAgree = isChecked;
            }
        });
    }

    private boolean getMarketing() {
        // Reads the stored marketing consent through the application context.
        Preferences mPref = new Preferences(getActivity().getApplicationContext());
        return mPref.getMarketingAgreement();
    }


    /**
     * Confirms with a toast, then removes this fragment and pops the back stack to return to the
     * previous screen.
     */
    private void bookSended() {
        Toast.makeText(getActivity(), getString(R.string.calc_sended), Toast.LENGTH_LONG).show();
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        getActivity().getSupportFragmentManager().popBackStack();

    }

    /**
     * Set ActionBar progressBar visibility
     * @param visible - visible parameter
     */
    private void setActionBarProgress(boolean visible) {
        // Assumes the host activity is a MainActivity; any other host would throw a
        // ClassCastException.
        if (visible) {
            ((MainActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);
        } else {
            ((MainActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (menu != null) {
            // Removes items added by other screens, so this screen shows an empty options menu.
            menu.clear();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onApiCallRespond(final ApiCall call, final ResponseStatus status, final Response response) {


        // The handling is wrapped in a Runnable and passed to runTaskCallback rather than run
        // directly.
        runTaskCallback(new Runnable() {

            @Override
            public void run() {

                // Only booking results are handled; other calls are just finished below.
                if (call.getRequest().getClass().equals(CarBookRequest.class)) {

                    // On an error response the button is enabled again and the progress is hidden,
                    // so the user can retry.
                    if (response.isError()) {
                        showErrorDialog();
                        mIsSending = false;
                        setActionBarProgress(false);
                    } else {

                        CarBookResponse resp = (CarBookResponse) response;
                        ApiStatus s = resp.getApiStatus();
                        // A success value of exactly 1 counts as booked; any other value is
                        // treated as an error and the button is enabled again.
                        if (s.getSuccess() == 1) {
                            bookSended();
                        } else {
                            showErrorDialog();
                            mIsSending = false;
                        }
                        setActionBarProgress(false);
                    }

                }

                // Runs for every call, booked or not, so the manager finishes each request it
                // started.
                mRequestManager.finishRequest(call);
            }
        });
    }

    @Override
    public void onApiCallFail(final ApiCall call, final ResponseStatus status, final boolean parseFail) {


        runTaskCallback(new Runnable() {

            @Override
            public void run() {
                // The flag and progress are reset for any failed call, before the request type is
                // checked.
                mIsSending = false;
                setActionBarProgress(false);
                if (call.getRequest().getClass().equals(CarBookRequest.class)) {

                    // A failed booking request is added to mFailedRequest, a list this class does
                    // not declare, before the error dialog is shown.
                    mFailedRequest.add(call.getRequest());
                    showErrorDialog();
                }

                mRequestManager.finishRequest(call);
            }
        });
    }


    @Override
    public void onStart() {
        super.onStart();
        // Reports a screen view each time the fragment becomes visible.
        AutoApplication.getInstance().sendView(R.string.analytics_book_car_view);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the progress indicator when the fragment stops, even if a request is still
        // running.
        setActionBarProgress(false);
    }


}
