/*
 * Robolectric tests of the about screen Activity_a, covering its header texts, the intent started
 * by each list row and by the email button, and the developer-screen gate behind a long press on
 * the version text. openAbout builds a fresh, fully set-up activity before every test and stores
 * the application, activity and list in fields that every test reads. clickRow clicks a list
 * position and pops the next started intent from the application's shadow. enterCode drives the
 * password dialog with a code taken from the clock.
 */
package com.norritec.a;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norritec.common.Activity_webview;
import com.norritec.more_app.Activity_moreapp;
import com.norritec.nmeatools.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.Locale;

import app.util.AppPrefs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Activity_aTest {
    Application app;
    Activity_a act;
    ListView lv;

    @Before
    public void openAbout() {
        app = RuntimeEnvironment.getApplication();
        // setup() runs create, start and resume, so the views exist and the list has its adapter
        // before findViewById is called.
        act = Robolectric.buildActivity(Activity_a.class).setup().get();
        lv = act.findViewById(R.id.lv);
    }

    Intent clickRow(int pos) {
        shadowOf(lv).performItemClick(pos);
        // getNextStartedActivity removes the intent from the shadow's queue, so each intent is
        // seen once; it returns null when the click started nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void showsNameVersionAndFiveRows() {
        assertEquals("NMEA Tools", ((TextView) act.findViewById(R.id.tv_appname)).getText().toString());
        assertEquals("v 1.0", ((TextView) act.findViewById(R.id.tv_appver)).getText().toString());
        // Row positions used below: 0 features, 1 tell a friend, 2 rate us, 3 more apps; a row's
        // view is built straight from the adapter with no parent view to recycle.
        assertEquals(5, lv.getAdapter().getCount());
        TextView row = lv.getAdapter().getView(2, null, lv).findViewById(R.id.tv_name);
        assertEquals(app.getString(R.string.rate_us), row.getText().toString());
    }

    @Test
    public void featuresOpensTheAssetPage() {
        Intent intent = clickRow(0);
        assertEquals(Activity_webview.class.getName(), intent.getComponent().getClassName());
        Activity_webview page = Robolectric.buildActivity(Activity_webview.class, intent).setup().get();
        WebView web = page.findViewById(R.id.web);
        assertEquals("file:///android_asset/features.htm", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void tellAFriendSendsThePlayLink() {
        // The started intent carries the actual share intent under EXTRA_INTENT, so the action and
        // text are read from that inner intent.
        Intent send = clickRow(1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.norritec.nmeatools"));
    }

    @Test
    public void rateUsRecordsTheFlagAndOpensTheStore_orSaysItCannot() {
        Intent market = clickRow(2);
        assertEquals("market://details?id=com.norritec.nmeatools", market.getDataString());
        // The rate flag is read back through AppPrefs after the click, so the click must store it
        // before or while starting the store intent.
        assertTrue(AppPrefs.getRateApp(app));

        // With checkActivities(true) the shadow refuses intents that no known activity resolves,
        // so the market intent now fails to start and the screen has to fall back to its dialog.
        shadowOf(app).checkActivities(true);
        assertNull(clickRow(2));
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.CANNOT_LAUNCH_GOOGLE_PLAY), shadowOf(dlg).getMessage().toString());
    }

    @Test
    public void moreAppsOpensTheAppList() {
        Intent intent = clickRow(3);
        assertEquals(Activity_moreapp.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("EN_APP", false));
    }

    @Test
    public void emailButtonSendsToSupport() {
        act.findViewById(R.id.ibtn_email).performClick();
        // As with sharing, the mail intent is unwrapped from EXTRA_INTENT before its action, data
        // and recipients are checked.
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{"support@app.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    /** Types the HHmm code of now + offset; stays clear of a minute change between typing and OK. */
    void enterCode(long offsetMillis) throws InterruptedException {
        while (System.currentTimeMillis() % 60_000 > 58_000) Thread.sleep(100);
        // The code is HHmm of now plus the offset; at 14:05 an offset of 3 600 000 ms gives 1505,
        // and an offset of 0 gives 1405.
        long timeMillis = System.currentTimeMillis() + offsetMillis;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeMillis);
        act.findViewById(R.id.tv_appver).performLongClick();
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dlg.findViewById(R.id.et_password)).setText(String.format(Locale.getDefault(), "%02d%02d",
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)));
        // idle() then runs work the OK handler posted to the main looper, so a started activity is
        // recorded before the caller checks.
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void versionLongPressOpensDeveloperScreenOnlyWithTheTimeCode() throws Exception {
        // A code one hour ahead must be refused, so no activity is started.
        enterCode(3600_000L);
        assertNull(shadowOf(app).getNextStartedActivity());

        enterCode(0);
        assertEquals(com.norritec.about.Activity_developer.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
