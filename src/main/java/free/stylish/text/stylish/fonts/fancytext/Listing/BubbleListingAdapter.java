/*
 * Shows a list of font-styled strings as rows, each with a text label and a heart icon. Tapping
 * the text copies it to the clipboard, and tapping the heart moves a single favourite mark between
 * rows. The favourite row's position is kept in default shared preferences under "newindex". That
 * key is loaded into lastfav whenever a view holder is created and rewritten on each heart tap,
 * after which the whole list is redrawn so every heart reflects the FontStyle flags.
 */
package free.stylish.text.stylish.fonts.fancytext.Listing;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import free.stylish.text.stylish.fonts.fancytext.R;

import java.util.List;

public class BubbleListingAdapter extends RecyclerView.Adapter<BubbleListingAdapter.BubbleViewHolder>{
    Context context;
    List<FontStyle> list;
    /**
     * Reference to this same adapter, used inside the click listeners to call
     * notifyDataSetChanged.
     */
    BubbleListingAdapter bubbleListingAdapter;
    SharedPreferences sp;
    /**
     * Position of the row last marked favourite, or -1 when none is recorded; it is reloaded from
     * "newindex" in onCreateViewHolder, so an in-memory value is replaced by the stored one
     * whenever a new holder is inflated.
     */
    int lastfav=-1;
    AccessibilityNodeInfo source;

    public BubbleListingAdapter(Context context,List<FontStyle> list){
         this.context = context;
         this.list = list;
         bubbleListingAdapter = this;
    }
    public BubbleListingAdapter(AccessibilityNodeInfo source) {
        this.source = source;
    }

    @NonNull
    @Override
    public BubbleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.bubble_item,parent,false);
        BubbleViewHolder bubbleViewHolder = new BubbleViewHolder(view);
        // sp is first assigned here rather than in the constructor, so it is set only once a
        // holder exists; the heart listeners depend on it.
        sp= PreferenceManager.getDefaultSharedPreferences(context);
        lastfav= sp.getInt("newindex",-1);
        return bubbleViewHolder;
    }

    /**
     * The listeners capture the position given at bind time; the notifyDataSetChanged after each
     * heart tap rebinds the visible rows, so their captured positions are refreshed.
     */
    @Override
    public void onBindViewHolder(@NonNull BubbleViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        holder.name.setText(list.get(position).getName());
        holder.name.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View view) {

                ClipboardManager myClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                myClipboard.setPrimaryClip(ClipData.newPlainText("text", list.get(position).getName()));

            }
        });
        if(list.get(position).isFav()){
            holder.img1.setImageResource(R.drawable.heart);
        }else {
            holder.img1.setImageResource(R.drawable.passion);
        }
        holder.img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no recorded favourite, the tapped row simply becomes favourite and its
                // position is stored.
                if(lastfav == -1){
                    lastfav = position;
                    list.get(position).setFav(true);
                    // The key is removed and then rewritten in a separate committed edit; the
                    // value left afterwards is the tapped position.
                    sp.edit().remove("newindex").commit();
                    sp.edit().putInt("newindex", position).commit();
                }else {
                    // Example: lastfav is 5 and row 5 is favourite, so tapping row 5 clears it and
                    // stores -1 while lastfav stays 5; tapping row 5 again takes the next branch,
                    // marks it and stores 5.
                    if(lastfav==position && list.get(lastfav).isFav()){
                        sp.edit().remove("newindex").commit();
                        sp.edit().putInt("newindex", -1).commit();
                        list.get(lastfav).setFav(false);
                    }
                    else if(lastfav==position && !list.get(lastfav).isFav()){
                        sp.edit().remove("newindex").commit();
                        sp.edit().putInt("newindex", lastfav ).commit();
                        list.get(lastfav).setFav(true);
                    }
                    else if(lastfav!=position){
                        // A different row was tapped, so the old favourite is cleared before the
                        // new one is set; with lastfav 2 and a tap on row 5, row 5 is marked and
                        // "newindex" becomes 5.
                        list.get(lastfav).setFav(false);
                        list.get(position).setFav(true);
                        sp.edit().remove("newindex").commit();
                        sp.edit().putInt("newindex", position).commit();
                    }
                    // lastfav follows the tapped row in every branch, including after an unmark.
                    lastfav= position;
                }
                bubbleListingAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {

        return list.size();
    }

    public static class BubbleViewHolder extends RecyclerView.ViewHolder{
        TextView name;
        ImageView img1;
        public BubbleViewHolder(@NonNull View itemView) {
            super(itemView);
            // Label and heart ids come from the bubble_item layout.
            name = itemView.findViewById(R.id.textView5);
            img1 = itemView.findViewById(R.id.imageView1);

        }
    }
}
