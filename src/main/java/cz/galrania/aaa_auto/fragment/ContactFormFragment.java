/*
 * Shows a contact form with name, phone, email, message and a terms checkbox, and sends it as a
 * ContactMessageRequest through RequestManager. The fragment instance is retained, so its fields
 * and request manager outlive activity recreation, while setView rebinds views on each
 * onCreateView. A send tap passes validation in sendPressed, then sets mIsSending, shows the
 * action bar spinner and dispatches the request. The request result comes back through
 * onApiCallRespond or onApiCallFail, each wrapped in runTaskCallback. Success shows a toast and
 * removes this fragment; failure shows an error dialog and clears mIsSending so the user can send
 * again.
 */
package cz.galrania.aaa_auto.fragment;

import android.os.Bundle;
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
import cz.galrania.aaa_auto.activity.MainActivity;
import cz.galrania.aaa_auto.client.ApiCall;
import cz.galrania.aaa_auto.client.OnApiCallListener;
import cz.galrania.aaa_auto.client.RequestManager;
import cz.galrania.aaa_auto.client.ResponseStatus;
import cz.galrania.aaa_auto.client.request.ContactMessageRequest;
import cz.galrania.aaa_auto.client.response.ContactMessageResponse;
import cz.galrania.aaa_auto.client.response.Response;
import cz.galrania.aaa_auto.dialog.ConditionDialogFragment;
import cz.galrania.aaa_auto.entity.AAAMessage;
import cz.galrania.aaa_auto.entity.ApiStatus;
import cz.galrania.aaa_auto.entity.Lang;
import cz.galrania.aaa_auto.entity.LangSingleton;
import cz.galrania.aaa_auto.task.TaskFragment;
import cz.galrania.aaa_auto.utility.Preferences;
import cz.galrania.aaa_auto.utility.Util;
import cz.galrania.aaa_auto.widget.RobotoTextView;

/**
 * Listens for results of its own requests through OnApiCallListener, and is set as the target
 * fragment of the conditions dialog it opens.
 */
public class ContactFormFragment extends TaskFragment implements OnApiCallListener, ConditionDialogFragment.ConditionDialogListener {

    private EditText mEtMsg;
    private EditText mEtName;
    private EditText mEtPhone;
    private EditText mEtEmail;
    private View mRootView;

    /**
     * Created with the fragment and kept across activity recreation by the retained instance; each
     * call is handed back through finishRequest once handled.
     */
    private RequestManager mRequestManager = new RequestManager();
    private Preferences mSettings;
    private CheckBox mChbAgree;

    /**
     * Tag used both to find an already shown conditions dialog and to show the new one, so at most
     * one is found and replaced.
     */
    private final String DIALOG_CONDITIONS = "condtions";
    /**
     * Mirrors the checkbox state; it starts false, so the form cannot be sent until the box is
     * ticked.
     */
    private boolean mAgree = false;
    /**
     * Set just before a request is dispatched and cleared on error or failure; while true, taps on
     * the send button are ignored.
     */
    private boolean mIsSending;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, including mIsSending and mRequestManager, when the activity is
        // recreated; views are still rebuilt, so setView runs again.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_contact_form, container, false);
        // Needed for onCreateOptionsMenu to be called, which empties the menu for this screen.
        setHasOptionsMenu(true);
        setView();
        return mRootView;
    }

    /**
     * Must run after mRootView is inflated, because every lookup here goes through it.
     */
    private void setView() {
        mEtMsg = (EditText) mRootView.findViewById(R.id.etMessage);
        mEtName = (EditText) mRootView.findViewById(R.id.etName);
        mEtPhone = (EditText) mRootView.findViewById(R.id.etPhone);
        mEtEmail = (EditText) mRootView.findViewById(R.id.etEmail);
        mChbAgree = (CheckBox) mRootView.findViewById(R.id.chbAgree);
        Lang lang = LangSingleton.getInstance().getLang();

        // With no Lang loaded, the layout's own texts and hint stay in place.
        if (lang != null) {
            RobotoTextView tvName = (RobotoTextView) mRootView.findViewById(R.id.tvNameTitle);
            RobotoTextView tvPhone = (RobotoTextView) mRootView.findViewById(R.id.tvPhoneTitle);
            RobotoTextView tvEmail = (RobotoTextView) mRootView.findViewById(R.id.tvEmailTitle);
            RobotoTextView tvSend = (RobotoTextView) mRootView.findViewById(R.id.tvSend);

            mEtMsg.setHint(lang.getMessageTextPlaceholder());
            tvName.setText(lang.getMessageNamePlaceholderTitle());
            tvPhone.setText(lang.getMessageTelPlaceholderTitle());
            tvEmail.setText(lang.getMessageTelEmailPlaceholder());
            tvSend.setText(lang.getSendButton());

            RobotoTextView tvAgree = (RobotoTextView) mRootView.findViewById(R.id.tvAgree);
            RobotoTextView tvConditions = (RobotoTextView) mRootView.findViewById(R.id.tvConditions);
            tvAgree.setText(lang.getRegistrationConditionsTitle());
            tvConditions.setText(lang.getRegistrationReadConditionsTitle());
        }

        // Each field sends its analytics event only when it gains focus, not when it loses it.
        mEtName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    AutoApplication.getInstance().sendEvent(R.string.analytics_contacts_form_view_category, R.string.analytics_label_click_action, R.string.analytics_contacts_form_view_label_name_click);
                }
            }
        });
        mEtPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    AutoApplication.getInstance().sendEvent(R.string.analytics_contacts_form_view_category, R.string.analytics_label_click_action, R.string.analytics_contacts_form_view_label_phone_click);
                }
            }
        });
        mEtEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    AutoApplication.getInstance().sendEvent(R.string.analytics_contacts_form_view_category, R.string.analytics_label_click_action, R.string.analytics_contacts_form_view_label_email_click);
                }
            }
        });
        mEtMsg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    AutoApplication.getInstance().sendEvent(R.string.analytics_contacts_form_view_category, R.string.analytics_label_click_action, R.string.analytics_contacts_form_view_label_question_click);
                }
            }
        });

        // Stored values prefill the form; a stored null shows as an empty field.
        mSettings = new Preferences(getActivity());
        mEtName.setText(mSettings.getFormUserName() != null ? mSettings.getFormUserName() : "");
        mEtEmail.setText(mSettings.getFormUserEmail() != null ? mSettings.getFormUserEmail() : "");
        mEtPhone.setText(mSettings.getFormUserPhone() != null ? mSettings.getFormUserPhone() : "");

        RelativeLayout rlAgree = (RelativeLayout) mRootView.findViewById(R.id.rlAgree);
        RelativeLayout rlShowConditions = (RelativeLayout) mRootView.findViewById(R.id.rlCondition);

        // Tapping the row toggles the checkbox, which fires the checked-change listener below, so
        // row taps and box taps update mAgree the same way.
        rlAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChbAgree.setChecked(!mChbAgree.isChecked());
            }
        });

        // Sends an analytics event on every change, then syncs mAgree and colours the label blue
        // when ticked and gray when not.
        mChbAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
           @Override
           public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
               AutoApplication.getInstance().sendEvent(R.string.analytics_contacts_form_view_category, R.string.analytics_checkbox_click_action, R.string.analytics_contacts_form_view_label_agree_conditions_click);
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
                AutoApplication.getInstance().sendEvent(R.string.analytics_contacts_form_view_category, R.string.analytics_button_click_action, R.string.analytics_contacts_form_view_label_read_conditions_click);
                // Any earlier conditions dialog is removed in the same transaction that shows the
                // new one, so repeated taps do not stack dialogs; the back stack entry lets Back
                // close it.
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                Fragment prev = getFragmentManager().findFragmentByTag(DIALOG_CONDITIONS);
                if (prev != null) {
                    transaction.remove(prev);
                }
                transaction.addToBackStack(null);

                ConditionDialogFragment dialog = ConditionDialogFragment.newInstance();
                dialog.setTargetFragment(ContactFormFragment.this, 0);
                dialog.show(transaction, DIALOG_CONDITIONS);
            }
        });

        LinearLayout llSend = (LinearLayout) mRootView.findViewById(R.id.llSend);
        llSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics event is counted only for taps that actually start validation.
                if (!mIsSending) {
                    AutoApplication.getInstance().sendEvent(R.string.analytics_contacts_form_view_category, R.string.analytics_button_click_action, R.string.analytics_contacts_form_view_label_send_form_click);
                    sendPressed();
                }
            }
        });
    }

    /**
     * Does nothing when no view has focus, since there is then no window token to hide the
     * keyboard from.
     */
    private void hideKeybord() {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        View focus = getActivity().getCurrentFocus();
        if (focus != null)
            inputManager.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Checks run in a fixed order: name via Util.validateName, empty fields, email pattern, phone
     * length, then agreement; the first failing check shows a single toast and nothing is sent.
     */
    private void sendPressed() {
        String name = mEtName.getText().toString();

        if (!Util.validateName(name)) {
            Toast.makeText(getContext(), R.string.global_toast_name_cannot_have_numbers, Toast.LENGTH_LONG).show();
            return;
        }
        String phone = mEtPhone.getText().toString();
        String email = mEtEmail.getText().toString();
        String message = mEtMsg.getText().toString();
        Lang lang = LangSingleton.getInstance().getLang();

        // Only the first empty field is named, in order name, phone, email, message; for example
        // with name filled but phone and email empty the toast ends with the phone title. Without
        // a Lang the text ends at the colon.
        if (name.equals("") || phone.equals("") || email.equals("") || message.equals("")) {
            String messageN = getString(R.string.global_toast_fill_all) + ":";
            if (lang != null) {
                if (name.equals("")) {
                    messageN += lang.getFirstNameTitle();
                } else if (phone.equals("")) {
                    messageN += lang.getPhoneTitle();
                } else if (email.equals("")) {
                    messageN += lang.getEmailTitle();
                } else if (message.equals("")) {
                    messageN += lang.getMessageNameTitle();
                }
            }

            Toast.makeText(getActivity(), messageN, Toast.LENGTH_LONG).show();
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
        } else if (mAgree) {

            // Set before dispatching so that further send taps are ignored until a result arrives.
            mIsSending = true;

            setActionBarProgress(true);
            AAAMessage aaaMessage = new AAAMessage();
            aaaMessage.setUserName(name);
            aaaMessage.setPhone(phone);
            aaaMessage.setEmail(email);
            aaaMessage.setMessage(message);
            ContactMessageRequest request = new ContactMessageRequest(aaaMessage);
            mRequestManager.executeRequest(request, this);

            hideKeybord();

            // Form values are stored only when no user token is saved; each value is written when
            // absent or different, so afterwards the stored name, email and phone equal the ones
            // just sent.
            mSettings = new Preferences(getActivity());
            // This runs right after dispatch, so the values are stored even if the request later
            // fails.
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
    }

    /**
     * Casts the host to MainActivity, so this fragment only works inside that activity.
     */
    private void setActionBarProgress(boolean visible) {
        if (visible) {
            ((MainActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);
        } else {
            ((MainActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
        }
    }

    @Override
    public void onApiCallRespond(final ApiCall call, final ResponseStatus status, final Response response) {
        // Handling of the result is passed to runTaskCallback as a Runnable rather than run
        // directly in this callback.
        runTaskCallback(new Runnable() {
            @Override
            public void run() {
                // Only contact message requests are handled; any other call skips straight to
                // finishRequest, which runs for every call.
                if (call.getRequest().getClass().equals(ContactMessageRequest.class)) {
                    // An error response shows the dialog and re-enables sending and hides the
                    // spinner, without reading the API status.
                    if (response.isError()) {
                        showErrorDialog();
                        mIsSending = false;
                        setActionBarProgress(false);
                    } else {
                        ContactMessageResponse resp = (ContactMessageResponse) response;
                        ApiStatus s = resp.getApiStatus();
                        // Only a success value of exactly 1 counts as sent; any other value shows
                        // the error dialog and allows a resend.
                        if (s.getSuccess() == 1) {
                            // mIsSending stays true here, since the fragment is about to be
                            // removed.
                            MessageSended();
                        } else {
                            showErrorDialog();
                            mIsSending = false;
                        }

                        setActionBarProgress(false);
                    }
                }
                mRequestManager.finishRequest(call);
            }
        });
    }

    /**
     * Shows the confirmation, removes this fragment, then pops the back stack to return to the
     * previous screen.
     */
    private void MessageSended() {
        Toast.makeText(getActivity(), getString(R.string.contact_message_send), Toast.LENGTH_LONG).show();

        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onApiCallFail(final ApiCall call, final ResponseStatus status, final boolean parseFail) {
        runTaskCallback(new Runnable() {
            @Override
            public void run() {
                // Unlike onApiCallRespond, the spinner and mIsSending are reset for a failed call
                // of any request type.
                setActionBarProgress(false);
                mIsSending = false;
                if (call.getRequest().getClass().equals(ContactMessageRequest.class)) {
                    // The failed request is added to the inherited mFailedRequest collection
                    // before the error dialog is shown.
                    mFailedRequest.add(call.getRequest());
                    showErrorDialog();
                }
                mRequestManager.finishRequest(call);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes any items already in the menu, so none of them are shown while this form is
        // displayed.
        if (menu != null) {
            menu.clear();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sends a screen view event on every start, including returns to this screen.
        AutoApplication.getInstance().sendView(R.string.analytics_contacts_form_view);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the spinner when the screen stops, even if a request is still pending; mIsSending
        // is left as it is.
        setActionBarProgress(false);
    }
}
