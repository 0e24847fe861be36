package com.jaeger.library;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Stand-in for com.jaeger statusbarutil, which no registry here serves: only the call the app
 * makes, done for real on the activity's window.
 */
public class StatusBarUtil {

    /** Lays the activity out under a fully transparent status bar. */
    public static void setTransparent(Activity activity) {
        // Unlike the library, there is no API-level check, and fitsSystemWindows is not set on the
        // content root.
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
