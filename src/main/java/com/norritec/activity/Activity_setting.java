package com.norritec.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.norritec.nmeatools.Myapp;
import com.norritec.nmeatools.R;

/**
 * Display and log settings, opened by the logger, the parser and the cutter. It edits the Myapp
 * settings (map and NMEA pane bits, map type, logged sentence types, lat/lng format, units, local
 * time, keep screen on), saves them on Done and returns RESULT_OK; Back leaves RESULT_CANCELED.
 */
public class Activity_setting extends AppCompatActivity {
    Context context = this;
    Myapp app;

    CheckBox cb_show_map, cb_show_nmea, cb_keep_screen_on, cb_local_time;
    RadioGroup rg_map_type, rg_latlng, rg_units;
    CheckBox[] cb_sentence_arr = new CheckBox[6];  // GGA 0x01, RMC 0x02, GSA 0x04, VTG 0x08, GSV 0x10, other 0x20

    final int[] map_type_ids = {R.id.setting_rb_map_normal, R.id.setting_rb_map_terrain, R.id.setting_rb_map_satellite};
    final int[] latlng_ids = {R.id.setting_rb_deg, R.id.setting_rb_min, R.id.setting_rb_sec};
    final int[] unit_ids = {R.id.setting_rb_metric, R.id.setting_rb_imperial, R.id.setting_rb_nautical};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setResult(RESULT_CANCELED);
        setTitle(R.string.SETTING);
        app = (Myapp) getApplication();
        // Settings are loaded first: map type and lat/lng format stay null until then.
        app.loadSettings(this, context);
        initViews();
        showSettings();
    }

    public void initViews() {
        cb_show_map = findViewById(R.id.setting_cb_show_map);
        cb_show_nmea = findViewById(R.id.setting_cb_show_nmea);
        cb_keep_screen_on = findViewById(R.id.setting_cb_keep_screen_on);
        cb_local_time = findViewById(R.id.setting_cb_local_time);
        rg_map_type = findViewById(R.id.setting_rg_map_type);
        rg_latlng = findViewById(R.id.setting_rg_latlng);
        rg_units = findViewById(R.id.setting_rg_units);
        cb_sentence_arr[0] = findViewById(R.id.setting_cb_gga);
        cb_sentence_arr[1] = findViewById(R.id.setting_cb_rmc);
        cb_sentence_arr[2] = findViewById(R.id.setting_cb_gsa);
        cb_sentence_arr[3] = findViewById(R.id.setting_cb_vtg);
        cb_sentence_arr[4] = findViewById(R.id.setting_cb_gsv);
        cb_sentence_arr[5] = findViewById(R.id.setting_cb_other);
    }

    public void showSettings() {
        int mode = app.getDisplayMode();
        cb_show_map.setChecked((mode & 0x0001) == 0x0001);
        cb_show_nmea.setChecked((mode & 0x1000) == 0x1000);
        cb_keep_screen_on.setChecked(app.on_screen_logging);
        cb_local_time.setChecked(app.useLocalTime());
        rg_map_type.check(map_type_ids[app.getMapTypeIndex()]);
        rg_latlng.check(latlng_ids[app.getLatLngFormat().ordinal()]);
        rg_units.check(unit_ids[app.getUnitSystemIndex()]);
        int mask = app.getSentenceMask();
        for (int i = 0; i < 6; i++) {
            cb_sentence_arr[i].setChecked((mask & (1 << i)) != 0);
        }
    }

    public void saveAndFinish() {
        // Only the map and NMEA bits are edited here; the other bits of the display mode are kept.
        int mode = app.getDisplayMode() & ~(0x0001 | 0x1000);
        if (cb_show_map.isChecked()) mode |= 0x0001;
        if (cb_show_nmea.isChecked()) mode |= 0x1000;
        app.setDisplayMode(mode);

        int mask = app.getSentenceMask() & ~0x3F;
        for (int i = 0; i < 6; i++) {
            if (cb_sentence_arr[i].isChecked()) mask |= (1 << i);
        }
        app.setSentenceMask(mask);

        app.setMapTypeIndex(indexOf(map_type_ids, rg_map_type.getCheckedRadioButtonId()));
        app.setLatLngFormat(Myapp.LatLngFormat.values()[indexOf(latlng_ids, rg_latlng.getCheckedRadioButtonId())]);
        app.setUnitSystem(Myapp.UnitSystem.values()[indexOf(unit_ids, rg_units.getCheckedRadioButtonId())]);
        app.setLocalTime(cb_local_time.isChecked());
        app.on_screen_logging = cb_keep_screen_on.isChecked();

        app.saveSettings(this, context);
        setResult(RESULT_OK);
        finish();
    }

    private int indexOf(int[] ids, int id) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) return i;
        }
        return 0;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_done) {
            saveAndFinish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
