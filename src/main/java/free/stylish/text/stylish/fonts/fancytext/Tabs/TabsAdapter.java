/*
 * Supplies the three home pages. A new fragment is made for each position, and the titles array
 * sets both the tab labels and the page count.
 */
package free.stylish.text.stylish.fonts.fancytext.Tabs;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * The home tabs, in the order that Functions.setFontName and the fragments' "finview" checks use:
 * 0 Formal, 1 Cool, 2 Stylish.
 */
public class TabsAdapter extends FragmentPagerAdapter {

    private final String[] titles = {"Formal", "Cool", "Stylish"};

    public TabsAdapter(FragmentManager fm) {
        super(fm);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 or 1 yields StylishFragment, so it is getCount, and not this
        // switch, that keeps positions within 0 to 2.
        switch (position) {
            case 0:
                return new FormalFragment();
            case 1:
                return new CoolFragment();
            default:
                return new StylishFragment();
        }
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Indexes titles directly, so the pager must only ask for positions below getCount.
        return titles[position];
    }
}
