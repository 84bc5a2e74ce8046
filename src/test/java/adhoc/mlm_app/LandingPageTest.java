/*
 * Checks where LandingPage goes on its own: to Login_initial with no saved login, and to
 * MainActivity once the preference login is "yes".
 */
package adhoc.mlm_app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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
    private Class<?> reached() {
        LandingPage page = Robolectric.buildActivity(LandingPage.class).setup().get();
        // Advances the main looper's clock by a second so that a delayed start has run before the
        // next started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(shadowOf(page).getNextStartedActivity()).getIntentClass();
    }

    @Test
    public void opensLoginWhenNobodyIsLoggedIn() {
        assertEquals(Login_initial.class, reached());
    }

    @Test
    public void opensMainActivityForASavedLogin() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("login", "yes").commit();
        assertEquals(MainActivity.class, reached());
    }
}
