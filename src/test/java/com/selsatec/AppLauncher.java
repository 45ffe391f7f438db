package com.selsatec;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selsatec.app.R;
import com.selsatec.ui.frame.GuideActivity;
import com.selsatec.ui.frame.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not part of the test suite): launches the manifest's launcher
 * activity against the stand-in server and prints each screen the program shows. With
 * -Daccount=... -Dpassword=... it logs in on the login screen.
 */
public class AppLauncher extends AppTest {

    @Test
    public void start() throws InterruptedException {
        System.out.println("stand-in server on 127.0.0.1:" + server.port() + ", account " + System.getProperty("account"));
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
        for (int shown = 0; screen != null && shown < 10; shown++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            print(screen);
            if (screen instanceof GuideActivity)
                screen.findViewById(R.id.tvSkip1).performClick();
            if (screen instanceof LoginActivity && System.getProperty("account") != null) {
                ((EditText) screen.findViewById(R.id.uid)).setText(System.getProperty("account"));
                ((EditText) screen.findViewById(R.id.password)).setText(System.getProperty("password", ""));
                screen.findViewById(R.id.sign_in_button).performClick();
            }
            long end = System.currentTimeMillis() + 10000;
            while (shadowOf(screen).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null && lastToast() != null)
                System.out.println("toast: " + lastToast());
            screen = next == null ? null : Robolectric.buildActivity(activityClass(next), next).setup().get();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> activityClass(Intent i) {
        try {
            return (Class<Activity>) Class.forName(i.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void print(Activity a) {
        StringBuilder texts = new StringBuilder();
        collect(a.getWindow().getDecorView(), texts);
        System.out.println("== " + a.getClass().getSimpleName() + " \"" + a.getTitle() + "\"" + texts);
    }

    private static void collect(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            out.append("\n   ").append(((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), out);
    }
}
