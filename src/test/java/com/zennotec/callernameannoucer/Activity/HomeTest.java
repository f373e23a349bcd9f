package com.zennotec.callernameannoucer.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennotec.callernameannoucer.Host;
import com.zennotec.callernameannoucer.R;
import com.zennotec.callernameannoucer.api.AppConfig;
import com.zennotec.callernameannoucer.callername.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import stubserver.StubServer;

import static com.zennotec.callernameannoucer.Host.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The path the server records for a catalogue fetch: the main endpoint under "/main_8/".
     */
    private static final String CATALOGUE = "/main_8/" + AppConfig.mainEndpoint;
    private SharedPreferences store;

    @BeforeClass
    public static void server() throws Exception {
        // The server is started once for the whole class. Its request lists are shared between
        // tests and cleared in setUp.
        StubServer.start(new File("stubs/www"));
    }

    @Before
    public void setUp() {
        // This is the preferences file where the catalogue cache and "exit_json" are read and
        // written.
        store = app().getSharedPreferences(app().getString(R.string.app_name), 0);
        // Both lists are cleared so that each test counts only its own requests and registrations.
        StubServer.requests.clear();
        StubServer.registrations.clear();
    }

    /**
     * Tests overwrite these static fields. Without resetting them, later tests would fetch
     * missing.json or use the local address set in failingOrDownServerLeavesTheScreenUsable.
     */
    @After
    public void restoreConfig() {
        AppConfig.baseUrl = "http://catalog.example/";
        AppConfig.mainEndpoint = "callernameannoucer.json";
        AppConfig.privacyLink = "http://catalog.example/privacy.html";
    }

    /**
     * With no active network, the screens take their offline paths, as the offline tests below
     * show.
     */
    private static void offline() {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Writes a catalogue JSON and a fetch time hoursOld hours in the past, formatted dd-MM-yyyy
     * HH:mm:ss. For example, 5 hours is 18,000,000 ms before now. The L suffix keeps the
     * multiplication in long arithmetic.
     */
    private void cache(String json, int hoursOld) {
        store.edit().putString("splash1_json", json).putString("time_of_get_app_splash",
                new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date(System.currentTimeMillis() - hoursOld * 3600_000L))).commit();
    }

    /**
     * The grid's adapter is set asynchronously, so this waits for it first. It then renders each
     * cell and joins the txtname texts with a ';' after each one, giving for example "Cached
     * App;".
     */
    private static String names(GridView grid) throws Exception {
        Host.runUntil(() -> grid.getAdapter() != null);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            names.append(((TextView) cell.findViewById(R.id.txtname)).getText()).append(';');
        }
        return names.toString();
    }

    /**
     * setup drives the activity through create, start and resume, so its onCreate loading has
     * begun.
     */
    private <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    @Test
    public void gridShowsTheServedCatalogueAndOpensACell() throws Exception {
        SplashActivity2 home = open(SplashActivity2.class);
        GridView grid = home.findViewById(R.id.gridview2);
        assertEquals("Flash on Call;Route Finder;Launcher Theme;", names(grid));
        assertTrue(home.findViewById(R.id.ll2).getVisibility() == View.VISIBLE);
        assertTrue(store.getString("splash1_json", "").contains("Route Finder"));
        // A cold start fetches the catalogue exactly once and also stores it in the cache.
        assertEquals(1, StubServer.requests.stream().filter(CATALOGUE::equals).count());

        // Position 1 is Route Finder, so the click starts a market intent for its package.
        // checkActivities(true) then makes an unresolvable intent fail, and the same click shows
        // the toast instead.
        grid.performItemClick(null, 1, 1);
        assertEquals("market://details?id=com.example.gps.route.finder", shadowOf(home).getNextStartedActivity().getDataString());
        shadowOf(app()).checkActivities(true);
        grid.performItemClick(null, 1, 1);
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cacheUnderSixHoursIsUsedWithoutAFetch() throws Exception {
        cache("{\"privacy_link\":\"http://catalog.example/cached.html\",\"data\":[{\"application_name\":\"Cached App\","
                + "\"application_link\":\"market://details?id=com.example.cached\",\"icon\":\"flash.png\"}]}", 5);
        SplashActivity2 home = open(SplashActivity2.class);
        assertEquals("Cached App;", names(home.findViewById(R.id.gridview2)));
        assertFalse(StubServer.requests.contains(CATALOGUE));

        home.findViewById(R.id.ll_2).performClick();
        Intent web = shadowOf(home).getNextStartedActivity();
        WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        assertEquals("http://catalog.example/cached.html", shadowOf((WebView) page.findViewById(R.id.wvPrivacyPolicy)).getLastLoadedUrl());
    }

    @Test
    public void staleCacheIsRefetchedOnlineAndUsedOffline() throws Exception {
        String stale = "{\"data\":[{\"application_name\":\"Old App\",\"application_link\":\"market://x\",\"icon\":\"flash.png\"}]}";
        // At 7 hours the cache is stale, so opening the screen online fetches the served list and
        // overwrites the cache.
        cache(stale, 7);
        assertEquals("Flash on Call;Route Finder;Launcher Theme;", names(open(SplashActivity2.class).findViewById(R.id.gridview2)));
        // The cache is written again because the online open above replaced it. Offline, the stale
        // entry is then shown as it is.
        cache(stale, 7);
        offline();
        assertEquals("Old App;", names(open(SplashActivity2.class).findViewById(R.id.gridview2)));
    }

    @Test
    public void failingOrDownServerLeavesTheScreenUsable() throws Exception {
        // The endpoint is one the server does not have, so the home screen gets an error response.
        // The second screen is then pointed at a local address for the down-server case.
        AppConfig.mainEndpoint = "missing.json";
        SplashActivity2 home = open(SplashActivity2.class);
        Host.runUntil(() -> StubServer.requests.contains("/main_8/missing.json"));
        AppConfig.baseUrl = "http://127.0.0.1:9/";
        SplashActivity3 second = open(SplashActivity3.class);
        // The sleep and idle let both background requests finish and post their results before the
        // checks. Neither grid gets an adapter, the home section ll2 stays GONE, and nothing is
        // cached.
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(((GridView) home.findViewById(R.id.gridview2)).getAdapter());
        assertEquals(View.GONE, home.findViewById(R.id.ll2).getVisibility());
        assertNull(((GridView) second.findViewById(R.id.gridview)).getAdapter());
        assertFalse(store.contains("splash1_json"));
    }

    @Test
    public void emptyAnswerIsFetchedOnce() throws Exception {
        AppConfig.mainEndpoint = "empty.json";
        open(SplashActivity2.class);
        open(SplashActivity3.class);
        Thread.sleep(500);
        // Two screens make two requests: each open fetches once, and an empty answer triggers no
        // extra fetch.
        assertEquals(2, StubServer.requests.stream().filter("/main_8/empty.json"::equals).count());
    }

    @Test
    public void firstOnlineLaunchRegistersTheDeviceOnce() throws Exception {
        // The flag "gm" lives in the preferences file named after the package. It is "0" after an
        // offline launch and "1" once an online launch has registered.
        SharedPreferences flags = app().getSharedPreferences(app().getPackageName(), 0);
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        offline();
        open(SplashActivity2.class);
        assertEquals("0", flags.getString("gm", ""));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        SplashActivity2 home = open(SplashActivity2.class);
        assertEquals("1", flags.getString("gm", ""));
        Host.runUntil(() -> !StubServer.registrations.isEmpty());
        // The registration carries app_id 8 and the device_token shown.
        assertEquals("{app_id=8, device_token=Caller Name Announcer}", StubServer.registrations.get(0).toString());

        open(SplashActivity2.class);
        // The pause gives a repeated registration time to arrive before the count is checked, so
        // the single registration proves the flag prevents another.
        Thread.sleep(300);
        assertEquals(1, StubServer.registrations.size());
        // The home screen also asks for both external storage permissions, in this order.
        String[] asked = shadowOf(home).getLastRequestedPermission().requestedPermissions;
        assertEquals("[android.permission.WRITE_EXTERNAL_STORAGE, android.permission.READ_EXTERNAL_STORAGE]", java.util.Arrays.toString(asked));
    }

    @Test
    public void buttonsOpenTheSecondScreenAndThePrivacyPage() {
        SplashActivity2 home = open(SplashActivity2.class);
        home.findViewById(R.id.ll_1).performClick();
        assertEquals(SplashActivity3.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.ll_2).performClick();
        assertEquals(WebActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void privacyPageLoadsTheLinkAndHandsOtherLinksOn() {
        // The page loads AppConfig.privacyLink. An https link stays in the WebView (the client
        // returns false). A mailto link is handed to another app (the client returns true), and
        // when nothing can open it a toast is shown. A load error shows its description as a
        // toast.
        WebActivity page = open(WebActivity.class);
        WebView view = page.findViewById(R.id.wvPrivacyPolicy);
        assertEquals(AppConfig.privacyLink, shadowOf(view).getLastLoadedUrl());
        WebViewClient client = shadowOf(view).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(view, "https://catalog.example/terms.html"));
        assertTrue(client.shouldOverrideUrlLoading(view, "mailto:privacy@apps.example"));
        assertEquals("mailto:privacy@apps.example", shadowOf(page).getNextStartedActivity().getDataString());
        shadowOf(app()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(view, "mailto:privacy@apps.example"));
        assertEquals("No app can open this link", ShadowToast.getTextOfLatestToast());
        client.onReceivedError(view, -2, "net::ERR_NAME_NOT_RESOLVED", AppConfig.privacyLink);
        assertEquals("net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exitConfirmationClosesTheHomeScreen() {
        // With "exit_json" stored and the device offline, back opens BackActivity for a result
        // instead of using the double-back toast.
        store.edit().putString("exit_json", "{}").commit();
        offline();
        SplashActivity2 home = open(SplashActivity2.class);
        home.onBackPressed();
        Intent exit = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(BackActivity.class.getName(), exit.getComponent().getClassName());

        BackActivity back = Robolectric.buildActivity(BackActivity.class, exit).setup().get();
        back.findViewById(R.id.btn_yes).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(back).getResultCode());
        assertTrue(back.isFinishing());
        // Delivering RESULT_OK to the home screen makes it finish as well.
        shadowOf(home).receiveResult(exit, Activity.RESULT_OK, null);
        assertTrue(home.isFinishing());

        BackActivity stay = Robolectric.buildActivity(BackActivity.class, exit).setup().get();
        stay.findViewById(R.id.btn_no).performClick();
        // No leaves the default RESULT_CANCELED, which does not close the home screen.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(stay).getResultCode());
    }

    @Test
    public void offlineWithoutExitJsonBackTwiceExits() {
        // Offline and with no "exit_json", the first back only shows a toast. The second back
        // finishes the screen.
        offline();
        SplashActivity2 home = open(SplashActivity2.class);
        home.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void onlineBackOpensTheExitScreen() {
        // Online, back opens the exit screen even though this test stores no "exit_json".
        SplashActivity2 home = open(SplashActivity2.class);
        home.onBackPressed();
        assertEquals(BackActivity.class.getName(), shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void secondScreenButtonsGridAndAd() throws Exception {
        SplashActivity3 second = open(SplashActivity3.class);
        assertEquals("Flash on Call;Route Finder;Launcher Theme;", names(second.findViewById(R.id.gridview)));
        // Online, the native ad container holds one view and the banner stays INVISIBLE.
        LinearLayout ad = second.findViewById(R.id.native_ad_container);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals(1, ad.getChildCount());
        assertEquals(View.INVISIBLE, second.findViewById(R.id.banner_layout).getVisibility());
        View screen = second.getWindow().getDecorView();
        // The window is laid out at 480x800 so the test can check that the start button's bottom
        // edge fits within the 800-pixel height.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        View start = second.findViewById(R.id.iv_start);
        int[] at = new int[2];
        start.getLocationInWindow(at);
        assertTrue(at[1] + start.getHeight() <= 800);

        // Start opens MainActivity, rate opens the app's own market page, and creation opens
        // AppConfig.acLink. After checkActivities(true), rate shows the toast instead.
        start.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        second.findViewById(R.id.iv_rate).performClick();
        assertEquals("market://details?id=com.zennotec.callernameannoucer", shadowOf(second).getNextStartedActivity().getDataString());
        second.findViewById(R.id.iv_creation).performClick();
        assertEquals(AppConfig.acLink, shadowOf(second).getNextStartedActivity().getDataString());
        shadowOf(app()).checkActivities(true);
        second.findViewById(R.id.iv_rate).performClick();
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void secondScreenOfflineShowsTheBannerAndAsksForAConnection() {
        // Offline, the banner replaces the native ad, and creation shows a toast and starts
        // nothing.
        offline();
        SplashActivity3 second = open(SplashActivity3.class);
        assertEquals(View.VISIBLE, second.findViewById(R.id.banner_layout).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.native_ad_container).getVisibility());
        second.findViewById(R.id.iv_creation).performClick();
        assertEquals("Chek Your Internet Connection", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(second).getNextStartedActivity());
    }
}
