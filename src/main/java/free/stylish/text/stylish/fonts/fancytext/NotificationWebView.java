/*
 * Shows a linked page in a WebView, with two native ad slots and a bottom bar whose menu shares
 * the link. The link and title come from the starting intent. onCreate wires the views, the bottom
 * bar listener, the native ad loads and an exit interstitial, then configures and loads the
 * WebView; its chrome client drives the progress bar. Navigation inside the page goes through
 * MyWebViewClient, which hands non-web schemes and ad links to other apps and shows a retry dialog
 * when offline. Back walks the WebView history first, and only when none is left does it show the
 * interstitial if loaded, close the activity and destroy the WebView.
 */
package free.stylish.text.stylish.fonts.fancytext;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.bottomappbar.BottomAppBar;

public class NotificationWebView extends AppCompatActivity {

    Toolbar toolbar;
    WebView webView;
    ProgressBar progressBar;
    /**
     * Read from the "link" and "title" extras and reused as the toolbar title and by both share
     * actions; either is null when its extra is missing.
     */
    String url, titleName;

    BottomAppBar bottomAppBar;
    /**
     * Each container receives one native ad view from loadNativeBigNativeAd and keeps its layout
     * content until an ad arrives.
     */
    LinearLayout linearLayout, topLinearLayout;

    /**
     * Loaded in onCreate and shown only from onBackPressed, once the page history is used up.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_web_view);
        toolbar = findViewById(R.id.nativeWebViewToolbar);
        webView = findViewById(R.id.nativeWebView);
        bottomAppBar = findViewById(R.id.nativeBottomBar);
        linearLayout = findViewById(R.id.nativeWebAd);
        topLinearLayout = findViewById(R.id.nativeWebTopAd);
        // The bottom bar, not the toolbar, becomes the action bar, so onCreateOptionsMenu inflates
        // its menu there and the listener from setUpBottomAppBar handles its items.
        setSupportActionBar(bottomAppBar);

        Intent i = getIntent();
        url = i.getStringExtra("link");
        Log.d("TAG", "onCreate: " + url);
        titleName = i.getStringExtra("title");
        boolean isFromNotification = i.getBooleanExtra("notification", false);


        toolbar.setTitle(titleName);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorBlack));
        // The toolbar's navigation button follows the same path as the system back key, including
        // stepping back through page history.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        setUpBottomAppBar();

        loadwebViewNativeAds();

        //Interstitial Ads
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.native_exit_interstitial));
        // Every callback only defers to the AdListener defaults, so opening or closing the ad
        // triggers nothing further here.
        mInterstitialAd.setAdListener(new AdListener() {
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


        progressBar = findViewById(R.id.progressBar);
        // The bar starts visible at 24 of 100 before any load begins; onProgressChanged overwrites
        // it with the real figure.
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setMax(100);
        progressBar.setProgress(24);
        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage are on for the page, the cache is bypassed so each load goes
        // to the network, and all file access is turned off.
        webSettings.setJavaScriptEnabled(true);
        // Attached before loadUrl, so redirects and link clicks from the first page already pass
        // through MyWebViewClient.
        webView.setWebViewClient(new MyWebViewClient());
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setLoadWithOverviewMode(true);

        webView.loadUrl(url);
        // Attached after loadUrl, but progress events arrive later on the UI thread, so the bar
        // still tracks the first load.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Brings the bar back when a new navigation starts after a finished one hid it;
                // e.g. a click reporting 10 shows it again, and reaching 100 hides it.
                if (newProgress < 100 && progressBar.getVisibility() == ProgressBar.GONE)
                    progressBar.setVisibility(ProgressBar.VISIBLE);

                progressBar.setProgress(newProgress);
                if (newProgress == 100)
                    progressBar.setVisibility(ProgressBar.GONE);
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.native_bottom_menu, menu);
        return true;
    }

    private void setUpBottomAppBar() {
        bottomAppBar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {

                    case R.id.nativeShare:
                        shareIconClicked();
                        break;

                    case R.id.whatsApp:
                        shareWithWhatsApp();
                        break;
                }

                // Returning false reports the item as not consumed, whether or not its id matched.
                return false;
            }
        });
    }

    private void shareIconClicked() {
        // The text is the title, a line break, the page link, then a store link built from this
        // app's package name; a null title or url is printed as "null".
        String shareIt = titleName + " \n " + url;
        shareIt = shareIt + " \n Get different style of fonts at one place. Get the app : " + "https://play.google.com/store/apps/details?id=" + getPackageName();

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareIt);
        startActivity(Intent.createChooser(intent, "Share App Link"));
    }

    /**
     * Sends the same text as shareIconClicked, but straight to one fixed package with no chooser;
     * if that app is absent, startActivity throws ActivityNotFoundException and a toast is shown
     * instead.
     */
    private void shareWithWhatsApp() {
        String shareIt = titleName + " \n " + url;

        shareIt = shareIt + " \n Get different style of fonts at one place. Get the app : " + "https://play.google.com/store/apps/details?id=" + getPackageName();
        // Create the new Intent using the 'Send' action.
        Intent share = new Intent(Intent.ACTION_SEND);

        // Set the MIME type
        share.setType("text/plain");
        share.setPackage("com.whatsapp");

        // Add the text to the Intent.
        share.putExtra(Intent.EXTRA_TEXT, shareIt);

        // Start WhatsApp with the Intent.
        try {
            startActivity(share);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "\"Whatsapp have not been installed.\"", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts two independent requests, one for each container.
     */
    private void loadwebViewNativeAds() {
        loadNativeBigNativeAd(linearLayout);
        loadNativeBigNativeAd(topLinearLayout);
    }

    /**
     * Builds an AdLoader for the R.string.push_native unit; each loaded ad is inflated into a
     * fresh layout, filled and swapped into the given container. The parameter shadows the field
     * of the same name, so the listener fills the container passed in. Load failures are ignored
     * and leave the container as it was.
     */
    private void loadNativeBigNativeAd(LinearLayout linearLayout) {

        AdLoader.Builder builder = new AdLoader.Builder(this, getResources().getString(R.string.push_native));

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                //show the ad

                if (unifiedNativeAd != null) {
                    UnifiedNativeAdView adLyt = (UnifiedNativeAdView) getLayoutInflater()
                            .inflate(R.layout.native_notification_ad, null);

                    populateNativeUnifiedNativeAdView(unifiedNativeAd, adLyt);
                    // Clearing first keeps at most one ad view in the container even if the
                    // listener fires again.
                    linearLayout.removeAllViews();
                    linearLayout.addView(adLyt);
                }
            }
        });


        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdFailedToLoad(int i) {
            }
        }).withNativeAdOptions(new NativeAdOptions.Builder()
                .build())
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }


    /**
     * Each asset is written into its view, and that view is registered on the UnifiedNativeAdView
     * so the SDK can attribute clicks and impressions. setNativeAd comes last, after every view is
     * registered.
     */
    private void populateNativeUnifiedNativeAdView(UnifiedNativeAd unifiedNativeAd, UnifiedNativeAdView adView) {

        MediaView mediaView = adView.findViewById(R.id.native_media_view);
        adView.setMediaView(mediaView);
        adView.setIconView(adView.findViewById(R.id.native_ad_icon));

        TextView headlineView = adView.findViewById(R.id.native_ad_headline);
        headlineView.setText(unifiedNativeAd.getHeadline());
        adView.setHeadlineView(headlineView);

        // The body text goes into the view whose id names the advertiser.
        TextView bodyView = adView.findViewById(R.id.native_ad_advertiser);
        bodyView.setText(unifiedNativeAd.getBody());
        adView.setBodyView(bodyView);


        // When the ad has no icon, the icon view keeps its layout visibility; either way the same
        // view is registered again below.
        ImageView iconView = adView.findViewById(R.id.native_ad_icon);
        if (unifiedNativeAd.getIcon() != null) {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    unifiedNativeAd.getIcon().getDrawable());

            adView.getIconView().setVisibility(View.VISIBLE);
        }

        adView.setIconView(iconView);

        RatingBar ratingBar = adView.findViewById(R.id.native_ad_stars);
        // A missing rating hides the stars; otherwise the double rating, e.g. 4.5, is narrowed to
        // 4.5f and shown.
        if (unifiedNativeAd.getStarRating() == null) {
            ratingBar.setVisibility(View.GONE);
        } else {
            ratingBar.setRating(convertToFloat(unifiedNativeAd.getStarRating()));
            ratingBar.setVisibility(View.VISIBLE);
        }
        adView.setStarRatingView(ratingBar);

        Button button = adView.findViewById(R.id.native_add_cal_to_action);
        button.setText(unifiedNativeAd.getCallToAction());
        adView.setCallToActionView(button);


        TextView textView = adView.findViewById(R.id.ad_attribution);
        // The attribution label is always made visible, whatever the ad contains.
        textView.setVisibility(View.VISIBLE);

        adView.setNativeAd(unifiedNativeAd);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            showInterstitial();
            super.onBackPressed();
            webView.destroy();
        }


    }

    /**
     * Decides, for each navigation, whether the WebView, another app or the offline dialog handles
     * the URL.
     */
    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (isNetworkAvailable(NotificationWebView.this)) {
                if (!url.contains("http:") && !url.contains("https:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        view.getContext().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Could not handle the intent
                    }
                    return true;
                } else if (url.contains("googleads")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    view.getContext().startActivity(intent);
                    return true;
                } else {
                    view.loadUrl(url);
                }
            } else {
                showNoNetworkMsg(url);
            }
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            AlertDialog.Builder builder = new AlertDialog.Builder(NotificationWebView.this);
            builder.setMessage("Web Server ssl certificate is untrusted, so the page can't be loaded.");
            builder.setNegativeButton("CANCEL", (dialog, which) -> {
                handler.cancel();
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * The ad is shown only once loading has finished; otherwise the exit goes ahead without it and
     * only a log line is written.
     */
    private void showInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Log.i("Ads", "not");
        }
    }

    public static Float convertToFloat(double d) {
        return (float) d;
    }

    /**
     * The dialog cannot be dismissed without a choice. Retry loads the link if a network is now
     * present and otherwise shows this dialog again; "No need" runs the back logic, which may step
     * back in history rather than leave.
     */
    public void showNoNetworkMsg(String link) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Seems that you don't have internet connection!");
        builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (isNetworkAvailable(NotificationWebView.this)) {
                    webView.loadUrl(link);
                } else {
                    showNoNetworkMsg(link);
                }
            }
        });

        builder.setNegativeButton("No need", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                onBackPressed();
            }
        });
        builder.setCancelable(false);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Returns false when there is no active network, and true only when the active one reports
     * itself connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
