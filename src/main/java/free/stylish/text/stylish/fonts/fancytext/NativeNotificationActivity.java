/*
 * Shows an article fetched from a link passed in the launching intent, building its views at run
 * time, mixing in native ads, and calling an exit interstitial when one has loaded. onCreate sets
 * up the toolbar and the content container, starts the asynchronous article request, then starts
 * loading the interstitial. When the response arrives, requestData inserts ad markers into the
 * element list and walks it once. Headings and paragraphs become TextViews, ad markers become
 * placeholders filled by loadNativeAd, and image embeds become an ImageView plus caption whose
 * bitmap DownloadImageTask fetches through getBitmapfromUrl. All generated views are appended to
 * nativelinearLayout in list order, so the screen follows the article order.
 */
package free.stylish.text.stylish.fonts.fancytext;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import free.stylish.text.stylish.fonts.fancytext.helper.RetrofitRequestHelper;
import free.stylish.text.stylish.fonts.fancytext.nativenotification.Article;
import free.stylish.text.stylish.fonts.fancytext.nativenotification.ArticleFetcherService;
import free.stylish.text.stylish.fonts.fancytext.nativenotification.Caption;
import free.stylish.text.stylish.fonts.fancytext.nativenotification.Child;
import free.stylish.text.stylish.fonts.fancytext.nativenotification.HtmlElement;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NativeNotificationActivity extends AppCompatActivity {

    /**
     * nativelinearLayout is the container from the layout that every generated article view and ad
     * placeholder is appended to.
     */
    LinearLayout nativeAdLinearLayout, nativelinearLayout;
    /**
     * Log tag used by every Log call in this activity.
     */
    String TAG="NativeNotificationActivity";
    Toolbar toolbar;
    /**
     * Created and loaded in onCreate; onBackPressed and showInterstitial read it, so they must not
     * run before onCreate has assigned it.
     */
    InterstitialAd mInterstitialAd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_native_notification);

        // Null when the intent carries no "link" extra; the value is passed unchanged to
        // requestData.
        String link = getIntent().getStringExtra("link");
        Log.d(TAG, "onCreate: url "+link);
        toolbar = findViewById(R.id.nativeToolbar);
        toolbar.setTitle("News");
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorBlack));

        // Must be looked up before requestData runs, because the response callback appends views
        // to this container.
        nativelinearLayout=findViewById(R.id.nativeLinearLayout);
        nativelinearLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));

        nativeAdLinearLayout = new LinearLayout(getApplicationContext());

        // The toolbar arrow goes through onBackPressed, so it gets the same interstitial handling
        // as the system back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Returns at once; the article views appear only when the enqueued request calls back.
        requestData(link);

        // The interstitial starts loading only now, so a user who leaves before the load completes
        // sees no ad.
        mInterstitialAd=new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.native_exit_interstitial));
        // Each override only calls super, so this listener adds no behavior of its own.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onBackPressed() {
        // isLoaded is false while loading is still in progress or after it failed. Both branches
        // call super.onBackPressed, so the activity always closes; the only difference is whether
        // show() runs first.
        if(mInterstitialAd.isLoaded()){
            mInterstitialAd.show();
            super.onBackPressed();
        }
        else{
            super.onBackPressed();
        }
    }

    /**
     * Same loaded check as onBackPressed, but it ends the activity with finish() instead of the
     * back handling.
     */
    private void showInterstitial(){
        if(mInterstitialAd.isLoaded()){
            mInterstitialAd.show();
            NativeNotificationActivity.this.finish();
        }else{
            NativeNotificationActivity.this.finish();
        }
    }
    private void requestData(String link) {
        // Builds the service interface from the shared Retrofit client; getArticle(link) only
        // creates the call, and nothing is sent until enqueue.
        ArticleFetcherService apiService =
                RetrofitRequestHelper.getClient().create(ArticleFetcherService.class);
        Call<Article> call = apiService.getArticle(link);
        // enqueue sends the request off the main thread, and Retrofit on Android delivers these
        // callbacks on the main thread, which is why views are created and added directly inside
        // them.
        call.enqueue(new Callback<Article>() {
            @Override
            public void onResponse(Call<Article> call, Response<Article> response) {
                // For a non-2xx response the body is null, and the article null check below then
                // skips all rendering.
                Log.e(TAG, "onResponse: code "+response.code() );
                Log.e(TAG, "onResponse: body "+response.body() );
                Article article = response.body();
                if (article != null) {
                    ArrayList<HtmlElement> content = article.content;
                    // The size is captured once, before any marker is inserted, so the loop bound
                    // does not grow with the insertions; a null list gives 0 and skips the loop.
                    int size = content != null ? content.size() : 0;
                    // Insert an ad placeholder every 9 elements
                    for (int i = 0; i < size; i = i + 9) {
                        // Index 0 is skipped so the article never opens with an ad. With 20
                        // elements, i takes 0, 9 and 18: a marker goes in at index 9, the list
                        // grows to 21, then another at 18, giving 22. Because the second index
                        // counts the first marker, only 8 original elements sit between the two
                        // ads.
                        if (i != 0) {
                            HtmlElement ad = new HtmlElement();
                            ad.type = "ad";
                            content.add(i, ad);
                        }
                    }
                    if (content != null) {
                        for (HtmlElement item : content) {
                            if (item != null) {
                                // An element with a null type is skipped entirely, including the
                                // embedType check below, so an image embed also needs a non-null
                                // type.
                                if (item.type != null) {
                                    // header1 is built inline: 23sp text in the default typeface,
                                    // with no top margin, unlike the header2 and header3 helpers.
                                    if (item.type.equals("header1")) {
                                        ArrayList<Child> childList = item.children;
                                        if (childList != null) {
                                            for (Child child : childList) {
                                                if (child != null) {
                                                    TextView mTitle = new TextView(getApplicationContext());
                                                    mTitle.setText(child.content);
                                                    mTitle.setTextSize(23);
                                                    mTitle.setTextColor(getResources().getColor(R.color.colorBlack));
                                                    LinearLayout.LayoutParams layoutParams =
                                                            new LinearLayout.LayoutParams(
                                                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                                                    mTitle.setLayoutParams(layoutParams);
                                                    nativelinearLayout.addView(mTitle);
                                                }
                                            }
                                        }
                                    }
                                    // These are separate ifs, but the type strings are distinct,
                                    // so at most one matches. embedType is checked independently,
                                    // so one element can yield both text and an image.
                                    if (item.type.equals("paragraph")) {
                                        setParagraph(item.children);
                                    }
                                    if (item.type.equals("header2")) {
                                        setHeader2(item.children);
                                    }
                                    if (item.type.equals("header3")) {
                                        setHeader3(item.children);
                                    }
                                    // Adds an empty placeholder at this position now; the ad
                                    // itself arrives later.
                                    if (item.type.equals("ad")) {
                                        loadNativeAd();
                                    }
                                    if (item.embedType != null) {
                                        if (item.embedType.equals("image")) {
                                            // Only the content of the last non-null caption run is
                                            // kept. For runs "A" then "B" the caption is "B"; with
                                            // no runs it stays empty.
                                            ArrayList<Caption> caption = item.caption;
                                            String cap = "";
                                            if (caption != null) {
                                                for (Caption captionRun : caption) {
                                                    if (captionRun != null) {
                                                        Log.e(TAG, "onResponse: caption " + captionRun.content);
                                                        cap = captionRun.content;
                                                    }
                                                }
                                            }
                                            LinearLayout linearLayout = new LinearLayout(getApplicationContext());
                                            linearLayout.setOrientation(LinearLayout.VERTICAL);
                                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                                            // Margins are raw pixels, not density-independent
                                            // units.
                                            params.setMargins(10, 15, 10, 15);
                                            linearLayout.setLayoutParams(params);

                                            // Full width with a fixed height of 613 pixels; FIT_XY
                                            // stretches the bitmap to that box, so the source
                                            // aspect ratio is not kept.
                                            ImageView image = new ImageView(getApplicationContext());
                                            image.setLayoutParams(new LinearLayout.LayoutParams(
                                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                                    613));
                                            image.setAdjustViewBounds(true);
                                            image.setScaleType(ImageView.ScaleType.FIT_XY);
                                            // The image view is added empty now and gets its
                                            // bitmap when the task finishes. A null or malformed
                                            // src makes getBitmapfromUrl return null.
                                            new DownloadImageTask(image)
                                                    .execute(item.src);

                                            TextView captionView = new TextView(getApplicationContext());
                                            captionView.setText(cap);
                                            LinearLayout.LayoutParams captionParams =
                                                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                            LinearLayout.LayoutParams.WRAP_CONTENT);
                                            captionView.setGravity(Gravity.CENTER);
                                            captionView.setTextColor(getResources().getColor(R.color.colorBlack));
                                            captionView.setLayoutParams(captionParams);

                                            // The image goes above its caption inside a wrapper,
                                            // and the wrapper is added to the page as one unit.
                                            linearLayout.addView(image);
                                            linearLayout.addView(captionView);
                                            nativelinearLayout.addView(linearLayout);
                                        }
                                    }

                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Article> call, Throwable t) {
                // Failure is only logged, so the screen keeps just the toolbar and an empty
                // container.
                t.printStackTrace();
                Log.e(TAG, "onFailure: "+t.getMessage() );

            }

        });
    }
    /**
     * Adds one 20sp quicksand TextView per non-null child, each with a 20-pixel top margin; a null
     * list adds nothing.
     */
    private void setHeader2(ArrayList<Child> children) {
        if(children!=null){
            for (Child child: children) {
                if(child!=null){
                    TextView mTextHeader2 = new TextView(getApplicationContext());
                    mTextHeader2.setTypeface(ResourcesCompat.getFont(this,R.font.quicksand_medium));
                    mTextHeader2.setText(child.content);
                    mTextHeader2.setTextSize(20);
                    mTextHeader2.setTextColor(getResources().getColor(R.color.colorBlack));
                    LinearLayout.LayoutParams layoutParams =
                            new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0,20,0,0);

                    mTextHeader2.setLayoutParams(layoutParams);
                    nativelinearLayout.addView(mTextHeader2);
                }
            }
        }
    }
    /**
     * Same as setHeader2 except for the 18sp size, so header3 renders slightly smaller.
     */
    private void setHeader3(ArrayList<Child> children) {
        if(children!=null){
            for (Child child: children) {
                if(child!=null){
                    TextView mTextHeader3 = new TextView(getApplicationContext());
                    mTextHeader3.setTypeface(ResourcesCompat.getFont(this,R.font.quicksand_medium));
                    mTextHeader3.setText(child.content);
                    mTextHeader3.setTextSize(18);
                    mTextHeader3.setTextColor(getResources().getColor(R.color.colorBlack));
                    LinearLayout.LayoutParams layoutParams =
                            new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0,20,0,0);

                    mTextHeader3.setLayoutParams(layoutParams);
                    nativelinearLayout.addView(mTextHeader3);
                }
            }
        }
    }
    /**
     * Adds one TextView per non-null child in the quicksand font and lytblack color, with no
     * explicit size, so the TextView default applies.
     */
    private void setParagraph(ArrayList<Child> children) {
        if(children!=null){
            for (Child child: children) {
                if(child!=null){
                    TextView mTextParagraph = new TextView(getApplicationContext());
                    mTextParagraph.setTypeface(ResourcesCompat.getFont(this,R.font.quicksand_medium));
                    mTextParagraph.setTextColor(getResources().getColor(R.color.lytblack));
                    // Missing content, or content of two characters or fewer, leaves the TextView
                    // empty. It is still added, so its 15-pixel top margin still takes space.
                    if (child.content != null && child.content.length() > 2) {
                        mTextParagraph.setText(child.content);
                    }

                    LinearLayout.LayoutParams layoutParams =
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0,15,0,0);
                    mTextParagraph.setLayoutParams(layoutParams);

                    nativelinearLayout.addView(mTextParagraph);
                }
            }
        }
    }

    /**
     * Performs blocking network I/O, so it must not run on the main thread, where Android rejects
     * network calls; here it is called from doInBackground. It returns null on any exception, and
     * decodeStream also returns null when the bytes are not a decodable image.
     */
    public Bitmap getBitmapfromUrl(String imageUrl) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(imageUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            // try-with-resources closes the stream before finally disconnects the connection, on
            // both the success and the failure path.
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // connection stays null if the URL constructor throws, hence the check before
            // disconnecting.
            if (connection != null) connection.disconnect();
        }
    }


    /**
     * The placeholder is attached synchronously so the ad keeps its place in the article even
     * though ad loads finish later and possibly out of order.
     */
    private void loadNativeAd() {
        LinearLayout linearLayout = new LinearLayout(getApplicationContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(linearLayoutParams);
        nativelinearLayout.addView(linearLayout);

        loadNativeBigNativeAd(linearLayout);

    }
    /**
     * Each call builds its own AdLoader, so every ad marker sends a separate ad request.
     */
    private void loadNativeBigNativeAd(LinearLayout linearLayout) {

        AdLoader.Builder builder = new AdLoader.Builder(this,
                getResources().getString(R.string.push_native));

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                // Clears the placeholder first, so it holds only this ad view.
                if (unifiedNativeAd != null) {

                    UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                            .inflate(R.layout.native_notification_ad, null);
                    populateNativeUnifiedNativeAdView(unifiedNativeAd, adView);
                    linearLayout.removeAllViews();
                    linearLayout.addView(adView);
                }

            }
        });

        AdLoader adLoader = builder.withAdListener(new AdListener() {

            @Override
            public void onAdClicked() {
                super.onAdClicked();

            }

            // On failure nothing is added, and the empty wrap_content placeholder takes no height.
            @Override
            public void onAdFailedToLoad(int i) {
            }
        }).withNativeAdOptions(new NativeAdOptions.Builder().build()).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Narrows the double to float and boxes it; the caller passes the Double from getStarRating,
     * which is unboxed on the way in.
     */
    public static Float convertToFloat(double doubleValue) {
        return (float) doubleValue;
    }


    /**
     * Fills the inflated ad layout with this ad's assets and registers each asset view with the ad
     * view. setNativeAd runs last, after all assets are registered.
     */
    private void populateNativeUnifiedNativeAdView(UnifiedNativeAd nativeUnifiedNativeAd,
                                                   UnifiedNativeAdView adView) {

        MediaView nativegoogleMediaView = adView.findViewById(R.id.native_media_view);
        adView.setMediaView(nativegoogleMediaView);


        adView.setIconView(adView.findViewById(R.id.native_ad_icon));

        TextView headLineView = adView.findViewById(R.id.native_ad_headline);
        headLineView.setText(nativeUnifiedNativeAd.getHeadline());
        adView.setHeadlineView(headLineView);

        TextView bodyView = adView.findViewById(R.id.native_ad_advertiser);
        bodyView.setText(nativeUnifiedNativeAd.getBody());
        adView.setBodyView(bodyView);

        ImageView nativeGoogleAdIcon = adView.findViewById(R.id.native_ad_icon);
        // The icon is hidden when the ad provides none and shown with its drawable otherwise.
        if (nativeUnifiedNativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeUnifiedNativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        // Registers the view found by native_ad_icon, the same id used when the icon view was
        // first set.
        adView.setIconView(nativeGoogleAdIcon);

        RatingBar starRatingBar = adView.findViewById(R.id.native_ad_stars);

        // The rating bar is hidden when the ad has no star rating and shown with the rating
        // otherwise.
        if (null == nativeUnifiedNativeAd.getStarRating()) {
            starRatingBar.setVisibility(View.GONE);
        } else {
            starRatingBar.setRating(convertToFloat(nativeUnifiedNativeAd.getStarRating()));
            starRatingBar.setVisibility(View.VISIBLE);
        }
        adView.setStarRatingView(starRatingBar);

        Button callToAction = adView.findViewById(R.id.native_add_cal_to_action);
        callToAction.setText(nativeUnifiedNativeAd.getCallToAction());
        adView.setCallToActionView(callToAction);

        TextView attribution = adView.findViewById(R.id.ad_attribution);
        // The attribution label is always made visible, whatever the ad contains.
        attribution.setVisibility(View.VISIBLE);

        // Binding the ad after every asset view is set lets the ad view take over those views for
        // this ad.
        adView.setNativeAd(nativeUnifiedNativeAd);


    }

    /**
     * Downloads the image off the main thread and shows it in the given view.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * The view that onPostExecute fills with the downloaded bitmap.
         */
        ImageView imageView;

        DownloadImageTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            // Only the first URL passed to execute is used.
            return getBitmapfromUrl(urls[0]);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Runs on the main thread; a null bitmap from a failed download leaves the image
            // empty.
            imageView.setImageBitmap(bitmap);
        }
    }


}
