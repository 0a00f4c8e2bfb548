/*
 * Runs the login screen for the large layout. It checks the email and password the user types, or
 * takes them from fragment arguments for an immediate login, and sends a UserLoginRequest through
 * a RequestManager. Results come back through the OnApiCallListener callbacks, which run inside
 * runTaskCallback and call finishRequest on the manager when done. The flag mIsSending blocks a
 * second submission while a request is outstanding. On success the user data is saved to
 * Preferences, a push alias is set and the activity shows the profile fragment. On an error the
 * form is shown again with an error dialog.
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
import cz.galrania.aaa_auto.activity.MainLargeActivity;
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

public class LoginLargeFragment extends TaskFragment implements OnApiCallListener {
	/**
	 * Set to true when a login request is sent, from either the auto-login path or loginPressed.
	 * The error-response and failure callbacks set it back to false. While it is true the login
	 * button ignores clicks.
	 */
	private boolean mIsSending;
	private View mRootView;
	/**
	 * One manager per fragment instance. onDestroy cancels all of its requests.
	 */
	private RequestManager mRequestManager = new RequestManager();
	/**
	 * Key under which the logged-in user object is passed to ProfileLargeFragment.
	 */
	private final String USER = "user";
	private UserLoginToken mUserLogged;
	/**
	 * Argument keys read in onCreateView to trigger auto-login.
	 */
	private final String USER_EMAIL = "user_email";
	private final String USER_PASS = "user_pass";
	/**
	 * Credentials for auto-login, stored by setEmail/setPass or read from the arguments. When an
	 * arguments bundle exists, its values replace the setter values, and a missing key replaces
	 * them with null.
	 */
	private String mEmail;
	private String mPass;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The retained instance keeps the request manager, mIsSending and mUserLogged across
		// activity recreation. Callbacks can therefore still reach the same fields after a
		// rotation.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_login_large, container, false);
		setHasOptionsMenu(true);

		if(getArguments() != null) {
			mEmail = (String) getArguments().getString(USER_EMAIL);
			mPass = (String) getArguments().getString(USER_PASS);
		}

		// Auto-login runs only when both values are non-null. It skips the empty-field and
		// email-format checks that loginPressed applies. It swaps the form for the full-screen
		// ProgressBar rather than the action bar spinner.
		if(mEmail != null && mPass != null) {
			ScrollView svContent = (ScrollView) mRootView.findViewById(R.id.svContent);
			ProgressBar pb = (ProgressBar) mRootView.findViewById(R.id.pbLoading);
			svContent.setVisibility(View.GONE);
			pb.setVisibility(View.VISIBLE);
			mIsSending = true;
			UserLogin params = new UserLogin(mEmail, mPass);

			UserLoginRequest request = new UserLoginRequest(params);
			mRequestManager.executeRequest(request, this);
			// Cleared after sending so that a later onCreateView on this retained fragment does
			// not send the same login again, unless new credentials are supplied first.
			mEmail = null;
			mPass = null;
		}
		
		// Runs even during auto-login, so the hidden form is still translated and wired up in case
		// an error brings it back.
		setView();

		return mRootView;
	}

	/**
	 * The translated hints and labels are applied only when a Lang is loaded; otherwise the
	 * layout's own texts stay. The listeners are attached in every case.
	 */
	private void setView() {
		// set texts only when translations are available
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

		// The views are looked up again because the locals above are scoped to the if block.
		RobotoEditText etEmail = (RobotoEditText) mRootView.findViewById(R.id.etEmail);
        RobotoEditText etPass = (RobotoEditText) mRootView.findViewById(R.id.etPass);

		etEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus)
                {
                    AutoApplication.getInstance().sendEvent(R.string.analytics_login_view_category,
                                    R.string.analytics_input_click_action,
                                    R.string.analytics_login_view_label_username_click);
                }
            }
        });

		etPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus)
                {
                    AutoApplication.getInstance().sendEvent(R.string.analytics_login_view_category,
                                    R.string.analytics_input_click_action,
                                    R.string.analytics_login_view_label_pswd_click);
                }
            }
        });

        LinearLayout llRegistration = (LinearLayout) mRootView.findViewById(R.id.llRegistration);
		llRegistration.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				AutoApplication.getInstance().sendEvent(R.string.analytics_login_view_category,
		                    R.string.analytics_button_click_action,
		                    R.string.analytics_login_view_label_registration_click);

				// The cast assumes the host is a MainLargeActivity; any other host would throw
				// ClassCastException here.
				MainLargeActivity activity = (MainLargeActivity) getActivity();
				activity.showMyAAAFragment(new RegistrationLargeFragment(), null);
			}
		});

		LinearLayout llReset = (LinearLayout) mRootView.findViewById(R.id.llForgotPassword);
		llReset.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				AutoApplication.getInstance().sendEvent(R.string.analytics_login_view_category,
		                    R.string.analytics_button_click_action,
		                    R.string.analytics_login_view_label_forgot_pswd_click);

				MainLargeActivity activity = (MainLargeActivity) getActivity();
				activity.showMyAAAFragment(new ResetLargeFragment(), null);
			}
		});

		LinearLayout llSignIn = (LinearLayout) mRootView.findViewById(R.id.llLogIn);
		llSignIn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks during an outstanding request are dropped without sending the analytics
				// event.
				if(!mIsSending) {

					AutoApplication.getInstance().sendEvent(R.string.analytics_login_view_category,
                            R.string.analytics_button_click_action,
                            R.string.analytics_login_view_label_login_click);

					loginPressed();
				}
			}
		});
	}

    /**
     * Hides the soft keyboard only if some view in the activity has focus; otherwise there is no
     * window token to pass.
     */
    private void hideKeybord()
    {
        InputMethodManager inputManager = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        View focus = getActivity().getCurrentFocus();
        if (focus != null)
            inputManager.hideSoftInputFromWindow(focus.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
    }

	/**
	 * Check if fields are filled and correctly and try to login to backend api.
	 */
	private void loginPressed() {
		EditText etEmail = (EditText) mRootView.findViewById(R.id.etEmail);
		EditText etPass = (EditText) mRootView.findViewById(R.id.etPass);

		String email = etEmail.getText().toString();
		String pass = etPass.getText().toString();
		
		Lang lang = LangSingleton.getInstance().getLang();
		
		// The checks run in order: empty fields first, then email format, then send. With both
		// fields empty, only the email title is appended, because of the else-if. Without a Lang
		// the message is the generic text followed by a bare colon.
		if(email.equals("") || pass.equals("")) {
			String message = getString(R.string.global_toast_fill_all) + ":";
			if(lang != null) {
				if(email.equals("")) {
					message += lang.getEmailTitle();
				} else if(pass.equals("")) {
					message += lang.getPasswordTitle();
				}
			}
			Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
		} else if(!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			//Check if the email is in correct format.
			if(lang != null) {
				Toast.makeText(getActivity(), lang.getEmailNotValid(), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getActivity(), getString(R.string.global_toast_email_not_valid), Toast.LENGTH_LONG).show();
			}
		} else {
			// This path shows the action bar spinner and leaves the form visible, unlike
			// auto-login.
			mIsSending = true;
			UserLogin params = new UserLogin(email, pass);
			setActionBarProgress(true);

			UserLoginRequest request = new UserLoginRequest(params);
			mRequestManager.executeRequest(request, this);

            // The keyboard is hidden only after the request has been queued.
            hideKeybord();
		}
	}

	/**
	 * Called only when the response carries no error object. It expects mUserLogged to be set by
	 * onApiCallRespond. The saved form name is the first and last name joined by one space.
	 */
	private void userLogged() {
		Preferences settings = new Preferences(getActivity());
		settings.setUserToken(mUserLogged.getToken());
		settings.setUserEmail(mUserLogged.getEmail());
		settings.setFormUserEmail(mUserLogged.getEmail());
		settings.setFormUserName(mUserLogged.getFirstName() + " " + mUserLogged.getLastName());
		settings.setFormUserPhone(mUserLogged.getPhone());

		// register user with push notifications
		String email = mUserLogged.getEmail().replace('@', ':');
		UAirship.shared().getPushManager().setAlias(email);

		MainLargeActivity activity = (MainLargeActivity) getActivity();
		HashMap<String, Serializable> map = new HashMap<String, Serializable>();
		map.put(USER, mUserLogged);
		activity.showMyAAAFragment(new ProfileLargeFragment(), map);
	}

	private void setActionBarProgress(boolean visible) {
		if(visible) {
			((MainLargeActivity)getActivity()).setSupportProgressBarIndeterminateVisibility(true);
		} else {
			((MainLargeActivity)getActivity()).setSupportProgressBarIndeterminateVisibility(false);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if(menu != null) {
			// Clears any items other fragments added, so the login screen shows an empty menu.
			menu.clear();
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onApiCallRespond(final ApiCall call, final ResponseStatus status, final Response response) {
		// Only UserLoginRequest responses are handled. finishRequest runs for every call, whatever
		// its request type.
		runTaskCallback(new Runnable() {
			@Override
			public void run() {
				Lang lang = LangSingleton.getInstance().getLang();

				if (call.getRequest().getClass().equals(UserLoginRequest.class)) {
					ScrollView svContent = (ScrollView) mRootView.findViewById(R.id.svContent);
					ProgressBar pb = (ProgressBar) mRootView.findViewById(R.id.pbLoading);

					// A response flagged as an error restores the form, hides both progress
					// indicators and shows the default error dialog.
					if (response.isError()) {
						//some error happen from our backend or comunication
						showErrorDialog();
						mIsSending = false;
						setActionBarProgress(false);
						svContent.setVisibility(View.VISIBLE);
						pb.setVisibility(View.GONE);
					} else {
						UserLoginResponse resp = (UserLoginResponse) response;
						mUserLogged = resp.getUser();
						// The error code 9 is reported as incorrect credentials and any other code
						// as a generic server error. The dialog title comes from Lang when it is
						// loaded, or from a string resource otherwise.
						if (mUserLogged.getError() == null) {
							userLogged();
						} else {

							svContent.setVisibility(View.VISIBLE);
							pb.setVisibility(View.GONE);
							mIsSending = false;
							if (mUserLogged.getError().getCode() == 9) {
								if (lang != null) {
									showErrorDialog(lang.getError(), getString(R.string.global_toast_incorrect_credentials));
								} else {
									showErrorDialog(getString(R.string.global_toast_server_error_title), getString(R.string.global_toast_incorrect_credentials));
								}
							} else {
								if (lang != null) {
									showErrorDialog(lang.getError(), getString(R.string.global_toast_server_error));
								} else {
									showErrorDialog(getString(R.string.global_toast_server_error_title), getString(R.string.global_toast_server_error));
								}
							}
						}

						// Reached for both success and server-error outcomes, so the action bar
						// spinner is always hidden here.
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
		// Cancels any login still running when the fragment is destroyed for good, since a
		// retained fragment is not destroyed on rotation.
		mRequestManager.cancelAllRequests();
	}
    @Override
    public void onStart()
    {
        super.onStart();
        AutoApplication.getInstance().sendView(R.string.analytics_login_view);
    }

	@Override
	public void onStop() {
		super.onStop();
		// Prevents the action bar spinner from staying on the activity after this screen is no
		// longer visible.
		setActionBarProgress(false);
	}

	/**
	 * The value is read only by the next onCreateView, and only when it runs without an arguments
	 * bundle.
	 */
	public void setEmail(String email) {
		this.mEmail = email;
	}

	public void setPass(String pass) {
		this.mPass = pass;
	}
	
}
