/*
 * Switches the member's screens by putting one fragment at a time into content_frame. onCreate
 * shows DashBoard on a fresh start. Each action bar item from R.menu.main builds a new fragment
 * and passes it to show, which empties the back stack before the replace.
 */
package adhoc.mlm_app;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The member's home: shows DashBoard first and opens each screen from the action bar menu in
 * content_frame, where the fragments and adapters replace one another.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // After recreation the fragment manager restores the last shown fragment. Calling show
        // here would replace that restored screen with DashBoard.
        if (savedInstanceState == null) {
            show(new DashBoard());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.dashboard:
                show(new DashBoard());
                return true;
            case R.id.products:
                show(new ProductView());
                return true;
            case R.id.cart:
                show(new Cart());
                return true;
            case R.id.orders:
                show(new OrderProduct());
                return true;
            case R.id.payment_history:
                show(new PaymentHistory());
                return true;
            case R.id.profile:
                show(new Profile());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void show(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        // Pops every back stack entry, including any that an inner screen pushed, so Back after a
        // menu switch cannot return to a screen from before it.
        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        manager.beginTransaction().replace(R.id.content_frame, fragment).commit();
    }
}
