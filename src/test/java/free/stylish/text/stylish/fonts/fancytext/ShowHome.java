/*
 * Drives the launched MainActivity as a user would and dumps what it then shows. The text goes
 * into editText before any tab is read, so every row is collected after the input is set.
 */
package free.stylish.text.stylish.fonts.fancytext;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.PrintStream;

/**
 * The README's start example, left out of the normal test run: starts the app at SplashScreen
 * with the stubs' template, types -Dtext into MainActivity and writes what each tab then shows to
 * target/home.txt.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowHome {

    @Test
    public void show() throws Exception {
        MainActivity main = AppLauncher.startMain().get();
        // An unset property gives the empty string, so the tabs are dumped for an empty input.
        main.editText.setText(System.getProperty("text", ""));
        TabLayout tabs = main.findViewById(R.id.main_tab_layout);
        // The file is created anew on each run and is closed by the try block even if reading a
        // tab throws. The target folder must already exist, or the constructor throws
        // FileNotFoundException.
        try (PrintStream out = new PrintStream("target/home.txt", "UTF-8")) {
            for (int tab = 0; tab < tabs.getTabCount(); tab++) {
                out.println("[" + tabs.getTabAt(tab).getText() + "]");
                for (View row : AppLauncher.rowViews(main, tab)) {
                    out.println("  " + ((TextView) row.findViewById(R.id.textView2)).getText());
                }
            }
        }
    }
}
