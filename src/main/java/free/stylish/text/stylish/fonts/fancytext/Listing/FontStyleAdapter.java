/*
 * Backs a list of font-styled strings where each row lets the user copy the text, mark it as the
 * single favourite, share it to one fixed app package, or share it through the system chooser. The
 * fragment passed in decides which preference key holds the favourite position: "formalIndex" for
 * FormalFragment, "coolIndex" for CoolFragment and "stylishIndex" for StylishFragment.
 * onCreateViewHolder reads that key into laspos. Each heart tap in onBindViewHolder then updates
 * the FontStyle flags, laspos and the same key before redrawing the whole list.
 */
package free.stylish.text.stylish.fonts.fancytext.Listing;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import free.stylish.text.stylish.fonts.fancytext.R;
import free.stylish.text.stylish.fonts.fancytext.Tabs.CoolFragment;
import free.stylish.text.stylish.fonts.fancytext.Tabs.FormalFragment;
import free.stylish.text.stylish.fonts.fancytext.Tabs.StylishFragment;

import java.util.List;

public class FontStyleAdapter extends RecyclerView.Adapter<FontStyleAdapter.StyleViewHolder> {

    private List<FontStyle> list;

    private Context context;
    /**
     * Only its runtime type is used, to pick which favourite key this adapter reads and writes.
     */
    private Fragment fragmentInstance;
    /**
     * Position of the last favourite row under the chosen fragment's key, or -1 when none; it is
     * overwritten from preferences every time a holder is created.
     */
    int laspos = -1;
    SharedPreferences sp;
    SharedPreferences sp1;

    /**
     * Self reference used inside the heart listener to call notifyDataSetChanged.
     */
    FontStyleAdapter fontStyleAdapter;


    public FontStyleAdapter(Context context,List<FontStyle> list,Fragment fragment){
        this.list = list;
        this.context = context;
        this.fragmentInstance = fragment;
        fontStyleAdapter = this;
        laspos=-1;
    }


    @NonNull

    @Override
    public StyleViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(context).inflate(R.layout.list_items,parent,false);
        final StyleViewHolder styleViewHolder = new StyleViewHolder(view);

        // sp is first assigned here, so the heart listener relies on a holder having been created,
        // which RecyclerView does before binding.
        sp= PreferenceManager.getDefaultSharedPreferences(context);
        // Each matching check overwrites laspos with its key's stored value; if the fragment
        // matches none of the three types, laspos keeps its current value.
        if(fragmentInstance instanceof FormalFragment){
            laspos = sp.getInt("formalIndex", -1);

        }
        if(fragmentInstance instanceof CoolFragment){
            laspos = sp.getInt("coolIndex", -1);

        }
        if(fragmentInstance instanceof StylishFragment){

            laspos = sp.getInt("stylishIndex", -1);
        }



        return styleViewHolder;
    }




    /**
     * Listeners capture the bind-time position; the notifyDataSetChanged after a heart tap rebinds
     * the visible rows, so their captured positions match the list again.
     */
    @Override
    public void onBindViewHolder(@NonNull final StyleViewHolder holder, final int position) {

        holder.fonttext.setText(list.get(position).getName());
        holder.fonttext.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                // Copies the row's text as plain text with the label "text".
                ClipboardManager myClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                myClipboard.setPrimaryClip(ClipData.newPlainText("text", list.get(position).getName()));

                }
        });

        // The icon follows the FontStyle flag rather than laspos, so a row is drawn filled only if
        // its flag is set.
        if(list.get(position).isFav()){
            holder.img1.setImageResource(R.drawable.heart);
        }else {
            holder.img1.setImageResource(R.drawable.passion);
        }
        holder.img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every heart tap copies the int stored under "view" (default -1) into "finview",
                // whatever the fragment type and whether or not any branch below runs.
                sp.edit().remove("finview").commit();
                sp.edit().putInt("finview", sp.getInt("view",-1)).commit();
                if(fragmentInstance instanceof FormalFragment){


                    // With no recorded favourite, the tapped row becomes favourite and its
                    // position is stored under "formalIndex".
                    if(laspos == -1){
                        laspos = position;

                        list.get(position).setFav(true);

                        sp.edit().remove("formalIndex").commit();
                        sp.edit().putInt("formalIndex", position).commit();
                    }else {
                        // Tapping the current favourite clears it and stores -1. laspos is still
                        // set to this position below, so a further tap on the same row takes the
                        // next branch and marks it again.
                        if(laspos== position && list.get(laspos).isFav()){

                            list.get(laspos).setFav(false);
                            sp.edit().remove("formalIndex").commit();
                            sp.edit().putInt("formalIndex",-1).commit();
                        }
                        else if(laspos== position && !list.get(laspos).isFav()){

                            list.get(laspos).setFav(true);
                            sp.edit().remove("formalIndex").commit();
                            sp.edit().putInt("formalIndex", laspos).commit();
                        }
                        else if(laspos != position){

                            // A different row was tapped, so the previous favourite is cleared
                            // first; with laspos 3 and a tap on row 7, row 7 is marked and
                            // "formalIndex" becomes 7.
                            list.get(laspos).setFav(false);
                            list.get(position).setFav(true);

                            sp.edit().remove("formalIndex").commit();
                            sp.edit().putInt("formalIndex", position).commit();

                        }
                        // laspos follows the last tapped row in every branch, including after an
                        // unmark.
                        laspos = position;
                    }
                }
                // Same three-way logic as the formal block, stored under "coolIndex".
                if (fragmentInstance instanceof CoolFragment){


                    if(laspos == -1){
                        laspos = position;

                        list.get(position).setFav(true);


                        sp.edit().remove("coolIndex").commit();
                        sp.edit().putInt("coolIndex", position).commit();
                    }else {
                        if(laspos== position && list.get(laspos).isFav()){

                            list.get(laspos).setFav(false);

                            sp.edit().remove("coolIndex").commit();
                            sp.edit().putInt("coolIndex",-1).commit();
                        }
                        else if(laspos== position && !list.get(laspos).isFav()){

                            list.get(laspos).setFav(true);


                            sp.edit().remove("coolIndex").commit();
                            sp.edit().putInt("coolIndex", laspos).commit();
                        }
                        else if(laspos != position){

                            list.get(laspos).setFav(false);
                            list.get(position).setFav(true);


                            sp.edit().remove("coolIndex").commit();
                            sp.edit().putInt("coolIndex", position).commit();

                        }
                        laspos = position;
                    }

                }
                // Same logic again, stored under "stylishIndex".
                if(fragmentInstance instanceof StylishFragment){

                    if(laspos == -1){
                        laspos = position;

                        list.get(position).setFav(true);


                        sp.edit().remove("stylishIndex").commit();
                        sp.edit().putInt("stylishIndex", position).commit();
                    }else {
                        if(laspos== position && list.get(laspos).isFav()){


                            list.get(laspos).setFav(false);

                            sp.edit().remove("stylishIndex").commit();
                            sp.edit().putInt("stylishIndex",-1).commit();
                        }
                        else if(laspos== position && !list.get(laspos).isFav()){

                            list.get(laspos).setFav(true);

                            sp.edit().remove("stylishIndex").commit();
                            sp.edit().putInt("stylishIndex", laspos).commit();
                        }
                        else if(laspos != position){

                            list.get(laspos).setFav(false);
                            list.get(position).setFav(true);

                            sp.edit().remove("stylishIndex").commit();
                            sp.edit().putInt("stylishIndex", position).commit();

                        }
                        laspos = position;
                    }
                }

               // Redraws every row so both the old and the new favourite hearts update.
               fontStyleAdapter.notifyDataSetChanged();
            }
        });
        holder.img3.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // Restricting the intent to one package makes startActivity throw
                // ActivityNotFoundException when that package cannot handle it; the exception is
                // caught and a toast is shown instead of crashing.
                sendIntent.setPackage("com.whatsapp");
                sendIntent.putExtra(Intent.EXTRA_TEXT, list.get(position).getName());
                try {
                    context.startActivity(sendIntent);
                }
                catch (ActivityNotFoundException e){
                    Toast.makeText(context, "Whatsapp not Installed in your device", Toast.LENGTH_SHORT).show();
                }

            }
        });
        // Generic share: the chooser lets the user pick any app that accepts plain text, with a
        // fixed subject extra.
        holder.img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
                sendIntent.putExtra(Intent.EXTRA_TEXT, list.get(position).getName());
                context.startActivity(Intent.createChooser(sendIntent, "Share via"));

            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();

    }

    /**
     * Holds the text label, the heart icon (img1), the chooser share icon (img2) and the
     * fixed-package share icon (img3) from list_items.
     */
    public static  class StyleViewHolder extends RecyclerView.ViewHolder{
        TextView fonttext;
        ImageView img1;
        ImageView img2;
        ImageView img3;


        public StyleViewHolder(@NonNull View itemView) {
            super(itemView);
            fonttext = itemView.findViewById(R.id.textView2);
            img1 = itemView.findViewById(R.id.imageView1);
            img2 = itemView.findViewById(R.id.imageView2);
            img3 = itemView.findViewById(R.id.imageView3);
        }
    }
}
