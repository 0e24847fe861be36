/*
 * Unit tests of Functions against small fake style tables. Before each test, the three-map
 * constructor installs two styles per table, and the static allinone list is cleared before and
 * after so rows never carry over between tests. One test traces how setFontName turns the shown
 * tab and that tab's favourite into "newindex". The other checks row order and that a style too
 * short to cover every character yields null.
 */
package free.stylish.text.stylish.fonts.fancytext;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class FunctionsTest {

    static final String ORIGINAL = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    SharedPreferences sp;

    /**
     * Reads the arguments as name, style, name, style. An odd count throws
     * ArrayIndexOutOfBoundsException on the missing style.
     */
    static HashMap<String, String> styles(String... nameThenStyle) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < nameThenStyle.length; i += 2) {
            map.put(nameThenStyle[i], nameThenStyle[i + 1]);
        }
        return map;
    }

    @Before
    public void tables() {
        sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        Functions.allinone.clear();
        String upper = ORIGINAL.toUpperCase();
        // Doubles every character, so "ab" becomes "aabb" and each character maps to a
        // two-character string.
        String doubled = ORIGINAL.replaceAll("(.)", "$1$1");
        // The rows come out formal, cool, fancy, which here means the third map, then the first,
        // then the second. "short" does not cover every character.
        new Functions(styles("c1", upper, "c2", upper),
                styles("f1", doubled, "f2", "short"),
                styles("o1", ORIGINAL, "o2", ORIGINAL));
    }

    @After
    public void clear() {
        Functions.allinone.clear();
    }

    @Test
    public void setFontNameOffsetsEachTabsOwnFavourite() {
        Functions functions = new Functions(RuntimeEnvironment.getApplication());
        sp.edit().putInt("formalIndex", 1).putInt("coolIndex", 1).putInt("stylishIndex", 0).commit();

        // With two styles per tab, the expected index is the favourite plus two for each earlier
        // tab: tab 0 gives 1, tab 1 gives 2+1=3, and tab 2 gives 2+2+0=4.
        sp.edit().putInt("finview", 0).commit();
        functions.setFontName();
        assertEquals(1, sp.getInt("newindex", -9));
        sp.edit().putInt("finview", 1).commit();
        functions.setFontName();
        assertEquals(3, sp.getInt("newindex", -9));
        sp.edit().putInt("finview", 2).commit();
        functions.setFontName();
        assertEquals(4, sp.getInt("newindex", -9));
        // An unknown tab leaves "newindex" as it was.
        sp.edit().putInt("finview", -1).commit();
        functions.setFontName();
        assertEquals(4, sp.getInt("newindex", -9));
    }

    @Test
    public void changeOriginalListsFormalCoolFancyAndSkipsShortStyles() {
        String[] rows = new Functions(RuntimeEnvironment.getApplication()).changeOriginal("ab 1!");
        assertEquals(6, rows.length);
        assertEquals("ab 1!", rows[0]);
        assertEquals("ab 1!", rows[1]);
        assertEquals("AB 1!", rows[2]);
        assertEquals("AB 1!", rows[3]);
        assertEquals("aabb 11!", rows[4]);
        assertEquals(null, rows[5]);
        // changeStyleOriginal returns only the fancy rows, the same as the last two entries above.
        assertArrayEquals(new String[]{"aabb 11!", null}, new Functions(RuntimeEnvironment.getApplication()).changeStyleOriginal("ab 1!"));
    }
}
