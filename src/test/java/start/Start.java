package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * The three starts (README): each program's launcher under Robolectric with its own Application, against
 * the stand-in server. Prints the screens it reaches and their visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    @Config(application = com.solvivo.home.AgentApp.class)
    public void h() throws Exception {
        run(com.solvivo.home.activity.MainSplashActivity.class);
    }

    @Test
    @Config(application = com.solvivo.jc.AgentApp.class)
    public void j() throws Exception {
        run(com.solvivo.jc.activity.MainSplashActivity.class);
    }

    @Test
    @Config(application = com.pelmetro.homecloud.SolviVoApplication.class)
    public void hc() throws Exception {
        run(com.pelmetro.homecloud.activity.MainSplashActivity.class);
    }

    static void run(Class<? extends Activity> launcher) throws Exception {
        StandInServer.start();
        Activity activity = Robolectric.buildActivity(launcher).setup().get();
        show(activity);
        Intent next = settle(activity);
        if (next != null) {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity reached = Robolectric.buildActivity(cls, next).setup().get();
            settle(reached);
            show(reached);
        }
    }

    /** Lets the screen's timers and background requests run; returns the screen it starts, if any. */
    static Intent settle(Activity activity) throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Intent next = shadowOf(activity).peekNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return shadowOf(activity).getNextStartedActivity();
            }
            Thread.sleep(100);
        }
        return null;
    }

    static void show(Activity activity) {
        System.out.println("screen: " + activity.getClass().getName());
        texts(activity.getWindow().getDecorView());
    }

    static void texts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) System.out.println("  " + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i));
        }
    }
}
