/*
 * Shows a login form, checks the entered email and password, sends them as a UserLoginRequest
 * through a RequestManager, and on success saves the returned user data in Preferences and
 * replaces itself with ProfileFragment. A request starts either from a tap on the login row
 * (loginPressed) or, at view creation, from preset public email and pass fields. mIsSending blocks
 * further taps while a request is pending. Replies arrive in onApiCallRespond or onApiCallFail,
 * which restore the form, reset mIsSending and the action bar spinner, show errors and release the
 * call with finishRequest. The instance is retained across activity recreation, and onDestroy
 * cancels pending requests.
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
import android.widget.ScrollView;
import android.widget.Toast;

import com.urbanairship.UAirship;

import cz.galrania.aaa_auto.AutoApplication;
import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.activity.MainActivity;
import cz.galrania.aaa_auto.client.ApiCall;
import cz.galrania.aaa_auto.client.OnApiCallListener;
import cz.galrania.aaa_auto.client.RequestManager;
import cz.galrania.aaa_auto.client.ResponseStatus;
import cz.galrania.aaa_auto.client.request.UserLoginRequest;
import cz.galrania.aaa_auto.client.response.Response;
import cz.galrania.aaa_auto.client.response.UserLoginResponse;
import cz.galrania.aaa_auto.entity.Lang;
import cz.galrania.aaa_auto.entity.LangSingleton;
import cz.galrania.aaa_auto.entity.UserLogin;
import cz.galrania.aaa_auto.entity.UserLoginToken;
import cz.galrania.aaa_auto.task.TaskFragment;
import cz.galrania.aaa_auto.utility.Preferences;
import cz.galrania.aaa_auto.widget.RobotoEditText;
import cz.galrania.aaa_auto.widget.RobotoTextView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.regex.Pattern;

public class LoginFragment extends TaskFragment implements OnApiCallListener {

    /**
     * Key under which the logged-in UserLoginToken is passed to ProfileFragment in the argument
     * map.
     */
    private final String USER = "user";

    private View mRootView;
    /**
     * Set to true when a login request is sent and reset only by the reply or failure callbacks;
     * the login click handler checks it, so only one login runs at a time from taps.
     */
    private boolean mIsSending;
    /**
     * When a caller sets this together with pass before the view is created, onCreateView logs in
     * at once instead of waiting for the form; both are nulled afterwards.
     */
    public String email;
    public String pass;
    /**
     * Created once per fragment instance; because the instance is retained, requests outlive a
     * view rebuild.
     */
    private RequestManager mRequestManager = new RequestManager();
    /**
     * User returned by the last login response; userLogged reads it to fill preferences and passes
     * it to the profile screen.
     */
    private UserLoginToken mUserLogged;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps mIsSending, mRequestManager and the pending request across
        // activity recreation, so a rotated screen still receives the reply.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_login, container, false);

        // Enables onCreateOptionsMenu, which clears the menu for this screen.
        setHasOptionsMenu(true);

        // On the automatic login path the form is hidden behind the full-screen progress bar, and
        // the action bar spinner is not turned on.
        if(email != null && pass != null) {
            ScrollView svContent = (ScrollView) mRootView.findViewById(R.id.svContent);
            ProgressBar pb = (ProgressBar) mRootView.findViewById(R.id.pbLoading);
            svContent.setVisibility(View.GONE);
            pb.setVisibility(View.VISIBLE);

            mIsSending = true;
            UserLogin params = new UserLogin(email, pass);
            UserLoginRequest request = new UserLoginRequest(params);
            mRequestManager.executeRequest(request, this);
            // Clearing the values stops a later view rebuild of this retained fragment from
            // sending the same login again.
            email = null;
            pass = null;
        }
        // Runs on both paths, so the listeners are attached even while the form is hidden.
        setView();
        return mRootView;
    }

    private void setView() {
        // Localized texts are applied only when a Lang is loaded; otherwise the layout's own hints
        // and labels stay.
        Lang lang = LangSingleton.getInstance().getLang();
        if(lang != null) {
            RobotoEditText etEmail = (RobotoEditText) mRootView.findViewById(R.id.etEmail);
            RobotoEditText etPass = (RobotoEditText) mRootView.findViewById(R.id.etPass);
            RobotoTextView tvLogin = (RobotoTextView) mRootView.findViewById(R.id.tvLogIn);
            RobotoTextView tvRegistration = (RobotoTextView) mRootView.findViewById(R.id.tvRegistration);
            RobotoTextView tvForgotPassword = (RobotoTextView) mRootView.findViewById(R.id.tvForgotPassword);
            etEmail.setHint(lang.getLoginUsernamePlaceholder());
            etPass.setHint(lang.getLoginPasswordPlaceholder());
            tvLogin.setText(lang.getLoginTitle());
            tvRegistration.setText(lang.getButtonRegister());
            tvForgotPassword.setText(lang.getButtonForgottenPassword());
        }
        // Listeners are attached whether or not a Lang is loaded, so the fields are looked up
        // again outside the if block.
        RobotoEditText etEmail = (RobotoEditText) mRootView.findViewById(R.id.etEmail);
        RobotoEditText etPass = (RobotoEditText) mRootView.findViewById(R.id.etPass);
        // Gaining focus on each field reports an analytics event; losing focus sends nothing.
        etEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    AutoApplication.getInstance().sendEvent(R.string.analytics_login_view_category,
                            R.string.analytics_input_click_action, R.string.analytics_login_view_label_username_click);
                }
            }
        });
        etPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    AutoApplication.getInstance().sendEvent(R.string.analytics_login_view_category,
                            R.string.analytics_input_click_action, R.string.analytics_login_view_label_pswd_click);
                }
            }
        });

        LinearLayout llRegistration = (LinearLayout) mRootView.findViewById(R.id.llRegistration);
        llRegistration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_login_view_category,
                        R.string.analytics_button_click_action, R.string.analytics_login_view_label_registration_click);
                // getActivity is cast to MainActivity, so this fragment must be hosted by
                // MainActivity.
                MainActivity activity = (MainActivity) getActivity();
                activity.showFragment(new RegistrationFragment(), true);
            }
        });

        LinearLayout llReset = (LinearLayout) mRootView.findViewById(R.id.llForgotPassword);
        llReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_login_view_category,
                        R.string.analytics_button_click_action, R.string.analytics_login_view_label_forgot_pswd_click);
                MainActivity activity = (MainActivity) getActivity();
                activity.showFragment(new ResetFragment(), true);
            }
        });

        LinearLayout llSignIn = (LinearLayout) mRootView.findViewById(R.id.llLogIn);
        llSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps while a request is pending are ignored and send no analytics event.
                if(!mIsSending) {
                    AutoApplication.getInstance().sendEvent(R.string.analytics_login_view_category,
                            R.string.analytics_button_click_action, R.string.analytics_login_view_label_login_click);
                    loginPressed();
                }
            }
        });
    }

    //Vypne klavesnici
    private void hideKeybord() {
        // Only the focused view's window token is used; with no focused view nothing happens, and
        // HIDE_NOT_ALWAYS leaves a keyboard the user opened explicitly open.
        InputMethodManager inputManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getActivity().getCurrentFocus();
        if (focus != null)
            inputManager.hideSoftInputFromWindow(focus.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
    }
    //Po stisksnuti tlacitka prihlasit se
    private void loginPressed() {
        EditText etEmail = (EditText) mRootView.findViewById(R.id.etEmail);
        EditText etPass = (EditText) mRootView.findViewById(R.id.etPass);
        String email = etEmail.getText().toString();
        String pass = etPass.getText().toString();
        Lang lang = LangSingleton.getInstance().getLang();
        //Kontrola spravne vyplneni formularu
        if(email.equals("") || pass.equals("")) {
            String message = getString(R.string.global_toast_fill_all) + ":";
            if(email.equals("") && lang != null)
                message+= lang.getEmailTitle();
            else if(pass.equals("") && lang != null)
                message+= lang.getPasswordTitle();
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show()
            ;
        } else {
            //Kontrola spravne zadani emailu
            Pattern pattern = Patterns.EMAIL_ADDRESS;
            if(!pattern.matcher(email).matches()) {
                if(lang != null)
                    Toast.makeText(getActivity(), lang.getEmailNotValid(), Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(getActivity(), getString(R.string.global_toast_email_not_valid), Toast.LENGTH_LONG).show();
            } else {
                // The manual path shows the action bar spinner instead of hiding the form, and the
                // keyboard is hidden after the request is queued.
                mIsSending = true;
                UserLogin params = new UserLogin(email, pass);
                setActionBarProgress(true);
                UserLoginRequest request = new UserLoginRequest(params);
                mRequestManager.executeRequest(request, this);
                hideKeybord();
            }
        }
    }

    //Pokud se uzivatel uspesne prihlasil
    private void userLogged() {
        Preferences settings = new Preferences(getActivity());
        // The token and email are saved, and the same email, the name joined as "first last" and
        // the phone are also saved as form prefill values.
        settings.setUserToken(mUserLogged.getToken());
        settings.setUserEmail(mUserLogged.getEmail());
        settings.setFormUserEmail(mUserLogged.getEmail());
        settings.setFormUserName(mUserLogged.getFirstName() + " " + mUserLogged.getLastName());
        settings.setFormUserPhone(mUserLogged.getPhone());
        String email = mUserLogged.getEmail().replace('@', ':');
        UAirship.shared().getPushManager().setAlias(email);
        // Removes this fragment and pops the top back stack entry before pushing ProfileFragment
        // with the logged-in user.
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        getActivity().getSupportFragmentManager().popBackStack();
        MainActivity activity = (MainActivity) getActivity();
        // The args map carries mUserLogged under the USER key for ProfileFragment.
        HashMap<String, Serializable> args = new HashMap<String, Serializable>();
        args.put(USER, mUserLogged);
        activity.showFragment(new ProfileFragment(), true, args);
    }

    private void setActionBarProgress(boolean visible) {
        if(visible) {
            ((MainActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);
        } else {
            ((MainActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes every item already in the menu, so the login screen shows no action items from
        // the host or other fragments.
        if(menu != null) {
            menu.clear();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onApiCallRespond(final ApiCall call, ResponseStatus status, final Response response) {
        runTaskCallback(new Runnable() {
            @Override
            public void run() {
                final Lang lang = LangSingleton.getInstance().getLang();
                // Only an exact UserLoginRequest class match updates the UI, not a subclass, while
                // finishRequest at the end runs for every call.
                if(call.getRequest().getClass().equals(UserLoginRequest.class)) {
                    ScrollView svContent = (ScrollView) mRootView.findViewById(R.id.svContent);
                    ProgressBar pb = (ProgressBar) mRootView.findViewById(R.id.pbLoading);
                    // A response flagged as an error shows the default error dialog, restores the
                    // form and allows a new tap.
                    if(response.isError()) {
                        showErrorDialog();
                        mIsSending = false;
                        setActionBarProgress(false);
                        svContent.setVisibility(View.VISIBLE);
                        pb.setVisibility(View.GONE);
                    } else {
                        UserLoginResponse resp = (UserLoginResponse) response;
                        mUserLogged = resp.getUser();
                        // A user with no error object means the login succeeded; a user carrying
                        // an error means the server rejected it.
                        if(mUserLogged.getError() == null) {
                            userLogged();
                        } else {
                            svContent.setVisibility(View.VISIBLE);
                            pb.setVisibility(View.GONE);
                            mIsSending = false;
                            // Error code 9 selects the incorrect-credentials text, and every other
                            // code selects the generic server error text; the title comes from
                            // Lang when one is loaded.
                            if(mUserLogged.getError().getCode() == 9) {
                                if (lang != null)
                                    showErrorDialog(lang.getError(), getString(R.string.global_toast_incorrect_credentials));
                                else
                                    showErrorDialog(getString(R.string.global_toast_server_error_title), getString(R.string.global_toast_incorrect_credentials));
                            } else {
                                if(lang != null)
                                    showErrorDialog(lang.getError(), getString(R.string.global_toast_server_error));
                                else
                                    showErrorDialog(getString(R.string.global_toast_server_error_title), getString(R.string.global_toast_server_error));
                            }
                        }
                        // The spinner is turned off on both the success and the rejection branch.
                        setActionBarProgress(false);
                    }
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
                // Any failure, including a parse failure, restores the form, allows a new attempt
                // and shows the default error dialog.
                ScrollView svContent = (ScrollView) mRootView.findViewById(R.id.svContent);
                ProgressBar pb = (ProgressBar) mRootView.findViewById(R.id.pbLoading);
                svContent.setVisibility(View.VISIBLE);
                pb.setVisibility(View.GONE);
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
        // Pending requests are cancelled only when the retained fragment is destroyed, not when
        // only its view is rebuilt.
        mRequestManager.cancelAllRequests();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports a screen view each time the fragment starts.
        AutoApplication.getInstance().sendView(R.string.analytics_login_view);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The spinner is hidden when the fragment stops, even while a request is pending;
        // mIsSending stays as it is.
        setActionBarProgress(false);
    }
}
