/*
 * Checks the founder's dashboard after two downline members register and buy. registerAndBuy
 * registers a member under a referral id and logs in to learn the member's user_id. It then posts
 * one product line to BuyProducts.php.
 */
package adhoc.mlm_app;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.json.JSONObject;
import org.junit.Test;

public class DashBoardTest extends StubTestBase {
    static void registerAndBuy(StubTestBase test, String user, String refer, String product, String price, String disc, String qty) throws Exception {
        // The mobile is "9", then the name length, then eight zeros. member1 gives 9700000000 and
        // member22 gives 9800000000, so the two members differ.
        test.call("Registration.php", "", "{\"username\":\"" + user + "\",\"referral_id\":\"" + refer
                + "\",\"name\":\"" + user + "\",\"mobile\":\"9" + user.length() + "00000000\",\"password\":\"pw\"}");
        String id = new JSONObject(test.call("Login.php", "username=" + user + "&password=pw", null))
                .getJSONArray("details").getJSONObject(0).getString("user_id");
        test.call("BuyProducts.php", "", "{\"user_id\":\"" + id + "\",\"product_array\":\"[{\\\"product_id\\\":\\\"" + product
                + "\\\",\\\"price\\\":\\\"" + price + "\\\",\\\"disc\\\":\\\"" + disc + "\\\",\\\"qty\\\":\\\"" + qty + "\\\"}]\"}");
    }

    @Test
    public void showsLevelCountsAndIncomeOfTheDownline() throws Exception {
        registerAndBuy(this, "member1", "MLM1", "1", "120", "20", "2");
        registerAndBuy(this, "member22", "MLM3", "4", "40", "5", "1");
        MainActivity main = login("founder", "founder1");
        View dash = shown(main).getView();
        // Waiting on wallet covers the dashboard's load. It must equal income plus bonus: 20.00 +
        // 0.70 = 20.70.
        waitUntil(() -> text(dash, R.id.wallet).equals("20.70"));
        assertEquals("20.00", text(dash, R.id.income));
        assertEquals("0.70", text(dash, R.id.bonus));
        assertEquals("2", text(dash, R.id.active));
        assertEquals("1", text(dash, R.id.fab2));
        assertEquals("0", text(dash, R.id.fab3));
        assertEquals(View.GONE, dash.findViewById(R.id.novaluelayout).getVisibility());
    }
}
