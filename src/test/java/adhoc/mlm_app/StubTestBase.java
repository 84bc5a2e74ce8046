/*
 * Gives each Robolectric test a fresh BackendStub seeded from stubs/seed.json, so carts, orders
 * and members never carry over between tests. It also supplies the helpers the screen tests share.
 * login() signs in through Login_initial, open() picks a menu entry of MainActivity, and shown()
 * reads the current fragment. waitUntil() polls while running the main looper, so replies from
 * background requests get delivered. call() talks to the stub directly, bypassing the app, to
 * check server-side state.
 */
package adhoc.mlm_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import backend.BackendStub;

/** Starts the backend stub on a free port for each test and points the app's requests at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class StubTestBase {
    /**
     * Tests synchronize on this object to hold back the stub's answers, because its request
     * handler is synchronized on the same object.
     */
    protected BackendStub stub;

    @Before
    public void startStub() throws Exception {
        // Port 0 lets the system choose a free port, and the seed path is resolved against the
        // working directory.
        stub = new BackendStub(0, "stubs/seed.json");
        // This runs after construction, because the chosen port is known only then, and it
        // replaces the previous test's settings.
        BackendStub.sendThisJvmTo(String.valueOf(stub.port()));
    }

    @After
    public void stopStub() {
        stub.stop();
    }

    /** Calls the stub as another member's phone would, and returns its reply. */
    protected String call(String endpoint, String query, String body) throws Exception {
        // This is plain http with Proxy.NO_PROXY, so it skips the https proxy settings. The stub's
        // front port forwards plain requests straight to its HTTP server. The query is appended as
        // given, so the caller must encode it.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + stub.port()
                + "/Android/" + endpoint + "?" + query).openConnection(Proxy.NO_PROXY);
        connection.setRequestMethod("POST");
        if (body != null) {
            connection.setDoOutput(true);
            // The body must be the text of one JSON object, because the stub reads only the first
            // element of key_val.
            connection.getOutputStream().write(("{\"key_val\":[" + body + "]}").getBytes(StandardCharsets.UTF_8));
        }
        // For an error status such as the stub's 404 for unknown paths, getInputStream throws an
        // IOException.
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Runs the main looper until the condition holds, while the app's requests go on. */
    protected static void waitUntil(BooleanSupplier condition) {
        // The deadline is 15 seconds of wall-clock time. Each round first runs the queued
        // main-thread work, such as task results, then tests the condition, then sleeps 20 ms so
        // the background requests can progress.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected static void waitForToast(String text) {
        // Only the most recent toast is compared, so this matches once that toast's text equals
        // the given text.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static Class<?> nextActivity(android.app.Activity from) {
        // Robolectric removes the intent it returns, so a second call gives the next started
        // activity or null.
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : shadowOf(next).getIntentClass();
    }

    /** Logs in through Login_initial and opens the MainActivity it starts. */
    protected static MainActivity login(String user, String password) {
        // Robolectric does not launch started activities, so after confirming that the login
        // requested MainActivity, the helper builds MainActivity separately.
        Login_initial login = Robolectric.buildActivity(Login_initial.class).setup().get();
        type(login.getWindow().getDecorView(), R.id.username, user);
        type(login.getWindow().getDecorView(), R.id.password, password);
        login.findViewById(R.id.login).performClick();
        waitUntil(login::isFinishing);
        assertEquals(MainActivity.class, nextActivity(login));
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    protected static Fragment shown(MainActivity main) {
        // Idling first commits any pending fragment transaction. The result is null if
        // content_frame holds no fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Opens a screen from MainActivity's menu and waits until it has its view. */
    protected static <T extends Fragment> T open(MainActivity main, int menuId, Class<T> screen) {
        shadowOf(main).clickMenuItem(menuId);
        Fragment fragment = shown(main);
        // The exact class must match, so a subclass of the expected screen fails the test.
        assertEquals(screen, fragment.getClass());
        return screen.cast(fragment);
    }
}
