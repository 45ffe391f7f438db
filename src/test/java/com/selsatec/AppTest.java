package com.selsatec;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selsatec.app.AppContext;
import com.selsatec.app.R;
import com.selsatec.bean.User;
import com.selsatec.stub.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the stand-in server runs as the app's http proxy. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StandInServer server;
    protected AppContext ac;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer().asProxy();
        ac = (AppContext) RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.close();
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
    }

    /** Idles the main looper until cond holds (worker threads post their results there). */
    protected static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out; last toast: " + lastToast(), cond.getAsBoolean());
    }

    /** Waits, without running the main looper (so no handler runs), until n requests naming part were seen. */
    protected void requested(String part, long n) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (server.seen.stream().filter(r -> r.contains(part)).count() < n && System.currentTimeMillis() < end)
            Thread.sleep(5);
        assertTrue("not requested: " + part, server.seen.stream().filter(r -> r.contains(part)).count() >= n);
    }

    /** Waits for the activity to start another one and returns that intent. */
    protected static Intent nextStarted(Activity a) {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /** Opens the activity that a started with its intent, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity a) {
        Intent i = nextStarted(a);
        try {
            return Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs in through the login screen as the program does. */
    protected void login(String uid, String pwd) {
        Activity login = Robolectric.buildActivity(com.selsatec.ui.frame.LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.uid)).setText(uid);
        ((EditText) login.findViewById(R.id.password)).setText(pwd);
        login.findViewById(R.id.sign_in_button).performClick();
        waitFor(login::isFinishing);
        shadowOf(login).getNextStartedActivity();
    }

    protected void login() {
        login("reader@example.com", "123456");
    }

    protected User user() {
        return ac.getLoginInfo();
    }
}
