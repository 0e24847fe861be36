package free.stylish.text.stylish.fonts.fancytext.ui.home;

import androidx.lifecycle.ViewModel;

/**
 * The ViewModel that HomeFragment scopes to itself; the fragment reads nothing from it yet.
 */
public class HomeViewModel extends ViewModel {
}
