/*
 * Tests the password reset. Login_otp takes a username and opens Enter_OTP. Enter_OTP takes the
 * OTP, read from the stub with otpFor, and a new password typed twice, then returns to
 * Login_initial. Login then works with the new password. The other tests cover resend and the two
 * refusals.
 */
package adhoc.mlm_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PasswordResetTest extends StubTestBase {
    @Test
    public void otpSetsANewPassword() {
        Login_otp request = Robolectric.buildActivity(Login_otp.class).setup().get();
        type(request.getWindow().getDecorView(), R.id.user, "founder");
        request.findViewById(R.id.submit).performClick();
        waitUntil(request::isFinishing);
        Intent next = shadowOf(request).getNextStartedActivity();
        // The same intent is handed on to Enter_OTP, so whatever extras Login_otp put in it reach
        // the next screen.
        assertEquals(Enter_OTP.class, shadowOf(next).getIntentClass());

        Enter_OTP enter = Robolectric.buildActivity(Enter_OTP.class, next).setup().get();
        View root = enter.getWindow().getDecorView();
        type(root, R.id.otp, stub.otpFor("founder"));
        type(root, R.id.pass, "fresh123");
        type(root, R.id.cpass, "fresh123");
        enter.findViewById(R.id.submit).performClick();
        waitUntil(enter::isFinishing);
        assertEquals(Login_initial.class, nextActivity(enter));
        login("founder", "fresh123");
    }

    private Enter_OTP enterOtp(String otp, String pass, String cpass) {
        // Supplies the phone and user extras that Login_otp would otherwise set, so Enter_OTP can
        // be opened on its own.
        Intent intent = new Intent().putExtra("phone", "").putExtra("user", "founder");
        Enter_OTP enter = Robolectric.buildActivity(Enter_OTP.class, intent).setup().get();
        View root = enter.getWindow().getDecorView();
        type(root, R.id.otp, otp);
        type(root, R.id.pass, pass);
        type(root, R.id.cpass, cpass);
        return enter;
    }

    @Test
    public void resendAsksForAnOtp() {
        Enter_OTP enter = enterOtp("", "", "");
        enter.findViewById(R.id.resend).performClick();
        // Resend has worked once the stub holds an OTP for founder.
        waitUntil(() -> stub.otpFor("founder") != null);
    }

    @Test
    public void wrongEntriesAreRefused() {
        Enter_OTP enter = enterOtp("123456", "fresh123", "fresh124");
        enter.findViewById(R.id.submit).performClick();
        // A mismatch is refused at once, before any request, so the latest toast can be read
        // without waiting.
        assertEquals("Password Mismatch", ShadowToast.getTextOfLatestToast());

        // Matching passwords with a wrong OTP go to the server and must leave the screen open.
        enter = enterOtp("123456", "fresh123", "fresh123");
        enter.findViewById(R.id.submit).performClick();
        waitForToast("Invalid OTP");
        assertFalse(enter.isFinishing());
    }
}
