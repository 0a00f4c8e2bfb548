/*
 * Shows and edits the signed-in user's profile: first name, last name, phone, email, a password
 * change and logout. The user comes either from the fragment arguments or from a UserRequest built
 * with the stored token. Each form action checks its input locally, turns on the action-bar
 * spinner and sends one request through the shared RequestManager, with this fragment as listener.
 * onApiCallRespond picks a branch by the request's class to update views, preferences and
 * mIsSending, then hides the spinner and finishes the call. A failed profile load is queued in
 * mFailedRequest and sent again when the user taps refresh on the no-connection panel.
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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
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
import cz.galrania.aaa_auto.activity.MainActivity;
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
import cz.galrania.aaa_auto.widget.RobotoTextView;

import java.util.regex.Pattern;

public class ProfileFragment extends TaskFragment implements OnApiCallListener {

	/**
	 * Profile shown in the form. It is filled from the arguments under USER, or replaced by the
	 * server's answer to UserRequest. null means nothing has loaded yet, which makes onCreateView
	 * fetch it.
	 */
	private UserLoginToken mUserLogged;

	/**
	 * Set when an update, password or logout request goes out, and cleared on their answers and on
	 * any failure. Only the logout click reads it, so a second logout tap is ignored while one is
	 * pending.
	 */
	private boolean mIsSending;

	private View mRootView;

	/**
	 * Bundle key under which the caller passes a serialized UserLoginToken.
	 */
	private final String USER = "user";

	/**
	 * Created once per fragment instance. Because the instance is retained, answers to requests
	 * sent before a rotation still come back to this same object and its fields.
	 */
	private RequestManager mRequestManager = new RequestManager();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps mUserLogged, mIsSending and mRequestManager across
		// configuration changes; only the view is rebuilt in onCreateView.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_profile, container,
				false);
		setHasOptionsMenu(true);
		LinearLayout rlRefresh = (LinearLayout) mRootView.findViewById(
				R.id.incNoConnection).findViewById(R.id.llRefresh);
		rlRefresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				refresh();
			}
		});
		// getUser must run before the null check, because it decides whether to fetch or show.
		// After a rotation, mUserLogged still holds the earlier answer, so no fetch is made.
		getUser();
		if (mUserLogged == null) {
			loadUserInfo();
		} else {
			// With saved state present the fields are not written from mUserLogged; only the
			// content is made visible.
			if (savedInstanceState == null) {
				showUserInfo();
			}
			showContent();
		}
		setView();
		return mRootView;
	}

	/**
	 * Drains the queue, sending each stored request once. A request that fails again is put back
	 * by the callbacks, which also turn the spinner off that is switched on here.
	 */
	private void refresh() {
		setActionBarProgress(true);
		while (!mFailedRequest.isEmpty()) {
			mRequestManager.executeRequest(mFailedRequest.poll(), this);
		}

	}

	private void getUser() {
		Bundle arg = getArguments();
		// With no arguments, mUserLogged is left as it is, so a retained value survives.
		if (arg != null) {
			mUserLogged = (UserLoginToken) arg.getSerializable(USER);
		}
	}

	/**
	 * The answer arrives in the UserRequest branch of onApiCallRespond, which either fills the
	 * form or shows the no-connection panel.
	 */
	private void loadUserInfo() {
		Preferences settings = new Preferences(getActivity());
		UserRequest request = new UserRequest(settings.getUserToken());
		mRequestManager.executeRequest(request, this);
	}

	/**
	 * Besides filling the four fields, this writes the same three form preferences that
	 * updateUserPrefs writes after an edit and that logout blanks. The name is joined with one
	 * space, e.g. first "A" and last "B" become "A B".
	 */
	private void showUserInfo() {
		if (mUserLogged != null) {
			Preferences settings = new Preferences(getActivity());
			settings.setFormUserEmail(mUserLogged.getEmail());
			settings.setFormUserName(mUserLogged.getFirstName() + " "
					+ mUserLogged.getLastName());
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
	 * Opposite of showNoConnection: hides the spinner and the no-connection panel and reveals the
	 * form.
	 */
	private void showContent() {
		ProgressBar pbLoading = (ProgressBar) mRootView
				.findViewById(R.id.pbLoading);
		ScrollView svSearch = (ScrollView) mRootView
				.findViewById(R.id.svProfile);
		View incNoConnection = mRootView.findViewById(R.id.incNoConnection);
		pbLoading.setVisibility(View.GONE);
		svSearch.setVisibility(View.VISIBLE);
		incNoConnection.setVisibility(View.GONE);
	}

	/**
	 * Labels are taken from the loaded Lang when there is one; otherwise the layout's own texts
	 * stay. Listeners are attached in both cases.
	 */
	private void setView() {
		Lang lang = LangSingleton.getInstance().getLang();
		if (lang != null) {
			RobotoTextView tvFname = (RobotoTextView) mRootView
					.findViewById(R.id.tvFname);
			RobotoTextView tvLname = (RobotoTextView) mRootView
					.findViewById(R.id.tvLname);
			RobotoTextView tvPhone = (RobotoTextView) mRootView
					.findViewById(R.id.tvPhone);
			RobotoTextView tvEmail = (RobotoTextView) mRootView
					.findViewById(R.id.tvEmail);
			RobotoTextView tvSave = (RobotoTextView) mRootView
					.findViewById(R.id.tvSave);
			RobotoTextView tvOldPass = (RobotoTextView) mRootView
					.findViewById(R.id.tvOldPass);
			RobotoTextView tvNewPass = (RobotoTextView) mRootView
					.findViewById(R.id.tvNewPass);
			RobotoTextView tvNewPassAgain = (RobotoTextView) mRootView
					.findViewById(R.id.tvNewPassAgain);
			RobotoTextView tvSavePass = (RobotoTextView) mRootView
					.findViewById(R.id.tvSavePass);
			RobotoTextView tvLogout = (RobotoTextView) mRootView
					.findViewById(R.id.tvLogout);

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

		// Each input sends one analytics event when it gains focus and none when it loses it. The
		// seven listeners differ only in the label they send.
		etOldPass.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus){
					AutoApplication.getInstance().sendEvent(R.string.analytics_profile_view_category,
							R.string.analytics_input_click_action,
							R.string.analytics_profile_view_label_old_pswd_click);
				}
			}
		});

		etNewPass.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus){
					AutoApplication.getInstance().sendEvent(R.string.analytics_profile_view_category,
							R.string.analytics_input_click_action,
							R.string.analytics_profile_view_label_new_pswd_click);
				}				
			}
		});

		etNewPassAgain.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus){
					AutoApplication.getInstance().sendEvent(R.string.analytics_profile_view_category,
							R.string.analytics_input_click_action,
							R.string.analytics_profile_view_label_new_pswd2_click);
				}
				
			}
		});

		etFname.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus){
					AutoApplication.getInstance().sendEvent(R.string.analytics_profile_view_category,
							R.string.analytics_input_click_action,
							R.string.analytics_profile_view_label_name_click);
				}				
			}
		});

		etLname.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus){
					AutoApplication.getInstance().sendEvent(R.string.analytics_profile_view_category,
							R.string.analytics_input_click_action,
							R.string.analytics_profile_view_label_surname_click);
				}				
			}
		});

		etPhone.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus){
					AutoApplication.getInstance().sendEvent(R.string.analytics_profile_view_category,
							R.string.analytics_input_click_action,
							R.string.analytics_profile_view_label_phone_click);
				}				
			}
		});

		etEmail.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus){
					AutoApplication.getInstance().sendEvent(R.string.analytics_profile_view_category,
							R.string.analytics_input_click_action,
							R.string.analytics_profile_view_label_email_click);
				}				
			}
		});

		RelativeLayout rlSave = (RelativeLayout) mRootView
				.findViewById(R.id.rlSave);
		RelativeLayout rlChangePass = (RelativeLayout) mRootView
				.findViewById(R.id.rlSavePass);
		LinearLayout llLogout = (LinearLayout) mRootView
				.findViewById(R.id.llLogout);
		// Save and password clicks are not gated by mIsSending, so each click that passes
		// validation sends a new request.
		rlSave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_profile_view_category,
						R.string.analytics_button_click_action,
						R.string.analytics_profile_view_label_confirm_click);
				editUserInfo();
			}
		});

		rlChangePass.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_profile_view_category,
						R.string.analytics_topbar_button_click_action,
						R.string.analytics_profile_view_label_confirm_pswd_click);
				changePass();
			}
		});

		llLogout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The only click that checks mIsSending, which keeps a pending logout from being
				// sent twice.
				if (!mIsSending) {
					AutoApplication.getInstance().sendEvent(R.string.analytics_profile_view_category,
							R.string.analytics_button_click_action,
							R.string.analytics_profile_view_label_logout_click);
					logOut();
				}
			}
		});

	}

	/**
	 * Checks run in order: all four fields non-empty, then the email pattern, then phone length.
	 * Only the first failing check shows a toast, and nothing is sent.
	 */
	private void editUserInfo() {
		EditText etFname = (EditText) mRootView.findViewById(R.id.etFname);
		EditText etLname = (EditText) mRootView.findViewById(R.id.etLname);
		EditText etPhone = (EditText) mRootView.findViewById(R.id.etPhone);
		EditText etEmail = (EditText) mRootView.findViewById(R.id.etEmail);
		String fname = etFname.getText().toString();
		String lname = etLname.getText().toString();
		String phone = etPhone.getText().toString();
		String email = etEmail.getText().toString();
		Lang lang = LangSingleton.getInstance().getLang();

		if (!fname.equals("") && !lname.equals("") && !phone.equals("")
				&& !email.equals("")) {
			Pattern pattern = Patterns.EMAIL_ADDRESS;
			if (pattern.matcher(email).matches()) {
				// Length counts every character, limits included. For example, "+123456789012" has
				// 13 characters and passes, while "12345678" has 8 and fails. Digits are not
				// checked.
				if (phone.length() >= 9 && phone.length() <= 13) {
					// everything ok. send request
					mIsSending = true;
					Preferences settings = new Preferences(getActivity());
					UserUpdate params = new UserUpdate(email, fname, lname,
							phone);
					setActionBarProgress(true);
					UserUpdateRequest request = new UserUpdateRequest(params,
							settings.getUserToken());
					mRequestManager.executeRequest(request, this);
					// The keyboard is hidden only after a request is sent; validation errors leave
					// it up so the user can correct the input.
					hideKeybord();
				} else {
					if (lang != null) {
						Toast.makeText(getActivity(), lang.getPhoneNotValid(),
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(
								getActivity(),
								getString(R.string.global_toast_phone_not_valid),
								Toast.LENGTH_LONG).show();
					}
				}
			} else {
				if (lang != null) {
					Toast.makeText(getActivity(), lang.getEmailNotValid(),
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(
							getActivity(),
							getString(R.string.global_toast_email_not_valid),
							Toast.LENGTH_LONG).show();
				}
			}
		} else {
			// Names only the first empty field, in the order first name, last name, phone, email.
			// For example, with the last name empty the toast reads the fill-all text, a colon and
			// the last-name title. Without a Lang it ends in a bare colon.
			String message = getString(R.string.global_toast_fill_all) + ":";
			if (lang != null) {
				if (fname.equals("")) {
					message += lang.getFirstNameTitle();
				} else if (lname.equals("")) {
					message += lang.getLastNameTitle();
				} else if (phone.equals("")) {
					message += lang.getPhoneTitle();
				} else if (email.equals("")) {
					message += lang.getEmailTitle();
				}
			}
			Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Runs only after the server confirms the update. It reads the fields as they are when the
	 * answer arrives, not the values that were sent.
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

		// save prefs
		Preferences settings = new Preferences(getActivity());
		settings.setFormUserEmail(email);
		settings.setFormUserName(fname + " " + lname);
		settings.setFormUserPhone(phone);
	}

	/**
	 * Uses whichever view holds focus; when none does there is no window token to use, so nothing
	 * is hidden.
	 */
	private void hideKeybord() {
		InputMethodManager inputManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focused = getActivity().getCurrentFocus();
		if (focused != null) {
			inputManager.hideSoftInputFromWindow(
					focused.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Requires all three fields, then checks that the new password and its repeat are exactly
	 * equal. The old password is not compared with the new one.
	 */
	private void changePass() {
		EditText etOldPass = (EditText) mRootView
				.findViewById(R.id.etOldPass);
		EditText etPass = (EditText) mRootView.findViewById(R.id.etNewPass);
		EditText etPassAgain = (EditText) mRootView
				.findViewById(R.id.etNewPassAgain);
		String oldPass = etOldPass.getText().toString();
		String pass = etPass.getText().toString();
		String passAgain = etPassAgain.getText().toString();
		if (!oldPass.equals("") && !pass.equals("") && !passAgain.equals("")) {
			if (pass.equals(passAgain)) {
				// everything ok. send request
				mIsSending = true;
				UserUpdatePass params = new UserUpdatePass(oldPass, pass);
				setActionBarProgress(true);
				Preferences settings = new Preferences(getActivity());
				UserPassRequest request = new UserPassRequest(params,
						settings.getUserToken());
				mRequestManager.executeRequest(request, this);
				hideKeybord();
			} else {
				// This mismatch toast always uses the app's own string, even when a Lang is
				// loaded.
				Toast.makeText(getActivity(),
						getString(R.string.registration_pass_not_same),
						Toast.LENGTH_LONG).show();
			}
		} else {
			// As in editUserInfo, the message names only the first empty field, in the order old,
			// new, repeat.
			Lang lang = LangSingleton.getInstance().getLang();
			String message = getString(R.string.global_toast_fill_all) + ":";
			if (lang != null) {
				if (oldPass.equals("")) {
					message += lang.getOldPasswordTitle();
				} else if (pass.equals("")) {
					message += lang.getPasswordTitle();
				} else if (passAgain.equals("")) {
					message += lang.getRetypePasswordTitle();
				}
			}
			Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Called only after a successful password change; after a failure the fields keep their text
	 * so the user can correct it.
	 */
	private void clearPassForm() {
		EditText etOldPass = (EditText) mRootView.findViewById(R.id.etOldPass);
		EditText etPass = (EditText) mRootView.findViewById(R.id.etNewPass);
		EditText etPassAgain = (EditText) mRootView
				.findViewById(R.id.etNewPassAgain);

		etOldPass.setText("");
		etPass.setText("");
		etPassAgain.setText("");

	}

	/**
	 * The answer is handled in the UserLogoutRequest branch. Only a success status there leads to
	 * logOutDone.
	 */
	private void logOut() {
		Preferences settings = new Preferences(getActivity());
		setActionBarProgress(true);
		mIsSending = true;
		UserLogoutRequest request = new UserLogoutRequest(
				settings.getUserToken());
		mRequestManager.executeRequest(request, this);

	}

	/**
	 * This runs only after the server confirms logout. Token and email, already blanked when the
	 * answer came, are now set to null and the push alias is cleared. Then the fragment removes
	 * itself and pops the back stack.
	 */
	private void logOutDone() {
		Preferences settings = new Preferences(getActivity());
		settings.setUserToken(null);
		settings.setUserEmail(null);
		UAirship.shared().getPushManager().setAlias(null);
		getActivity().getSupportFragmentManager().beginTransaction()
				.remove(this).commit();
		getActivity().getSupportFragmentManager().popBackStack();
	}

	/**
	 * Clears any items already placed in the menu before the default handling, so this screen
	 * shows no menu items of its own.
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
	 * Assumes the host is MainActivity; any other host makes the cast throw ClassCastException.
	 */
	private void setActionBarProgress(boolean visible) {
		if (visible) {
			((MainActivity) getActivity())
					.setSupportProgressBarIndeterminateVisibility(true);
		} else {
			((MainActivity) getActivity())
					.setSupportProgressBarIndeterminateVisibility(false);
		}
	}

	/**
	 * The branch is chosen by the exact request class (equals, not instanceof), so a subclass of
	 * these requests matches none of them and gets only the closing spinner and finish steps.
	 */
	@Override
	public void onApiCallRespond(final ApiCall call, ResponseStatus status,
			final Response response) {
		runTaskCallback(new Runnable() {

			@Override
			public void run() {
				Lang lang = LangSingleton.getInstance().getLang();
				if (call.getRequest().getClass().equals(UserRequest.class)) {
					// LOAD USER INFO
					if (response.isError()) {
						// A failed profile load is queued for refresh and the form is swapped for
						// the no-connection panel, which holds the refresh tap target.
						showErrorDialog();
						mFailedRequest.add(call.getRequest());
						showNoConnection();
					} else {
						UserResponse resp = (UserResponse) response;
						mUserLogged = resp.getUser();
						// mUserLogged is replaced even when the user object carries an error. In
						// that case the form is revealed with its fields left unfilled, and a
						// dialog explains it.
						if (mUserLogged.getError() == null) {
							showUserInfo();
							showContent();
						} else {
							if (lang != null) {
								showErrorDialog(
										lang.getError(),
										getString(R.string.global_toast_profile_error));
							} else {
								showErrorDialog(
										getString(R.string.global_toast_server_error_title),
										getString(R.string.global_toast_profile_error));
							}
							showContent();
						}
					}
				} else if (call.getRequest().getClass()
						.equals(UserLogoutRequest.class)) {
					// LOGOUT: any answer blanks the stored account; a logout that got no answer
					// (onApiCallFail) leaves it signed in.
					Preferences settings = new Preferences(getActivity());
					settings.setUserToken("");
					settings.setUserEmail("");
					settings.setFormUserEmail("");
					settings.setFormUserName("");
					settings.setFormUserPhone("");
					if (response.isError()) {
						showErrorDialog();
						mIsSending = false;
					} else {
						UserLogoutResponse resp = (UserLogoutResponse) response;
						ApiStatus s = resp.getApiStatus();
						// Only a success value of 1 counts as a confirmed logout; any other value
						// keeps the fragment open with an error dialog.
						if (s.getSuccess() == 1) {
							logOutDone();
						} else {
							mIsSending = false;
							if (lang != null) {
								showErrorDialog(
										lang.getError(),
										getString(R.string.global_toast_server_error));
							} else {
								showErrorDialog(
										getString(R.string.global_toast_server_error_title),
										getString(R.string.global_toast_server_error));
							}
						}
					}
				} else if (call.getRequest().getClass()
						.equals(UserUpdateRequest.class)) {
					// UPDATE USER INFO
					if (response.isError()) {
						showErrorDialog();
						mIsSending = false;
					} else {
						UserUpdateResponse resp = (UserUpdateResponse) response;
						ApiStatus s = resp.getApiStatus();
						// Only success 1 stores the new details in the form preferences; every
						// other path leaves them as they were.
						if (s.getSuccess() == 1) {
							mIsSending = false;
							Toast.makeText(
									getActivity(),
									getString(R.string.profile_update_done),
									Toast.LENGTH_LONG).show();
							updateUserPrefs();
						} else {
							mIsSending = false;
							// Error code 11 shows the server's own message. If that message is
							// null, no dialog appears at all; any other code shows the generic
							// server error.
							if (s.getError().getCode() == 11) {
								if (s.getError().getMessage() != null) {
									if (lang != null) {
										showErrorDialog(lang.getError(), s
												.getError().getMessage());
									} else {
										showErrorDialog(
												getString(R.string.global_toast_server_error_title),
												s.getError().getMessage());
									}
								}
							} else {
								if (lang != null) {
									showErrorDialog(
											lang.getError(),
											getString(R.string.global_toast_server_error));
								} else {
									showErrorDialog(
											getString(R.string.global_toast_server_error_title),
											getString(R.string.global_toast_server_error));
								}
							}
						}
					}
				} else if (call.getRequest().getClass()
						.equals(UserPassRequest.class)) {
					// UPDATE USER PASS
					if (response.isError()) {
						showErrorDialog();
						mIsSending = false;
					} else {
						UserPassResponse resp = (UserPassResponse) response;
						ApiStatus s = resp.getApiStatus();
						if (s.getSuccess() == 1) {
							mIsSending = false;
							clearPassForm();
							Toast.makeText(
									getActivity(),
									getString(R.string.profile_update_pass_done),
									Toast.LENGTH_LONG).show();
						} else {
							// Code 12 works like code 11 in the update branch. mIsSending is
							// cleared after the dialog, and the password fields keep their text.
							if (s.getError().getCode() == 12) {
								if (s.getError().getMessage() != null) {
									if (lang != null) {
										showErrorDialog(lang.getError(), s
												.getError().getMessage());
									} else {
										showErrorDialog(
												getString(R.string.global_toast_server_error_title),
												s.getError().getMessage());
									}
								}
							} else {
								if (lang != null) {
									showErrorDialog(
											lang.getError(),
											getString(R.string.global_toast_server_error));
								} else {
									showErrorDialog(
											getString(R.string.global_toast_server_error_title),
											getString(R.string.global_toast_server_error));
								}
							}
							mIsSending = false;
						}
					}
				}
				// Runs after every branch, including a request class that matches none, so the
				// spinner never stays on after an answer and every call is handed back to the
				// manager.
				setActionBarProgress(false);
				mRequestManager.finishRequest(call);
			}
		});
	}

	/**
	 * Covers calls that got no usable answer. Only a profile load is queued for refresh, with the
	 * no-connection panel; other requests just show the error dialog and must be repeated by the
	 * user.
	 */
	@Override
	public void onApiCallFail(final ApiCall call, ResponseStatus status,
			boolean parseFail) {
		runTaskCallback(new Runnable() {

			@Override
			public void run() {
				setActionBarProgress(false);
				mIsSending = false;
				// mIsSending is cleared before this check, so a failed logout re-enables the
				// logout button.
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
	 * Hides the spinner and the form and shows the panel whose refresh target replays
	 * mFailedRequest.
	 */
	private void showNoConnection() {
		ProgressBar pbLoading = (ProgressBar) mRootView
				.findViewById(R.id.pbLoading);
		ScrollView svContent = (ScrollView) mRootView
				.findViewById(R.id.svProfile);
		View incNoConnection = mRootView.findViewById(R.id.incNoConnection);
		pbLoading.setVisibility(View.GONE);
		svContent.setVisibility(View.GONE);
		incNoConnection.setVisibility(View.VISIBLE);
	}

	@Override
	public void onStart() {
		super.onStart();
		AutoApplication.getInstance().sendView(R.string.analytics_profile_view);
	}

	/**
	 * Hides the keyboard the same way hideKeybord does, before the fragment is paused.
	 */
	@Override
	public void onPause() {
		InputMethodManager inputManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focused = getActivity().getCurrentFocus();
		if (focused != null) {
			inputManager.hideSoftInputFromWindow(
					focused.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Turns off the action-bar spinner when the fragment stops, so it does not stay visible in
		// the host after the user leaves this screen.
		setActionBarProgress(false);
	}
}
