/*
 * Tests the Registration screen: a successful sign-up under an existing sponsor's referral id
 * followed by a login, input that the screen itself refuses, and refusals that come from the
 * server. register() builds a fresh activity each time, fills every field with the same password
 * in both boxes, and clicks register. The same helper therefore covers valid and invalid input.
 * Server answers arrive asynchronously, so they need waitForToast, while the screen's own refusals
 * are read at once.
 */
package adhoc.mlm_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RegistrationTest extends StubTestBase {
    /** "Meera Das" in Devanagari. */
    private static final String MEERA = "\u092e\u0940\u0930\u093e \u0926\u093e\u0938";

    /**
     * The name is always the Devanagari string, so every registration also checks that non-ASCII
     * text passes through the request unchanged.
     */
    private Registration register(String user, String mobile, String email, String refer) {
        Registration screen = Robolectric.buildActivity(Registration.class).setup().get();
        View root = screen.getWindow().getDecorView();
        type(root, R.id.name, MEERA);
        type(root, R.id.user, user);
        type(root, R.id.number, mobile);
        type(root, R.id.refer, refer);
        type(root, R.id.password, "secret1");
        type(root, R.id.cpassword, "secret1");
        type(root, R.id.email, email);
        screen.findViewById(R.id.reg).performClick();
        return screen;
    }

    @Test
    public void newMemberRegistersUnderASponsorAndLogsIn() {
        // The email has mixed case, a dot and a hyphenated domain, and it must still pass the
        // screen's check.
        Registration screen = register("meeradas", "9123456780", "Meera.Das@Mail-2.co.example", "MLM1");
        waitUntil(screen::isFinishing);
        assertEquals(Login_initial.class, nextActivity(screen));
        // Logging in as the new member stores that member's name in the default shared
        // preferences, and the original Devanagari text must come back unchanged.
        login("meeradas", "secret1");
        assertEquals(MEERA, PreferenceManager.getDefaultSharedPreferences(screen).getString("name", ""));
    }

    @Test
    public void badInputIsRefusedBeforeAnyRequest() {
        Registration screen = register("meeradas", "9123456780", "meera-at-mail", "MLM1");
        // The toast is read with no wait, which shows that each refusal happens on the click
        // itself, before any request is sent.
        assertEquals("Enter valid Email", ShadowToast.getTextOfLatestToast());
        // A +91 prefix on the mobile number is refused, and a five-letter username fails the
        // six-letter minimum.
        screen = register("meeradas", "+919123456780", "meera@mail.example", "MLM1");
        assertEquals("Enter valid mobile number", ShadowToast.getTextOfLatestToast());
        screen = register("meera", "9123456780", "meera@mail.example", "MLM1");
        assertEquals("Username should be of atleast 6 letters", ShadowToast.getTextOfLatestToast());
        // Only the last screen's started activity is checked.
        assertNull(nextActivity(screen));
    }

    @Test
    public void serverRefusalIsShown() {
        // The stub checks the referral id before the username, so NOSUCH is refused even though
        // the username is new. "founder" then fails only on the username.
        Registration screen = register("meeradas", "9123456780", "meera@mail.example", "NOSUCH");
        waitForToast("Invalid Referral Id");
        assertFalse(screen.isFinishing());
        screen = register("founder", "9123456780", "meera@mail.example", "MLM1");
        waitForToast("Username Already Exists");
        assertFalse(screen.isFinishing());
    }
}
