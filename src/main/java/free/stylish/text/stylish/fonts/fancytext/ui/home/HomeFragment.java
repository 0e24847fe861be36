/*
 * Home screen fragment that calls MainActivity.homeActivityChanger, then fills a ViewPager with a
 * TabsAdapter and links a TabLayout to it. The index of the visible page is kept in default
 * preferences under "view". It is written once for the first page and again on every page
 * selection, so that value always matches the page on screen.
 */
package free.stylish.text.stylish.fonts.fancytext.ui.home;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import free.stylish.text.stylish.fonts.fancytext.MainActivity;
import free.stylish.text.stylish.fonts.fancytext.R;
import free.stylish.text.stylish.fonts.fancytext.Tabs.TabsAdapter;

public class HomeFragment extends Fragment {

    private HomeViewModel homeViewModel;
    TabsAdapter tabsAdapter;
    AppBarLayout appBarLayout;
    ViewPager viewPager;
    SharedPreferences sp1;
    int last=-1;
    TabLayout tabLayout;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The ViewModel is scoped to this fragment and survives configuration changes.
        homeViewModel = ViewModelProviders.of(this).get(HomeViewModel.class);
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity)getContext()).homeActivityChanger();
        viewPager = view.findViewById(R.id.main_view_pager);
        sp1 = PreferenceManager.getDefaultSharedPreferences(getContext());
        tabLayout = view.findViewById(R.id.main_tab_layout);
        // The child fragment manager makes the tab fragments belong to this fragment, so they are
        // removed along with it.
        tabsAdapter = new TabsAdapter(getChildFragmentManager());
        viewPager.setAdapter(tabsAdapter);
        // onPageSelected is not called for the page shown first, so that one is saved here.
        sp1.edit().putInt("view", viewPager.getCurrentItem()).commit();
        // One page on each side of the visible one is kept alive, so a neighbouring tab keeps its
        // view and listeners while off screen.
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The remove and the put are committed separately, and "view" ends holding the new
                // position. For example, selecting the third tab stores 2.
                sp1.edit().remove("view").commit();
                sp1.edit().putInt("view",position).commit();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // setupWithViewPager builds the tabs from the adapter's pages and keeps the tab selection
        // and the pager in step both ways.
        tabLayout.setupWithViewPager(viewPager);
    }
}
