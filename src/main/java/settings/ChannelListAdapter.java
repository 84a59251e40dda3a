/*
 * Shows the connection settings as one list and lets ConnectionSettings decide each row's header,
 * name, detail text and tick. Rows are reused through a ViewHolder kept in the view tag, so every
 * call to getView must reset each part of the row it touches.
 */
package settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norritec.nmeatools.R;

public class ChannelListAdapter extends BaseAdapter {
    ConnectionSettings settings;
    Context context;

    LayoutInflater inflater;

    public ChannelListAdapter(Context context, ConnectionSettings sets) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        settings = sets;
    }

    @Override
    public int getCount() {
        // Rows follow the flat index space of ConnectionSettings: source options first, then
        // destination options.
        return settings.getCount();
    }

    @Override
    public Object getItem(int position) {
        // Rows carry no item object; everything is looked up from the position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChannelListAdapter.ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the layout params of the root element are not applied.
            convertView = inflater.inflate(R.layout.listadapter_r, null);

            holder = new ChannelListAdapter.ViewHolder();
            holder.section = convertView.findViewById(R.id.ll_section);
            holder.sectionName = convertView.findViewById(R.id.tv_sectionname);
            holder.name = convertView.findViewById(R.id.tv_name);
            holder.info = convertView.findViewById(R.id.tv_info);
            holder.tick = convertView.findViewById(R.id.iv_tick);

            convertView.setTag(holder);
        } else {
            // A recycled row keeps the visibility states from its last use, so each branch below
            // sets visibility explicitly in both cases.
            holder = (ChannelListAdapter.ViewHolder) convertView.getTag();
        }

        //section
        if (settings.isSectionHeader(context,position)) {
            holder.section.setVisibility(View.VISIBLE);
            holder.sectionName.setText(settings.getSectionTitle(context,position));
        } else {
            holder.section.setVisibility(View.GONE);
        }

        //name and info
        holder.name.setText(settings.getItemName(context, position));

        String info = settings.getItemDetail(context, position);

        // An empty detail, as for the first option of each section, hides the text line so the row
        // shows only its name.
        if (info.length() == 0) {
            holder.info.setVisibility(View.GONE);
        } else {
            holder.info.setVisibility(View.VISIBLE);
            holder.info.setText(info);
        }

        //tick
        if (settings.isSelected(context,position) == true) {
            holder.tick.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the tick's space, so names line up whether or not
            // the row is selected.
            holder.tick.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    static class ViewHolder {
        LinearLayout section;
        TextView sectionName;
        TextView name;
        TextView info;
        ImageView tick;
    }

}
