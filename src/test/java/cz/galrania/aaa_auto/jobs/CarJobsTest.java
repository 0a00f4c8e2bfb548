/*
 * Robolectric tests that start the app through StartPathTest and drive its car screens on a phone
 * (MainActivity) and on a tablet (MainLargeActivity, then CarListDetailLargeActivity). The tests
 * click views and also call fragment callbacks directly, such as onOptionsItemSelected with a
 * RoboMenuItem or onDismiss with row positions. Because loading and syncing finish later, most
 * checks poll through Ui.until. Each outcome is checked in up to three places: the views, the cars
 * stored locally (read with ActiveAndroid's Select on Car), and the car park the server keeps for
 * an account (read with parked). An account's token must be in Preferences before the app parks or
 * syncs anything, so tests call account or parkedOnTheServer and setUserToken first.
 */
package cz.galrania.aaa_auto.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;

import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.Ui;
import cz.galrania.aaa_auto.activity.CarListDetailLargeActivity;
import cz.galrania.aaa_auto.activity.GalleryLargeActivity;
import cz.galrania.aaa_auto.activity.MainActivity;
import cz.galrania.aaa_auto.activity.MainLargeActivity;
import cz.galrania.aaa_auto.activity.StartPathTest;
import cz.galrania.aaa_auto.client.ApiCalls;
import cz.galrania.aaa_auto.client.request.CarUpdateRequest;
import cz.galrania.aaa_auto.client.request.UserLoginRequest;
import cz.galrania.aaa_auto.client.request.UserRegisterRequest;
import cz.galrania.aaa_auto.client.response.CarUpdateResponse;
import cz.galrania.aaa_auto.client.response.UserLoginResponse;
import cz.galrania.aaa_auto.entity.BannerLocation;
import cz.galrania.aaa_auto.entity.BannerLocationDb;
import cz.galrania.aaa_auto.entity.Car;
import cz.galrania.aaa_auto.entity.CarParkUpdate;
import cz.galrania.aaa_auto.entity.User;
import cz.galrania.aaa_auto.entity.UserLogin;
import cz.galrania.aaa_auto.fragment.CarDetailFragment;
import cz.galrania.aaa_auto.fragment.CarDetailGaleryFragment;
import cz.galrania.aaa_auto.fragment.CarParkFragment;
import cz.galrania.aaa_auto.fragment.CarParkLargeFragment;
import cz.galrania.aaa_auto.fragment.CompareCarLargeFragment;
import cz.galrania.aaa_auto.fragment.ImageFullscreenFragment;
import cz.galrania.aaa_auto.fragment.ImageFullscreenLargeFragment;
import cz.galrania.aaa_auto.fragment.SearchResultFragment;
import cz.galrania.aaa_auto.fragment.SearchResultLargeFragment;
import cz.galrania.aaa_auto.utility.Preferences;
import cz.galrania.aaa_auto.widget.CustomImageViewTouch;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import java.lang.reflect.Field;
import java.net.ProxySelector;
import cz.galrania.aaa_auto.client.RequestManager;
import cz.galrania.aaa_auto.client.request.ParametricSearchRequest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/**
 * Issue 7 on the phone and on the tablet: the car detail, the full-screen gallery, adding cars to the
 * car park and removing them, the car park list, and on the tablet the compare screen, each from
 * the app's start against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CarJobsTest {

    /** Destroyed after each test: the app keeps static singleton fragments. */
    private ActivityController<MainActivity> main;
    /**
     * The tablet's start screen. carParkLarge also assigns it, and one test later returns to it to
     * open the results again after leaving the car park.
     */
    private ActivityController<MainLargeActivity> large;

    /**
     * JUnit makes a new instance for each test, and a test starts only one of the two screens, so
     * the other field stays null and is skipped.
     */
    @After
    public void destroy() {
        // Destroying the controller ends the activity's lifecycle so its fragments are torn down
        // before the next test starts the app again.
        if (main != null) {
            main.destroy();
        }
        if (large != null) {
            large.destroy();
        }
    }

    /**
     * Checks the phone detail for the result row at position 3, then steps through the
     * neighbouring cars, the call button and sharing.
     */
    @Test
    public void theDetailShowsTheCarWalksTheResultsCallsAndShares() {
        main = StartPathTest.firstRun();
        MainActivity a = main.get();
        ListView results = results(a);
        // Row 2 of the results is the banner row. Clicking position 3 therefore opens the car just
        // after the banner, and the left and right buttons must skip it.
        assertEquals(View.VISIBLE, row(results, 2).findViewById(R.id.ivBanner).getVisibility());
        results.performItemClick(null, 3, 0);
        // The fragment replacement happens after the click returns, so the check polls instead of
        // asserting at once.
        Ui.until("the detail", () -> top(a) instanceof CarDetailFragment);

        assertEquals("Skoda Octavia", text(a, R.id.tvName));
        // The label is the pager index plus one over the photo count. Index 0 of four photos gives
        // "1/4", and index 2 gives "3/4".
        assertEquals("1/4", text(a, R.id.tvImagePosition));
        ((ViewPager) a.findViewById(R.id.vpImages)).setCurrentItem(2);
        assertEquals("3/4", text(a, R.id.tvImagePosition));
        // A leasing price below the cash price is the starred main price; the car is sold with VAT.
        assertEquals("269\u00a0900 Kč*", text(a, R.id.tvPriceMain));
        assertEquals("299\u00a0900 Kč  ", text(a, R.id.tvPriceOther));
        assertEquals("247\u00a0851 Kč  ", text(a, R.id.tvPriceWithoutVat));
        assertEquals("142000 km", text(a, R.id.tvMileage));
        assertEquals("Well kept car, non-smoker, two keys.", text(a, R.id.tvDescription));
        assertTrue(text(a, R.id.tvFeatures).startsWith("Navigation, Climate control"));

        // The previous car skips the banner row; the next one comes back past it.
        a.findViewById(R.id.ivLeft).performClick();
        // Left from position 3 lands on position 1 because position 2 is the banner.
        assertEquals("Skoda Fabia", text(a, R.id.tvName));
        // This car has no price without VAT, so its whole row is gone, not just empty.
        assertEquals(View.GONE, a.findViewById(R.id.rlPriceWithoutVat).getVisibility());
        a.findViewById(R.id.ivRight).performClick();
        a.findViewById(R.id.ivRight).performClick();
        // The first Right returns to position 3, and the second reaches position 4. That car has
        // the same name as the one at position 3, so only its description's leading "2020" proves
        // the pager moved.
        Ui.until("the car after", () -> text(a, R.id.tvName).equals("Skoda Octavia")
                && text(a, R.id.tvMainDescription).startsWith("2020"));

        a.findViewById(R.id.llCall).performClick();
        // getNextStartedActivity pops the intent that Robolectric recorded for the call. Its data
        // is the tel: URI of the number.
        assertEquals("tel:+420 800 100 200", shadowOf(a).getNextStartedActivity().getDataString());

        // Registers a fake app that answers ACTION_SEND with text/plain, so the share finds one
        // target. The intent started is a wrapper that carries the intent for that app in
        // EXTRA_INTENT.
        shareTarget(a, "org.example.mail");
        a.findViewById(R.id.ivShare).performClick();
        Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("org.example.mail", mail.getPackage());
        // The mail text has more before the address. It ends with the id of the car now shown,
        // 100004, which is the car reached by the two Right clicks.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://www.dealer.example/car/100004"));

        // An app the share filter does not know still gets the car's address.
        shadowOf(a.getPackageManager()).removeResolveInfosForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), "org.example.mail");
        shareTarget(a, "org.example.notes");
        a.findViewById(R.id.ivShare).performClick();
        Intent plain = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // For this app the text is the address alone, not text ending with it.
        assertEquals("https://www.dealer.example/car/100004", plain.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Paging to another car must reset the photo pager to index 0 in both directions.
     */
    @Test
    public void theNextOrPreviousCarStartsOnItsFirstPhoto() {
        main = StartPathTest.firstRun();
        MainActivity a = main.get();
        results(a).performItemClick(null, 3, 0);
        Ui.until("the detail", () -> top(a) instanceof CarDetailFragment);
        ((ViewPager) a.findViewById(R.id.vpImages)).setCurrentItem(3);
        // Index 3 is the last of the four photos.
        assertEquals("4/4", text(a, R.id.tvImagePosition));

        a.findViewById(R.id.ivRight).performClick();
        // The mileage changes when the next car is shown. Its photo count is three, so the label
        // reads "1/3" and not "4/4".
        Ui.until("the next car", () -> text(a, R.id.tvMileage).equals("45000 km"));
        assertEquals("1/3", text(a, R.id.tvImagePosition));
        ((ViewPager) a.findViewById(R.id.vpImages)).setCurrentItem(2);
        a.findViewById(R.id.ivLeft).performClick();
        assertEquals("142000 km", text(a, R.id.tvMileage));
        assertEquals("1/4", text(a, R.id.tvImagePosition));
        // The pager was left at index 2 on the other car, and it still returns to index 0 here.
        assertEquals(0, ((ViewPager) a.findViewById(R.id.vpImages)).getCurrentItem());
    }

    /**
     * Opens the gallery by tapping a photo and by rotating to landscape, and checks that the car
     * and photo survive each way back.
     */
    @Test
    public void aPhotoOrLandscapeOpensTheGalleryAndBackKeepsThePhoto() {
        main = StartPathTest.firstRun();
        MainActivity a = main.get();
        // Position 1 is opened, then Left moves to position 0, the car with 62000 km. The gallery
        // must keep this car, not the one first opened.
        results(a).performItemClick(null, 1, 0);
        Ui.until("the detail", () -> top(a) instanceof CarDetailFragment);
        // The gallery and Back keep the car paged to, as well as the photo.
        a.findViewById(R.id.ivLeft).performClick();
        assertEquals("62000 km", text(a, R.id.tvMileage));
        ViewPager photos = (ViewPager) a.findViewById(R.id.vpImages);
        photos.setCurrentItem(1);
        // instantiateItem hands back the page fragment the adapter holds for index 1, so its image
        // view can be clicked.
        Fragment page = (Fragment) photos.getAdapter().instantiateItem(photos, 1);
        page.getView().findViewById(R.id.ivImage).performClick();
        Ui.until("the gallery", () -> top(a) instanceof CarDetailGaleryFragment);

        // The gallery hides the action bar, and the check after Back expects it shown again.
        assertFalse(a.getSupportActionBar().isShowing());
        assertEquals("2/3", text(a, R.id.tvImagePosition));
        ViewPager gallery = (ViewPager) a.findViewById(R.id.vpImages);
        // The gallery opens at the same index as the detail, index 1, which shows "2/3".
        assertEquals(1, gallery.getCurrentItem());
        Fragment big = (Fragment) gallery.getAdapter().instantiateItem(gallery, 1);
        assertTrue(big instanceof ImageFullscreenFragment);
        // Pages of the phone gallery are ImageFullscreenFragment, and their image view must allow
        // zooming.
        assertTrue(((CustomImageViewTouch) big.getView().findViewById(R.id.ivImage)).canZoom());
        gallery.setCurrentItem(2);
        assertEquals("3/3", text(a, R.id.tvImagePosition));

        a.onBackPressed();
        Ui.until("the detail again", () -> top(a) instanceof CarDetailFragment);
        // Runs main-looper tasks posted up to one second ahead, so the action bar check sees
        // whatever the return to the detail schedules.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(a.getSupportActionBar().isShowing());
        assertEquals("62000 km", text(a, R.id.tvMileage));
        assertEquals("3/3", text(a, R.id.tvImagePosition));
        // Index 2 was chosen in the gallery, so the detail comes back at "3/3", not at the index 1
        // it had before.
        assertEquals(2, ((ViewPager) a.findViewById(R.id.vpImages)).getCurrentItem());

        // Turning the phone opens the gallery on the photo shown; turning it back closes it.
        RuntimeEnvironment.setQualifiers("+land");
        // The "+land" qualifier is added to the current ones before the configuration change is
        // delivered. "+port" later turns the device back.
        main.configurationChange();
        Ui.until("the gallery in landscape", () -> top(a) instanceof CarDetailGaleryFragment);
        // The landscape gallery opens on the photo last shown, index 2.
        assertEquals("3/3", text(a, R.id.tvImagePosition));
        RuntimeEnvironment.setQualifiers("+port");
        main.configurationChange();
        Ui.until("the detail in portrait", () -> top(a) instanceof CarDetailFragment);
        assertEquals("3/3", text(a, R.id.tvImagePosition));
    }

    /**
     * Parks and unparks one car from the detail menu, then parks by swipe and by multi-select,
     * checking the local store, the badge and the server each time.
     */
    @Test
    public void carsAreParkedFromTheDetailMenuASwipeAndTheMultiSelect() {
        main = StartPathTest.firstRun();
        MainActivity a = main.get();
        // A fresh account starts with an empty car park on the server, so the exact lists compared
        // below hold.
        String token = account();
        // Without a token in Preferences the app has no account to send the car park to.
        new Preferences(a).setUserToken(token);
        results(a).performItemClick(null, 0, 0);
        Ui.until("the detail", () -> top(a) instanceof CarDetailFragment);

        // The menu item is passed straight to the fragment, so no options menu needs to be
        // inflated or opened.
        top(a).onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        assertEquals("Added to your car park", ShadowToast.getTextOfLatestToast());
        // Adding stores the whole car locally, its three photos and its feature text included, not
        // just its id.
        Car car = new Select().from(Car.class).where("CarId = ?", "100001").executeSingle();
        assertEquals(3, car.getImages().size());
        assertEquals("Air conditioning, ESP, Power windows", car.getFeatures());
        // The drawer badge counts the stored cars.
        assertEquals("1", badge(a));
        // The server is told after the toast, so its list is polled.
        Ui.until("the server's car park", () -> parked(token).equals(Arrays.asList("100001")));

        top(a).onOptionsItemSelected(new RoboMenuItem(R.id.action_remove));
        assertEquals("Removed from your car park", ShadowToast.getTextOfLatestToast());
        // Removing deletes the stored car, leaving no Car rows.
        assertEquals(0, new Select().from(Car.class).execute().size());
        Ui.until("the server's empty car park", () -> parked(token).isEmpty());

        // A swipe on a result row parks that car.
        a.onBackPressed();
        Ui.until("the results", () -> top(a) instanceof SearchResultFragment);
        final ListView rows = (ListView) a.findViewById(R.id.lvSearchResult);
        ((SearchResultFragment) top(a)).onDismiss(rows, new int[] {1});
        // row builds a fresh row view from the adapter, so the car park mark shows whether the
        // adapter sees the car as parked.
        assertEquals(View.VISIBLE, row(rows, 1).findViewById(R.id.ivCarPark).getVisibility());
        assertEquals("Added to your car park", ShadowToast.getTextOfLatestToast());
        // Only 100002 is listed because 100001 was removed just before.
        Ui.until("the swiped car on the server", () -> parked(token).equals(Arrays.asList("100002")));

        // The multi-select: a long press opens it, taps pick the cars, closing it saves the picks.
        parkPicked(a, rows, token);
    }

    /**
     * The account's car park is filled on the server before the app starts, so the car park's
     * first sync has to bring the three cars in.
     */
    @Test
    public void theCarParkSyncsSortsOpensAndDeletesWithUndo() {
        String token = parkedOnTheServer("100001", "100002", "100003");
        main = StartPathTest.firstRun();
        MainActivity a = main.get();
        new Preferences(a).setUserToken(token);
        // The car park places the stored banners in its list, so it is opened only after the
        // search screen has stored them.
        awaitBanners();

        ListView drawer = (ListView) a.findViewById(R.id.left_drawer_list);
        // Drawer row 1 opens the car park. The last argument is the row id passed to the click
        // listener.
        drawer.performItemClick(null, 1, 1);
        Ui.until("the car park", () -> top(a) instanceof CarParkFragment);
        final ListView list = (ListView) a.findViewById(R.id.lvCarPark);
        // A count of 4 is the three cars plus the banner row, which sits at position 2.
        Ui.until("the server's cars", () -> list.getAdapter().getCount() == 4);
        assertEquals("3", badge(a));
        assertTrue(list.getItemAtPosition(2) instanceof BannerLocation);
        // The banner row shows the banner's picture (at first its placeholder) in the banner view.
        assertNotNull(((ImageView) row(list, 2).findViewById(R.id.ivBanner)).getDrawable());
        // ids skips the banner row, so it lists only the three cars in the order shown.
        assertEquals(Arrays.asList("100003", "100001", "100002"), ids(list));

        // The sort: the sixth option is the cash price, the fifth the power.
        ListView sorts = (ListView) a.findViewById(R.id.lvSort);
        // Opening the sort list swaps it in place of the car park layout.
        a.findViewById(R.id.rlSortButton).performClick();
        assertEquals(View.VISIBLE, sorts.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.llCarPark).getVisibility());
        assertEquals(7, sorts.getAdapter().getCount());
        // Positions are zero-based. Position 5, the sixth of the seven options, picks the power
        // order, and position 6, the seventh, picks the cash price.
        sorts.performItemClick(null, 5, 5);
        assertEquals(View.GONE, sorts.getVisibility());
        assertEquals("Highest power", text(a, R.id.tvSortText));
        // Re-sorting reloads the list, so the new order is polled.
        Ui.until("by power", () -> ids(list).equals(Arrays.asList("100003", "100002", "100001")));
        a.findViewById(R.id.rlSortButton).performClick();
        sorts.performItemClick(null, 6, 6);
        assertEquals("Highest cash price", text(a, R.id.tvSortText));
        // The count check makes sure the banner row is back as well as the three cars.
        Ui.until("by cash price", () -> ids(list).equals(Arrays.asList("100003", "100001", "100002"))
                && list.getAdapter().getCount() == 4);

        // A row opens its detail; the next car skips the banner.
        list.performItemClick(null, 1, 1);
        Ui.until("the parked car", () -> top(a) instanceof CarDetailFragment);
        assertEquals("Skoda Fabia", text(a, R.id.tvName));
        a.findViewById(R.id.ivRight).performClick();
        // Right from position 1 skips the banner at position 2 and lands on position 3, 100002,
        // whose mileage is 128000 km.
        assertEquals("128000 km", text(a, R.id.tvMileage));
        a.onBackPressed();
        Ui.until("the car park", () -> top(a) instanceof CarParkFragment);

        // A swipe hides the row; undo brings it back.
        final ListView rows = (ListView) a.findViewById(R.id.lvCarPark);
        CarParkFragment park = (CarParkFragment) top(a);
        // Position 0 is 100003. It leaves the list at once, and only the undo bar still holds it.
        park.onDismiss(rows, new int[] {0});
        assertEquals(Arrays.asList("100001", "100002"), ids(rows));
        assertEquals(View.VISIBLE, a.findViewById(R.id.undobar).getVisibility());
        assertEquals("Removed from your car park", text(a, R.id.undobar_message));
        a.findViewById(R.id.undobar_button).performClick();
        // Undo syncs with the server, and the sync's answer rewrites the stored cars: a swipe
        // before it ends would come back, so a person's next swipe comes after it.
        Ui.until("the undone row and its sync", () -> ids(rows).size() == 3 && !syncing(park));

        // Without undo the bar hides by itself: the car is deleted and the server is told.
        park.onDismiss(rows, new int[] {0});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(new Select().from(Car.class).where("CarId = ?", "100003").executeSingle());
        // The badge drops from three to two.
        assertEquals("2", badge(a));
        Ui.until("the server without it", () -> parked(token).equals(Arrays.asList("100001", "100002")));

        // Parked again from the results, the car stays when the car park is visited and left.
        drawer.performItemClick(null, 0, 0);
        final ListView found = results(a);
        ((SearchResultFragment) top(a)).onDismiss(found, new int[] {3});
        drawer.performItemClick(null, 1, 1);
        Ui.until("three parked cars", () -> top(a) instanceof CarParkFragment
                && ids((ListView) a.findViewById(R.id.lvCarPark)).size() == 3);
        // The local count is read after leaving the car park, so it shows that a visit and a sync
        // keep the re-parked car.
        drawer.performItemClick(null, 0, 0);
        Ui.until("the search", () -> a.findViewById(R.id.tvSearchButton) != null);
        assertEquals(3, new Select().from(Car.class).execute().size());

        // A car removed with its detail's menu stays gone back in the car park, while it syncs and after.
        drawer.performItemClick(null, 1, 1);
        // Waiting for the sync to finish first keeps its answer from arriving after the removal
        // below.
        Ui.until("the synced car park", () -> top(a) instanceof CarParkFragment && !syncing(top(a))
                && ids((ListView) a.findViewById(R.id.lvCarPark)).size() == 3);
        ((ListView) a.findViewById(R.id.lvCarPark)).performItemClick(null, 0, 0);
        Ui.until("the parked car", () -> top(a) instanceof CarDetailFragment);
        top(a).onOptionsItemSelected(new RoboMenuItem(R.id.action_remove));
        Ui.until("the server without it", () -> parked(token).size() == 2);
        a.onBackPressed();
        // Asserting inside the condition fails the test at once if a sync brings the removed car
        // back into the store, instead of waiting on until time runs out.
        Ui.until("the car park's sync", () -> {
            assertEquals(2, new Select().from(Car.class).execute().size());
            return top(a) instanceof CarParkFragment && !syncing(top(a));
        });
        // The list then matches the server's car park in the same order.
        assertEquals(parked(token), ids((ListView) a.findViewById(R.id.lvCarPark)));

        // A car swiped away without network leaves the server at the next sync.
        final CarParkFragment offline = (CarParkFragment) top(a);
        // The default ProxySelector is saved and swapped for SearchJobsTest.NO_NETWORK. The
        // finally restores it even when the wait fails, so the network is back for the steps and
        // tests after.
        ProxySelector network = ProxySelector.getDefault();
        ProxySelector.setDefault(SearchJobsTest.NO_NETWORK);
        try {
            // Position 0 is a parked car. After six seconds of main-looper time the undo bar has
            // gone, and the sync it starts is awaited to its end.
            offline.onDismiss((ListView) a.findViewById(R.id.lvCarPark), new int[] {0});
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            Ui.until("the failed sync", () -> !syncing(offline));
        } finally {
            ProxySelector.setDefault(network);
        }
        drawer.performItemClick(null, 0, 0);
        // Leaving for the search and coming back opens the car park again with the network
        // restored, and its next sync takes the car off the server, from two cars to one.
        drawer.performItemClick(null, 1, 1);
        Ui.until("the server without it", () -> parked(token).size() == 1);
    }

    /**
     * On a tablet the results and a detail pane share one screen. The detail starts on the first
     * car, and clicking a row swaps the car in the pane.
     */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void theTabletDetailShowsTheCarBesideTheResultsCallsAndShares() {
        large = StartPathTest.firstRunLarge();
        CarListDetailLargeActivity list = resultsLarge(large.get()).get();
        assertEquals("Skoda Fabia", text(detail(list), R.id.tvName));
        assertEquals("1/3", text(detail(list), R.id.tvImagePosition));
        // The first car has no price without VAT, as on the phone.
        assertEquals(View.GONE, detail(list).getView().findViewById(R.id.llPriceWithoutVat).getVisibility());

        // A row beside the detail opens its car there; the banner row is no car.
        ListView rows = (ListView) list.findViewById(R.id.lvSearchResult);
        assertEquals(View.VISIBLE, row(rows, 2).findViewById(R.id.ivBanner).getVisibility());
        // Position 3 is the car just past the banner row at position 2.
        rows.performItemClick(null, 3, 3);
        Ui.until("the fourth row's car", () -> text(detail(list), R.id.tvName).equals("Skoda Octavia"));
        Fragment car = detail(list);
        // The action bar title follows the car in the detail pane.
        assertEquals("Skoda Octavia", list.getSupportActionBar().getTitle());
        ((ViewPager) car.getView().findViewById(R.id.vpImages)).setCurrentItem(2);
        assertEquals("3/4", text(car, R.id.tvImagePosition));
        assertEquals("269\u00a0900 Kč*", text(car, R.id.tvPriceMain));
        assertEquals("299\u00a0900 Kč  ", text(car, R.id.tvPriceOther));
        assertEquals("247\u00a0851 Kč  ", text(car, R.id.tvPriceWithoutVat));
        assertEquals("142\u00a0000 km", text(car, R.id.tvMileage));
        assertEquals("Well kept car, non-smoker, two keys.", text(car, R.id.tvDescription));
        // The first feature column of this car holds three views.
        assertEquals(3, ((ViewGroup) car.getView().findViewById(R.id.llFeaturesList1)).getChildCount());

        // The drawer's call button dials the market; share offers the car to the apps found.
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+420 800 100 200"));
        // A dialer app is registered so the dial intent resolves. The check compares only the tel:
        // data.
        shadowOf(list.getPackageManager()).addResolveInfoForIntent(dial, app("org.example.dialer"));
        list.findViewById(R.id.left_drawer_call).performClick();
        assertEquals(dial.getData(), shadowOf(list).getNextStartedActivity().getData());

        shareTarget(list, "org.example.mail");
        // On the tablet, sharing goes through the detail fragment's menu item instead of a share
        // view.
        car.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        Intent mail = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // 100003 is the car at position 3.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://www.dealer.example/car/100003"));
        shadowOf(list.getPackageManager()).removeResolveInfosForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), "org.example.mail");
        shareTarget(list, "org.example.notes");
        car.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        Intent plain = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://www.dealer.example/car/100003", plain.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Photo taps on the tablet start a separate GalleryLargeActivity. Leaving it must bring the
     * list screen back with the detail on the photo last shown in the gallery.
     */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void aTabletPhotoOpensTheGalleryAndTheDetailKeepsThePhotoLastSeen() {
        large = StartPathTest.firstRunLarge();
        ActivityController<CarListDetailLargeActivity> list = resultsLarge(large.get());
        ViewPager photos = (ViewPager) detail(list.get()).getView().findViewById(R.id.vpImages);
        photos.setCurrentItem(1);
        Fragment page = (Fragment) photos.getAdapter().instantiateItem(photos, 1);
        // The click starts the gallery activity, which is then built by hand below.
        page.getView().findViewById(R.id.ivImage).performClick();

        // The list screen is paused and stopped first, as it would be when another activity covers
        // it.
        list.pause().stop();
        // StartPathTest.next gives the intent the list screen started for the gallery, so the
        // gallery receives the same extras.
        ActivityController<GalleryLargeActivity> gallery = Robolectric.buildActivity(GalleryLargeActivity.class,
                StartPathTest.next(list.get(), GalleryLargeActivity.class)).setup();
        GalleryLargeActivity g = gallery.get();
        assertFalse(g.getSupportActionBar().isShowing());
        assertEquals("2/3", text(g, R.id.tvImagePosition));
        ViewPager big = (ViewPager) g.findViewById(R.id.vpImages);
        assertEquals(1, big.getCurrentItem());
        Fragment zoom = (Fragment) big.getAdapter().instantiateItem(big, 1);
        // Tablet gallery pages are ImageFullscreenLargeFragment, and they can zoom.
        assertTrue(zoom instanceof ImageFullscreenLargeFragment);
        assertTrue(((CustomImageViewTouch) zoom.getView().findViewById(R.id.ivImage)).canZoom());
        big.setCurrentItem(2);
        assertEquals("3/3", text(g, R.id.tvImagePosition));

        g.onBackPressed();
        assertTrue(g.isFinishing());
        gallery.pause().stop().destroy();
        // After restart, start and resume, the detail shows the gallery's last photo, index 2.
        list.restart().start().resume();
        assertEquals("3/3", text(detail(list.get()), R.id.tvImagePosition));
        // The pager fetched before the gallery opened is still the one shown, and it now sits at
        // index 2.
        assertEquals(2, photos.getCurrentItem());
    }

    /**
     * The tablet version of the parking test. The results and the detail are panes of one screen,
     * so they are reached with pane and detail instead of through the top fragment.
     */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletCarsAreParkedFromTheDetailMenuASwipeAndTheMultiSelect() {
        large = StartPathTest.firstRunLarge();
        String token = account();
        new Preferences(large.get()).setUserToken(token);
        CarListDetailLargeActivity list = resultsLarge(large.get()).get();

        detail(list).onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        assertEquals("Added to your car park", ShadowToast.getTextOfLatestToast());
        Car car = new Select().from(Car.class).where("CarId = ?", "100001").executeSingle();
        assertEquals(3, car.getImages().size());
        // The stored car keeps its compare features, three for 100001.
        assertEquals(3, car.getFeaturesCompare().size());
        assertEquals("1", badge(list));
        Ui.until("the server's car park", () -> parked(token).equals(Arrays.asList("100001")));
        detail(list).onOptionsItemSelected(new RoboMenuItem(R.id.action_remove));
        assertEquals("Removed from your car park", ShadowToast.getTextOfLatestToast());
        assertEquals(0, new Select().from(Car.class).execute().size());
        Ui.until("the server's empty car park", () -> parked(token).isEmpty());

        // A swipe on a result row parks that car; the multi-select parks the picked ones.
        final ListView rows = (ListView) list.findViewById(R.id.lvSearchResult);
        ((SearchResultLargeFragment) pane(list, R.id.activity_first_fragment)).onDismiss(rows, new int[] {1});
        assertEquals(View.VISIBLE, row(rows, 1).findViewById(R.id.ivCarPark).getVisibility());
        Ui.until("the swiped car on the server", () -> parked(token).equals(Arrays.asList("100002")));

        parkPicked(list, rows, token);
        // The badge is read from the main screen's drawer after it goes through pause and resume,
        // since the list-detail screen covered it.
        large.pause().resume();
        assertEquals("3", badge(large.get()));  // the main screen's drawer, back on it
    }

    /**
     * The tablet car park from a filled server car park down to empty. Along the way it sorts,
     * shares and undoes a removal, deletes without undo, removes through the detail menu, and
     * finally parks a car again from the results.
     */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void theTabletCarParkSyncsSortsOpensDeletesWithUndoAndHidesAnEmptyDetail() {
        String token = parkedOnTheServer("100001", "100002", "100003");
        CarListDetailLargeActivity park = carParkLarge(token);
        final ListView list = (ListView) park.findViewById(R.id.lvCarPark);
        // Three cars plus the banner row at position 2.
        Ui.until("the server's cars", () -> list.getAdapter().getCount() == 4);
        assertEquals("3", badge(park));
        assertTrue(list.getItemAtPosition(2) instanceof BannerLocation);
        // The banner row shows the banner's picture (at first its placeholder) in the banner view.
        assertNotNull(((ImageView) row(list, 2).findViewById(R.id.ivBanner)).getDrawable());
        assertEquals(Arrays.asList("100003", "100001", "100002"), ids(list));
        // The detail pane opens on the first car in the list, 100003.
        assertEquals("Skoda Octavia", text(detail(park), R.id.tvName));

        // The sort: the sixth option is the cash price, the fifth the power.
        ListView sorts = (ListView) park.findViewById(R.id.lvSort);
        park.findViewById(R.id.rlSortButton).performClick();
        // While the sort list is open, the car list is not shown.
        assertFalse(list.isShown());
        assertEquals(7, sorts.getAdapter().getCount());
        // Each sort reloads the list and replaces the detail fragment, so synced waits for the new
        // detail before the order is asserted.
        synced(park, () -> sorts.performItemClick(null, 5, 5));
        assertEquals("Highest power", text(park, R.id.tvSortText));
        assertTrue(list.isShown());
        assertEquals(Arrays.asList("100003", "100002", "100001"), ids(list));
        park.findViewById(R.id.rlSortButton).performClick();
        synced(park, () -> sorts.performItemClick(null, 6, 6));
        assertEquals("Highest cash price", text(park, R.id.tvSortText));
        assertEquals(Arrays.asList("100003", "100001", "100002"), ids(list));
        list.performItemClick(null, 1, 1);
        // Position 1 in the cash-price order is 100001, and the shared address ends with it.
        Ui.until("the parked car", () -> text(detail(park), R.id.tvName).equals("Skoda Fabia"));
        shareTarget(park, "org.example.notes");
        detail(park).onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        Intent plain = shadowOf(park).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://www.dealer.example/car/100001", plain.getStringExtra(Intent.EXTRA_TEXT));

        // A swipe hides the row, undo brings it back; without undo the car goes, and the server is told.
        CarParkLargeFragment cars = (CarParkLargeFragment) pane(park, R.id.activity_first_fragment);
        cars.onDismiss(list, new int[] {0});
        // Position 0, 100003, leaves the list at once, while undo is still possible.
        assertEquals(Arrays.asList("100001", "100002"), ids(list));
        assertEquals("Removed from your car park", text(park, R.id.undobar_message));
        synced(park, () -> park.findViewById(R.id.undobar_button).performClick());
        assertEquals(3, ids(list).size());
        cars.onDismiss(list, new int[] {0});
        // Six seconds of main-looper time let the undo bar hide and the deletion run. synced then
        // waits for the reload that follows.
        synced(park, () -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)));
        // settled idles the looper on each poll, so the server's answer and the later timers both
        // get their turn.
        settled("the car gone", () -> parked(token).equals(Arrays.asList("100001", "100002"))
                && new Select().from(Car.class).where("CarId = ?", "100003").executeSingle() == null);
        assertEquals("2", badge(park));

        // The detail menu removes the other two; the empty car park hides the detail and its menu.
        assertEquals("62\u00a0000 km", text(detail(park), R.id.tvMileage));
        detail(park).onOptionsItemSelected(new RoboMenuItem(R.id.action_remove));
        // Removing 100001 leaves 100002, and the detail pane moves on to it, 128 000 km.
        settled("the other car's detail", () -> parked(token).equals(Arrays.asList("100002"))
                && detail(park) != null && detail(park).getView() != null
                && text(detail(park), R.id.tvMileage).equals("128\u00a0000 km"));
        detail(park).onOptionsItemSelected(new RoboMenuItem(R.id.action_remove));
        // The last removal is followed by six seconds of main-looper time, so any pending timers
        // run before the empty state is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        settled("the empty car park", () -> parked(token).isEmpty()
                && park.findViewById(R.id.activity_second_fragment).getVisibility() == View.INVISIBLE);
        assertEquals(0, new Select().from(Car.class).execute().size());
        // badge returns "" because the count view is hidden at zero.
        assertEquals("", badge(park));
        assertEquals(View.INVISIBLE, park.findViewById(R.id.activity_second_fragment).getVisibility());
        // Remove and compare are hidden from the options menu, so they cannot act on an empty car
        // park.
        Menu menu = shadowOf(park).getOptionsMenu();
        assertFalse(menu.findItem(R.id.action_remove).isVisible());
        assertFalse(menu.findItem(R.id.action_compare).isVisible());

        // Parked again from the results, the car is on the server again.
        park.onBackPressed();
        CarListDetailLargeActivity found = resultsLarge(large.get()).get();
        ((SearchResultLargeFragment) pane(found, R.id.activity_first_fragment)).onDismiss(
                (ListView) found.findViewById(R.id.lvSearchResult), new int[] {1});
        Ui.until("the car parked again on the server", () -> parked(token).equals(Arrays.asList("100002")));
    }

    /**
     * Opens the compare pane from the detail menu with three parked cars, then checks its feature
     * rows and marks, the scroll sync, column reordering, and opening a column's car.
     */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void theTabletComparesTheParkedCarsSideBySide() {
        CarListDetailLargeActivity park = carParkLarge(parkedOnTheServer("100001", "100002", "100003"));
        Ui.until("the car park", () -> ids((ListView) park.findViewById(R.id.lvCarPark)).size() == 3);
        detail(park).onOptionsItemSelected(new RoboMenuItem(R.id.action_compare));
        Ui.until("the compared cars", () -> pane(park, R.id.activity_third_fragment) instanceof CompareCarLargeFragment
                && years(park).size() == 3);
        Fragment compare = pane(park, R.id.activity_third_fragment);
        // The compare pane takes the place of the list pane.
        assertFalse(park.findViewById(R.id.activity_first_fragment).isShown());
        // The years follow the car park order 100003, 100001, 100002.
        assertEquals(Arrays.asList("2017", "2018", "2016"), years(park));

        // One row per feature any of the cars has (ten), and in each column a mark for each.
        ViewGroup features = (ViewGroup) park.findViewById(R.id.llParametersLayout);
        // The feature rows come after the first 15 rows, which is why getChildAt(15) below is the
        // first feature row.
        assertEquals(15 + 10, features.getChildCount());
        assertEquals(Arrays.asList(7, 3, 5), Arrays.asList(checks(park, 0), checks(park, 1), checks(park, 2)));
        // The first column's 7 marks match the 7 compare features stored for 100003.
        assertEquals(7, new Select().from(Car.class).where("CarId = ?", "100003")
                .<Car>executeSingle().getFeaturesCompare().size());
        ViewGroup bands = (ViewGroup) park.findViewById(R.id.flBottomContent);
        int lines = bands.getChildCount();
        // A click on a feature row adds one view to the bottom band, and a second click removes it
        // again.
        features.getChildAt(15).findViewById(R.id.llParameterLayout).performClick();
        assertEquals(lines + 1, bands.getChildCount());
        features.getChildAt(15).findViewById(R.id.llParameterLayout).performClick();
        assertEquals(lines, bands.getChildCount());

        // The two strips scroll together.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Scrolling the top strip by 120 pixels moves the bottom strip to the same x.
        park.findViewById(R.id.hsvTopContent).scrollTo(120, 0);
        assertEquals(120, park.findViewById(R.id.hsvBottomContent).getScrollX());

        // Reorder: the first column moves right; a column's button opens its detail.
        compare.onOptionsItemSelected(new RoboMenuItem(R.id.action_order));
        View first = column(park, R.id.llTopContent, 0);
        // In order mode the first column has no left arrow, since there is nowhere to move it.
        assertEquals(View.GONE, first.findViewById(R.id.ivLeft).getVisibility());
        first.findViewById(R.id.ivRight).performClick();
        // Moving the first column right swaps it with the second, so 2017 and 2018 trade places.
        assertEquals(Arrays.asList("2018", "2017", "2016"), years(park));
        compare.onOptionsItemSelected(new RoboMenuItem(R.id.action_order_done));
        // Once ordering is done, the left arrows are hidden again.
        assertEquals(View.GONE, column(park, R.id.llTopContent, 1).findViewById(R.id.ivLeft).getVisibility());
        // Column 1 is now the moved car, 100003. Its button closes the compare pane and opens its
        // detail, 142 000 km.
        column(park, R.id.llTopContent, 1).findViewById(R.id.llCarCart).performClick();
        assertTrue(park.findViewById(R.id.activity_first_fragment).isShown());
        assertFalse(park.findViewById(R.id.activity_third_fragment).isShown());
        Ui.until("the compared car's detail", () -> text(detail(park), R.id.tvMileage).equals("142\u00a0000 km"));
    }

    /**
     * The results' multi-select: a long press opens it, taps pick rows 0 and 3, Back closes it and
     * parks them; with the car swiped before, three are parked, here and on the server.
     */
    private static void parkPicked(Activity screen, ListView rows, String token) {
        // The long-click listener is called directly, with no view, to open the multi-select on
        // row 0.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        rows.performItemClick(null, 0, 0);
        rows.performItemClick(null, 3, 3);
        // A down and an up event are both sent through the window callback, as a real key press
        // would, so the multi-select gets its Back.
        screen.getWindow().getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.getWindow().getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(3, new Select().from(Car.class).execute().size());
        assertEquals("3", badge(screen));
        // containsAll leaves the server's order unchecked.
        Ui.until("the picked cars on the server",
                () -> parked(token).containsAll(Arrays.asList("100001", "100002", "100003")));
    }

    /** The search form's Search button, then the first page of results. */
    private static ListView results(MainActivity a) {
        // Searching before the form has loaded, or before the banners are stored, would give a
        // different first page, so all of them are awaited.
        Ui.until("the search and the banners", () -> a.findViewById(R.id.tvSearchButton) != null
                && a.findViewById(R.id.svSearch).isShown() && text(a, R.id.tvSearchButton).contains("34")
                && !new Select().from(BannerLocationDb.class).execute().isEmpty());
        a.findViewById(R.id.llSearchButton).performClick();
        Ui.until("the results", () -> top(a) instanceof SearchResultFragment
                && ((ListView) a.findViewById(R.id.lvSearchResult)).getAdapter().getCount() >= 12);
        return (ListView) a.findViewById(R.id.lvSearchResult);
    }

    /** On a tablet: the search form's Search button; the results, the first car's detail beside them. */
    private static ActivityController<CarListDetailLargeActivity> resultsLarge(MainLargeActivity main) {
        // Unlike the phone form, no svSearch visibility is checked here.
        Ui.until("the search and the banners", () -> main.findViewById(R.id.tvSearchButton) != null
                && text(main, R.id.tvSearchButton).contains("34")
                && !new Select().from(BannerLocationDb.class).execute().isEmpty());
        main.findViewById(R.id.llSearchButton).performClick();
        // The Search click starts the list-detail activity, which listDetail then builds.
        return listDetail(main);
    }

    /** The list-and-detail screen the activity has just started, once its detail pane shows. */
    private static ActivityController<CarListDetailLargeActivity> listDetail(Activity from) {
        // setup runs the activity through create, start and resume with the intent the previous
        // screen started.
        ActivityController<CarListDetailLargeActivity> list = Robolectric.buildActivity(
                CarListDetailLargeActivity.class, StartPathTest.next(from, CarListDetailLargeActivity.class)).setup();
        // The first car's detail fragment is added after setup, so both it and its view are
        // awaited.
        Ui.until("the detail pane", () -> detail(list.get()) != null && detail(list.get()).getView() != null);
        return list;
    }

    /** A new account whose car park on the server holds the cars; its token. */
    private static String parkedOnTheServer(String... carIds) {
        String token = account();
        // A CarUpdateRequest built with a car list sets the account's car park on the server. The
        // one built with only a token, in parked, reads it back.
        CarParkUpdate stored = new CarParkUpdate();
        stored.setCarIDs(new ArrayList<>(Arrays.asList(carIds)));
        ApiCalls.send(new CarUpdateRequest(stored, token));
        return token;
    }

    /** The tablet's start with the account's token, then drawer row 1: the car park. */
    private CarListDetailLargeActivity carParkLarge(String token) {
        // This helper is not static because it stores the controller in large, where destroy()
        // finds it.
        large = StartPathTest.firstRunLarge();
        new Preferences(large.get()).setUserToken(token);
        // The car park needs the stored banners, so they are awaited before it is opened.
        awaitBanners();
        ((ListView) large.get().findViewById(R.id.drawer_list)).performItemClick(null, 1, 1);
        // Drawer row 1 of the tablet drawer starts the list-detail screen for the car park.
        return listDetail(large.get()).get();
    }

    /** The car park places the banners that the search screen's first load stores. */
    static void awaitBanners() {
        // Polls until at least one BannerLocationDb row is stored.
        Ui.until("the banners", () -> !new Select().from(BannerLocationDb.class).execute().isEmpty());
    }

    /**
     * Waits until the car park has settled after a change: the server's answer is in and the
     * app's timers (undo bar, refresh) have run.
     */
    private static void settled(String what, java.util.function.BooleanSupplier condition) {
        Ui.until(what, () -> {
            // Each poll first runs half a second of main-looper time, so delayed app tasks can run
            // while the test waits.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return condition.getAsBoolean();
        });
    }

    /** True while the screen waits for an answer of the server. */
    private static boolean syncing(Fragment screen) {
        try {
            // The request manager is read from the fragment's private field by reflection. If the
            // field is missing, the test fails with an AssertionError instead of reading a wrong
            // state.
            Field field = screen.getClass().getDeclaredField("mRequestManager");
            field.setAccessible(true);
            RequestManager requests = (RequestManager) field.get(screen);
            // Both a car park update and a search count as a sync.
            return requests.hasRunningRequest(CarUpdateRequest.class)
                    || requests.hasRunningRequest(ParametricSearchRequest.class);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the step, then waits until the car park's sync with the server refills the list and the detail. */
    private static void synced(CarListDetailLargeActivity park, Runnable step) {
        // The detail fragment is compared by identity. The wait ends only once the pane holds a
        // different fragment with a view.
        Fragment before = detail(park);
        step.run();
        Ui.until("the synced car park", () -> detail(park) != before && detail(park).getView() != null);
    }

    private static Fragment pane(FragmentActivity a, int id) {
        // Returns null when no fragment sits in that container.
        return a.getSupportFragmentManager().findFragmentById(id);
    }

    private static Fragment detail(FragmentActivity a) {
        // On the list-detail screen, the second container holds the detail.
        return pane(a, R.id.activity_second_fragment);
    }

    /** A compare column: its top (R.id.llTopContent) or its values (R.id.llBottomContent). */
    private static View column(Activity a, int strip, int i) {
        // Child i of the strip is column i, in the order shown.
        return ((ViewGroup) a.findViewById(strip)).getChildAt(i);
    }

    /** The compare screen's columns, each by its car's year. */
    private static List<String> years(Activity a) {
        List<String> years = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) a.findViewById(R.id.llBottomContent)).getChildCount(); i++) {
            // The years come from the bottom strip's columns, left to right.
            years.add(((TextView) column(a, R.id.llBottomContent, i).findViewById(R.id.tvYear)).getText().toString());
        }
        return years;
    }

    /** The features a compare column marks as the car's own. */
    private static int checks(Activity a, int i) {
        ViewGroup cells = (ViewGroup) column(a, R.id.llBottomContent, i).findViewById(R.id.llCompareBottomLayout);
        int checks = 0;
        for (int j = 0; j < cells.getChildCount(); j++) {
            ImageView mark = (ImageView) cells.getChildAt(j).findViewById(R.id.ivFeature);
            // A cell counts as marked when its drawable was created from R.drawable.ic_checkmark,
            // read through the Robolectric shadow.
            checks += shadowOf(mark.getDrawable()).getCreatedFromResId() == R.drawable.ic_checkmark ? 1 : 0;
        }
        return checks;
    }

    private static Fragment top(MainActivity a) {
        // On the phone, one container holds the screen shown, whether search, results, detail,
        // gallery or car park.
        return a.getSupportFragmentManager().findFragmentById(R.id.activity_main_fragment);
    }

    private static String text(Activity a, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if the
        // id is not in the layout.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    /** The car-park count on the drawer's second row; "" when hidden. */
    private static String badge(Activity a) {
        // The tablet start screen and the other screens use different drawer ids.
        ListView drawer = (ListView) a.findViewById(a instanceof MainLargeActivity ? R.id.drawer_list : R.id.left_drawer_list);
        // getView builds a fresh row from the adapter instead of reading the row on screen, so the
        // count reflects the adapter's data at this moment.
        TextView count = (TextView) drawer.getAdapter().getView(1, null, drawer).findViewById(R.id.tvCount);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    private static View row(ListView list, int position) {
        // Builds a new row view for the position, with no view to reuse.
        return list.getAdapter().getView(position, null, list);
    }

    private static List<String> ids(ListView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Banner rows and anything else that is not a Car are skipped, so the list holds only
            // car ids in display order.
            if (list.getItemAtPosition(i) instanceof Car) {
                ids.add(((Car) list.getItemAtPosition(i)).getCarID());
            }
        }
        return ids;
    }

    private static void shareTarget(Activity a, String packageName) {
        // Each call adds one more app that answers text/plain ACTION_SEND, so the previous one
        // must be removed when only the new one should resolve.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), app(packageName));
    }

    private static ResolveInfo app(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        // The activity name is the package name plus ".Share", giving each fake app its own
        // component.
        info.activityInfo.name = packageName + ".Share";
        return info;
    }

    /** A new account on the server; its token. */
    private static String account() {
        // System.nanoTime makes each e-mail new, so every call registers a fresh account with an
        // empty car park.
        String email = "park" + System.nanoTime() + "@example.com";
        ApiCalls.send(new UserRegisterRequest(new User(email, "Jan", "Novak", "secret1", "+420777123456", 0, 1)));
        // The token comes from the login answer, not from the registration.
        UserLoginResponse login = ApiCalls.send(new UserLoginRequest(new UserLogin(email, "secret1")));
        return login.getUser().getToken();
    }

    /** The car park the server keeps for the account. */
    private static List<String> parked(String token) {
        // The server's list keeps its own order, which the tests compare with equals, or with
        // containsAll where the order is left open.
        return ApiCalls.<CarUpdateResponse>send(new CarUpdateRequest(token)).getCarIds().getResults();
    }
}
