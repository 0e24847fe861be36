/*
 * Robolectric tests of the floating bubble. They cover MainActivity's menu gate, and
 * AccessabilityService noticing text typed in another app and starting FloatingViewService with
 * it. They also cover the bubble overlay's rows and favourite, and writing styled text back to the
 * source field with ACTION_SET_TEXT. Helpers fake the overlay and accessibility settings, build an
 * accessibility event with a source node, and find the bubble among the views the shadow
 * WindowManager holds. Touches are dispatched straight to the overlay root, so taps and drags go
 * through its own touch handling.
 */
package free.stylish.text.stylish.fonts.fancytext.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import free.stylish.text.stylish.fonts.fancytext.AppLauncher;
import free.stylish.text.stylish.fonts.fancytext.MainActivity;
import free.stylish.text.stylish.fonts.fancytext.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityRecord;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class BubbleTest {

    MainActivity main;
    SharedPreferences sp;
    Application app;

    @Before
    public void startApp() throws Exception {
        main = AppLauncher.startMain().get();
        sp = PreferenceManager.getDefaultSharedPreferences(main);
        app = main.getApplication();
    }

    /**
     * Grants both things startBubble checks, so the menu click stores the "bubble" flag and starts
     * FloatingViewService.
     */
    void turnBubbleOn() {
        ShadowSettings.setCanDrawOverlays(true);
        Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(main, AccessabilityService.class).flattenToString());
        shadowOf(main).clickMenuItem(R.id.action_bubble);
    }

    /** Text typed into another app's field, as AccessabilityService sees it; the service it starts. */
    Intent typeElsewhere(String text, AccessibilityNodeInfo field) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED);
        event.setPackageName("com.other.app");
        event.setClassName("android.widget.EditText");
        event.getText().add(text);
        ((ShadowAccessibilityRecord) Shadow.extract(event)).setSourceNode(field);
        // A fresh service handles each event. The return value is the service it started, or null
        // if it started none.
        Robolectric.setupService(AccessabilityService.class).onAccessibilityEvent(event);
        return shadowOf(app).getNextStartedService();
    }

    /** The bubble's overlay, once FloatingViewService has handled `intent`. */
    View showBubble(Intent intent) {
        // Delivers the intent with flags 0 and start id 1.
        FloatingViewService service = Robolectric.buildService(FloatingViewService.class, intent).create().startCommand(0, 1).get();
        WindowManager windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            // The overlay is the window view that contains the bubble's root container; other
            // windows are skipped.
            if (view.findViewById(R.id.root_container) != null) {
                return view;
            }
        }
        throw new AssertionError("no bubble");
    }

    void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the last argument is an empty meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    void tap(View bubble) {
        // Down and up at the same point count as a tap, not a drag.
        touch(bubble, MotionEvent.ACTION_DOWN, 10, 30);
        touch(bubble, MotionEvent.ACTION_UP, 10, 30);
        AppLauncher.idle();
    }

    boolean expanded(View bubble) {
        return bubble.findViewById(R.id.expanded_container).getVisibility() == View.VISIBLE;
    }

    @Test
    public void bubbleStylesTheLastWordAndWritesTheCoolFavouriteBack() {
        // The shared field holds one word, so cool row 1 shows it styled; hearting that row fixes
        // which style is the favourite.
        main.editText.setText("morning");
        View coolRow = AppLauncher.rowViews(main, 1).get(1);
        coolRow.findViewById(R.id.imageView1).performClick();
        String favourite = ((TextView) coolRow.findViewById(R.id.textView2)).getText().toString();
        turnBubbleOn();
        assertTrue(sp.getBoolean("bubble", false));
        // The menu click started the service, and reading it here consumes it so later checks see
        // only new starts.
        assertEquals(FloatingViewService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        AccessibilityNodeInfo field = AccessibilityNodeInfo.obtain();
        Intent started = typeElsewhere("good morning", field);
        // The extra is the event's text list turned into a string, hence the brackets.
        assertEquals("[good morning]", started.getStringExtra("TEXT"));
        View bubble = showBubble(started);
        tap(bubble);

        RecyclerView rows = bubble.findViewById(R.id.recyclebubble);
        // Nine styles are listed. Only laid-out rows are scanned, and exactly one of them must be
        // hearted: the cool favourite.
        assertEquals(9, rows.getAdapter().getItemCount());
        String marked = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            ImageView heart = row.findViewById(R.id.imageView1);
            if (shadowOf(heart.getDrawable()).getCreatedFromResId() == R.drawable.heart) {
                assertNull(marked);
                marked = ((TextView) row.findViewById(R.id.textView5)).getText().toString();
            }
        }
        assertEquals(favourite, marked);

        // Writing back replaces only the last word, so "good morning" becomes "good " plus the
        // favourite style, and the bubble collapses.
        bubble.findViewById(R.id.button).performClick();
        Pair<Integer, android.os.Bundle> action = shadowOf(field).getPerformedActionsWithArgs().get(0);
        assertEquals(AccessibilityNodeInfo.ACTION_SET_TEXT, (int) action.first);
        assertEquals("good " + favourite, action.second.getCharSequence(
                AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE).toString());
        assertFalse(expanded(bubble));
    }

    @Test
    public void bubbleNeedsOverlayPermissionThenAccessibility() {
        // The first click lacks the overlay permission; the second has it but lacks the
        // accessibility service. Neither click stores the flag or starts the service.
        shadowOf(main).clickMenuItem(R.id.action_bubble);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(main).getNextStartedActivity().getAction());

        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(main).clickMenuItem(R.id.action_bubble);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        assertFalse(sp.getBoolean("bubble", false));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void typingElsewhereWithTheBubbleOffStartsNothing() {
        // With the "bubble" flag unset, AccessabilityService starts no service.
        assertNull(typeElsewhere("good morning", AccessibilityNodeInfo.obtain()));
    }

    @Test
    public void aWordOutsideTheAcceptedSetIsRefused() {
        turnBubbleOn();
        // Consumes the service start caused by the menu click.
        shadowOf(app).getNextStartedService();
        AccessibilityNodeInfo field = AccessibilityNodeInfo.obtain();
        // "é" is outside the accepted set, so the bubble shows a toast, and convert then writes
        // nothing to the field.
        View bubble = showBubble(typeElsewhere("café", field));
        assertEquals("please enter a valid text", ShadowToast.getTextOfLatestToast());

        bubble.findViewById(R.id.convert_btn).performClick();
        assertTrue(shadowOf(field).getPerformedActionsWithArgs().isEmpty());
    }

    @Test
    public void aRestartWithNoIntentListsTheSample() {
        FloatingViewService service = Robolectric.buildService(FloatingViewService.class).create().get();
        // A null intent, which is what the system passes when it restarts a sticky service, makes
        // the bubble list the sample's nine rows.
        service.onStartCommand(null, 0, 2);
        assertEquals(9, service.list.size());
    }

    @Test
    public void bubbleTapsDragsOpensAndCloses() {
        turnBubbleOn();
        View bubble = showBubble(shadowOf(app).getNextStartedService());
        // Drag trace: the finger travels 60 px right and 40 px down. x ends at 60, and y ends at
        // 140, which is the bubble's starting y plus 40.
        touch(bubble, MotionEvent.ACTION_DOWN, 10, 30);
        touch(bubble, MotionEvent.ACTION_MOVE, 70, 70);
        touch(bubble, MotionEvent.ACTION_UP, 70, 70);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) bubble.getLayoutParams();
        assertEquals(60, params.x);
        assertEquals(140, params.y);
        // A drag moves the bubble without expanding it.
        assertFalse(expanded(bubble));

        tap(bubble);
        assertTrue(expanded(bubble));

        // Opening the app starts MainActivity and collapses the bubble.
        bubble.findViewById(R.id.open_button).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(expanded(bubble));

        // Closing the bubble clears the "bubble" flag, so typing elsewhere starts nothing again.
        bubble.findViewById(R.id.close_btn).performClick();
        assertFalse(sp.getBoolean("bubble", true));
    }
}
