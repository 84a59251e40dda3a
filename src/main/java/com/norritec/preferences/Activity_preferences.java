/*
 * Shows a preference list whose only active row, position 0, opens a language dialog. Choosing a
 * language saves it and restarts this screen so it renders in that language. The Done menu item
 * saves and returns RESULT_OK, while leaving any other way keeps the RESULT_CANCELED set in
 * onCreate.
 */
package com.norritec.preferences;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.Logger;
import com.norritec.nmeatools.Myapp;
import com.norritec.nmeatools.R;

public class Activity_preferences extends AppCompatActivity {
    Context context = this;
    ListView listView;
    PreferenceAdapter adapter;
    PreferenceData preferenceData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.error("nmea", "");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Default result, so backing out reports cancellation; only saveAndFinish changes it to
        // OK.
        setResult(RESULT_CANCELED);
        Myapp myapp = (Myapp) context.getApplicationContext();
        initViews();
        setTitle(R.string.preference);
        // Loads the stored locale index from SharedPreferences; the adapter reads it to draw the
        // rows.
        preferenceData = new PreferenceData(context);
        adapter = new PreferenceAdapter(context, preferenceData);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                onItemClicked(i);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return true;
    }

    public void initViews() {
        listView = findViewById(R.id.lv);
    }

    /**
     * Writes the preferences before finishing, so the caller can read them when it handles
     * RESULT_OK.
     */
    public void saveAndFinish() {
        preferenceData.savePreferences(context);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * The index is saved before the restart. startActivity(getIntent()) followed by finish
     * rebuilds this screen so it shows in the new language; the new screen takes over this one's
     * caller, so the caller gets its result when the new screen closes.
     */
    public void applyLanguage(int localeIndex) {
        // The index must be set before applyLocale, which looks up its language tables with it.
        preferenceData.localeIndex = localeIndex;
        preferenceData.applyLocale(context);
        preferenceData.savePreferences(context);
        startActivity(getIntent().addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
        finish();
    }

    /**
     * Rows other than the first do nothing.
     */
    public void onItemClicked(int position) {
        if (position == 0) {
            showLanguageDialog();
        }
    }

    public void showLanguageDialog() {
        // The listener is attached after show and create. The callback's action separates OK from
        // the other buttons, and the chosen position is read from dlg.selectedIndex rather than
        // from the tag.
        final LanguageDialog dlg = new LanguageDialog();
        dlg.show(context, this, getString(R.string.LANGUAGE), preferenceData.localeIndex);
        dlg.create();
        dlg.setSelectListener(new LanguageSelectListener() {
            @Override
            public void onLanguageSelected(String tag, int action) {
                if (action == LanguageDialog.ACTION_OK) {
                    applyLanguage(dlg.selectedIndex);
                }
            }
        });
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

    public void OnCheckBox_Click(View v) {
    }


}
