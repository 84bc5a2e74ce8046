package adhoc.mlm_app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import backend.BackendStub;

/**
 * Starts the app under Robolectric from its launcher, LandingPage, and prints the screen it reaches.
 * The app's requests go to the backend stub: the one already running on -Dstub.port, or else one
 * started here. Run by the README's start command; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        String port = System.getProperty("stub.port");
        BackendStub stub = port == null ? new BackendStub(0, "stubs/seed.json") : null;
        BackendStub.sendThisJvmTo(port != null ? port : String.valueOf(stub.port()));
        Activity landing = Robolectric.buildActivity(LandingPage.class).setup().get();
        System.out.println("Opened " + landing.getClass().getSimpleName());
        print(landing.getWindow().getDecorView(), "  ");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Class<? extends Activity> next = shadowOf(shadowOf(landing).getNextStartedActivity())
                .getIntentClass().asSubclass(Activity.class);
        Activity reached = Robolectric.buildActivity(next).setup().get();
        System.out.println("Reached " + next.getSimpleName());
        print(reached.getWindow().getDecorView(), "  ");
        if (stub != null) {
            stub.stop();
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
            System.out.println(indent + view.getClass().getSimpleName() + ": " + shown);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
