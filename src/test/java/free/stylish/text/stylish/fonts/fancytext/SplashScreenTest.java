/*
 * Checks SplashScreen's start. The first test goes through AppLauncher.splashToMain and expects an
 * intent for MainActivity, with the cool, fancy and formal tables cached as JSON arrays of three
 * entries in the default SharedPreferences. The second test empties Functions' tables first, then
 * expects the splash activity's fetch to fill formal once the main looper runs.
 */
package free.stylish.text.stylish.fonts.fancytext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Test
    public void startCachesTheStyleTablesAndOpensMainActivity() throws Exception {
        Intent next = AppLauncher.splashToMain();

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        assertEquals(3, new JSONArray(sp.getString("cool", "")).length());
        assertEquals(3, new JSONArray(sp.getString("fancy", "")).length());
        assertEquals(3, new JSONArray(sp.getString("formal", "")).length());
        // The nine expected here matches the three tables of three entries each that were checked
        // in the preferences just above.
        assertEquals(9, new Functions(RuntimeEnvironment.getApplication()).getSizeLists());
        assertTrue(Functions.formal.containsKey("Bold"));
    }

    @Test
    public void aFirstStartInstallsTheFetchedTablesOnceTheyArrive() throws Exception {
        // Built with three empty maps before the activity starts, so the tables are empty when the
        // splash looks at them.
        new Functions(new HashMap<>(), new HashMap<>(), new HashMap<>());
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Its start thread has read the cache while it was still empty.
        Thread.sleep(500);
        // Idling runs the tasks that were posted to the main thread during the wait, which is
        // where the test expects the tables to be installed before the size check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, Functions.formal.size());
        splash.finish();
    }
}
