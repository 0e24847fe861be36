/*
 * Shows the text from MainActivity's edit box in every fancy style that Functions provides, one
 * style per row, and keeps the list in step with what the user types. onViewCreated builds a
 * favourite flag per style from default preferences, fills the list through entireProcess, then
 * hands the list to a FontStyleAdapter. entireProcess attaches a watcher that rebuilds the list on
 * each edit and saves the text under "text", accepting only characters found in original.
 * onDestroyView detaches that watcher.
 */
package free.stylish.text.stylish.fonts.fancytext.Tabs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import free.stylish.text.stylish.fonts.fancytext.Functions;
import free.stylish.text.stylish.fonts.fancytext.Listing.FontStyle;
import free.stylish.text.stylish.fonts.fancytext.Listing.FontStyleAdapter;
import free.stylish.text.stylish.fonts.fancytext.MainActivity;
import free.stylish.text.stylish.fonts.fancytext.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StylishFragment extends Fragment {
    private List<FontStyle> list;
    SharedPreferences sp,sp1;
    private RecyclerView recyclerView;
    FontStyleAdapter fontStyleAdapter;
    Boolean[] fav;
    String[] names ={"previous","previous","previous","previous","previous"};
    /**
     * onTextChanged accepts text only when every character appears in this string.
     */
    String original = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUV+=_-WXYZ01234567?89!@#$%^&*(){}|;:',./ ";
    Functions functions;
    TextWatcher textWatcher;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_stylish, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        list = new ArrayList<>();
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sp1 = getContext().getSharedPreferences("int" ,Context.MODE_PRIVATE);
        recyclerView = view.findViewById(R.id.recycle);
        functions = new Functions(getContext());
        // One flag per style, and at most one of them is set to true.
        fav = new Boolean[functions.getFancySize()];
        Arrays.fill(fav, false);
        // stylishIndex marks the chosen style only when finview is 2. The stored index must be
        // below getFancySize, or the write throws ArrayIndexOutOfBoundsException.
        if (sp.getInt("stylishIndex",-1) != -1 && sp.getInt("finview",-1)==2){
            fav[sp.getInt("stylishIndex",-1)] = true;
        }
        entireProcess();
        if (!(list.size()==0)) {
            StylishFragment stylishFragment = new StylishFragment();
            fontStyleAdapter = new FontStyleAdapter(getContext(), list,stylishFragment);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(fontStyleAdapter);
    }
    private void entireProcess() {
            names = functions.changeStyleOriginal("Hello World");
        // An empty box shows the "Hello World" sample and saves an empty string as the text.
        // Otherwise the list is built from the box's current content.
        if (((MainActivity)getActivity()).editText.getText().toString().isEmpty()) {
            for (int i = 0; i < names.length; i++) {
                list.add(new FontStyle(names[i],fav[i]));
            }
            editor("");
        }
        else {
            recycleItemChange(((MainActivity)getActivity()).editText.getText().toString());
        }
        ((MainActivity)getActivity()).editText.addTextChangedListener(textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                int count = 0;
                for (int j = 0; j < charSequence.toString().length(); j++) {
                    if (original.contains(""+charSequence.toString().charAt(j))){
                        count++;
                    }
                }
                // count equals the length only when every character is in original. An empty box
                // passes, since 0 == 0, and falls back to the sample. For "ab€", count is 2
                // against a length of 3, so only the error is shown and neither the list nor the
                // saved text changes.
                if (count==charSequence.toString().length()) {
                    if (charSequence.length() > 0) {
                        recycleItemChange(charSequence.toString());
                    } else {
                        recycleItemChange("Hello World");
                    }
                    editor(charSequence.toString());
                }else {
                    ((MainActivity)getActivity()).editText.setError("Please enter a valid text.");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    private void recycleItemChange(String text) {
        if (!list.isEmpty()) {
            list.clear();
        }
        // The flags are rebuilt from preferences on every change, so a style chosen since the last
        // edit is picked up.
        fav = new Boolean[functions.getFancySize()];
        Arrays.fill(fav, false);
        if (sp.getInt("stylishIndex",-1) != -1 && sp.getInt("finview",-1)==2){
            fav[sp.getInt("stylishIndex",-1)] = true;
        }
        String[] newString = functions.changeStyleOriginal(text);
        for (int i = 0; i < newString.length; i++) {
            list.add(new FontStyle(newString[i],fav[i]));
        }
        // The refresh runs 100 ms later on the calling thread's looper. When this is reached from
        // entireProcess inside onViewCreated, fontStyleAdapter is not yet assigned, and the delay
        // lets that assignment happen first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fontStyleAdapter.notifyDataSetChanged();
            }
        }, 100);
    }

    private void editor(String text) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("text", text);
        // commit writes synchronously, and its boolean result is ignored.
        editor.commit();
    }

    /**
     * The watcher goes with the view, as onViewCreated adds a new one each time the view is made.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((MainActivity)getActivity()).editText.removeTextChangedListener(textWatcher);
    }
}
