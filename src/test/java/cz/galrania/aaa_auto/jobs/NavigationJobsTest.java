/*
 * Robolectric tests drive the app's main screen in a phone-sized configuration and on an xlarge
 * landscape tablet, each starting from StartPathTest's first-run helpers. The static helpers poll
 * with Ui.until until a fragment of the wanted class has its view in a pane, read texts from row
 * views built through list adapters, tap rows, and check the intents that clicks start. On the
 * tablet, child activities are built from the exact intent their parent started, and their results
 * are handed back through a shared one-element Intent array that holds the current request. The
 * logging tests read AutoApplication's event log, which keeps growing across activities in the
 * process, so they check its tail, sublists or counts.
 */
package cz.galrania.aaa_auto.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.urbanairship.push.PushManager;

import cz.galrania.aaa_auto.AutoApplication;
import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.Ui;
import cz.galrania.aaa_auto.activity.CalcCarLargeActivity;
import cz.galrania.aaa_auto.activity.CarListDetailLargeActivity;
import cz.galrania.aaa_auto.activity.MainActivity;
import cz.galrania.aaa_auto.activity.MainLargeActivity;
import cz.galrania.aaa_auto.activity.ShopsLargeActivity;
import cz.galrania.aaa_auto.activity.StartPathTest;
import cz.galrania.aaa_auto.client.ApiCalls;
import cz.galrania.aaa_auto.client.request.ActionsRequest;
import cz.galrania.aaa_auto.client.response.ActionsResponse;
import cz.galrania.aaa_auto.entity.Action;
import cz.galrania.aaa_auto.entity.ActionDb;
import cz.galrania.aaa_auto.entity.LangSingleton;
import cz.galrania.aaa_auto.fragment.AAAAutoFragment;
import cz.galrania.aaa_auto.fragment.AboutWebViewFragment;
import cz.galrania.aaa_auto.fragment.AboutWebViewLargeFragment;
import cz.galrania.aaa_auto.fragment.ActionDetailFragment;
import cz.galrania.aaa_auto.fragment.ActionDetailLargeFragment;
import cz.galrania.aaa_auto.fragment.ActionFragment;
import cz.galrania.aaa_auto.fragment.ActionLargeFragment;
import cz.galrania.aaa_auto.fragment.CarDetailLargeFragment;
import cz.galrania.aaa_auto.fragment.CarParkFragment;
import cz.galrania.aaa_auto.fragment.CarParkLargeFragment;
import cz.galrania.aaa_auto.fragment.MessagesFragment;
import cz.galrania.aaa_auto.fragment.MessagesLargeFragment;
import cz.galrania.aaa_auto.fragment.MyAAAFragment;
import cz.galrania.aaa_auto.fragment.MyAAALargeFragment;
import cz.galrania.aaa_auto.fragment.NewRepurchaseFragment;
import cz.galrania.aaa_auto.fragment.NewRepurchaseLargeFragment;
import cz.galrania.aaa_auto.fragment.SearchFragment;
import cz.galrania.aaa_auto.fragment.SearchLargeFragment;
import cz.galrania.aaa_auto.fragment.WhyAAALargeFragment;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The drawer, the offers (actions), the terms page and the logged events, on a phone and on a
 * tablet, from the app's start against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class NavigationJobsTest {

    /**
     * The number the drawer must show. It also builds the tel: URI that the fake dialer is
     * registered for, and the data the dial intent is compared with.
     */
    private static final String PHONE = "+420 800 100 200";
    /**
     * MENU and NETWORK are shared prefixes of logged event lines, and the tests append the label
     * to them, for example MENU + "call_click".
     */
    private static final String MENU = "event menu_view_category / topbar_button_click_action / menu_view_label_";
    private static final String NETWORK = "event network_status_category / ";

    /**
     * Returns whatever fragment the container pane holds right now, or null when it is empty.
     * Callers query it again on each poll because a transaction can replace it between checks.
     */
    static Fragment current(FragmentActivity main, int pane) {
        return main.getSupportFragmentManager().findFragmentById(pane);
    }

    /** Waits until a fragment of the class shows its view in the pane, and returns it. */
    static <T extends Fragment> T shown(FragmentActivity main, int pane, Class<T> type) {
        // Both conditions are checked in one poll. A fragment of the right class can already be
        // attached while getView() is still null, before its view is created, and returning it
        // then would break any caller that reads its view.
        Ui.until(type.getSimpleName(), () -> type.isInstance(current(main, pane)) && current(main, pane).getView() != null);
        return type.cast(current(main, pane));
    }

    static String text(View view, int id) {
        // Throws ClassCastException when the id is not a TextView and NullPointerException when
        // the view has no such id. Either one fails the test.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static ListView list(Activity screen, int id) {
        return (ListView) screen.findViewById(id);
    }

    static void tap(ListView list, int row) {
        // A fresh row view comes from the adapter, and the row index is passed as both position
        // and id, so a click listener sees the same number whichever of the two it reads.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    /** The text of the count badge on a drawer row ("" when hidden). */
    static String badge(ListView drawer, int row) {
        // Builds a new row view from the adapter instead of reading an on-screen child, so the
        // result follows the adapter's current data even when the row is not laid out.
        View item = drawer.getAdapter().getView(row, null, drawer);
        return item.findViewById(R.id.tvCount).getVisibility() == View.VISIBLE ? text(item, R.id.tvCount) : "";
    }

    /** Waits until the search button shows the count, and taps it. */
    static void search(Activity main) {
        // The form shows once its parameters are in; the count may come first.
        Ui.until("the search form", () -> main.findViewById(R.id.tvSearchButton) != null
                && main.findViewById(R.id.svSearch).isShown()
                && text(main.findViewById(R.id.activity_main_fragment), R.id.tvSearchButton).matches(".*\\d.*"));
        // The click goes to the llSearchButton container, not to the tvSearchButton text that the
        // wait reads.
        main.findViewById(R.id.llSearchButton).performClick();
    }

    /** The search results list, once it shows cars and the first banner. */
    static ListView results(Activity screen) {
        // More than 3 rows means at least four. The tests then tap row 0 (a car) and row 2 (a
        // banner).
        Ui.until("the results", () -> list(screen, R.id.lvSearchResult) != null
                && list(screen, R.id.lvSearchResult).getAdapter().getCount() > 3);
        return list(screen, R.id.lvSearchResult);
    }

    /** The drawer shows the market's phone number, and its call row dials it (and is logged). */
    static void assertCalls(Activity main, int callRow) {
        assertEquals(PHONE, text(main.findViewById(R.id.left_drawer), R.id.tvPhoneNumber));
        // Registers a fake dialer for exactly this tel: intent, so an ACTION_DIAL for the number
        // resolves in the shadow package manager.
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "dialer";
        dialer.activityInfo.name = "Dialer";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + PHONE)), dialer);
        main.findViewById(callRow).performClick();
        // getNextStartedActivity removes the intent it returns, and it returns null when nothing
        // was started, which fails the next line with a NullPointerException.
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + PHONE, dial.getDataString());
        List<String> log = AutoApplication.getInstance().getLog();
        // Only the last log line is checked, so the dial click must be the most recent logged
        // event.
        assertEquals(MENU + "call_click", log.get(log.size() - 1));
    }

    /** The offers as the server lists them, once the search screen's first load has stored them. */
    static List<Action> storedOffers() {
        // Asks the server directly with a fresh request. The wait then compares only the number of
        // ActiveAndroid ActionDb rows with the server's list, not their contents.
        List<Action> offers = ApiCalls.<ActionsResponse>send(new ActionsRequest()).getActions().getActions();
        Ui.until("the stored offers", () -> new Select().from(ActionDb.class).execute().size() == offers.size());
        return offers;
    }

    static void assertListed(ListView list, List<Action> offers) {
        // The row count must match the server list first. Then each row's title is compared in
        // server order, so any reordering fails.
        assertEquals(offers.size(), list.getAdapter().getCount());
        for (int i = 0; i < offers.size(); i++) {
            assertEquals(offers.get(i).getTitle(), text(list.getAdapter().getView(i, null, list), R.id.tvTitle));
        }
    }

    /** The detail shows the offer and its picture; its button opens the offer's link. */
    static void assertDetail(Activity main, View detail, Action offer) {
        assertEquals(offer.getTitle(), text(detail, R.id.tvTitle));
        assertEquals(offer.getDescription(), text(detail, R.id.tvDescription));
        assertEquals(offer.getButtonTitle(), text(detail, R.id.tvActionBtn));
        ImageView image = (ImageView) detail.findViewById(R.id.ivImage);
        // Picasso hands its pictures over in batches, 200 ms apart on the device's clock; its own
        // drawable (not the placeholder's) holds the downloaded picture.
        Ui.until("the picture", () -> {
            // Each poll moves the shadow clock forward 200 ms, so Picasso's next batch is
            // delivered. Without the advance the picture would never arrive and the wait would
            // time out.
            ShadowSystemClock.advanceBy(Duration.ofMillis(200));
            // Compares the class's simple name as a string, so the check needs no reference to
            // Picasso's own drawable class.
            return image.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
        });
        detail.findViewById(R.id.llActionBtn).performClick();
        // The detail button must start an ACTION_VIEW whose data is exactly the offer's URL.
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(offer.getUrl(), link.getDataString());
    }

    /** The offer that a banner in the search results stands for, one of those placed there (1). */
    static Action banner(List<Action> offers, Predicate<Action> which) {
        // findFirst().get() throws NoSuchElementException when no offer matches, which fails the
        // test before the position check runs.
        Action banner = offers.stream().filter(which).findFirst().get();
        // The offer must list a banner location with position 1. Other positions do not qualify
        // it.
        assertTrue(banner.getBannerLocation().stream().anyMatch(location -> location.getPosition() == 1));
        return banner;
    }

    /** Opens the terms page from the search screen's menu, checks it and goes back. */
    static void assertTermsPage(FragmentActivity main, Fragment search, Class<? extends Fragment> page) {
        // The menu is built by calling the fragment's own onCreateOptionsMenu on a RoboMenu, so
        // the test gets the fragment's items without going through the action bar.
        RoboMenu menu = new RoboMenu(main);
        search.onCreateOptionsMenu(menu, main.getMenuInflater());
        MenuItem terms = menu.findItem(R.id.action_about);
        assertEquals(LangSingleton.getInstance().getLang().getTermsOfUseTitle(), terms.getTitle());
        search.onOptionsItemSelected(terms);
        WebView web = (WebView) shown(main, R.id.activity_main_fragment, page).getView().findViewById(R.id.wvContent);
        // The web view must have loaded, through loadDataWithBaseURL, exactly the terms text from
        // the current language.
        assertEquals(LangSingleton.getInstance().getLang().getTermsOfUse(), shadowOf(web).getLastLoadDataWithBaseURL().data);
        main.onBackPressed();
        // Identity comparison: after back, the same search fragment instance must be in the pane
        // again, not a recreated copy.
        assertTrue(search == shown(main, R.id.activity_main_fragment, search.getClass()));
    }

    /**
     * A new process: the start event has not been sent yet, and the system holds its sticky
     * connectivity broadcast, which the main screen receives (and skips) when it registers.
     */
    static void newProcess() {
        // Clears the start-tracking flag, so the next main screen counts as the process's first
        // and logs the start event.
        AutoApplication.setStartTrack(false);
        // A sticky broadcast is kept by the system, which is why this must run before the main
        // screen registers its receiver in order to receive it.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    static long startEvents(List<String> log) {
        // Counts start events by prefix only, whatever network label follows.
        return log.stream().filter(line -> line.startsWith(NETWORK + "status_start_action")).count();
    }

    /**
     * The start event was sent once; opening the drawer on search is logged; each change of
     * connectivity (Wi-Fi, Wi-Fi again, mobile, none, mobile again) logs one event. The network
     * is left connected, as later tests in this process expect.
     */
    static void assertStartDrawerAndNetwork(Activity main) {
        List<String> log = AutoApplication.getInstance().getLog();
        // Exactly one start event. A second one would show that the start was tracked twice.
        assertEquals(1, startEvents(log));
        assertTrue(log.containsAll(Arrays.asList(NETWORK + "status_start_action / network_status_label_via_wan",
                MENU + "search_click", "view search_view")));
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // Opening without animation completes at once, so the event read on the next line is
        // already logged.
        assertEquals("event search_view_category / topbar_button_click_action / menu_view_label_menu_topbar_click",
                log.get(log.size() - 1));

        // Records the log length, so only the lines the connectivity changes add are compared
        // below.
        int size = log.size();
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE));
        int wifi = ConnectivityManager.TYPE_WIFI;
        int mobile = ConnectivityManager.TYPE_MOBILE;
        // Five broadcasts give four events. Trace: wifi gives via_wifi, wifi again gives nothing,
        // mobile gives via_wan, -1 gives not_available, mobile gives via_wan. The repeated state
        // is not logged.
        for (int type : new int[] {wifi, wifi, mobile, -1, mobile}) {
            // A negative type stands for no active network, so the active network info is set to
            // null.
            connectivity.setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
            main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // Runs the main looper so each broadcast is handled and logged before the next state
            // is set.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList(NETWORK + "status_change_action / network_status_label_via_wifi",
                NETWORK + "status_change_action / network_status_label_via_wan",
                NETWORK + "status_change_action / network_status_label_not_available",
                NETWORK + "status_change_action / network_status_label_via_wan"), log.subList(size, log.size()));
    }

    @Test
    public void eachDrawerRowOpensItsSectionAndBackReturnsToSearch() {
        ActivityController<MainActivity> main = StartPathTest.firstRun();
        MainActivity activity = main.get();
        ListView drawer = list(activity, R.id.left_drawer_list);
        // Row 1 has no badge before a car is added. Adding one from the car detail
        // (CalcBookJobsTest.carDetail) shows "1".
        assertEquals("", badge(drawer, 1));
        CalcBookJobsTest.carDetail(activity).onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        assertEquals("1", badge(drawer, 1));

        // sections and titles are parallel arrays indexed by drawer row.
        Class<?>[] sections = {SearchFragment.class, CarParkFragment.class, NewRepurchaseFragment.class,
                AAAAutoFragment.class, MyAAAFragment.class, ActionFragment.class};
        String[] titles = {"Car search", "My car park", "Sell your car", "Car dealer", "My account", "Offers"};
        for (int row = 0; row < sections.length; row++) {
            tap(drawer, row);
            shown(activity, R.id.activity_main_fragment, sections[row].asSubclass(Fragment.class));
            assertEquals(titles[row], activity.getSupportActionBar().getTitle());
            // Row 0 is the search screen itself. Pressing back there would finish the activity, so
            // back is pressed only for the other rows.
            if (row > 0) {
                activity.onBackPressed();
                shown(activity, R.id.activity_main_fragment, SearchFragment.class);
            }
        }
        // Five backs from sections must still leave the activity open on search.
        assertFalse(activity.isFinishing());
        assertCalls(activity, R.id.left_drawer_call);
        // Back from search leaves (StartPathTest checks the start path's screens closed).
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        main.destroy();
    }

    @Test
    public void theOffersShowTheirDetailAndLinkAlsoFromABanner() {
        ActivityController<MainActivity> main = StartPathTest.firstRun();
        MainActivity activity = main.get();
        List<Action> offers = storedOffers();
        // Row 5 of the phone drawer is the offers section, matching sections[5] above.
        tap(list(activity, R.id.left_drawer_list), 5);
        shown(activity, R.id.activity_main_fragment, ActionFragment.class);
        ListView list = list(activity, R.id.lvAction);
        assertListed(list, offers);
        // Row 3 also shows the offer's perex in its tvText.
        assertEquals(offers.get(3).getPerex(), text(list.getAdapter().getView(3, null, list), R.id.tvText));
        tap(list, 1);
        View detail = shown(activity, R.id.activity_main_fragment, ActionDetailFragment.class).getView();
        // Opening an offer titles the action bar with the offer's title.
        assertEquals(offers.get(1).getTitle(), activity.getSupportActionBar().getTitle());
        assertDetail(activity, detail, offers.get(1));
        activity.onBackPressed();
        shown(activity, R.id.activity_main_fragment, ActionFragment.class);

        // A banner in the search results opens its offer.
        tap(list(activity, R.id.left_drawer_list), 0);
        search(activity);
        // Row 2 of the results is a banner, and tapping it opens an offer detail on the phone.
        tap(results(activity), 2);
        View banner = shown(activity, R.id.activity_main_fragment, ActionDetailFragment.class).getView();
        // The banner's offer is found by the title its detail shows, and banner() then checks that
        // the offer is placed at position 1.
        String title = text(banner, R.id.tvTitle);
        assertDetail(activity, banner, banner(offers, offer -> offer.getTitle().equals(title)));
        main.destroy();
    }

    @Test
    public void theSearchMenuOpensTheTermsPage() {
        ActivityController<MainActivity> main = StartPathTest.firstRun();
        assertTermsPage(main.get(), shown(main.get(), R.id.activity_main_fragment, SearchFragment.class),
                AboutWebViewFragment.class);
        main.destroy();
    }

    @Test
    public void theAppLogsTheDrawerTheScreensAndTheNetwork() {
        // Must run before firstRun, so the start flag is clear and the sticky broadcast is held
        // when the main screen registers.
        newProcess();
        ActivityController<MainActivity> main = StartPathTest.firstRun();
        assertStartDrawerAndNetwork(main.get());
        List<String> log = AutoApplication.getInstance().getLog();
        tap(list(main.get(), R.id.left_drawer_list), 1);
        shown(main.get(), R.id.activity_main_fragment, CarParkFragment.class);
        // The car-park row logs its click and then its view, as the last two lines.
        assertEquals(Arrays.asList(MENU + "carpark_click", "view carpark_view"), log.subList(log.size() - 2, log.size()));
        main.destroy();

        // Another main screen in the same process sends no start event.
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        assertEquals(1, startEvents(log));
    }

    // The tablet: child activities are followed through the intents that start them.

    static <A extends Activity> ActivityController<A> started(Activity from, Class<A> type, Intent[] request) {
        // Stores the started intent in request[0], so the caller can later hand the child's result
        // back for that same request.
        request[0] = StartPathTest.next(from, type);
        // The child is built from the exact intent its parent started, so the child receives the
        // same extras.
        return Robolectric.buildActivity(type, request[0]).setup();
    }

    /** Hands a finished child activity's result back to the activity that started it. */
    static void handBack(Activity caller, Intent request, ActivityController<? extends Activity> child) {
        // The child must already be finishing. Otherwise there is no result to hand back.
        assertTrue(child.get().isFinishing());
        // Delivers the child's result code and result intent to the caller as the answer to that
        // request.
        shadowOf(caller).receiveResult(request, shadowOf(child.get()).getResultCode(), shadowOf(child.get()).getResultIntent());
        child.destroy();
    }

    /** Search on the tablet: the results activity that the search button starts. */
    static ActivityController<CarListDetailLargeActivity> resultsLarge(MainLargeActivity main, Intent[] request) {
        search(main);
        ActivityController<CarListDetailLargeActivity> results = started(main, CarListDetailLargeActivity.class, request);
        results(results.get());
        return results;
    }

    /** The push service's broadcast for an opened notification opens the messages, phone and tablet. */
    @Test
    public void anOpenedPushOpensTheMessages() {
        ActivityController<MainActivity> phone = StartPathTest.firstRun();
        phone.destroy();
        pushOpensTheMessages(MainActivity.class, MessagesFragment.class, R.id.activity_main_fragment);
        // Switches the configuration mid-test, so the second broadcast leads to the large main
        // activity and its second pane.
        RuntimeEnvironment.setQualifiers("xlarge-land");
        pushOpensTheMessages(MainLargeActivity.class, MessagesLargeFragment.class, R.id.activity_second_fragment);
    }

    private static void pushOpensTheMessages(Class<? extends FragmentActivity> mainType,
            Class<? extends Fragment> messages, int pane) {
        Context app = RuntimeEnvironment.getApplication();
        // setPackage limits the broadcast to the app's own receivers.
        app.sendBroadcast(new Intent(PushManager.ACTION_MESSAGE_OPENED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(mainType.getName(), start.getComponent().getClassName());
        // An activity started from a non-activity context, as here from a broadcast receiver,
        // needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        ActivityController<? extends FragmentActivity> main = Robolectric.buildActivity(mainType, start).setup();
        ListView list = (ListView) shown(main.get(), pane, messages).getView().findViewById(R.id.lvMessages);
        // Waits until the messages list holds 12 rows.
        Ui.until("the messages", () -> list.getAdapter().getCount() == 12);
        main.destroy();
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void eachTabletDrawerRowOpensItsSection() {
        ActivityController<MainLargeActivity> main = StartPathTest.firstRunLarge();
        MainLargeActivity activity = main.get();
        ListView drawer = list(activity, R.id.drawer_list);
        // Null entries mark rows the loop skips. Rows 1 and 4 are followed later through child
        // activities.
        Class<?>[] sections = {SearchLargeFragment.class, null, NewRepurchaseLargeFragment.class,
                WhyAAALargeFragment.class, null, MyAAALargeFragment.class, ActionLargeFragment.class};
        // The actions show their first offer beside the list, and its detail titles the screen;
        // they list the offers that the search screen's first load stores.
        storedOffers();
        String[] titles = {"Car search", null, "Sell your car", "Car dealer", null, "My account",
                "Leasing from 0 % deposit"};
        for (int row = 0; row < sections.length; row++) {
            if (sections[row] != null) {
                tap(drawer, row);
                shown(activity, R.id.activity_main_fragment, sections[row].asSubclass(Fragment.class));
                String title = titles[row];
                // String.valueOf turns a null title into "null", so the wait keeps polling instead
                // of failing on null.
                Ui.until(title, () -> title.equals(String.valueOf(activity.getSupportActionBar().getTitle())));
            }
            if (row > 0 && sections[row] != null) {
                activity.onBackPressed();
                shown(activity, R.id.activity_main_fragment, SearchLargeFragment.class);
            }
        }

        // A car parked from the results shows on the car-park row; the results' drawer opens the
        // car park in place, and its other rows (like the shops' and the car park's) hand the
        // choice back: shops, then the car park, then company info.
        assertEquals("", badge(drawer, 1));
        // One slot holds the current request and is overwritten by each started child.
        Intent[] request = new Intent[1];
        ActivityController<CarListDetailLargeActivity> results = resultsLarge(activity, request);
        tap(list(results.get(), R.id.lvSearchResult), 0);
        // The first result's detail opens in the second pane, and its add item parks the car.
        shown(results.get(), R.id.activity_second_fragment, CarDetailLargeFragment.class)
                .onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        ListView resultsDrawer = list(results.get(), R.id.left_drawer_list);
        assertEquals("1", badge(resultsDrawer, 1));
        tap(resultsDrawer, 1);
        shown(results.get(), R.id.activity_first_fragment, CarParkLargeFragment.class);
        // Row 4 of the results drawer finishes the results with the choice. Once it is handed
        // back, the main screen starts the shops.
        tap(resultsDrawer, 4);
        handBack(activity, request[0], results);
        ActivityController<ShopsLargeActivity> shops = started(activity, ShopsLargeActivity.class, request);
        // Row 1 of the shops drawer hands back the car park, which the main screen opens as a
        // results activity showing CarParkLargeFragment.
        tap(list(shops.get(), R.id.left_drawer_list), 1);
        handBack(activity, request[0], shops);
        ActivityController<CarListDetailLargeActivity> park = started(activity, CarListDetailLargeActivity.class, request);
        shown(park.get(), R.id.activity_first_fragment, CarParkLargeFragment.class);
        // Row 3 of the car park's drawer hands back company info, which shows in the main pane as
        // WhyAAALargeFragment.
        tap(list(park.get(), R.id.left_drawer_list), 3);
        handBack(activity, request[0], park);
        shown(activity, R.id.activity_main_fragment, WhyAAALargeFragment.class);
        // The badge is read again after the main screen goes through pause and resume, as it does
        // when the children return.
        main.pause().resume();
        assertEquals("1", badge(drawer, 1));

        assertCalls(activity, R.id.drawer_call);
        // Back from company info returns to search, and back from search finishes the activity.
        activity.onBackPressed();
        shown(activity, R.id.activity_main_fragment, SearchLargeFragment.class);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        main.destroy();
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void theTabletOffersShowTheirDetailBesideTheListAlsoFromABanner() {
        ActivityController<MainLargeActivity> main = StartPathTest.firstRunLarge();
        MainLargeActivity activity = main.get();
        List<Action> offers = storedOffers();
        // Row 6 of the tablet drawer opens the offers, matching sections[6] above.
        tap(list(activity, R.id.drawer_list), 6);
        shown(activity, R.id.activity_main_fragment, ActionLargeFragment.class);
        ListView list = list(activity, R.id.lvAction);
        assertListed(list, offers);
        // Without any tap, the first offer's detail already shows in the second pane.
        assertDetail(activity, shown(activity, R.id.activity_second_fragment, ActionDetailLargeFragment.class).getView(),
                offers.get(0));
        tap(list, 2);
        // Tapping row 2 replaces the detail beside the list, and detailOf waits for that offer's
        // title.
        assertDetail(activity, detailOf(activity, offers.get(2).getTitle()), offers.get(2));

        // A banner in the search results hands its offer back; the actions open with it.
        tap(list(activity, R.id.drawer_list), 0);
        Intent[] request = new Intent[1];
        ActivityController<CarListDetailLargeActivity> results = resultsLarge(activity, request);
        tap(list(results.get(), R.id.lvSearchResult), 2);
        // The banner tap sets a result carrying the offer's id as "action_id". The value is -1
        // when the extra is absent.
        int id = shadowOf(results.get()).getResultIntent().getIntExtra("action_id", -1);
        handBack(activity, request[0], results);
        shown(activity, R.id.activity_main_fragment, ActionLargeFragment.class);
        Action banner = banner(offers, offer -> offer.getId() == id);
        assertDetail(activity, detailOf(activity, banner.getTitle()), banner);
        main.destroy();
    }

    /** Waits until the pane beside the offers shows the detail with the title, and returns it. */
    static View detailOf(MainLargeActivity main, String title) {
        // Type and title are checked in one poll, because the pane can still hold the previous
        // offer's detail when the new one is requested.
        Ui.until(title, () -> current(main, R.id.activity_second_fragment) instanceof ActionDetailLargeFragment
                && text(current(main, R.id.activity_second_fragment).getView(), R.id.tvTitle).equals(title));
        return current(main, R.id.activity_second_fragment).getView();
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void theTabletSearchMenuOpensTheTermsPage() {
        ActivityController<MainLargeActivity> main = StartPathTest.firstRunLarge();
        assertTermsPage(main.get(), shown(main.get(), R.id.activity_main_fragment, SearchLargeFragment.class),
                AboutWebViewLargeFragment.class);
        main.destroy();
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void theTabletLogsTheDrawerTheScreensAndTheNetwork() {
        newProcess();
        ActivityController<MainLargeActivity> main = StartPathTest.firstRunLarge();
        MainLargeActivity activity = main.get();
        assertStartDrawerAndNetwork(activity);
        List<String> log = AutoApplication.getInstance().getLog();
        // Row 2 of the tablet drawer is the repurchase section, and its click and view events must
        // both be logged.
        tap(list(activity, R.id.drawer_list), 2);
        shown(activity, R.id.activity_main_fragment, NewRepurchaseLargeFragment.class);
        assertTrue(log.containsAll(Arrays.asList(MENU + "repurchase_click", "view repurchase_view")));

        // The calculator's drawer labels the shops and my-account rows as every other drawer does.
        tap(list(activity, R.id.drawer_list), 0);
        Intent[] request = new Intent[1];
        ActivityController<CarListDetailLargeActivity> results = resultsLarge(activity, request);
        tap(list(results.get(), R.id.lvSearchResult), 0);
        // Each pass opens a new calculator from the car detail's calc button and taps drawer row 4
        // (shops) or row 5 (my account).
        for (int row = 4; row <= 5; row++) {
            shown(results.get(), R.id.activity_second_fragment, CarDetailLargeFragment.class).getView()
                    .findViewById(R.id.llCalc).performClick();
            // The calculator is started from the results activity, and its intent overwrites the
            // request slot.
            ActivityController<CalcCarLargeActivity> calc = started(results.get(), CalcCarLargeActivity.class, request);
            tap(list(calc.get(), R.id.left_drawer_list), row);
            assertEquals(MENU + (row == 4 ? "shops_click" : "my_aaa_click"), log.get(log.size() - 1));
            // The calculator's result intent carries the tapped row as "menu_position", for
            // example 4 for the shops.
            assertEquals(row, shadowOf(calc.get()).getResultIntent().getIntExtra("menu_position", -1));
            // The calculator is destroyed without handing its result back, because only the intent
            // and the log are checked.
            calc.destroy();
        }
        results.destroy();
        main.destroy();
    }
}
