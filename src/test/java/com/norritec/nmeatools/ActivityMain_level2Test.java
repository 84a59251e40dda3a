/*
 * Robolectric tests of the main menu activity ActivityMain_level2. Each test builds the menu,
 * clicks a button and drains the main looper. It then reads the class name of the next started
 * intent, or, for the tools, the latest alert dialog. The @Before method clears the static
 * AppFeatures instance, so no edition or unlock applied in an earlier test carries over. The
 * logger test also depends on the permissions granted to the shadow application and on a seeded
 * Random put into the activity's field r.
 */
package com.norritec.nmeatools;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.MenuItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Random;

import app.core.AppFeatures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main menu: each button reaches its screen, or its gate's dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityMain_level2Test {

    /**
     * setup() drives create, start and resume, and idling the main looper then runs work posted
     * during startup, so clicks reach a fully started menu.
     */
    private static ActivityMain_level2 menu() {
        ActivityMain_level2 level2 = Robolectric.buildActivity(ActivityMain_level2.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return level2;
    }

    /**
     * The idle runs a start that the click may have posted. getNextStartedActivity takes the
     * intent off the shadow's queue, so each call sees only what its own click started. The
     * failure message names the view by its resource entry name.
     */
    private static String clickAndGetStarted(ActivityMain_level2 level2, int id) {
        level2.findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(level2).getNextStartedActivity();
        assertNotNull("nothing started for " + level2.getResources().getResourceEntryName(id), started);
        return started.getComponent().getClassName();
    }

    @Test
    public void buttonsOpenTheirScreens() {
        ActivityMain_level2 level2 = menu();
        assertEquals("com.norritec.act_history.Activity_history", clickAndGetStarted(level2, R.id.btn_history));
        assertEquals("com.norritec.preferences.Activity_preferences", clickAndGetStarted(level2, R.id.ibtn_lang));
        assertEquals("com.norritec.a.Activity_a", clickAndGetStarted(level2, R.id.ibtn_about));
        assertEquals("com.norritec.fm.fileManager_activity", clickAndGetStarted(level2, R.id.ibtn_fm));
        assertEquals("com.norritec.d.Activity_d", clickAndGetStarted(level2, R.id.ibtn_database));

        // FAQ is an options-menu entry rather than a view, so the handler is called directly with
        // a RoboMenuItem carrying its id.
        level2.onOptionsItemSelected(new RoboMenuItem(R.id.menu_faq));
        assertEquals("com.norritec.act_faq.Activity_faq", shadowOf(level2).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggerAsksForLocationThenOpensTheLogger() {
        ActivityMain_level2 level2 = menu();
        Application app = RuntimeEnvironment.getApplication();
        // Notifications are granted first, so the location permissions are the ones still missing
        // at the first click.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // without the location permission the explanation page comes first
        assertEquals(Activity_use_location.class.getName(), clickAndGetStarted(level2, R.id.btn_logger));

        // Granting fine, coarse and background location lets the second click of the same button
        // go past the explanation page.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        level2.r = new Random(0); // its first nextInt(3) is 0: the 1-in-3 environment check is not drawn
        assertEquals("com.norritec.act_logger.Activity_logger_tab", clickAndGetStarted(level2, R.id.btn_logger));
    }

    /** A new process: no edition or unlocks applied yet. */
    @Before
    public void freshFeatures() throws Exception {
        // The static field is reached by reflection and set to null before every test, so the next
        // use builds a fresh instance with nothing unlocked.
        java.lang.reflect.Field instance = AppFeatures.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Returns either the started class name as a String or the latest AlertDialog. The dialog is
     * null if the click showed none, which the caller's instanceof check then rejects.
     */
    private static Object clickTool(int id) {
        ActivityMain_level2 level2 = menu();
        level2.r = new Random(0); // its first nextInt(3) is 0: the 1-in-3 environment check is not drawn
        level2.findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(level2).getNextStartedActivity();
        if (started != null) return started.getComponent().getClassName();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void joinerAndCutterShowTheirGateUnpaid() {
        // Each id gets its own freshly built menu through clickTool, so the second button is not
        // affected by the first one's dialog.
        for (int id : new int[]{R.id.btn_joiner, R.id.btn_cutter}) {
            Object shown = clickTool(id);
            assertTrue(String.valueOf(shown), shown instanceof AlertDialog);
            assertTrue(((AlertDialog) shown).isShowing());
            assertNotNull(((AlertDialog) shown).findViewById(R.id.tv_msg)); // the notice, not a tool screen
        }
    }
}
