/*
 * Tests OrderProduct against orders posted straight to the stub. orderHerbalTea places one order
 * of two Herbal Tea for user 1 with a full address. The tests then check the list row, the details
 * screen and return, page-by-page loading, and the state when the server is down.
 */
package adhoc.mlm_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class OrderProductTest extends StubTestBase {
    private void orderHerbalTea() throws Exception {
        call("BuyProducts.php", "", "{\"user_id\":\"1\",\"name\":\"Asha Rao\",\"address\":\"12 MG Road\",\"city\":\"Bengaluru\","
                + "\"state\":\"Karnataka\",\"country\":\"India\",\"pin\":\"560001\",\"mobile\":\"9000000001\",\"product_array\":"
                + "\"[{\\\"product_id\\\":\\\"1\\\",\\\"product\\\":\\\"Herbal Tea\\\",\\\"price\\\":\\\"120\\\",\\\"disc\\\":\\\"20\\\","
                + "\\\"qty\\\":\\\"2\\\",\\\"code\\\":\\\"HT01\\\",\\\"image\\\":\\\"https://www.shop.example/images/ht01-1.png\\\"}]\"}");
    }

    @Test
    public void ordersAreListedAndOpen() throws Exception {
        orderHerbalTea();
        MainActivity main = login("founder", "founder1");
        OrderProduct orders = open(main, R.id.orders, OrderProduct.class);
        RecyclerView list = orders.getView().findViewById(R.id.horizontal_recycler_view);
        waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        // The row shows price times quantity: 120 × 2 = 240.0, with the discount of 20 not taken
        // off.
        assertEquals("240.0", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.price));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        View details = shown(main).getView();
        assertEquals("Herbal Tea", text(details, R.id.product));
        assertEquals("Ordered", text(details, R.id.status));
        assertEquals("2", text(details, R.id.qty));
        assertEquals("Asha Rao\n12 MG Road\nBengaluru Karnataka India\n560001", text(details, R.id.address));
        details.findViewById(R.id.ok).performClick();
        // OK on the details screen must bring back the same OrderProduct instance, not a new one.
        assertSame(orders, shown(main));
    }

    @Test
    @Config(qualifiers = "h400dp")
    public void furtherOrdersComePageByPage() throws Exception {
        for (int i = 0; i < 6; i++) {
            orderHerbalTea();
        }
        OrderProduct orders = open(login("founder", "founder1"), R.id.orders, OrderProduct.class);
        RecyclerView list = orders.getView().findViewById(R.id.horizontal_recycler_view);
        // Six orders on a short screen: the first load shows 5 rows. One drag brings the sixth,
        // and a further drag must leave 6 and keep the list visible.
        waitUntil(() -> orders.loaddatatask.getStatus() == AsyncTask.Status.FINISHED && list.getAdapter().getItemCount() == 5);
        ProductViewTest.dragUp(list);
        waitUntil(() -> orders.loaddatatask.getStatus() == AsyncTask.Status.FINISHED && list.getAdapter().getItemCount() == 6);
        ProductViewTest.dragUp(list);
        waitUntil(() -> orders.loaddatatask.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void anUnreachableServerIsShown() {
        MainActivity main = login("founder", "founder1");
        // With the stub stopped, opening the screen must show Server Busy and the no-result
        // layout.
        stub.stop();
        OrderProduct orders = open(main, R.id.orders, OrderProduct.class);
        waitForToast("Server Busy");
        assertEquals(View.VISIBLE, orders.getView().findViewById(R.id.noresultlayout).getVisibility());
    }
}
