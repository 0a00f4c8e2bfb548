/*
 * Robolectric tests that start the app from its first run, on a 360x640 dp phone or on an xlarge
 * landscape tablet, and drive the company pages: the why-us texts, the shops list and map, the
 * shop and head-office details and the contact form. Every test first gets a device position from
 * placeDevice (directly or through a start helper, except the tablet why-us test), then lets
 * queued main-thread work run with idle and polls with Ui.until for answers from the server. The
 * phone tests enter through startOnPage, which fills main and a; the shop and contact helpers
 * (shown, page, tap, openShopFromTheMap) read a, so they only work after it. The tablet shop tests
 * enter through openShopsLarge, which fills large and shops, and every test destroys the
 * controllers it started before returning.
 */
package cz.galrania.aaa_auto.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.Ui;
import cz.galrania.aaa_auto.activity.MainActivity;
import cz.galrania.aaa_auto.activity.MainLargeActivity;
import cz.galrania.aaa_auto.activity.ShopsLargeActivity;
import cz.galrania.aaa_auto.activity.StartPathTest;
import cz.galrania.aaa_auto.dialog.ItemsDialogFragment;
import cz.galrania.aaa_auto.entity.ContactDb;
import cz.galrania.aaa_auto.entity.ShopDb;
import cz.galrania.aaa_auto.fragment.AAAAutoFragment;
import cz.galrania.aaa_auto.fragment.ContactFormFragment;
import cz.galrania.aaa_auto.fragment.ContactsFragment;
import cz.galrania.aaa_auto.fragment.MapDetailFragment;
import cz.galrania.aaa_auto.fragment.ShopDetailFragment;
import cz.galrania.aaa_auto.fragment.ShopsLargeFragment;
import cz.galrania.aaa_auto.fragment.ShopsMapsLargeFragment;
import cz.galrania.aaa_auto.fragment.WhyAAAFragment;
import cz.galrania.aaa_auto.fragment.WhyAAALargeFragment;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Company info, shops and maps, contacts and the contact form on a phone (and the first three on
 * a tablet), from the app's start against the replacement server (market CZ: the head office and
 * shops in Praha, Brno and Ostrava).
 * The device is at or near Ostrava, so the distance order (Ostrava, Brno, Prague) is not the
 * alphabet's (Brno, Ostrava, Prague).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CompanyJobsTest {

    /**
     * The float literals widen to doubles that are a little off the written decimals, so
     * assertCamera compares within 1e-4 and the geo check casts back to float, which prints the
     * short form such as 49.1786.
     */
    private static final LatLng OSTRAVA = new LatLng(49.7791f, 18.2543f);
    /**
     * A double position close to, but not on, the Ostrava shop, so a camera found at OSTRAVA must
     * come from the shop's own coordinates rather than from the device.
     */
    private static final LatLng NEAR_OSTRAVA = new LatLng(49.80, 18.20);
    private static final LatLng BRNO = new LatLng(49.1786f, 16.6441f);
    /**
     * The head office's position; as a float 50.1290f prints as 50.129, which is why the contacts
     * geo intent reads q=50.129,14.4562.
     */
    private static final LatLng PRAGUE_HQ = new LatLng(50.1290f, 14.4562f);

    /**
     * Phone controller and its activity, set by startOnPage and read by every phone helper.
     */
    private ActivityController<MainActivity> main;
    private MainActivity a;
    /**
     * Tablet controllers: large is the main screen, shops the activity built from the intent its
     * drawer started.
     */
    private ActivityController<MainLargeActivity> large;
    private ActivityController<ShopsLargeActivity> shops;

    /**
     * Starts the app for the first time at that place and opens the page of "About the company"
     * (0 shops, 1 why us, 2 contacts) from the drawer.
     */
    private void startOnPage(int page, LatLng at) {
        // The position is placed before the start runs, so the first run already finds a last
        // known fix.
        placeDevice(at);
        main = StartPathTest.firstRun();
        a = main.get();
        // An empty cache, as when the start's preload has not come back: the screens ask the server.
        new Delete().from(ShopDb.class).execute();
        new Delete().from(ContactDb.class).execute();
        // Drawer row 3 is the company section; idle commits its fragment so the action bar tabs
        // exist before one is selected.
        a.selectItem(3);
        idle();
        // Tab index equals the page argument: 0 shops, 1 why us, 2 contacts.
        a.getSupportActionBar().getTabAt(page).select();
        idle();
    }

    /** Sets the device's last location and installs a maps app. */
    private static void placeDevice(LatLng at) {
        Context context = RuntimeEnvironment.getApplication();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The provider is enabled first, since a simulated fix on a disabled provider would not
        // stand as the last known location.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(at.latitude);
        here.setLongitude(at.longitude);
        // Stamped with the current time so the fix counts as recent.
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(here);
        // A maps app, which the address taps look for.
        ComponentName maps = new ComponentName("org.example.maps", "org.example.maps.Maps");
        // The filter has the shape of the intents the address taps start: ACTION_VIEW, the default
        // category and a geo URI such as geo:0,0?q=49.1786,16.6441; without a matching activity
        // the intent would not resolve.
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(maps);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(maps, geo);
    }

    private static void idle() {
        // Runs only tasks already queued on the main looper, such as fragment commits and posted
        // callbacks; work on other threads is waited for with Ui.until instead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View screen, int id) {
        // Fails with a ClassCastException or NullPointerException if the id is missing or is not a
        // TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private Fragment shown() {
        // The fragment in the phone's main container; it changes as detail screens replace the
        // pages.
        return a.getSupportFragmentManager().findFragmentById(R.id.activity_main_fragment);
    }

    /** The view of the pager's page of that class. */
    private View page(Class<?> type) {
        View view = null;
        // The last child fragment of that class with a view wins; with none the result is null,
        // and the caller then fails on it.
        for (Fragment f : shown().getChildFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                view = f.getView();
            }
        }
        return view;
    }

    /** Taps the view and returns the intent it started, as "ACTION data". */
    private String tap(View screen, int id) {
        // getNextStartedActivity hands out the oldest intent not yet read, so each tap must start
        // exactly one activity or later taps read the wrong intent.
        screen.findViewById(id).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        // getSchemeSpecificPart keeps the decoded part after the scheme, so a dial tap yields
        // "android.intent.action.DIAL tel:+420 800 100 202" with its spaces.
        return intent.getAction() + " " + intent.getScheme() + ":" + intent.getData().getSchemeSpecificPart();
    }

    private static String row(ListView list, int i) {
        // i counts visible child views, not adapter positions, so after sorting a row may show a
        // different shop than before.
        View row = list.getChildAt(i);
        return ((TextView) row.findViewById(R.id.tvName)).getText() + " | "
                + ((TextView) row.findViewById(R.id.tvDistance)).getText();
    }

    private static Marker pin(GoogleMap map, String title) {
        // Returns the first pin with that exact title; a pin without a title would throw here.
        for (Marker marker : map.getMarkers()) {
            if (marker.getTitle().equals(title)) {
                return marker;
            }
        }
        throw new AssertionError("no pin " + title);
    }

    private static void assertCamera(LatLng at, GoogleMap map) {
        CameraPosition camera = map.getCameraPosition();
        // Both tests for the target tolerate 1e-4 degrees for the float constants, while the zoom
        // must be exactly 13.
        assertEquals(at.latitude, camera.target.latitude, 1e-4);
        assertEquals(at.longitude, camera.target.longitude, 1e-4);
        assertEquals(13, camera.zoom, 0);
    }

    private static GoogleMap platformMap(Activity activity, int id) {
        // The shops' maps live in platform MapFragments under the framework fragment manager, not
        // the support one that mapDetail uses.
        return ((MapFragment) activity.getFragmentManager().findFragmentById(id)).getMap();
    }

    private GoogleMap mapDetail() {
        Fragment detail = shown();
        // Asserted first so a wrong screen fails as an assertion, not as a ClassCastException
        // below.
        assertTrue(detail instanceof MapDetailFragment);
        return ((SupportMapFragment) detail.getChildFragmentManager().findFragmentById(R.id.frDetailMap)).getMap();
    }

    /** Shows the shops' map, waits for the pins and taps the info window of that shop. */
    private void openShopFromTheMap(String name) {
        // Switches the shops page to its map, which lives in the activity's frMap fragment.
        shadowOf(a).clickMenuItem(R.id.action_map);
        final GoogleMap map = platformMap(a, R.id.frMap);
        // The three CZ shops arrive from the server, so the pins are polled for rather than
        // awaited with idle.
        Ui.until("the pins", () -> map.getMarkers().size() == 3);
        map.getOnInfoWindowClickListener().onInfoWindowClick(pin(map, name));
        idle();
        assertTrue(shown() instanceof ShopDetailFragment);
        assertEquals(name, a.getSupportActionBar().getTitle());
    }

    @Test
    public void whyUsShowsTheIntroAndTheMarketsList() {
        // Page 1 is why us; its texts come from resources, so no waiting is needed.
        startOnPage(1, NEAR_OSTRAVA);
        View why = page(WhyAAAFragment.class);
        assertEquals("Every car we sell has a checked history, a known mileage and a clear legal status.",
                text(why, R.id.tvWhyAAA));
        assertEquals("What we offer", text(why, R.id.tvWhyAAAListTitle));
        ViewGroup list = (ViewGroup) why.findViewById(R.id.llWhyTexts);
        // Five offer items, all in one column on the phone.
        assertEquals(5, list.getChildCount());
        assertEquals("The largest choice of used cars in the Czech Republic",
                text(list.getChildAt(0), R.id.tvWhyAAAText));
        assertEquals("Warranty on every car", text(list.getChildAt(4), R.id.tvWhyAAAText));
        main.destroy();
    }

    @Test
    public void shopsListSortsByDistanceOrAlphabetAndOpensTheAddress() {
        startOnPage(0, OSTRAVA);
        // The shops page offers its items (list or map, as left last time), not the placeholders.
        Menu menu = shadowOf(a).getOptionsMenu();
        assertTrue(menu.findItem(R.id.action_map).isVisible() || menu.findItem(R.id.action_list).isVisible());
        // Choosing the list makes the rest independent of the view left last time.
        shadowOf(a).clickMenuItem(R.id.action_list);
        assertTrue(menu.findItem(R.id.action_map).isVisible() && menu.findItem(R.id.action_sort).isVisible());
        final ListView list = (ListView) a.findViewById(R.id.lvShops);
        // The cache was emptied, so rows appear only after the server answers.
        Ui.until("the shops", () -> list.getChildCount() >= 2);
        assertEquals("Ostrava - Hrabova | ", row(list, 0));
        // The distance is whole kilometres or one decimal, e.g. "Brno - Hermanova | 139.5 km".
        assertTrue(row(list, 1), row(list, 1).matches("Brno - Hermanova \\| \\d+(\\.\\d)? km"));

        shadowOf(a).clickMenuItem(R.id.action_sort);
        idle();
        // The sort dialog is added to the shown fragment's child manager under the tag sort_items.
        ItemsDialogFragment sort = (ItemsDialogFragment) shown().getChildFragmentManager().findFragmentByTag("sort_items");
        ListView items = ((AlertDialog) sort.getDialog()).getListView();
        // Item 0 orders by name, giving Brno, Ostrava, Prague.
        items.performItemClick(items.getChildAt(0), 0, 0);
        idle();
        assertTrue(row(list, 0), row(list, 0).startsWith("Brno - Hermanova | "));
        // Ostrava (no distance: the device stands there) takes over a recycled row.
        assertEquals("Ostrava - Hrabova | ", row(list, 1));

        // On the phone a row tap opens the address in a maps app instead of a detail screen.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent geo = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        // Builds geo:0,0?q=49.1786,16.6441 from the float-cast Brno coordinates.
        assertEquals("geo:0,0?q=" + (float) BRNO.latitude + "," + (float) BRNO.longitude, geo.getDataString());
        main.destroy();
    }

    @Test
    public void shopsMapPinsEveryShopAndOpensTheDetail() {
        startOnPage(0, NEAR_OSTRAVA);
        // The map view sits outside the pager and is shown or hidden with the shops page.
        shadowOf(a).clickMenuItem(R.id.action_map);
        assertEquals(View.VISIBLE, a.getFragmentManager().findFragmentById(R.id.frMap).getView().getVisibility());
        Menu menu = shadowOf(a).getOptionsMenu();
        assertTrue(menu.findItem(R.id.action_list).isVisible() && menu.findItem(R.id.action_nearest_shop).isVisible());
        // Why us hides the map; back on the shops page it shows again, as the menu says.
        a.getSupportActionBar().getTabAt(1).select();
        a.getSupportActionBar().getTabAt(0).select();
        assertEquals(View.VISIBLE, a.getFragmentManager().findFragmentById(R.id.frMap).getView().getVisibility());
        final GoogleMap map = platformMap(a, R.id.frMap);
        // The pins come from the server, three for the CZ market.
        Ui.until("the pins", () -> map.getMarkers().size() == 3);
        assertEquals("Hermanova 12, 602 00 Brno", pin(map, "Brno - Hermanova").getSnippet());
        // The user looks elsewhere, then asks for the nearest shop.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(BRNO, 7));
        shadowOf(a).clickMenuItem(R.id.action_nearest_shop);
        // The nearest shop to NEAR_OSTRAVA is the Ostrava one, and the action also sets zoom 13
        // over the 7 used above.
        assertCamera(OSTRAVA, map);

        // Opening a detail replaces the pages in the main container.
        openShopFromTheMap("Prague - Letnany");
        // Back on the pages, those of the earlier view are gone: the shops page and its neighbour.
        a.onBackPressed();
        idle();
        // After going back the pager holds two page views, the shops page and its neighbour being
        // rebuilt.
        assertEquals(2, ((ViewGroup) a.findViewById(R.id.vpPager)).getChildCount());
        main.destroy();
    }

    @Test
    public void shopDetailContactsTheShopAndItsMapLeadsOn() {
        startOnPage(0, NEAR_OSTRAVA);
        openShopFromTheMap("Brno - Hermanova");
        View detail = shown().getView();
        assertEquals("brno@dealer.example", text(detail, R.id.tvEmail));
        // Each tap starts one intent, read in order by tap.
        assertEquals("android.intent.action.SENDTO mailto:brno@dealer.example", tap(detail, R.id.rlEmail));
        assertEquals("android.intent.action.DIAL tel:+420 800 100 202", tap(detail, R.id.rlPhone));
        // The shop's coordinates print as 49.1786,16.6441, the same values as BRNO.
        assertEquals("android.intent.action.VIEW geo:0,0?q=49.1786,16.6441", tap(detail, R.id.rlCentral));
        // The detail carries a small platform map centred on its shop.
        GoogleMap preview = platformMap(a, R.id.frMapDetail);
        assertCamera(BRNO, preview);

        // A tap on the preview opens the full map detail in the main container.
        preview.getOnMapClickListener().onMapClick(BRNO);
        idle();
        GoogleMap map = mapDetail();
        // The full map pins all three stored shops, in hybrid mode, centred on the shop it came
        // from.
        assertEquals(3, map.getMarkers().size());
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        assertCamera(BRNO, map);
        // Tapping the same shop's info window leads back to a shop detail.
        map.getOnInfoWindowClickListener().onInfoWindowClick(pin(map, "Brno - Hermanova"));
        idle();
        assertTrue(shown() instanceof ShopDetailFragment);

        // A second round picks another pin, and the detail then shows that shop's title and
        // e-mail.
        preview.getOnMapClickListener().onMapClick(BRNO);
        idle();
        map = mapDetail();
        map.getOnInfoWindowClickListener().onInfoWindowClick(pin(map, "Ostrava - Hrabova"));
        idle();
        assertEquals("Ostrava - Hrabova", a.getSupportActionBar().getTitle());
        assertEquals("ostrava@dealer.example", text(shown().getView(), R.id.tvEmail));
        main.destroy();
    }

    @Test
    public void contactsShowTheHeadOfficeAndTheFormSendsAMessage() throws Exception {
        // Page 2 is contacts; the head office comes from the server, as the cache was emptied.
        startOnPage(2, NEAR_OSTRAVA);
        final View contacts = page(ContactsFragment.class);
        Ui.until("the head office", () -> "info@dealer.example".equals(text(contacts, R.id.tvEmail)));
        assertEquals("Dopravaku 874/8", text(contacts, R.id.tvStreet));
        assertEquals("android.intent.action.SENDTO mailto:info@dealer.example", tap(contacts, R.id.rlEmail));
        assertEquals("android.intent.action.DIAL tel:+420 800 100 200", tap(contacts, R.id.rlPhone));
        // The float 50.1290f prints as 50.129 in the geo query.
        assertEquals("android.intent.action.VIEW geo:0,0?q=50.129,14.4562", tap(contacts, R.id.rlCentral));
        GoogleMap preview = platformMap(a, R.id.frMapContact);
        // The preview holds one pin, the head office, as its first marker.
        assertEquals("Head office", preview.getMarkers().get(0).getTitle());
        assertCamera(PRAGUE_HQ, preview);
        // The map detail adds the stored shops, which the shops page has fetched meanwhile.
        Ui.until("the stored shops", () -> new Select().from(ShopDb.class).execute().size() == 3);
        // A tap on the preview opens the map detail centred on the head office.
        preview.getOnMapClickListener().onMapClick(PRAGUE_HQ);
        idle();
        GoogleMap map = mapDetail();
        // The head office and the shops in other cities than its own: Brno and Ostrava.
        assertEquals(3, map.getMarkers().size());
        assertCamera(PRAGUE_HQ, map);
        // Back from the map detail to the pages, where the write-us row is.
        a.onBackPressed();
        idle();

        // The write-us row opens the contact form in the main container.
        a.findViewById(R.id.llWriteUs).performClick();
        idle();
        assertTrue(shown() instanceof ContactFormFragment);
        // The nanoTime part makes the address unique to this run, so the server log check below
        // matches only this message.
        String email = "t" + System.nanoTime() + "@example.com";
        ((EditText) a.findViewById(R.id.etName)).setText("Jan Novak");
        ((EditText) a.findViewById(R.id.etPhone)).setText("777123456");
        ((EditText) a.findViewById(R.id.etEmail)).setText("jan.novak@example"); // no top-level domain
        EditText message = (EditText) a.findViewById(R.id.etMessage);
        shadowOf(a).setCurrentFocus(message);
        message.setText("Do you buy cars?");
        // With the agreement ticked, the first send is held back by the e-mail alone, which the
        // toast names.
        a.findViewById(R.id.rlAgree).performClick();
        a.findViewById(R.id.llSend).performClick();
        assertEquals("The e-mail is not valid.", ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.etEmail)).setText(email);
        a.findViewById(R.id.llSend).performClick();
        // The answer comes from the server, so the toast is polled for.
        Ui.until("the answer", () -> "Your message has been sent.".equals(ShadowToast.getTextOfLatestToast()));
        idle();
        // After a sent message the form gives way to the company section's AAAAutoFragment.
        assertTrue(shown() instanceof AAAAutoFragment);
        // The server logs each message it keeps.
        assertTrue(CalcBookJobsTest.serverLog().contains("\"email\":\"" + email + "\""));

        main.destroy();
    }

    /** Taps that row of a drawer's list. */
    private static void drawerRow(Activity activity, int list, int row) {
        ListView drawer = (ListView) activity.findViewById(list);
        // Position and id are both the row number.
        drawer.performItemClick(drawer.getChildAt(row), row, row);
        idle();
    }

    /**
     * Starts the tablet for the first time at that place, with the shops the start stored or with
     * an empty cache, and opens the shops from the drawer (row 4): list and map side by side.
     */
    private ShopsLargeActivity openShopsLarge(LatLng at, boolean stored) {
        placeDevice(at);
        // A tablet first run; the start's preload stores the shops, which the next line waits for.
        large = StartPathTest.firstRunLarge();
        Ui.until("the stored shops", () -> new Select().from(ShopDb.class).execute().size() == 3);
        // Without stored shops the shops screen must fetch them itself, so its map is set up
        // before any shop exists.
        if (!stored) {
            new Delete().from(ShopDb.class).execute();
        }
        // Drawer row 4 starts ShopsLargeActivity; Robolectric records the intent without launching
        // it.
        drawerRow(large.get(), R.id.drawer_list, 4);
        Intent intent = shadowOf(large.get()).getNextStartedActivity();
        // The drawer passes the device's position along as the location extra.
        assertEquals(at.longitude, ((LatLng) intent.getParcelableExtra("location")).longitude, 1e-6);
        // The recorded intent is replayed by hand; setup runs create, start, resume and makes the
        // activity visible.
        shops = Robolectric.buildActivity(ShopsLargeActivity.class, intent).setup();
        idle();
        ShopsLargeActivity s = shops.get();
        assertTrue(s.getSupportFragmentManager().findFragmentById(R.id.activity_first_fragment) instanceof ShopsLargeFragment);
        assertTrue(s.getSupportFragmentManager().findFragmentById(R.id.activity_second_fragment) instanceof ShopsMapsLargeFragment);
        return s;
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void whyUsOnTheTabletShowsTheIntroAndTheListInTwoColumns() {
        large = StartPathTest.firstRunLarge();
        // Drawer row 3 shows why us in the main container of the tablet.
        drawerRow(large.get(), R.id.drawer_list, 3);
        Fragment why = large.get().getSupportFragmentManager().findFragmentById(R.id.activity_main_fragment);
        assertTrue(why instanceof WhyAAALargeFragment);
        assertEquals("Every car we sell has a checked history, a known mileage and a clear legal status.",
                text(why.getView(), R.id.tvWhyAAA));
        assertEquals("What we offer", text(why.getView(), R.id.tvWhyAAAListTitle));
        // Items 0, 2, 4 in the left column, 1, 3 in the right one beside it.
        ViewGroup left = (ViewGroup) why.getView().findViewById(R.id.llWhyTexts);
        ViewGroup right = (ViewGroup) why.getView().findViewById(R.id.llWhyTexts2);
        assertEquals(3, left.getChildCount());
        assertEquals(2, right.getChildCount());
        // Both columns share one horizontal parent, so they stand side by side.
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) left.getParent()).getOrientation());
        assertTrue(right.getParent() == left.getParent());
        assertEquals("The largest choice of used cars in the Czech Republic",
                text(left.getChildAt(0), R.id.tvWhyAAAText));
        assertEquals("Warranty on every car", text(left.getChildAt(2), R.id.tvWhyAAAText));
        large.destroy();
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void shopsListOnTheTabletSortsCentresTheMapAndHandsTheDrawerBack() {
        ShopsLargeActivity s = openShopsLarge(OSTRAVA, false);
        final ListView list = (ListView) s.findViewById(R.id.lvShops);
        // Exactly three rows once the server answers, as the cache was emptied.
        Ui.until("the shops", () -> list.getChildCount() == 3);
        assertEquals("Ostrava - Hrabova | ", row(list, 0));
        assertTrue(row(list, 1), row(list, 1).matches("Brno - Hermanova \\| \\d+(\\.\\d)? km"));

        // The sort dialog is in the activity's own fragment manager here, not a child manager.
        shadowOf(s).clickMenuItem(R.id.action_sort);
        idle();
        ItemsDialogFragment sort = (ItemsDialogFragment) s.getSupportFragmentManager().findFragmentByTag("sort_items");
        ListView items = ((AlertDialog) sort.getDialog()).getListView();
        items.performItemClick(items.getChildAt(0), 0, 0);
        idle();
        assertTrue(row(list, 0), row(list, 0).startsWith("Brno - Hermanova | "));
        // Ostrava (no distance: the device stands there) takes over a recycled row.
        assertEquals("Ostrava - Hrabova | ", row(list, 1));

        // The map, set up before the shops came, has their pins; a row centres it on its shop.
        GoogleMap map = platformMap(s, R.id.frMap);
        assertEquals(3, map.getMarkers().size());
        // On the tablet a row tap centres the side map on its shop rather than starting a geo
        // intent.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertCamera(BRNO, map);

        // The shops' drawer hands the row chosen back to the main screen.
        drawerRow(s, R.id.left_drawer_list, 3);
        assertTrue(s.isFinishing());
        Intent result = shadowOf(s).getResultIntent();
        // The result carries the chosen row as menu_position, defaulting to -1 if absent.
        assertEquals(3, result.getIntExtra("menu_position", -1));
        // Robolectric does not return results across activities, so the result is delivered to the
        // main screen by hand.
        shadowOf(large.get()).receiveResult(new Intent(large.get(), ShopsLargeActivity.class), Activity.RESULT_OK, result);
        idle();
        // The main screen opens the row the result named, 3, the why-us page.
        assertTrue(large.get().getSupportFragmentManager().findFragmentById(R.id.activity_main_fragment)
                instanceof WhyAAALargeFragment);
        shops.destroy();
        large.destroy();
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void shopsMapOnTheTabletPinsEveryShopAndOpensTheAddress() {
        // Shops stored by the start, so the map has its pins as soon as it is set up.
        ShopsLargeActivity s = openShopsLarge(NEAR_OSTRAVA, true);
        GoogleMap map = platformMap(s, R.id.frMap);
        assertEquals(3, map.getMarkers().size());
        assertEquals("Hermanova 12, 602 00 Brno", pin(map, "Brno - Hermanova").getSnippet());
        assertTrue(s.findViewById(R.id.lvShops).isShown());
        // The map opens on the nearest shop to NEAR_OSTRAVA, the Ostrava one, at zoom 13.
        assertCamera(OSTRAVA, map);
        // The user looks elsewhere, then asks for the nearest shop.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(BRNO, 7));
        shadowOf(s).clickMenuItem(R.id.action_nearest_shop);
        assertCamera(OSTRAVA, map);

        // On the tablet an info window tap opens the address in a maps app instead of a detail.
        map.getOnInfoWindowClickListener().onInfoWindowClick(pin(map, "Prague - Letnany"));
        Intent geo = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        // The Prague shop's coordinates as the app holds them; this shop has no constant above.
        assertEquals("geo:0,0?q=50.1337,14.5162", geo.getDataString());
        shops.destroy();
        large.destroy();
    }
}
