/*
 * Binds satellite records to a five-column list: id, system name, signal strength, elevation and
 * azimuth, with no flag column. It uses its own row layout and ViewHolder24. The adapter reads
 * whatever list setSatellites last supplied, and in-place sorting of that list shows up after
 * notifyDataSetChanged.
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

public class GpsStatusAdapter24 extends BaseAdapter {
    Context context;
    private LayoutInflater inflater;
    /**
     * Empty until setSatellites is called. The reference is shared with the caller, so the
     * caller's sorts are what the rows show.
     */
    ArrayList satellites = new ArrayList();

    public GpsStatusAdapter24(Context context) {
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
        // Ids equal positions, so they do not follow an item across re-sorts.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder24 holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listadapter_status_ex24, null);

            holder = new ViewHolder24();
            holder.headerLayout = convertView.findViewById(R.id.ll_header);
            holder.statusLayout = convertView.findViewById(R.id.ll_status);
            holder.prnView = convertView.findViewById(R.id.tv_prn);
            holder.gnssView = convertView.findViewById(R.id.tv_gnss);
            holder.snrView = convertView.findViewById(R.id.tv_snr);
            holder.elevView = convertView.findViewById(R.id.tv_elev);
            holder.azimView = convertView.findViewById(R.id.tv_azim);
            convertView.setTag(holder);
        } else {
            // The tag was set when the view was inflated, so a recycled view always carries its
            // ViewHolder24.
            holder = (ViewHolder24) convertView.getTag();
        }

        // The header is reset on every bind because recycled rows keep whatever visibility they
        // last had.
        if (position == 0)
            holder.headerLayout.setVisibility(View.VISIBLE);
        else
            holder.headerLayout.setVisibility(View.GONE);

        // Elements must be GpsStatusData, or this cast fails.
        GpsStatusData data = (GpsStatusData) satellites.get(position);
        // String concatenation avoids the setText(int) overload, which expects a resource id.
        holder.prnView.setText("" + data.id);
        holder.gnssView.setText(data.name);
        holder.snrView.setText("" + data.snr);
        holder.elevView.setText("" + data.elevation);
        holder.azimView.setText("" + data.azimuth);
        return convertView;
    }


    static class ViewHolder24 {
        LinearLayout headerLayout, statusLayout;
        TextView prnView, gnssView, snrView, elevView, azimView;
    }
}
