/*
 * Walks through completing a member's profile. Before completion the profile layout is shown and
 * the bank layout is hidden. The edit screen refuses empty fields and a mobile number that another
 * member already holds, then accepts the member's own number. After success the completed layout
 * is shown, and a direct Login.php call confirms that the stub now stores the bank details.
 */
package adhoc.mlm_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

public class ProfileTest extends StubTestBase {
    @Test
    public void completingTheProfile() throws Exception {
        MainActivity main = login("founder", "founder1");
        View profile = open(main, R.id.profile, Profile.class).getView();
        assertEquals("Asha Rao", text(profile, R.id.name));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.profilelayout).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.banklayout).getVisibility());

        profile.findViewById(R.id.update).performClick();
        // The edit screen arrives prefilled with the member's current mobile number.
        View edit = shown(main).getView();
        assertEquals("9000000001", text(edit, R.id.mobile));
        edit.findViewById(R.id.edit).performClick();
        waitForToast("Enter All Fields");

        // ids and values are parallel arrays of equal length, and the loop types values[i] into
        // ids[i].
        int[] ids = {R.id.father, R.id.dob, R.id.address, R.id.city, R.id.state, R.id.country, R.id.pin, R.id.bank,
                R.id.branch, R.id.account, R.id.ifsc, R.id.pan, R.id.nominee, R.id.relation, R.id.age};
        String[] values = {"Mohan Rao", "1980-04-02", "12 MG Road", "Mysuru", "Karnataka", "India", "570001", "State Bank",
                "MG Road", "123456789", "SBIN0000001", "ABCDE1234F", "Kiran Rao", "Son", "12"};
        for (int i = 0; i < ids.length; i++) {
            type(edit, ids[i], values[i]);
        }
        // This radio button sets the gender that the completed profile later shows as "Male".
        edit.findViewById(R.id.rad1).performClick();
        // This number belongs to another member, which the stub's EditProfile.php refuses as
        // "Already Exists". The test expects the app's toast for that refusal.
        type(edit, R.id.mobile, "9000000002");
        edit.findViewById(R.id.edit).performClick();
        waitForToast("Existing Password");

        type(edit, R.id.mobile, "9000000001");
        edit.findViewById(R.id.edit).performClick();
        waitForToast("Profile Updated");
        View completed = shown(main).getView();
        // A successful update swaps the screen to the completed layout and hides the first-time
        // profile layout.
        assertEquals(View.VISIBLE, completed.findViewById(R.id.editlayout).getVisibility());
        assertEquals(View.GONE, completed.findViewById(R.id.profilelayout).getVisibility());
        assertEquals("Mysuru", text(completed, R.id.city));
        assertEquals("SBIN0000001", text(completed, R.id.ifsc));
        assertEquals("Male", text(completed, R.id.gender));
        // Login.php adds the profile fields, ifsc among them, only once the member's flag is "1",
        // which EditProfile.php sets on success.
        assertTrue(call("Login.php", "username=founder&password=founder1", null).contains("\"ifsc\":\"SBIN0000001\""));
    }
}
