/*
 * Lists the text typed in MainActivity's editText in each "formal" style, restyling it on each
 * valid edit and saving it under the "text" preference read by FloatingViewService.onCreate.
 * onViewCreated builds the favourite flags, fills list via entireProcess and only then creates the
 * FontStyleAdapter over that list; the TextWatcher added in entireProcess is removed in
 * onDestroyView. The "formalIndex" row is flagged as favourite only while "finview" is 0.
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

public class FormalFragment extends Fragment {


    public FormalFragment() {
        // Required empty public constructor
    }

    private RecyclerView recyclerView;
    SharedPreferences sp, sp1;
    Boolean[] fav;
    FontStyleAdapter fontStyleAdapter;
    private List<FontStyle> list;
    /**
     * Sample rows for "Hello World", set in entireProcess.
     */
    public String[] names;
    Functions functions;
    TextWatcher textWatcher;
    /**
     * Characters a typed text may use; one character outside this set blocks the whole update.
     */
    String original = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789+=_-?!@#$%^&*(){}|;:',./ ";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_formal, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        list = new ArrayList<>();
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sp1 = getContext().getSharedPreferences("int", Context.MODE_PRIVATE);


        recyclerView = view.findViewById(R.id.recycle);
        functions = new Functions(getContext());
        // One favourite flag per formal style; each row i reads fav[i], so changeFormalOriginal
        // must not return more entries than getFormalSize.
        fav = new Boolean[functions.getFormalSize()];
        Arrays.fill(fav, false);

        // When "finview" is not 0, no row here is flagged even if "formalIndex" is set.
        if (sp.getInt("formalIndex", -1) != -1 && sp.getInt("finview", -1) == 0)
            fav[sp.getInt("formalIndex", -1)] = true;

        // Fills list before the adapter exists; for non-empty text the refresh is posted 100 ms
        // later, after the adapter below is set.
        entireProcess();


        // An empty list leaves fontStyleAdapter null, so the RecyclerView has no adapter.
        if (list.size() != 0) {
            FormalFragment formalFragment = new FormalFragment();
            fontStyleAdapter = new FontStyleAdapter(getActivity(), list, formalFragment);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(fontStyleAdapter);
    }

    private void entireProcess() {
        names = functions.changeFormalOriginal("Hello World");
        if (((MainActivity) getActivity()).editText.getText().toString().isEmpty()) {

            for (int i = 0; i < names.length; i++) {
                list.add(new FontStyle(names[i], fav[i]));
            }
            // Saving an empty text makes a newly created bubble show its "Hello World" sample.
            editor("");
        } else {
            recycleItemChange(((MainActivity) getActivity()).editText.getText().toString());
        }
        ((MainActivity) getActivity()).editText.addTextChangedListener(textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts accepted characters; "abc?" gives f 4 of 4 and is restyled, while "abc~"
                // gives 3 of 4 and only sets an error.
                int f = 0;
                for (int i = 0; i < s.toString().length(); i++)
                    if (original.contains("" + s.toString().charAt(i)))
                        f++;
                if (f == s.toString().length()) {
                    if (s.length() > 0) {
                        recycleItemChange(s.toString());
                    } else {
                        recycleItemChange("Hello World");
                    }
                    // The text is saved on every accepted edit, including an empty field.
                    editor(s.toString());
                } else {
                    ((MainActivity) getActivity()).editText.setError("Please enter a valid text.");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void recycleItemChange(String text) {
        if (!list.isEmpty()) {
            list.clear();
        }
        String[] styled = functions.changeFormalOriginal(text);

        // Rebuilt on each change so favourite preferences set since the last edit are applied.
        fav = new Boolean[functions.getFormalSize()];
        Arrays.fill(fav, false);
        if (sp.getInt("formalIndex", -1) != -1 && sp.getInt("finview", -1) == 0)
            fav[sp.getInt("formalIndex", -1)] = true;
        for (int i = 0; i < styled.length; i++) {
            list.add(new FontStyle(styled[i], fav[i]));
        }

        // The 100 ms post runs after onViewCreated has finished, by which point the adapter line
        // there has already run, even for the call made from entireProcess.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                fontStyleAdapter.notifyDataSetChanged();
            }
        }, 100);

    }


    private void editor(String text) {
        // commit stores the text synchronously before returning.
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("text", text);
        editor.commit();
    }

    /**
     * The watcher goes with the view, as onViewCreated adds a new one each time the view is made.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((MainActivity) getActivity()).editText.removeTextChangedListener(textWatcher);
    }
}
