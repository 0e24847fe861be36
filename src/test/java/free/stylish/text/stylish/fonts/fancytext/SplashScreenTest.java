package free.stylish.text.stylish.fonts.fancytext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        assertEquals(9, new Functions(RuntimeEnvironment.getApplication()).getSizeLists());
        assertTrue(Functions.formal.containsKey("Bold"));
    }
}
