/*
 * Exercises the path from the product list to one product's details and then to buying it, running
 * against the BackendStub that StubTestBase starts. tapFirstProduct waits until the list has
 * settled on its first page of five rows, taps row 0, and returns the Product screen that then
 * fills content_frame. The test checks the detail fields and the gallery, buys once, and confirms
 * the cart through a direct ViewCart.php call. It then buys again while the stub is held back and
 * the user moves to the dashboard.
 */
package adhoc.mlm_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;

public class ProductTest extends StubTestBase {
    /**
     * The tap works only after rows() reports 5, because before that the view holder at adapter
     * position 0 may not exist. The final cast fails if the click opens any screen other than
     * Product.
     */
    private Product tapFirstProduct(MainActivity main) {
        ProductView products = (ProductView) shown(main);
        waitUntil(() -> ProductViewTest.rows(products) == 5);
        RecyclerView list = products.getView().findViewById(R.id.horizontal_recycler_view);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        return (Product) shown(main);
    }

    @Test
    public void productIsShownAndBuyAddsItToTheCart() throws Exception {
        MainActivity main = login("founder", "founder1");
        open(main, R.id.products, ProductView.class);
        Product product = tapFirstProduct(main);
        View view = product.getView();
        assertEquals("Herbal Tea", text(view, R.id.name1));
        assertEquals("120", text(view, R.id.price));
        assertEquals("20", text(view, R.id.disc));
        // The expected discounted price is rate minus discount, 120 - 20 = 100, written with two
        // decimals.
        assertEquals("100.00", text(view, R.id.discprice));
        // The gallery fills asynchronously, hence the wait. The stub's ProductDetails.php answers
        // with exactly four image fields and repeats the product's images when it has fewer than
        // four.
        waitUntil(() -> ((android.view.ViewGroup) view.findViewById(R.id.id_gallery)).getChildCount() == 4);

        // After going back, tapFirstProduct again waits for five settled rows before tapping.
        main.onBackPressed();
        product = tapFirstProduct(main);
        product.getView().findViewById(R.id.buy).performClick();
        waitForToast("Added to cart");
        assertTrue(shown(main) instanceof ProductView);
        // This asks the stub directly, outside the app, so it checks the server-side cart of user
        // 1.
        assertTrue(call("ViewCart.php", "user_id=1", null).contains("\"cartqty\":\"1\""));

        Product left = tapFirstProduct(main);
        // The stub's request handler is a synchronized method, so holding the stub's monitor keeps
        // the buy request unanswered until this block ends, by which time the dashboard has
        // replaced the Product screen.
        synchronized (stub) {
            left.getView().findViewById(R.id.buy).performClick();
            shadowOf(main).clickMenuItem(R.id.dashboard);
            assertTrue(shown(main) instanceof DashBoard);
        }
        // This lets the buy task of the replaced screen complete, so its result arrives after that
        // screen has left content_frame.
        waitUntil(() -> left.as1.getStatus() == AsyncTask.Status.FINISHED);
    }
}
