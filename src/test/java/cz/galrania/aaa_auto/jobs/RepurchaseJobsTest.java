package cz.galrania.aaa_auto.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.Ui;
import cz.galrania.aaa_auto.activity.MainActivity;
import cz.galrania.aaa_auto.activity.MainLargeActivity;
import cz.galrania.aaa_auto.activity.StartPathTest;
import cz.galrania.aaa_auto.dialog.ItemsDialogFragment;
import cz.galrania.aaa_auto.fragment.ActionDetailFragment;
import cz.galrania.aaa_auto.fragment.ActionDetailLargeFragment;
import cz.galrania.aaa_auto.fragment.ActionLargeFragment;
import cz.galrania.aaa_auto.fragment.NewRepurchaseFragment;
import cz.galrania.aaa_auto.fragment.NewRepurchaseLargeFragment;
import cz.galrania.aaa_auto.fragment.SearchFragment;
import cz.galrania.aaa_auto.fragment.SearchLargeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Year;

/**
 * Sell your car (drawer item 2) on a phone and on a tablet, from the first start against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class RepurchaseJobsTest {

    /** Opens drawer item 2 once the start has stored the actions, and waits for the loaded form. */
    private static <A extends FragmentActivity> A openForm(ActivityController<A> controller, int drawerList,
            final Class<? extends Fragment> form) {
        final A main = controller.get();
        CarJobsTest.awaitBanners();
        ListView drawer = (ListView) main.findViewById(drawerList);
        drawer.performItemClick(drawer.getChildAt(2), 2, 2);
        Ui.until("the brands", () -> form.isInstance(screen(main))
                && screen(main).getView().findViewById(R.id.svSearch).isShown());
        return main;
    }

    private static Fragment screen(FragmentActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.activity_main_fragment);
    }

    private static Fragment side(MainLargeActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.activity_second_fragment);
    }

    /** Taps a picker row and picks the item with the given text, as the dialog's list click does. */
    private static void pick(FragmentActivity main, int row, String item) {
        // A tap before the form's parameters have arrived opens nothing; a person taps again.
        Ui.until("the picker", () -> {
            main.findViewById(row).performClick();
            main.getSupportFragmentManager().executePendingTransactions();
            return main.getSupportFragmentManager().findFragmentByTag("items") != null;
        });
        ItemsDialogFragment dialog = (ItemsDialogFragment) main.getSupportFragmentManager().findFragmentByTag("items");
        CharSequence[] items = dialog.getArguments().getCharSequenceArray("items");
        for (int i = 0; i < items.length; i++) {
            if (items[i].toString().equals(item)) {
                ((ItemsDialogFragment.ItemsDialogListener) dialog.getTargetFragment()).onDialogItemClick(dialog, i);
                // The list's click closes the dialog too.
                dialog.dismiss();
                main.getSupportFragmentManager().executePendingTransactions();
                return;
            }
        }
        throw new AssertionError(item + " is not offered");
    }

    /** Types into a field as a person does: the field takes the focus (Robolectric keeps it apart). */
    private static void type(FragmentActivity main, int field, String text) {
        View view = main.findViewById(field);
        view.requestFocus();
        shadowOf(main).setCurrentFocus(view);
        ((TextView) view).setText(text);
    }

    private static String text(FragmentActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Fills the loaded form as a person does, sends it once with a harmless mistake and then
     * filled, and waits for the search screen the app returns to.
     */
    private static void sellACar(final FragmentActivity main, Class<? extends Fragment> form,
            final Class<? extends Fragment> search) {
        // A brand without models counts the model as given and locks the model row.
        pick(main, R.id.rlBrand, "Other brand");
        Ui.until("no models", () -> !main.findViewById(R.id.rlModel).isClickable());
        // Another brand unlocks the row again and its models are offered.
        pick(main, R.id.rlBrand, "Skoda");
        Ui.until("the models", () -> main.findViewById(R.id.rlModel).isClickable());
        pick(main, R.id.rlModel, "Octavia");
        assertEquals("Octavia", text(main, R.id.tvModel));

        main.findViewById(R.id.rlYear).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        CharSequence[] years = main.getSupportFragmentManager().findFragmentByTag("items")
                .getArguments().getCharSequenceArray("items");
        assertEquals("" + Year.now().getValue(), years[0].toString());
        assertEquals("1995", years[years.length - 1].toString());
        pick(main, R.id.rlYear, "2015");
        pick(main, R.id.rlFuel, "Diesel");
        pick(main, R.id.rlMileage, "50 000 - 100 000 km");
        pick(main, R.id.rlCoachwork, "Estate");
        main.findViewById(R.id.rl4x4).performClick();
        main.findViewById(R.id.rlAgree).performClick();
        type(main, R.id.etValue, "250000");
        type(main, R.id.etPhone, "+420777123456");
        type(main, R.id.etEmail, "seller" + System.nanoTime() + "@mail.example");

        // A harmless mistake: the name is left empty, and the form names the missing field.
        type(main, R.id.etName, "");
        main.findViewById(R.id.llSend).performClick();
        assertEquals("Please fill in all fields.: Your first name", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isInstance(screen(main)));

        type(main, R.id.etName, "Jan Novak");
        main.findViewById(R.id.llSend).performClick();
        // The server stores the offer and answers success; the app thanks and goes back to search.
        Ui.until("the search screen", () -> search.isInstance(screen(main)));
        assertEquals("Your request has been sent.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCarIsOfferedForSale() {
        ActivityController<MainActivity> controller = StartPathTest.firstRun();
        sellACar(openForm(controller, R.id.left_drawer_list, NewRepurchaseFragment.class),
                NewRepurchaseFragment.class, SearchFragment.class);
        controller.destroy();
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void aCarIsOfferedForSaleOnTheTablet() {
        ActivityController<MainLargeActivity> controller = StartPathTest.firstRunLarge();
        sellACar(openForm(controller, R.id.drawer_list, NewRepurchaseLargeFragment.class),
                NewRepurchaseLargeFragment.class, SearchLargeFragment.class);
        controller.destroy();
    }

    @Test
    public void theBannerOpensItsAction() {
        ActivityController<MainActivity> controller = StartPathTest.firstRun();
        final MainActivity main = openForm(controller, R.id.left_drawer_list, NewRepurchaseFragment.class);

        assertTrue(main.findViewById(R.id.ivBanner).isShown());
        main.findViewById(R.id.ivBanner).performClick();
        Ui.until("the action", () -> screen(main) instanceof ActionDetailFragment);
        assertEquals("We buy your car", text(main, R.id.tvTitle));
        assertFalse(text(main, R.id.tvDescription).isEmpty());
        controller.destroy();
    }

    /** On the tablet the banner opens the actions with its action's detail in the pane beside them. */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void theBannerOpensItsActionOnTheTablet() {
        ActivityController<MainLargeActivity> controller = StartPathTest.firstRunLarge();
        final MainLargeActivity main = openForm(controller, R.id.drawer_list, NewRepurchaseLargeFragment.class);

        assertTrue(main.findViewById(R.id.ivBanner).isShown());
        main.findViewById(R.id.ivBanner).performClick();
        Ui.until("the action", () -> side(main) instanceof ActionDetailLargeFragment && side(main).getView() != null);
        assertTrue(screen(main) instanceof ActionLargeFragment);
        View detail = side(main).getView();
        assertEquals("We buy your car", ((TextView) detail.findViewById(R.id.tvTitle)).getText().toString());
        assertFalse(((TextView) detail.findViewById(R.id.tvDescription)).getText().toString().isEmpty());
        controller.destroy();
    }
}
