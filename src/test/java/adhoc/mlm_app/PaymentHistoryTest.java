/*
 * Tests PaymentHistory. Go is refused until both dates are set. A range including today must list
 * the one member who bought, with the heading shown. A range in 2000 must leave the grid empty,
 * and a stopped stub must give Server Busy.
 */
package adhoc.mlm_app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PaymentHistoryTest extends StubTestBase {
    /**
     * Opens the field's DatePickerDialog and accepts its starting date, today. It then idles the
     * looper so the chosen date reaches the field.
     */
    private static void pickToday(View field) {
        field.performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void datesThenGoFillsTheGrid() throws Exception {
        DashBoardTest.registerAndBuy(this, "member1", "MLM1", "1", "120", "20", "1");
        MainActivity main = login("founder", "founder1");
        View screen = open(main, R.id.payment_history, PaymentHistory.class).getView();
        screen.findViewById(R.id.go).performClick();
        waitForToast("Select From Date");
        pickToday(screen.findViewById(R.id.from));
        screen.findViewById(R.id.go).performClick();
        waitForToast("Select To Date");
        pickToday(screen.findViewById(R.id.to));
        // The field holds the date in ISO form, matching LocalDate.toString.
        assertEquals(java.time.LocalDate.now().toString(), text(screen, R.id.to));

        screen.findViewById(R.id.go).performClick();
        GridView grid = screen.findViewById(R.id.grid);
        waitUntil(() -> grid.getAdapter() != null && grid.getChildCount() == 1);
        assertEquals("member1", text(grid.getChildAt(0), R.id.name));
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.heading).getVisibility());

        ((TextView) screen.findViewById(R.id.from)).setText("2000-01-01");
        ((TextView) screen.findViewById(R.id.to)).setText("2000-01-31");
        screen.findViewById(R.id.go).performClick();
        // Dates typed straight into the fields are used as they stand. A January 2000 range holds
        // no payments, so the grid ends empty.
        waitUntil(() -> grid.getChildCount() == 0);

        stub.stop();
        screen.findViewById(R.id.go).performClick();
        waitForToast("Server Busy");
    }
}
