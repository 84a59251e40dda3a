package com.norritec.activity;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

/**
 * Rows of the sentence table (id, NMEA). Like HistoryAdapter it keeps its own cursor, handed over
 * with setCursor, because the table has no _id column.
 */
public class NmeaCursorAdapter extends CursorAdapter {
    private Cursor cursor;
    private LayoutInflater inflater;

    public NmeaCursorAdapter(Context context, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);
        this.cursor = cursor;
        inflater = LayoutInflater.from(context);
    }

    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return null; //not used, getView is overridden
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
    }

    @Override
    public int getCount() {
        if (cursor == null) {
            return 0;
        }
        return cursor.getCount();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        if (cursor == null) {
            return view;
        }
        cursor.moveToPosition(position);
        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        textView.setText(cursor.getString(cursor.getColumnIndex("NMEA")));
        return view;
    }
}
