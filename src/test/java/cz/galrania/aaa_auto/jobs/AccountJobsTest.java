/*
 * Runs the account screens end to end under Robolectric. Each test starts from StartPathTest's
 * first-run path, then drives the hub by tapping rows, typing into fields and waiting on the main
 * looper for server answers. Each scenario is one private method taking the main activity, called
 * once by a phone test and once by an xlarge landscape tablet test. mLarge, set by tablet, makes
 * ui map a phone class to its Large sibling and makes await look in the second container. Tests
 * that work offline point the default ProxySelector at port 9 on the local host, and tearDown
 * always restores the original.
 */
package cz.galrania.aaa_auto.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.Ui;
import cz.galrania.aaa_auto.activity.MainActivity;
import cz.galrania.aaa_auto.activity.MainLargeActivity;
import cz.galrania.aaa_auto.activity.StartPathTest;
import cz.galrania.aaa_auto.activity.WalkthroughActivity;
import cz.galrania.aaa_auto.client.ApiCalls;
import cz.galrania.aaa_auto.client.request.Request;
import cz.galrania.aaa_auto.client.request.UserLoginRequest;
import cz.galrania.aaa_auto.client.request.UserRegisterRequest;
import cz.galrania.aaa_auto.client.request.UserRequest;
import cz.galrania.aaa_auto.client.response.UserLoginResponse;
import cz.galrania.aaa_auto.client.response.UserResponse;
import cz.galrania.aaa_auto.dialog.ItemsDialogFragment;
import cz.galrania.aaa_auto.entity.ActionDb;
import cz.galrania.aaa_auto.entity.Car;
import cz.galrania.aaa_auto.entity.Lang;
import cz.galrania.aaa_auto.entity.LangSingleton;
import cz.galrania.aaa_auto.entity.Message;
import cz.galrania.aaa_auto.entity.ShopDb;
import cz.galrania.aaa_auto.entity.User;
import cz.galrania.aaa_auto.entity.UserLogin;
import cz.galrania.aaa_auto.fragment.LoginFragment;
import cz.galrania.aaa_auto.fragment.MessagesFragment;
import cz.galrania.aaa_auto.fragment.MyAAAFragment;
import cz.galrania.aaa_auto.fragment.ProfileFragment;
import cz.galrania.aaa_auto.fragment.RegistrationFragment;
import cz.galrania.aaa_auto.fragment.ResetFragment;
import cz.galrania.aaa_auto.fragment.SettingsFragment;
import cz.galrania.aaa_auto.utility.Preferences;

import java.net.InetSocketAddress;
import java.net.ProxySelector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The account jobs on a phone and on a tablet, from the first start against the replacement
 * server, through the My AAA hub (drawer item 4 on a phone; 5 on a tablet, whose rows put the
 * screens into the pane beside it): register, log in, reset the password, the profile, the
 * messages and the settings. Each job runs on both; the tablet runs the "Large" screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AccountJobsTest {

    /**
     * The default selector, captured when the class loads, used to go back online after the calls
     * have been pointed at port 9.
     */
    private static final ProxySelector ONLINE = ProxySelector.getDefault();

    /**
     * Controller of the main activity under test; messages replaces it when it restarts the
     * activity from a push intent, and tearDown destroys it.
     */
    private ActivityController<? extends FragmentActivity> mMain;

    /** True on a tablet. */
    private boolean mLarge;

    @Test
    public void registerChecksTheFormShowsARefusalAndLogsIn() {
        register(phone());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void registerOnATablet() {
        register(tablet());
    }

    @Test
    public void logInStoresTheAccountOrShowsWrongCredentials() {
        logIn(phone());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void logInOnATablet() {
        logIn(tablet());
    }

    @Test
    public void resetIsSentForAKnownEmailOnly() {
        reset(phone());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void resetOnATablet() {
        reset(tablet());
    }

    @Test
    public void profileLoadsEditsChangesThePasswordAndLogsOut() {
        profile(phone());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void profileOnATablet() {
        profile(tablet());
    }

    @Test
    public void messagesArePagedCachedAndOpenedByPush() {
        messages(phone());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void messagesOnATablet() {
        messages(tablet());
    }

    @Test
    public void settingsChangeTheMarketNotificationsAndShowTheWalkthrough() {
        settings(phone());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void settingsOnATablet() {
        settings(tablet());
    }

    private void register(FragmentActivity main) {
        // This account holds the e-mail that the form reuses below to provoke the duplicate
        // refusal.
        String used = account("Pass1");
        View form = open(open(R.id.tvProfile, LoginFragment.class), R.id.llRegistration, RegistrationFragment.class);
        type(form, R.id.etFName, "Jana", R.id.etLName, "Novakova", R.id.etPhone, "+420123456789",
                R.id.etEmail, used, R.id.etPass, "Pass1", R.id.etPassAgain, "Pass2");
        // The agreement is tapped once, before the first send, and not again for the later sends.
        form.findViewById(R.id.rlAgree).performClick();
        form.findViewById(R.id.llSend).performClick();
        // The toast is checked right after the click, with no wait, so the password mismatch is
        // caught on the device.
        assertEquals(main.getString(R.string.registration_pass_not_same), ShadowToast.getTextOfLatestToast());

        type(form, R.id.etPassAgain, "Pass1");
        form.findViewById(R.id.llSend).performClick();
        // With equal passwords the form reaches the server, and its refusal of the taken e-mail
        // comes back as the message of the error dialog.
        assertEquals("An account with the e-mail " + used + " already exists", awaitDialog());

        String email = "new" + System.nanoTime() + "@example.com";
        type(form, R.id.etEmail, email);
        form.findViewById(R.id.llSend).performClick();
        // A successful registration replaces the form with the profile and stores the new e-mail
        // in the preferences.
        View profile = await(ProfileFragment.class);
        assertEquals(main.getString(R.string.registration_success), ShadowToast.getTextOfLatestToast());
        assertEquals(email, text(profile, R.id.etEmail));
        assertEquals(email, new Preferences(main).getUserEmail());
    }

    private void logIn(FragmentActivity main) {
        String email = account("Pass1");
        View login = open(R.id.tvProfile, LoginFragment.class);
        type(login, R.id.etEmail, "jana@", R.id.etPass, "Pass1");
        login.findViewById(R.id.llLogIn).performClick();
        // jana@ fails the e-mail check, and the language's invalid-e-mail text is shown at once as
        // a toast.
        assertEquals(lang().getEmailNotValid(), ShadowToast.getTextOfLatestToast());

        type(login, R.id.etEmail, email, R.id.etPass, "Wrong");
        login.findViewById(R.id.llLogIn).performClick();
        // The server refuses the wrong password, and the dialog shows the app's own
        // incorrect-credentials string.
        assertEquals(main.getString(R.string.global_toast_incorrect_credentials), awaitDialog());

        type(login, R.id.etPass, "Pass1");
        login.findViewById(R.id.llLogIn).performClick();
        assertEquals("Novakova", text(await(ProfileFragment.class), R.id.etLname));
        Preferences prefs = new Preferences(main);
        assertEquals("Jana Novakova", prefs.getFormUserName());
        assertEquals(email, prefs.getFormUserEmail());
        assertEquals(email.replace('@', ':'), push().getAlias());
        UserResponse user = ApiCalls.send(new UserRequest(prefs.getUserToken()));
        assertEquals(email, user.getUser().getEmail());
    }

    private void reset(FragmentActivity main) {
        String email = account("Pass1");
        View reset = open(open(R.id.tvProfile, LoginFragment.class), R.id.llForgotPassword, ResetFragment.class);
        type(reset, R.id.etEmail, "nobody.example.com");
        reset.findViewById(R.id.llSend).performClick();
        assertEquals(lang().getEmailNotValid(), ShadowToast.getTextOfLatestToast());

        type(reset, R.id.etEmail, "nobody@example.com");
        reset.findViewById(R.id.llSend).performClick();
        assertEquals("No account is registered with the e-mail nobody@example.com", awaitDialog());

        type(reset, R.id.etEmail, email);
        reset.findViewById(R.id.llSend).performClick();
        // A known e-mail sends the reset, which returns to the login screen with the success
        // toast.
        await(LoginFragment.class);
        assertEquals(main.getString(R.string.reset_success), ShadowToast.getTextOfLatestToast());
    }

    private void profile(final FragmentActivity main) {
        final String email = account("Pass1");
        Preferences prefs = new Preferences(main);
        // The login is done through the API, and the token and push alias are stored as the login
        // screen stores them, so the profile opens for this account.
        UserLoginResponse logged = ApiCalls.send(new UserLoginRequest(new UserLogin(email, "Pass1")));
        prefs.setUserToken(logged.getUser().getToken());
        push().setAlias(email.replace('@', ':'));

        final View profile = open(R.id.tvProfile, ProfileFragment.class);
        // The profile fields are filled from a server answer, so the test waits for the e-mail
        // before editing them.
        Ui.until("the profile", () -> email.equals(text(profile, R.id.etEmail)));
        type(profile, R.id.etLname, "Dvorakova", R.id.etPhone, "12345");
        profile.findViewById(R.id.rlSave).performClick();
        // 12345 fails the phone check. The full number saves, and the stored form name then
        // follows the new last name, giving Jana Dvorakova.
        assertEquals(lang().getPhoneNotValid(), ShadowToast.getTextOfLatestToast());
        type(profile, R.id.etPhone, "+420987654321");
        profile.findViewById(R.id.rlSave).performClick();
        Ui.until("the saved profile",
                () -> main.getString(R.string.profile_update_done).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Jana Dvorakova", prefs.getFormUserName());
        UserResponse user = ApiCalls.send(new UserRequest(prefs.getUserToken()));
        assertEquals("+420987654321", user.getUser().getPhone());

        type(profile, R.id.etOldPass, "Wrong", R.id.etNewPass, "Pass2", R.id.etNewPassAgain, "Pass2");
        profile.findViewById(R.id.rlSavePass).performClick();
        // The server refuses the wrong current password through the error dialog. With the right
        // one, the password fields are cleared once the change is saved, and a login with the new
        // password is then sent.
        assertEquals("The current password is wrong", awaitDialog());
        type(profile, R.id.etOldPass, "Pass1");
        profile.findViewById(R.id.rlSavePass).performClick();
        Ui.until("the new password", () -> text(profile, R.id.etOldPass).isEmpty());
        ApiCalls.send(new UserLoginRequest(new UserLogin(email, "Pass2")));

        // A logout that cannot reach the server keeps the account, and Logout can be tapped again.
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 9)));
        profile.findViewById(R.id.llLogout).performClick();
        // The dialog raised offline carries no message argument, so awaitDialog returns null, and
        // the token stays stored.
        assertNull(awaitDialog());
        assertEquals(logged.getUser().getToken(), prefs.getUserToken());
        ProxySelector.setDefault(ONLINE);
        profile.findViewById(R.id.llLogout).performClick();
        // The online logout shows the hub again with the login title on its profile row, and a
        // tablet also loads the login into the side pane. Both the token and the push alias are
        // cleared.
        View hub = await(MyAAAFragment.class);
        if (mLarge) {
            await(LoginFragment.class);
        }
        assertEquals(lang().getLoginTitle(), text(hub, R.id.tvProfile));
        assertNull(prefs.getUserToken());
        assertNull(push().getAlias());
    }

    private void messages(FragmentActivity main) {
        final ListView list = (ListView) open(R.id.tvMessages, MessagesFragment.class).findViewById(R.id.lvMessages);
        // Two pages together hold 12 messages, with the newest title first and Welcome last, and
        // all 12 are saved to the database.
        Ui.until("two pages", () -> list.getAdapter().getCount() == 12);
        assertEquals("New year, new car", titleAt(list, 0));
        assertEquals("Welcome", titleAt(list, 11));
        assertEquals(12, new Select().from(Message.class).execute().size());

        // Without the server the cached messages are shown, once each.
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 9)));
        final ListView cached = (ListView) open(R.id.tvMessages, MessagesFragment.class).findViewById(R.id.lvMessages);
        // The wait ends at the first rows, and the count must then be exactly 12.
        Ui.until("the cached messages", () -> cached.getAdapter().getCount() > 0);
        assertEquals(12, cached.getAdapter().getCount());
        assertEquals("New year, new car", titleAt(cached, 0));
        ProxySelector.setDefault(ONLINE);
        // The old activity is destroyed before a new one is built from an intent with
        // fragment_type set to 1.
        mMain.destroy();

        // The push start opens the messages; a later tap on My AAA opens the hub (and the login).
        Class<? extends FragmentActivity> type = ui(MainActivity.class);
        mMain = Robolectric.buildActivity(type, new Intent(main, type).putExtra("fragment_type", 1)).setup();
        await(MessagesFragment.class);
        openHub();
        // On a tablet, the hub row also puts the login into the side pane, so that is the screen
        // awaited there.
        await(mLarge ? LoginFragment.class : MyAAAFragment.class);
    }

    private void settings(FragmentActivity main) {
        // One empty row in each cached table lets the test check that changing the market clears
        // the cached data.
        new ShopDb().save();
        new Car().save();
        new ActionDb().save();
        View settings = open(R.id.tvSettings, SettingsFragment.class);
        assertEquals("Czech Republic", text(settings, R.id.tvMarket));
        settings.findViewById(R.id.rlMarket).performClick();
        Ui.until("the markets", () -> main.getSupportFragmentManager().findFragmentByTag("items") != null);
        DialogFragment markets = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("items");
        ((ItemsDialogFragment.ItemsDialogListener) markets.getTargetFragment()).onDialogItemClick(markets, 1);
        assertEquals("Slovakia", text(settings, R.id.tvMarket));
        // The new market reaches the static country on Request, the phone number in the main
        // window, the push tag and, once the language is reloaded, the Slovak rate.
        assertEquals("SK", Request.getCountry());
        assertEquals("+421 800 100 200", text(main.getWindow().getDecorView(), R.id.tvPhoneNumber));
        assertTrue(push().getTags().iterator().next().endsWith("lang_SKmarket"));
        assertTrue(new Select().from(ShopDb.class).execute().isEmpty());
        assertTrue(new Select().from(Car.class).execute().isEmpty());
        assertTrue(new Select().from(ActionDb.class).execute().isEmpty());
        Ui.until("the Slovak language", () -> "from 8.2 %".equals(lang().getRpsnValue()));

        // The notification row toggles: the first tap turns push off and saves the preference, and
        // the second turns push back on.
        settings.findViewById(R.id.rlNotification).performClick();
        assertFalse(push().isPushEnabled());
        assertFalse(new Preferences(main).getNotifications());
        settings.findViewById(R.id.rlNotification).performClick();
        assertTrue(push().isPushEnabled());

        settings.findViewById(R.id.rlWalkthrough).performClick();
        Class<? extends Activity> type = ui(WalkthroughActivity.class);
        // The walkthrough opened from settings is skipped, and the activity returns to the
        // settings screen.
        Activity walkthrough = Robolectric.buildActivity(type, StartPathTest.next(main, type)).setup().get();
        walkthrough.findViewById(R.id.llSkip).performClick();
        assertTrue(walkthrough.isFinishing());
        await(SettingsFragment.class);
    }

    @After
    public void tearDown() {
        // The proxy is restored even when an offline test fails, so later tests still reach the
        // server.
        ProxySelector.setDefault(ONLINE);
        if (mMain != null) {
            mMain.destroy();
        }
    }

    private FragmentActivity phone() {
        // Runs the first start on a phone and keeps the controller, so tearDown can destroy it.
        mMain = StartPathTest.firstRun();
        return mMain.get();
    }

    private FragmentActivity tablet() {
        // mLarge is set before the first run, so every later helper picks the tablet classes and
        // containers.
        mLarge = true;
        mMain = StartPathTest.firstRunLarge();
        return mMain.get();
    }

    /** The class on the UI under test: the phone's, or its "Large" sibling on a tablet. */
    @SuppressWarnings("unchecked")
    private <T> Class<? extends T> ui(Class<? extends T> phone) {
        try {
            // The regex renames only a trailing Fragment or Activity: MainActivity becomes
            // MainLargeActivity and LoginFragment becomes LoginLargeFragment. A missing sibling
            // class fails the test.
            return mLarge ? (Class<? extends T>) Class.forName(
                    phone.getName().replaceFirst("(Fragment|Activity)$", "Large$1")) : phone;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** An account made on the server: Jana Novakova with a fresh e-mail. */
    private static String account(String pass) {
        String email = "jana" + System.nanoTime() + "@example.com";
        // A fresh nanoTime address means this registration never hits the duplicate refusal; the
        // reply is not checked.
        ApiCalls.send(new UserRegisterRequest(new User(email, "Jana", "Novakova", pass, "+420123456789", 1, 1)));
        return email;
    }

    /** Opens My AAA from the drawer and taps one of its rows. */
    private View open(int row, Class<? extends Fragment> expected) {
        openHub();
        return open(await(MyAAAFragment.class), row, expected);
    }

    private void openHub() {
        // The hub is item 5 in the tablet drawer and item 4 on a phone.
        if (mLarge) {
            ((MainLargeActivity) mMain.get()).selectItem(5);
        } else {
            ((MainActivity) mMain.get()).selectItem(4);
        }
        // Running the pending transaction now puts the hub in place before the caller looks for
        // it.
        mMain.get().getSupportFragmentManager().executePendingTransactions();
    }

    private View open(View screen, int button, Class<? extends Fragment> expected) {
        screen.findViewById(button).performClick();
        // The tap only queues a fragment transaction, so it is run at once before the wait.
        mMain.get().getSupportFragmentManager().executePendingTransactions();
        return await(expected);
    }

    /**
     * Waits for the screen, named by its phone class: the hub in the main container, the others
     * there too on a phone, but in the pane beside the hub on a tablet.
     */
    private View await(Class<? extends Fragment> phoneScreen) {
        final Class<?> expected = ui(phoneScreen);
        // On a tablet only the hub stays in the main container; every other screen is looked for
        // in the second container.
        final int container = mLarge && phoneScreen != MyAAAFragment.class
                ? R.id.activity_second_fragment : R.id.activity_main_fragment;
        // The fragment must be of the expected class and must also have its view, because that
        // view is returned for lookups and clicks.
        Ui.until(expected.getSimpleName(), () -> expected.isInstance(shown(container))
                && shown(container).getView() != null);
        return shown(container).getView();
    }

    private Fragment shown(int container) {
        return mMain.get().getSupportFragmentManager().findFragmentById(container);
    }

    /** The message of the error dialog, closed again (null for the no-connection text). */
    private String awaitDialog() {
        Ui.until("the error dialog", () -> mMain.get().getSupportFragmentManager().findFragmentByTag("dialog_error") != null);
        DialogFragment dialog = (DialogFragment) mMain.get().getSupportFragmentManager().findFragmentByTag("dialog_error");
        dialog.dismiss();
        // The wait continues until the dismissed dialog has left the fragment manager, so the next
        // call cannot find the old one.
        Ui.until("the dialog closed", () -> mMain.get().getSupportFragmentManager().findFragmentByTag("dialog_error") == null);
        return dialog.getArguments() == null ? null : dialog.getArguments().getString("message");
    }

    /** Taps each field (it takes the focus) and types into it: id, text, id, text... */
    private void type(View form, Object... idsAndTexts) {
        // Arguments come in id and text pairs; an odd count ends with an
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            TextView field = (TextView) form.findViewById((Integer) idsAndTexts[i]);
            field.requestFocus();
            // The shadow activity is told about the focus too, so the activity's getCurrentFocus
            // returns this field.
            shadowOf(mMain.get()).setCurrentFocus(field);
            field.setText((String) idsAndTexts[i + 1]);
        }
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String titleAt(ListView list, int position) {
        // The adapter items are Message models, the same class that is stored in the database.
        return ((Message) list.getAdapter().getItem(position)).getTitle();
    }

    private static Lang lang() {
        return LangSingleton.getInstance().getLang();
    }

    private static PushManager push() {
        // The push library's shared manager; the tests read its alias, tags and enabled state.
        return UAirship.shared().getPushManager();
    }
}
