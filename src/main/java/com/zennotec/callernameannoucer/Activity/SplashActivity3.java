/*
 * Shows a second launch screen: a native ad (or a banner when offline), start, rate and creation
 * buttons, and a grid of promoted apps. The grid follows the same cached JSON and six-hour refresh
 * as SplashActivity2, with the same "splash1_json" and "time_of_get_app_splash" keys. onCreate
 * sets up the native ad, preloads a Google Mobile Ads interstitial and binds the views, then calls
 * checkFetchInterval. That either applies the cache or starts fetchSplashJson, whose callback
 * stores the answer and calls checkFetchInterval again. Tapping start opens MainActivity and shows
 * the interstitial if it has loaded, and closing the ad loads the next one.
 */
package com.zennotec.callernameannoucer.Activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennotec.callernameannoucer.R;
import com.zennotec.callernameannoucer.adapters.AppStoreAdapter;
import com.zennotec.callernameannoucer.api.ApiClient;
import com.zennotec.callernameannoucer.api.AppConfig;
import com.zennotec.callernameannoucer.utils.SharedPrefs;
import com.zennotec.callernameannoucer.callername.MainActivity;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity3 extends AppCompatActivity {
    ImageView startImage, creationImage;
    LinearLayout listLayout;
    GridView gridView;
    private InterstitialAd interstitialAd;
    /**
     * Static lists, separate from SplashActivity2's. applySplashJson clears and refills them
     * together, so an index names the same app in all three, and the grid click reads appLinks by
     * that position.
     */
    public static ArrayList<String> imageUrls = new ArrayList<>();
    public static ArrayList<String> appNames = new ArrayList<>();
    public static ArrayList<String> appLinks = new ArrayList<>();
    private SharedPrefs store;
    private boolean hasData = false;
    private long timeDiff = 0;
    private int hoursSinceFetch = 0;
    /**
     * Set by either fetch callback. Once it is true, an empty cache or an empty "data" array no
     * longer triggers another fetch, which ends the apply-fetch loop.
     */
    private boolean fetched = false;
    /**
     * adView holds the inflated ad_unit layout. setupNativeAd shows either bannerLayout or
     * nativeAdContainer depending on connectivity.
     */
    private LinearLayout adView;
    private NativeAd nativeAd;
    private LinearLayout nativeAdContainer;
    private LinearLayout bannerLayout;

    /**
     * The listener's onAdClosed calls loadInterstitial, so each time it fires a new request is made.
     */
    private InterstitialAd createInterstitial() {
        // Each call builds a new Google Mobile Ads interstitial for the interstitial_full_screen
        // unit. onCreate keeps the returned ad in the field that loadInterstitial and
        // showInterstitial use.
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                loadInterstitial();
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
        return interstitialAd;
    }

    private void loadInterstitial() {
        // Must run after createInterstitial has set the field, as onCreate arranges; each request
        // is a default AdRequest.
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private void showInterstitial() {
        // Shows the ad only when the field is set and isLoaded() returns true. Otherwise the click just
        // navigates.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar for this screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash3);

        // setupNativeAd finds its own views, so it can run before the fields below are bound. It
        // checks connectivity only once, at creation.
        setupNativeAd();

        // Requested here so the ad has time to load before the start button is tapped.
        interstitialAd = createInterstitial();
        loadInterstitial();


        listLayout = (LinearLayout) findViewById(R.id.ll);
        startImage = (ImageView) findViewById(R.id.iv_start);
        creationImage = (ImageView) findViewById(R.id.iv_creation);
        gridView = (GridView) findViewById(R.id.gridview);
        ImageView rateImage = (ImageView) findViewById(R.id.iv_rate);
        // The blink animation runs on the rate button, which opens this app's store page.
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.blink);
        rateImage.startAnimation(shake);
        rateImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRatePage();
            }
        });
        // MainActivity is started first and the interstitial shown after, so the ad appears over
        // the new screen; closing the ad reloads one for the next tap.
        startImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SplashActivity3.this, MainActivity.class);
                startActivity(intent);
                showInterstitial();
            }
        });
        // store must be set, and gridView and listLayout bound, before checkFetchInterval, because
        // applySplashJson reads all three.
        store = SharedPrefs.getInstance(this);
        checkFetchInterval();

        creationImage = (ImageView) findViewById(R.id.iv_creation);
        // Opens AppConfig.acLink only when online; otherwise it shows a toast.
        creationImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOnline()) {
                    openPlayStore();
                } else {
                    Toast.makeText(SplashActivity3.this, "Chek Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Uses AppConfig.acLink as it currently stands: the "ac_link" value from an applied JSON, or
     * AppConfig's own value if none has been applied. A missing handler for the link shows a
     * toast.
     */
    private void openPlayStore() {
        Uri uri = Uri.parse(AppConfig.acLink);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);

        } catch (ActivityNotFoundException anf) {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Online: the banner is made INVISIBLE, so it still takes its layout space, the native
     * container is shown, and a native ad is requested. Offline: the banner is shown and the
     * container is GONE, so it takes no space.
     */
    private void setupNativeAd() {
        bannerLayout = (LinearLayout) findViewById(R.id.banner_layout);
        nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);

        if (isOnline()) {
            bannerLayout.setVisibility(View.INVISIBLE);
            nativeAdContainer.setVisibility(View.VISIBLE);

            nativeAd = new NativeAd(this, getString(R.string.native_fb));
            nativeAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded(Ad ad) {

                    // Inflates ad_unit with attachToRoot false and adds it explicitly, then fills
                    // the title, social context, body and call-to-action text from the loaded ad.
                    LayoutInflater inflater = LayoutInflater.from(SplashActivity3.this);

                    adView = (LinearLayout) inflater.inflate(R.layout.ad_unit, nativeAdContainer, false);
                    nativeAdContainer.addView(adView);

                    ImageView adIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
                    TextView adTitle = (TextView) adView.findViewById(R.id.native_ad_title);
                    MediaView adMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
                    TextView adSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
                    TextView adBody = (TextView) adView.findViewById(R.id.native_ad_body);
                    Button adCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);


                    adTitle.setText(nativeAd.getAdTitle());
                    adSocialContext.setText(nativeAd.getAdSocialContext());
                    adBody.setText(nativeAd.getAdBody());
                    adCallToAction.setText(nativeAd.getAdCallToAction());

                    // The icon is downloaded into its ImageView and the MediaView takes the ad for
                    // its media. The AdChoices view goes into ad_choices_container, which is
                    // looked up on the activity rather than on adView.
                    NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), adIcon);
                    adMedia.setNativeAd(nativeAd);
                    LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);
                    AdChoicesView adChoicesView = new AdChoicesView(SplashActivity3.this, nativeAd, true);
                    adChoicesContainer.addView(adChoicesView);

                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(adTitle);
                    clickableViews.add(adCallToAction);
                    // Registers the whole container for interaction, with only the title and the
                    // call-to-action button as clickable views.
                    nativeAd.registerViewForInteraction(nativeAdContainer, clickableViews);
                }

                @Override
                public void onError(Ad ad, AdError ee) {
                    // Load errors are only logged, so the container stays visible with nothing
                    // added to it.
                    Log.e("kok", "" + ee.getErrorMessage());
                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }
            });

            nativeAd.loadAd();
        } else {
            bannerLayout.setVisibility(View.VISIBLE);
            nativeAdContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Same rules as SplashActivity2: non-empty keys override AppConfig, and image names get the
     * base path prefix. With nothing cached it fetches, unless a fetch was already answered.
     */
    private void applySplashJson() {
        // Reads the cache written by fetchSplashJson; an empty value skips to the fetch branch at
        // the end.
        String splashJson = store.getString("splash1_json");
        if (!TextUtils.isEmpty(splashJson)) {
            try {
                JSONObject objSplashJson = new JSONObject(splashJson);
                // optString returns an empty string for a missing key, so a key absent from the
                // JSON leaves its AppConfig value unchanged. The two image keys are file names,
                // prefixed with the base image path.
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

                // getJSONArray throws if "data" is missing or is not an array. The catch only
                // prints, so no grid is set and no fetch happens.
                JSONArray arrayAppStore = objSplashJson.getJSONArray("data");
                if (arrayAppStore.length() != 0) {
                    hasData = true;
                    // Clearing first means a second apply after a fresh fetch replaces the entries
                    // instead of appending to them. Each item needs all three keys: getString
                    // throws on a missing one, stopping the loop with the lists partly filled and
                    // no adapter set.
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
                    // Only the view changes are posted with runOnUiThread, because this method can
                    // run on the thread that fetchSplashJson starts.
                    final AppStoreAdapter adapter=new AppStoreAdapter(this, appLinks, imageUrls, appNames);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listLayout.setVisibility(View.VISIBLE);

                            gridView.setAdapter(adapter);
                        }
                    });
                } else {
                    // An empty array is refetched only until one fetch has been answered; after
                    // that it is accepted as it is.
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

        // Set again on every call. The position indexes appLinks, which matches the adapter's
        // order because both come from the same loop.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long rowid) {
                Uri uri = Uri.parse(appLinks.get(position));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);

                } catch (ActivityNotFoundException anf) {
                    Toast.makeText(SplashActivity3.this,
                            "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * On success stores the response and timestamp, then re-runs checkFetchInterval, which sees
     * about zero hours and applies it. Failures are not retried and apply what the cache holds.
     */
    private void fetchSplashJson() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiClient.request("", "main_8/" + AppConfig.mainEndpoint, false, new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(int code, String response) {
                        // Set first in both callbacks, so the apply they lead to cannot start
                        // another fetch while the cache is still empty.
                        fetched = true;
                        System.out.println("Response-" + response);
                        System.out.println("Code-" + code);
                        store.putString("splash1_json", response);
                        saveFetchTime();
                        checkFetchInterval();
                    }

                    @Override
                    public void onFailure(int code, String response) {
                        // A failure leaves the cache and the timestamp as they were and applies
                        // whatever is cached, which may be nothing.
                        fetched = true;
                        applySplashJson();
                    }
                });
            }
        }).start();
    }

    /**
     * The current time is formatted and reparsed, which drops milliseconds, then compared with the
     * stored fetch time. Hours are truncated toward zero: an age of 5 h 59 min gives 5 and applies
     * the cache, while exactly 6 h gives 6 and fetches when online. A missing or unparsable stored
     * time is caught and counts as 0 hours, so the cache is applied, and an empty cache leads to a
     * fetch.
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

        // A negative age under one hour truncates to 0 and applies the cache. A clock set back an
        // hour or more gives a negative count and takes the else branch.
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
     * Builds a market: URI from this app's package name. If no app handles that scheme,
     * startActivity throws and a toast is shown.
     */
    public void openRatePage() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Writes the time in exactly the format checkFetchInterval parses. Only the success callback
     * calls this, so failed fetches keep the old age.
     */
    void saveFetchTime() {
        Calendar cCurrentDate = Calendar.getInstance();
        SimpleDateFormat DateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String formattedDate = DateFormat.format(cCurrentDate.getTime());
        store.putString("time_of_get_app_splash", formattedDate);
    }


    /**
     * A connecting network counts as online; no active network returns false. setupNativeAd, the
     * creation button and checkFetchInterval all depend on this result.
     */
    public boolean isOnline() {

        ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }
}
