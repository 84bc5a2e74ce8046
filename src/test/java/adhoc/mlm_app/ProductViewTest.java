package adhoc.mlm_app;

import static org.junit.Assert.assertEquals;

import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;

import org.junit.Test;

public class ProductViewTest extends StubTestBase {
    /** The rows shown once the last request has finished and the list shows what it loaded. */
    static int rows(ProductView products) {
        boolean settled = products.loaddatatask != null && products.loaddatatask.getStatus() == AsyncTask.Status.FINISHED
                && (products.datatask == null || products.datatask.getStatus() == AsyncTask.Status.FINISHED)
                && products.HistoryAdapter.feedsList == products.productlist;
        return settled ? products.productlist.size() : -1;
    }

    @Test
    public void listsPagesAndCategories() {
        MainActivity main = login("founder", "founder1");
        ProductView products = open(main, R.id.products, ProductView.class);
        RecyclerView list = products.getView().findViewById(R.id.horizontal_recycler_view);
        waitUntil(() -> rows(products) == 5);
        assertEquals("Herbal Tea", products.productlist.get(0).getName());

        list.scrollBy(0, 10000);
        waitUntil(() -> rows(products) == 8);

        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        waitForToast("No stock avialable");

        Spinner category = products.getView().findViewById(R.id.category);
        assertEquals("Home Care", category.getItemAtPosition(2));
        category.setSelection(2);
        waitUntil(() -> rows(products) == 2);
        assertEquals("Dish Wash Gel", products.productlist.get(1).getName());
    }
}
