package adhoc.mlm_app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LandingPageTest {
    @Test
    public void opensLoginWhenNobodyIsLoggedIn() {
        LandingPage page = Robolectric.buildActivity(LandingPage.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(Login_initial.class.getName(), next.getComponent().getClassName());
    }
}
