/*
 * Feeds a ListView with one row per satellite record from the list given to setSatellites, showing
 * each record's id, system name, signal strength, elevation, azimuth and flag text. Row views are
 * recycled through a ViewHolder stored in the view tag, so view lookups happen once per inflated
 * row. The column header sits inside the row layout and is shown only on the first row.
 */
package app.gpsstatus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norritec.data.GpsStatusData;
import app.util.Logger;
import com.norritec.nmeatools.R;

import java.util.ArrayList;

public class GpsStatusAdapter extends BaseAdapter {
    Context context;
    private LayoutInflater inflater;
    /**
     * Starts empty, so getCount returns 0 until data arrives. setSatellites keeps the caller's
     * list by reference, so sorting that list in place and then calling notifyDataSetChanged
     * reorders the rows.
     */
    ArrayList satellites = new ArrayList();

    public GpsStatusAdapter(Context context) {
        Logger.error("nmea", "");
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void setSatellites(ArrayList satellites) {
        this.satellites = satellites;
    }

    @Override
    public int getCount() {
        return satellites.size();
    }

    @Override
    public Object getItem(int i) {
        return satellites.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is the id, so an item's id changes whenever the list is re-sorted.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listadapter_status_ex, null);

            holder = new ViewHolder();
            holder.headerLayout = convertView.findViewById(R.id.ll_header);
            holder.statusLayout = convertView.findViewById(R.id.ll_status);
            holder.prnView = convertView.findViewById(R.id.tv_prn);
            holder.gnssView = convertView.findViewById(R.id.tv_gnss);
            holder.snrView = convertView.findViewById(R.id.tv_snr);
            holder.elevView = convertView.findViewById(R.id.tv_elev);
            holder.azimView = convertView.findViewById(R.id.tv_azim);
            holder.flagView= convertView.findViewById(R.id.tv_flag);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both branches are needed because a recycled row that last showed position 0 still has
        // its header visible.
        if (position == 0)
            holder.headerLayout.setVisibility(View.VISIBLE);
        else
            holder.headerLayout.setVisibility(View.GONE);

        // Every element must be a GpsStatusData, or this cast throws.
        GpsStatusData data = (GpsStatusData) satellites.get(position);
        // Numbers are turned into Strings first because TextView.setText(int) would treat an int
        // as a string resource id.
        holder.prnView.setText("" + data.id);
        holder.gnssView.setText(data.name);
        holder.snrView.setText("" + data.snr);
        holder.elevView.setText("" + data.elevation);
        holder.azimView.setText("" + data.azimuth);
        holder.flagView.setText(data.flags);
        return convertView;
    }


    static class ViewHolder {
        LinearLayout headerLayout, statusLayout;
        TextView prnView, gnssView, snrView, elevView, azimView,flagView;
    }
}
