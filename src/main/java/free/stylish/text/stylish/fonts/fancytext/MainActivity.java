/*
 * Sets up the toolbar and the text field that every tab shares, then adds HomeFragment to the
 * container. The options menu has two routes. The bubble item goes through startBubble, which
 * checks its two prerequisites in order and starts FloatingViewService only when both hold. The
 * privacy item starts PrivacyActivity and passes the policy address from resources under the "Url"
 * extra.
 */
package free.stylish.text.stylish.fonts.fancytext;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import free.stylish.text.stylish.fonts.fancytext.Services.AccessabilityService;
import free.stylish.text.stylish.fonts.fancytext.Services.FloatingViewService;
import free.stylish.text.stylish.fonts.fancytext.ui.home.HomeFragment;

/**
 * Hosts HomeFragment under a text field that every style tab reads and watches. Its menu turns the
 * bubble on and opens the privacy page.
 */
public class MainActivity extends AppCompatActivity {

    public EditText editText;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The tabs read editText as soon as their views exist, so it is set before HomeFragment.
        editText = findViewById(R.id.editText);
        // After recreation the fragment manager restores HomeFragment by itself, and replacing it
        // again would drop that restored instance for a fresh one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new HomeFragment())
                    .commit();
        }
    }

    /**
     * Puts the screen back into its home state: the field is shown and the toolbar title is set
     * back to the app name.
     */
    public void homeActivityChanger() {
        editText.setVisibility(View.VISIBLE);
        toolbar.setTitle(R.string.app_name);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_bubble:
                startBubble();
                return true;
            case R.id.action_privacy:
                Intent intent = new Intent(this, PrivacyActivity.class);
                intent.putExtra("Url", getString(R.string.privacy_url));
                startActivity(intent);
                return true;
        }
        // Item ids not matched above go to the superclass handler.
        return super.onOptionsItemSelected(item);
    }

    // The bubble needs the overlay permission and AccessabilityService, which feeds it the typed
    // text; each missing one opens its settings screen first.
    private void startBubble() {
        // Before API 23 the overlay permission is granted at install time, so canDrawOverlays is
        // only asked on M and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())));
        } else if (!isAccessibilityEnabled()) {
            startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
        } else {
            // commit() writes synchronously, unlike apply(), so the "bubble" flag is stored before
            // FloatingViewService is started. BubbleTest relies on this flag: AccessabilityService
            // starts nothing while it is false.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("bubble", true).commit();
            startService(new Intent(this, FloatingViewService.class));
        }
    }

    private boolean isAccessibilityEnabled() {
        // The setting holds the flattened names of all enabled services, separated by colons, or
        // null when none is enabled. A substring match on this app's flattened component name
        // decides the result.
        String enabled = Settings.Secure.getString(getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        return enabled != null
                && enabled.contains(new ComponentName(this, AccessabilityService.class).flattenToString());
    }
}
