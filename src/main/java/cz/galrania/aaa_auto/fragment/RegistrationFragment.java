/*
 * Shows a registration form for first name, last name, phone, email and a repeated password,
 * checks the input in a fixed order and sends a UserRegisterRequest through a RequestManager. The
 * fragment keeps its instance across configuration changes, and the mIsSending flag blocks further
 * sends until a response or failure callback clears it. Two checkboxes feed state: mAgree must be
 * true before anything is sent, and mMarketingAgree, seeded from stored preferences, goes into the
 * User. On success the typed email and password are copied into a LoginFragment found by tag, and
 * this fragment removes itself and pops the back stack.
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
import android.view.MenuItem;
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
import cz.galrania.aaa_auto.activity.MainActivity;
import cz.galrania.aaa_auto.client.ApiCall;
import cz.galrania.aaa_auto.client.OnApiCallListener;
import cz.galrania.aaa_auto.client.RequestManager;
import cz.galrania.aaa_auto.client.ResponseStatus;
import cz.galrania.aaa_auto.client.request.UserRegisterRequest;
import cz.galrania.aaa_auto.client.response.Response;
import cz.galrania.aaa_auto.client.response.UserRegisterResponse;
import cz.galrania.aaa_auto.dialog.ConditionDialogFragment;
import cz.galrania.aaa_auto.entity.ApiStatus;
import cz.galrania.aaa_auto.entity.Lang;
import cz.galrania.aaa_auto.entity.LangSingleton;
import cz.galrania.aaa_auto.entity.User;
import cz.galrania.aaa_auto.task.TaskFragment;
import cz.galrania.aaa_auto.utility.Preferences;
import cz.galrania.aaa_auto.utility.Util;

import java.util.regex.Pattern;

/**
 * Acts as the request listener for its own RequestManager; API results arrive in onApiCallRespond
 * or onApiCallFail and are wrapped in runTaskCallback before touching the UI.
 */
public class RegistrationFragment extends TaskFragment implements OnApiCallListener,
        ConditionDialogFragment.ConditionDialogListener {

    /**
     * Inflated layout, kept so listeners and helpers can look up child views after onCreateView
     * returns.
     */
    private View mRootView;
    private EditText mEtFName;
    private EditText mEtLname;
    private EditText mEtPhone;
    private EditText mEtEmail;
    private EditText mEtPass;
    private EditText mEtPassAgain;
    /**
     * Created with the fragment and, because the instance is retained, kept across rotations
     * together with any request in flight.
     */
    private RequestManager mRequestManager = new RequestManager();
    /**
     * Set just before a request is sent and cleared only in the error paths of the callbacks;
     * while true, taps on the send button are ignored.
     */
    private boolean mIsSending;
    /**
     * Fragment tag for the conditions dialog, used to find and replace an earlier copy before
     * showing a new one.
     */
    private final String DIALOG_CONDITIONS = "condtions";
    /**
     * Overwritten from preferences in initOffersAgreement, so this initial true only holds until
     * the view is built.
     */
    private boolean mMarketingAgree = true;
    private CheckBox mChbAgree;
    private CheckBox mChbMarketing;
    /**
     * Mirrors the terms checkbox and must be true for regClicked to send; the checkbox starts
     * unchecked to match.
     */
    private boolean mAgree = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment object survives configuration changes, so field values and the
        // RequestManager outlive the view, which is rebuilt in each onCreateView.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_registration, container, false);
        // Needed so onCreateOptionsMenu is called, where the menu is cleared.
        setHasOptionsMenu(true);
        // Must run before setView, because setView attaches a listener to mChbAgree, which is only
        // assigned here; swapping the calls would dereference a null checkbox.
        initOffersAgreement();
        setView();
        return mRootView;
    }

    private void setView() {
        mEtFName = (EditText) mRootView.findViewById(R.id.etFName);
        mEtLname = (EditText) mRootView.findViewById(R.id.etLName);
        mEtPhone = (EditText) mRootView.findViewById(R.id.etPhone);
        mEtEmail = (EditText) mRootView.findViewById(R.id.etEmail);
        mEtPass = (EditText) mRootView.findViewById(R.id.etPass);
        mEtPassAgain = (EditText) mRootView.findViewById(R.id.etPassAgain);
        ConstraintLayout rlAgree = (ConstraintLayout) mRootView.findViewById(R.id.rlAgree);
        RelativeLayout rlShowConditions = (RelativeLayout) mRootView.findViewById(R.id.rlCondition);
        LinearLayout llReg = (LinearLayout) mRootView.findViewById(R.id.llSend);
        ConstraintLayout rlMarketing = (ConstraintLayout) mRootView.findViewById(R.id.rlMarketing);

        // Tapping the whole row toggles the marketing checkbox, which in turn fires its
        // checked-change listener and updates mMarketingAgree.
        rlMarketing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChbMarketing.setChecked(!mChbMarketing.isChecked());
            }
        });


        // Each field's focus listener sends an analytics event only when the field gains focus,
        // not when it loses it.
        mEtFName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    AutoApplication.getInstance().sendEvent(
                            R.string.analytics_registration_view_category,
                            R.string.analytics_input_click_action,
                            R.string.analytics_registration_view_label_name_click);
                }
            }
        });

        mEtLname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    AutoApplication.getInstance().sendEvent(
                            R.string.analytics_registration_view_category,
                            R.string.analytics_input_click_action,
                            R.string.analytics_registration_view_label_surname_click);
                }
            }
        });

        mEtPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    AutoApplication.getInstance().sendEvent(
                            R.string.analytics_registration_view_category,
                            R.string.analytics_input_click_action,
                            R.string.analytics_registration_view_label_tel_click);
                }
            }
        });

        mEtEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    AutoApplication.getInstance().sendEvent(
                            R.string.analytics_registration_view_category,
                            R.string.analytics_input_click_action,
                            R.string.analytics_registration_view_label_email_click);
                }
            }
        });

        mEtPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    AutoApplication.getInstance().sendEvent(
                            R.string.analytics_registration_view_category,
                            R.string.analytics_input_click_action,
                            R.string.analytics_registration_view_label_pswd_click);
                }
            }
        });

        mEtPassAgain.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    AutoApplication.getInstance().sendEvent(
                            R.string.analytics_registration_view_category,
                            R.string.analytics_input_click_action,
                            R.string.analytics_registration_view_label_pswd2_click);
                }
            }
        });

        // Tapping the row toggles the terms checkbox, so the listener below runs the same way as
        // for a direct tap.
        rlAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChbAgree.setChecked(!mChbAgree.isChecked());
            }
        });


        // Keeps mAgree in step with the checkbox and colours the agreement text blue when checked
        // and gray when not.
        mChbAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AutoApplication.getInstance().sendEvent(
                        R.string.analytics_registration_view_category,
                        R.string.analytics_checkbox_click_action,
                        R.string.analytics_registration_view_label_agree_conditions_click);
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
                AutoApplication.getInstance().sendEvent(
                        R.string.analytics_registration_view_category,
                        R.string.analytics_button_click_action,
                        R.string.analytics_registration_view_label_read_conditions_click);
                // Any existing dialog with the same tag is removed in the same transaction, so at
                // most one conditions dialog is shown.
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                Fragment prev = getFragmentManager().findFragmentByTag(DIALOG_CONDITIONS);
                if (prev != null) {
                    transaction.remove(prev);
                }
                // Adding to the back stack lets the back button close the dialog and return to the
                // form.
                transaction.addToBackStack(null);
                ConditionDialogFragment dialog = ConditionDialogFragment.newInstance();
                // Gives the dialog a reference back to this fragment, which implements its
                // listener interface.
                dialog.setTargetFragment(RegistrationFragment.this, 0);
                dialog.show(transaction, DIALOG_CONDITIONS);

            }
        });

        llReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while a request is outstanding, which prevents duplicate
                // registrations from repeated taps.
                if (!mIsSending) {
                    AutoApplication.getInstance().sendEvent(
                            R.string.analytics_registration_view_category,
                            R.string.analytics_button_click_action,
                            R.string.analytics_registration_view_label_register_click);
                    regClicked();
                }
            }
        });

    }

    /**
     * Hides the soft keyboard only when some view has focus, since hiding needs that view's window
     * token.
     */
    private void hideKeybord() {
        InputMethodManager inputManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getActivity().getCurrentFocus();
        if (focus != null)
            inputManager.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Runs the checks in order: name format, empty fields, email pattern, phone length, password
     * match, agreement; the first failure shows a toast and returns without sending.
     */
    private void regClicked() {
        String fname = mEtFName.getText().toString();
        String lname = mEtLname.getText().toString();
        if (!Util.validateName(fname) || !Util.validateName(lname)){
            Toast.makeText(getContext(), R.string.global_toast_name_cannot_have_numbers, Toast.LENGTH_LONG).show();
            return;
        }

        String phone = mEtPhone.getText().toString();
        String email = mEtEmail.getText().toString();
        String pass = mEtPass.getText().toString();
        String passAgain = mEtPassAgain.getText().toString();
        Lang lang = LangSingleton.getInstance().getLang();
        // Only the first empty field, in form order, is named; for example with phone and email
        // both empty the message ends with the phone title. Without a loaded Lang the plain
        // message is used, with no colon.
        if (fname.equals("") || lname.equals("") || phone.equals("") || email.equals("") || pass.equals("") || passAgain.equals("")){
            String message = getString(R.string.global_toast_fill_all) + ":";
            if (lang == null) {
                message = getString(R.string.global_toast_fill_all);
            } else if (fname.equals("")) {
                message += lang.getFirstNameTitle();
            } else if (lname.equals("")) {
                message += lang.getLastNameTitle();
            } else if (phone.equals("")) {
                message += lang.getPhoneTitle();
            } else if (email.equals("")) {
                message += lang.getEmailTitle();
            } else if (pass.equals("")) {
                message += lang.getPasswordTitle();
            } else if (passAgain.equals("")) {
                message += lang.getRetypePasswordTitle();
            }
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            return;
        }

        // Uses the Android framework's built-in email address pattern; the whole text must match.
        final Pattern pattern = Patterns.EMAIL_ADDRESS;
        if (!pattern.matcher(mEtEmail.getText().toString()).matches()){
            if (lang != null) {
                Toast.makeText(getActivity(), lang.getEmailNotValid(), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), getString(R.string.global_toast_email_not_valid), Toast.LENGTH_LONG).show();
            }
            return;
        }

        // Only the character count is checked, 9 to 13 inclusive; for example "123456789" passes
        // and "12345678" fails, and no digit check is made here.
        if (mEtPhone.getText().toString().length() < 9 || mEtPhone.getText().toString().length() > 13){
            if (lang != null) {
                Toast.makeText(getActivity(), lang.getPhoneNotValid(), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), getString(R.string.global_toast_phone_not_valid), Toast.LENGTH_LONG).show();
            }
            return;
        }

        if (!pass.equals(passAgain)){
            Toast.makeText(getActivity(), getString(R.string.registration_pass_not_same), Toast.LENGTH_LONG).show();
            return;
        }

        if (!mAgree) {
            Toast.makeText(getActivity(), getString(R.string.global_toast_not_agree), Toast.LENGTH_LONG).show();
            return;
        }

        // Set before the request is built so a second tap during sending is ignored by the send
        // button's listener.
        mIsSending = true;


        // Converts the marketing choice to 1 or 0 for the User.
        int temp;
        if (mMarketingAgree) {
            temp = 1;
        } else {
            temp = 0;
        }
        // passAgain is passed as the password; the earlier check guarantees it equals pass.
        User params = new User(email, fname, lname, passAgain, phone, temp, 1);

        setActionBarProgress(true);
        UserRegisterRequest request = new UserRegisterRequest(params);
        mRequestManager.executeRequest(request, this);
        // The keyboard is hidden after the request is queued, so the progress indicator is
        // visible.
        hideKeybord();

    }

    /**
     * Assigns both checkboxes and sets their texts and initial states before any listener is
     * attached, so these initial setChecked calls send no analytics events.
     */
    private void initOffersAgreement() {
        mChbAgree = (CheckBox) mRootView.findViewById(R.id.chbAgree);

        // Always starts unchecked, even when the retained instance already had mAgree true from an
        // earlier view; the form then needs a fresh tick.
        mChbAgree.setChecked(false);

        LangSingleton langSingleton = LangSingleton.getInstance();

        mChbMarketing = (CheckBox) mRootView.findViewById(R.id.chbMarketing);
        TextView mTxtMarketing = (TextView) mRootView.findViewById(R.id.tvMarketing);
        // Texts from the loaded Lang replace the layout's text only when a Lang is available.
        if (langSingleton.getLang() != null) {
            mTxtMarketing.setText(langSingleton.getLang().getmGdprAgreementMarketing());
        }

        TextView tvAgreeTitle = (TextView) mRootView.findViewById(R.id.tvAgree);
        if (langSingleton.getLang() != null) {
            tvAgreeTitle.setText(langSingleton.getLang().getmGdprAgreement());
        }

        // The initial marketing choice comes from stored preferences, and mMarketingAgree is read
        // directly because the listener is not attached yet.
        mChbMarketing.setChecked(getMarketing());
        mMarketingAgree = mChbMarketing.isChecked();
        mChbMarketing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChbMarketing.setChecked(mChbMarketing.isChecked());
            }
        });
        // From here on every change of the marketing checkbox updates mMarketingAgree, which
        // regClicked reads when building the User.
        mChbMarketing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AutoApplication.getInstance().sendEvent(
                        R.string.analytics_book_car_view_category,
                        R.string.analytics_checkbox_click_action,
                        R.string.analytics_book_car_view_label_agree_conditions_click);
                mMarketingAgree = isChecked;
            }
        });
    }

    /**
     * Builds a new Preferences object on each call from the application context.
     */
    private boolean getMarketing() {
        Preferences mPref = new Preferences(getActivity().getApplicationContext());
        return mPref.getMarketingAgreement();
    }

    /**
     * Called only after the server reports success; it shows a toast, passes credentials to the
     * login screen and closes this one.
     */
    private void userRegistered(){
        Toast.makeText(getActivity(), getString(R.string.registration_success), Toast.LENGTH_LONG).show();

        // The login fragment is looked up by its simple class name as tag; if none is found,
        // nothing is copied and the user must type the credentials again.
        LoginFragment f = (LoginFragment) getActivity().getSupportFragmentManager().findFragmentByTag(LoginFragment.class.getSimpleName());
        if (f != null){
            f.email = mEtEmail.getText().toString();
            f.pass = mEtPass.getText().toString();
        }

        // Removing this fragment and then popping the back stack returns the user to the previous
        // screen.
        this.getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        this.getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Requires the host activity to be MainActivity, since the cast is unchecked.
     */
    private void setActionBarProgress(boolean visible){
        if (visible){
            ((MainActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);
        } else {
            ((MainActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing the menu leaves the registration screen with no action items inherited from
        // other fragments.
        if (menu != null)
            menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only responses to UserRegisterRequest, matched by exact class, are handled; any other call
     * is only finished. finishRequest always runs at the end.
     */
    @Override
    public void onApiCallRespond(final ApiCall call, ResponseStatus status, final Response response) {
        runTaskCallback(new Runnable() {
            @Override
            public void run() {

                Lang lang = LangSingleton.getInstance().getLang();
                if (call.getRequest().getClass().equals(UserRegisterRequest.class)) {
                    if (!response.isError()) {
                        UserRegisterResponse resp = (UserRegisterResponse) response;
                        ApiStatus s = resp.getApiStatus();
                        // A success value of 1 completes registration and leaves mIsSending true,
                        // since the fragment is being removed; any other value re-enables sending.
                        if (s.getSuccess() == 1) {
                            userRegistered();
                        } else {
                            mIsSending = false;
                            // For error code 10 the server's own message is shown, but only when
                            // it is not null; with a null message no dialog appears, though
                            // progress still stops below.
                            if (s.getError().getCode() == 10) {
                                if (s.getError().getMessage() != null) {
                                    if (lang != null) {
                                        showErrorDialog(lang.getError(), s.getError().getMessage());
                                    } else {
                                        showErrorDialog(getString(R.string.global_toast_server_error_title), s.getError().getMessage());
                                    }
                                }
                            } else {
                                // Every other error code gets the generic server error text,
                                // titled from Lang when one is loaded.
                                if (lang != null) {
                                    showErrorDialog(lang.getError(), getString(R.string.global_toast_server_error));
                                } else {
                                    showErrorDialog(getString(R.string.global_toast_server_error_title), getString(R.string.global_toast_server_error));
                                }
                            }
                        }
                        setActionBarProgress(false);
                    } else {
                        // A response marked as an error shows the default error dialog and
                        // re-enables sending.
                        showErrorDialog();
                        mIsSending = false;
                        setActionBarProgress(false);
                    }
                }
                mRequestManager.finishRequest(call);

            }
        });
    }

    /**
     * Transport or parse failures always reset the sending state and the progress indicator and
     * show the default error dialog.
     */
    @Override
    public void onApiCallFail(final ApiCall call, ResponseStatus status, boolean parseFail) {
        runTaskCallback(new Runnable() {
            @Override
            public void run() {
                mIsSending = false;
                setActionBarProgress(false);
                showErrorDialog();
                mRequestManager.finishRequest(call);
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Because the instance is retained, onDestroy runs when the fragment is really discarded,
        // not on rotation, so requests in flight survive configuration changes.
        mRequestManager.cancelAllRequests();
    }

    @Override
    public void onStart() {
        super.onStart();
        AutoApplication.getInstance().sendView(R.string.analytics_registration_view);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the progress indicator when the screen leaves view; mIsSending is not reset here,
        // so a pending request still blocks new sends.
        setActionBarProgress(false);
    }
}
