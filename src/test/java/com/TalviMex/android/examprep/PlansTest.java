/*
 * Covers plans and checkout: the Plans & Pricing list, PacksActivityNew, the BuyPacksWalletWork
 * order summary with its wallet and promocodes, the payment page and My Products, all against the
 * test server. choose waits for a label in the first row's plan grid, clicks it and waits for the
 * wallet amount, which shows the summary has its server answers; applyPromo and pay then act on
 * that summary. pay fetches the WebView's last loaded URL itself, so both the payment page text
 * and the stored orders can be checked. Most tests chain these helpers, and the My Products test
 * also marks an order paid on the server between two visits.
 */
package com.TalviMex.android.examprep;

import static com.TalviMex.android.examprep.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.classes.BuyPacksWalletWork;
import com.TalviMex.android.examprep.classes.MyProducts;
import com.TalviMex.android.examprep.classes.PacksActivityNew;
import com.TalviMex.android.examprep.classes.PaymentWebView;
import com.TalviMex.android.examprep.classes.PlansAndPricing;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Plans, checkout, the (never paying) payment page and My Products, from a real login. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlansTest extends AppTest {


    /** Waits for a row of the list showing this text and clicks the view with the id inside it. */
    private void clickRow(Activity screen, int listId, String text, int clickId) {
        // Polls with the null-returning row below, then looks the row up once more to click it.
        // The row itself is clicked when it carries the id, otherwise the child with that id.
        idleUntil(() -> row(screen.findViewById(listId), text) != null);
        View row = row(screen.findViewById(listId), text);
        (row.getId() == clickId ? row : row.findViewById(clickId)).performClick();
    }

    /**
     * Unlike a throwing lookup, this returns null when no attached row shows the text, so it can
     * be used inside a wait.
     */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains(text))
                return list.getChildAt(i);
        return null;
    }

    /** Plans of a category, as the locked-content prompt and Plans & Pricing open them. */
    private PacksActivityNew plans(String catId, String name) {
        return launch(PacksActivityNew.class, new Intent().putExtra("category_id", catId).putExtra("category_name", name));
    }

    /** Chooses the plan showing this label and waits for the order summary and the wallet answer. */
    private BuyPacksWalletWork choose(PacksActivityNew plans, String label) {
        RecyclerView list = plans.findViewById(R.id.rVList);
        // Each row of rVList holds a grid, rVGrid, and only the first row's grid is searched for
        // the label.
        idleUntil(() -> list.getChildCount() > 0 && row(list.getChildAt(0).findViewById(R.id.rVGrid), label) != null);
        row(list.getChildAt(0).findViewById(R.id.rVGrid), label).performClick();
        BuyPacksWalletWork cart = (BuyPacksWalletWork) next(plans);
        // The wallet amount stays empty until the wallet answer arrives, so an empty value means
        // the summary is not ready.
        idleUntil(() -> !text(cart, R.id.tv_walletAmount).isEmpty());
        return cart;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void applyPromo(BuyPacksWalletWork cart, String code) {
        cart.findViewById(R.id.tv_promo_code).performClick();
        // The promo field is in the summary's own window, opened by tv_promo_code.
        type(cart.getWindow().getDecorView(), R.id.et_promo_code, code);
        cart.findViewById(R.id.btn_apply_promo).performClick();
    }

    /** Confirms the order and plays the WebView's part: fetches the page it loads. */
    private String pay(BuyPacksWalletWork cart, PaymentWebView[] payment) throws Exception {
        cart.findViewById(R.id.confirm_order).performClick();
        payment[0] = (PaymentWebView) next(cart);
        // The shadow WebView only records the URL it was asked to load, so the page is fetched
        // with a plain URL stream.
        String url = shadowOf((WebView) payment[0].findViewById(R.id.webview)).getLastLoadedUrl();
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private List<JsonObject> orders(String user) {
        return server.stored("orders").stream().filter(o -> o.get("user_id").getAsString().equals(user)).toList();
    }

    @Test
    public void plansAndPricingListsTheGroupsFiltersThemAndOpensAGroupsPlans() {
        Dashboard home = logIn("asha", "asha123");
        PlansAndPricing groups = (PlansAndPricing) drawerItem(home, "Plans & Pricing");
        RecyclerView list = groups.findViewById(R.id.recycler);
        // The screen lists eight groups, and the same count is cached locally in
        // plan_pricing_group_table.
        idleUntil(() -> list.getChildCount() == 8);
        assertTrue(texts(list).containsAll(List.of("Engineering Entrance", "Bank Officer", "Staff Selection Graduate Level")));
        assertEquals(8, CommonUtilities.getDBObject(app).getFullCount("plan_pricing_group_table", null));

        // Calling onQueryTextChange directly filters as typing "bank" would. The ">" arrow texts
        // are dropped before the names are compared.
        groups.onQueryTextChange("bank");
        idleFor(300);
        assertEquals(List.of("Bank Officer", "Bank Clerk"), texts(list).stream().filter(t -> !t.equals(">")).toList());
        list.getChildAt(0).findViewById(R.id.parent).performClick();
        Activity plans = next(groups);
        assertTrue(plans instanceof PacksActivityNew);
        // The first filtered group opens its plans with category id 40.
        assertEquals("40", plans.getIntent().getStringExtra("category_id"));
    }

    @Test
    public void aCategorysPlansShowPricesAndChoosingOneOpensTheOrderSummary() {
        SharedPrefManager.setPrefVal(app, "user_id", "101");
        PacksActivityNew plans = plans("12", "Engineering Entrance");
        RecyclerView list = plans.findViewById(R.id.rVList);
        // Category 12 has two plan rows, the monthly plans and the special plans.
        idleUntil(() -> list.getChildCount() == 2);
        List<String> shown = texts(list);
        // Plan labels and prices carry two spaces, as this adapter writes them.
        assertTrue(shown.toString(), shown.containsAll(List.of("3  months access", "₹  799", "12  months access", "₹  1,999", "Mock test marathon 1 month")));

        BuyPacksWalletWork cart = choose(plans, "6  months access");
        assertTrue(texts(cart).contains("Engineering Entrance 6 months"));
        // Choosing the 6 months plan stores pack 202 in selectedPacks.
        assertTrue(SharedPrefManager.getPrefVal(app, "selectedPacks").contains("\"id\":\"202\""));
        assertEquals("₹ 1,299", text(cart, R.id.tv_price_total));
    }

    @Test
    public void aRightPromoCodeLowersTheTotalAndAWrongOneShowsTheServersMessage() {
        SharedPrefManager.setPrefVal(app, "user_id", "101");
        BuyPacksWalletWork cart = choose(plans("12", "Engineering Entrance"), "3  months access");
        // The wallet shows 200.00, yet only 100 is taken off: 799 - 100 = 699.00, which matches
        // the cap of 100.
        assertEquals("₹ 200.00", text(cart, R.id.tv_walletAmount));
        assertEquals("₹ 699.00", text(cart, R.id.tv_price_final));

        // An unknown code raises a dialog with the server's message and leaves the final price
        // unchanged.
        applyPromo(cart, "NOSUCHCODE");
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("The promocode NOSUCHCODE is not valid."));
        assertEquals("₹ 699.00", text(cart, R.id.tv_price_final));

        applyPromo(cart, "welcome10");
        idleUntil(() -> cart.findViewById(R.id.promo_txt).getVisibility() == View.VISIBLE
                && "Promocode WELCOME10 applied: you save ₹ 79.90.".equals(text(cart, R.id.promo_txt)));
        // WELCOME10 takes 10 percent: 799 - 79.90 = 719.10, and after the 100 wallet cap 619.10.
        assertEquals("₹ 619.10", text(cart, R.id.tv_price_final));
    }

    @Test
    public void payingOpensThePaymentPageAndTheOrderStaysPending() throws Exception {
        SharedPrefManager.setPrefVal(app, "user_id", "101");
        BuyPacksWalletWork cart = choose(plans("12", "Engineering Entrance"), "3  months access");
        // EXAM25 takes 25 percent: 799 - 199.75 = 599.25, and minus the 100 from the wallet 499.25
        // is charged.
        applyPromo(cart, "EXAM25");
        idleUntil(() -> cart.findViewById(R.id.promo_txt).getVisibility() == View.VISIBLE);
        PaymentWebView[] payment = new PaymentWebView[1];
        String page = pay(cart, payment);

        // Confirming finishes the summary and empties selectedPacks. The order stores the promo
        // price 599.25, before the wallet is taken off.
        assertTrue(cart.isFinishing());
        assertTrue(page, page.contains("The payment of ₹ 499.25 for order 1 was not completed"));
        List<JsonObject> orders = orders("101");
        assertEquals(1, orders.size());
        assertEquals("pending", orders.get(0).get("status").getAsString());
        assertEquals("599.25", orders.get(0).get("amount").getAsString());
        assertEquals("[]", SharedPrefManager.getPrefVal(app, "selectedPacks"));

        ((PaymentWebView.AndroidJSInterface) shadowOf((WebView) payment[0].findViewById(R.id.webview)).getJavascriptInterface("ANDROID_FUNCTION")).BACKBUTTONPRESS();
        // The interface call above, made as the page's own back button would make it, finishes the
        // payment screen.
        assertTrue(payment[0].isFinishing());
    }

    @Test
    public void myProductsShowsThePendingOrderThenThePaidProductWhoseCategoryOpensInTheHub() throws Exception {
        Dashboard home = logIn("asha", "asha123");
        PlansAndPricing groups = (PlansAndPricing) drawerItem(home, "Plans & Pricing");
        // The 6 months plan of this group costs 999. With WELCOME10 the order amount is 899.10,
        // and after the 100 from the wallet 799.10 is charged.
        clickRow(groups, R.id.recycler, "Staff Selection Graduate Level", R.id.parent);
        BuyPacksWalletWork cart = choose((PacksActivityNew) next(groups), "6  months access");
        applyPromo(cart, "WELCOME10");
        idleUntil(() -> cart.findViewById(R.id.promo_txt).getVisibility() == View.VISIBLE);
        pay(cart, new PaymentWebView[1]);

        MyProducts mine = (MyProducts) drawerItem(home, "My Products");
        // While the order is only pending, the products page shows the empty message.
        idleUntil(() -> texts(mine).contains("You have not bought any pack yet. Subscribe to a pack to unlock all tests."));
        mine.findViewById(R.id.pending_orders).performClick();
        // analysisPager is static. Page 1 holds pending orders and page 0 the bought products.
        RecyclerView pending = MyProducts.analysisPager.getChildAt(1).findViewById(R.id.common_list);
        idleUntil(() -> pending.getChildCount() == 1);
        assertTrue(texts(pending).contains("Staff Selection 6 months"));
        // The second text of the pending row ends with the stored amount 899.10, the promo price
        // before the wallet.
        assertTrue(texts(pending).toString(), texts(pending).get(1).endsWith("| Amount: 899.10"));
        // Activating the pending order reopens the summary with the same pack. Paying again
        // charges 799.10 and keeps the stored amount at 899.10.
        pending.getChildAt(0).findViewById(R.id.activate_btn).performClick();
        Activity again = next(mine);
        assertTrue(again instanceof BuyPacksWalletWork);
        assertTrue(texts(again).contains("Staff Selection 6 months"));
        idleUntil(() -> !text(again, R.id.tv_walletAmount).isEmpty());
        String page = pay((BuyPacksWalletWork) again, new PaymentWebView[1]);
        assertTrue(texts(again).contains("₹ 799.10"));
        assertTrue(page, page.contains("The payment of ₹ 799.10 for order 1 was not completed"));
        assertEquals("899.10", orders("101").get(0).get("amount").getAsString());

        // Marking the order paid on the server makes a fresh My Products list it as a product.
        server.markOrderPaid(orders("101").get(0).get("order_id").getAsString());
        MyProducts paid = (MyProducts) drawerItem(home, "My Products");
        RecyclerView products = MyProducts.analysisPager.getChildAt(0).findViewById(R.id.common_list);
        idleUntil(() -> products.getChildCount() == 1);
        assertTrue(texts(products).containsAll(List.of("Staff Selection 6 months", "Staff Selection Graduate Level")));
        clickRow(paid, R.id.common_list, "Staff Selection Graduate Level", R.id.tagviews);
        // The first tag inside tagviews opens a dialog listing the user's categories.
        View tag = ((ViewGroup) ((ViewGroup) products.getChildAt(0).findViewById(R.id.tagviews)).getChildAt(0)).getChildAt(0);
        tag.performClick();
        Dialog swap = ShadowDialog.getLatestDialog();
        assertTrue(texts(swap.getWindow().getDecorView()).containsAll(List.of("Engineering Entrance", "Bank Officer")));
        // Choosing the second category opens InternalDashboard. It stores main_cat_id 60 and its
        // name, and the server user's categories become ["12","60"].
        swap.findViewById(R.id.cat2_layout).performClick();
        Activity hub = next(paid);
        assertTrue(hub instanceof InternalDashboard);
        assertEquals("60", SharedPrefManager.getPrefVal(app, "main_cat_id"));
        assertEquals("Staff Selection Graduate Level", SharedPrefManager.getPrefVal(app, "cat2_name"));
        assertEquals("[\"12\",\"60\"]", server.stored("users").get(0).get("categories").toString());
    }

    @Test
    public void aLockedTestOfGraduateEngineeringAptitudeLeadsToItsPlansAndCheckout() throws Exception {
        // A third user, whose orders are stored under id 106, opens the first category's hub.
        Activity hub = openFirstCategory(logIn("ravi.work", "raviwork1"));
        ((ViewGroup) hub.findViewById(R.id.areas)).getChildAt(1).performClick();
        // The hub's second area opens the detail screen with the featured tests and packs.
        Activity detail = next(hub);
        clickRow(detail, R.id.featured_test_sub_cat_recycler_view, "Full-length Tests", R.id.tv_name);
        clickRow(detail, R.id.v_topic_list_recycler_view, "Graduate Aptitude Premium Pack", R.id.v_count1);
        Activity tabs = next(detail);
        clickRow(tabs, R.id.recycler_view, "Graduate Aptitude Mock Test 2", R.id.btn_action);
        // A locked test shows the bottom sheet held in CommonUtilities.sheetDialog, and its buy
        // button opens the plans for category 13.
        idleUntil(() -> CommonUtilities.sheetDialog != null && CommonUtilities.sheetDialog.isShowing());
        CommonUtilities.sheetDialog.findViewById(R.id.common_sheet_buy).performClick();
        PacksActivityNew plans = (PacksActivityNew) next(tabs);
        assertEquals("13", plans.getIntent().getStringExtra("category_id"));
        BuyPacksWalletWork cart = choose(plans, "6  months access");
        assertTrue(texts(cart).contains("Graduate Engineering Aptitude 6 months"));
        applyPromo(cart, "EXAM25");
        idleUntil(() -> cart.findViewById(R.id.promo_txt).getVisibility() == View.VISIBLE);
        // The page reports 749.25, which is 999 less 25 percent, with nothing taken off for the
        // wallet.
        assertTrue(pay(cart, new PaymentWebView[1]).contains("₹ 749.25 for order 1 was not completed: the stand-in payment page answers UNPAID"));
        assertEquals("pending", orders("106").get(0).get("status").getAsString());

        // a fresh checkout of the same plan without a code pays the cart's amount, not the pending order's promo price
        BuyPacksWalletWork fresh = choose(plans, "6  months access");
        // The fresh cart shows the full 999.00. Paying it still reports order 1, and that order's
        // stored amount becomes 999.
        assertEquals("₹ 999.00", text(fresh, R.id.tv_price_final));
        assertTrue(pay(fresh, new PaymentWebView[1]).contains("The payment of ₹ 999 for order 1 was not completed"));
        assertEquals("999", orders("106").get(0).get("amount").getAsString());
    }

    /** The total, the promo price from the server and the wallet (at most 100) as the summary computes them. */
    @Test
    public void checkoutArithmetic() {
        // User 105 and two packs are written straight into preferences, so the summary is computed
        // without any plans screen.
        SharedPrefManager.setPrefVal(app, "user_id", "105");
        SharedPrefManager.setIntPrefVal(app, "currency_type", 1);
        SharedPrefManager.setPrefVal(app, "selectedPacks", "[{\"name\":\"Engineering Entrance 3 months\",\"ddate\":\"\",\"price\":799.0,\"id\":\"201\",\"group_id\":\"1\",\"month\":\"3\"},"
                + "{\"name\":\"Engineering Entrance 6 months\",\"ddate\":\"\",\"price\":1299.0,\"id\":\"202\",\"group_id\":\"1\",\"month\":\"6\"}]");
        BuyPacksWalletWork cart = launch(BuyPacksWalletWork.class, new Intent());
        idleUntil(() -> !text(cart, R.id.tv_walletAmount).isEmpty());
        // Total 799 + 1299 = 2098. The wallet gives 20, so 2078.00 is charged.
        assertEquals("₹ 2,098", text(cart, R.id.tv_price_total));
        assertEquals("₹ 20.00", text(cart, R.id.tv_walletAmount));
        assertEquals("₹ 2078.00", text(cart, R.id.tv_price_final));

        applyPromo(cart, "EXAM25");
        idleUntil(() -> cart.findViewById(R.id.promo_txt).getVisibility() == View.VISIBLE);
        // EXAM25 on 2098 gives 1573.50, less 20 from the wallet 1553.50. Unchecking the wallet
        // restores 1573.50.
        assertEquals("₹ 1553.50", text(cart, R.id.tv_price_final));
        ((android.widget.CheckBox) cart.findViewById(R.id.cb_wallet)).setChecked(false);
        assertEquals("₹ 1573.50", text(cart, R.id.tv_price_final));

        ((ListView) cart.findViewById(R.id.mListView)).getChildAt(1).findViewById(R.id.cross_icon).performClick();
        // The cross icon on the second row removes pack 202. The total drops to 799, 779.00 is
        // charged after the 20 from the wallet, and the applied promo is cleared.
        assertEquals("₹ 799", text(cart, R.id.tv_price_total));
        assertEquals("₹ 779.00", text(cart, R.id.tv_price_final));
        assertEquals(View.GONE, cart.findViewById(R.id.promo_txt).getVisibility());
    }
}
