/*
 * Listens for text-change events from other apps and, while the "bubble" preference is true,
 * starts FloatingViewService with the changed text and the node it came from, so the bubble can
 * later write a styled version back into that field. Events with no source node or no class name
 * are ignored.
 */
package free.stylish.text.stylish.fonts.fancytext.Services;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import free.stylish.text.stylish.fonts.fancytext.Listing.BubbleListingAdapter;

public class AccessabilityService extends AccessibilityService {

    String original = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789+=_-?!@#$%^&*(){}|;:',./ ";
    public AccessibilityNodeInfo source;
    SharedPreferences sp;

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        sp=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Stored before the null check, so getSource returns null after an event that had no
        // source node.
        source = event.getSource();
        if (source == null) {
            return;
        }
        if (event.getClassName() == null) {

            return;
        }
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED) {
            if (!event.getPackageName().equals("com.example.stylishtext")) {
                if (sp.getBoolean("bubble",false)){
                    Intent intent = new Intent(getApplicationContext(), FloatingViewService.class);
                    intent.putExtra(FloatingViewService.TEXT, event.getText().toString());
                    // The node travels as a parcelable extra so the service can later run
                    // ACTION_SET_TEXT on that same field.
                    intent.putExtra("SOURCE", source);
                    new BubbleListingAdapter(source);
                    startService(intent);
                }
            }
        }
    }

    public AccessibilityNodeInfo getSource() {
        return this.source;
    }

    @Override
    public void onInterrupt() {

    }
}
