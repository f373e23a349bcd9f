/*
 * A settings screen for speech output. Three buttons open separate screens for language, pitch and
 * rate, and a test button speaks a sample string using the locale, pitch and rate stored in the
 * "SpeakCallerName" preferences. onCreate creates a TextToSpeech engine, and onInit enables the
 * test button once US English proves available. An interstitial ad is loaded at start, shown after
 * button presses if it has loaded, and reloaded after each close. On API 11 and up, a background
 * task fetches a JSON list of promoted apps: its first three entries supply package strings and
 * images for three image views, and an empty or failed fetch falls back to bundled drawables and
 * default packages.
 */
package com.zennotec.callernameannoucer.callername;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.zennotec.callernameannoucer.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends Activity implements TextToSpeech.OnInitListener {
    Button languagesButton, speechRateButton, pitchButton, testVoiceButton;
    /**
     * Case label in onCreateDialog; it must stay a compile-time constant (final with an
     * initializer) to be usable in the switch.
     */
    private final int defaultDialogId=0;
    private TextToSpeech tts;
    private SharedPreferences prefs;
    private Dialog defaultDialog;
    private Dialog alternateDialog;
    /**
     * Chooses which dialog field onCreateDialog returns; nothing in this class assigns it, so it
     * keeps its default false.
     */
    private boolean useAlternateDialog;
    Boolean adShown=false;
    private InterstitialAd interstitialAd;
    private ImageView flashImage, gpsImage, s8Image;
    String [] otherAppPackages = {"com.example2.gps.route.maps", "com.example3.caller.name.speaker", "com.example3.bokeheffects"};

    /**
     * Package strings for the three promo slots: onCreate sets defaults, and applyPromos either
     * overwrites them with fetched "url" values or restores the same defaults.
     */
    private String flashPackage, gpsPackage, s8Package;
    /**
     * Read by PromoLoader, which expects a JSON object holding an "application" array of objects
     * with "url" and "image" strings.
     */
    public String promoUrl = "http://promo.example/android_promo/json/getsmalladv.php?takemyapp=1";
    /**
     * Slot drawables, filled either from bundled mipmaps when no promos arrive or from downloaded
     * bitmaps in the loading listeners.
     */
    private Drawable flashDrawable, gpsDrawable, s8Drawable;

    /**
     * Assigned from the background thread in fetchPromos when reading the response throws an
     * IOException.
     */
    private IOException lastException;

    /**
     * Both checks must pass, so a call made before loading finishes does nothing and is not
     * deferred until the ad is ready.
     */
    private void showInterstitial(){
        if (interstitialAd!=null) {
            if (interstitialAd.isLoaded()){
                interstitialAd.show();
            }
        }
    }
    /**
     * Reloading inside onAdClosed lets this one ad object be reused, so each later
     * showInterstitial call can find a fresh ad loaded.
     */
    private InterstitialAd createInterstitial(){
        InterstitialAd ad= new InterstitialAd(this);
        ad.setAdUnitId(getString(R.string.interstitial_full_screen));
        ad.setAdListener(new AdListener(){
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
        return ad;
    }

    private void loadInterstitial(){
        // Request a new interstitial ad.
        AdRequest adRequest = new AdRequest.Builder().build();
        // Dereferences interstitialAd, so createInterstitial must have run first, as onCreate
        // does.
        interstitialAd.loadAd(adRequest);
    }


    /**
     * Preferences are read on every call rather than cached, so changes made on the other settings
     * screens take effect on the next test. Missing keys fall back to locale "eng" and to pitch
     * and rate 1.0, the engine's normal values.
     */
    private void speakSample() {
        showInterstitial();
        try {
            String samplespeak = getResources().getString(R.string.samplespeak);
            Locale locale = new Locale(prefs.getString("key1","eng"));
            tts.setLanguage(locale);
            tts.setPitch(prefs.getFloat("pitch", 1));
            tts.setSpeechRate(prefs.getFloat("rate", 1));
            // QUEUE_FLUSH drops any sample still playing, so repeated taps restart the sample
            // instead of queuing copies.
            tts.speak(samplespeak, TextToSpeech.QUEUE_FLUSH, null);
            Toast.makeText(this,"Voice working great !",Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();

        }

    }
    @Override
    public void onBackPressed() {
       finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // speakSample reads "key1", "pitch" and "rate" from this private preferences file.
        prefs= getSharedPreferences("SpeakCallerName",MODE_PRIVATE);
        // The ad must be created before loadInterstitial, which calls a method on it.
        interstitialAd=createInterstitial();
        loadInterstitial();

        languagesButton=(Button) findViewById(R.id.button_Languages);
        speechRateButton=(Button) findViewById(R.id.button_Speech_Rate);
        pitchButton=(Button) findViewById(R.id.pitch_btn);
        testVoiceButton=(Button) findViewById(R.id.test_voice_btn);
        flashImage=(ImageView) findViewById(R.id.iv_flash);
        gpsImage=(ImageView) findViewById(R.id.iv_gps);
        s8Image=(ImageView) findViewById(R.id.iv_s8);
        // Engine setup is asynchronous; the result arrives later in this activity's onInit.
        tts=new TextToSpeech(this,this);

        languagesButton.setOnClickListener(new LanguageClickListener());
        pitchButton.setOnClickListener(new PitchClickListener());
        testVoiceButton.setOnClickListener(new TestVoiceClickListener());
        speechRateButton.setOnClickListener(new SpeechRateClickListener());

        // Defaults for when the promo fetch never runs (below API 11) or has not finished yet.
        flashPackage="com.example.flash.on.call.sms";
        gpsPackage="com.example.gps.route.finder";
        s8Package="com.example.samsung.galaxy.s8.edge.launcher.theme";

        // executeOnExecutor exists only from API 11, so older devices skip the fetch and keep
        // these defaults.
        if (Build.VERSION.SDK_INT >= 11) {
            PromoLoader promoLoader = new PromoLoader(this);
            // Passed as a String[] so doInBackground can cast its params back
            promoLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[]{promoUrl});
        }

        // Global loader setup: three worker threads, a disk cache under the app cache directory
        // with files named by the MD5 of their URL, a 100 MB and 100-file limit, and images stored
        // on disk at most 480x800.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .bitmapConfig(Bitmap.Config.ARGB_8888)
                        .displayer(new FadeInBitmapDisplayer(500))
                        .build())
                .memoryCache(new WeakMemoryCache())
                .memoryCacheSizePercentage(13)
                .diskCache(new UnlimitedDiskCache(StorageUtils.getCacheDirectory(this)))
                .threadPoolSize(3)
                .threadPriority(3)
                .diskCacheSize(100 * 1024 * 1024)
                .diskCacheExtraOptions(480, 800, null)
                .diskCacheFileCount(100)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .imageDownloader(new BaseImageDownloader(this))
                .imageDecoder(new BaseImageDecoder(true))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .denyCacheImageMultipleSizesInMemory()
                .build();

        // Runs on the main thread before onCreate returns, so it precedes onPostExecute, whose
        // applyPromos also uses getInstance.
        ImageLoader.getInstance().init(config);

    }

    /*for dialog box*/
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected Dialog onCreateDialog(int id) {


        // Id 0 returns the dialog fields as they stand; any other id clears both fields first, so
        // null is returned.
        switch(id) {
            case defaultDialogId: {
                break;
            }
            default: {

                alternateDialog=null;
                defaultDialog=null;
            }

        }
        return useAlternateDialog ? alternateDialog : defaultDialog;
    }


    @Override
    public void onDestroy() {
        // Don't forget to shutdown tts!
        if (tts != null) {
            // stop cuts off any speech in progress, and shutdown releases the engine. Both run
            // before super.onDestroy so the engine is released before the activity is torn down.
            tts.stop();
            tts.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public void onInit(int status) {

        if (status == TextToSpeech.SUCCESS) {

            // Only US English is checked here; the locale from preferences is applied later, in
            // speakSample.
            int result=tts.setLanguage(Locale.US);

            // Either code means the voice is unusable, so the button is left in whatever state the
            // layout gave it.
            if (result==TextToSpeech.LANG_MISSING_DATA || result==TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.e("TTS", "This Language is not supported");
            } else {
                testVoiceButton.setEnabled(true);
            }

        } else {
            Log.e("TTS", "Initilization Failed!");
        }

    }

    class TestVoiceClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            speakSample();
        }
    }
    class LanguageClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent langagesIntent = new Intent(SettingsActivity.this, SpeechLanguage.class);
            startActivity(langagesIntent);
            // The ad is shown after the next screen has been started.
            showInterstitial();
        }
    }
    class PitchClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent pitchIntent = new Intent(SettingsActivity.this, SpeechPitch.class);
            startActivity(pitchIntent);
            showInterstitial();
        }
    }
    class SpeechRateClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent speechRateIntent = new Intent(SettingsActivity.this, SpeechRate.class);
            startActivity(speechRateIntent);
            showInterstitial();
        }
    }

    /**
     * A raw AsyncTask, so parameters and result are plain Objects. doInBackground casts its params
     * to String[], which works because onCreate passes a String[], and onPostExecute casts its
     * result to List<CallerInfo>.
     */
    private class PromoLoader extends AsyncTask {
        private Context context;
        /**
         * Filled by fetchPromos; an AsyncTask instance runs only once, so the list starts empty.
         */
        private List<CallerInfo> promoItems = new ArrayList<CallerInfo>();

        public PromoLoader(Context context){
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs on a pool thread, so the network request stays off the main thread.
            return fetchPromos((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the main thread, which lets applyPromos and the image callbacks it sets up
            // touch views.
            applyPromos((List<CallerInfo>) result);
        }


        /**
         * Only an HTTP 200 response yields a list. Any other status, or any caught exception,
         * falls through to return null, which applyPromos treats like an empty list.
         */
        protected List<CallerInfo> fetchPromos(String... params){

            HttpURLConnection connection = null;
            BufferedReader reader = null;

            try {
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                int status = connection.getResponseCode();
                switch (status) {
                    case 200:
                        reader = new BufferedReader(
                                new InputStreamReader(connection.getInputStream(), "utf-8"),8);
                        StringBuffer sb = new StringBuffer();
                        String line;
                        while ((line = reader.readLine())!= null){
                            sb.append(line);
                        }
                        // Turns escaped slashes "\/" into plain "/" before parsing, so URLs come
                        // out unescaped.
                        String json = sb.toString().replace("\\/","/");
                        JSONObject root = new JSONObject(json);
                        // getJSONArray throws a JSONException if the key is absent; the task then
                        // returns null and the defaults are used.
                        JSONArray promoObjects = root.getJSONArray("application");

                        StringBuffer sb2 = new StringBuffer();
                        for (int i = 0 ; i < promoObjects.length() ; i++){

                            JSONObject obj = promoObjects.getJSONObject(i);

                            CallerInfo callerInfo = new CallerInfo();
                            // getString throws if any entry lacks "url" or "image". That aborts
                            // the whole list, not just the one entry.
                            callerInfo.setUrl(obj.getString("url"));
                            callerInfo.setImage(obj.getString("image"));
                            sb2.append(callerInfo);

                            System.out.println("URLS: "+obj.getString("url") +" Image: "+obj.getString("image"));
                            promoItems.add(callerInfo);
                        }
                        return promoItems;
                }
            } catch (MalformedURLException ex) {
                ex.printStackTrace();
            } catch (IOException ex){
                lastException = ex;
                ex.printStackTrace();
            } catch (JSONException ex){
                ex.printStackTrace();
            } catch (Exception ex){
                ex.printStackTrace();
            }
            finally {
                // The connection is released before the reader is closed; an IOException from
                // close is only logged.
                try {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Only the first three entries are used, in order, for the flash, gps and s8 slots. For
         * example, five entries fill all three slots and the last two are ignored. Two entries
         * update flash and gps, while s8 keeps its package from onCreate and its layout image.
         */
        protected void applyPromos(List<CallerInfo> result){
            super.onPostExecute(result);

            try {
                // On this path the bundled drawables are only stored in fields; no image view is
                // updated here.
                if (result == null || result.isEmpty()){
                    flashDrawable = getResources().getDrawable(R.mipmap.malam_flash_prm);
                    gpsDrawable = getResources().getDrawable(R.mipmap.malam_gps_prm);
                    s8Drawable = getResources().getDrawable(R.mipmap.malam_s8_prm);

                    flashPackage="com.example.flash.on.call.sms";
                    gpsPackage="com.example.gps.route.finder";
                    s8Package="com.example.samsung.galaxy.s8.edge.launcher.theme";
                }
                else {
                    // RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888. The Handler is
                    // created here on the main thread, so loading callbacks are posted there, and
                    // each load waits 500 ms before it starts.
                    DisplayImageOptions list_options = new DisplayImageOptions.Builder()
                            .resetViewBeforeLoading(true)
                            .resetViewBeforeLoading(false)
                            .delayBeforeLoading(500)
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .considerExifParams(false)
                            .imageScaleType(ImageScaleType.NONE)
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .displayer(new SimpleBitmapDisplayer())
                            .handler(new Handler())
                            .build();
                    ImageLoader loader = ImageLoader.getInstance();
                    // Target size passed to each loadImage call; loading is asynchronous, and
                    // results arrive in the slot listeners.
                    ImageSize size = new ImageSize(100, 100);

                    // The x checks make the loop act on indexes 0, 1 and 2 only, so a list shorter
                    // than three never reads past its end.
                    for (int x = 0; x < result.size(); x++) {
                        if (x == 0) {
                            CallerInfo callerInfo = result.get(0);
                            String imageURL = callerInfo.getImage();
                            flashPackage = callerInfo.getUrl();
                            loader.loadImage(imageURL, size, list_options, new FlashImageListener());
                        }

                        if (x == 1) {
                            CallerInfo callerInfo = result.get(1);
                            String imageURL = callerInfo.getImage();
                            gpsPackage = callerInfo.getUrl();
                            loader.loadImage(imageURL, size, list_options, new GpsImageListener());
                        }

                        if (x == 2) {
                            CallerInfo callerInfo = result.get(2);
                            String imageURL = callerInfo.getImage();
                            s8Package = callerInfo.getUrl();
                            loader.loadImage(imageURL, size, list_options, new S8ImageListener());
                        }
                    }
                }
            } catch(Exception ex){}
        }

        /**
         * Called once the bitmap has loaded; it wraps the bitmap and shows it in the flash view.
         * Failure callbacks are not overridden, so a failed download leaves the view unchanged.
         */
        class FlashImageListener extends SimpleImageLoadingListener {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                try {
                    flashDrawable = new BitmapDrawable(getResources(), loadedImage);
                    flashImage.setImageDrawable(flashDrawable);
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }

        /**
         * Same as the flash listener, but for the gps field and view, filled from the second promo
         * entry.
         */
        class GpsImageListener extends SimpleImageLoadingListener {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                try {
                    gpsDrawable = new BitmapDrawable(getResources(), loadedImage);
                    gpsImage.setImageDrawable(gpsDrawable);
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }

        /**
         * Same as the flash listener, but for the s8 field and view, filled from the third promo
         * entry.
         */
        class S8ImageListener extends SimpleImageLoadingListener {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                try {
                    s8Drawable = new BitmapDrawable(getResources(), loadedImage);
                    s8Image.setImageDrawable(s8Drawable);
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }
    }
}
