/*
 * Shows the signed-in user's profile on the large-screen layout and lets the user edit name, phone
 * and e-mail, change the password, or log out, each through a request sent by one RequestManager
 * with this fragment as the listener. The profile comes from the fragment arguments or, when they
 * hold none, from a UserRequest sent with the stored token; a failed profile load is queued and
 * replaced by a retry view. Answers and failures come back to onApiCallRespond or onApiCallFail,
 * which branch on the exact request class, update the form, toasts or dialogs and the action-bar
 * spinner, then finish the call. The mIsSending flag links the senders to these callbacks, and a
 * confirmed logout clears stored credentials and opens the login fragment.
 */
package cz.galrania.aaa_auto.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.urbanairship.UAirship;

import cz.galrania.aaa_auto.AutoApplication;
import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.activity.MainLargeActivity;
import cz.galrania.aaa_auto.client.ApiCall;
import cz.galrania.aaa_auto.client.OnApiCallListener;
import cz.galrania.aaa_auto.client.RequestManager;
import cz.galrania.aaa_auto.client.ResponseStatus;
import cz.galrania.aaa_auto.client.request.UserLogoutRequest;
import cz.galrania.aaa_auto.client.request.UserPassRequest;
import cz.galrania.aaa_auto.client.request.UserRequest;
import cz.galrania.aaa_auto.client.request.UserUpdateRequest;
import cz.galrania.aaa_auto.client.response.Response;
import cz.galrania.aaa_auto.client.response.UserLogoutResponse;
import cz.galrania.aaa_auto.client.response.UserPassResponse;
import cz.galrania.aaa_auto.client.response.UserResponse;
import cz.galrania.aaa_auto.client.response.UserUpdateResponse;
import cz.galrania.aaa_auto.entity.ApiStatus;
import cz.galrania.aaa_auto.entity.Lang;
import cz.galrania.aaa_auto.entity.LangSingleton;
import cz.galrania.aaa_auto.entity.UserLoginToken;
import cz.galrania.aaa_auto.entity.UserUpdate;
import cz.galrania.aaa_auto.entity.UserUpdatePass;
import cz.galrania.aaa_auto.task.TaskFragment;
import cz.galrania.aaa_auto.utility.Preferences;
import cz.galrania.aaa_auto.utility.Util;
import cz.galrania.aaa_auto.widget.RobotoTextView;

import java.util.regex.Pattern;

/**
 * Acts as its own API listener, so every request started here is answered through the same two
 * callbacks. The host activity is cast to MainLargeActivity for the spinner and for navigation, so
 * it must be hosted there.
 */
@SuppressWarnings("ALL")
public class ProfileLargeFragment extends TaskFragment implements OnApiCallListener {

    /**
     * Argument key under which a serialized UserLoginToken may be passed in; getUser reads it on
     * each view creation.
     */
    private final String USER = "user";

    /**
     * Layout inflated by the latest onCreateView; every view lookup in the helpers and callbacks
     * goes through it, so they need onCreateView to have run first.
     */
    private View mRootView;
    /**
     * Profile being shown, set from the arguments or from a UserRequest answer; while it is
     * non-null, a newly created view fills the form from it instead of loading again.
     */
    private UserLoginToken mUserLogged;

    /**
     * Created once in the constructor; because the instance is retained, the same manager outlives
     * view recreation and gets finishRequest for each call that completes.
     */
    private RequestManager mRequestManager;
    /**
     * Set just before an update, password or logout request is sent. The logout click checks it,
     * so a logout cannot start while any of these requests is pending. The answer or a failed
     * call clears it, except after a successful logout, which leaves this screen.
     */
    private boolean mIsSending;

    public ProfileLargeFragment() {

        // The manager exists before any view; loadUserInfo and the click handlers all send through
        // this one instance.
        mRequestManager = new RequestManager();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so mUserLogged and the request manager
        // survive while the view is rebuilt, and onCreateView can reuse a profile that is already
        // loaded.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_profile_large, container, false);
        // Needed for onCreateOptionsMenu to be called, which empties the menu while this screen is
        // shown.
        setHasOptionsMenu(true);

        // The retry row sits inside the included no-connection layout, so it is looked up within
        // that include rather than from the root.
        LinearLayout rlRefresh = (LinearLayout) mRootView.findViewById(R.id.incNoConnection).findViewById(R.id.llRefresh);
        rlRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });

        // Arguments are read again on every view creation; if they exist but lack the user key,
        // getSerializable yields null and the profile is fetched from the server.
        getUser();
        if (mUserLogged == null) {
            // Nothing is switched here; showContent or showNoConnection runs once the UserRequest
            // is answered or fails.
            loadUserInfo();
        } else {
            showUserInfo();
            showContent();
        }

        // Runs in both branches, so labels and listeners are set on every new view however the
        // profile was obtained.
        setView();

        return mRootView;
    }

    /**
     * Retry action of the no-connection view: sends every queued failed request again with this
     * fragment as listener, emptying the queue. Only UserRequest calls are queued in this class,
     * so in practice this reloads the profile.
     */
    private void refresh() {
        setActionBarProgress(true);
        while (!mFailedRequest.isEmpty()) {
            mRequestManager.executeRequest(mFailedRequest.poll(), this);
        }
    }

    /**
     * Copies the user from the arguments, if any, into mUserLogged; with no arguments at all the
     * field keeps its value, which matters for a retained instance.
     */
    private void getUser() {
        Bundle arg = getArguments();

        if (arg != null) {
            mUserLogged = (UserLoginToken) arg.getSerializable(USER);
        }
    }

    /**
     * Asks for the profile with the token held in Preferences; the answer is handled in the
     * UserRequest branch of onApiCallRespond.
     */
    private void loadUserInfo() {
        Preferences settings = new Preferences(getActivity());

        UserRequest request = new UserRequest(settings.getUserToken());
        mRequestManager.executeRequest(request, this);
    }

    /**
     * Mirrors the profile into Preferences and into the four edit fields; does nothing while
     * mUserLogged is null.
     */
    private void showUserInfo() {
        if (mUserLogged != null) {

            Preferences settings = new Preferences(getActivity());
            settings.setFormUserEmail(mUserLogged.getEmail());
            // The stored name is first and last name joined by one space, e.g. "X" and "Y" give "X
            // Y"; updateUserPrefs builds it the same way from the form.
            settings.setFormUserName(mUserLogged.getFirstName() + " " + mUserLogged.getLastName());
            settings.setFormUserPhone(mUserLogged.getPhone());

            EditText etFname = (EditText) mRootView.findViewById(R.id.etFname);
            EditText etLname = (EditText) mRootView.findViewById(R.id.etLname);
            EditText etPhone = (EditText) mRootView.findViewById(R.id.etPhone);
            EditText etEmail = (EditText) mRootView.findViewById(R.id.etEmail);

            etFname.setText(mUserLogged.getFirstName());
            etLname.setText(mUserLogged.getLastName());
            etPhone.setText(mUserLogged.getPhone());
            etEmail.setText(mUserLogged.getEmail());
        }
    }

    /**
     * Switches from the loading or retry state to the form by hiding the progress bar and
     * no-connection view and showing the scroll view. Called once a profile answer exists, even
     * when the server reported an error for it.
     */
    private void showContent() {
        ProgressBar pbLoading = (ProgressBar) mRootView.findViewById(R.id.pbLoading);
        ScrollView svSearch = (ScrollView) mRootView.findViewById(R.id.svProfile);
        View incNoConnection = mRootView.findViewById(R.id.incNoConnection);

        pbLoading.setVisibility(View.GONE);
        svSearch.setVisibility(View.VISIBLE);
        incNoConnection.setVisibility(View.GONE);
    }

    /**
     * Applies localized labels and wires the focus analytics and the save, change-password and
     * logout clicks on the freshly inflated view.
     */
    private void setView() {
        Lang lang = LangSingleton.getInstance().getLang();

        // Labels come only from the downloaded language set; when none is loaded, the texts given
        // by the layout stay.
        if (lang != null) {
            RobotoTextView tvFname = (RobotoTextView) mRootView.findViewById(R.id.tvFname);
            RobotoTextView tvLname = (RobotoTextView) mRootView.findViewById(R.id.tvLname);
            RobotoTextView tvPhone = (RobotoTextView) mRootView.findViewById(R.id.tvPhone);
            RobotoTextView tvEmail = (RobotoTextView) mRootView.findViewById(R.id.tvEmail);
            RobotoTextView tvSave = (RobotoTextView) mRootView.findViewById(R.id.tvSave);

            RobotoTextView tvOldPass = (RobotoTextView) mRootView.findViewById(R.id.tvOldPass);
            RobotoTextView tvNewPass = (RobotoTextView) mRootView.findViewById(R.id.tvNewPass);
            RobotoTextView tvNewPassAgain = (RobotoTextView) mRootView.findViewById(R.id.tvNewPassAgain);
            RobotoTextView tvSavePass = (RobotoTextView) mRootView.findViewById(R.id.tvSavePass);

            RobotoTextView tvLogout = (RobotoTextView) mRootView.findViewById(R.id.tvLogout);

            tvFname.setText(lang.getFirstNameTitle());
            tvLname.setText(lang.getLastNameTitle());
            tvPhone.setText(lang.getPhoneTitle());
            tvEmail.setText(lang.getEmailTitle());
            tvSave.setText(lang.getButtonSaveTitle());
            tvOldPass.setText(lang.getOldPasswordTitle());
            tvNewPass.setText(lang.getNewPasswordTitle());
            tvNewPassAgain.setText(lang.getRetypePasswordTitle());
            tvSavePass.setText(lang.getChangePasswordTitle());
            tvLogout.setText(lang.getLogtouActionTitle());
        }

        EditText etFname = (EditText) mRootView.findViewById(R.id.etFname);
        EditText etLname = (EditText) mRootView.findViewById(R.id.etLname);
        EditText etPhone = (EditText) mRootView.findViewById(R.id.etPhone);
        EditText etEmail = (EditText) mRootView.findViewById(R.id.etEmail);

        EditText etOldPass = (EditText) mRootView.findViewById(R.id.etOldPass);
        EditText etNewPass = (EditText) mRootView.findViewById(R.id.etNewPass);
        EditText etNewPassAgain = (EditText) mRootView.findViewById(R.id.etNewPassAgain);

        // Each field reports an event only when it gains focus, checked by hasFocus, so leaving a
        // field sends nothing; a separate label per field tells them apart.
        etOldPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    AutoApplication.getInstance().sendEvent(R.string.analytics_profile_view_category,
                            R.string.analytics_input_click_action, R.string.analytics_profile_view_label_old_pswd_click);
                }
            }
        });

        etNewPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    AutoApplication.getInstance().sendEvent(R.string.analytics_profile_view_category,
                            R.string.analytics_input_click_action, R.string.analytics_profile_view_label_new_pswd_click);
                }
            }
        });

        etNewPassAgain.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    AutoApplication.getInstance().sendEvent(R.string.analytics_profile_view_category,
                            R.string.analytics_input_click_action, R.string.analytics_profile_view_label_new_pswd2_click);
                }
            }
        });

        etFname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    AutoApplication.getInstance().sendEvent(R.string.analytics_profile_view_category,
                            R.string.analytics_input_click_action, R.string.analytics_profile_view_label_name_click);
                }
            }
        });

        etLname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    AutoApplication.getInstance().sendEvent(R.string.analytics_profile_view_category,
                            R.string.analytics_input_click_action, R.string.analytics_profile_view_label_surname_click);
                }
            }
        });

        etPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    AutoApplication.getInstance().sendEvent(R.string.analytics_profile_view_category,
                            R.string.analytics_input_click_action, R.string.analytics_profile_view_label_phone_click);
                }
            }
        });

        etEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    AutoApplication.getInstance().sendEvent(R.string.analytics_profile_view_category,
                            R.string.analytics_input_click_action, R.string.analytics_profile_view_label_email_click);
                }
            }
        });

        RelativeLayout rlSave = (RelativeLayout) mRootView.findViewById(R.id.rlSave);
        RelativeLayout rlChangePass = (RelativeLayout) mRootView.findViewById(R.id.rlSavePass);
        LinearLayout llLogout = (LinearLayout) mRootView.findViewById(R.id.llLogout);

        rlSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is logged before editUserInfo validates, so a tap whose form is
                // rejected is counted too.
                AutoApplication.getInstance().sendEvent(R.string.analytics_profile_view_category,
                        R.string.analytics_button_click_action, R.string.analytics_profile_view_label_confirm_click);

                editUserInfo();
            }
        });

        rlChangePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with save, the event is logged before changePass checks the fields, so
                // rejected input is counted as well.
                AutoApplication.getInstance().sendEvent(R.string.analytics_profile_view_category,
                        R.string.analytics_topbar_button_click_action, R.string.analytics_profile_view_label_confirm_pswd_click);

                changePass();
            }
        });

        llLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while the flag is set is dropped entirely, its analytics event included.
                if (!mIsSending) {
                    AutoApplication.getInstance().sendEvent(R.string.analytics_profile_view_category,
                            R.string.analytics_button_click_action, R.string.analytics_profile_view_label_logout_click);
                    logOut();
                }
            }
        });
    }

    /**
     * Validates the profile form in a fixed order and sends a UserUpdateRequest only when every
     * check passes; each failing check shows one toast and stops. The order is both names through
     * Util.validateName, then no empty field, then the e-mail pattern, then the phone length.
     */
    private void editUserInfo() {
        EditText etFname = (EditText) mRootView.findViewById(R.id.etFname);
        EditText etLname = (EditText) mRootView.findViewById(R.id.etLname);
        EditText etPhone = (EditText) mRootView.findViewById(R.id.etPhone);
        EditText etEmail = (EditText) mRootView.findViewById(R.id.etEmail);

        String fname = etFname.getText().toString();
        String lname = etLname.getText().toString();

        // Names are checked before emptiness, so an empty name reaches the fill-all message only
        // if Util.validateName accepts an empty string.
        if (Util.validateName(fname) && Util.validateName(lname)) {

            String phone = etPhone.getText().toString();
            String email = etEmail.getText().toString();

            Lang lang = LangSingleton.getInstance().getLang();

            // Comparing with "" catches only truly empty text; a field holding just spaces counts
            // as filled.
            if (!fname.equals("") && !lname.equals("") && !phone.equals("") && !email.equals("")) {

                Pattern pattern = Patterns.EMAIL_ADDRESS;

                // Uses the platform's Patterns.EMAIL_ADDRESS and requires the whole text to match,
                // since matches() is anchored rather than a search.
                if (pattern.matcher(email).matches()) {
                    // Counts every character, spaces and plus sign included: "+123456789012" has
                    // 13 and passes, "12345678" has 8 and fails; no digit check is made here.
                    if (phone.length() >= 9 && phone.length() <= 13) {
                        // The flag is raised before the request goes out and lowered by either
                        // callback; the keyboard is hidden only once sending has started.
                        mIsSending = true;
                        Preferences settings = new Preferences(getActivity());
                        UserUpdate params = new UserUpdate(email, fname, lname, phone);
                        setActionBarProgress(true);

                        UserUpdateRequest request = new UserUpdateRequest(params, settings.getUserToken());
                        mRequestManager.executeRequest(request, this);

                        hideKeybord();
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
                // With a language set, the toast names after a colon the first empty field,
                // checked in order first name, last name, phone, e-mail; e.g. empty phone and
                // e-mail give the fill-all text, a colon and the phone title. Without a language
                // set the plain text is used, with no colon.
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
                }
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }
        } else {
            // Shown when either name fails Util.validateName; this text comes from resources even
            // when a language set is loaded.
            Toast.makeText(getContext(), R.string.global_toast_name_cannot_have_numbers, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Called after a confirmed update; stores e-mail, the "first last" name and phone in
     * Preferences, reading them from the form as it is when the answer arrives, not from the sent
     * request.
     */
    private void updateUserPrefs() {


        EditText etFname = (EditText) mRootView.findViewById(R.id.etFname);
        EditText etLname = (EditText) mRootView.findViewById(R.id.etLname);
        EditText etPhone = (EditText) mRootView.findViewById(R.id.etPhone);
        EditText etEmail = (EditText) mRootView.findViewById(R.id.etEmail);

        String fname = etFname.getText().toString();
        String lname = etLname.getText().toString();
        String phone = etPhone.getText().toString();
        String email = etEmail.getText().toString();

        Preferences settings = new Preferences(getActivity());
        settings.setFormUserEmail(email);
        settings.setFormUserName(fname + " " + lname);
        settings.setFormUserPhone(phone);

    }

    /**
     * Hides the soft keyboard of whichever view holds focus; with no focused view there is no
     * window token to pass, so nothing is done.
     */
    private void hideKeybord() {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        // check if no view has focus:
        View focused = getActivity().getCurrentFocus();
        if (focused != null) {
            inputManager.hideSoftInputFromWindow(focused.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Checks that all three password fields are filled and that the new password equals its
     * retyped copy, then sends a UserPassRequest with the stored token; the old password is only
     * sent, never compared here.
     */
    private void changePass() {
        EditText etOldPass = (EditText) mRootView.findViewById(R.id.etOldPass);
        EditText etPass = (EditText) mRootView.findViewById(R.id.etNewPass);
        EditText etPassAgain = (EditText) mRootView.findViewById(R.id.etNewPassAgain);

        String oldPass = etOldPass.getText().toString();
        String pass = etPass.getText().toString();
        String passAgain = etPassAgain.getText().toString();

        if (!oldPass.equals("") && !pass.equals("") && !passAgain.equals("")) {
            // String.equals is exact, so case and trailing spaces must match, e.g. "abc" and "abc
            // " differ.
            if (pass.equals(passAgain)) {
                mIsSending = true;
                UserUpdatePass params = new UserUpdatePass(oldPass, pass);
                setActionBarProgress(true);
                Preferences settings = new Preferences(getActivity());
                UserPassRequest request = new UserPassRequest(params, settings.getUserToken());
                mRequestManager.executeRequest(request, this);
                hideKeybord();
            } else {
                Toast.makeText(getActivity(), getString(
                        R.string.registration_pass_not_same), Toast.LENGTH_LONG).show();
            }
        } else {
            // Same message rule as the profile form: the first empty field in order old, new,
            // retyped is named after a colon, or the plain fill-all text is used without a
            // language set.
            Lang lang = LangSingleton.getInstance().getLang();
            String message = getString(R.string.global_toast_fill_all) + ":";

            if (lang == null) {
                message = getString(R.string.global_toast_fill_all);
            } else if (oldPass.equals("")) {
                message += lang.getOldPasswordTitle();
            } else if (pass.equals("")) {
                message += lang.getPasswordTitle();
            } else if (passAgain.equals("")) {
                message += lang.getRetypePasswordTitle();
            }
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }


    }

    /**
     * Blanks all three password fields; called only after a confirmed change, so a rejected
     * attempt keeps what the user typed.
     */
    private void clearPassForm() {
        EditText etOldPass = (EditText) mRootView.findViewById(R.id.etOldPass);
        EditText etPass = (EditText) mRootView.findViewById(R.id.etNewPass);
        EditText etPassAgain = (EditText) mRootView.findViewById(R.id.etNewPassAgain);

        etOldPass.setText("");
        etPass.setText("");
        etPassAgain.setText("");
    }

    /**
     * Sends the logout request with the stored token; local data stays until the server confirms,
     * which is handled in logOutDone.
     */
    private void logOut() {
        Preferences settings = new Preferences(getActivity());
        setActionBarProgress(true);
        mIsSending = true;
        UserLogoutRequest request = new UserLogoutRequest(settings.getUserToken());
        mRequestManager.executeRequest(request, this);
    }

    /**
     * Runs only after the server reports success: drops the stored token and e-mail, clears the
     * Urban Airship push alias, then asks the host MainLargeActivity to show a new
     * LoginLargeFragment in place of this screen.
     */
    private void logOutDone() {
        Preferences settings = new Preferences(getActivity());
        settings.setUserToken(null);
        settings.setUserEmail(null);

        UAirship.shared().getPushManager().setAlias(null);

        MainLargeActivity activity = (MainLargeActivity) getActivity();
        activity.showMyAAAFragment(new LoginLargeFragment(), null);
    }

    /**
     * Removes every item already in the menu, so this screen shows an empty options menu; the null
     * check guards only the clear, and the super call still runs.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (menu != null) {
            menu.clear();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Passes straight to the superclass; no item is handled here, since the menu is emptied.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Toggles the indeterminate spinner in the host's action bar; the host must be a
     * MainLargeActivity, and the two branches differ only in the flag passed.
     */
    private void setActionBarProgress(boolean visible) {
        if (visible) {
            ((MainLargeActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);
        } else {
            ((MainLargeActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
        }
    }

    /**
     * Handles every answered call through runTaskCallback, branching on the exact class of the
     * request, since getClass().equals matches no subclass. After any branch, including an unknown
     * request class, the spinner is hidden and the call is finished with the manager.
     */
    @Override
    public void onApiCallRespond(final ApiCall call, ResponseStatus status, final Response response) {
        runTaskCallback(new Runnable() {
            @Override
            public void run() {

                Lang lang = LangSingleton.getInstance().getLang();

                // User profile data request
                if (call.getRequest().getClass().equals(UserRequest.class)) {
                    // An error response on the profile load shows a dialog, queues the request for
                    // the retry row and swaps the form for the no-connection view.
                    if (response.isError()) {
                        showErrorDialog();
                        mFailedRequest.add(call.getRequest());
                        showNoConnection();
                    } else {
                        UserResponse resp = (UserResponse) response;
                        mUserLogged = resp.getUser();

                        // The returned user is stored even when it carries an error; a non-null
                        // error shows a profile error dialog instead of filling the fields, and
                        // the form is still revealed unfilled.
                        if (mUserLogged.getError() == null) {
                            showUserInfo();
                            showContent();
                        } else {
                            if (lang != null) {
                                showErrorDialog(lang.getError(), getString(R.string.global_toast_profile_error));
                            } else {
                                showErrorDialog(getString(R.string.global_toast_server_error_title), getString(R.string.global_toast_profile_error));
                            }

                            showContent();
                        }
                    }

                    // User logout call
                } else if (call.getRequest().getClass().equals(UserLogoutRequest.class)) {
                    // A failed logout answer clears the flag so logout can be tapped again;
                    // nothing local is cleared.
                    if (response.isError()) {
                        showErrorDialog();
                        mIsSending = false;
                    } else {
                        UserLogoutResponse resp = (UserLogoutResponse) response;

                        ApiStatus s = resp.getApiStatus();

                        // Only a success value of exactly 1 counts as done; any other value keeps
                        // the user logged in and shows a generic server error.
                        if (s.getSuccess() == 1) {
                            logOutDone();
                        } else {
                            mIsSending = false;
                            if (lang != null) {
                                showErrorDialog(lang.getError(), getString(R.string.global_toast_server_error));
                            } else {
                                showErrorDialog(getString(R.string.global_toast_server_error_title), getString(R.string.global_toast_server_error));
                            }
                        }
                    }

                    // User profile update
                } else if (call.getRequest().getClass().equals(UserUpdateRequest.class)) {
                    if (response.isError()) {
                        showErrorDialog();
                        mIsSending = false;

                    } else {
                        UserUpdateResponse resp = (UserUpdateResponse) response;

                        ApiStatus s = resp.getApiStatus();

                        // Success lowers the flag, confirms with a toast and copies the form into
                        // Preferences through updateUserPrefs.
                        if (s.getSuccess() == 1) {
                            mIsSending = false;
                            Toast.makeText(getActivity(), getString(R.string.profile_update_done), Toast.LENGTH_LONG).show();
                            updateUserPrefs();
                        } else {
                            mIsSending = false;

                            // Only error code 11 shows the server's own message; if that message
                            // is null no dialog appears at all, while any other code shows the
                            // generic server error.
                            if (s.getError().getCode() == 11) {
                                if (s.getError().getMessage() != null) {
                                    if (lang != null) {
                                        showErrorDialog(lang.getError(), s.getError().getMessage());
                                    } else {
                                        showErrorDialog(getString(R.string.global_toast_server_error_title), s.getError().getMessage());
                                    }

                                }
                            } else {
                                if (lang != null) {
                                    showErrorDialog(lang.getError(), getString(R.string.global_toast_server_error));
                                } else {
                                    showErrorDialog(getString(R.string.global_toast_server_error_title), getString(R.string.global_toast_server_error));
                                }

                            }

                        }
                    }

                    // User password update
                } else if (call.getRequest().getClass().equals(UserPassRequest.class)) {
                    if (response.isError()) {
                        showErrorDialog();
                        mIsSending = false;
                    } else {
                        UserPassResponse resp = (UserPassResponse) response;

                        ApiStatus s = resp.getApiStatus();

                        if (s.getSuccess() == 1) {
                            mIsSending = false;
                            clearPassForm();
                            Toast.makeText(getActivity(), getString(R.string.profile_update_pass_done), Toast.LENGTH_LONG).show();
                        } else {
                            // Error code 12 plays the same role for passwords: its server message
                            // is shown when present and nothing when it is null, other codes get
                            // the generic error, and the flag is lowered after either path.
                            if (s.getError().getCode() == 12) {
                                if (s.getError().getMessage() != null) {
                                    if (lang != null) {
                                        showErrorDialog(lang.getError(), s.getError().getMessage());
                                    } else {
                                        showErrorDialog(getString(R.string.global_toast_server_error_title), s.getError().getMessage());
                                    }

                                }
                            } else {
                                if (lang != null) {
                                    showErrorDialog(lang.getError(), getString(R.string.global_toast_server_error));
                                } else {
                                    showErrorDialog(getString(R.string.global_toast_server_error_title), getString(R.string.global_toast_server_error));
                                }
                            }
                            mIsSending = false;
                        }
                    }
                }

                // Runs after every branch, so any answer turns the spinner off; the call is handed
                // back to the manager last.
                setActionBarProgress(false);
                mRequestManager.finishRequest(call);
            }
        });
    }

    /**
     * Handles calls that got no usable answer; status and parseFail are not examined, so every
     * failure is treated alike. Spinner and flag are reset first; a failed profile load is queued
     * for retry behind the no-connection view, while any other request only gets an error dialog
     * and is not retried.
     */
    @Override
    public void onApiCallFail(final ApiCall call, ResponseStatus status, boolean parseFail) {
        runTaskCallback(new Runnable() {
            @Override
            public void run() {
                setActionBarProgress(false);
                mIsSending = false;
                if (call.getRequest().getClass().equals(UserRequest.class)) {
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
     * Opposite of showContent: hides the progress bar and the form and shows the retry view, whose
     * refresh row re-sends the queued requests.
     */
    private void showNoConnection() {
        ProgressBar pbLoading = (ProgressBar) mRootView.findViewById(R.id.pbLoading);
        ScrollView svContent = (ScrollView) mRootView.findViewById(R.id.svProfile);
        View incNoConnection = mRootView.findViewById(R.id.incNoConnection);

        pbLoading.setVisibility(View.GONE);
        svContent.setVisibility(View.GONE);
        incNoConnection.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reports a screen view each time the fragment starts, so coming back to it counts again.
        AutoApplication.getInstance().sendView(R.string.analytics_profile_view);

    }

    @Override
    public void onStop() {
        super.onStop();
        // Turns the action-bar spinner off when the fragment stops, so it does not stay on after
        // leaving while a request is pending.
        setActionBarProgress(false);
    }
}
