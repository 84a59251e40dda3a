package com.norritec.nmeatools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.norritec.act_privacy.Activity_privacy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.util.AppPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start path: launcher screen, privacy page, main menu.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    private static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Start opens the privacy page for a result and returns what it reported to the start screen. */
    private static ActivityController<Activity_privacy> openPrivacy(ActivityMain main) {
        main.findViewById(R.id.btn_start).performClick();
        Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Activity_privacy.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(Activity_privacy.class, next).setup();
    }

    @Test
    public void acceptOpensTheMenuAndIsNotAskedAgain() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        Activity_privacy privacy = openPrivacy(main).get();
        assertEquals(main.getString(R.string.privacy_policy), ((Toolbar) privacy.findViewById(R.id.toolbar)).getTitle().toString());
        privacy.findViewById(R.id.btn_ok).performClick();

        assertTrue(privacy.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(privacy).getResultCode());
        Intent menu = shadowOf(privacy).getNextStartedActivity();
        assertEquals(ActivityMain_level2.class.getName(), menu.getComponent().getClassName());
        shadowOf(main).receiveResult(new Intent(main, Activity_privacy.class), Activity.RESULT_OK, new Intent());
        assertTrue(main.isFinishing());

        ActivityMain_level2 level2 = Robolectric.buildActivity(ActivityMain_level2.class, menu).setup().get();
        assertEquals(main.getString(R.string.NMEA_LOGGER), ((TextView) level2.findViewById(R.id.btn_logger)).getText().toString());
        assertTrue(((TextView) level2.findViewById(R.id.btn_joiner)).getText().toString().startsWith(main.getString(R.string.NMEA_JOINER)));
        assertTrue(((TextView) level2.findViewById(R.id.btn_cutter)).getText().toString().startsWith(main.getString(R.string.NMEA_CUTTER)));
        assertEquals(main.getString(R.string.history), ((TextView) level2.findViewById(R.id.btn_history)).getText().toString());
        for (int id : new int[]{R.id.ibtn_lang, R.id.ibtn_about, R.id.ibtn_fm, R.id.ibtn_database}) {
            assertTrue(level2.findViewById(id).isShown());
        }

        // the next start skips the page
        ActivityMain again = Robolectric.buildActivity(ActivityMain.class).setup().get();
        Activity_privacy skipped = openPrivacy(again).get();
        assertTrue(skipped.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(skipped).getResultCode());
        assertEquals(ActivityMain_level2.class.getName(), shadowOf(skipped).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void declineLeavesTheStartScreen() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        Activity_privacy privacy = openPrivacy(main).get();
        privacy.findViewById(R.id.btn_cancel).performClick();

        assertEquals(Activity.RESULT_CANCELED, shadowOf(privacy).getResultCode());
        assertTrue(AppPrefs.getShowPrivacyPolicy(privacy));
        shadowOf(main).receiveResult(new Intent(main, Activity_privacy.class), Activity.RESULT_CANCELED, null);
        assertFalse(main.isFinishing());
    }

    @Test
    public void backOnTheStartScreenAsksToExit() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        main.getOnBackPressedDispatcher().onBackPressed();
        idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertFalse(main.isFinishing());
        TextView message = dialog.findViewById(R.id.tv_msg);
        assertEquals(main.getString(R.string.EXIT_PROGRAM), message.getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void purchaseRestoreSetsTheTitle() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        idle();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        String title = main.getSupportActionBar().getTitle().toString();
        // unpaid: the billing stand-in reports no purchase, so no item follows the name
        assertEquals(main.getString(R.string.app_name) + " ", title);
    }
}
