/*
 * Tests Login_initial against the stub. A good login must store login, user_id, name, refer and
 * dmobile in the default preferences. Each refused login must keep the screen open with the right
 * toast and start no other activity.
 */
package adhoc.mlm_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends StubTestBase {
    @Test
    public void memberLogsInAndDetailsAreSaved() {
        login("founder", "founder1");
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        assertEquals("yes", sp.getString("login", ""));
        assertEquals("1", sp.getString("user_id", ""));
        assertEquals("Asha Rao", sp.getString("name", ""));
        assertEquals("MLM1", sp.getString("refer", ""));
        assertEquals("9000000001", sp.getString("dmobile", ""));
    }

    /**
     * Builds a fresh Login_initial for each attempt and types into its decor view before pressing
     * login.
     */
    private Login_initial tryLogin(String user, String password) {
        Login_initial login = Robolectric.buildActivity(Login_initial.class).setup().get();
        View root = login.getWindow().getDecorView();
        type(root, R.id.username, user);
        type(root, R.id.password, password);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    @Test
    public void refusedLoginsStayOnTheLoginScreen() {
        Login_initial login = tryLogin("founder", "wrong");
        waitForToast("Incorrect Username or Password.Try Again");
        assertFalse(login.isFinishing());
        assertNull(nextActivity(login));

        login = tryLogin("blocked", "blocked1");
        // A blocked member gets its own toast and also stores blocked as "yes".
        waitForToast("Sorry! You Are Blocked");
        assertFalse(login.isFinishing());
        assertEquals("yes", PreferenceManager.getDefaultSharedPreferences(login).getString("blocked", ""));

        // Clears earlier toasts so the next check reads only this attempt's toast. That check has
        // no wait, so the empty-field refusal must happen at once, without the server.
        ShadowToast.reset();
        login = tryLogin("founder", "");
        assertEquals("Enter All Fields", ShadowToast.getTextOfLatestToast());
        assertNull(nextActivity(login));

        login = tryLogin("nobody", "nobody1");
        waitForToast("Incorrect Username or Password.Try Again");
        assertFalse(login.isFinishing());
        assertNull(nextActivity(login));
    }
}
