/*
 * Tests the product list screen: its first page, loading more rows when the list is dragged to its
 * end, tapping an out-of-stock row, and filtering by the category spinner. rows() is the settled
 * check that ProductTest also uses. It gives a count only once every request has finished and the
 * adapter shows the loaded list, so waits on a row count cannot pass on a half-loaded state.
 * dragUp imitates a finger scrolling the list to its end.
 */
package adhoc.mlm_app;

import static org.junit.Assert.assertEquals;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class ProductViewTest extends StubTestBase {
    /** The rows shown once the last request has finished and the list shows what it loaded. */
    static int rows(ProductView products) {
        // The adapter check uses identity (==), so a freshly loaded list that has not yet reached
        // the adapter counts as unsettled. Returning -1 while unsettled means no wait for a count
        // of 0 or more can match early.
        boolean settled = products.loaddatatask != null && products.loaddatatask.getStatus() == AsyncTask.Status.FINISHED
                && (products.datatask == null || products.datatask.getStatus() == AsyncTask.Status.FINISHED)
                && products.HistoryAdapter.feedsList == products.productlist;
        return settled ? products.productlist.size() : -1;
    }

    /** The user's finger drags the list up, scrolling down to its end. */
    static void dragUp(View list) {
        // All four events share the down time t and are spaced 10 ms apart. The first 50-pixel
        // move starts the drag, and the jump to y = -3000 drags the content up far beyond the
        // list's height.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 250, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, -3000, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, -3000, 0));
    }

    @Test
    @Config(qualifiers = "h320dp")
    public void aCategoryListsOnlyItsOwnProducts() {
        ProductView products = open(login("founder", "founder1"), R.id.products, ProductView.class);
        waitUntil(() -> rows(products) == 5);
        Spinner category = products.getView().findViewById(R.id.category);
        AdapterView.OnItemSelectedListener listener = category.getOnItemSelectedListener();
        // With the stub held, both selections send their requests before either is answered. The
        // expected 3 rows show that position 1, the later selection, decides what the list ends up
        // showing.
        synchronized (stub) {
            listener.onItemSelected(category, null, 0, 0);
            listener.onItemSelected(category, null, 1, 1);
        }
        waitUntil(() -> rows(products) == 3);

        // A new datatask object after setSelection(1) shows that choosing the same category again
        // starts a fresh request, and the count stays at 3.
        Object filtered = products.datatask;
        category.setSelection(1);
        waitUntil(() -> products.datatask != filtered && rows(products) == 3);
        // The next page of this category is empty, which the stub answers with "No Result", and
        // the list keeps its 3 rows.
        dragUp(products.getView().findViewById(R.id.horizontal_recycler_view));
        waitForToast("No Result");
        assertEquals(3, rows(products));
        assertEquals("Protein Powder", products.productlist.get(2).getName());
    }

    @Test
    public void listsPagesAndCategories() {
        MainActivity main = login("founder", "founder1");
        ProductView products = open(main, R.id.products, ProductView.class);
        RecyclerView list = products.getView().findViewById(R.id.horizontal_recycler_view);
        waitUntil(() -> rows(products) == 5);
        assertEquals("Herbal Tea", products.productlist.get(0).getName());

        // The first page holds the stub's PAGE_SIZE of 5 rows, and dragging loads the next page,
        // which brings the total to 8.
        dragUp(list);
        waitUntil(() -> rows(products) == 8);

        list.scrollToPosition(2);
        waitUntil(() -> list.findViewHolderForAdapterPosition(2) != null);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        waitForToast("No stock avialable");

        Spinner category = products.getView().findViewById(R.id.category);
        // Position 2 of the spinner is the third category. Selecting it replaces the list with
        // only that category's 2 products.
        assertEquals("Home Care", category.getItemAtPosition(2));
        category.setSelection(2);
        waitUntil(() -> rows(products) == 2);
        assertEquals("Dish Wash Gel", products.productlist.get(1).getName());
    }
}
