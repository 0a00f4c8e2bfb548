/*
 * Collects a customer's name, phone and email with consent checkboxes and sends a car lease
 * calculation request for the car passed in the activity intent. onCreateView reads the car, fills
 * localized labels and saved form values, and wires the listeners. A send tap runs sendPressed,
 * which validates the form and builds a CalcSend. sendBook then adds the deposit, month payment
 * and payment count from the hosting CalcCarLargeActivity and executes a CarLeaseCalcRequest
 * through RequestManager. The result arrives in onApiCallRespond or onApiCallFail: success
 * finishes the activity, while errors show a dialog and clear mIsSending so the user can resend.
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

import cz.galrania.aaa_auto.AutoApplication;
import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.activity.CalcCarLargeActivity;
import cz.galrania.aaa_auto.client.ApiCall;
import cz.galrania.aaa_auto.client.OnApiCallListener;
import cz.galrania.aaa_auto.client.RequestManager;
import cz.galrania.aaa_auto.client.ResponseStatus;
import cz.galrania.aaa_auto.client.request.CarBookRequest;
import cz.galrania.aaa_auto.client.request.CarLeaseCalcRequest;
import cz.galrania.aaa_auto.client.response.CarBookResponse;
import cz.galrania.aaa_auto.client.response.CarLeaseCalcResponse;
import cz.galrania.aaa_auto.client.response.Response;
import cz.galrania.aaa_auto.dialog.BookConditionLargeDialogFragment;
import cz.galrania.aaa_auto.entity.ApiStatus;
import cz.galrania.aaa_auto.entity.CalcSend;
import cz.galrania.aaa_auto.entity.Lang;
import cz.galrania.aaa_auto.entity.LangSingleton;
import cz.galrania.aaa_auto.entity.SearchResultParams;
import cz.galrania.aaa_auto.task.TaskFragment;
import cz.galrania.aaa_auto.utility.Preferences;
import cz.galrania.aaa_auto.utility.Util;
import cz.galrania.aaa_auto.widget.RobotoEditText;

/**
 * Contact form fragment for sending a car lease calculation
 */
public class CalcContactsLargeFragment extends TaskFragment implements OnApiCallListener,BookConditionLargeDialogFragment.BookConditionLargeDialogListener {

    /**
     * Inflated layout root; every findViewById lookup goes through it, so it must be set before
     * the helper calls in onCreateView.
     */
    private View mRootView;

    private RobotoEditText eTxtMsg;
    private EditText mEtName;
    private EditText mEtPhone;
    private EditText mEtEmail;
    private CheckBox mChbAgree;
    private CheckBox mChbMarketing;

    /**
     * Car being calculated, read from the intent; fillUserInfo uses its brand and model for the
     * header and sendPressed parses its car ID, so the intent must carry it under CAR_DETAIL.
     */
    private SearchResultParams mCarDetail;
    /**
     * Executes the lease request with this fragment as listener; both callbacks hand the call back
     * with finishRequest once it has been handled.
     */
    private RequestManager mRequestManager = new RequestManager();

    /**
     * Set to true in sendPressed just before the request and cleared on error or failure; the send
     * button ignores taps while it is true, which blocks double submissions. On success it is not
     * cleared because the activity finishes.
     */
    private boolean mIsSending;

    /**
     * Request payload built in sendPressed and completed with calculator values in sendBook.
     */
    private CalcSend mParams;
    private Preferences mSettings;
    /**
     * Fragment tag used to find an already shown conditions dialog and replace it rather than
     * stack a second one.
     */
    private final String DIALOG_CONDITIONS = "condtions";
    /**
     * Mirrors the checked state of mChbAgree through its change listener; sendPressed refuses to
     * send while it is false.
     */
    private boolean mAgree = false;
    /**
     * Intent extra key under which the hosting activity receives the serialized car detail.
     */
    private final String CAR_DETAIL = "car_detail";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across activity re-creation, so mIsSending, mParams and the
        // request manager survive while a request is pending.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_calc_contacts_large, container, false);
        // Makes onCreateOptionsMenu run, which clears the menu for this screen.
        setHasOptionsMenu(true);

        // Order matters: fillUserInfo needs mCarDetail for the header, and initOffersAgreement
        // calls setChecked on mChbAgree, which fillUserInfo looks up and gives its listener.
        getCarDetail();
        fillUserInfo();
        initOffersAgreement();

        return mRootView;
    }

    /**
     * Get Car detail. Is passed in the activity intent
     */
    private void getCarDetail() {
        // Yields null when the extra is missing; the later header and car ID code then dereference
        // it.
        mCarDetail = (SearchResultParams) getActivity().getIntent().getSerializableExtra(CAR_DETAIL);
    }

    /**
     * Fill user info, which user entered before
     */
    private void fillUserInfo() {

        // Labels are replaced only when a language is loaded and the given text is non-null;
        // otherwise the layout defaults stay.
        Lang lang = LangSingleton.getInstance().getLang();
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
            TextView tvBookTitle = (TextView) mRootView.findViewById(R.id.tvBookTitle);
            // The contact data title is set without the null check used for the other labels.
            tvBookTitle.setText(lang.getContactData());
        }

        eTxtMsg = (RobotoEditText) mRootView.findViewById(R.id.eTxtHeader);
        mEtName = (EditText) mRootView.findViewById(R.id.etName);
        mEtPhone = (EditText) mRootView.findViewById(R.id.etPhone);
        mEtEmail = (EditText) mRootView.findViewById(R.id.etEmail);
        mChbAgree = (CheckBox) mRootView.findViewById(R.id.chbAgree);

        // Each of the three focus listeners sends an analytics event only when its field gains
        // focus, not when it loses it.
        mEtName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    AutoApplication.getInstance().sendEvent(R.string.analytics_book_car_view_category, R.string.analytics_label_click_action,
                            R.string.analytics_book_car_view_label_name_click);
                }
            }
        });

        mEtEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    AutoApplication.getInstance().sendEvent(R.string.analytics_book_car_view_category, R.string.analytics_label_click_action,
                            R.string.analytics_book_car_view_label_email_click);
                }
            }
        });

        mEtPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    AutoApplication.getInstance().sendEvent(R.string.analytics_book_car_view_category, R.string.analytics_label_click_action,
                            R.string.analytics_book_car_view_label_phone_click);
                }
            }
        });

        // The header text, with brand and model joined by a space, becomes the message sent in
        // CalcSend.
        eTxtMsg.setText(getString(R.string.calc_send_header, mCarDetail.getBrand() + " " + mCarDetail.getModel()));

        mSettings = new Preferences(getActivity());

        // Prefill from values saved by an earlier send; a missing value becomes an empty string.
        mEtName.setText(mSettings.getFormUserName() != null ? mSettings.getFormUserName() : "");
        mEtEmail.setText(mSettings.getFormUserEmail() != null ? mSettings.getFormUserEmail() : "");
        mEtPhone.setText(mSettings.getFormUserPhone() != null ? mSettings.getFormUserPhone() : "");

        ConstraintLayout rlAgree = (ConstraintLayout) mRootView.findViewById(R.id.rlAgree);
        RelativeLayout rlShowConditions = (RelativeLayout) mRootView.findViewById(R.id.rlCondition);
        ConstraintLayout rlMarketing = (ConstraintLayout) mRootView.findViewById(R.id.rlMarketing);

        // Tapping the whole row toggles the checkbox, which in turn fires the change listener
        // below.
        rlAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChbAgree.setChecked(!mChbAgree.isChecked());
            }
        });
        // Keeps mAgree in sync and colors the agreement text blue when checked and gray when not;
        // an analytics event is sent on every change.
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

        // mChbMarketing is looked up later in initOffersAgreement; that happens before any click
        // can reach this listener.
        rlMarketing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChbMarketing.setChecked(!mChbMarketing.isChecked());
            }
        });
        rlShowConditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_book_car_view_category, R.string.analytics_button_click_action,
                        R.string.analytics_book_car_view_label_read_conditions_click);
                // Removes any dialog still registered under the tag and adds the transaction to
                // the back stack, so back dismisses the dialog. Setting this fragment as target
                // lets the dialog report to the BookConditionLargeDialogListener side.
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                Fragment prev = getFragmentManager().findFragmentByTag(DIALOG_CONDITIONS);
                if (prev != null) {
                    transaction.remove(prev);
                }
                transaction.addToBackStack(null);
                BookConditionLargeDialogFragment dialog = BookConditionLargeDialogFragment.newInstance();
                dialog.setTargetFragment(CalcContactsLargeFragment.this, 0);
                dialog.show(transaction, DIALOG_CONDITIONS);
            }
        });


        LinearLayout llSend = (LinearLayout) mRootView.findViewById(R.id.llSend);

        llSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while a request is in flight.
                if (!mIsSending) {
                    AutoApplication.getInstance().sendEvent(R.string.analytics_calc_book_view_category, R.string.analytics_button_click_action,
                            R.string.analytics_book_car_view_label_send_click);
                    sendPressed();
                }
            }
        });
    }

    /**
     * hide keybord
     */
    private void hideKeybord() {
        InputMethodManager inputManager = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Without a focused view there is no window token to pass, so nothing is hidden;
        // HIDE_NOT_ALWAYS leaves a keyboard the user opened explicitly.
        View focus = getActivity().getCurrentFocus();
        if (focus != null) {
            inputManager.hideSoftInputFromWindow(focus.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Prepares the consent checkboxes. The agreement box starts unchecked on every view creation,
     * which also resets mAgree through its listener. The marketing box starts from the stored
     * marketing agreement and shows localized text when a language is loaded.
     */
    private void initOffersAgreement() {
        LangSingleton langSingleton = LangSingleton.getInstance();
        mChbAgree.setChecked(false);
        mChbMarketing = (CheckBox) mRootView.findViewById(R.id.chbMarketing);

        TextView mTxtMarketing = (TextView) mRootView.findViewById(R.id.tvMarketing);
        if (langSingleton.getLang() != null) {
            mTxtMarketing.setText(langSingleton.getLang().getmGdprAgreementMarketing());
        }

        mChbMarketing.setChecked(getMarketing());
        mChbMarketing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the box to the state it already has, so the click itself changes nothing
                // beyond the normal toggle.
                mChbMarketing.setChecked(mChbMarketing.isChecked());
            }
        });
        mChbMarketing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The marketing box reports the same analytics label as the agreement box.
                AutoApplication.getInstance().sendEvent(R.string.analytics_book_car_view_category, R.string.analytics_checkbox_click_action,
                        R.string.analytics_book_car_view_label_agree_conditions_click);
            }
        });

    }

    private boolean getMarketing() {
        // Reads the marketing consent flag stored in preferences, using the application context.
        Preferences mPref = new Preferences(getActivity().getApplicationContext());

        return mPref.getMarketingAgreement();
    }

    /**
     * Checks run in a fixed order and stop at the first failure, each with its own toast. The
     * order is name format via Util.validateName, all three fields non-empty, email format, phone
     * length, then the agreement box.
     */
    private void sendPressed() {
        String name = mEtName.getText().toString();
        String phone = mEtPhone.getText().toString();
        String email = mEtEmail.getText().toString();

        Lang lang = LangSingleton.getInstance().getLang();

        if (!Util.validateName(name)) {
            Toast.makeText(getContext(), R.string.global_toast_name_cannot_have_numbers, Toast.LENGTH_LONG).show();
        } else if (!name.equals("") && !phone.equals("") && !email.equals("")) {
            if (Patterns.EMAIL_ADDRESS.matcher(mEtEmail.getText().toString()).matches()) {
                // Phone length counts raw characters, 9 to 13 inclusive: "+420123456789" has 13
                // and passes, "12345678" has 8 and fails.
                if (mEtPhone.getText().toString().length() >= 9 && mEtPhone.getText().toString().length() <= 13) {
                    if (mAgree) {
                        mIsSending = true;
                        // The car ID string must parse as a decimal integer; Integer.parseInt
                        // throws otherwise.
                        mParams = new CalcSend(Integer.parseInt(mCarDetail.getCarID()), name, phone, email, eTxtMsg.getText().toString());
                        // The first value is replaced right away by the checkbox state: 1 when
                        // marketing is checked, 0 when not.
                        mParams.setmMarketingAgree(1);
                        if (mChbMarketing.isChecked()) {
                            mParams.setmMarketingAgree(1);
                        } else {
                            mParams.setmMarketingAgree(0);
                        }
                        // Agreement is always 1 here because this branch requires mAgree.
                        mParams.setmAgree(1);

                        // The request is started first, then the keyboard is hidden and the form
                        // values are saved.
                        sendBook();
                        hideKeybord();

                        mSettings = new Preferences(getActivity());

                        // Form values are remembered only when no user token is stored. Each field
                        // is written when nothing was saved yet or the saved value differs.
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
            // The message names only the first empty field, checked in the order name, phone,
            // email, using the localized field titles.
            String messageN = getString(R.string.global_toast_fill_all) + ":";
            if (name.equals("")) {
                messageN += lang.getFirstNameTitle();
            } else if (phone.equals("")) {
                messageN += lang.getPhoneTitle();
            } else if (email.equals("")) {
                messageN += lang.getEmailTitle();
            }
            Toast.makeText(getActivity(), messageN, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Send lease calculation request
     */
    private void sendBook() {
        // The progress indicator shown here is hidden again in the response and failure handlers
        // and in onStop.
        setActionBarProgress(true);

        // The host must be a CalcCarLargeActivity. When it returns no calculator values, the three
        // payment fields of mParams are left unset.
        CalcSend param = ((CalcCarLargeActivity) getActivity()).getCalcParams();
        if (param != null) {
            mParams.setDeposit(param.getDeposit());
            mParams.setMonthPayment(param.getMonthPayment());
            mParams.setPaymentCount(param.getPaymentCount());
        }
        CarLeaseCalcRequest request = new CarLeaseCalcRequest(mParams);
        // The outcome is delivered to this fragment through onApiCallRespond or onApiCallFail.
        mRequestManager.executeRequest(request, this);
    }

    private void bookSended() {
        // On success the activity is closed, so mIsSending never needs resetting.
        Toast.makeText(getActivity(), getString(R.string.calc_sended), Toast.LENGTH_LONG).show();
        getActivity().finish();
    }

    /**
     * Toggles the indeterminate progress indicator of the host, which must be a
     * CalcCarLargeActivity.
     */
    private void setActionBarProgress(boolean visible) {
        if (visible) {
            ((CalcCarLargeActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);
        } else {
            ((CalcCarLargeActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing the menu removes items added earlier for this screen before the default
        // handling runs.
        if (menu != null) {
            menu.clear();
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onApiCallRespond(final ApiCall call, final ResponseStatus status, final Response response) {
        // The handling runs inside runTaskCallback rather than directly in the callback.
        runTaskCallback(new Runnable() {
            @Override
            public void run() {
                // Dispatch is on the exact request class. Both branches behave alike: a success
                // flag of 1 leads to bookSended, while an error response or any other flag shows
                // the error dialog and re-enables sending.
                if (call.getRequest().getClass().equals(CarBookRequest.class)) {
                    if (response.isError()) {
                        showErrorDialog();
                        mIsSending = false;
                    } else {
                        CarBookResponse resp = (CarBookResponse) response;

                        ApiStatus s = resp.getApiStatus();

                        if (s.getSuccess() == 1) {
                            bookSended();
                        } else {
                            showErrorDialog();
                            mIsSending = false;
                        }

                        setActionBarProgress(false);
                    }
                } else if (call.getRequest().getClass().equals(CarLeaseCalcRequest.class)) {
                    if (response.isError()) {
                        showErrorDialog();
                        mIsSending = false;
                        setActionBarProgress(false);
                    } else {
                        CarLeaseCalcResponse resp = (CarLeaseCalcResponse) response;

                        ApiStatus s = resp.getApiStatus();

                        if (s.getSuccess() == 1) {
                            bookSended();
                        } else {
                            showErrorDialog();
                            mIsSending = false;
                        }

                        setActionBarProgress(false);
                    }
                }

                // The call is handed back to the manager after every outcome, including error
                // responses.
                mRequestManager.finishRequest(call);
            }
        });
    }

    @Override
    public void onApiCallFail(final ApiCall call, ResponseStatus status, boolean parseFail) {
        runTaskCallback(new Runnable() {
            @Override
            public void run() {
                // Any failure re-enables the send button and hides the progress indicator. Only
                // CarBookRequest failures are recorded in mFailedRequest. CarBookRequest and
                // CarLeaseCalcRequest failures are shown as an error.
                mIsSending = false;
                setActionBarProgress(false);

                if (call.getRequest().getClass().equals(CarBookRequest.class)) {
                    mFailedRequest.add(call.getRequest());
                    showErrorDialog();
                } else if (call.getRequest().getClass().equals(CarLeaseCalcRequest.class)) {
                    showErrorDialog();
                }

                // Runs for every failed call, whatever its request type.
                mRequestManager.finishRequest(call);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // A screen view is reported on each start, including returns from the background.
        AutoApplication.getInstance().sendView(R.string.analytics_book_car_view);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the indicator whenever the fragment stops, even if a request is still pending.
        setActionBarProgress(false);
    }
}
