/*
 * Shows and sends a booking form for one car. The car comes as a serialized extra on the host
 * activity's intent, the labels come from LangSingleton and the name, email and phone are
 * prefilled from Preferences. When the user taps send, sendPressed validates the input, builds a
 * BookCar and passes a CarBookRequest to mRequestManager with this fragment as the listener. The
 * API callbacks then either finish the activity or show an error and clear mIsSending.
 * onCreateView must call getCarDetail, fillUserInfo and initOffersAgreement in that order, because
 * each uses fields the one before it assigns.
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
import cz.galrania.aaa_auto.activity.BookCarLargeActivity;
import cz.galrania.aaa_auto.client.ApiCall;
import cz.galrania.aaa_auto.client.OnApiCallListener;
import cz.galrania.aaa_auto.client.RequestManager;
import cz.galrania.aaa_auto.client.ResponseStatus;
import cz.galrania.aaa_auto.client.request.CarBookRequest;
import cz.galrania.aaa_auto.client.response.CarBookResponse;
import cz.galrania.aaa_auto.client.response.Response;
import cz.galrania.aaa_auto.dialog.BookConditionLargeDialogFragment;
import cz.galrania.aaa_auto.entity.ApiStatus;
import cz.galrania.aaa_auto.entity.BookCar;
import cz.galrania.aaa_auto.entity.Lang;
import cz.galrania.aaa_auto.entity.LangSingleton;
import cz.galrania.aaa_auto.entity.SearchResultParams;
import cz.galrania.aaa_auto.task.TaskFragment;
import cz.galrania.aaa_auto.utility.Preferences;
import cz.galrania.aaa_auto.utility.Util;

import java.util.regex.Pattern;

public class BookCarLargeFragment extends TaskFragment implements OnApiCallListener, BookConditionLargeDialogFragment.BookConditionLargeDialogListener{

	private View mRootView;

	private EditText mEtName;
	private EditText mEtPhone;
	private EditText mEtEmail;
	private TextView mTvMsg;
	private CheckBox mChbAgree;
	
	private BookCar mParams;
	private SearchResultParams mCarDetail;

	/**
	 * Guards against sending twice. It is set just before the request is sent and cleared on any
	 * error or failure, and it stays true after a success because the activity then finishes.
	 */
	private boolean mIsSending;
	private Preferences mSettings;
	/**
	 * Fragment tag for the conditions dialog, used both to find an earlier instance and to show
	 * the new one.
	 */
	private final String DIALOG_CONDITIONS = "condtions";

    /**
     * Api call manager handles api requests.
     */
    private RequestManager mRequestManager = new RequestManager();
    /**
     * Mirrors chbAgree through its change listener; sendPressed refuses to send while this is
     * false.
     */
    private boolean mAgree = false;
	/**
	 * Intent extra key under which the host activity carries the SearchResultParams of the car
	 * being booked.
	 */
	private final String CAR_DETAIL = "car_detail";
	private CheckBox mChbMarketing;
	/**
	 * Mirrors chbMarketing and is sent to the server as 1 or 0 in the BookCar parameters.
	 */
	private boolean mMarketingAgree = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance, with its RequestManager and mIsSending, across configuration
		// changes such as rotation, while onCreateView inflates the views again each time.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
						   Bundle savedInstanceState) {

		mRootView = inflater.inflate(R.layout.fragment_book_large, container, false);
		
		setHasOptionsMenu(true);
		// mCarDetail must be set before fillUserInfo, which reads its brand and model for the
		// header.
		getCarDetail();
		fillUserInfo();
		initOffersAgreement();

		return mRootView;
	}

	private void getCarDetail() {
    	// Reads the extra stored under CAR_DETAIL from the host activity's intent; the cast
    	// requires that the extra is a SearchResultParams.
    	mCarDetail = (SearchResultParams) getActivity().getIntent().getSerializableExtra(CAR_DETAIL);
	}

	private void fillUserInfo(){
		Lang lang = LangSingleton.getInstance().getLang();
		if(lang != null){
			TextView tvSendTitle = (TextView) mRootView.findViewById(R.id.tvSendTitle);
			TextView tvNameTitle = (TextView)mRootView.findViewById(R.id.tvNameTitle);
			TextView tvPhoneTitle = (TextView)mRootView.findViewById(R.id.tvPhoneTitle);
			TextView tvEmailTitle = (TextView)mRootView.findViewById(R.id.tvEmailTitle);
            TextView tvAgreeTitle = (TextView)mRootView.findViewById(R.id.tvAgree);
            TextView tvConditionTitle = (TextView)mRootView.findViewById(R.id.tvConditionTitle);

			// Each label gets a localized text only when LangSingleton supplies one; otherwise it
			// keeps the text from the layout.
			if(lang.getSendButton() != null)
				tvSendTitle.setText(lang.getSendButton());
			if(lang.getFirstNameTitle() != null)
				tvNameTitle.setText(lang.getFirstNameTitle());
			if(lang.getPhoneTitle() != null)
				tvPhoneTitle.setText(lang.getPhoneTitle());
			if(lang.getEmailTitle() != null)
				tvEmailTitle.setText(lang.getEmailTitle());
			if(lang.getmGdprAgreement() != null)
                tvAgreeTitle.setText(lang.getmGdprAgreement());
            if(lang.getRegistrationReadConditionsTitle() != null)
				tvConditionTitle.setText(lang.getRegistrationReadConditionsTitle());

			TextView tvBookTitle = (TextView) mRootView.findViewById(R.id.tvBookTitle);
			tvBookTitle.setText(lang.getBookTitleLarge());

		}

		mTvMsg = (TextView) mRootView.findViewById(R.id.eTxtHeader);

		this.mEtName = (EditText) mRootView.findViewById(R.id.etName);

		this.mEtPhone = (EditText) mRootView.findViewById(R.id.etPhone);
		this.mEtEmail = (EditText) mRootView.findViewById(R.id.etEmail);
		this.mChbAgree = (CheckBox) mRootView.findViewById(R.id.chbAgree);
		// Analytics part

		mEtName.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					AutoApplication.getInstance().sendEvent(R.string.analytics_book_car_view_category, R.string.analytics_label_click_action, R.string.analytics_book_car_view_label_name_click);
				}
			}
		});

		mEtEmail.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					AutoApplication.getInstance().sendEvent(R.string.analytics_book_car_view_category, R.string.analytics_label_click_action, R.string.analytics_book_car_view_label_email_click);
				}
			}
		});

		mEtPhone.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					AutoApplication.getInstance().sendEvent(R.string.analytics_book_car_view_category, R.string.analytics_label_click_action, R.string.analytics_book_car_view_label_phone_click);
				}
			}
		});

		// The header text built from brand and model, for example "Octavia" from brand "Skoda" and
		// model "Octavia", is also sent as the booking message in sendPressed.
		this.mTvMsg.setText(getString(R.string.calc_send_header, mCarDetail.getBrand() + " " + mCarDetail.getModel()));

		mSettings = new Preferences(getActivity());
		// Prefills the form with the values sendPressed saved after an earlier send; a null stored
		// value becomes an empty field.
		mEtName.setText(mSettings.getFormUserName() != null ? mSettings.getFormUserName() : "");  
		mEtEmail.setText(mSettings.getFormUserEmail() != null ? mSettings.getFormUserEmail() : "");
		mEtPhone.setText(mSettings.getFormUserPhone() != null ? mSettings.getFormUserPhone() : "");

		ConstraintLayout rlAgree  = (ConstraintLayout) mRootView.findViewById(R.id.rlAgree);
        ConstraintLayout rlMarketing  = (ConstraintLayout) mRootView.findViewById(R.id.rlMarketing);
		RelativeLayout rlShowConditions = (RelativeLayout) mRootView.findViewById(R.id.rlCondition);

		// Tapping anywhere on the row toggles the checkbox, which fires the change listener below
		// and so updates mAgree.
		rlAgree.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mChbAgree.setChecked(!mChbAgree.isChecked());
			}
		});

        rlMarketing.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // mChbMarketing is assigned later in initOffersAgreement; this runs only on a
                // click, after onCreateView has returned.
                mChbMarketing.setChecked(!mChbMarketing.isChecked());
            }
        });

        mChbAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {

                AutoApplication.getInstance().sendEvent(R.string.analytics_book_car_view_category, R.string.analytics_checkbox_click_action, R.string.analytics_book_car_view_label_agree_conditions_click);

                TextView tvAgree = (TextView) mRootView.findViewById(R.id.tvAgree);
                // The agreement label turns blue when checked and gray when unchecked, so the
                // color always matches mAgree.
                if(isChecked){
                    mAgree = true;
                    tvAgree.setTextColor(getResources().getColor(R.color.new_repurchase_text_blue));
                }else{
                    mAgree = false;
                    tvAgree.setTextColor(getResources().getColor(R.color.new_repurchase_text_gray));
                }
            }
        });

		rlShowConditions.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				AutoApplication.getInstance().sendEvent(R.string.analytics_book_car_view_category, R.string.analytics_button_click_action, R.string.analytics_book_car_view_label_read_conditions_click);

				FragmentTransaction ft = getFragmentManager().beginTransaction();

				// An earlier conditions dialog with the same tag is removed in the same
				// transaction, so two never stack; addToBackStack lets the back button close the
				// dialog.
				Fragment prev = getFragmentManager().findFragmentByTag(DIALOG_CONDITIONS);
				if (prev != null) {
					ft.remove(prev);
				}
				ft.addToBackStack(null);

				BookConditionLargeDialogFragment dialogFragment = BookConditionLargeDialogFragment.newInstance();

				// Setting the target fragment lets the dialog reach this fragment through
				// getTargetFragment.
				dialogFragment.setTargetFragment(BookCarLargeFragment.this, 0);
				dialogFragment.show(ft, DIALOG_CONDITIONS);
			}
		});

		LinearLayout llSend = (LinearLayout) mRootView.findViewById(R.id.llSend);
		llSend.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {

				// Taps are ignored while a booking request is in progress, so the same booking is
				// not sent twice.
				if(!mIsSending){
					AutoApplication.getInstance().sendEvent(R.string.analytics_calc_book_view_category, R.string.analytics_button_click_action, R.string.analytics_book_car_view_label_send_click);

					sendPressed();
				}
			}
		});
	}
	
	private void hideKeybord(){
		InputMethodManager inputManager = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 

		// The keyboard is hidden only when some view in the activity has focus, because its window
		// token is needed.
		View focus = getActivity().getCurrentFocus();
		if (focus != null)
			inputManager.hideSoftInputFromWindow(focus.getWindowToken(), 
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Validates the values when user presses send button.
	 */
	private void sendPressed(){
		// The checks run in a fixed order: name format through Util.validateName, then all three
		// fields non-empty, then email pattern, then phone length, then agreement. Only the first
		// failure shows a toast, and only a full pass sends.
		String name = mEtName.getText().toString();
		if(!Util.validateName(name))
		{
			Toast.makeText(getContext(), R.string.global_toast_name_cannot_have_numbers, Toast.LENGTH_LONG).show();
		}
		else {
			String phone = mEtPhone.getText().toString();
			String email = mEtEmail.getText().toString();
			Lang lang = LangSingleton.getInstance().getLang();

			if (name.equals("") || phone.equals("") || email.equals("")) {
				String message = getString(R.string.global_toast_fill_all) + ":";

				if (lang != null) {
					// Only the first empty field in order name, phone, email is named. For
					// example, with both name and phone empty the toast names only the first-name
					// title. With no Lang the message ends at the colon.
					if (name.equals("")) {
						message = message + lang.getFirstNameTitle();
					} else if (phone.equals("")) {
						message = message + lang.getPhoneTitle();
					} else if (email.equals("")) {
						message = message + lang.getEmailTitle();
					}
				}

				Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
			} else {
				// validate email
				Pattern emailPattern = Patterns.EMAIL_ADDRESS;
				// Email is matched against the platform's Patterns.EMAIL_ADDRESS. Phone is checked
				// only by character count, from 9 to 13 inclusive, counting spaces and a plus
				// sign: "+420123456789" has 13 characters and passes, while "12345678" has 8 and
				// fails.
				if (emailPattern.matcher(mEtEmail.getText().toString()).matches()) {
					// telephone
					if (mEtPhone.getText().toString().length() >= 9 && mEtPhone.getText().toString().length() <= 13) {

						if (mAgree) {
							// Set before the request is sent, so a second tap during the network
							// call does nothing.
							mIsSending = true;
							int temp;
                            if(mMarketingAgree) temp = 1; else temp = 0;
							// The car ID string is parsed with Integer.parseInt, which throws
							// NumberFormatException on a non-numeric ID. The header text from
							// mTvMsg becomes the booking message.
							mParams = new BookCar(Integer.parseInt(mCarDetail.getCarID()), name, phone, email, mTvMsg.getText().toString(), temp , 1);

							sendBook();
							hideKeybord();

							mSettings = new Preferences(getActivity());
							// Form values are remembered only when Preferences holds no user
							// token. Each field is written when nothing is stored yet or the
							// stored value differs from the one just sent.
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
					} else { // telephone not valid
						if (lang != null)
							Toast.makeText(getActivity(), lang.getPhoneNotValid(), Toast.LENGTH_LONG).show();
						else
							Toast.makeText(getActivity(), getString(R.string.global_toast_phone_not_valid), Toast.LENGTH_LONG).show();
					}
				} else { // email not valid
					if (lang != null)
						Toast.makeText(getActivity(), lang.getEmailNotValid(), Toast.LENGTH_LONG).show();
					else
						Toast.makeText(getActivity(), getString(R.string.global_toast_email_not_valid), Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	/**
	 * Puts new book car request to the queue and shows progress.
	 */
	private void sendBook() {
		// The spinner is shown before the request, and the response and failure callbacks hide it
		// again.
		setActionBarProgress(true);

		CarBookRequest request = new CarBookRequest(this.mParams);
		// The result comes back through onApiCallRespond or onApiCallFail on this fragment, which
		// is passed as the listener.
		this.mRequestManager.executeRequest(request, this);
	}
	
	/**
	 * Shows toast and closes the screen when the book was sent.
	 */
	private void bookSended() {
		Toast.makeText(getActivity(), getString(R.string.calc_sended) , Toast.LENGTH_LONG).show();
		// Finishing the activity closes the screen, which is why mIsSending is not reset on
		// success.
		getActivity().finish();
	}
	
	/**
	 * Shows or hides progress spinner in the action bar.
	 * 
	 * @param visible whether the spinner is shown
	 */
	private void setActionBarProgress(boolean visible) {

		// The host activity is cast to BookCarLargeActivity, so this fragment works only inside
		// that activity.
		if (visible == true) {
			((BookCarLargeActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);

		}
		else {
			((BookCarLargeActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);


		}
	}

	private void initOffersAgreement(){
		LangSingleton langSingleton = LangSingleton.getInstance();

        // mChbAgree was assigned in fillUserInfo, so this method must run after it. Agreement
        // starts unchecked each time the view is created.
        mChbAgree.setChecked(false);
        mChbMarketing = (CheckBox) mRootView.findViewById(R.id.chbMarketing);
        TextView mTxtMarketing = (TextView) mRootView.findViewById(R.id.tvMarketing);

		if (langSingleton.getLang() != null) {
			mTxtMarketing.setText(langSingleton.getLang().getmGdprAgreementMarketing());
		}

        // The initial marketing state comes from stored preferences; the change listener below is
        // not yet attached, so no analytics event fires for it and mMarketingAgree is set here.
        mChbMarketing.setChecked(getMarketing());
        mMarketingAgree = mChbMarketing.isChecked();
        mChbMarketing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChbMarketing.setChecked(mChbMarketing.isChecked());
            }
        });

        mChbMarketing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AutoApplication.getInstance().sendEvent(R.string.analytics_book_car_view_category, R.string.analytics_checkbox_click_action, R.string.analytics_book_car_view_label_agree_conditions_click);
                // Keeps mMarketingAgree in step with the checkbox. The new value is not written
                // back to Preferences here.
                mMarketingAgree = isChecked;

            }
        });
	}

    private boolean getMarketing(){
        // The stored marketing agreement, read through the application context, gives the checkbox
        // its first state.
        Preferences mPref = new Preferences(getActivity().getApplicationContext());
        return mPref.getMarketingAgreement();
    }
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if(menu != null){
			// Clears every item already in the menu, so this screen shows no options menu entries.
			menu.clear();
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

    @Override
    public void onApiCallRespond(final ApiCall call, ResponseStatus status,
                                 final Response response) {
        // All handling runs inside TaskFragment's runTaskCallback rather than straight in the
        // callback.
        runTaskCallback(new Runnable() {
            @Override
            public void run() {
                // Only responses to CarBookRequest change the UI; the call is still finished
                // afterwards whatever its type.
                if (call.getRequest().getClass().equals(CarBookRequest.class)) {
                    if (response.isError()) {

                    	showErrorDialog();
                    	mIsSending = false;
                    	setActionBarProgress(false);

                    } else {
                        CarBookResponse resp = (CarBookResponse) response;
                        ApiStatus s = resp.getApiStatus();
                        // Only a success value of exactly 1 counts as booked. Any other value
                        // shows the error dialog and re-enables sending.
                        if(s.getSuccess() == 1) {
                        	bookSended();
                        }else {
                        	showErrorDialog();
                        	mIsSending = false;
                        }
                        setActionBarProgress(false);

                    }
                }
                // Every call is released from the request manager once it has been handled,
                // whatever the outcome.
                mRequestManager.finishRequest(call);
            }
        });

    }

    @Override
    public void onApiCallFail(final ApiCall call, ResponseStatus status,
                              final boolean parseFail) {
        runTaskCallback(new Runnable() {

            @Override
            public void run() {

                // Reset before the request-type check, so any failure re-enables sending and hides
                // the spinner.
                mIsSending = false;
                setActionBarProgress(false);
            	
                if (call.getRequest().getClass().equals(CarBookRequest.class)) {
                    // If the task fails, remember the request and show the error dialog.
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
		// A screen-view analytics event is sent on every start, including a return from the
		// conditions dialog or from the background.
		AutoApplication.getInstance().sendView(R.string.analytics_book_car_view);
	}


	@Override
	public void onStop() {
		super.onStop();
		// Hides the spinner when the screen stops, so it is not left showing; it is not shown
		// again on return, even if a request is still pending.
		setActionBarProgress(false);
    }
}
