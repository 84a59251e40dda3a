/*
 * Tests that play a stored log back through the parser screen under Robolectric. Each test seeds
 * the log database through the HistoryLogs helpers and starts Activity_Parser with a "summary_id"
 * extra. It sets the seek bar to its top value, presses play and polls until isPlaying turns
 * false, which happens when playback reaches the end of the log. It then reads the counter, the
 * sentence text, the bottom slots and the map overlays. A preference written before the activity
 * starts decides what the bottom slots show.
 */
package com.norritec.act_parser;

import android.content.Context;
import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norritec.act_history.Activity_history;
import com.norritec.act_history.HistoryLogs;
import com.norritec.nmeatools.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Activity_ParserTest {

    @Test
    public void replaysTheChosenLogAndStopsAtItsEnd() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        HistoryLogs.initDatabase(ctx);
        // The "other" log exists only so that choosing list position 0 is a real choice: the id
        // assertion below requires position 0 to resolve to the "walk" log, not to the first log
        // added.
        HistoryLogs.addLog(ctx, "other", 1000000L, 4);
        long id = HistoryLogs.addLog(ctx, "walk", 2000000L, 10);

        Activity_history history = HistoryLogs.startHistory();
        HistoryLogs.openFromHistory(history, 0, R.id.btn_parser);
        Intent intent = shadowOf(history).getNextStartedActivity();
        assertEquals(id, intent.getLongExtra("summary_id", -1));

        ActivityController<Activity_Parser> controller = Robolectric.buildActivity(Activity_Parser.class, intent).setup();
        final Activity_Parser parser = controller.get();
        final TextView count = parser.findViewById(R.id.tv_count);
        // Before play the counter reads zero out of the log's ten sentences; trim() allows for
        // padding around the text at this point.
        assertEquals("0 / 10", count.getText().toString().trim());

        ((SeekBar) parser.findViewById(R.id.seekBar1)).setProgress(99);   // 100 sentences a tick
        parser.findViewById(R.id.ibtn_play).performClick();
        // waitFor polls the condition, so this returns only after playback has stopped by itself
        // at the last sentence.
        HistoryLogs.waitFor(() -> !parser.isPlaying);

        assertFalse(parser.isPlaying);
        assertEquals("10 / 10", count.getText().toString());
        String text = ((TextView) parser.findViewById(R.id.tv_nmea)).getText().toString();
        // LOG[9] is the tenth and last logged sentence, so the text must hold the final sentence
        // played.
        assertTrue(text.contains(HistoryLogs.LOG[9]));
        // slot 1 shows the satellites in use
        assertEquals("8", ((TextView) parser.findViewById(R.id.tv1_btm)).getText().toString());
        // The ten-sentence log is expected to yield five track points, and the end marker sits on
        // the last position within 1e-4 degrees.
        assertEquals(5, parser.track.getPoints().size());
        assertEquals(48.1179, parser.endMarker.getPosition().latitude, 1e-4);
        // Stop rewinds playback, so the counter goes back to 0 while the total stays 10.
        parser.findViewById(R.id.ibtn_stop).performClick();
        assertEquals("0 / 10", count.getText().toString());
        // Runs the rest of the lifecycle so the activity is torn down at the end of the test.
        controller.pause().stop().destroy();
    }

    @Test
    public void durationRunsWithoutADateSlot() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        HistoryLogs.initDatabase(ctx);
        long id = HistoryLogs.addLog(ctx, "walk", 2000000L, 10);
        ctx.getSharedPreferences("pref", 0).edit().putInt("GPSItem3", 3).commit();   // altitude, not the date

        // Starts the parser directly with the summary id, without going through the history
        // screen.
        Intent intent = new Intent(ctx, Activity_Parser.class).putExtra("summary_id", id);
        ActivityController<Activity_Parser> controller = Robolectric.buildActivity(Activity_Parser.class, intent).setup();
        final Activity_Parser parser = controller.get();
        ((SeekBar) parser.findViewById(R.id.seekBar1)).setProgress(99);
        parser.findViewById(R.id.ibtn_play).performClick();
        HistoryLogs.waitFor(() -> !parser.isPlaying);

        // slot 2 shows the duration from 12:00:00 to 12:00:04
        assertEquals("00:00:04", ((TextView) parser.findViewById(R.id.tv2_btm)).getText().toString());
        controller.pause().stop().destroy();
    }
}
