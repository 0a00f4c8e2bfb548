/*
 * Tablet-layout twin of the phone reset screen: an email field and send control validate the
 * address, send a UserForgotRequest through this fragment's RequestManager and show the spinner on
 * MainLargeActivity. mIsSending blocks repeat taps until an error or failure answer clears it.
 * Answers reach onApiCallRespond or onApiCallFail through runTaskCallback; success shows a toast
 * and asks the activity to show a new LoginLargeFragment instead of popping the back stack. The
 * instance is retained, and onDestroy cancels outstanding calls.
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
import android.widget.Toast;

import cz.galrania.aaa_auto.AutoApplication;
import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.activity.MainLargeActivity;
import cz.galrania.aaa_auto.client.ApiCall;
import cz.galrania.aaa_auto.client.OnApiCallListener;
import cz.galrania.aaa_auto.client.RequestManager;
import cz.galrania.aaa_auto.client.ResponseStatus;
import cz.galrania.aaa_auto.client.request.UserForgotRequest;
import cz.galrania.aaa_auto.client.response.Response;
import cz.galrania.aaa_auto.client.response.UserForgotResponse;
import cz.galrania.aaa_auto.entity.ApiStatus;
import cz.galrania.aaa_auto.entity.Lang;
import cz.galrania.aaa_auto.entity.LangSingleton;
import cz.galrania.aaa_auto.entity.Reset;
import cz.galrania.aaa_auto.task.TaskFragment;

import java.util.regex.Pattern;

public class ResetLargeFragment extends TaskFragment implements OnApiCallListener {

    /**
     * Inflated from the large reset layout in onCreateView; setView and resClicked depend on it
     * being set first.
     */
    private View mRootView;
    /**
     * Blocks the send control while a request is outstanding; cleared only on error or failure,
     * not on success.
     */
    private boolean mIsSending;
    /**
     * Owned by this retained instance, so in-flight calls survive view recreation until onDestroy
     * cancels them.
     */
    private RequestManager mRequestManager = new RequestManager();

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setRetainInstance( true );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        mRootView = inflater.inflate( R.layout.fragment_reset_large, container, false );
        // Enables onCreateOptionsMenu, which empties the menu for this screen.
        setHasOptionsMenu( true );
        setView();
        return mRootView;
    }

    private void setView() {
        EditText etEmail = ( EditText ) mRootView.findViewById( R.id.etEmail );
        // Logs analytics on gaining focus only.
        etEmail.setOnFocusChangeListener( new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange( View v, boolean hasFocus ) {
                if ( hasFocus ) {
                    AutoApplication.getInstance().sendEvent( R.string.analytics_forgot_pswd_view_category,
                            R.string.analytics_input_click_action, R.string.analytics_forgot_pswd_view_label_email_click );

                }
            }
        } );

        LinearLayout llReset = ( LinearLayout ) mRootView.findViewById( R.id.llSend );
        llReset.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick( View v ) {
                // Guard so repeated taps during a request neither resend nor log again.
                if ( !mIsSending ) {
                    AutoApplication.getInstance().sendEvent( R.string.analytics_forgot_pswd_view_category,
                            R.string.analytics_topbar_button_click_action, R.string.analytics_forgot_pswd_view_label_reset_click );
                    resClicked();
                }
            }
        } );
    }

    /**
     * Hides the soft keyboard using the focused view's window token; does nothing when no view has
     * focus.
     */
    private void hideKeybord() {
        InputMethodManager inputManager = ( InputMethodManager ) getActivity().getSystemService( Context.INPUT_METHOD_SERVICE );
        View focus = getActivity().getCurrentFocus();
        if (focus != null)
            inputManager.hideSoftInputFromWindow( focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
    }

    /**
     * Validates the current field text with Patterns.EMAIL_ADDRESS; on a match it sends, otherwise
     * it only toasts and leaves the state unchanged.
     */
    private void resClicked() {
        Lang lang = LangSingleton.getInstance().getLang();
        EditText etEmail = ( EditText ) mRootView.findViewById( R.id.etEmail );
        String email = etEmail.getText().toString();
        Pattern pattern = Patterns.EMAIL_ADDRESS;
        if ( pattern.matcher( email ).matches() ) {
            // Set ahead of executeRequest so a tap before the answer is already ignored.
            mIsSending = true;
            Reset params = new Reset( email );
            setActionBarProgress( true );
            UserForgotRequest request = new UserForgotRequest( params );
            mRequestManager.executeRequest( request, this );
            // Hidden only on the valid path, so the keyboard stays up when the address needs
            // correcting.
            hideKeybord();
        } else {
            // Prefers loaded localized text, falling back to the bundled resource when
            // LangSingleton has none.
            if ( lang != null ) {
                Toast.makeText( getActivity(), lang.getEmailNotValid(), Toast.LENGTH_LONG ).show();
            } else {
                Toast.makeText( getActivity(), getString( R.string.global_toast_email_not_valid ), Toast.LENGTH_LONG ).show();
            }
        }
    }

    /**
     * On success the activity swaps in a fresh LoginLargeFragment, so the user lands on login
     * rather than on the previous back-stack entry.
     */
    private void passReseted() {
        Toast.makeText( getActivity(), getString( R.string.reset_success ), Toast.LENGTH_LONG ).show();
        // Requires MainLargeActivity as host; the cast is unconditional.
        MainLargeActivity activity = ( MainLargeActivity ) getActivity();
        activity.showMyAAAFragment( new LoginLargeFragment(), null );
    };

    private void setActionBarProgress( boolean visible ) {
        // Same unconditional MainLargeActivity cast; the spinner is the activity's indeterminate
        // progress indicator.
        if ( visible ) {
            ( ( MainLargeActivity ) getActivity() ).setSupportProgressBarIndeterminateVisibility( true );
        } else {
            ( ( MainLargeActivity ) getActivity() ).setSupportProgressBarIndeterminateVisibility( false );
        }
    }

    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater ) {
        // Removes all existing items so this screen shows an empty menu.
        if ( menu != null )
            menu.clear();
        super.onCreateOptionsMenu( menu, inflater );
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        return super.onOptionsItemSelected( item );
    }

    @Override
    public void onApiCallRespond( final ApiCall call, ResponseStatus status, final Response response ) {
        runTaskCallback( new Runnable() {

            @Override
            public void run() {
                Lang lang = LangSingleton.getInstance().getLang();
                // Ignores answers to any other request type except for finishing the call.
                if ( call.getRequest().getClass().equals( UserForgotRequest.class ) ) {

                    // A response flagged as an error skips the ApiStatus checks entirely.
                    if ( response.isError() ) {
                        showErrorDialog();
                        mIsSending = false;
                        setActionBarProgress( false );

                    } else {
                        UserForgotResponse resp = ( UserForgotResponse ) response;
                        ApiStatus apiStatus = resp.getApiStatus();
                        // success == 1 is the only value treated as a completed reset.
                        if ( apiStatus.getSuccess() == 1 ) {
                            passReseted();
                        } else {
                            mIsSending = false;
                            // Code 11 shows the server's message; a null message shows nothing,
                            // while other codes show the generic server error text.
                            if ( apiStatus.getError().getCode() == 11 ) {
                                if ( apiStatus.getError().getMessage() != null ) {
                                    if ( lang != null ) {
                                        showErrorDialog( lang.getError(), apiStatus.getError().getMessage() );
                                    } else {
                                        showErrorDialog( getString( R.string.global_toast_server_error_title ), apiStatus.getError().getMessage() );
                                    }
                                }
                            } else {
                                if ( lang != null ) {
                                    showErrorDialog( lang.getError(), getString( R.string.global_toast_server_error ) );
                                } else {
                                    showErrorDialog( getString( R.string.global_toast_server_error_title ),
                                            getString( R.string.global_toast_server_error ) );

                                }
                            }
                        }
                        // Stops the spinner after both success and API-error outcomes.
                        setActionBarProgress( false );
                    }
                }
                // Every answer is handed back to the manager, whatever its request type.
                mRequestManager.finishRequest( call );

            }
        } );
    }

    /**
     * Network or parse failures re-enable sending, stop the spinner and show a generic error
     * dialog.
     */
    @Override
    public void onApiCallFail( final ApiCall call, ResponseStatus status, boolean parseFail ) {

        runTaskCallback( new Runnable() {

            @Override
            public void run() {
                mIsSending = false;
                setActionBarProgress( false );
                showErrorDialog();
                mRequestManager.finishRequest( call );

            }
        } );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending calls once the fragment is destroyed, so no answer targets it
        // afterwards.
        mRequestManager.cancelAllRequests();
    }

    @Override
    public void onStart() {
        super.onStart();
        AutoApplication.getInstance().sendView( R.string.analytics_forgot_pswd_view );
    }

    @Override
    public void onStop() {
        super.onStop();
        // Spinner is hidden on stop, but mIsSending keeps its value.
        setActionBarProgress( false );
    }

}
