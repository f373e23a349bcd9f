/*
 * Shows a launch screen with two buttons and a grid of promoted apps built from a cached JSON
 * config, which is refreshed from the server at most every six hours. onCreate binds the views,
 * gets the SharedPrefs store and calls checkFetchInterval. That method either applies the cache
 * through applySplashJson or, when the last fetch is six or more hours old and the device is
 * online, calls fetchSplashJson. The fetch callback stores the answer and timestamp and runs
 * checkFetchInterval again, and the fetched flag ends this loop when the cache stays empty. Back
 * presses go through BackActivity, whose OK result under request code 11 finishes this screen.
 */
package com.zennotec.callernameannoucer.Activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zennotec.callernameannoucer.R;
import com.zennotec.callernameannoucer.adapters.AnimatedAppStoreAdapter;
import com.zennotec.callernameannoucer.api.ApiClient;
import com.zennotec.callernameannoucer.api.AppConfig;
import com.zennotec.callernameannoucer.utils.SharedPrefs;
import com.zennotec.callernameannoucer.utils.TokenRegistrationTask;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity2 extends AppCompatActivity {
    LinearLayout firstButtonLayout, webButtonLayout;
    GridView gridView;
    LinearLayout listLayout;
    private InterstitialAd interstitialAd;
    int launchState = 0;
    /**
     * Static, so the three lists are shared by every instance of this class. applySplashJson
     * clears and refills them together, so index k names the same app in all three, and the grid
     * click listener relies on that when it reads appLinks at the clicked position.
     */
    public static ArrayList<String> imageUrls = new ArrayList<>();
    public static ArrayList<String> appNames = new ArrayList<>();
    public static ArrayList<String> appLinks = new ArrayList<>();
    private SharedPrefs store;
    /**
     * Set by the first back press while offline and cleared by a Handler 2000 ms later; a second
     * press while it is still true exits.
     */
    boolean backPressedOnce = false;
    private boolean hasData = false;
    /**
     * Written by checkFetchInterval: the age of the stored fetch time in milliseconds, and the
     * same age in whole hours truncated toward zero.
     */
    private long timeDiff = 0;
    private int hoursSinceFetch = 0;
    /**
     * Assigned by setupGmFlag, which keeps the "gm" flag in the preferences file named after the
     * package.
     */
    static SharedPreferences prefs;
    static SharedPreferences.Editor prefsEditor;
    String gmFlag;
    /**
     * Set once a fetch is answered. It stops applySplashJson from refetching again and again
     * when the server's answer or its "data" array is empty.
     */
    private boolean fetched = false;

    /**
     * Each call builds a new com.facebook.ads interstitial for the fb_interstitial id and requests
     * it. The ad is shown from onAdLoaded, so it appears as soon as it arrives, and errors are
     * only logged.
     */
    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial));

        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                showInterstitial();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("tessa", "onError: " + adError.getErrorMessage());
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        interstitialAd.loadAd();
    }

    /**
     * In the shown code this is called only from onAdLoaded, so the isAdLoaded check is the guard
     * against an ad that is not ready.
     */
    private void showInterstitial() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Asks only for whichever of write and read external storage is not yet granted, under request
     * code 1000, which onRequestPermissionsResult matches. Returns true only when both are already
     * granted. False means a system dialog was requested and the answer arrives later. Example:
     * write granted and read denied gives a one-item request and a result of false.
     */
    private boolean requestStoragePermissions() {
        int storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (storagePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (readStoragePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 1000);
            return false;
        }
        return true;
    }

    // The "gm" flag records whether the one-time registration task has been started
    private void setupGmFlag() {
        // First run: with no "gm" stored, "0" is written. When online and the flag is "0",
        // TokenRegistrationTask is started with the app name and the flag becomes "1", so later
        // launches skip it. An offline launch leaves "0", so the task runs on the next online
        // launch. If starting the task throws, the catch skips the write and the flag also stays
        // "0".
        prefs = getSharedPreferences(
                getPackageName(), Context.MODE_PRIVATE);
        gmFlag = prefs.getString("gm", "");
        if (launchState == 0 && gmFlag.equals("")) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("gm", "0");
            // commit writes synchronously, so the read just after it returns the new "0".
            editor.commit();
            gmFlag = prefs.getString("gm", "");
        }

        if (isOnline()) {

            try {
                if (gmFlag.equals("0")) {
                    new TokenRegistrationTask(getApplicationContext()).execute(getResources().getString(R.string.app_name));
                    prefsEditor = prefs.edit();
                    prefsEditor.putString("gm", "1");
                    prefsEditor.commit();
                }

            } catch (Exception ee) {

            }
        }
    }

    /**
     * Applies the cached splash JSON: it overrides AppConfig links and image URLs, then fills the
     * grid. With nothing cached it falls back to a network fetch, unless one was already answered.
     */
    private void applySplashJson() {
        // Reads the cache that fetchSplashJson writes; an empty value sends control straight to
        // the fetch branch at the end.
        String splashJson = store.getString("splash1_json");
        if (!TextUtils.isEmpty(splashJson)) {
            try {
                JSONObject objSplashJson = new JSONObject(splashJson);
                // optString gives an empty string for a missing key, so each of these six keys
                // replaces its AppConfig value only when it is present and non-empty. The two
                // image keys hold file names, which get the base image path prepended.
                if (objSplashJson.optString("ac_link") != null && !TextUtils.isEmpty(objSplashJson.optString("ac_link"))) {
                    AppConfig.acLink = objSplashJson.optString("ac_link");
                }
                if (objSplashJson.optString("privacy_link") != null && !TextUtils.isEmpty(objSplashJson.optString("privacy_link"))) {
                    AppConfig.privacyLink = objSplashJson.optString("privacy_link");
                }
                if (objSplashJson.optString("banner_ad") != null && !TextUtils.isEmpty(objSplashJson.optString("banner_ad"))) {
                    AppConfig.bannerImageUrl = "http://media.example/catalog/images/" + objSplashJson.optString("banner_ad");
                }
                if (objSplashJson.optString("banner_link") != null && !TextUtils.isEmpty(objSplashJson.optString("banner_link"))) {
                    AppConfig.bannerLink = objSplashJson.optString("banner_link");
                }
                if (objSplashJson.optString("fullscr_ad") != null && !TextUtils.isEmpty(objSplashJson.optString("fullscr_ad"))) {
                    AppConfig.fullscreenImageUrl = "http://media.example/catalog/images/" + objSplashJson.optString("fullscr_ad");
                }
                if (objSplashJson.optString("fullscr_link") != null && !TextUtils.isEmpty(objSplashJson.optString("fullscr_link"))) {
                    AppConfig.fullscreenLink = objSplashJson.optString("fullscr_link");
                }

                // getJSONArray throws when "data" is missing or is not an array. The catch only
                // prints the trace, so neither the grid nor a refetch happens.
                JSONArray arrayAppStore = objSplashJson.getJSONArray("data");
                if (arrayAppStore.length() != 0) {
                    hasData = true;
                    // Clearing before the loop keeps a second apply after a later fetch from
                    // duplicating entries. Each item needs all three keys: getString throws on a
                    // missing one, which stops the loop with the lists partly filled and no
                    // adapter set.
                    imageUrls.clear();
                    appNames.clear();
                    appLinks.clear();
                    for (int k = 0; k < arrayAppStore.length(); k++) {
                        JSONObject objList = arrayAppStore.getJSONObject(k);
                        String appName = objList.getString("application_name");
                        String appLink = objList.getString("application_link");
                        String appIcon = objList.getString("icon");

                        System.out.println("photo_name -" + appName);
                        System.out.println("photo_link -" + appLink);
                        System.out.println("photo_icon -" + appIcon);

                        imageUrls.add("http://media.example/catalog/images/" + appIcon);
                        appNames.add(appName);
                        appLinks.add(appLink);
                    }
                    // applySplashJson can run on the fetch thread, so the view changes are posted
                    // with runOnUiThread.
                    final AnimatedAppStoreAdapter adapter=new AnimatedAppStoreAdapter(this, appLinks, imageUrls, appNames);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listLayout.setVisibility(View.VISIBLE);

                            gridView.setAdapter(adapter);
                        }
                    });
                } else {
                    // Refetches only until one fetch has been answered. After that, an empty array
                    // is accepted as it is.
                    if (!fetched) {
                        fetchSplashJson();
                    }
                }
            } catch (JSONException je) {
                je.printStackTrace();
            }
        } else if (!fetched) {
            fetchSplashJson();
        }

        // Set again on every call. The listener opens the clicked position's entry in appLinks
        // with ACTION_VIEW and shows a toast when no app handles the link.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long rowid) {
                Uri uri = Uri.parse(appLinks.get(position));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);

                } catch (ActivityNotFoundException anf) {
                    Toast.makeText(SplashActivity2.this,
                            "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Fetches on a new thread. On success the response and a fresh timestamp are stored, then
     * checkFetchInterval sees about zero hours and applies the new JSON. Failures store nothing,
     * are not retried, and apply what the cache holds.
     */
    private void fetchSplashJson() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiClient.request("", "main_8/" + AppConfig.mainEndpoint, false, new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(int code, String response) {
                        // Both callbacks set fetched before doing anything else. As a result, the
                        // checkFetchInterval or applySplashJson call they go on to make cannot
                        // start another fetch when the cache is still empty.
                        fetched = true;
                        System.out.println("Response-" + response);
                        System.out.println("Code-" + code);
                        store.putString("splash1_json", response);
                        saveFetchTime();
                        checkFetchInterval();
                    }

                    @Override
                    public void onFailure(int code, String response) {
                        fetched = true;
                        applySplashJson();
                    }
                });
            }
        }).start();
    }

    /**
     * Formatting and reparsing the current time drops its milliseconds before the subtraction.
     * Hours are the difference divided by 3,600,000 ms, truncated toward zero. An age of 5 h 59
     * min gives 5 and applies the cache; exactly 6 h gives 6 and fetches if online. A missing or
     * unreadable stored time lands in the catch as 0 hours, so the cache is applied, and an empty
     * cache then leads to a fetch.
     */
    private void checkFetchInterval() {
        //Fetch with interval
        Calendar cCurrentDate = Calendar.getInstance();
        SimpleDateFormat DateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String formattedDate = DateFormat.format(cCurrentDate.getTime());
        String oldDate = store.getString("time_of_get_app_splash");

        try {
            Date date1 = DateFormat.parse(formattedDate);
            Date date2 = DateFormat.parse(oldDate);
            timeDiff = date1.getTime() - date2.getTime();
            hoursSinceFetch = (int) (timeDiff / (60 * 60 * 1000));
        } catch (Exception ee) {
            ee.printStackTrace();
            hoursSinceFetch = 0;
        }

        // A negative age from a clock set back less than an hour truncates to 0 and applies the
        // cache. A clock set back by an hour or more gives a negative count and takes the else
        // branch.
        if (hoursSinceFetch >= 0 && hoursSinceFetch < 6) {
            applySplashJson();
        } else {
            if (isOnline()) {
                fetchSplashJson();
            } else {
                applySplashJson();
            }
        }
    }

    /**
     * Writes the time in exactly the format checkFetchInterval parses. Only the success callback
     * calls this, so a failed fetch keeps the old age.
     */
    void saveFetchTime() {
        Calendar cCurrentDate = Calendar.getInstance();
        SimpleDateFormat DateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String formattedDate = DateFormat.format(cCurrentDate.getTime());
        store.putString("time_of_get_app_splash", formattedDate);
    }


    /**
     * A network that is still connecting counts as online; no active network gives false.
     */
    public boolean isOnline() {

        ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }

    /**
     * Request code 11 is the BackActivity launch from onBackPressed. An OK result finishes this
     * screen as well, and any other result keeps it open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 11) {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A non-empty "exit_json" always leads to BackActivity. Without it, an offline user needs
        // a second press within 2000 ms to exit, while online presses still open BackActivity.
        if (!TextUtils.isEmpty(store.getString("exit_json"))) {
            startActivityForResult(new Intent(SplashActivity2.this, BackActivity.class), 11);
        } else {
            if (!isOnline()) {
                if (backPressedOnce) {
                    super.onBackPressed();
                } else {
                    this.backPressedOnce = true;
                    Toast.makeText(SplashActivity2.this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
                    // The Handler is created on the main thread, so the reset runs there 2000 ms
                    // later and ends the double-press window.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            backPressedOnce = false;
                        }
                    }, 2000);
                }
            } else {
                startActivityForResult(new Intent(SplashActivity2.this, BackActivity.class), 11);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash2);

        // setupGmFlag uses its own SharedPreferences, not store, so it can run before store is
        // assigned.
        setupGmFlag();

        AdSettings.addTestDevice("5c6353");

        gridView = (GridView) findViewById(R.id.gridview2);
        listLayout = (LinearLayout) findViewById(R.id.ll2);
        firstButtonLayout = (LinearLayout) findViewById(R.id.ll_1);
        // Starts SplashActivity3 and then requests an interstitial, which shows itself once
        // loaded.
        firstButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SplashActivity2.this, SplashActivity3.class);
                startActivity(intent);
                loadInterstitial();
            }
        });

        // Opens WebActivity, which loads AppConfig.privacyLink as it stands after any applied
        // JSON.
        webButtonLayout = (LinearLayout) findViewById(R.id.ll_2);
        webButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SplashActivity2.this, WebActivity.class);
                startActivity(intent);
            }
        });

        // store must be assigned, and gridView and listLayout bound, before checkFetchInterval,
        // because every apply and fetch step reads them.
        store = SharedPrefs.getInstance(this);
        checkFetchInterval();
        requestStoragePermissions();
    }

    /**
     * For code 1000, builds a map with both storage permissions defaulting to granted, then
     * overwrites each with its returned result. Other codes are ignored. An empty grantResults, as
     * when the request is cancelled, leaves both defaults in place.
     */
    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1000:
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);

                }
                break;
            default:
                break;
        }
    }
}
