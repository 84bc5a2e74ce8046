/*
 * Runs the whole checkout from a cart holding two of product 1. The address screen comes prefilled
 * with the member's name, mobile and pin and refuses to continue while fields are empty. The Buy
 * screen must show the total and the joined address for the single row. The order must then reach
 * OrderProduct.php, the success toast must lead to ProductView, and the stub's product list must
 * show HT01 at qty 8.
 */
package adhoc.mlm_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;

public class CheckoutTest extends StubTestBase {
    @Test
    public void addressThenOrderIsPlaced() throws Exception {
        MainActivity main = CartTest.cartWith(this, "1", "2");
        shown(main).getView().findViewById(R.id.continuebutton).performClick();
        View address = shown(main).getView();
        assertEquals("Asha Rao", text(address, R.id.name));
        assertEquals("9000000001", text(address, R.id.mobile));
        assertEquals("560001", text(address, R.id.pin));

        address.findViewById(R.id.continuebtn).performClick();
        waitForToast("Enter All fields");
        type(address, R.id.address, "12 MG Road");
        type(address, R.id.city, "Bengaluru");
        type(address, R.id.state, "Karnataka");
        type(address, R.id.country, "India");
        address.findViewById(R.id.continuebtn).performClick();

        Buy buy = (Buy) shown(main);
        // Two units at 100 each give 200.0, the same figure the cart test reaches for this
        // product.
        assertEquals("200.0", text(buy.getView(), R.id.total));
        assertTrue(text(buy.getView(), R.id.address).contains("12 MG Road\nBengaluru Karnataka India\n560001"));
        RecyclerView list = buy.getView().findViewById(R.id.horizontal_recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        buy.getView().findViewById(R.id.buy).performClick();
        // Polls for up to 500 rounds of 10 ms, about five seconds, until the stub lists the Herbal
        // Tea order. The loop ends silently if it never does.
        for (int i = 0; i < 500 && !call("OrderProduct.php", "user_id=1", null).contains("Herbal Tea"); i++) {
            Thread.sleep(10);
        }
        // The second tap must bring the success toast and then ProductView.
        buy.getView().findViewById(R.id.buy).performClick();
        waitForToast("Successfully ordered");
        assertTrue(shown(main) instanceof ProductView);
        String orders = call("OrderProduct.php", "user_id=1", null);
        assertTrue(orders.contains("\"product\":\"Herbal Tea\"") && orders.contains("\"city\":\"Bengaluru\""));
        assertTrue(call("Products.php", "current_page=0", null).contains("\"code\":\"HT01\",\"qty\":\"8\""));
    }
}
