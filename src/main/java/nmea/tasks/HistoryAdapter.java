/*
 * Shows summary records from a database cursor as rows with a date, a description and the endTime
 * value. getView does the whole job itself: it inflates and caches rows, moves this class's own
 * cursor field to the row position and reads a SummaryData from it. The count also comes from that
 * field, while the base CursorAdapter keeps the cursor given at construction.
 */
package nmea.tasks;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import app.db.SummaryDao;

import com.norritec.data.SummaryData;
import com.norritec.nmeatools.Myapp;
import com.norritec.nmeatools.R;

public class HistoryAdapter extends CursorAdapter {
    Activity activity;
    Context context;
    /**
     * getCount and getView read only this field, not the base class cursor.
     */
    private Cursor cursor;
    private LayoutInflater inflater;
    Myapp app;

    public HistoryAdapter(Context context, Activity activity, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);
        this.context = context;
        this.activity = activity;
        this.cursor = cursor;
        inflater = LayoutInflater.from(context);
        app = (Myapp) activity.getApplication();
    }

    /**
     * Replaces only this field. The base class cursor and the list are not told.
     */
    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return null; //not used , override getview instead.
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
    }

    @Override
    public int getCount() {
        // With no cursor the list shows no rows.
        if (cursor == null) {
            return 0;
        }
        return cursor.getCount();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position as an Integer, not the record. getItemId also uses the position, so
        // ids follow row order rather than database ids.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder {
        TextView dateView;
        TextView infoView;
        TextView sizeView;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // The three TextView lookups happen once per inflated row; recycled rows take them from
        // the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.listadapter_history_cursor, null);
            holder = new ViewHolder();
            holder.dateView = view.findViewById(R.id.tv_date);
            holder.infoView = view.findViewById(R.id.tv_info);
            holder.sizeView = view.findViewById(R.id.tv_size);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // With no cursor the row is returned unbound, so a recycled row keeps its earlier text.
        if (cursor == null) {
            return view;
        }

        // readSummary reads the cursor's current row, so the cursor must be moved first.
        cursor.moveToPosition(position);

        SummaryData d = SummaryDao.readSummary(cursor);

        holder.dateView.setText(d.getDateTimeText());
        holder.infoView.setText(d.getDescriptionOrDefault());
        // Appending "" turns the numeric endTime into text for setText.
        holder.sizeView.setText(d.endTime + "");



        return view;
    }
}
