/*
 * Robolectric test of Activity_use_location. It checks that the WebView loads the English
 * explanation page from the app assets and that the page file exists. It also checks that OK and
 * Cancel each finish the screen with the matching result code.
 */
package com.norritec.nmeatools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Activity_use_locationTest {

    @Test
    public void showsThePageAndReturnsOkOrCancel() throws Exception {
        Activity_use_location act = Robolectric.buildActivity(Activity_use_location.class).setup().get();
        WebView web = act.findViewById(R.id.web);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("file:///android_asset/location_permission_en.htm", url);
        // Opening the stream fails with an IOException if the asset is missing, so this proves the
        // loaded URL points at a packaged file; it is closed at once.
        act.getAssets().open(url.substring("file:///android_asset/".length())).close();

        act.findViewById(R.id.btn_ok).performClick();
        assertTrue(act.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());

        // A second instance is built because the first has already finished after OK.
        Activity_use_location act2 = Robolectric.buildActivity(Activity_use_location.class).setup().get();
        act2.findViewById(R.id.btn_cancel).performClick();
        assertTrue(act2.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(act2).getResultCode());
    }
}
