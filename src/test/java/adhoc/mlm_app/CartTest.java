/*
 * Tests the Cart screen against the backend stub. cartWith seeds user 1's server cart through
 * Cart.php, logs in and opens Cart from the menu. The tests then press each row's increase,
 * decrease and remove buttons and compare the row texts and Cart.totalprice with the server cart
 * from ViewCart.php. Saved quantities are checked only after the screen is left. CheckoutTest
 * reuses cartWith.
 */
package adhoc.mlm_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * A tall screen lets every row of these small carts be laid out, so
 * findViewHolderForAdapterPosition can return them. The long-cart test overrides this with h400dp.
 */
@Config(qualifiers = "h800dp")
public class CartTest extends StubTestBase {
    /**
     * Arguments come in pairs of product id and quantity; an odd count makes productQty[i + 1] run
     * past the end. The wait needs one row per pair plus the summary row, and that last row laid
     * out. For example, "1","1","2","5" waits for 3 items and a holder at position 2.
     */
    static MainActivity cartWith(StubTestBase test, String... productQty) throws Exception {
        for (int i = 0; i < productQty.length; i += 2) {
            test.call("Cart.php", "", "{\"user_id\":\"1\",\"product_id\":\"" + productQty[i] + "\",\"qty\":\"" + productQty[i + 1] + "\"}");
        }
        MainActivity main = login("founder", "founder1");
        Cart cart = open(main, R.id.cart, Cart.class);
        RecyclerView list = cart.getView().findViewById(R.id.horizontal_recycler_view);
        waitUntil(() -> list.getAdapter().getItemCount() == productQty.length / 2 + 1
                && list.findViewHolderForAdapterPosition(productQty.length / 2) != null);
        return main;
    }

    /**
     * Wraps the checked exception so the call can sit inside the waitUntil conditions below.
     */
    private String viewCart() {
        try {
            return call("ViewCart.php", "user_id=1", null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Needs the row laid out; otherwise findViewHolderForAdapterPosition returns null and this
     * throws.
     */
    private static void click(RecyclerView list, int position, int id) {
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
    }

    @Test
    public void quantitiesTotalsRemovalAndSaving() throws Exception {
        // The total 1350.0 is 100 for one of product 1 plus 1250 for five of product 2. Raising
        // product 1 to 2 gives discprice 200.0, which is two units at 100, and a total of 1450.0.
        MainActivity main = cartWith(this, "1", "1", "2", "5");
        RecyclerView list = shown(main).getView().findViewById(R.id.horizontal_recycler_view);
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("1350.0", Cart.totalprice.getText().toString());
        assertEquals("20.0", text(first, R.id.disc));

        click(list, 0, R.id.increase);
        assertEquals("2", text(first, R.id.qty));
        assertEquals("200.0", text(first, R.id.discprice));
        assertEquals("1450.0", Cart.totalprice.getText().toString());
        assertEquals("1450.0", text(list.findViewHolderForAdapterPosition(2).itemView, R.id.totalnew));

        click(list, 1, R.id.increase);
        waitForToast("Sorry!!! This is the maximum available quantity");
        assertEquals("5", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.qty));
        // Two decreases from 2 end at 1, not 0, so the quantity does not drop below one. The total
        // returns to 1350.0.
        click(list, 0, R.id.decrease);
        click(list, 0, R.id.decrease);
        assertEquals("1", text(first, R.id.qty));
        assertEquals("1350.0", Cart.totalprice.getText().toString());
        click(list, 0, R.id.increase);

        // Removal reaches the server. The total 200.0 is then product 1 alone at quantity 2.
        click(list, 1, R.id.remove);
        waitUntil(() -> !viewCart().contains("\"product_id\":\"2\""));
        assertEquals("200.0", Cart.totalprice.getText().toString());

        // Leaving the cart for DashBoard is what stores the quantity 2 on the server.
        open(main, R.id.dashboard, DashBoard.class);
        waitUntil(() -> viewCart().contains("\"cartqty\":\"2\""));
    }

    @Test
    @Config(qualifiers = "h400dp")
    public void aCartLongerThanTheScreenIsLoadedOnce() throws Exception {
        // Six products plus the summary row make seven rows, more than the h400dp screen shows. A
        // drag to the end must leave the count at seven.
        for (String product : new String[]{"1", "2", "4", "5", "6", "7"}) {
            call("Cart.php", "", "{\"user_id\":\"1\",\"product_id\":\"" + product + "\",\"qty\":\"1\"}");
        }
        Cart cart = open(login("founder", "founder1"), R.id.cart, Cart.class);
        RecyclerView list = cart.getView().findViewById(R.id.horizontal_recycler_view);
        waitUntil(() -> cart.loaddatatask.getStatus() == AsyncTask.Status.FINISHED && list.getAdapter().getItemCount() == 7);
        list.scrollToPosition(0);
        ProductViewTest.dragUp(list);
        waitUntil(() -> cart.loaddatatask.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(7, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void closingTheAppOnTheCartSavesWithoutADialog() throws Exception {
        call("Cart.php", "", "{\"user_id\":\"1\",\"product_id\":\"1\",\"qty\":\"1\"}");
        login("founder", "founder1");
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        Cart cart = open(app.get(), R.id.cart, Cart.class);
        RecyclerView list = cart.getView().findViewById(R.id.horizontal_recycler_view);
        waitUntil(() -> list.findViewHolderForAdapterPosition(1) != null);
        click(list, 0, R.id.increase);
        // Closing the activity must save the raised quantity without leaving any dialog showing.
        app.get().finish();
        app.pause().stop().destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        waitUntil(() -> viewCart().contains("\"cartqty\":\"2\""));
    }
}
