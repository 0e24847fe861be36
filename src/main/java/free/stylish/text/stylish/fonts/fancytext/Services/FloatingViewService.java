/*
 * Shows a draggable overlay bubble that lists the last typed word in each font style from
 * Functions, and writes a chosen style back into another app's text field. onCreate builds the
 * window, the RecyclerView over list, and the button and drag handlers. Each onStartCommand then
 * takes the new text and node from the intent, splits the words and refills list in place for that
 * adapter. The field check counts the word's characters found in original, and the expand tap,
 * onStartCommand and onFloatingWidgetClick all treat check equal to the length as a valid word.
 * The "newindex" preference marks the favourite row and picks the row written back.
 */
package free.stylish.text.stylish.fonts.fancytext.Services;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import free.stylish.text.stylish.fonts.fancytext.Functions;
import free.stylish.text.stylish.fonts.fancytext.Listing.BubbleListingAdapter;
import free.stylish.text.stylish.fonts.fancytext.Listing.FontStyle;
import free.stylish.text.stylish.fonts.fancytext.MainActivity;
import free.stylish.text.stylish.fonts.fancytext.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FloatingViewService extends Service {

    private View mFloatingView;
    private WindowManager mWindowManager;
    RecyclerView recyclerView;
    /**
     * Shared with the adapter made in onCreate; it is cleared and refilled in place, never
     * replaced, so the adapter keeps seeing the current rows.
     */
    List<FontStyle> list = new ArrayList<>();
    BubbleListingAdapter adapter;
    public AccessibilityNodeInfo source;
    public String text = "";
    public static final String TEXT = "TEXT";
    public Functions functions;
    /**
     * Characters accepted as input; a word counts as valid only when each of its characters is
     * found here.
     */
    String original = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789+=_-?!@#$%^&*(){}|;:',./ ";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    String[] names, words;
    Boolean[] fav;
    /**
     * Number of characters of text found in original; a count equal to text.length() means the
     * word is valid.
     */
    int check = 0;



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        functions = new Functions(getApplicationContext());
        functions.setFontName();
        names = new String[functions.getSizeLists()];
        fav = new Boolean[functions.getSizeLists()];
        Arrays.fill(fav, false);
        // Reset so the count below covers only the new text instead of adding to the previous one.
        check = 0;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());


        // A restarted sticky service gets a null intent, and then no text is passed.
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras != null) {
            this.text = extras.getString(TEXT);
            // The text extra is the event's text list in string form, so the first and last
            // characters, the brackets, are cut: "[good morning]" becomes "good morning".
            this.text = text.substring(1, text.length() - 1);
            this.source = (AccessibilityNodeInfo) extras.get("SOURCE");
        }

        // Only the last space-separated word is styled. All the words are kept so the field can
        // be rebuilt. "good morning" gives ["good", "morning"] and text "morning".
        words = text.split(" ");

        if (words.length > 1)
            text = words[words.length - 1];


        // An unknown character keeps check short: "héllo" gives check 4 against length 5, so the
        // word is treated as invalid.
        for (int i = 0; i < text.length(); i++)
            if (original.contains("" + text.charAt(i)))
                check++;


        // The "newindex" row is flagged as favourite; the same index picks the row written back in
        // onFloatingWidgetClick.
        if(sp.getInt("newindex",-1) != -1)
        {
            fav[sp.getInt("newindex",-1)]=true;
        }
        // An empty word falls to the sample rows without a toast, because check 0 equals length 0.
        if (!text.equals("") && check == text.length()) {
            if (!list.isEmpty())
                list.clear();
            String[] styled=functions.changeOriginal(text);

            // Each styled entry is paired with fav[i], so changeOriginal must return no more
            // entries than getSizeLists.
            for (int i = 0; i < styled.length; i++)
                list.add(new FontStyle(styled[i],fav[i]));
            // The adapter already exists here because Android runs onCreate before the first
            // onStartCommand.
            adapter.notifyDataSetChanged();
        } else {
            if (check != text.length()) {
                Toast.makeText(getApplicationContext(), "please enter a valid text", Toast.LENGTH_SHORT).show();
            }
            if (!list.isEmpty())
                list.clear();
            String[] styled=functions.changeOriginal("Hello World");

            for (int i = 0; i < styled.length; i++)
                list.add(new FontStyle(styled[i],fav[i]));
            adapter.notifyDataSetChanged();
        }

        return super.onStartCommand(intent, flags, startId);
    }
    SharedPreferences sp;
    @Override
    public void onCreate() {
        super.onCreate();
        functions = new Functions(getApplicationContext());
        names = new String[functions.getSizeLists()];
        fav = new Boolean[functions.getSizeLists()];
        Arrays.fill(fav, false);
        functions.setFontName();
        sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // At this point text still holds its empty initial value, so the loop below adds nothing
        // and check stays 0; the fragments save the typed text under "text".
        String savedText = sp.getString("text", "");
        for (int i = 0; i < text.length(); i++)
            if (original.contains("" + text.charAt(i)))
                check++;

        mFloatingView = LayoutInflater.from(this).inflate(R.layout.bubble, null);

        // An application overlay window needs the draw-over-other-apps permission;
        // FLAG_NOT_FOCUSABLE leaves key input with the app behind, so typing continues in its
        // field.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // With top-left gravity, x and y are offsets from the screen's top-left corner, which the
        // drag handler changes.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = 0;
        params.y = 100;
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mWindowManager.addView(mFloatingView, params);

        final View collapsedView = mFloatingView.findViewById(R.id.collapse_view);
        final View expandedView = mFloatingView.findViewById(R.id.expanded_container);

        recyclerView = mFloatingView.findViewById(R.id.recyclebubble);


        // Because text is empty and check is 0 here, only the first and last branches can match:
        // no saved text shows the "Hello World" sample, and a saved "abc" shows "abc" in each
        // style.
        if (savedText.equals("") && text.equals(""))
            names = functions.changeOriginal("Hello World");
        else if (!text.equals("") && check == savedText.length())
            names = functions.changeOriginal(text);
        else if (check == text.length())
            names = functions.changeOriginal(savedText);

        if(sp.getInt("newindex",-1) != -1)
        {
            fav[sp.getInt("newindex",-1)]=true;
        }

        for (int i = 0; i < names.length; i++)
            list.add(new FontStyle(names[i],fav[i]));

        adapter = new BubbleListingAdapter(getApplicationContext(), list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Close turns the "bubble" preference off so the accessibility service stops starting the
        // bubble; commit writes it before stopSelf, and onDestroy removes the overlay.
        ImageView ImageClose = mFloatingView.findViewById(R.id.close_btn);
        ImageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("bubble", false);
                editor.commit();
                stopSelf();
            }
        });

        ImageView convertBtn = mFloatingView.findViewById(R.id.convert_btn);
        convertBtn.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                // Writes the styled word into the field and leaves the bubble expanded.
                onFloatingWidgetClick();
            }
        });

        ImageView crossBtn = mFloatingView.findViewById(R.id.close_button);
        crossBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapsedView.setVisibility(View.VISIBLE);
                expandedView.setVisibility(View.GONE);
            }
        });

        Button Donebtn = mFloatingView.findViewById(R.id.button);
        Donebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done writes the style back like convert. The bubble collapses either way.
                onFloatingWidgetClick();
                collapsedView.setVisibility(View.VISIBLE);
                expandedView.setVisibility(View.GONE);
            }
        });


        ImageView openBtn = mFloatingView.findViewById(R.id.open_button);
        openBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FloatingViewService.this, MainActivity.class);
                // Required when starting an activity from a Service context, which has no task of
                // its own.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                collapsedView.setVisibility(View.VISIBLE);
                expandedView.setVisibility(View.GONE);
            }
        });

        // Dragging moves the window by the finger's travel since ACTION_DOWN: a start of (0, 100)
        // and a move of +30, -20 gives (30, 80).
        mFloatingView.findViewById(R.id.root_container).setOnTouchListener(new View.OnTouchListener() {
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        initialX = params.x;
                        initialY = params.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        return true;

                    case MotionEvent.ACTION_UP:
                        int Xdiff = (int) (event.getRawX() - initialTouchX);
                        int Ydiff = (int) (event.getRawY() - initialTouchY);

                        // a small movement counts as a tap on the bubble
                        if (Math.abs(Xdiff) < 10 && Math.abs(Ydiff) < 10) {
                            // A tap only expands; collapsing is done by the cross, Done and open
                            // buttons.
                            if (isViewCollapsed()) {
                                collapsedView.setVisibility(View.GONE);
                                expandedView.setVisibility(View.VISIBLE);
                                if (check != text.length())
                                    Toast.makeText(getApplicationContext(), "please enter a valid text", Toast.LENGTH_SHORT).show();
                            }
                        }
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        params.x = initialX + (int) (event.getRawX() - initialTouchX);
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);

                        mWindowManager.updateViewLayout(mFloatingView, params);
                        return true;
                }
                // Other actions, such as ACTION_CANCEL, are not consumed.
                return false;
            }
        });
    }


    private boolean isViewCollapsed() {
        // A view that was never made counts as collapsed.
        return mFloatingView == null || mFloatingView.findViewById(R.id.collapse_view).getVisibility() == View.VISIBLE;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the overlay window so it does not stay on screen after the service ends.
        if (mFloatingView != null) mWindowManager.removeView(mFloatingView);
    }

    /**
     * Writes back through ACTION_SET_TEXT on the source node, choosing the row at "newindex", or
     * row 0 when unset; list holds the styles of the last word only.
     */
    public void onFloatingWidgetClick() {
        // Only a word whose every character is valid is written back; otherwise the rows show the
        // "Hello World" sample.
        if (check != text.length()) {
            Toast.makeText(getApplicationContext(), "please enter a valid text", Toast.LENGTH_SHORT).show();
            return;
        }

        synchronized (TEXT) {

            if (!text.equals("")) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                int i = sp.getInt("newindex", 0);
                Bundle arguments;
                // Without a node from the accessibility service nothing is written and no message
                // is shown.
                if (source != null) {
                    arguments = new Bundle();
                    String editString = "";
                    // Each earlier word is followed by a space, then comes the styled word.
                    // ["good", "morning"] gives "good " + styled word.
                    for (int j = 0; j < words.length - 1; j++) {
                        editString += words[j] + " ";
                    }
                    arguments.putCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE,
                            editString + list.get(i).getName());
                    source.performAction(AccessibilityNodeInfo.ACTION_SET_TEXT, arguments);
                }

            } else {
                Toast.makeText(getApplicationContext(), "Null text", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
