/*
 * Splash screen that fetches three font tables from Remote Config, caches them in the default
 * shared preferences and passes them to a new Functions. It then shows an interstitial and checks
 * for an immediate in-app update before opening MainActivity. onCreate starts the ad load and a
 * background thread that waits two seconds. The thread then, on the UI thread, either shows the
 * ad, whose close runs the update check, or runs the check at once. Every path of the check ends
 * in nextActivity, except when an update flow starts; onActivityResult then opens MainActivity or
 * checks again.
 */
package free.stylish.text.stylish.fonts.fancytext;

import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.jaeger.library.StatusBarUtil;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends AppCompatActivity {

    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private FirebaseAnalytics firebaseAnalytics;
    private InterstitialAd mInterstitialAd;
    /**
     * Set in onCreate; getChache and setChache read and write through it.
     */
    SharedPreferences sp;
    /**
     * Filled by every successful fetch and never cleared, so an entry from an earlier fetch stays
     * unless a later fetch brings the same key.
     */
    HashMap<String, String> coolMap = new HashMap<>();
    HashMap<String, String> fancyMap = new HashMap<>();
    HashMap<String, String> formalMap = new HashMap<>();
    private final String TAG = getClass().getSimpleName();


    @Override
    protected void onStart() {
        super.onStart();
        dataFetch();


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        StatusBarUtil.setTransparent(this);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        //Sharedpreference
        sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        MobileAds.initialize(this,"ADMOB_APP_ID_PLACEHOLDER");


        //Initialise Interstitial ads
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.splash_innterstitial));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());


        // dataFetch also runs from onStart and twice from the thread below, and each run starts
        // its own fetch.
        dataFetch();
        /* to handle events(s) after dismissing/showing/etc. the ad */
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                checkForLatestVersion();
            }
        });

        // The two-second wait runs off the UI thread so the splash layout stays responsive while
        // the ad loads.
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    dataFetch();
                    //Display a blank activity for 2 seconds
                    Thread.sleep(2000);

                } catch (Exception e) {
                    // An interrupted sleep is only logged; the finally block still moves on, so
                    // the splash does not stay up.
                    Log.i(" TAG", "run: ");
                } finally {

                    //Here we will show the ad or move on towards the next activity
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The user has left the splash screen, so nothing follows it.
                            if (isFinishing()) return;
                            if (mInterstitialAd.isLoaded()) {
                                mInterstitialAd.show();
                                dataFetch();
                                Log.d(TAG, "The interstitial loaded.");
                            } else {
                                dataFetch();
                                Log.d(TAG, "The interstitial wasn't loaded yet.");
                                checkForLatestVersion();
                            }
                        }
                    });
                }



                }
        }).start();

        }


    //data Getter Method
    private void dataFetch() {
        Log.d(TAG, "dataFetch: dataFetch");
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // With default settings, fetch(0) below sets a zero minimum fetch interval, so each call
        // asks the server instead of reusing earlier fetched values.
        mFirebaseRemoteConfig.setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder().build());

        // These defaults cover only the three table keys; the JSON parsed below is read from
        // "fonts".
        HashMap<String, Object> firebaseDefaultMap = new HashMap<String, Object>();
        firebaseDefaultMap.put("cool", "not found");
        firebaseDefaultMap.put("fancy", "not found");
        firebaseDefaultMap.put("formal", "not found");


        mFirebaseRemoteConfig.setDefaultsAsync(firebaseDefaultMap);
        // The values are read once activate has finished, as activate runs asynchronously.
        mFirebaseRemoteConfig.fetch(0)
                .onSuccessTask(mVoid -> mFirebaseRemoteConfig.activate())
                .addOnSuccessListener(this, new OnSuccessListener<Boolean>() {
                    @Override
                    public void onSuccess(Boolean activated) {

                        try {
                            // Expects "fonts" to be an object holding "cool", "fancy" and "formal"
                            // objects that map names to strings, e.g.
                            // {"cool":{"a":"x"},"fancy":{},...}. A missing key or malformed value
                            // throws JSONException, and any tables already processed by then stay
                            // cached.
                            JSONObject obj = new JSONObject(mFirebaseRemoteConfig.getString("fonts"));

                            JSONObject cool = obj.getJSONObject("cool");

                            JSONArray coolArray = cool.names();
                            for (int j = 0; j < coolArray.length(); j++) {
                                coolMap.put(coolArray.getString(j), cool.getString(coolArray.getString(j)));
                                Log.d(coolArray.getString(j), cool.getString(coolArray.getString(j)));

                            }
                            // Each table is cached as soon as it is filled, so a failure in a
                            // later table does not lose it.
                            setChache("cool", coolMap);


                            JSONObject fancy = obj.getJSONObject("fancy");

                            JSONArray fancyArray = fancy.names();
                            for (int j = 0; j < fancyArray.length(); j++) {
                                fancyMap.put(fancyArray.getString(j), fancy.getString(fancyArray.getString(j)));
                                Log.d(fancyArray.getString(j), fancy.getString(fancyArray.getString(j)));

                            }
                            setChache("fancy", fancyMap);

                            JSONObject formal = obj.getJSONObject("formal");

                            JSONArray formalArray = formal.names();
                            for (int j = 0; j < formalArray.length(); j++) {
                                formalMap.put(formalArray.getString(j), formal.getString(formalArray.getString(j)));
                                Log.d(formalArray.getString(j), formal.getString(formalArray.getString(j)));

                            }
                            setChache("formal", formalMap);
                            // The tables just fetched are installed, not only those cached before.
                            new Functions(coolMap, fancyMap, formalMap);


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });


        // Runs at once, before the fetch above completes, with whatever getChache can read from
        // earlier runs.
        new Functions(getChache("cool"), getChache("fancy"), getChache("formal"));

    }

    /**
     * finish removes the splash from the back stack, so back from MainActivity does not return
     * here.
     */
    private void nextActivity() {
        startActivity(new Intent(SplashScreen.this, MainActivity.class));
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the update flow's request is handled. RESULT_OK opens MainActivity; any other code,
        // e.g. RESULT_CANCELED, runs the update check again.
        if (requestCode == MY_REQUEST_CODE) {
            if (resultCode != RESULT_OK) {
                checkForLatestVersion();
            }
            else {
                nextActivity();
            }
        }
    }

    /**
     * Used by both startUpdateFlowForResult calls and matched in onActivityResult.
     */
    private static final int MY_REQUEST_CODE = 212;
    /**
     * An update already running from a developer trigger is resumed as an immediate flow.
     * Otherwise availability is queried a second time, and an immediate flow starts only if the
     * first result shows an update available with immediate updates allowed; the flow itself is
     * started with the second result. A failed first query, a failure to send the flow intent, or
     * no qualifying update all open MainActivity.
     */
    private void checkForLatestVersion(){
        AppUpdateManager manager = AppUpdateManagerFactory.create(this);
        com.google.android.play.core.tasks.Task<AppUpdateInfo> info = manager.getAppUpdateInfo();

        info.addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                try {
                    manager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, MY_REQUEST_CODE);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                    nextActivity();
                }
            }
            else {
                manager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo1 -> {
                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                            && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                        try {
                            manager.startUpdateFlowForResult(appUpdateInfo1, AppUpdateType.IMMEDIATE, this, MY_REQUEST_CODE);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                            nextActivity();
                        }
                    }
                    else {
                        nextActivity();
                    }
                });
            }
        }).addOnFailureListener(e -> {
            nextActivity();
        });
    }


    /**
     * Stores the map under cachedName as a JSON array of {"id": key, "name": value} objects, e.g.
     * {a=x} becomes [{"id":"a","name":"x"}]. A JSONException thrown while building the array
     * leaves the old entry untouched.
     */
    private void setChache(String cachedName, HashMap<String, String> arr) {
        try {
            JSONArray jsonArray = new JSONArray();
            Set<String> keys = arr.keySet();
            for (String key : keys) {
                JSONObject object = new JSONObject();
                object.put("id", key);
                object.put("name", arr.get(key));
                jsonArray.put(object);
            }
            SharedPreferences.Editor editor = sp.edit();
            // The removal is committed on its own, then the new string is written and committed;
            // both commits write to storage synchronously on the calling thread.
            editor.remove(cachedName).commit();
            editor.putString(cachedName, jsonArray.toString());
            editor.commit();
        } catch (JSONException e) {
        }
    }

    /**
     * Reverses setChache. If parsing fails at any element, the error is logged and the entries
     * read so far are returned.
     */
    private HashMap<String, String> getChache(String cacheName) {
        HashMap<String, String> map = new HashMap<>();
        try {
            String cache = sp.getString(cacheName, "");
            JSONArray jsonArray = new JSONArray(cache);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                map.put(jsonObject.getString("id"), jsonObject.getString("name"));
            }
        } catch (Exception e) {
             e.printStackTrace();
        }
        return map;
    }
}
