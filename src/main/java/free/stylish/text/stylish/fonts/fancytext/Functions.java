/*
 * Turns plain text into styled variants by replacing each letter or digit with a slice of a style
 * string. The slice is found by that character's position in the 62-character original. Styles
 * live in three static tables (formal, cool, fancy) plus one ordered table that combines them, so
 * every instance reads the same data. The table-taking constructor fills those statics. The
 * Context constructor supplies the SharedPreferences that setFontName uses to turn a list choice
 * and an in-list index into one position across the combined list.
 */
package free.stylish.text.stylish.fonts.fancytext;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Functions {

    Context context;
    /**
     * Static, so replacing or changing a table through one instance changes it for all instances.
     * The order of each table's outputs follows its map's iteration.
     */
    public static HashMap<String, String> fancy = new HashMap<>();
    public static HashMap<String, String> cool = new HashMap<>();
    public static HashMap<String, String> formal = new HashMap<>();
    /**
     * A LinkedHashMap so iteration keeps insertion order, which changeOriginal's output order
     * relies on.
     */
    public static HashMap<String, String> allinone = new LinkedHashMap<>();
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * A character's index here picks its slot in a style string: 'a' is 0, 'A' is 26, '0' is 52.
     */
    public String original = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    SharedPreferences sp;

    public Functions(Context context) {
        this.context = context;
        sp = PreferenceManager.getDefaultSharedPreferences(context);


    }

    /**
     * Replaces the shared tables but never clears allinone, so each call adds to it. allinone
     * keeps formal, then cool, then fancy, the order of setFontName's offsets; on a duplicate key
     * the later value wins at the first place. This constructor leaves sp null, and setFontName
     * needs sp.
     */
    public Functions(HashMap<String, String> cool, HashMap<String, String> fancy, HashMap<String, String> formal) {
        Functions.cool = cool;
        Functions.fancy = fancy;
        Functions.formal = formal;

        allinone.putAll(formal);
        allinone.putAll(cool);
        allinone.putAll(fancy);
    }

    /**
     * Reads the static table sizes, so the tables must be filled before this runs or the offsets
     * come out too small.
     */
    public void setFontName() {
        int pos = 0;
        // finview picks the list, and each list's favourite is read from its own key. Values other
        // than 0, 1 or 2 leave "newindex" unchanged.
        int finview = sp.getInt("finview", -1);

        if (finview == 0) {
            // commit writes synchronously, so "newindex" is already stored when this method
            // returns.
            sp.edit().remove("newindex").commit();
            pos = sp.getInt("formalIndex", -1);
            sp.edit().putInt("newindex", pos).commit();
        } else if (finview == 1) {
            sp.edit().remove("newindex").commit();
            // Offsets the in-list index to a position across the combined lists, e.g. formal size
            // 5 plus coolIndex 3 gives 8. A missing coolIndex (-1) yields the offset minus one.
            pos = formal.size() + sp.getInt("coolIndex", -1);
            sp.edit().putInt("newindex", pos).commit();
        } else if (finview == 2) {
            sp.edit().remove("newindex").commit();
            pos = formal.size() + cool.size() + sp.getInt("stylishIndex", -1);
            sp.edit().putInt("newindex", pos).commit();
        }
    }

    public int getSizeLists() {
        // Matches allinone's size only if the keys across the three tables are distinct and
        // allinone was filled once.
        return fancy.size() + cool.size() + formal.size();
    }

    public int getFormalSize() {
        // The extra one counts the reversed-text slot that changeFormalOriginal adds after the
        // formal styles.
        return formal.size() + 1;
    }

    public int getFancySize() {
        return fancy.size();
    }

    public int getCoolSize() {
        return cool.size();
    }

    /**
     * Returns the shared static map itself, so changes made through it reach every instance.
     */
    public HashMap<String, String> getFancy() {
        return fancy;
    }

    /**
     * Logs each fancy style's length divided by 62, tagged with its key. A 124-char style logs
     * 2.0, and a non-whole result shows a length that is not a multiple of 62.
     */
    public void getEachSize() {
        for (Map.Entry<String, String> entry : fancy.entrySet()) {
            double size = entry.getValue().length() / 62.0;
            Log.d(entry.getKey(), "" + size);
        }
    }

    // Each style string holds `size` chars per character of `original`; styles shorter than 62 chars are skipped.
    public String[] changeOriginal(String text) {
        // Sized to every style, so skipped styles leave null slots at the end. Output order is
        // allinone's: formal, then cool, then fancy.
        String[] aarray = new String[allinone.size()];
        int i_cnt = 0;
        for (Map.Entry<String, String> entry : allinone.entrySet()) {
            // Integer division, so a 130-char style gets size 2 and its last 6 chars are never
            // read. Chars are UTF-16 units, so a style made of two-unit glyphs is 124 long with
            // size 2.
            int size = entry.getValue().length() / 62;
            // For size 1 or more this is size % size, which is 0 and passes. For size 0 it is 0 %
            // 0 as a float, giving NaN, and the comparison is false.
            if ((float) (entry.getValue().length() / 62) % size <= 0) {
                String new_ = "";
                if (size == 1) {

                    for (int i = 0; i < text.length(); i++) {

                        // Any character outside original, a space included, is copied to the
                        // output unchanged.
                        if (original.contains("" + text.charAt(i))) {
                            new_ = new_ + entry.getValue().charAt(original.indexOf(text.charAt(i)));
                        } else {
                            if (("" + text.charAt(i)).equals(" ")) {
                                new_ += " ";
                            } else {
                                new_ += text.charAt(i);
                            }
                        }
                    }
                } else {
                    for (int i = 0; i < text.length(); i++) {
                        if (original.contains("" + text.charAt(i))) {
                            // Takes the size-long block at the character's index, e.g. size 2 and
                            // 'c' (index 2) give substring(4, 6).
                            new_ = new_ + entry.getValue().substring(original.indexOf(text.charAt(i)) * size, original.indexOf(text.charAt(i)) * size + size);
                        } else {
                            if (("" + text.charAt(i)).equals(" ")) {
                                new_ += " ";
                            } else {
                                new_ += text.charAt(i);
                            }
                        }
                    }
                }
                // i_cnt counts only kept styles, so outputs stay packed at the front with no gaps.
                aarray[i_cnt] = new_;
                i_cnt++;
            }
        }
        return aarray;
    }


    public String[] changeFormalOriginal(String text) {
        // One slot more than the formal styles, for the reversed text.
        String[] aarray = new String[formal.size() + 1];
        int i_cnt = 0;
        for (Map.Entry<String, String> entry : formal.entrySet()) {
            int size = entry.getValue().length() / 62;
            if ((float) (entry.getValue().length() / 62) % size <= 0) {
                String new_ = "";
                if (size == 1) {

                    for (int i = 0; i < text.length(); i++) {

                        if (original.contains("" + text.charAt(i))) {
                            new_ = new_ + entry.getValue().charAt(original.indexOf(text.charAt(i)));
                        } else {
                            if (("" + text.charAt(i)).equals(" ")) {
                                new_ += " ";
                            } else {
                                new_ += text.charAt(i);
                            }
                        }
                    }
                } else {
                    for (int i = 0; i < text.length(); i++) {
                        if (original.contains("" + text.charAt(i))) {
                            new_ = new_ + entry.getValue().substring(original.indexOf(text.charAt(i)) * size, original.indexOf(text.charAt(i)) * size + size);
                        } else {
                            if (("" + text.charAt(i)).equals(" ")) {
                                new_ += " ";
                            } else {
                                new_ += text.charAt(i);
                            }
                        }
                    }
                }
                aarray[i_cnt] = new_;
                i_cnt++;
            }
        }
        //store reverse
        aarray[i_cnt] = new StringBuilder(text).reverse().toString();


        // The reversed text sits at i_cnt, right after the kept styles, so each skipped style
        // moves it one place forward and leaves a null at the end. StringBuilder.reverse keeps
        // surrogate pairs in their order.
        return aarray;
    }

    /**
     * Uses the same mapping over fancy alone, without a reverse slot. Skipped styles leave
     * trailing nulls.
     */
    public String[] changeStyleOriginal(String text) {
        String[] aarray = new String[fancy.size()];
        int i_cnt = 0;
        for (Map.Entry<String, String> entry : fancy.entrySet()) {
            int size = entry.getValue().length() / 62;
            if ((float) (entry.getValue().length() / 62) % size <= 0) {
                String new_ = "";
                if (size == 1) {

                    for (int i = 0; i < text.length(); i++) {

                        if (original.contains("" + text.charAt(i))) {
                            new_ = new_ + entry.getValue().charAt(original.indexOf(text.charAt(i)));
                        } else {
                            if (("" + text.charAt(i)).equals(" ")) {
                                new_ += " ";
                            } else {
                                new_ += text.charAt(i);
                            }
                        }
                    }
                } else {
                    for (int i = 0; i < text.length(); i++) {
                        if (original.contains("" + text.charAt(i))) {
                            new_ = new_ + entry.getValue().substring(original.indexOf(text.charAt(i)) * size, original.indexOf(text.charAt(i)) * size + size);
                        } else {
                            if (("" + text.charAt(i)).equals(" ")) {
                                new_ += " ";
                            } else {
                                new_ += text.charAt(i);
                            }
                        }
                    }
                }
                aarray[i_cnt] = new_;
                i_cnt++;
            }
        }
        return aarray;
    }

    /**
     * Uses the same mapping over cool alone. The result lines up with the cool block that
     * setFontName offsets past formal.
     */
    public String[] changeCoolOriginal(String text) {
        String[] aarray = new String[cool.size()];
        int i_cnt = 0;
        for (Map.Entry<String, String> entry : cool.entrySet()) {
            int size = entry.getValue().length() / 62;
            if ((float) (entry.getValue().length() / 62) % size <= 0) {
                String new_ = "";
                if (size == 1) {

                    for (int i = 0; i < text.length(); i++) {

                        if (original.contains("" + text.charAt(i))) {
                            new_ = new_ + entry.getValue().charAt(original.indexOf(text.charAt(i)));
                        } else {
                            if (("" + text.charAt(i)).equals(" ")) {
                                new_ += " ";
                            } else {
                                new_ += text.charAt(i);
                            }
                        }
                    }
                } else {
                    for (int i = 0; i < text.length(); i++) {
                        if (original.contains("" + text.charAt(i))) {
                            new_ = new_ + entry.getValue().substring(original.indexOf(text.charAt(i)) * size, original.indexOf(text.charAt(i)) * size + size);
                        } else {
                            if (("" + text.charAt(i)).equals(" ")) {
                                new_ += " ";
                            } else {
                                new_ += text.charAt(i);
                            }
                        }
                    }
                }
                aarray[i_cnt] = new_;
                i_cnt++;
            }
        }
        return aarray;
    }
}
