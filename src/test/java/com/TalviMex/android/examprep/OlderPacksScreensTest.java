package com.TalviMex.android.examprep;

import static com.TalviMex.android.examprep.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.TalviMex.android.examprep.classes.BuyPacks;
import com.TalviMex.android.examprep.classes.BuyPacksWalletWork;
import com.TalviMex.android.examprep.classes.PacksActivity;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The older packs screens (PacksActivity, BuyPacks) against the stand-in server's packs. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OlderPacksScreensTest extends AppTest {

    @Before
    public void setUp() throws Exception {
        // The screens read the user id and currency type from preferences, so these must be set
        // before any launch.
        SharedPrefManager.setPrefVal(app, "user_id", "101");
        SharedPrefManager.setIntPrefVal(app, "currency_type", 1);
        // Clearing the static dialog stops a dialog left by an earlier test from satisfying a
        // later wait.
        CommonUtilities.dialog = null;
    }

    private PacksActivity packs(String catId, String name) {
        PacksActivity screen = launch(PacksActivity.class, new Intent().putExtra("category_id", catId).putExtra("category_name", name));
        // Waiting for either view lets the helper return both for categories with packs and for
        // categories without them.
        idleUntil(() -> screen.findViewById(R.id.parent).getVisibility() == View.VISIBLE || screen.findViewById(R.id.no_item_text).getVisibility() == View.VISIBLE);
        return screen;
    }

    @Test
    public void packsScreenShowsTheCategorysMonthlyAndSpecialPacks() {
        PacksActivity screen = packs("12", "Engineering Entrance");
        List<String> shown = texts(screen);
        assertTrue(shown.toString(), shown.containsAll(List.of("Engineering Entrance", "30", "Full-length mock tests", "Topic tests", "Previous papers",
                "3 Months access", "\u20B9 799", "12 Months access", "\u20B9 1,999", "Packs for other exams", "Bank Officer")));

        screen.findViewById(R.id.special_packs).performClick();
        // Switching to special packs puts their page in a fragment, and the first fragment is the
        // one searched.
        Fragment page = screen.getSupportFragmentManager().getFragments().get(0);
        idleUntil(() -> ((GridView) page.getView().findViewById(R.id.plans_grid)).getAdapter() != null);
        // A set adapter does not yet mean bound cells, so the test idles a little longer before
        // reading texts.
        idleFor(300);
        List<String> special = texts(page.getView());
        assertTrue(special.toString(), special.containsAll(List.of("One full mock test every day with all-India ranks.", "1  month of daily mocks", "\u20B9 299", "\u20B9 599")));
        // The special pack's title is shown by the activity itself, outside the fragment's view.
        assertTrue(texts(screen).contains("Mock test marathon"));
    }

    @Test
    public void categoryWithoutSpecialPacksShowsItsMonthlyPacks() {
        PacksActivity screen = packs("60", "Staff Selection Graduate Level");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.parent).getVisibility());
        assertTrue(texts(screen).toString(), texts(screen).containsAll(List.of("Staff Selection Graduate Level", "Tier 1 mock tests", "6 Months access")));
    }

    @Test
    public void chosenPackGoesToTheCartAndAPromocodeLowersItsPrice() {
        PacksActivity screen = packs("12", "Engineering Entrance");
        GridView grid = screen.findViewById(R.id.plans_grid);
        // Clicking the second cell (position 1) picks pack 202. It is stored as JSON in
        // selectedPacks, and BuyPacksWalletWork is started.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals(BuyPacksWalletWork.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(SharedPrefManager.getPrefVal(app, "selectedPacks").contains("\"id\":\"202\""));

        // BuyPacks is launched with an empty intent because it reads the chosen pack from the same
        // preference.
        BuyPacks cart = launch(BuyPacks.class, new Intent());
        idleFor(300);
        assertTrue(texts(cart).toString(), texts(cart).containsAll(List.of("Engineering Entrance 6 months", "\u20B9 1,299")));
        cart.findViewById(R.id.tv_promo_code).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The code is typed in lower case and shown applied in upper case. Ten percent of 1,299 is
        // 129.90, leaving 1,169.10.
        type(dialog.getWindow().getDecorView(), R.id.entertext, "welcome10");
        dialog.findViewById(R.id.dialog_pos_btn).performClick();
        idleUntil(() -> cart.findViewById(R.id.promocode_applied).getVisibility() == View.VISIBLE);
        assertEquals("Promocode WELCOME10 applied: you save \u20B9 129.90.", ((TextView) cart.findViewById(R.id.promo_txt)).getText().toString());
        assertEquals("\u20B9 1,169.10", ((TextView) cart.findViewById(R.id.tv_price_final)).getText().toString());
    }

    @Test
    public void unknownPromocodeIsRefusedWithTheServersMessage() {
        // The cart preference is written directly as a JSON array with one pack, so no packs
        // screen is needed.
        SharedPrefManager.setPrefVal(app, "selectedPacks", "[{\"name\":\"Bank Officer 3 months\",\"ddate\":\"\",\"price\":699.0,\"id\":\"211\",\"group_id\":\"2\",\"month\":\"3\"}]");
        BuyPacks cart = launch(BuyPacks.class, new Intent());
        cart.findViewById(R.id.tv_promo_code).performClick();
        Dialog promo = ShadowDialog.getLatestDialog();
        type(promo.getWindow().getDecorView(), R.id.entertext, "HALFOFF");
        promo.findViewById(R.id.dialog_pos_btn).performClick();
        // The refusal arrives as CommonUtilities.dialog, and the applied-promo row stays hidden.
        idleUntil(() -> CommonUtilities.dialog != null && CommonUtilities.dialog.isShowing());
        assertTrue(texts(CommonUtilities.dialog.getWindow().getDecorView()).toString(), texts(CommonUtilities.dialog.getWindow().getDecorView()).contains("The promocode HALFOFF is not valid."));
        assertEquals(View.GONE, cart.findViewById(R.id.promocode_applied).getVisibility());
    }

    @Test
    public void categoryWithoutPacksShowsTheServersMessage() {
        // Category 99 has no packs, so the server's message is shown and the content view is gone.
        PacksActivity screen = packs("99", "Unknown");
        assertEquals("There are no packs for this category yet.", ((TextView) screen.findViewById(R.id.no_item_text)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.parent).getVisibility());
    }
}
