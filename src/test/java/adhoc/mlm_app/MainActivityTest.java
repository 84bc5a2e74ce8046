/*
 * Logs in, checks that DashBoard comes first, then opens each menu screen in turn and ends back on
 * DashBoard.
 */
package adhoc.mlm_app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainActivityTest extends StubTestBase {
    @Test
    public void menuOpensEachScreen() {
        MainActivity main = login("founder", "founder1");
        assertEquals(DashBoard.class, shown(main).getClass());
        open(main, R.id.products, ProductView.class);
        open(main, R.id.cart, Cart.class);
        open(main, R.id.orders, OrderProduct.class);
        open(main, R.id.payment_history, PaymentHistory.class);
        open(main, R.id.profile, Profile.class);
        open(main, R.id.dashboard, DashBoard.class);
    }
}
