/*
 * Shows an email field and a send control for requesting a password reset, and drives one
 * UserForgotRequest from input to result. A tap on the send control checks the text against
 * Android's email pattern, sets mIsSending, starts the action bar spinner and sends the request
 * through this fragment's own RequestManager. The answer comes back through onApiCallRespond or
 * onApiCallFail, each wrapped in runTaskCallback, which clear the busy state and show a dialog or,
 * on success, leave the screen. The fragment instance is retained across configuration changes, so
 * the manager and flag live as long as the fragment and pending calls are cancelled only in
 * onDestroy.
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
import cz.galrania.aaa_auto.activity.MainActivity;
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

public class ResetFragment extends TaskFragment implements OnApiCallListener {

    /**
     * Inflated in onCreateView; setView and resClicked look views up under it, so they may only
     * run after inflation.
     */
    private View mRootView;
    /**
     * True from the moment a valid address is sent until an error or failure answer arrives; on
     * success it stays true while the fragment is removed.
     */
    private boolean mIsSending;
    /**
     * One manager per fragment instance; because the instance is retained, pending calls outlive
     * view recreation.
     */
    private RequestManager mRequestManager = new RequestManager();

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setRetainInstance( true );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        mRootView = inflater.inflate( R.layout.fragment_reset, container, false );
        // Needed for onCreateOptionsMenu to be called at all, which is where the menu gets
        // cleared.
        setHasOptionsMenu( true );
        setView();
        return mRootView;
    }

    private void setView() {
        EditText etEmail = ( EditText ) mRootView.findViewById( R.id.etEmail );
        // Logs an analytics event only when the field gains focus, not when it loses it.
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
                // Ignores taps while a request is in flight, so a double tap sends one request and
                // logs one event.
                if ( !mIsSending ) {
                    AutoApplication.getInstance().sendEvent( R.string.analytics_forgot_pswd_view_category,
                            R.string.analytics_topbar_button_click_action, R.string.analytics_forgot_pswd_view_label_reset_click );
                    resClicked();
                }
            }
        } );
    }

    /**
     * Uses the window token of whatever view the activity currently has focused; if nothing has
     * focus the keyboard is left alone.
     */
    private void hideKeybord() {
        InputMethodManager inputManager = ( InputMethodManager ) getActivity().getSystemService( Context.INPUT_METHOD_SERVICE );
        View focus = getActivity().getCurrentFocus();
        if (focus != null)
            inputManager.hideSoftInputFromWindow( focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
    }

    /**
     * Reads the field fresh on every tap; text such as one with no @ sign fails the pattern and
     * only a toast is shown, with no request and no state change.
     */
    private void resClicked() {
        Lang lang = LangSingleton.getInstance().getLang();
        EditText etEmail = ( EditText ) mRootView.findViewById( R.id.etEmail );
        String email = etEmail.getText().toString();
        Pattern pattern = Patterns.EMAIL_ADDRESS;
        if ( pattern.matcher( email ).matches() ) {
            // Set before executeRequest so any tap arriving before the answer is already blocked.
            mIsSending = true;
            Reset params = new Reset( email );
            setActionBarProgress( true );
            UserForgotRequest request = new UserForgotRequest( params );
            mRequestManager.executeRequest( request, this );
            // Hidden only after validation passes, so on invalid input the keyboard stays up for
            // correction.
            hideKeybord();
        } else {
            // Localized text from LangSingleton is used when it is loaded, otherwise the bundled
            // string resource; the response handler uses the same fallback.
            if ( lang != null ) {
                Toast.makeText( getActivity(), lang.getEmailNotValid(), Toast.LENGTH_LONG ).show();
            } else {
                Toast.makeText( getActivity(), getString( R.string.global_toast_email_not_valid ), Toast.LENGTH_LONG ).show();
            }
        }
    }

    /**
     * Shows the success toast, removes this fragment and pops the back stack so the previous
     * screen returns.
     */
    private void passReseted() {
        Toast.makeText( getActivity(), getString( R.string.reset_success ), Toast.LENGTH_LONG ).show();
        getActivity().getSupportFragmentManager().beginTransaction().remove( this ).commit();
        getActivity().getSupportFragmentManager().popBackStack();
    };

    private void setActionBarProgress( boolean visible ) {
        // Requires the host activity to be MainActivity, since the cast is unconditional.
        if ( visible ) {
            ( ( MainActivity ) getActivity() ).setSupportProgressBarIndeterminateVisibility( true );
        } else {
            ( ( MainActivity ) getActivity() ).setSupportProgressBarIndeterminateVisibility( false );
        }
    }

    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater ) {
        // Clears all items already in the menu so none show while this screen is up.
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
                // Only answers to a UserForgotRequest are acted on; any other call goes straight
                // to finishRequest.
                if ( call.getRequest().getClass().equals( UserForgotRequest.class ) ) {

                    // An error response never reaches the ApiStatus checks; a generic dialog is
                    // shown and the busy state is reset.
                    if ( response.isError() ) {
                        showErrorDialog();
                        mIsSending = false;
                        setActionBarProgress( false );

                    } else {
                        UserForgotResponse resp = ( UserForgotResponse ) response;
                        ApiStatus apiStatus = resp.getApiStatus();
                        // Only success == 1 counts as a reset; any other value takes the error
                        // path.
                        if ( apiStatus.getSuccess() == 1 ) {
                            passReseted();
                        } else {
                            mIsSending = false;
                            // For code 11 the server's own message is shown; if that message is
                            // null no dialog appears, though the spinner still stops and sending
                            // is re-enabled.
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
                        // Runs for both success and API-error outcomes, after passReseted on
                        // success.
                        setActionBarProgress( false );
                    }
                }
                // Called for every answer regardless of request type, so the manager is told each
                // call is done.
                mRequestManager.finishRequest( call );

            }
        } );
    }

    /**
     * Covers calls that never produced a usable response (including parse failures); state is
     * reset and a generic error dialog shown.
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
        // Cancels anything still pending so no callback arrives for a destroyed fragment.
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
        // Turns the spinner off when the screen stops, even if a request is still running;
        // mIsSending is left as is.
        setActionBarProgress( false );
    }

}
