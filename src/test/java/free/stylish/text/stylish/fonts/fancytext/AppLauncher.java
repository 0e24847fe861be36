/*
 * Test helpers that drive the app through Robolectric. splashToMain polls until SplashScreen
 * launches its next activity, and startMain builds MainActivity from that intent and runs pending
 * main-looper work. rowViews selects a tab and collects the rows that page's RecyclerView has laid
 * out. idle advances the paused main looper by 200 ms of clock time so that delayed posts run.
 */
package free.stylish.text.stylish.fonts.fancytext;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as its launcher does: SplashScreen loads the stubs' template, then MainActivity.
 */
public class AppLauncher {

    /** Runs SplashScreen until it starts its next activity, and returns that intent. */
    public static Intent splashToMain() throws InterruptedException {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Up to 100 rounds with a real 100 ms sleep each, about 10 s, before giving up.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            // A real sleep, because idling only runs the main looper and work on other threads
            // needs wall-clock time.
            Thread.sleep(100);
        }
        throw new AssertionError("SplashScreen started no activity");
    }

    public static ActivityController<MainActivity> startMain() throws InterruptedException {
        // Passing the splash's intent gives MainActivity the same extras SplashScreen put on it.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, splashToMain()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** The row views of MainActivity's tab `tab`, shown by selecting it. */
    public static List<View> rowViews(MainActivity main, int tab) {
        ViewPager pager = main.findViewById(R.id.main_view_pager);
        pager.setCurrentItem(tab, false);
        idle();
        // instantiateItem returns the fragment the pager already holds for that position, so the
        // page read here is the one on screen.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, tab);
        RecyclerView recycler = page.getView().findViewById(R.id.recycle);
        List<View> rows = new ArrayList<>();
        // Only children currently laid out are collected, not every item in the adapter.
        for (int i = 0; i < recycler.getChildCount(); i++) {
            rows.add(recycler.getChildAt(i));
        }
        return rows;
    }
}
