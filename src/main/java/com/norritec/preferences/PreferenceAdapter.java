/*
 * Feeds a list view one row per preference: the title and the value text of a row both come from
 * PreferenceData, looked up by the row's position.
 */
package com.norritec.preferences;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norritec.nmeatools.R;

/**
 * Rows of the preferences list. Row 0 is the language: its title and the name of the chosen
 * language, both taken from PreferenceData.
 */
public class PreferenceAdapter extends BaseAdapter {
    Context context;
    PreferenceData preferenceData;
    private LayoutInflater inflater;
    /**
     * With one row, position is always 0, which is the language row in PreferenceData.
     */
    final int rowCount = 1;

    public PreferenceAdapter(Context context, PreferenceData preferenceData) {
        this.context = context;
        this.preferenceData = preferenceData;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return rowCount;
    }

    @Override
    public Object getItem(int position) {
        // Returns the row's title string rather than a data object.
        return preferenceData.getLanguageTitle(context, position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // A recycled row view is reused and only its two texts are rewritten; a new one is
        // inflated only when none is passed in.
        if (v == null) {
            v = inflater.inflate(R.layout.listadapter_preference, parent, false);
        }
        TextView titleView = v.findViewById(R.id.tv_title);
        TextView valueView = v.findViewById(R.id.tv_value);
        titleView.setText(preferenceData.getLanguageTitle(context, position));
        valueView.setText(preferenceData.getLanguageName(context, position));
        return v;
    }
}
