/*
 * Robolectric tests of the home screen started through AppLauncher. They cover the tab titles and
 * the "view" preference, restyling of all three tabs as the shared field changes, copying a row,
 * keeping one favourite per tab, and the share and WhatsApp buttons. Rows are read from whatever
 * the selected page's RecyclerView has laid out. A heart is recognised by the drawable resource
 * its image was created from.
 */
package free.stylish.text.stylish.fonts.fancytext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;


import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    MainActivity main;
    SharedPreferences sp;

    @Before
    public void startApp() throws Exception {
        main = AppLauncher.startMain().get();
        sp = PreferenceManager.getDefaultSharedPreferences(main);
    }

    /**
     * Idling after setText lets the tabs' watchers and any posted updates run before rows are
     * read.
     */
    void type(String text) {
        main.editText.setText(text);
        AppLauncher.idle();
    }

    List<View> rowViews(int tab) {
        return AppLauncher.rowViews(main, tab);
    }

    List<String> rows(int tab) {
        List<String> texts = new ArrayList<>();
        for (View row : rowViews(tab)) {
            texts.add(((TextView) row.findViewById(R.id.textView2)).getText().toString());
        }
        return texts;
    }

    boolean hearted(View row) {
        ImageView heart = row.findViewById(R.id.imageView1);
        return shadowOf(heart.getDrawable()).getCreatedFromResId() == R.drawable.heart;
    }

    @Test
    public void tabsAreFormalCoolStylishAndTheShownOneIsKept() {
        TabLayout tabs = main.findViewById(R.id.main_tab_layout);
        assertEquals("Formal", tabs.getTabAt(0).getText());
        assertEquals("Cool", tabs.getTabAt(1).getText());
        assertEquals("Stylish", tabs.getTabAt(2).getText());
        // The first tab is the one shown at start, and its index is stored under "view".
        assertEquals(0, sp.getInt("view", -1));
        // Reads TextView's private list of TextWatchers by reflection to count the watchers
        // attached to the field.
        int watchers = ((List<?>) ReflectionHelpers.getField(main.editText, "mListeners")).size();

        tabs.getTabAt(2).select();
        AppLauncher.idle();
        assertEquals(2, sp.getInt("view", -1));

        // Pages whose views are destroyed and made again leave no extra watcher on the field.
        tabs.getTabAt(0).select();
        AppLauncher.idle();
        assertEquals(watchers, ((List<?>) ReflectionHelpers.getField(main.editText, "mListeners")).size());
    }

    @Test
    public void typingRestylesEveryTab() {
        type("Hi 5!");
        List<String> formal = rows(0);
        // The last formal row is the text reversed, so its exact value is checked; the other rows
        // are only checked for membership.
        assertEquals(4, formal.size());
        assertTrue(formal.contains("𝐇𝐢 𝟓!"));
        assertEquals("!5 iH", formal.get(3));
        assertTrue(rows(1).contains("Ⓗⓘ ⑤!"));
        assertTrue(rows(2).contains("𝓗𝓲 𝟓!"));
        // Typing also stores the raw text under "text".
        assertEquals("Hi 5!", sp.getString("text", null));

        // Empty text makes the rows fall back to a sample phrase.
        type("");
        assertTrue(rows(1).contains("Ⓗⓔⓛⓛⓞ Ⓦⓞⓡⓛⓓ"));

        // A character outside the accepted set puts an error on the field, and the rows keep
        // showing what they showed before.
        type("Hé");
        assertEquals("Please enter a valid text.", main.editText.getError());
        assertTrue(rows(1).contains("Ⓗⓔⓛⓛⓞ Ⓦⓞⓡⓛⓓ"));
    }

    @Test
    public void tappingARowCopiesIt() {
        View row = rowViews(1).get(0);
        TextView text = row.findViewById(R.id.textView2);
        text.performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void oneFavouritePerTabSurvivesTyping() {
        // Hearting formal row 1 stores its index under "formalIndex" and the tab under "finview".
        rowViews(0).get(1).findViewById(R.id.imageView1).performClick();
        assertEquals(1, sp.getInt("formalIndex", -1));
        assertEquals(0, sp.getInt("finview", -1));

        // Typing rebuilds the rows, and the heart must still follow index 1.
        type("Hi");
        List<View> rows = rowViews(0);
        assertTrue(hearted(rows.get(1)));

        // Hearting another row moves the favourite, so only one row in the tab stays hearted.
        rows.get(2).findViewById(R.id.imageView1).performClick();
        rows = rowViews(0);
        assertEquals(2, sp.getInt("formalIndex", -1));
        assertTrue(hearted(rows.get(2)) && !hearted(rows.get(1)));

        // Tapping the hearted row again clears it, which is stored as -1.
        rows.get(2).findViewById(R.id.imageView1).performClick();
        assertEquals(-1, sp.getInt("formalIndex", 0));
        assertTrue(!hearted(rowViews(0).get(2)));
    }

    @Test
    public void shareOffersAChooserOrWhatsApp() {
        View row = rowViews(0).get(0);
        String text = ((TextView) row.findViewById(R.id.textView2)).getText().toString();
        row.findViewById(R.id.imageView2).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, which carries the row's text.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));

        // checkActivities(true) makes startActivity throw when no activity resolves the intent,
        // which is how a missing WhatsApp is simulated.
        shadowOf(main.getApplication()).checkActivities(true);
        row.findViewById(R.id.imageView3).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Whatsapp not Installed in your device", ShadowToast.getTextOfLatestToast());
    }
}
