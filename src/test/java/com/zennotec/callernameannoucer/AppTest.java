/*
 * Smoke tests driven by the manifest. The launch intent must open SplashActivity2, whose ll_1
 * begins with the "Start" text and whose ll_2 is shown. Every declared activity must also get
 * through create, start and resume without extras.
 */
package com.zennotec.callernameannoucer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * asSubclass turns a manifest class name into an Activity type, and fails loudly if the class
     * is not an activity.
     */
    private static Class<? extends Activity> activityClass(String name) throws ClassNotFoundException {
        return Class.forName(name).asSubclass(Activity.class);
    }

    @Test
    public void launcherFromManifestOpensWithItsTwoButtons() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent launch = pm.getLaunchIntentForPackage("com.zennotec.callernameannoucer");
        Activity activity = Robolectric.buildActivity(activityClass(launch.getComponent().getClassName()), launch)
                .setup().get();
        assertEquals("SplashActivity2", activity.getClass().getSimpleName());
        // The first child of ll_1 must be a TextView reading "Start". Reordering that layout
        // breaks this cast.
        assertEquals("Start", ((TextView) ((android.view.ViewGroup) activity.findViewById(R.id.ll_1)).getChildAt(0)).getText());
        assertTrue(activity.findViewById(R.id.ll_2).isShown());
    }

    @Test
    public void everyActivityTheManifestDeclaresOpens() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ActivityInfo[] activities = pm.getPackageInfo("com.zennotec.callernameannoucer", PackageManager.GET_ACTIVITIES).activities;
        // The manifest must declare exactly 13 activities, so adding or removing one changes this
        // number.
        assertEquals(13, activities.length);
        for (ActivityInfo info : activities) {
            // Each activity is built with an empty intent, so each must cope without extras.
            Activity activity = Robolectric.buildActivity(activityClass(info.name)).setup().get();
            assertNotNull(info.name, activity.getWindow().getDecorView());
        }
    }
}
