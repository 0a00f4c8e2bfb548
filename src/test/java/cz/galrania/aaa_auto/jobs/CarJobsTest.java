package cz.galrania.aaa_auto.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;

import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.Ui;
import cz.galrania.aaa_auto.activity.MainActivity;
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
import cz.galrania.aaa_auto.fragment.ImageFullscreenFragment;
import cz.galrania.aaa_auto.fragment.SearchFragment;
import cz.galrania.aaa_auto.fragment.SearchResultFragment;
import cz.galrania.aaa_auto.utility.Preferences;
import cz.galrania.aaa_auto.widget.CustomImageViewTouch;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/**
 * Issue 7 on the phone: the car detail, the full-screen gallery, adding cars to the car park and
 * removing them, and the car park list, each from the app's start against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CarJobsTest {

    /** Destroyed after each test: the app keeps static singleton fragments. */
    private ActivityController<MainActivity> main;

    /** Each test starts as a new process would: without the app's singleton screens. */
    @Before
    public void forgetSingletons() throws ReflectiveOperationException {
        for (Class<?> screen : new Class<?>[] {SearchFragment.class, CarParkFragment.class}) {
            Field instance = screen.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @After
    public void destroy() {
        if (main != null) {
            main.destroy();
        }
    }

    @Test
    public void theDetailShowsTheCarWalksTheResultsCallsAndShares() {
        main = StartPathTest.firstRun();
        MainActivity a = main.get();
        ListView results = results(a);
        assertEquals(View.VISIBLE, row(results, 2).findViewById(R.id.ivBanner).getVisibility());
        results.performItemClick(null, 3, 0);
        Ui.until("the detail", () -> top(a) instanceof CarDetailFragment);

        assertEquals("Skoda Octavia", text(a, R.id.tvName));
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
        assertEquals("Skoda Fabia", text(a, R.id.tvName));
        assertEquals(View.GONE, a.findViewById(R.id.rlPriceWithoutVat).getVisibility());
        a.findViewById(R.id.ivRight).performClick();
        a.findViewById(R.id.ivRight).performClick();
        Ui.until("the car after", () -> text(a, R.id.tvName).equals("Skoda Octavia")
                && text(a, R.id.tvMainDescription).startsWith("2020"));

        a.findViewById(R.id.llCall).performClick();
        assertEquals("tel:+420 800 100 200", shadowOf(a).getNextStartedActivity().getDataString());

        shareTarget(a, "org.example.mail");
        a.findViewById(R.id.ivShare).performClick();
        Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("org.example.mail", mail.getPackage());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://www.dealer.example/car/100004"));

        // An app the share filter does not know still gets the car's address.
        shadowOf(a.getPackageManager()).removeResolveInfosForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), "org.example.mail");
        shareTarget(a, "org.example.notes");
        a.findViewById(R.id.ivShare).performClick();
        Intent plain = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://www.dealer.example/car/100004", plain.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aPhotoOrLandscapeOpensTheGalleryAndBackKeepsThePhoto() {
        main = StartPathTest.firstRun();
        MainActivity a = main.get();
        results(a).performItemClick(null, 0, 0);
        Ui.until("the detail", () -> top(a) instanceof CarDetailFragment);
        ViewPager photos = (ViewPager) a.findViewById(R.id.vpImages);
        photos.setCurrentItem(1);
        Fragment page = (Fragment) photos.getAdapter().instantiateItem(photos, 1);
        page.getView().findViewById(R.id.ivImage).performClick();
        Ui.until("the gallery", () -> top(a) instanceof CarDetailGaleryFragment);

        assertFalse(a.getSupportActionBar().isShowing());
        assertEquals("2/3", text(a, R.id.tvImagePosition));
        ViewPager gallery = (ViewPager) a.findViewById(R.id.vpImages);
        assertEquals(1, gallery.getCurrentItem());
        Fragment big = (Fragment) gallery.getAdapter().instantiateItem(gallery, 1);
        assertTrue(big instanceof ImageFullscreenFragment);
        assertTrue(((CustomImageViewTouch) big.getView().findViewById(R.id.ivImage)).canZoom());
        gallery.setCurrentItem(2);
        assertEquals("3/3", text(a, R.id.tvImagePosition));

        a.onBackPressed();
        Ui.until("the detail again", () -> top(a) instanceof CarDetailFragment);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(a.getSupportActionBar().isShowing());
        assertEquals("3/3", text(a, R.id.tvImagePosition));
        assertEquals(2, ((ViewPager) a.findViewById(R.id.vpImages)).getCurrentItem());

        // Turning the phone opens the gallery on the photo shown; turning it back closes it.
        RuntimeEnvironment.setQualifiers("+land");
        main.configurationChange();
        Ui.until("the gallery in landscape", () -> top(a) instanceof CarDetailGaleryFragment);
        assertEquals("3/3", text(a, R.id.tvImagePosition));
        RuntimeEnvironment.setQualifiers("+port");
        main.configurationChange();
        Ui.until("the detail in portrait", () -> top(a) instanceof CarDetailFragment);
        assertEquals("3/3", text(a, R.id.tvImagePosition));
    }

    @Test
    public void carsAreParkedFromTheDetailMenuASwipeAndTheMultiSelect() {
        main = StartPathTest.firstRun();
        MainActivity a = main.get();
        String token = account();
        new Preferences(a).setUserToken(token);
        results(a).performItemClick(null, 0, 0);
        Ui.until("the detail", () -> top(a) instanceof CarDetailFragment);

        top(a).onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        assertEquals("Added to your car park", ShadowToast.getTextOfLatestToast());
        Car car = new Select().from(Car.class).where("CarId = ?", "100001").executeSingle();
        assertEquals(3, car.getImages().size());
        assertEquals("Air conditioning, ESP, Power windows", car.getFeatures());
        assertEquals("1", badge(a));
        Ui.until("the server's car park", () -> parked(token).equals(Arrays.asList("100001")));

        top(a).onOptionsItemSelected(new RoboMenuItem(R.id.action_remove));
        assertEquals("Removed from your car park", ShadowToast.getTextOfLatestToast());
        assertEquals(0, new Select().from(Car.class).execute().size());
        Ui.until("the server's empty car park", () -> parked(token).isEmpty());

        // A swipe on a result row parks that car.
        a.onBackPressed();
        Ui.until("the results", () -> top(a) instanceof SearchResultFragment);
        final ListView rows = (ListView) a.findViewById(R.id.lvSearchResult);
        ((SearchResultFragment) top(a)).onDismiss(rows, new int[] {1});
        assertEquals(View.VISIBLE, row(rows, 1).findViewById(R.id.ivCarPark).getVisibility());
        assertEquals("Added to your car park", ShadowToast.getTextOfLatestToast());
        Ui.until("the swiped car on the server", () -> parked(token).equals(Arrays.asList("100002")));

        // The multi-select: a long press opens it, taps pick the cars, closing it saves the picks.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        rows.performItemClick(null, 0, 0);
        rows.performItemClick(null, 3, 0);
        a.getWindow().getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.getWindow().getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(3, new Select().from(Car.class).execute().size());
        assertEquals("3", badge(a));
        Ui.until("the picked cars on the server",
                () -> parked(token).containsAll(Arrays.asList("100001", "100002", "100003")));
    }

    @Test
    public void theCarParkSyncsSortsOpensAndDeletesWithUndo() {
        String token = account();
        CarParkUpdate stored = new CarParkUpdate();
        stored.setCarIDs(new ArrayList<>(Arrays.asList("100001", "100002", "100003")));
        ApiCalls.send(new CarUpdateRequest(stored, token));
        main = StartPathTest.firstRun();
        MainActivity a = main.get();
        new Preferences(a).setUserToken(token);

        ListView drawer = (ListView) a.findViewById(R.id.left_drawer_list);
        drawer.performItemClick(null, 1, 1);
        Ui.until("the car park", () -> top(a) instanceof CarParkFragment);
        final ListView list = (ListView) a.findViewById(R.id.lvCarPark);
        Ui.until("the server's cars", () -> list.getAdapter().getCount() == 4);
        assertEquals("3", badge(a));
        assertTrue(list.getItemAtPosition(2) instanceof BannerLocation);
        assertEquals(Arrays.asList("100003", "100001", "100002"), ids(list));

        // The sort: the sixth option is the cash price, the fifth the power.
        ListView sorts = (ListView) a.findViewById(R.id.lvSort);
        a.findViewById(R.id.rlSortButton).performClick();
        assertEquals(View.VISIBLE, sorts.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.llCarPark).getVisibility());
        assertEquals(7, sorts.getAdapter().getCount());
        sorts.performItemClick(null, 5, 5);
        assertEquals(View.GONE, sorts.getVisibility());
        assertEquals("Highest power", text(a, R.id.tvSortText));
        Ui.until("by power", () -> ids(list).equals(Arrays.asList("100003", "100002", "100001")));
        a.findViewById(R.id.rlSortButton).performClick();
        sorts.performItemClick(null, 6, 6);
        assertEquals("Highest cash price", text(a, R.id.tvSortText));
        Ui.until("by cash price", () -> ids(list).equals(Arrays.asList("100003", "100001", "100002"))
                && list.getAdapter().getCount() == 4);

        // A row opens its detail; the next car skips the banner.
        list.performItemClick(null, 1, 1);
        Ui.until("the parked car", () -> top(a) instanceof CarDetailFragment);
        assertEquals("Skoda Fabia", text(a, R.id.tvName));
        a.findViewById(R.id.ivRight).performClick();
        assertEquals("128000 km", text(a, R.id.tvMileage));
        a.onBackPressed();
        Ui.until("the car park", () -> top(a) instanceof CarParkFragment);

        // A swipe hides the row; undo brings it back.
        final ListView rows = (ListView) a.findViewById(R.id.lvCarPark);
        CarParkFragment park = (CarParkFragment) top(a);
        park.onDismiss(rows, new int[] {0});
        assertEquals(Arrays.asList("100001", "100002"), ids(rows));
        assertEquals(View.VISIBLE, a.findViewById(R.id.undobar).getVisibility());
        assertEquals("Removed from your car park", text(a, R.id.undobar_message));
        a.findViewById(R.id.undobar_button).performClick();
        Ui.until("the undone row", () -> ids(rows).size() == 3);

        // Without undo the bar hides by itself: the car is deleted and the server is told.
        park.onDismiss(rows, new int[] {0});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(new Select().from(Car.class).where("CarId = ?", "100003").executeSingle());
        assertEquals("2", badge(a));
        Ui.until("the server without it", () -> parked(token).equals(Arrays.asList("100001", "100002")));

        // Parked again from the results, the car stays when the car park is visited and left.
        drawer.performItemClick(null, 0, 0);
        final ListView found = results(a);
        ((SearchResultFragment) top(a)).onDismiss(found, new int[] {3});
        drawer.performItemClick(null, 1, 1);
        Ui.until("three parked cars", () -> top(a) instanceof CarParkFragment
                && ids((ListView) a.findViewById(R.id.lvCarPark)).size() == 3);
        drawer.performItemClick(null, 0, 0);
        Ui.until("the search", () -> a.findViewById(R.id.tvSearchButton) != null);
        assertEquals(3, new Select().from(Car.class).execute().size());
    }

    /** The search form's Search button, then the first page of results. */
    private static ListView results(MainActivity a) {
        Ui.until("the search and the banners", () -> a.findViewById(R.id.tvSearchButton) != null
                && a.findViewById(R.id.svSearch).isShown() && text(a, R.id.tvSearchButton).contains("34")
                && !new Select().from(BannerLocationDb.class).execute().isEmpty());
        a.findViewById(R.id.llSearchButton).performClick();
        Ui.until("the results", () -> top(a) instanceof SearchResultFragment
                && ((ListView) a.findViewById(R.id.lvSearchResult)).getAdapter().getCount() >= 12);
        return (ListView) a.findViewById(R.id.lvSearchResult);
    }

    private static Fragment top(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.activity_main_fragment);
    }

    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The car-park count on the drawer's second row; "" when hidden. */
    private static String badge(MainActivity a) {
        ListView drawer = (ListView) a.findViewById(R.id.left_drawer_list);
        TextView count = (TextView) drawer.getAdapter().getView(1, null, drawer).findViewById(R.id.tvCount);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static List<String> ids(ListView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof Car) {
                ids.add(((Car) list.getItemAtPosition(i)).getCarID());
            }
        }
        return ids;
    }

    private static void shareTarget(MainActivity a, String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Share";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
    }

    /** A new account on the server; its token. */
    private static String account() {
        String email = "park" + System.nanoTime() + "@example.com";
        ApiCalls.send(new UserRegisterRequest(new User(email, "Jan", "Novak", "secret1", "+420777123456", 0, 1)));
        UserLoginResponse login = ApiCalls.send(new UserLoginRequest(new UserLogin(email, "secret1")));
        return login.getUser().getToken();
    }

    /** The car park the server keeps for the account. */
    private static List<String> parked(String token) {
        return ApiCalls.<CarUpdateResponse>send(new CarUpdateRequest(token)).getCarIds().getResults();
    }
}
