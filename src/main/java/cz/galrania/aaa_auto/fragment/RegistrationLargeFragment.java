/*
 * Runs the account registration form on the large layout and sends it to the server. onCreateView
 * inflates the layout, then initOffersAgreement wires the two consent checkboxes and setView binds
 * the inputs and click handlers. Tapping the send area runs regClicked, which checks the fields in
 * a fixed order and, when every check passes, sends a UserRegisterRequest through mRequestManager
 * with this fragment as listener. The answer arrives in onApiCallRespond or onApiCallFail, which
 * clear the sending flag and the action bar spinner and either show an error or open the login
 * fragment with the typed credentials. The instance is retained, so the request manager and
 * sending flag outlive view recreation.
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
import cz.galrania.aaa_auto.activity.MainLargeActivity;
import cz.galrania.aaa_auto.client.ApiCall;
import cz.galrania.aaa_auto.client.OnApiCallListener;
import cz.galrania.aaa_auto.client.RequestManager;
import cz.galrania.aaa_auto.client.ResponseStatus;
import cz.galrania.aaa_auto.client.request.UserRegisterRequest;
import cz.galrania.aaa_auto.client.response.Response;
import cz.galrania.aaa_auto.client.response.UserRegisterResponse;
import cz.galrania.aaa_auto.dialog.ConditionLargeDialogFragment;
import cz.galrania.aaa_auto.entity.ApiStatus;
import cz.galrania.aaa_auto.entity.Lang;
import cz.galrania.aaa_auto.entity.LangSingleton;
import cz.galrania.aaa_auto.entity.User;
import cz.galrania.aaa_auto.task.TaskFragment;
import cz.galrania.aaa_auto.utility.Preferences;
import cz.galrania.aaa_auto.utility.Util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * Serves as the API listener for its own requests and as the target fragment of the conditions
 * dialog it opens.
 */
public class RegistrationLargeFragment extends TaskFragment implements OnApiCallListener,
		ConditionLargeDialogFragment.ConditionLargeDialogListener {

	private View mRootView;
	private EditText mEtFName;
	private EditText mEtLname;
	private EditText mEtEmail;
	private EditText mEtPhone;
	private EditText mEtPass;
	private EditText mEtPassAgain;
	private CheckBox mChbAgree;
	private CheckBox mChbMarketing;
	/**
	 * Fragment tag used both to find an earlier conditions dialog for removal and to show the new
	 * one.
	 */
	private final String DIALOG_CONDITIONS = "condtions";
	/**
	 * Keys of the map handed to the login fragment after a successful registration.
	 */
	private final String USER_EMAIL = "user_email";
	private final String USER_PASS = "user_pass";
	/**
	 * Created once in the constructor; because the instance is retained, a request started before
	 * rotation still reports back here.
	 */
	private RequestManager mRequestManager;
	/**
	 * Set just before a request is sent and cleared on failure or an unsuccessful answer, so
	 * repeated taps cannot send twice; a successful answer leaves it set.
	 */
	private boolean mIsSending;
	/**
	 * Mirrors the terms checkbox; regClicked refuses to send while it is false.
	 */
	private boolean mAgree;
	/**
	 * Sent to the server as 1 or 0 inside the User.
	 */
	private boolean mMarketingAgree;
	
    public RegistrationLargeFragment() {
        super();
        // Marketing consent defaults to true until the form loads the stored value.
        mMarketingAgree = true;
        mRequestManager = new RequestManager();
        mAgree = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this object across configuration changes; the views are still rebuilt, which is
        // why onCreateView rebinds every field.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_registration_large, container, false);
        setHasOptionsMenu(true);

        // Must run before setView, because setView attaches a listener to mChbAgree directly and
        // its row handlers toggle both checkboxes, which would fail on null fields.
        initOffersAgreement();
        setView();
		
        return mRootView;
    }
    
    private void setView() {
    	mEtFName = (EditText)mRootView.findViewById(R.id.etFName);
		mEtLname = (EditText)mRootView.findViewById(R.id.etLName);
		mEtPhone = (EditText)mRootView.findViewById(R.id.etPhone);
		mEtEmail = (EditText)mRootView.findViewById(R.id.etEmail);
		mEtPass = (EditText)mRootView.findViewById(R.id.etPass);
		mEtPassAgain = (EditText)mRootView.findViewById(R.id.etPassAgain);
		ConstraintLayout rlAgree = (ConstraintLayout) mRootView.findViewById(R.id.rlAgree);
		RelativeLayout rlShowConditions = (RelativeLayout) mRootView.findViewById(R.id.rlCondition);
		LinearLayout llReg = (LinearLayout) mRootView.findViewById(R.id.llSend);

        ConstraintLayout rlMarketing = (ConstraintLayout) mRootView.findViewById(R.id.rlMarketing);
        
        // Tapping anywhere on the row flips the checkbox, which fires its change listener and so
        // updates mMarketingAgree.
        rlMarketing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	mChbMarketing.setChecked(!mChbMarketing.isChecked());
            }
        });

        // Each input reports an analytics event only when it gains focus, not when it loses it.
        mEtFName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					AutoApplication.getInstance().sendEvent(R.string.analytics_registration_view_category, R.string.analytics_input_click_action, R.string.analytics_registration_view_label_name_click);
				}
			}
		});

		mEtLname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					AutoApplication.getInstance().sendEvent(R.string.analytics_registration_view_category, R.string.analytics_input_click_action, R.string.analytics_registration_view_label_surname_click);
				}
			}
		});

		mEtPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					AutoApplication.getInstance().sendEvent(R.string.analytics_registration_view_category, R.string.analytics_input_click_action, R.string.analytics_registration_view_label_tel_click);
				}
			}
		});

		mEtEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					AutoApplication.getInstance().sendEvent(R.string.analytics_registration_view_category, R.string.analytics_input_click_action, R.string.analytics_registration_view_label_email_click);
				}
			}
		});

		mEtPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					AutoApplication.getInstance().sendEvent(R.string.analytics_registration_view_category, R.string.analytics_input_click_action, R.string.analytics_registration_view_label_pswd_click);
				}
			}
		});

		mEtPassAgain.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					AutoApplication.getInstance().sendEvent(R.string.analytics_registration_view_category, R.string.analytics_input_click_action, R.string.analytics_registration_view_label_pswd2_click);
				}
			}
		});

		rlAgree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mChbAgree.setChecked(!mChbAgree.isChecked());
			}
		});
		
		// Fires on every change, from the box itself or its row, keeping mAgree in step and
		// colouring the label blue when agreed and gray otherwise.
		mChbAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_registration_view_category, R.string.analytics_checkbox_click_action, R.string.analytics_registration_view_label_agree_conditions_click);
				TextView tvAgree = (TextView)mRootView.findViewById(R.id.tvAgree);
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
				AutoApplication.getInstance().sendEvent(R.string.analytics_registration_view_category, R.string.analytics_button_click_action, R.string.analytics_registration_view_label_read_conditions_click);
				// Any dialog already shown under the same tag is removed in the same transaction,
				// so only one copy is ever on screen, and the back stack entry lets Back close it.
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				Fragment prev = getFragmentManager().findFragmentByTag(DIALOG_CONDITIONS);
				if (prev != null) {
					transaction.remove(prev);
				}
				transaction.addToBackStack(null);
				
				ConditionLargeDialogFragment dialog = ConditionLargeDialogFragment.newInstance();
				// Lets the dialog reach this fragment as its target.
				dialog.setTargetFragment(RegistrationLargeFragment.this, 0);
				dialog.show(transaction, DIALOG_CONDITIONS);
			}
		});
		
		
		llReg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps while a request is in flight are ignored without an analytics event.
				if (!mIsSending) {
					AutoApplication.getInstance().sendEvent(
							R.string.analytics_registration_view_category, R.string.analytics_button_click_action,
							R.string.analytics_registration_view_label_register_click);
					regClicked();
				}
			}
		});
    }
    
    /**
     * Does nothing when no view holds focus, since there is no window token to hide the keyboard
     * from.
     */
    private void hideKeybord() {
		InputMethodManager inputManager = (InputMethodManager) getActivity().
		        getSystemService(Context.INPUT_METHOD_SERVICE);
    	View focus = getActivity().getCurrentFocus();
    	if (focus != null)
	    	inputManager.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
    
    /**
     * Checks run in this order and only the first failure is shown: names accepted by
     * Util.validateName, all six fields non-empty, email pattern, phone length from 9 to 13
     * characters inclusive, matching passwords, then the terms checkbox.
     */
    private void regClicked() {
    	String fname = mEtFName.getText().toString();
    	String lname = mEtLname.getText().toString();

        if (Util.validateName(fname) && Util.validateName(lname)) {
            String phone = mEtPhone.getText().toString();
            String email = mEtEmail.getText().toString();
            String pass = mEtPass.getText().toString();
            String passAgain = mEtPassAgain.getText().toString();
            // May be null before language texts are loaded; the phone and email messages then fall
            // back to string resources.
            Lang lang = LangSingleton.getInstance().getLang();

            // Compares against the raw text, so a field holding only spaces counts as filled.
            if (!fname.equals("") && !lname.equals("") && !phone.equals("")
                    && !email.equals("") && !pass.equals("") && !passAgain.equals("")) {
                Pattern emailPattern = Patterns.EMAIL_ADDRESS;
                if (emailPattern.matcher(mEtEmail.getText().toString()).matches()) {
                    // The length counts every character typed, so "+420123456789" is 13 and
                    // passes, while "12345678" is 8 and fails.
                    if (mEtPhone.getText().toString().length() >= 9 &&
                            mEtPhone.getText().toString().length() <= 13) {
                        if (pass.equals(passAgain)) {
                            if (mAgree) {
                                mIsSending = true;

                                // passAgain equals pass at this point, so either could be sent.
                                User params = new User(email, fname, lname, passAgain, phone, (mMarketingAgree ? 1 : 0), 1);
                                setActionBarProgress(true);

                                UserRegisterRequest request = new UserRegisterRequest(params);
                                // The answer arrives later through onApiCallRespond or
                                // onApiCallFail; the keyboard is hidden only once the request is
                                // under way.
                                mRequestManager.executeRequest(request, this);
                                hideKeybord();
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.global_toast_not_agree), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.registration_pass_not_same), Toast.LENGTH_LONG).show();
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
                // Names just the first empty field in form order; for example, with the first name
                // filled and the last name empty the message ends with the last name title.
                String message = getString(R.string.global_toast_fill_all) + ":";
                if (fname.equals("")) {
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
            }
        } else {
            Toast.makeText(getContext(), R.string.global_toast_name_cannot_have_numbers, Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Leaves the terms box unchecked on every view creation, shows localized consent texts when a
     * language is loaded, and restores the stored marketing choice.
     */
    @SuppressWarnings("deprecation")
    private void initOffersAgreement() {
    	mChbAgree = (CheckBox)mRootView.findViewById(R.id.chbAgree);
    	mChbAgree.setChecked(false);
    	
    	LangSingleton langSingleton = LangSingleton.getInstance();
    	
    	mChbMarketing = (CheckBox)mRootView.findViewById(R.id.chbMarketing);
        TextView mTxtMarketing = (TextView)mRootView.findViewById(R.id.tvMarketing);
        if (langSingleton.getLang() != null) {
            mTxtMarketing.setText(langSingleton.getLang().getmGdprAgreementMarketing());
        }
        
        TextView tvAgreeTitle = (TextView) mRootView.findViewById(R.id.tvAgree);
        if (langSingleton.getLang() != null) {
            tvAgreeTitle.setText(langSingleton.getLang().getmGdprAgreement());
        }
        
        // Set before the change listener is attached, so loading the stored value sends no
        // analytics event.
        mChbMarketing.setChecked(getMarketing());
        // Replaces the constructor default with the stored choice.
        mMarketingAgree = mChbMarketing.isChecked();
        mChbMarketing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	mChbMarketing.setChecked(mChbMarketing.isChecked());
            }
        });
        // Keeps mMarketingAgree matching the box whether it is tapped directly or toggled through
        // its row.
        mChbMarketing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
 			
 			@Override
 			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
 				  AutoApplication.getInstance().sendEvent(R.string.analytics_book_car_view_category, R.string.analytics_checkbox_click_action, R.string.analytics_book_car_view_label_agree_conditions_click);
 				  mMarketingAgree = isChecked;				
 			}
 		});
		
    }
    
    /**
     * Reads the saved marketing consent through Preferences built on the application context.
     */
    private boolean getMarketing() {
    	boolean result = false;
    	Preferences mPref = new Preferences(getActivity().getApplicationContext());
    	result = mPref.getMarketingAgreement();
    	return result;
    }
    
    /**
     * Passes the email and password as typed in the form to the login fragment, which the host
     * activity shows; the cast assumes the host is MainLargeActivity.
     */
    private void userRegistered() {
    	Toast.makeText(getActivity(), getString(R.string.registration_success), Toast.LENGTH_LONG).show();
		MainLargeActivity activity = (MainLargeActivity)getActivity();
		HashMap<String, Serializable> map = new HashMap<>();
		map.put(USER_EMAIL, mEtEmail.getText().toString());
		map.put(USER_PASS, mEtPass.getText().toString());
		activity.showMyAAAFragment(new LoginLargeFragment(), map);
    }

	/**
	 * Shows or hides the indeterminate progress indicator of the host activity.
	 */
	private void setActionBarProgress(boolean online) {
		if (online) {
			((MainLargeActivity)getActivity()).setSupportProgressBarIndeterminateVisibility(true);
		} else {
			((MainLargeActivity)getActivity()).setSupportProgressBarIndeterminateVisibility(false);
		}
	}
	

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes every item already in the menu before the superclass runs, so this screen shows
        // an empty menu.
        if (menu != null) {
            menu.clear();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

	@Override
	 public void onApiCallRespond(final ApiCall call, ResponseStatus responseStatus, final Response response) {
		// The handling body is given to runTaskCallback from TaskFragment rather than run directly
		// in the callback.
		runTaskCallback(new Runnable() {
			@Override
			public void run() {
				Lang lang = LangSingleton.getInstance().getLang();
				// Only registration answers are handled; finishRequest below still runs for any
				// call.
				if (call.getRequest().getClass().equals(UserRegisterRequest.class)) {
					if (response.isError()) {
						showErrorDialog();
						mIsSending = false;
						setActionBarProgress(false);
					}  else {
						UserRegisterResponse resp = (UserRegisterResponse)response;
						ApiStatus s = resp.getApiStatus();
					
						// Success 1 moves on to login; any other value re-enables sending and
						// shows an error.
						if (s.getSuccess() == 1) {
							userRegistered();
						} else {
							mIsSending = false;
							// Code 10 shows the server's own message; if that message is null no
							// dialog appears, although the spinner is still hidden below.
							if (s.getError().getCode() == 10) {
								if (s.getError().getMessage() != null) {
									if (lang != null) {
										showErrorDialog(lang.getError(), s.getError().getMessage());	
									} else {
										showErrorDialog(getString(R.string.global_toast_server_error_title), s.getError().getMessage());
									}
								} 
							} else {
								if (lang != null) {
									// Any other error code shows the generic server error text
									// under the localized or resource title.
									showErrorDialog(lang.getError(), getString(R.string.global_toast_server_error));
								} else {
									showErrorDialog(getString(R.string.global_toast_server_error_title), getString(R.string.global_toast_server_error));
								}
							}
						}
						// Runs after both the success and the unsuccessful branch, but not after
						// the isError branch, which hides the spinner itself.
						setActionBarProgress(false);
					}
				}
				 // Releases the call in the manager once it has been handled.
				 mRequestManager.finishRequest(call);
			}
		});
	}

    @Override
    public void onApiCallFail(final ApiCall call, ResponseStatus responseStatus, boolean parseError) {

        runTaskCallback(new Runnable() {
            @Override
            public void run() {
                // A failed call leaves no answer to inspect, so the form is simply re-enabled and
                // the generic error dialog shown.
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
		// With a retained instance this runs only when the fragment is finally destroyed, not on
		// rotation, so pending registrations are cancelled only then.
		mRequestManager.cancelAllRequests();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reports a screen view each time the fragment becomes visible.
		AutoApplication.getInstance().sendView(R.string.analytics_registration_view);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Hides the spinner when leaving the screen without touching mIsSending, so a request
		// still in flight keeps blocking new sends.
		setActionBarProgress(false);
	}
}
